/*
 * Confirmation for deleting one code. The left button removes its text from LabelCache and reloads
 * the list, and the right button does nothing here.
 */
package com.ixnelor.android.biaoqian;

import android.app.Activity;

import com.ixnelor.android.units.tools.TwoButtonDialog;

class DeleteConfirmDialog extends TwoButtonDialog {

	final DeleteClickListener listener;
	DeleteConfirmDialog(DeleteClickListener listener_,Activity context, String title_,
			String tips_) {
		super(context, title_, tips_);
		listener = listener_;
	}

	@Override
	protected void onLeftClick() {
		LabelCache.deleteText(listener.holder.fileName);
		listener.adapter.reloadCodes();
	}

	@Override
	protected void onRightClick() {
	}
}
