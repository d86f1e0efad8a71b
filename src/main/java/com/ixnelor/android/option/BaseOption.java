/*
 * Implements the shared state and layout arithmetic of an option tree node: text, text styles,
 * colours, spacing and flags, plus a parent link and an ordered child map. Most visual settings
 * are nullable own values that fall back to the parent through getDelegate and, at the root, to
 * fixed defaults, so a setting made on a group reaches descendants that leave their own value
 * null. Horizontal layout is computed recursively: measureSpacing adds each ancestor's spacing to
 * the item's own computeBaseWidth, measureWidth subtracts that base again, and measureHeight adds
 * measureFullWidth. Ids come from a static counter, and title measurement reuses one static
 * TextPaint across all instances.
 */
package com.ixnelor.android.option;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import com.ixnelor.android.units.tools.DensityUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public abstract class BaseOption implements OptionItem {
    public static int defaultColor;
    /**
     * Root fallback for getCommentColor, and the value getHeight and getWidth return for a root
     * item.
     */
    public static final int DEFAULT_COLOR = defaultColor = Color.parseColor("#C0C0C0");
    /**
     * Created on first use by measureTitleWidth and then reused by every item; its settings change
     * on every call, so each measurement must set all of them before measuring.
     */
    private static TextPaint sharedTextPaint;
    /**
     * Flags of a freshly created TextPaint; each measurement starts from these so fake-bold from
     * an earlier item does not carry over.
     */
    private static int sharedPaintFlags;
    /**
     * Each constructor takes the current value and then increments it, so ids follow creation
     * order until setId overwrites one.
     */
    private static long nextId = 0;

    protected View view;
    protected int position;
    protected int size;
    protected boolean visible = true;
    protected String title = "";
    protected String description = "";
    protected String hint = "";
    protected Integer textColor = null;
    protected Integer backgroundColor = null;
    protected Integer iconColor = null;
    protected int titleSize = 15;
    protected int subtitleSize = 10;
    protected boolean boldTitle = false;
    protected boolean italicTitle = false;
    protected boolean underlinedTitle = false;
    protected boolean strikethroughTitle = false;
    protected boolean boldSubtitle = false;
    protected boolean italicSubtitle = false;
    protected boolean underlinedSubtitle = false;
    protected boolean strikethroughSubtitle = false;

    /**
     * Returned by getImageSize and used as the multiplier of the 60dp indent in dpToPx.
     */
    private int level = 1;
    /**
     * Read by isChecked; getParentItem and getNext climb past ancestors for which it is true.
     */
    protected boolean expanded = false;
    protected String tip = "";

    /**
     * Keyed by the second argument of putChild; the map keeps the order in which each key was
     * first inserted.
     */
    protected Map<OptionItem, OptionItem> children = new LinkedHashMap<OptionItem, OptionItem>();
    protected long id;
    protected OptionGroup parent;

    /**
     * Returned by getIconFile; an empty value makes getKey defer to the parent.
     */
    private String customName = "";
    private String extraInfo = "";

    protected boolean selectable = true;
    protected boolean shown = true;

    /**
     * Nullable own values: checked backs isFrameShown, selectedFlag backs isLineShown, gap backs
     * getLineLength and innerGap backs getLineHeight. Null means the parent's value is used.
     */
    private Boolean checked = null;
    private Boolean selectedFlag = null;
    private Integer gap = null;
    private Integer innerGap = null;

    /**
     * The tip argument becomes the detail text returned by getDetail; the numbering text in the
     * tip field stays empty until setNumberingText. The id is taken from the shared counter.
     */
    public BaseOption(OptionGroup parentItem, String title, String tip) {
        this.title = title;
        this.description = tip;
        this.parent = parentItem;
        this.id = nextId++;
    }

    /**
     * 内容的最大宽度
     */
    public static int measureMaxLineWidth(String text, TextPaint paint) {
        // Turning CR into LF makes CRLF endings produce an extra empty line, which measures 0 and
        // cannot raise the maximum.
        text = text.replace("\r", "\n");
        int maxWidth = 0;

        // Each line width is truncated to int. Example: ab and cdef on two lines give the width of
        // cdef; an empty string splits into one empty line and gives 0.
        for (String lineText : text.split("\n")) {
            int width = (int) paint.measureText(lineText);

            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        return maxWidth;
    }

    private boolean hasRequiredChild(OptionItem optionItem) {
        // Only a group's direct children (childArray) are checked; deeper descendants are not.
        if (optionItem instanceof OptionGroup) {
            // True as soon as one direct child reports isLineShown, which may itself be inherited
            // from this group.
            for (OptionItem item : ((OptionGroup) optionItem).childArray()) {
                if (item.isLineShown()) {
                    return true;
                }
            }
        }

        return false;
    }

    public abstract OptionItem copyOption();

    @Override
    public boolean isNumberingShown() {
        return shown;
    }

    @Override
    public boolean isAlwaysOn() {
        return selectable;
    }


    @Override
    public void setLink(String caption) {
        this.hint = caption;
    }

    /**
     * 颜色
     */
    @Override
    public Integer getOwnLineColor() {
        return iconColor;
    }

    @Override
    public int measureWidth(Context context, float dp2px, boolean size) {
        int delta = this.computeBaseWidth(context, dp2px);
        // measureSpacing ends by adding computeBaseWidth, so subtracting it leaves the ancestors'
        // spacing plus this item's scaleSize. Example: spacing 240 and base width 50 give 190; for
        // a child of a hidden root the result is 0.
        return this.measureSpacing(context, dp2px, size) - delta;
    }

    @Override
    public void setFrameShown(Boolean checked) {
        this.checked = checked;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setEnabled(boolean visible) {
        this.visible = visible;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean isSameAs(OptionItem item) {
        // The cast throws ClassCastException for an item that is not a BaseOption. The compared
        // fields are the ones copyFrom copies; id, position, size, visible, tip, expanded, parent,
        // children and view are ignored, so items in different places can match.
        BaseOption another = (BaseOption) item;

        // title, description, hint, customName and extraInfo must be non-null on this item, since
        // equals is called on each of them.
        if (!title.equals(another.title)) {
            return false;
        }

        if (!description.equals(another.description)) {
            return false;
        }

        if (!hint.equals(another.hint)) {
            return false;
        }

        if (!Objects.equals(textColor, another.textColor)) {
            return false;
        }

        if (!Objects.equals(backgroundColor, another.backgroundColor)) {
            return false;
        }

        if (!Objects.equals(iconColor, another.iconColor)) {
            return false;
        }

        if (titleSize != another.titleSize) {
            return false;
        }

        if (subtitleSize != another.subtitleSize) {
            return false;
        }

        if (boldTitle != another.boldTitle) {
            return false;
        }

        if (italicTitle != another.italicTitle) {
            return false;
        }

        if (underlinedTitle != another.underlinedTitle) {
            return false;
        }

        if (strikethroughTitle != another.strikethroughTitle) {
            return false;
        }

        if (boldSubtitle != another.boldSubtitle) {
            return false;
        }

        if (italicSubtitle != another.italicSubtitle) {
            return false;
        }

        if (underlinedSubtitle != another.underlinedSubtitle) {
            return false;
        }

        if (strikethroughSubtitle != another.strikethroughSubtitle) {
            return false;
        }

        if (level != another.level) {
            return false;
        }

        if (selectable != another.selectable) {
            return false;
        }

        if (shown != another.shown) {
            return false;
        }

        if (!customName.equals(another.customName)) {
            return false;
        }

        if (!extraInfo.equals(another.extraInfo)) {
            return false;
        }

        if (checked != another.checked) {
            return false;
        }

        if (!Objects.equals(gap, another.gap)) {
            return false;
        }

        if (!Objects.equals(innerGap, another.innerGap)) {
            return false;
        }

        return selectedFlag == another.selectedFlag;
    }

    @Override
    public Boolean getOwnLineShown() {
        return selectedFlag;
    }


    @Override
    public void setLineHeight(Integer boundMaximum) {
        this.innerGap = boundMaximum;
    }

    @Override
    public void setNumberingShown(boolean drawable) {
        shown = drawable;
    }

    @Override
    public int getHeight() {
        // The parent's comment colour is used; at the root this is DEFAULT_COLOR.
        return getDelegate() != null
                ? getDelegate().getCommentColor()
                : DEFAULT_COLOR;
    }

    @Override
    public int dpToPx(float dp2px) {
        // isIconShown and isAlwaysOn both return selectable, so whenever the result is non-zero the
        // multiplier is getImageSize().
        final int depth = isIconShown() ? getImageSize() : 1;

        if (!this.isAlwaysOn()) {
            return 0;
        }

        // Example: dp2px 2 and level 3 give an indent of 120 multiplied by 3, which is 360.
        return this.getChildIndent(dp2px) * depth;
    }

    @Override
    public void reset() {
        // Toggles the flag, so two calls restore the original visibility.
        visible = !visible;
    }

    @Override
    public int scaleSize(float dp2px, boolean size) {
        int length = 0;

        // With size true nothing is added and the result is 0.
        if (!size) {
            // getLineLength is gap, else inherited, else 100. Example: nothing set and dp2px 1.5 gives
            // 150.
            length += this.getLineLength();
        }

        return (int) (dp2px * length);
    }

    @Override
    public String getLink() {
        return hint;
    }

    @Override
    public boolean isLocked() {
        return italicTitle;
    }

    @Override
    public boolean isSelectedFlag() {
        return underlinedTitle;
    }

    @Override
    public String getNumberingText() {
        return tip;
    }

    @Override
    public OptionItem getParentItem() {
        // An item that is not expanded answers itself. Otherwise the walk climbs while ancestors
        // are expanded and stops at the first one that is not. Example: item and parent expanded,
        // grandparent not, gives the grandparent; an expanded root reached this way answers
        // itself.
        if (!isChecked()) {
            return this;
        }

        if (getDelegate() != null) {
            return getDelegate().isChecked()
                    ? getDelegate().getParentItem()
                    : getDelegate();
        }

        return this;
    }

    @Override
    public int getLineHeight() {
        // innerGap, else the parent's line height, else 0 at the root.
        return innerGap == null
                ? (getDelegate() != null ? getDelegate().getLineHeight() : 0)
                : innerGap;
    }

    @Override
    public void setNumberingFile(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public boolean isLineShown() {
        // Example: own flag null, parent false and grandparent null give false from the parent;
        // with no flag set anywhere the root yields true.
        return selectedFlag == null
                ? (getDelegate() != null ? getDelegate().isLineShown() : true)
                : selectedFlag;
    }

    @Override
    public Integer getOwnLineLength() {
        return gap;
    }

    @Override
    public boolean isIconShown() {
        return selectable;
    }

    @Override
    public void setSummary(String summary) {
        this.title = summary;
    }

    @Override
    public void configure(int titleSize, boolean bold, boolean italic, boolean underlined, boolean strikethrough) {
        this.titleSize = titleSize;
        this.boldTitle = bold;
        this.italicTitle = italic;
        this.underlinedTitle = underlined;
        this.strikethroughTitle = strikethrough;
    }

    @Override
    public Integer getOwnLineHeight() {
        return innerGap;
    }

    @Override
    public boolean isHidden() {
        return italicSubtitle;
    }

    @Override
    public boolean containsItem(OptionItem optionItem) {
        // True only when exactly one of the two items is focusable.
        return optionItem.isFocusable() != isFocusable();
    }

    @Override
    public int getPosition() {
        // Returns the parent's name colour, BLACK at the root; the stored position is read through
        // getOrder.
        return getDelegate() != null ? getDelegate().getNameColor() : Color.BLACK;
    }

    @Override
    public Boolean getOwnFrameShown() {
        return checked;
    }

    @Override
    public Map<OptionItem, OptionItem> getChildMap() {
        return children;
    }

    @Override
    public int getDepth() {
        // Returns the value stored by setWidth.
        return size;
    }

    @Override
    public int getOrder() {
        return position;
    }

    @Override
    public Integer getOwnNameColor() {
        return textColor;
    }

    @Override
    public OptionItem getNext() {
        // The same climbing step as getParentItem, but without checking this item's own expanded
        // flag; a root returns itself.
        return getDelegate() != null
                ? (getDelegate().isChecked() ? getDelegate().getParentItem() : getDelegate())
                : this;
    }

    @Override
    public int getImageSize() {
        return level;
    }

    @Override
    public OptionGroup getDelegate() {
        return parent;
    }

    @Override
    public int getSubtitleSize() {
        return subtitleSize;
    }

    @Override
    public boolean isFocusable() {
        // getLineColor falls back to Color.RED at the root, which is non-zero. Only an explicit icon
        // colour of 0 on the item or an ancestor makes this false.
        return getLineColor() != 0 && isLineShown();
    }

    @Override
    public void setLineLength(Integer capacity) {
        this.gap = capacity;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void attachView(View view) {
        this.view = view;
    }


    @Override
    public void delete() {
        // A root item does nothing here. A parent that is not an OptionTree makes the cast
        // throw. The parent field itself is left as is.
        if (parent != null) {
            ((OptionTree) parent).removeNode(this);
        }
    }

    @Override
    public boolean isChecked() {
        return expanded;
    }

    @Override
    public int toPixels(float dp2px) {
        int minDimension = 0;

        // getStyle is the root group, so remark display is decided tree-wide. With remarks shown,
        // a non-empty name or detail gives the 15dp gap; otherwise only the name counts. Example:
        // dp2px 2 and a non-empty name give 30.
        if (getStyle().isRemarkShown()) {
            if (name().isEmpty() && getDetail().isEmpty()) {

            } else {
                minDimension = 15;
            }
        } else {
            if (!name().isEmpty()) {
                minDimension = 15;
            }
        }

        return (int) (dp2px * minDimension);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int measureHeight(Context context, float dp2px, boolean size) {
        // getStyle equals this only for the root, so only a hidden root returns 0; every other
        // item adds measureWidth and measureFullWidth.
        if (this.getStyle() == this && getStyle().isRootHidden()) {
            return 0;
        }

        int wid = this.measureWidth(context, dp2px, size);
        final int minWidth = this.measureFullWidth(context, dp2px);

        return wid + minWidth;
    }

    @Override
    public int getSpacing() {
        return getDelegate() != null
                ? getDelegate().getLineColor()
                : Color.RED;
    }

    @Override
    public boolean isShow() {
        // Only ancestors' visible flags count; this item's own flag is not checked, and a root
        // always reports true.
        if (parent == null) {
            return true;
        }

        return parent.isVisible() && parent.isShow();
    }

    @Override
    public String getNumberingFile() {
        return extraInfo;
    }

    @Override
    public int getTitleSize() {
        return titleSize;
    }

    @Override
    public void setHint(String hint) {
        this.description = hint;
    }

    @Override
    public void setNumberingText(String description) {
        this.tip = description;
    }

    @Override
    public boolean isFrameShown() {
        // Example: own flag null with parent true gives true; nothing set anywhere gives false.
        return checked == null ? (getDelegate() != null ?
                getDelegate().isFrameShown()
                : false) : checked;
    }

    @Override
    public int getRight() {
        return getDelegate() != null
                ? getDelegate().getLineColor()
                : Color.RED;
    }

    @Override
    public int getNameColor() {
        return getOwnNameColor() == null
                ? (getDelegate() != null ? getDelegate().getNameColor() : Color.BLACK)
                : getOwnNameColor();
    }

    @Override
    public boolean isExpanded() {
        return strikethroughTitle;
    }

    @Override
    public void applyStyle(int size2, boolean bold, boolean italic, boolean underlined, boolean strikethrough) {
        this.subtitleSize = size2;
        this.boldSubtitle = bold;
        this.italicSubtitle = italic;
        this.underlinedSubtitle = underlined;
        this.strikethroughSubtitle = strikethrough;
    }

    @Override
    public String getKey() {
        // customName, else the parent's key. The root falls back to its own customName through
        // getIconFile.
        return customName.isEmpty()
                ? (getDelegate() != null ? getDelegate().getKey() : getIconFile())
                : customName;
    }

    @Override
    public int getLineColor() {
        // Example: an explicit 0 on the root makes every descendant without its own colour return
        // 0, which isFocusable treats as off.
        return getOwnLineColor() == null ? (getDelegate() != null ? getDelegate().getLineColor() : Color.RED) : getOwnLineColor();
    }

    @Override
    public void setImageSize(int level) {
        this.level = level;
    }

    @Override
    public String name() {
        return title;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public String getIconFile() {
        return customName;
    }

    @Override
    public int getLineLength() {
        // Example: root gap 80, child gap null and grandchild gap 40 give 80 for the child and 40
        // for the grandchild; with no gap anywhere the result is 100.
        return gap == null
                ? (getDelegate() != null ? getDelegate().getLineLength() : 100)
                : gap;
    }

    @Override
    public boolean isPressed() {
        return strikethroughSubtitle;
    }

    @Override
    public void setLineColor(Integer lineColor) {
        this.iconColor = lineColor;
    }

    @Override
    public int measureSpacing(Context context, float dp2px, boolean size) {
        // maxWidth is this item's own base width; the parent's spacing is added recursively up to
        // the root.
        final int maxWidth = this.computeBaseWidth(context, dp2px);

        if (getDelegate() != null) {
            final OptionGroup style = getStyle();

            // Children of a hidden root take only their own base width, so the first visible level
            // gets no ancestor indent.
            if (getDelegate() == style && style.isRootHidden()) {
                return maxWidth;
            }

            final int sp = this.scaleSize(dp2px, size);
            // The parent is cast to BaseOption, so each ancestor reached here must be one.
            // Example: root base 40, child scaleSize 150 and child base 50 give 150 + 40 + 50 =
            // 240.
            int distance = sp + ((BaseOption) getDelegate()).measureSpacing(context, dp2px, size);

            return distance + maxWidth;
        }

        return maxWidth;
    }

    @Override
    public void setIconShown(boolean clickable) {
        selectable = clickable;
    }

    @Override
    public void setCommentColor(Integer commentColor) {
        this.backgroundColor = commentColor;
    }

    @Override
    public int getCommentColor() {
        return getOwnCommentColor() == null ?
                (getDelegate() != null ? getDelegate().getCommentColor() : DEFAULT_COLOR)
                : getOwnCommentColor();
    }

    @Override
    public void setNameColor(Integer nameColor) {
        this.textColor = nameColor;
    }

    /**
     * Stored as key to node, the reverse of the argument order. Putting an existing key replaces
     * its node but keeps its place in the iteration order.
     */
    public void putChild(OptionItem node, OptionItem key) {
        children.put(key, node);
    }

    @Override
    public void setIconFile(String value) {
        customName = value;
    }

    @Override
    public void setWidth(int count) {
        this.size = count;
    }

    @Override
    public boolean isMultiline() {
        return underlinedSubtitle;
    }

    public void clearChildren() {
        children.clear();
    }

    @Override
    public int getWidth() {
        return getDelegate() != null ? getDelegate().getCommentColor() : DEFAULT_COLOR;
    }

    @Override
    public void setLineShown(Boolean searchable) {
        this.selectedFlag = searchable;
    }

    @Override
    public String getDetail() {
        return description;
    }

    @Override
    public boolean isOpen() {
        return boldTitle;
    }

    public void copyFrom(OptionItem optionItem) {
        // Throws ClassCastException unless the source is a BaseOption. Copies exactly the fields
        // the base isSameAs compares, sharing the same boxed and String references, so both items
        // then compare equal at this level; id, tree links, view, visible, tip and expanded stay
        // unchanged.
        BaseOption source = (BaseOption) optionItem;

        this.title = source.title;
        this.description = source.description;
        this.hint = source.hint;

        this.textColor = source.textColor;
        this.backgroundColor = source.backgroundColor;
        this.iconColor = source.iconColor;

        this.titleSize = source.titleSize;
        this.subtitleSize = source.subtitleSize;
        this.boldTitle = source.boldTitle;
        this.italicTitle = source.italicTitle;
        this.underlinedTitle = source.underlinedTitle;
        this.strikethroughTitle = source.strikethroughTitle;

        this.boldSubtitle = source.boldSubtitle;
        this.italicSubtitle = source.italicSubtitle;
        this.underlinedSubtitle = source.underlinedSubtitle;
        this.strikethroughSubtitle = source.strikethroughSubtitle;

        this.level = source.level;

        this.shown = source.shown;
        this.selectable = source.selectable;
        this.customName = source.customName;
        this.extraInfo = source.extraInfo;

        this.checked = source.checked;
        this.gap = source.gap;
        this.innerGap = source.innerGap;

        this.selectedFlag = source.selectedFlag;
    }

    @Override
    public boolean isLoaded() {
        return boldSubtitle;
    }

    @Override
    public int getBase() {
        return getDelegate() != null ? getDelegate().getNameColor() : Color.BLACK;
    }

    /**
     * 计算左侧宽度
     */
    public int computeBaseWidth(Context context, float dimension) {
        int width;
        int left = 0;

        // Three cases: a group with a previous option takes the full width; an item with frame
        // shown and a direct child whose line is shown takes half of it; any other item takes 20dp
        // plus half of dpToPx, or plus the text-gap amount when dpToPx is 0.
        boolean isGroupItem = this instanceof OptionGroup;
        boolean isInlineOption = isGroupItem && ((OptionGroup) this).getPreviousOption() != null;

        if (isInlineOption) {
            width = this.measureFullWidth(context, dimension);
        } else {
            boolean isChildItem = this.isFrameShown() && this.hasRequiredChild(this);

            if (isChildItem) {
                width = this.measureFullWidth(context, dimension) / 2;
            } else {
                width = this.dpToPx(dimension) / 2;

                // dpToPx is 0 when the item is not selectable. The left part then comes from the
                // text gap plus half the numbering text width.
                if (width == 0) {
                    left = this.toPixels(dimension) + (this.measureTextWidth(context, dimension) / 2);
                }

                // Example: dimension 2, selectable and level 1: dpToPx is 120, half is 60, so the
                // result is 40 + 60 = 100.
                width = (int) (dimension * 20) + (width == 0 ? left : width);
            }
        }

        return width;
    }

    private int measureFullWidth(Context context, float dimension) {
        final int depth = this.dpToPx(dimension);
        final int titleWidth = this.measureTitleWidth(context, dimension);
        // Sum of the indent, the text area, the toPixels gap on each side and 20dp twice. Example:
        // dimension 1, indent 60, text 150 and gap 15 give 60 + 150 + 30 + 40 = 280.
        return depth + titleWidth + this.toPixels(dimension) * 2 + ((int) (20 * dimension)) * 2;
    }

    private int measureTextWidth(Context context, float dimension) {
        // Builds a fresh paint on each call and applies the title style; the numbering text is
        // measured as one line, without splitting on line breaks.
        final TextPaint paint = new TextPaint();
        int flags = paint.getFlags();

        // isOpen returns boldTitle and isLocked returns italicTitle, so this is the title style.
        if (this.isOpen()) {
            flags |= Paint.FAKE_BOLD_TEXT_FLAG;
        }

        if (this.isLocked()) {
            paint.setTextSkewX(0.3f);
        } else {
            paint.setTextSkewX(0);
        }

        paint.setFlags(flags);
        // The title size is converted with DensityUtils.dp2px and then multiplied by dimension, so
        // the result scales with both.
        paint.setTextSize(DensityUtils.dp2px(context, this.getTitleSize()) * dimension);

        return (int) paint.measureText(this.getNumberingText());
    }

    private int measureTitleWidth(Context context, float dimension) {
        // Lazy creation; the default flags are captured once from the fresh paint.
        if (sharedTextPaint == null) {
            sharedTextPaint = new TextPaint();
            sharedPaintFlags = sharedTextPaint.getFlags();
        }

        // Starting from the captured defaults, and setting skew in both branches, keeps the style
        // of an earlier item out of this measurement.
        int flags = sharedPaintFlags;

        if (this.isOpen()) {
            flags |= Paint.FAKE_BOLD_TEXT_FLAG;
        }

        if (this.isLocked()) {
            sharedTextPaint.setTextSkewX(0.3f);
        } else {
            sharedTextPaint.setTextSkewX(0);
        }

        sharedTextPaint.setFlags(flags);
        sharedTextPaint.setTextSize(DensityUtils.dp2px(context, this.getTitleSize()) * dimension);

        // Name and numbering text use the title style, and the detail uses the subtitle style.
        int titleWidth = measureMaxLineWidth(this.name(), sharedTextPaint);
        int subtitleWidth = measureMaxLineWidth(this.getNumberingText(), sharedTextPaint);
        int secondaryFlags = sharedPaintFlags;

        // Subtitle style: isLoaded returns boldSubtitle and isHidden returns italicSubtitle.
        if (this.isLoaded()) {
            secondaryFlags |= Paint.FAKE_BOLD_TEXT_FLAG;
        }

        if (this.isHidden()) {
            sharedTextPaint.setTextSkewX(0.3f);
        } else {
            sharedTextPaint.setTextSkewX(0);
        }

        sharedTextPaint.setFlags(secondaryFlags);
        sharedTextPaint.setTextSize(DensityUtils.dp2px(context, this.getSubtitleSize()) * dimension);

        final int detailWidth = measureMaxLineWidth(this.getDetail(), sharedTextPaint);
        final int contentWidth = detailWidth > titleWidth
                ? detailWidth
                : titleWidth;

        // The wider of name and detail, plus the numbering text. Example: 80, 120 and 30 give 150.
        return contentWidth + subtitleWidth;
    }

    @Override
    public int scalePixels(float dp2px, boolean size) {
        final int maxStartWidth;

        // Returned unscaled: dp2px is not applied. Example: line height 5 with size false gives 15.
        if (size) {
            maxStartWidth = 10;
        } else {
            maxStartWidth = 10 + this.getLineHeight();
        }

        return maxStartWidth;
    }

    @Override
    public OptionGroup getStyle() {
        // The root is cast to OptionGroup, so a root that is not a group throws
        // ClassCastException.
        return this.getDelegate() != null
                ? this.getDelegate().getStyle()
                : (OptionGroup) this;
    }

    @Override
    public Integer getOwnCommentColor() {
        return backgroundColor;
    }

    private int getChildIndent(float dp2px) {
        // 60dp per indent step; dpToPx multiplies it by the level.
        return (int) (dp2px * 60);
    }

}
