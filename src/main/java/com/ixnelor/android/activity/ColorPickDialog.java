/*
 * Shows a dialog of color swatches, each paired with a check box, and passes the picked color to
 * the subclass's onColorSelected before cancelling itself. The constructor loads the layout from
 * getLayoutId, sizes the window and styles the default swatch according to selectedColor. It then
 * maps each swatch's background ARGB value to its box and pre-checks the box whose value equals
 * checkedColor. A reverse map lets one shared checked-change listener turn a box back into its
 * color. A color is reported either by tapping a swatch in onClick or by toggling a box directly,
 * and the shared swatchClicked flag keeps the box listeners quiet while onClick changes boxes
 * itself.
 */
package com.ixnelor.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply onColorSelected. The layout must hold every view id looked up here, because
 * each lookup is cast and used without a null check.
 */
public abstract class ColorPickDialog extends Dialog implements View.OnClickListener {

    /**
     * Null means there is no current color, so the default swatch acts as a plain brown swatch.
     * Zero shows the clear state, and any other value paints the default swatch and makes it
     * report null.
     */
    private Integer selectedColor = null;
    private boolean showExtras = false;
    /**
     * Keys are the exact ARGB ints read from swatch backgrounds, so two swatches with the same
     * color share one key and only the later put's box is kept.
     */
    Map<Integer, CheckBox> checkBoxByColor = new HashMap<Integer, CheckBox>();
    /**
     * Reverse of checkBoxByColor, filled after every put, so the shared box listener can find the
     * color of the box that changed.
     */
    Map<CheckBox, Integer> colorByCheckBox = new HashMap<>();
    /**
     * Always this, so lookups through host and through this find the same views.
     */
    private ColorPickDialog host;
    /**
     * Set by onClick before it touches any box and never cleared. Every box listener returns early
     * once it is set.
     */
    private boolean swatchClicked = false;

    /**
     * The int given here becomes checkedColor, the box to pre-check. selectedColor is passed as
     * null, so the default swatch shows brown and behaves like any other swatch.
     */
    public ColorPickDialog(Activity activity, int selectedColor) {
        this(activity, selectedColor, (Integer) null);
    }

    /**
     * The factor that turns dp into pixels for the given context's display.
     */
    private float getDensity(Context activity) {
        // 设备像素比
        return activity.getResources().getDisplayMetrics().density;
    }

