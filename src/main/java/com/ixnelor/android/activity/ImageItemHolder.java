/*
 * Caches one preview row's views and its entry, so recycled rows skip repeated view lookups.
 */
package com.ixnelor.android.activity;

import android.widget.CheckBox;
import android.widget.TextView;

public class ImageItemHolder {

	public CheckBox checkBox;
	public TextView nameView;
	public TextView sizeView;
	public ItemFileEntry item;
	public ShowListView listView;
	
	public ImageItemHolder() {}
}
