/*
 * Holds one list row's views and the media id of the image it shows.
 */
package com.ixnelor.android.image;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public class ItemHolder {
    public ImageView icon;
    public TextView title;
    public TextView size;
    public RadioButton radio;
    public long id;
}
