/*
 * Feeds a list widget with label images whose names come from LabelCache.listImages. Each row
 * shows that image, or a placeholder text for the default key. Rows are recycled through a
 * ViewHolder kept as the view tag. Its fileName is rebound on every getView, so the pick and
 * delete listeners, made once per row view, act on whatever label the row currently shows. Picking
 * a new image goes through the hosting activity and saves the result back into LabelCache under
 * that name. When selectable is set, a radio button marks the row that matches the selected key.
 */
package com.ixnelor.android.biaoqian;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.R;
import com.ixnelor.android.activity.BitmapListener;
import com.ixnelor.android.activity.SelectImageActivity;

public class LabelAdapter extends BaseAdapter {
    Activity activity;

    public LabelAdapter(Activity activityContext, boolean selectable) {
        activity = activityContext;
        inflater = LayoutInflater.from(activity);
        selectable_ = selectable;
        reload();
    }

    /**
     * Rereads the names from LabelCache, which merges the built-in keys with the files on disk in
     * sorted order, then redraws the list.
     */
    public void reload() {
        labels = LabelCache.listImages();
        notifyDataSetChanged();
    }

    private LayoutInflater inflater;
    private String[] labels = new String[0];
    private boolean selectable_ = false;
    private String selectedKey_ = "";

    /**
     * An empty key is turned into the default key, so the default row shows as checked.
     */
    public void setSelectedKey(String selectedKey) {
        selectedKey_ = selectedKey;
        if (selectedKey_.isEmpty()) {
            selectedKey_ = "00000000-000000.000";
        }
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String labelFileName = labels[position];
        final ViewHolder currentlyDisplayedViewHolder;
        View contentView;
        if (null == convertView) {
            currentlyDisplayedViewHolder = new ViewHolder();
            contentView = inflater.inflate(R.layout.dialog_label_list_one_item, null);
            currentlyDisplayedViewHolder.image = ((ImageView) contentView.findViewById(R.id.image));
            currentlyDisplayedViewHolder.emptyText = (TextView) contentView.findViewById(2131230949);
            currentlyDisplayedViewHolder.checkBox = (RadioButton) contentView.findViewById(R.id.checkbox);
            contentView.setTag(currentlyDisplayedViewHolder);
            currentlyDisplayedViewHolder.pickView = (ImageView) contentView.findViewById(R.id.pickButton);
            currentlyDisplayedViewHolder.deleteView = (ImageView) contentView.findViewById(R.id.deleteButton);
            // When not selectable, the checkbox is invisible and its width is zeroed. INVISIBLE
            // alone would still reserve its space.
            if (selectable_) {
                currentlyDisplayedViewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                currentlyDisplayedViewHolder.checkBox.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) currentlyDisplayedViewHolder.checkBox.getLayoutParams();
                layoutParams.width = 0;
                currentlyDisplayedViewHolder.checkBox.setLayoutParams(layoutParams);
            }
            ViewHolder captured = currentlyDisplayedViewHolder;
            // This listener is attached only when the row view is first inflated. It reads
            // captured.fileName when the bitmap arrives, so it saves under the name bound to the
            // row at that moment. The activity must be a SelectImageActivity, or the cast fails on
            // click.
            currentlyDisplayedViewHolder.pickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SelectImageActivity) activity).pickImage(new BitmapListener() {
                        @Override
                        public void onBitmapSelected(Bitmap bitmapBuffer) {
                            if (bitmapBuffer != null) {
                                captured.image.setImageBitmap(bitmapBuffer);
                                try {
                                    LabelCache.saveImage(captured.fileName, bitmapBuffer);
                                } catch (Exception exc) {

                                }
                            }
                        }
                    });
                }
            });
            currentlyDisplayedViewHolder.deleteView.setOnClickListener(new LabelDeleteClickListener(this, currentlyDisplayedViewHolder));
        } else {
            currentlyDisplayedViewHolder = (ViewHolder) convertView.getTag();
            contentView = convertView;
        }
        // The default-key row shows the empty-text view instead of an image. Other rows go through
        // loadBitmap, which falls back to the primary button bitmap when no file can be decoded.
        if (labelFileName.equals("00000000-000000.000")) {
            currentlyDisplayedViewHolder.emptyText.setVisibility(View.VISIBLE);
            currentlyDisplayedViewHolder.image.setVisibility(View.INVISIBLE);
        } else {
            currentlyDisplayedViewHolder.emptyText.setVisibility(View.INVISIBLE);
            currentlyDisplayedViewHolder.image.setVisibility(View.VISIBLE);
            try {
                currentlyDisplayedViewHolder.image.setImageBitmap(LabelCache.loadBitmap(labelFileName, true, false));
            } catch (Exception exc) {

            }
        }
        currentlyDisplayedViewHolder.fileName = labelFileName;
        // The built-in keys that LabelCache.ensureDirs registers all start with "0000", and rows
        // for such names hide both the pick and the delete buttons.
        if (labelFileName.startsWith("0000")) {
            currentlyDisplayedViewHolder.deleteView.setVisibility(View.INVISIBLE);
            currentlyDisplayedViewHolder.pickView.setVisibility(View.INVISIBLE);
        } else {
            currentlyDisplayedViewHolder.deleteView.setVisibility(View.VISIBLE);
            currentlyDisplayedViewHolder.pickView.setVisibility(View.VISIBLE);
        }
        // The checked state is set only in selectable mode. Otherwise the checkbox is hidden and
        // has zero width.
        if (selectable_ && selectedKey_ != null) {
            currentlyDisplayedViewHolder.checkBox.setChecked(selectedKey_.equals(labelFileName));
        }
        return contentView;
    }
}
