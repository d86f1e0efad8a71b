/*
 * Abstract list adapter that turns the options of an ItemFileEntry into tree rows. reload decides
 * which items are listed, optionally capped by the count from setData, and gives each item its
 * numbering text from label files. getView binds each item to a recycled row, nesting inline rows
 * for previous options and sizing text, margins and icon by the zoom scale. Subclasses get
 * onItemToggled when a row's icon, title or popup reports a result, and onItemExpanded when the
 * popup opens. setData or setDataSource must run before reload, which reads dataSource without a
 * null check.
 */
package com.ixnelor.android.tree;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelor.android.activity.ItemFileEntry;
import com.ixnelor.android.activity.ItemOptionPopup;
import com.ixnelor.android.activity.SelectImageActivity;
import com.ixnelor.android.biaoqian.LabelCache;
import com.ixnelor.android.option.OptionGroup;
import com.ixnelor.android.option.OptionItem;
import com.ixnelor.android.option.ValueOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TreeItemAdapter extends BaseAdapter {
    /**
     * Base paint flags taken from the first inflated row's subtitle and value views.
     * applyTextStyle adds style bits on top of these, so styles do not build up across rebinds.
     */
    public Integer titleFlags;
    public Integer subtitleFlags;
    /**
     * The maximum number of listed items; 0 means no cap.
     */
    private int limit = 0;
    private List<OptionItem> items = new ArrayList<>();
    private boolean checkMode;
    private boolean expandMode;
    private boolean showSubtitle;
    private boolean showIcons;
    private SelectImageActivity activity;
    private float scale = 1.0f;
    private boolean compact = false;
    private boolean clickable = true;
    private LayoutInflater inflater;
    private ItemFileEntry dataSource;
    public TreeItemAdapter(SelectImageActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Binds one item to a row, inflating a new row when convertView is null. The icon and title
     * listeners read tag.item, so they act on whichever item the row shows when clicked.
     */
    private View getItemView(final OptionItem data, View convertView, ViewGroup parent) {
        final ItemViewHolder tag;
        View r;

        if (convertView == null) {
            tag = new ItemViewHolder();
            r = inflater.inflate(R.layout.tree_option_item, null);
            tag.subtitle = r.findViewById(R.id.subtitle);
            tag.value = r.findViewById(R.id.value);
            tag.extra= r.findViewById(R.id.extra);

            tag.icon = r.findViewById(R.id.imageView);
            tag.title = r.findViewById(R.id.title);
            tag.contentLayout = r.findViewById(R.id.item_content_layout);
            // The layout's root view is itself the RootLineView that draws the connectors behind
            // the row.
            tag.lineView = (RootLineView) r;
            tag.frameView = r.findViewById(R.id.frame);
            tag.detailLayout = r.findViewById(R.id.detail_layout);
            r.setTag(tag);

            // Captured once, from the first row inflated, and reused for every later row.
            if (titleFlags == null) titleFlags = tag.subtitle.getPaint().getFlags();
            if (subtitleFlags == null) subtitleFlags = tag.value.getPaint().getFlags();

            tag.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tag.item.reset();
                    onItemToggled(true, null);
                }
            });
            tag.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    tag.item.reset();
                    onItemToggled(true, null);
                }
            });
        } else {
            tag = (ItemViewHolder) convertView.getTag();
            r = convertView;
        }

        tag.item = data;

        if(clickable) {
            // This listener is replaced on every bind because it captures this call's data for the
            // popup.
            tag.lineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ItemOptionPopup(activity, dataSource,data) {
                        @Override
                        protected void onResult(boolean b, OptionItem target) {
                            onItemToggled(b, target);
                        }
                    }.togglePopup(data.getView());
                    // Reports the index of the item's parent, or -1 when that parent is not in the
                    // list.
                    onItemExpanded(items.indexOf(data.getParentItem()));
                }
            });
        }

        // Drops any inline row left from an earlier bind before a new one may be added.
        tag.lineView.removeChildView();
        if(data instanceof OptionGroup){
            OptionItem inlineItem = ((OptionGroup)data).getPreviousOption();
            if(inlineItem!=null){
                // Inline rows are inflated fresh and bound recursively, so a chain of previous
                // options yields nested rows.
                RootLineView inlineView =(RootLineView)getItemView(inlineItem,null,null);
                tag.lineView.setChildItemView(inlineView);
            }
        }


        float scaledSize = data.getSubtitleSize();
        tag.title.setTextSize(data.getTitleSize() * scale);
        ViewGroup.LayoutParams lp = tag.title.getLayoutParams();

        ((LinearLayout.LayoutParams) lp).leftMargin = data.toPixels(scale);
        tag.title.setLayoutParams(lp);

        tag.subtitle.setTextSize(data.getTitleSize() * scale);
        tag.value.setTextSize(scaledSize * scale);


        tag.extra.setTextSize(scaledSize * scale);

        // The subtitle is underlined when the item is flagged or has a non-blank link.
        boolean hasSubtitle = data.isSelectedFlag();
        if(data.getLink()!=null&&!data.getLink().trim().isEmpty()){
            hasSubtitle = true;
        }


        // The boolean arguments map, in order, to bold, italic skew, underline and strike-through.
        // The title never gets underline or strike-through.
        applyTextStyle(tag.title, titleFlags, data.isOpen(), data.isLocked(), false,false);
        applyTextStyle(tag.subtitle, titleFlags, data.isOpen(), data.isLocked(), hasSubtitle,data.isExpanded());
        applyTextStyle(tag.value, subtitleFlags, data.isLoaded(), data.isHidden(), data.isMultiline(),data.isPressed());
        applyTextStyle(tag.extra, subtitleFlags, data.isLoaded(), data.isHidden(), data.isMultiline(),data.isPressed());

        ViewGroup.LayoutParams lp2 = tag.icon.getLayoutParams();
        int layoutHeight = data.dpToPx(scale);
        // Icon size is zero unless the item is always-on.
        layoutHeight = data.isAlwaysOn() ? layoutHeight : 0;
        ((LinearLayout.LayoutParams) lp2).width = ((LinearLayout.LayoutParams) lp2).height = layoutHeight;
        tag.icon.setLayoutParams(lp2);
        data.attachView(tag.icon);

        if(data.isNumberingShown()){
            // The numbering text was assigned by the last reload.
            tag.title.setText(data.getNumberingText());
        }else{
            tag.title.setText("");
        }
        boolean isValueOption = data instanceof ValueOption;

        // Value options read name:value, or just the name when the value is empty; for example,
        // name Size with value 10 reads Size:10.
        if(isValueOption){
            String k = data.name();
            String v = ((ValueOption)data).value().asString();
            if(!v.isEmpty()){
                k += ":"+v;
            }
            tag.subtitle.setText(k);
        }else{
            tag.subtitle.setText(data.name());
        }


        // Hidden detail lines get zero height, so they take no space but stay in the layout.
        if(showSubtitle){
            tag.value.setText(data.getDetail());
            ViewGroup.LayoutParams layoutParams = tag.value.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tag.value.setLayoutParams(layoutParams);

            layoutParams = tag.extra.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tag.extra.setLayoutParams( layoutParams);
        }else{
            tag.value.setText("");
            ViewGroup.LayoutParams layoutParams = tag.value.getLayoutParams();
            layoutParams.height = 0;
            tag.value.setLayoutParams(layoutParams);

            layoutParams = tag.extra.getLayoutParams();
            layoutParams.height = 0;
            tag.extra.setLayoutParams(layoutParams);
        }
        tag.title.setTextColor(tag.item.getNameColor());
        tag.subtitle.setTextColor(tag.item.getNameColor());
        tag.value.setTextColor(tag.item.getCommentColor());

        if (isValueOption) {
            final Bitmap bi = LabelCache.getBitmap(data.getKey(),false);
            tag.icon.setImageBitmap(bi);
        } else {
            final Bitmap bi = LabelCache.getBitmap(data.getKey(),true);

            tag.icon.setImageBitmap(bi);
            // Invisible non-value items show the hidden drawable in place of the cached bitmap.
            if(!data.isVisible()) {
                tag.icon.setImageResource(R.drawable.hidden);
            }
        }


        // The frame indent uses scaleSize for checked items, matching the stub RootLineView draws
        // for them.
        int newSpacing = data.measureWidth(activity, scale,compact);
        if (data.isChecked()) {
            newSpacing = data.scaleSize(scale,compact);
        }
        LinearLayout.LayoutParams paramFrame = (LinearLayout.LayoutParams) tag.frameView.getLayoutParams();
        paramFrame.leftMargin = newSpacing;
        paramFrame.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tag.frameView.setLayoutParams(paramFrame);
        tag.frameView.bind(data,scale);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tag.contentLayout.getLayoutParams();
        int topMargin = data.scalePixels(scale,compact)  ;
        param.topMargin = param.bottomMargin = topMargin;
        tag.contentLayout.setLayoutParams(param);

        LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) tag.detailLayout.getLayoutParams();
        // detailLayout is inset by 20 scaled px on the left and by toPixels plus 20 scaled px on
        // the right. At scale 1 with toPixels 30, that is left 20 and right 50, with top and
        // bottom 20 only when the frame is shown.
        int line = 20;
        topMargin = data.toPixels(scale) + (int) (line * scale);
        param2.leftMargin = (int) (line * scale);
        if(data.isFrameShown()) {
            param2.bottomMargin  = param2.topMargin = param2.leftMargin;
        }else{
            param2.bottomMargin  = param2.topMargin = 0;
        }
        param2.rightMargin = topMargin;
        tag.detailLayout.setLayoutParams(param2);


        // The line view is bound last, with the frame view whose layout was just set as its
        // anchor.
        tag.lineView.bind(data, scale, compact, tag.frameView);

        return r;
    }

    /**
     * Starts from the given base flags on each call, so styles from an earlier bind are cleared.
     * Re-setting the current text makes the view update with the changed paint.
     */
    private void applyTextStyle(TextView textView, int flags, boolean fold, boolean hide, boolean hasSub,boolean pressed) {
        if (fold) flags |= Paint.FAKE_BOLD_TEXT_FLAG;
        if (hasSub) flags |= Paint.UNDERLINE_TEXT_FLAG;
        if (pressed)
            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        textView.getPaint().setFlags(flags);
        if (hide) {
            textView.getPaint().setTextSkewX(0.3f);//斜体,文字向右边歪，负数向左边歪
        } else {
            textView.getPaint().setTextSkewX(0.0f);
        }
        textView.setText(textView.getText());
    }



    protected abstract void onItemToggled(boolean hasChange, OptionItem newItem);


    public float getScale() {
        return scale;
    }

    /**
     * Returns the largest measureHeight over the listed items and over the checked, shown options
     * of the data source, or 0 when there are none.
     */
    public float measureMaxWidth() {
        float r = 0;
        for (OptionItem i : items) {
            float s = i.measureHeight(activity, scale,compact);
            if (s > r) r = s;
        }

        for(OptionItem item:dataSource.item.getOptions()){
            if(item.isShow()&&item.isChecked()){
                float s = item.measureHeight(activity, scale,compact);
                if (s > r) r = s;
            }
        }
        return r;
    }

    public int getPosition(OptionItem item) {
        return items.indexOf(item);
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
        return position;
    }

    protected abstract void onItemExpanded(int position);


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent is not used, since getItemView inflates rows without a root.
        return getItemView(items.get(position), convertView, null);
    }

    public void setDataSource(ItemFileEntry item){
        this.dataSource=item;
    }
    /**
     * The new count takes effect at the next reload that rebuilds the list.
     */
    public void setData(ItemFileEntry answerItem, int count, boolean compact, boolean clickable){
        this.dataSource=answerItem;
        limit =count;
        this.compact=compact;
        this.clickable=clickable;
    }

    /**
     * Rebinds with the current modes. The list is rebuilt only when fromFolder is true, but
     * numbering is recomputed every time.
     */
    public void refresh(boolean fromFolder){
        reload(expandMode, checkMode, showSubtitle, showIcons, fromFolder);
    }
    public void reload(boolean expandAll, boolean checkMode, boolean showSubtitle, boolean showIcons, boolean fromFolder) {
        // A change to showSubtitle alone does not rebuild the list; getView reads the new value on
        // the next bind.
        boolean modeChanged = checkMode != this.checkMode || expandAll != expandMode || showIcons != this.showIcons;
        this.checkMode = checkMode;
        this.expandMode = expandAll;
        this.showSubtitle = showSubtitle;
        this.showIcons = showIcons;

        if (modeChanged || fromFolder) {
            List<OptionItem> mainItems = dataSource.item.listOptions(expandAll, checkMode);
            items = mainItems;
            if(limit==0){

            }else{
                int count=0;
                List<OptionItem> limitOptions = new ArrayList<>();
                // With limit 3 and five items, the first three are kept.
                for(OptionItem i:mainItems){
                    count++;
                    limitOptions.add(i);

                    if(count>=limit){
                        break;
                    }
                }
                items = limitOptions;
            }

        }

        // per delegate and label, the index of the label line shown last
        Map<OptionItem,Map<Object,Integer>> lastCount = new HashMap<>();

        // Checked options of the data source are numbered too, after the listed items.
        List<OptionItem> toResetLabels = new ArrayList<>();
        toResetLabels.addAll(items);
        for(OptionItem option:dataSource.item.getOptions()){
            if(option.isChecked()){
                toResetLabels.add(option);
            }
        }

        for(OptionItem u:toResetLabels){
            if(u.getDelegate()!=null){

                if(u.isNumberingShown()){

                Map<Object,Integer> map2 = lastCount.get(u.getDelegate());
                if(map2==null){
                    map2 = new HashMap<>();
                    lastCount.put(u.getDelegate(),map2);
                }


                // Each pair of delegate and label file cycles through the file's lines. A file
                // with lines A and B gives A, B, A to three numbered items sharing a delegate.
                Integer intg = map2.get(u.getNumberingFile());
                if(intg==null){
                    intg=-1;
                }


                String[] sg2 = LabelCache.getLabelLines(u.getNumberingFile());
                // An empty label file clears the text and leaves the counter unchanged.
                if(sg2.length==0){
                    u.setNumberingText("");
                    continue;
                }
                intg++;
                if(intg>=sg2.length) intg=0;
                map2.put(u.getNumberingFile(),intg);
                u.setNumberingText(sg2[intg]);
                }else{
                    u.setNumberingText("");
                }
            }else {
                // Items without a delegate take the first label line, or none when there is none.
                if(u.isNumberingShown()){
                    String[] sg2 = LabelCache.getLabelLines(u.getNumberingFile());
                    u.setNumberingText(sg2.length == 0 ? "" : sg2[0]);
                }else{
                    u.setNumberingText("");
                }
            }
        }

    }

    /**
     * Rising to 5 or more from below 5 snaps to exactly 5. Otherwise, values above 5 or at most
     * 0.1 return false and leave the scale unchanged: going from 4 to 6 gives 5, while going from
     * 5 to 6 fails.
     */
    public boolean setScale(float scale) {
        if (this.scale < 5f && scale >= 5f) {
            scale = 5f;
        }
        if (scale > 5f || scale <= 0.1f) return false;
        this.scale = scale;
        refresh(false);
        return true;
    }

    /**
     * Scales multiply, so steps compound: a scale of 2 times 1.1 asks for 2.2.
     */
    public boolean zoomBy(float factor) {
        return setScale(scale * factor);
    }


}
