/*
 * Handles the delete icon of a code row. A code that CustomApplication.containsOption reports as
 * used only gets an explanatory dialog. Any other code opens DeleteConfirmDialog, which performs
 * the delete. The code is read from holder.fileName at click time, so it matches what the row
 * shows.
 */
package com.ixnelor.android.biaoqian;

import android.view.View;

import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.units.tools.SingleButtonDialog;

class DeleteClickListener implements View.OnClickListener {
	final CodeListAdapter adapter;
	final ViewHolder holder;

	DeleteClickListener(CodeListAdapter adapter_, ViewHolder holder_) {
		adapter = adapter_;
		holder = holder_;
	}

	public void onClick(View v) {
		if (CustomApplication.instance.containsOption(holder.fileName, false)) {
			new SingleButtonDialog(adapter.activity,
					adapter.activity.getResources().getString(
							R.string.cant_delete_since_used), adapter.activity
							.getResources().getString(
									R.string.cant_delete_since_used_tips)) {

				@Override
				protected void onConfirm() {

				}
			}.show();
		} else {
			DeleteConfirmDialog dialog = new DeleteConfirmDialog(this,adapter.activity,
					adapter.activity.getResources().getString(
							R.string.confirm_to_delete), adapter.activity
							.getResources().getString(
									R.string.confirm_to_delete_tips));
			dialog.show();
		}
	}

}
