/*
 * Opens an EditNameDialog for a code row and passes it the text the row currently shows.
 */
package com.ixnelor.android.biaoqian;

import android.view.View;

class EditClickListener implements View.OnClickListener {
	final CodeListAdapter adapter;
	final ViewHolder holder;

	EditClickListener(CodeListAdapter adapter_, ViewHolder holder_) {
		adapter = adapter_;
		holder = holder_;
	}

	public void onClick(View v) {
		EditNameDialog dialog = new EditNameDialog(this,adapter.activity,
				holder.emptyText.getText().toString());
		dialog.show();
	}

}
