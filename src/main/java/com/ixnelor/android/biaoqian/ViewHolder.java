/*
 * Holds one recycled label row's views plus the file name currently bound to that row.
 */
package com.ixnelor.android.biaoqian;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public class ViewHolder {
    public ImageView image;
    public RadioButton checkBox;
    public TextView emptyText;

    public String fileName;
    public ImageView pickView;
    public ImageView deleteView;
}
