/*
 * Lets the user pick one image label and returns its key to the caller. The caller's filename
 * extra preselects a row in the LabelAdapter, and tapping a row moves the selection. The submit
 * icon returns the current key in the filename extra with RESULT_OK, and the cancel icon finishes
 * without a result. New images can be added through pickImage, which saves them to LabelCache and
 * reloads the list.
 */
package com.ixnelor.android.biaoqian;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelor.android.activity.BitmapListener;
import com.ixnelor.android.activity.SelectImageActivity;

public class SelectTubiaoActivity extends SelectImageActivity {
	private ListView iconList;
	private LabelAdapter iconAdapter;
	private String selectedIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_biaoqian);
		// On API 19 and later, the status and navigation bars are made translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// The label directories must exist before the adapter is built and before an image is
		// saved.
		LabelCache.ensureDirs();
		findViewById(R.id.SubmitIcon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// If no row was tapped, the preselected key is returned unchanged.
						Intent data = new Intent();
						data.putExtra("filename", selectedIcon);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				});
		findViewById(R.id.CancleIcon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// setResult is never called here, so the caller sees the default canceled
						// result.
						finish();
					}
				});
		((TextView) findViewById(R.id.title))
				.setText(getResources().getString(R.string.select_label));

		// Passed to setSelectedKey exactly as received, including null when the caller sends no
		// extra.
		selectedIcon = getIntent().getStringExtra("filename");

		iconList = (ListView) findViewById(R.id.iconList);
		iconAdapter = new LabelAdapter(SelectTubiaoActivity.this, true);
		iconAdapter.setSelectedKey(selectedIcon);
		iconList.setAdapter(iconAdapter);
		iconList.setOnItemClickListener(new IconItemClickListener());
		findViewById(R.id.addIcon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pickImage(new BitmapListener() {

							@Override
							public void onBitmapSelected(Bitmap bm) {

								try {
									if (bm != null) {
										// Adds the picked image as a new label. The new label is
										// not selected automatically, and a null bitmap or a
										// failed save adds nothing.
										LabelCache.saveImage(null, bm);
										iconAdapter.reload();
									}
								} catch (Exception e) {

								}
							}
						});

					}
				});
	}

	private class IconItemClickListener implements
			AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			// The key comes from the row's ViewHolder, not from the list position or id.
			ViewHolder holder = (ViewHolder) v.getTag();
			iconAdapter.setSelectedKey(holder.fileName);
			selectedIcon = holder.fileName;
			// Checks the tapped row at once. notifyDataSetChanged then rebinds the other rows
			// against the new selected key.
			holder.checkBox.setChecked(true);
			iconAdapter.notifyDataSetChanged();
		}

	}
}
