/*
 * Shows a three-column grid of apps that accept a multiple-image send, and when one is tapped
 * shares the files from CustomApplication.tempFiles with it. A single file is sent directly, with
 * its content URI built on a worker thread. Several files are zipped on a worker thread into the
 * file from CustomApplication.createZipFile. Workers report to the UI through handler messages:
 * arg1 101 or 111 shows a progress dialog, 102 starts the prepared intent and finishes, and 103
 * finishes after a zip failure.
 */
package com.ixnelor.android.units.file;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.units.tools.TouchFeedbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendFilesActivity extends Activity implements View.OnClickListener
{
	/**
	 * Shown for messages 101 and 111, and cancelled for 102 and 103.
	 */
	private ProgressDialog progressDialog;
	private File[] files = new File[0];
	/**
	 * Placeholder only; onCreate sets it to a sixth of the screen width.
	 */
	private int iconSize = 100;
	/**
	 * Maps each visible item layout to its app so onClick can find the target. Padding items are
	 * not added.
	 */
	private Map<LinearLayout, ResolveInfo> viewToTarget = new HashMap<>();
	
	private Handler handler;

	/**
	 * Each item has weight 1.0, so three items share a row's width equally. A hidden item keeps
	 * its space, which keeps the columns of a short last row aligned.
	 */
	private LinearLayout createAppItem(LinearLayout parent, ResolveInfo target, boolean isShow)
	{
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		if (isShow)
		{
			layout.setOnClickListener(this);
		}
		else
		{
			layout.setVisibility(View.INVISIBLE);
		}
		
		parent.addView(layout);
		
		ImageView iv = new ImageView(this);
		layout.addView(iv);
		iv.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		iv.setImageDrawable(target.loadIcon(getPackageManager()));
		
		TextView tv = new TextView(this);
		layout.addView(tv);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(13);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setText(target.loadLabel(getPackageManager()));

		return layout;
	}

	/**
	 * Scans the installed packages for this app's own package and wraps its APK path in a SAFFile.
	 * It returns null if the package is not found, and then onClick does nothing.
	 */
	public File getApkFile()
	{
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
        for(PackageInfo p : pinfo)
        {
            if (p.applicationInfo.packageName.equals(getPackageName()))
            {
				return new SAFFile(p.applicationInfo.sourceDir);
			}
        }
		return null;
	}

	public List<ResolveInfo> queryShareTargets(final Context context)
    {
        final PackageManager packageManager = context.getPackageManager();

        final Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sharingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sharingIntent.setType("image/*");
		
		List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(sharingIntent, 0);
        List<ResolveInfo> resList = new ArrayList<>();
        for(ResolveInfo res : resInfoList)
		{
			String pName = res.activityInfo.packageName;
            if (pName.startsWith("com.tencent.mobileqq")) 
			{
                resList.add(0, res);
            }
			else if (pName.startsWith("com.tencent.mm")) 
			{
                resList.add(0, res);
            }
			else
			{
                resList.add(res);
            }
        }

        return resList;
    }

	@Override
	public void onClick(View view)
	{
		// Grey background as tap feedback. It is not reset because the activity finishes after the
		// send.
		view.setBackgroundColor(Color.rgb(234, 234, 234));
		File shareFile = getApkFile();
		
		if (shareFile != null)
		{
			ResolveInfo res = viewToTarget.get(view);
			ActivityInfo info = res.activityInfo;
			final String packageName = info.packageName;
			final String className = info.name;

			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// An explicit component launches the tapped app directly, without a chooser.
			intent.setComponent(new ComponentName(packageName, className));
			if (files.length == 1)
			{
				String type = "*/*";
				if (files[0].getName().endsWith(".png") || files[0].getName().endsWith(".jpg"))
				{
					type = "image/*";
				}
				intent.setType(type);

				if (Build.VERSION.SDK_INT > 23)
				{
					// Lets the receiving app read the content URI passed in EXTRA_STREAM.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
				 }
				 
				// Sends 111 first to show the "prepare" dialog, builds the URI off the UI thread,
				// then posts 102 carrying the finished intent.
				new Thread() {
					@Override
					public void run()
					{
						Message msg = new Message();
						msg.arg1 = 111;
						handler.sendMessage(msg);

						msg = new Message();
						msg.arg1 = 102;
						msg.obj = intent;
						
						if (files.length == 1)
						{
							Uri fileUri  = FileUriHelper.getShareUri(SendFilesActivity.this, files[0]);
							intent.putExtra(Intent.EXTRA_STREAM, fileUri);
						}
						else
						{
							intent.setAction(Intent.ACTION_SEND_MULTIPLE);
							ArrayList<Uri> uris = new ArrayList<>();
							for (File file : files)
							{
								uris.add(FileUriHelper.getShareUri(SendFilesActivity.this, file));
							}
							intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
			else
			{
				// Several files are shared as one zip archive
				intent.setType("*/*");
				// The zip's URI is added before zipping starts. The receiving app is launched only
				// after message 102, once the archive has been written.
				final File zipFile = CustomApplication.createZipFile();
				intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getShareUri(this, zipFile));
				
				new Thread() {
					@Override
					public void run()
					{
						Message msg = new Message();
						msg.arg1 = 101;
						handler.sendMessage(msg);

						msg = new Message();
						msg.arg1 = 102;
						msg.obj = intent;
						try
						{
							ZipHelper.zipFiles(files, zipFile, false, false);
						}
						catch (Exception e)
						{
							// On a zip failure the dialog is closed and the activity finishes
							// without sending anything.
							msg.arg1 = 103;
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_sendfiles);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		String title = this.getIntent().getStringExtra("title");
		if (title != null && !title.trim().isEmpty())
		{
			((TextView)findViewById(R.id.title)).setText(title);
		}

		ImageView iv = findViewById(R.id.back);
		iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1)
				{
					finish();
				}
			});
		iv.setOnTouchListener(new TouchFeedbackListener(iv));

		// The files to share are handed over through a static field rather than the intent.
		files = CustomApplication.tempFiles;

		LinearLayout parent = findViewById(R.id.parent);

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
		// For example, a 1080-pixel-wide screen gives 180-pixel icons.
		iconSize = dm.widthPixels / 6;
		
		List<ResolveInfo> apps = queryShareTargets(this);
		// Pad the last row with invisible items so every row holds three
		int mod = apps.size() % 3;
		if (mod != 0)
		{
			mod = 3 - mod;
		}

		LinearLayout line = null;
		ResolveInfo ri = null;

		for (int i = 0; i < apps.size() + mod; i++)
		{
			if (i >= apps.size())
			{
				// Padding items reuse the last app only to fill their icon and label. They go into
				// the current last row.
				createAppItem(line, ri, false);
			}
			else
			{
				ri = apps.get(i);
				// A new row starts at every third app.
				if (i % 3 == 0)
				{
					line = new LinearLayout(this);
					line.setOrientation(LinearLayout.HORIZONTAL);
					line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					parent.addView(line);
				}
				
				viewToTarget.put(createAppItem(line, ri, true), ri);
			}
		}

		// Created on the main thread, so handleMessage runs there even for messages sent from the
		// worker threads.
		handler = new Handler() {

			@Override
			public void handleMessage(Message message)
			{
				switch (message.arg1)
				{
					case 101:
					case 111:
						// The dialog is not cancelable, so the user waits until 102 or 103 closes
						// it.
						progressDialog = new ProgressDialog(SendFilesActivity.this)
						{
							@Override 
							public void onBackPressed() 
							{
								super.onBackPressed();
							}
						};
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						String msg = "";
						if (message.arg1 == 101)
						{
							msg = getResources().getString(R.string.send_zip_tip);
						}
						else if (message.arg1 == 111)
						{
							msg = getResources().getString(R.string.send_prepare_tip);
						}
						progressDialog.setMessage(msg);
						progressDialog.setIndeterminate(true);
						progressDialog.setCancelable(false);
						progressDialog.show();
						break;
					case 102:
						if (progressDialog != null)
						{
							progressDialog.cancel();
						}
						Intent intent = (Intent)message.obj;
						// Starts the share intent, then closes this screen.
						startActivity(intent);
						finish();
						break;
					case 103:
						if (progressDialog != null)
						{
							progressDialog.cancel();
						}
						finish();
						break;
				}
			}
		};
	}

}
