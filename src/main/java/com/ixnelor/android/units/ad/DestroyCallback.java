/*
 * Hook that a holder activity runs from its onDestroy.
 */
package com.ixnelor.android.units.ad;

public interface DestroyCallback {

    public void onDestroy();
}
