/*
 * Callback that receives the canUndo and canRedo flags when notified.
 */
package com.ixnelor.android.option;

public interface ChangeListener {
    void onChanged(boolean canUndo, boolean canRedo);
}
