/*
 * Runs the actual deletion once the user confirms, reaching the file name and the adapter through
 * the listener that opened it.
 */
package com.ixnelor.android.biaoqian;

import android.app.Activity;

import com.ixnelor.android.units.tools.TwoButtonDialog;

/**
 * Confirm dialog for deleting an icon. Only the left button acts.
 */
class LabelDeleteConfirmDialog extends TwoButtonDialog {
    /**
     * Holds the opener rather than copies of its fields, so the adapter and holder are looked up
     * only at click time.
     */
    final LabelDeleteClickListener listener;

    LabelDeleteConfirmDialog(LabelDeleteClickListener listener, Activity activity, String confirm, String deleteConfirm) {
        super(activity, confirm, deleteConfirm);
        this.listener = listener;
    }

    @Override
    protected void onRightClick() {

    }

    @Override
    protected void onLeftClick() {
        // Deletes the file and its cache entry, then reloads so the row disappears.
        LabelCache.deleteImage(listener.holder.fileName);
        listener.adapter.reload();
    }
}
