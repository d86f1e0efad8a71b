/*
 * Single completion hook that AdHelper.runCallback invokes synchronously.
 */
package com.ixnelor.android.units.ad;

public interface AdCallback {

    public void onComplete();
}
