/*
 * Lets the user pick one text code and returns it to the caller. The caller's filename extra
 * preselects a row, and tapping a row moves the selection. The submit icon returns the current
 * choice in the filename extra with RESULT_OK, and the cancel icon finishes without a result. New
 * codes can also be added here, as on the management screen.
 */
package com.ixnelor.android.biaoqian;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelor.android.activity.SelectImageActivity;

public class SelectBianhaoActivity extends SelectImageActivity {
	private ListView codeList;
	private CodeListAdapter codeAdapter;
	private String selectedCode;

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
		// Must run before the adapter is built, because the adapter reads LabelCache in its
		// constructor.
		LabelCache.ensureDirs();
		findViewById(R.id.SubmitIcon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// If no row was tapped, the preselected value is returned unchanged.
						Intent data = new Intent();
						data.putExtra("filename", selectedCode);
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
				.setText(getResources().getString(R.string.select_code));

		// setSelectedCode below needs a non-null value, so callers must supply this extra.
		selectedCode = getIntent().getStringExtra("filename");

		codeList = (ListView) findViewById(R.id.iconList);
		codeAdapter = new CodeListAdapter(this, true);
		codeAdapter.setSelectedCode(selectedCode);
		codeList.setAdapter(codeAdapter);
		codeList.setOnItemClickListener(new CodeItemClickListener());
		findViewById(R.id.addIcon).setOnClickListener(
				new View.OnClickListener() {
					

					@Override
					public void onClick(View v) {
						InputDialog dialog = new InputDialog(
								SelectBianhaoActivity.this, "") {

							@Override
							protected void onPositive() {
								try {
									String name = getText();
									LabelCache.saveText(null, name);
									codeAdapter.reloadCodes();
								} catch (Exception e) {

								}
							}

							@Override
							protected void onNegative() {

							}

						};
						dialog.show();
					}
				});
	}

	private class CodeItemClickListener implements
			AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {

			// The code comes from the row's ViewHolder, not from position or id, because getItemId
			// always returns 0.
			ViewHolder holder = (ViewHolder) v.getTag();
			codeAdapter.setSelectedCode(holder.fileName);
			selectedCode = holder.fileName;
			// Checks the tapped row at once. notifyDataSetChanged then rebinds every row, so the
			// other rows compare against the new selection and uncheck.
			holder.checkBox.setChecked(true);
			codeAdapter.notifyDataSetChanged();
		}

	}
}
