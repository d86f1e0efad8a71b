/*
 * Holds the child views of one inflated tree row and the item bound to it. It is stored as the
 * row's tag so a recycled row can be rebound without new lookups.
 */
package com.ixnelor.android.tree;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelor.android.option.OptionItem;

public class ItemViewHolder {
    public LinearLayout contentLayout;
    public LinearLayout detailLayout;

    public TextView value;
    public TextView extra;
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public RootLineView lineView;
    public ItemFrameView frameView;
    public OptionItem item;
}
