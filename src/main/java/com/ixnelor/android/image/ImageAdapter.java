/*
 * Shows image entries as list rows with a thumbnail, name, size text and a radio button, and keeps
 * one selected image id across recycled rows. Each row's views sit in an ItemHolder stored as the
 * row's tag, and the selection is kept both as an id and as the holder last chosen, so choosing
 * another row unchecks the old one. Thumbnails come from the shared static cache, which gives a
 * placeholder until its loader thread fills the entry. The loader then messages this adapter's
 * handler, which redraws the list.
 */
package com.ixnelor.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    protected LayoutInflater inflater;
    protected List<Map<String, Object>> items = new ArrayList<>();
    private Long selectedId = null;
    private ItemHolder selectedHolder;
    private Handler refreshHandler;

    public ImageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Any message, whatever its content, redraws the whole list; the thumbnail loader sends
        // one after each fetch so placeholders get replaced.
        this.refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ImageAdapter.this.notifyDataSetChanged();
            }
        };
        // Empties the process-wide thumbnail map, so thumbnails cached by an earlier adapter are
        // fetched again.
        ThumbnailCache.cache.clear();
    }

    public Long getSelectedId() {
        return selectedId;
    }

    /**
     * Only unchecks the previous holder when it differs from the new one; checking the new radio
     * is left to the caller.
     */
    public void select(long id, ItemHolder holder) {
        if (selectedHolder != null && selectedHolder != holder) {
            selectedHolder.radio.setChecked(false);
        }
        ImageAdapter.this.selectedId = id;
        ImageAdapter.this.selectedHolder = holder;
    }

    /**
     * Only the reference is swapped and no redraw is triggered, so the caller keeps the same list,
     * appends to it and calls notifyDataSetChanged itself.
     */
    public void setItems(List<Map<String, Object>> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position doubles as the item id; the media id is kept in the item map under
        // "id".
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ItemHolder();
            view = inflater.inflate(R.layout.image_list_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.imgIcon);
            holder.title = (TextView) view.findViewById(R.id.txtTitle);
            holder.size = (TextView) view.findViewById(R.id.txtSize);
            // The listener keeps this holder, which is rebound as the view is recycled, so a click
            // records the id of whichever row the view shows at that moment.
            final ItemHolder clickedHolder = holder;
            holder.radio = (RadioButton) view.findViewById(R.id.rdoSelection);
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The radio has already checked itself on click, so only the previous
                    // selection is cleared and the new one recorded.
                    if (selectedHolder != null && selectedHolder != clickedHolder) {
                        selectedHolder.radio.setChecked(false);
                    }
                    selectedId = clickedHolder.id;
                    selectedHolder = clickedHolder;
                }
            });
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) convertView.getTag();
        }
        // Each item map must hold a Long under "id" and non-null "name" and "size" values; a
        // missing id fails when it is unboxed.
        long id = (Long) items.get(position).get("id");
        holder.title.setText(items.get(position).get("name").toString());
        holder.id = id;
        String size = items.get(position).get("size").toString();
        holder.size.setText(size);
        // With no selection yet, the radio's current state is left as is.
        if (selectedId != null) {
            if (id == selectedId) {
                holder.radio.setChecked(true);
            } else {
                holder.radio.setChecked(false);
            }
        }
        // Passing the refresh handler lets the loader trigger a redraw once this id's thumbnail is
        // cached.
        ThumbRequest request = new ThumbRequest(id, refreshHandler);
        Bitmap thumb = ThumbnailCache.getThumbnail(context, request);
        holder.icon.setImageBitmap(thumb);
        return view;
    }
}
