/*
 * Builds the help screen: it shows where option files are stored and the app name with its
 * version, and offers buttons to go back, to open the privacy and agreement pages and to copy a
 * contact id. The privacy and agreement buttons are hidden when the app name contains "tree". Each
 * time the screen starts, a VIP label appears if TimeIdValidator reports validity.
 */
package com.ixnelor.android.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.bytedance.sdk.openadsdk.R;
import com.ixnelor.android.pay.TimeIdValidator;
import com.ixnelor.android.units.ad.MyAdActivity;
import com.ixnelor.android.units.file.SAFFile;
import com.ixnelor.android.units.tools.PrivateActivity;
import com.ixnelor.android.units.tools.SingleButtonDialog;
import com.ixnelor.android.units.tools.TouchFeedbackListener;
import com.ixnelor.android.units.tools.XieyiActivity;

public class HelpActivity extends MyAdActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        TextView locTxt = (TextView) findViewById(R.id.localtext);
        DocumentFile rootFile = SAFFile.sRootFile;
        // Shows the part of the SAF root URI path after its last colon, plus "/xhtreeopt":
        // "/tree/primary:Documents" becomes "Documents/xhtreeopt". With no colon, lastIndexOf
        // gives -1 and the whole path is kept. Without a SAF root, the plain app directory is
        // shown.
        if (rootFile != null) {
            String upath = rootFile.getUri().getPath();
            locTxt.setText(upath.substring(upath.lastIndexOf(":") + 1) + "/xhtreeopt");
        } else {
            locTxt.setText(CustomApplication.getAppDir());
        }

        ImageView back = (ImageView) findViewById(R.id.help_back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HelpActivity.this.finish();
            }
        });
        back.setOnTouchListener(new TouchFeedbackListener(back));

        findViewById(R.id.help_wlwx).setOnClickListener(this);
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            String appName = (String) packageManager.getApplicationLabel(applicationInfo);
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String appVersionName = packageInfo.versionName;
            // A missing version name becomes empty, so the line reads "<app_name>:v". The name
            // shown comes from the app_name resource, not from the package label fetched above. If
            // the lookup throws, help_version keeps its layout text.
            if (appVersionName == null || appVersionName.length() <= 0) {
                appVersionName = "";
            }
            ((TextView) findViewById(R.id.help_version)).setText(getResources().getString(R.string.app_name)+":v" + appVersionName);
        } catch (PackageManager.NameNotFoundException e) {

        }

        final View btp = findViewById(R.id.help_private);
        btp.setOnTouchListener(new TouchFeedbackListener(btp));
        btp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HelpActivity.this.startActivity(new Intent(HelpActivity.this, PrivateActivity.class));
            }
        });
        // Case-insensitive match on the app name; INVISIBLE keeps the button's space in the
        // layout.
        if (getResources().getString(com.bytedance.sdk.openadsdk.R.string.app_name).toLowerCase().contains("tree")) {
            btp.setVisibility(View.INVISIBLE);
        }
        final View btx = findViewById(R.id.help_xieyi);
        btx.setOnTouchListener(new TouchFeedbackListener(btx));
        btx.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HelpActivity.this.startActivity(new Intent(HelpActivity.this, XieyiActivity.class));
            }
        });
        if (getResources().getString(com.bytedance.sdk.openadsdk.R.string.app_name).toLowerCase().contains("tree")) {
            btx.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the label can appear after returning from another screen;
        // nothing hides it again, and it is disabled so taps do nothing.
        if (TimeIdValidator.isValid()) {
            TextView bt = findViewById(R.id.help_title);
            bt.setVisibility(View.VISIBLE);
            bt.setText("    VIP");
            bt.setEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    public void onClick(View view) {
        // Only help_wlwx uses this listener. The id from resources goes to the clipboard, then a
        // one-button dialog shows it followed by the paste hint; onConfirm adds no action.
        if (view.getId() == R.id.help_wlwx) {
            ClipboardManager copy = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            String wlwxId = getResources().getString(R.string.wlwxid);
            copy.setText(wlwxId);
            new SingleButtonDialog(this, this.getResources().getString(R.string.wxqrcode_title),
                    wlwxId + this.getResources().getString(R.string.wlwx_paste)) {

                @Override
                protected void onConfirm() {

                }
            }.show();
        }
    }
}
