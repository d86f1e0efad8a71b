/*
 * Shows a modal dialog with a counter moved by plus and minus buttons and four style check boxes,
 * then calls the subclass's onConfirm or onCancel. The constructor seeds the counter and boxes
 * from its arguments, sizes the window and wires the buttons. The subclass reads results through
 * getValue and the is...Checked getters, which read the boxes live. show dims the background once
 * the window is up, and cancel sets the dim amount to 1.0 after closing.
 */
package com.ixnelor.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelor.android.units.tools.TouchFeedbackListener;

/**
 * Because setCancelable(false) is set, the OK and Cancel buttons are the only shown ways to close
 * it.
 */
public abstract class CountOptionDialog extends Dialog implements View.OnClickListener {
    /**
     * Must not be null: the plus and minus handlers unbox it, and String.valueOf would show the
     * text "null".
     */
    private Integer value;
    /**
     * These four flags only seed the boxes; the getters ignore them and read the boxes.
     */
    private boolean boldChecked;
    private boolean italicChecked;
    private boolean underlineChecked;
    private boolean strikeChecked;
    public TextView okButton;
    public TextView cancelButton;
    private CheckBox boldBox;
    private CheckBox italicBox;
    private CheckBox underlineBox;
    private CheckBox strikeBox;
    private TextView countView;

    public CountOptionDialog(Activity activity, Integer countValue, boolean bold, boolean italic, boolean underline,
                             boolean strike) {
        super(activity, R.style.CustomDialog);
        this.value = countValue;
        this.boldChecked = bold;
        this.italicChecked = italic;
        this.underlineChecked = underline;
        this.strikeChecked = strike;

        setContentView(R.layout.count_dialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Pixel width is 320 times density, truncated by the cast, so a density of 2.0 gives 640
        // px.
        float density = getDensity(activity);
        // 设置窗口宽度为320dp
        wl.width = (int) (320 * density);
        // 设置窗口高度为包裹内容
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置窗口显示位置
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        okButton = (TextView) this.findViewById(R.id.selectOk);
        okButton.setText(activity.getResources().getString(R.string.add_sync_ok));
        okButton.setOnClickListener(this);
        cancelButton = (TextView) this.findViewById(R.id.selectCancel);
        cancelButton.setText(activity.getResources().getString(R.string.add_sync_cancel));
        cancelButton.setOnClickListener(this);
        okButton.setOnTouchListener(new TouchFeedbackListener(okButton));
        cancelButton.setOnTouchListener(new TouchFeedbackListener(cancelButton));
        countView = (TextView) this.findViewById(R.id.countValue);
        countView.setText(String.valueOf(value));
        ImageView add = (ImageView) this.findViewById(R.id.count_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments only while below 45, so 45 is the maximum. A starting value above it
                // is not clamped: 50 stays 50 on plus and drops to 49 on minus.
                if (value < 45) {
                    value++;
                    countView.setText(String.valueOf(value));
                }
            }
        });
        ImageView reduce = (ImageView) this.findViewById(R.id.count_del);
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements only while above 6, so 6 is the minimum reachable by minus.
                if (value > 6) {
                    value--;
                    countView.setText(String.valueOf(value));
                }
            }
        });
        boldBox = (CheckBox) this.findViewById(R.id.option1Box);
        boldBox.setChecked(boldChecked);
        italicBox = (CheckBox) this.findViewById(R.id.option2Box);
        italicBox.setChecked(italicChecked);
        underlineBox = (CheckBox) this.findViewById(R.id.option3Box);
        underlineBox.setChecked(underlineChecked);
        strikeBox = (CheckBox) this.findViewById(R.id.option4Box);
        strikeBox.setChecked(strikeChecked);

        // The back key and outside touches do not close it.
        this.setCancelable(false);
    }

    private float getDensity(Context activity) {
        // 设备像素比
        return activity.getResources().getDisplayMetrics().density;
    }

    private void dimBackground() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
    }

    private void restoreBackground() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Applied after super.cancel in cancel.
        params.dimAmount = 1.0f;
        getWindow().setAttributes(params);
    }

    @Override
    public void cancel() {
        super.cancel();
        restoreBackground();

    }

    /**
     * Holds the counter as changed by plus and minus, still readable inside onConfirm because
     * cancel does not reset it.
     */
    public Integer getValue() {
        return value;
    }

    public boolean isBoldChecked() {
        return boldBox.isChecked();
    }

    public boolean isStrikeChecked() {
        return strikeBox.isChecked();
    }

    public boolean isItalicChecked() {
        return italicBox.isChecked();
    }

    public boolean isUnderlineChecked() {
        return underlineBox.isChecked();
    }

    protected abstract void onConfirm();

    protected abstract void onCancel();

    @Override
    public void onClick(View v) {
        // Cancels first, so onConfirm and onCancel run with the dialog already closed while value
        // and the boxes keep their state.
        cancel();
        if (v.getId() == R.id.selectOk) {
            onConfirm();
        } else if (v.getId() == R.id.selectCancel) {
            onCancel();
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, so the dim is set on a window that is already showing.
        dimBackground();
    }

}
