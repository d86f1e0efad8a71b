/*
 * Lets code register callbacks that run during the holder's onDestroy.
 */
package com.ixnelor.android.units.ad;

public interface DestroyCallbackHolder {

    public void addDestroyCallback(DestroyCallback callback);
}
