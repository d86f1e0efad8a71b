/*
 * Null-object implementation of OptionItem whose operations do nothing and whose answers are
 * empty. Unlike BaseOption it has no parent and no root: getStyle, getParentItem and getChildMap
 * are null, and isShow reports false although no ancestor hides it. Its id starts at 0 and is not
 * drawn from the BaseOption counter, so several placeholders can share an id.
 */
package com.ixnelor.android.option;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Placeholder item. Only size and id are stored, and other setters are ignored. Flags are false
 * and numbers are 0. Object getters such as name, getKey, getLink and getDetail return null, so
 * callers must check for null.
 */
public class NullOption implements OptionItem {
    private int size;
    /**
     * Defaults to 0 until setId is called; setWidth changes only size.
     */
    private long id;

    @Override
    public Integer getOwnLineLength() {
        // The own line length and line height are 0, not null, while the other own getters return
        // null; in BaseOption a null own value means inherit from the parent.
        return 0;
    }

    @Override
    public Integer getOwnLineHeight() {
        return 0;
    }

    @Override
    public int getDepth() {
        return size;
    }

    @Override
    public OptionItem withDelegate(OptionGroup delegate) {
        // No copy is made, so a caller re-parenting items receives null instead of an item
        // attached to the delegate.
        return null;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setWidth(int width) {
        this.size = width;
    }

    @Override
    public boolean isNumberingShown() {
        return false;
    }

    @Override
    public boolean isAlwaysOn() {
        return false;
    }

    @Override
    public void setLink(String caption) {

    }

    @Override
    public Integer getOwnLineColor() {
        return null;
    }

    @Override
    public int measureWidth(Context context, float dp2px, boolean size) {
        return 0;
    }

    @Override
    public void setFrameShown(Boolean checked) {

    }

    @Override
    public void setEnabled(boolean visible) {

    }

    @Override
    public boolean isSameAs(OptionItem item) {
        // False for every argument, including this same instance, so a placeholder never matches
        // anything.
        return false;
    }

    @Override
    public void setLineHeight(Integer boundMaximum) {

    }

    @Override
    public void setNumberingShown(boolean drawable) {

    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int dpToPx(float dp2px) {
        return 0;
    }

    @Override
    public void reset() {

    }

    @Override
    public int scaleSize(float dp2px, boolean size) {
        return 0;
    }

    @Override
    public String getLink() {
        return null;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isSelectedFlag() {
        return false;
    }

    @Override
    public String getNumberingText() {
        return null;
    }

    @Override
    public OptionItem getParentItem() {
        // Null where a BaseOption root returns itself, so walks that expect an item must stop
        // here.
        return null;
    }

    @Override
    public int getLineHeight() {
        return 0;
    }

    @Override
    public void setNumberingFile(String extraInfo) {

    }

    @Override
    public boolean isLineShown() {
        return false;
    }

    @Override
    public boolean isIconShown() {
        return false;
    }

    @Override
    public void setSummary(String summary) {

    }

    @Override
    public void configure(int titleSize, boolean bold, boolean italic, boolean underlined, boolean strikethrough) {

    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean containsItem(OptionItem optionItem) {
        return false;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public Map<OptionItem, OptionItem> getChildMap() {
        // Null, not an empty map; callers that iterate children must check first.
        return null;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public Integer getOwnNameColor() {
        return null;
    }

    @Override
    public OptionItem getNext() {
        return null;
    }

    @Override
    public int getImageSize() {
        return 0;
    }

    @Override
    public OptionGroup getDelegate() {
        // No parent, so the placeholder acts as a detached root.
        return null;
    }

    @Override
    public int getSubtitleSize() {
        return 0;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public void setLineLength(Integer capacity) {

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void attachView(View view) {

    }

    @Override
    public void delete() {

    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public int toPixels(float dp2px) {
        return 0;
    }

    @Override
    public int measureHeight(Context context, float dp2px, boolean size) {
        return 0;
    }

    @Override
    public int getSpacing() {
        return 0;
    }

    @Override
    public boolean isShow() {
        // False, whereas a BaseOption with no parent reports true.
        return false;
    }

    @Override
    public String getNumberingFile() {
        return null;
    }

    @Override
    public int getTitleSize() {
        return 0;
    }

    @Override
    public void setHint(String hint) {

    }

    @Override
    public void setNumberingText(String description) {

    }

    @Override
    public boolean isFrameShown() {
        return false;
    }

    @Override
    public int getRight() {
        return 0;
    }

    @Override
    public int getNameColor() {
        return 0;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void applyStyle(int size2, boolean bold, boolean italic, boolean underlined, boolean strikethrough) {

    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public int getLineColor() {
        return 0;
    }

    @Override
    public void setImageSize(int level) {

    }

    @Override
    public String name() {
        return null;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getIconFile() {
        return null;
    }

    @Override
    public int getLineLength() {
        return 0;
    }

    @Override
    public boolean isPressed() {
        return false;
    }

    @Override
    public void setLineColor(Integer lineColor) {

    }

    @Override
    public int measureSpacing(Context context, float dp2px, boolean size) {
        return 0;
    }

    @Override
    public void setIconShown(boolean clickable) {

    }

    @Override
    public void setCommentColor(Integer commentColor) {

    }

    @Override
    public int getCommentColor() {
        return 0;
    }

    @Override
    public void setNameColor(Integer nameColor) {

    }

    @Override
    public void setIconFile(String value) {

    }

    @Override
    public boolean isMultiline() {
        return false;
    }

    @Override
    public int getBase() {
        return 0;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public void setLineShown(Boolean optionalFlag) {

    }

    @Override
    public String getDetail() {
        return null;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public int scalePixels(float dp2px, boolean size) {
        return 0;
    }

    @Override
    public OptionGroup getStyle() {
        // Null where BaseOption returns the root group, so callers chaining calls such as
        // isRootHidden on the result need a null check.
        return null;
    }

    @Override
    public Integer getOwnCommentColor() {
        return null;
    }

    @Override
    public Boolean getOwnFrameShown() {
        return null;
    }

    @Override
    public Boolean getOwnLineShown() {
        return null;
    }
}
