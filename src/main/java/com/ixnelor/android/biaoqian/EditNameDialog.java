/*
 * Rename dialog for one code. On confirm it updates the row on screen, then saves the text under
 * that code. A failed save is ignored.
 */
package com.ixnelor.android.biaoqian;

import android.app.Activity;

class EditNameDialog extends InputDialog {

	final EditClickListener listener;
	EditNameDialog(EditClickListener listener_,Activity context, String hint) {
		super(context, hint);
		listener = listener_;
	}

	@Override
	protected void onPositive() {
		listener.holder.emptyText.setText(getText());
		try {
			LabelCache.saveText(listener.holder.fileName,getText());
			

		} catch (Exception e) {

		}

	}

	@Override
	protected void onNegative() {
	}
}
