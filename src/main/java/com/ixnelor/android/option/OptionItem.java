/*
 * Declares, with no implementation, the operations an option entry offers: several style
 * properties come as a setter taking a boxed Integer or Boolean, a getOwn getter returning the
 * boxed type and a plain getter returning a primitive. Tree-like links are exposed through
 * getParentItem, getNext, getChildMap and containsItem, with getChildMap mapping OptionItem to
 * OptionItem. The measure methods take a Context, a float scale ratio and a boolean, while
 * scaleSize, scalePixels, toPixels and dpToPx take no Context. withDelegate returns an OptionItem,
 * so calls can be chained.
 */
package com.ixnelor.android.option;

import android.content.Context;
import android.view.View;

import java.util.Map;

public interface OptionItem {
    /**
     * The boxed Boolean can be null, unlike the primitive result of isLineShown.
     */
    Boolean getOwnLineShown();

    int getSpacing();

    int scaleSize(final float scaleRatio, final boolean vertical);

    OptionItem withDelegate(OptionGroup delegate);

    int measureHeight(Context c, float scaleRatio, boolean dens);

    String getDetail();

    Integer getOwnCommentColor();

    View getView();

    void setCommentColor(Integer value);

    Integer getOwnLineLength();

    int measureSpacing(Context c, float scaleRatio, boolean dens);

    void reset();

    void setLineLength(Integer value);

    int measureWidth(Context c, float scaleRatio, boolean dens);

    void setFrameShown(Boolean value);

    int scalePixels(float val, boolean vertical);

    void setNumberingFile(String label);

    int toPixels(float val);

    void applyStyle(int viewId, boolean isContainer, boolean isRoot, boolean setDims, boolean updateDeps);

    int getPosition();

    void attachView(View value);

    Integer getOwnLineColor();

    boolean isLocked();

    int getLineColor();

    String getIconFile();

    boolean isChecked();

    void setImageSize(int size);

    void setWidth(int value);

    Map<OptionItem,OptionItem> getChildMap();

    Boolean getOwnFrameShown();

    void setIconShown(boolean value);

    int getImageSize();

    boolean isPressed();

    boolean isFocusable();

    int getLineHeight();

    int dpToPx(float dp);

    int getDepth();

    int getCommentColor();

    boolean isIconShown();

    void setLineColor(Integer value);

    OptionGroup getDelegate();

    int getTitleSize();

    boolean isAlwaysOn();

    void setHint(String label);

    boolean isVisible();

    boolean isLineShown();

    int getNameColor();

    void configure(int idx, boolean isRoot, boolean b1, boolean b2, boolean b3);

    int getRight();

    boolean containsItem(OptionItem probe);

    boolean isSelectedFlag();

    boolean isOpen();

    void setLineHeight(Integer value);

    boolean isMultiline();

    boolean isSameAs(OptionItem test);

    OptionItem getParentItem();

    void setIconFile(String prompt);

    OptionGroup getStyle();

    void setLineShown(Boolean value);

    boolean isLoaded();

    String getNumberingText();

    void setNumberingText(String desc);

    String getKey();

    OptionItem getNext();

    boolean isNumberingShown();

    void setSummary(String desc);

    int getHeight();

    int getLineLength();

    Integer getOwnLineHeight();

    void setEnabled(boolean value);

    boolean isExpanded();

    String getNumberingFile();

    int getSubtitleSize();

    int getBase();

    void delete();

    long getId();

    boolean isShow();

    String name();

    int getWidth();

    void setLink(String value);

    void setNumberingShown(boolean value);

    boolean isFrameShown();

    Integer getOwnNameColor();

    String getLink();

    boolean isHidden();

    int getOrder();

    void setNameColor(Integer value);
}