    /**
     * The setChecked calls below only show the tapped box; the box listeners skip them, so the
     * color is reported once, at the end.
     */
    @Override
    public void onClick(View v) {
        // Must precede the unchecking loop, because each setChecked(false) on a checked box fires
        // its listener, which would otherwise report that box's color and cancel the dialog.
        swatchClicked = true;
        // After this loop the toggle below always lands on checked for a mapped box. def_checkBox
        // is left out of the map when selectedColor is set, so it is flipped from whatever state
        // it had.
        for (CheckBox cb : checkBoxByColor.values()) {
            cb.setChecked(false);
        }
        if (v.getId() == R.id.color_default) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.def_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_181717) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_181717_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_393a34) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_393a34_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_52534a) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_52534a_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_60625a) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_60625a_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_767873) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_767873_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_8d8f89) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_8d8f89_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_c6c8c6) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_c6c8c6_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_c7765c) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_c7765c_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_b8bbb1) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_b8bbb1_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_cac8bf) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_cac8bf_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_faea13) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_faea13_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_f7e26b) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_f7e26b_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_be695d) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_be695d_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_f47578) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_f47578_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_58c9b4) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_58c9b4_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_8fc635) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_8fc635_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_009153) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_009153_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_42c087) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_42c087_checkBox);
            rb.setChecked(!rb.isChecked());
        } else if (v.getId() == R.id.color_fffacd) {
            CheckBox rb = (CheckBox) host.findViewById(R.id.color_fffacd_checkBox);
            rb.setChecked(!rb.isChecked());
        }
        // The tapped view's background must be a ColorDrawable, as setBackgroundColor gives. Its
        // ARGB int is the reported value.
        Integer color = ((ColorDrawable) v.getBackground()).getColor();
        // With selectedColor 0xff336699, tapping color_default reports null. With selectedColor
        // null, the default swatch is brown and its brown value is reported like any other swatch.
        onColorSelected(selectedColor != null && v.getId() == R.id.color_default ? null : color);
        cancel();
    }
    /**
     * Passes showExtras false, which recolors color_fffacd and hides both picker lines.
     */
    public ColorPickDialog(Activity activity, Integer checkedColor,Integer selectedColor) {
        this(activity, checkedColor,selectedColor,false);
    }

    public ColorPickDialog(Activity activity, Integer checkedColor, Integer selectedColor, boolean showExtras) {
        super(activity, R.style.CustomDialog);
        this.showExtras = showExtras;
        this.selectedColor = selectedColor;
        // Set before any lookup below goes through host.
        this.host = this;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The content must be set before the findViewById calls below. getLayoutId runs from this
        // constructor, so an override runs before the subclass's own fields are initialized.
        setContentView(getLayoutId());
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        float density = getDensity(activity);
        // 设置窗口宽度为包裹内容
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置窗口高度为包裹内容
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置窗口显示位置
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View def = host.findViewById(R.id.color_default);
        def.setOnClickListener(this);
        // Without extras, color_fffacd gets the background 0xffffff00 before its color is read
        // into the map. That swatch then reports and matches this value instead of the layout's.
        // INVISIBLE lines still keep their space.
        if (!this.showExtras) {
            View diy = this.findViewById(R.id.color_fffacd);
            diy.setBackgroundColor(0xffffff00);
            findViewById(R.id.picker_line_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.picker_line_2).setVisibility(View.INVISIBLE);
        }
        // 未选择颜色时，默认色块显示为棕色并作为普通颜色使用
        if (selectedColor == null) {
            // The brown is read back from the background, so the map key equals exactly what
            // onClick will read for this swatch.
            def.setBackgroundColor(Color.parseColor("#A52A2A"));
            checkBoxByColor.put(((ColorDrawable) def.getBackground()).getColor(),
            		(CheckBox) host.findViewById(R.id.def_checkBox));
        }
        else {
            host.findViewById(R.id.color_black_title).setVisibility(View.VISIBLE);
            // A selectedColor of 0 turns the title red, shows the clear and default hints, and
            // makes the default swatch transparent.
            if (selectedColor == 0) {
                ((TextView) host.findViewById(R.id.color_black_title)).setTextColor(0xffff0000);
                findViewById(R.id.show_clear).setVisibility(View.VISIBLE);
                def.setBackgroundColor(0x00000000);
                findViewById(R.id.show_default).setVisibility(View.VISIBLE);
            } else {
                def.setBackgroundColor(selectedColor);
                // Each RGB channel is inverted for the title color, and alpha is dropped because
                // Color.rgb returns an opaque color. For example, 0xff336699 gives R 51, G 102 and
                // B 153, so the title becomes rgb(204, 153, 102).
                int colorR =(selectedColor & 0xff0000) >> 16;
                int colorG = (selectedColor & 0x00ff00) >> 8;
                int colorB = (selectedColor & 0x0000ff);
                ((TextView) host.findViewById(R.id.color_black_title)).setTextColor(Color.rgb(255 - colorR, 255-colorG, 255-colorB));
            }
            CheckBox rb = (CheckBox)host.findViewById(R.id.def_checkBox);
            // This runs before the box has a listener, so pre-checking it reports nothing.
            if (checkedColor == null) rb.setChecked(true);
            // On this branch def_checkBox stays out of checkBoxByColor and gets its own listener.
            // That listener reports null on any change, checked or unchecked, unless onClick is
            // running.
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (swatchClicked) return;
                        onColorSelected(null);
                    cancel();
                }
            });
        }

        // Each swatch below follows the same pattern: onClick handles the tap, and the swatch's
        // background color is mapped to its box.
        View swatch181717 = host.findViewById(R.id.color_181717);
        swatch181717.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatch181717.getBackground()).getColor(),
        		(CheckBox) host.findViewById(R.id.color_181717_checkBox));

        View swatch181717Again =  this.findViewById(R.id.color_181717);
        swatch181717Again.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatch181717Again.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_181717_checkBox));

        View swatch393a34 =  this.findViewById(R.id.color_393a34);
        swatch393a34.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatch393a34.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_393a34_checkBox));

        View swatch52534a =  this.findViewById(R.id.color_52534a);
        swatch52534a.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatch52534a.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_52534a_checkBox));

        View swatch60625a =  this.findViewById(R.id.color_60625a);
        swatch60625a.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatch60625a.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_60625a_checkBox));

        View swatch767873 = this.findViewById(R.id.color_767873);
        swatch767873.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatch767873.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_767873_checkBox));

        View swatch8d8f89 = this.findViewById(R.id.color_8d8f89);
        swatch8d8f89.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatch8d8f89.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_8d8f89_checkBox));

        View swatchc6c8c6 =  this.findViewById(R.id.color_c6c8c6);
        swatchc6c8c6.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatchc6c8c6.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_c6c8c6_checkBox));

        View swatchc7765c =  this.findViewById(R.id.color_c7765c);
        swatchc7765c.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatchc7765c.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_c7765c_checkBox));

        View swatchb8bbb1 =  this.findViewById(R.id.color_b8bbb1);
        swatchb8bbb1.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatchb8bbb1.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_b8bbb1_checkBox));

        View swatchcac8bf =  this.findViewById(R.id.color_cac8bf);
        swatchcac8bf.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatchcac8bf.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_cac8bf_checkBox));

        View swatchfaea13 =  this.findViewById(R.id.color_faea13);
        swatchfaea13.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatchfaea13.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_faea13_checkBox));

        View swatchf7e26b =  this.findViewById(R.id.color_f7e26b);
        swatchf7e26b.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatchf7e26b.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_f7e26b_checkBox));

        View swatchbe695d = this.findViewById(R.id.color_be695d);
        swatchbe695d.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatchbe695d.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_be695d_checkBox));

        View swatchf47578 =  this.findViewById(R.id.color_f47578);
        swatchf47578.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatchf47578.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_f47578_checkBox));

        View swatch58c9b4 = this.findViewById(R.id.color_58c9b4);
        swatch58c9b4.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatch58c9b4.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_58c9b4_checkBox));

        View swatch8fc635 = this.findViewById(R.id.color_8fc635);
        swatch8fc635.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatch8fc635.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_8fc635_checkBox));

        View swatch009153 =  this.findViewById(R.id.color_009153);
        swatch009153.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatch009153.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_009153_checkBox));

        View swatch42c087 =  this.findViewById(R.id.color_42c087);
        swatch42c087.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatch42c087.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_42c087_checkBox));

        View swatchfffacd =  this.findViewById(R.id.color_fffacd);
        swatchfffacd.setOnClickListener(this);
        checkBoxByColor.put(((ColorDrawable) swatchfffacd.getBackground()).getColor(),
        		(CheckBox)this.findViewById(R.id.color_fffacd_checkBox));


        // Runs before any shared listener exists, so pre-checking is silent. The lookup needs the
        // exact ARGB value, alpha included, and a color with no matching swatch checks nothing
        // here.
        if (checkedColor != null) {
            CheckBox cb = checkBoxByColor.get(checkedColor);
            if (cb != null) cb.setChecked(true);
        }

        // Builds the reverse map and attaches the shared listener in one pass. When selectedColor
        // is null, the brown default box is in the map and reports brown.
        for (Map.Entry<Integer, CheckBox> e : checkBoxByColor.entrySet()) {
            colorByCheckBox.put(e.getValue(), e.getKey());
            e.getValue().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (swatchClicked) return;
                    // Every box given this listener was added to colorByCheckBox earlier in the
                    // same pass, so the lookup finds a value. Unchecking a box by hand also
                    // reports that box's color.
                    int value = colorByCheckBox.get(buttonView);
                    onColorSelected(value);
                    cancel();
                }
            });
        }
        // A touch outside cancels the dialog without calling onColorSelected.
        this.setCanceledOnTouchOutside(true);
    }


    /**
     * Receives the chosen ARGB color, or null for the default choice when a selectedColor was
     * given. It is called before the dialog cancels.
     */
    protected abstract void onColorSelected(Integer colorVal);
    /**
     * A subclass may return another layout, but it must contain every id this class looks up.
     */
    protected int getLayoutId() {
        return  R.layout.color_list;
    }

}
