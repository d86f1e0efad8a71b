/*
 * Guards icon deletion behind two dialogs. A click first checks whether the row's file is still
 * referenced, and if so shows a one-button notice. Otherwise it opens a confirm dialog, which is
 * handed this listener so it can reach the adapter and the row's holder.
 */
package com.ixnelor.android.biaoqian;

import android.view.View;

import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.units.tools.SingleButtonDialog;

/**
 * Asks before deleting an icon. Deletion is refused while containsOption reports the name as in
 * use.
 */
class LabelDeleteClickListener implements View.OnClickListener {
    /**
     * Both fields are read later by LabelDeleteConfirmDialog through the listener, so the dialog
     * deletes holder.fileName as it stands when its button is pressed.
     */
    final LabelAdapter adapter;
    final ViewHolder holder;

    LabelDeleteClickListener(LabelAdapter adapter, ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Only a notice is shown here. The file is left untouched.
        if (CustomApplication.instance.containsOption(holder.fileName, true)) {
            new SingleButtonDialog(this.adapter.activity, this.adapter.activity.getResources().getString(R.string.failed), this.adapter.activity.getResources().getString(R.string.referenceexist)) {
                @Override
                protected void onConfirm() {

                }
            }.show();
            return;
        }
        new LabelDeleteConfirmDialog(this, this.adapter.activity, this.adapter.activity.getResources().getString(R.string.confirm), this.adapter.activity.getResources().getString(R.string.deleteconfirm)).show();
    }
}
