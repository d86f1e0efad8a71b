/*
 * Callback that receives the Bitmap the user selected.
 */
package com.ixnelor.android.activity;

import android.graphics.Bitmap;

public abstract interface BitmapListener {
	public abstract void onBitmapSelected(Bitmap bitmap);
}
