/*
 * Modal dialog with two seek bars, each paired with a checkbox and a numeric readout, that reports
 * its values through two abstract callbacks. The constructor inflates the layout, sizes the
 * window, seeds the bars and checkboxes from its arguments and then wires listeners. Moving either
 * bar ticks its own checkbox and copies the progress into its readout. Either button first cancels
 * the dialog and then calls onOkClicked or onCancelClicked. Subclasses read the getters from
 * inside those callbacks, and the getters query the views directly.
 */
package com.ixnelor.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import com.ixnelor.android.units.tools.TouchFeedbackListener;

public abstract class DualSeekDialog extends Dialog
  implements View.OnClickListener
{
  private TextView okButton;
  private TextView cancelButton;
  private SeekBar radiusSeek;
  private SeekBar distanceSeek;
  private TextView radiusValue;
  private TextView distanceValue;
  private CheckBox enabledCheck;
  private CheckBox altCheck;

  /**
   * value seeds the first bar and its readout, and secondValue seeds the second; enabled and
   * altChecked set the two checkboxes as passed.
   */
  public DualSeekDialog(Activity activity, int value, int secondValue, boolean enabled, boolean altChecked)
  {
    super(activity, R.style.dialog_style);
    setContentView(R.layout.double_seek_dialog);
    Window dialogWindow = getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    // The width is 280 dp converted to pixels, for example 280 * 2.0 density = 560 px; the cast
    // drops any fraction.
    lp.width = ((int)(280.0F * getDensity(activity)));
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.gravity = Gravity.CENTER;
    dialogWindow.setAttributes(lp);
    getWindow().setBackgroundDrawableResource(17170445);
    this.okButton = ((TextView)findViewById(R.id.dialog_ok));
    this.okButton.setText(activity.getResources().getString(R.string.default_ok));
    this.okButton.setOnClickListener(this);

    this.cancelButton = ((TextView)findViewById(R.id.dialog_cancel));
    this.cancelButton.setText(activity.getResources().getString(R.string.default_cancel));
    this.cancelButton.setOnClickListener(this);
    this.okButton.setOnTouchListener(new TouchFeedbackListener(this.okButton));
    this.cancelButton.setOnTouchListener(new TouchFeedbackListener(this.cancelButton));
    // Only the two buttons trigger a callback; tapping outside does nothing, and a back press goes
    // through cancel() without calling either callback.
    setCanceledOnTouchOutside(false);
    this.enabledCheck = ((CheckBox)findViewById(R.id.option_radius_eable));
    this.altCheck = ((CheckBox)findViewById(R.id.option_distance_eable));
    this.enabledCheck.setChecked(enabled);
    this.altCheck.setChecked(altChecked);

    this.radiusSeek = ((SeekBar)findViewById(R.id.option_radius_seek));
    this.distanceSeek = ((SeekBar)findViewById(R.id.option_distance_seek));
    // SeekBar clamps setProgress to these maxima, so the first bar holds 0..1000 and the second
    // 0..200.
    this.radiusSeek.setMax(1000);
    this.distanceSeek.setMax(200);
    // Progress is seeded before the change listeners are attached, so these calls leave the
    // checkboxes as the caller passed them.
    this.radiusSeek.setProgress(value);
    this.distanceSeek.setProgress(secondValue);

    this.radiusValue = ((TextView)findViewById(R.id.option_radius_value));
    this.distanceValue = ((TextView)findViewById(R.id.option_distance_value));
    this.radiusValue.setText(String.valueOf(value));
    this.distanceValue.setText(String.valueOf(secondValue));

    this.radiusSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
      }

      // Any change, whether by the user or by code, ticks the first checkbox, so moving the bar
      // marks its value as in use.
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DualSeekDialog.this.enabledCheck.setChecked(true);
        DualSeekDialog.this.radiusValue.setText(String.valueOf(progress));
      }
    });
    this.distanceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
      }

      // Same rule for the second bar and its checkbox.
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DualSeekDialog.this.altCheck.setChecked(true);
        DualSeekDialog.this.distanceValue.setText(String.valueOf(progress));
      }
    });
  }

  /**
   * Scale factor from dp to pixels, for example 2.0 on a screen twice the baseline density.
   */
  private float getDensity(Context context)
  {
    return context.getResources().getDisplayMetrics().density;
  }

  private void dimWindow() {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.dimAmount = 0.5f;
    getWindow().setAttributes(lp);
  }

  private void undimWindow() {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.dimAmount = 1.0f;
    getWindow().setAttributes(lp);
  }

  /**
   * The base cancel dismisses the dialog; onClick relies on this for both buttons, and the dim
   * amount is changed afterwards.
   */
  public void cancel() {
    super.cancel();
    undimWindow();
  }

  /**
   * Current progress of the first bar, in 0..1000.
   */
  public int getRadius()
  {
    return this.radiusSeek.getProgress();
  }

  /**
   * Current progress of the second bar, in 0..200.
   */
  public int getDistance()
  {
    return this.distanceSeek.getProgress();
  }

  public boolean isAltChecked()
  {
    return this.altCheck.isChecked();
  }

  public boolean isEnabled()
  {
    return this.enabledCheck.isChecked();
  }

  /**
   * The dialog is cancelled before the callback runs, so it is already closed when the subclass
   * reacts; a view with any other id only cancels.
   */
  public void onClick(View v) {
    cancel();
    if (v.getId() == R.id.dialog_ok)
      onOkClicked();
    else if (v.getId() == R.id.dialog_cancel)
      onCancelClicked();
  }

  /**
   * The dim amount of 0.5 is applied once the base show has put the dialog on screen.
   */
  public void show()
  {
    super.show();
    dimWindow();
  }

  protected abstract void onOkClicked();

  protected abstract void onCancelClicked();
}
