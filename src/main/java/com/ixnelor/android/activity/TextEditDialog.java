/*
 * Modal editor for one item's main text, label text and link, together with their colors, sizes
 * and text styles, an image choice, a text choice, a type of 1, 2, 4 or 8, and two optional shadow
 * values. Two public constructors lead to a private one that inflates the layout and calls setup.
 * setup seeds every field from an OptionItem when one is given, and otherwise from the plain
 * arguments. It then wires sub-dialogs (ColorPickDialog, CountOptionDialog, DualSeekDialog) and
 * the host's selectTubiao and selectBianhao pickers, and each of these writes back into this
 * object's fields, which the getters expose. OK or Cancel cancels the dialog first and then calls
 * the matching abstract callback, where subclasses read the results.
 */
package com.ixnelor.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.ixnelor.android.biaoqian.LabelCache;
import com.ixnelor.android.option.BaseOption;
import com.ixnelor.android.option.OptionItem;
import com.ixnelor.android.units.tools.TouchFeedbackListener;

public abstract class TextEditDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * Source of resources, parent of every sub-dialog, and provider of the image and text pickers;
	 * it is assigned in setup.
	 */
	protected SelectImageActivity hostActivity;

	protected EditText mainEdit;
	protected EditText labelEdit;
	protected EditText urlEdit;

	protected RadioButton radioSingle;
	protected RadioButton radioDouble;
	protected RadioButton radioQuad;
	protected RadioButton radioOctet;
	/**
	 * Only setup reads this, to check the initial radio button; getSelectedType reads the radios
	 * instead.
	 */
	protected int selectedType = 1;

	/**
	 * typeCheck is the same view that isStyleChecked looks up by id.
	 */
	private CheckBox typeCheck;
	private CheckBox linkCheck;
	private CheckBox extraCheck;

	/**
	 * Passed to the color pickers as their default values and used as the displayed color when
	 * there is no OptionItem; setup overwrites all three.
	 */
	protected Integer defaultMainColor = Color.BLACK;
	protected Integer defaultLabelColor = BaseOption.DEFAULT_COLOR;
	protected Integer defaultColorValue = Color.RED;

	protected TextView colorLabel;

	protected TextView okButton;
	protected TextView cancelButton;

	/**
	 * Shadow values from the constructor, used only to seed the shadow dialog when there is no
	 * OptionItem.
	 */
	private int initialRadius;
	private int initialDistance;

	protected String defaultPath;
	protected String defaultText;
	/**
	 * setup sets both to empty or to the OptionItem's values, and the picker callbacks replace
	 * them.
	 */
	protected String chosenText = null;
	protected String imagePath = null;
	/**
	 * null means no value is set; an OptionItem's own values fill these, and the shadow dialog's
	 * OK writes either a bar value or null.
	 */
	private Integer shadowRadius = null;
	private Integer shadowDistance = null;

	/**
	 * These stay null unless an OptionItem supplies them or a color picker returns a value, and
	 * the getters return them as they are, null included.
	 */
	protected Integer mainColor;
	protected Integer labelColor;
	protected Integer underlineColor;

	/**
	 * null when built from plain text; most branches in setup and in its listeners choose between
	 * this and the default fields.
	 */
	protected OptionItem option;

	public TextEditDialog(SelectImageActivity activity,
			OptionItem option, Integer mainColor, Integer labelColor,
			Integer underlineColor, String defaultPath, String defaultText,
			boolean forceDirty, int shadowRadius, int shadowDistance,
			boolean forceInclude) {
		// option must be non-null here because its name is read before delegating, and setup reads
		// the name from the option again.
		this(activity, option, option.name(), mainColor, labelColor,
				underlineColor, defaultPath, defaultText, forceDirty,
				shadowRadius, shadowDistance, forceInclude);
	}

	public TextEditDialog(SelectImageActivity activity,
			String input, Integer mainColor, Integer labelColor,
			Integer underlineColor, String defaultPath, String defaultText,
			boolean forceDirty, int shadowRadius, int shadowDistance,
			boolean forceInclude) {
		// With no OptionItem, every initial value comes from the arguments and input becomes the
		// main text.
		this(activity, null, input, mainColor, labelColor, underlineColor,
				defaultPath, defaultText, forceDirty, shadowRadius,
				shadowDistance, forceInclude);
	}

	/**
	 * This applies only the dialog style: no layout is set and setup is not called, so every view
	 * field stays null until a subclass calls setContentView and setup itself.
	 */
	public TextEditDialog(SelectImageActivity activity) {
		super(activity, R.style.dialog_style);
	}

	private TextEditDialog(SelectImageActivity activity,
			OptionItem option, String input, Integer mainColor,
			Integer labelColor, Integer underlineColor, String defaultPath,
			String defaultText, boolean forceDirty, int shadowRadius,
			int shadowDistance, boolean forceInclude) {
		super(activity, R.style.dialog_style);
		setContentView(R.layout.tuding_dialog);
		// setup finds every view by id, so the content view must be set before this call.
		setup(activity, option, input, mainColor, labelColor, underlineColor,
				defaultPath, defaultText, forceDirty, shadowRadius,
				shadowDistance, forceInclude);
	}

	private void dimWindow() {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		this.getWindow().setAttributes(lp);
	}

	private void undimWindow() {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.dimAmount = 1.0f;
		this.getWindow().setAttributes(lp);
	}

	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The checkbox is looked up on each call; it is the one the text picker callback ticks.
	 */
	public boolean isFileChecked() {
		CheckBox checkBox = (CheckBox) findViewById(R.id.tubiao_file_image);
		return checkBox.isChecked();
	}

	/**
	 * Same checkbox as typeCheck, which the image picker callback and every radio change tick.
	 */
	public boolean isStyleChecked() {
		CheckBox checkBox = (CheckBox) findViewById(R.id.tuding_style_image);
		return checkBox.isChecked();
	}

	public boolean isMainBold() {
		return mainBold;
	}

	public boolean isMainStrike() {
		return mainStrike;
	}

	public Integer getMainTextSize() {
		return mainTextSize;
	}

	public boolean isMainUnderline() {
		return mainUnderline;
	}

	public boolean isMainItalic() {
		return mainItalic;
	}

	/**
	 * A color of 0 shows the reset text in black, and any other value shows the color text in that
	 * color. setFlags replaces all paint flags with underline alone, which is why antialiasing is
	 * turned on again afterwards.
	 */
	protected void updateColorLabel(int color) {
		this.colorLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.colorLabel.getPaint().setAntiAlias(true);
		if (color == 0) {
			this.colorLabel.setTextColor(Color.BLACK);
			this.colorLabel.setText(this.hostActivity.getResources().getString(
					R.string.reset_default));
		} else {
			this.colorLabel.setTextColor(color);
			this.colorLabel.setText(this.hostActivity.getResources().getString(
					R.string.chicun_color));
		}
	}

	/**
	 * Chooses a background that contrasts with the current text color: white text gets dark gray
	 * and any other color gets white. It is called after each color change.
	 */
	protected void toggleHighlight(TextView view) {
		if (view.getCurrentTextColor() == Color.WHITE) {
			view.setBackgroundColor(Color.DKGRAY);
		} else {
			view.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * A path equal to defaultPath is reported as "" (no new choice), and any other path is
	 * returned as stored; defaultPath must not be null because equals is called on it.
	 */
	public String getImagePath() {
		if (this.defaultPath.equals(this.imagePath)) {
			return "";
		}
		return this.imagePath;
	}

	@Override
	public void cancel() {
		// The soft keyboard is hidden with the main field's window token while that window is
		// still attached.
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.mainEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		super.cancel();
		undimWindow();
	}

	/**
	 * defaultText is returned only when the text checkbox is ticked and nothing was chosen; for
	 * example, a ticked box with chosenText "" gives defaultText, while an unticked box gives "".
	 */
	public String getChosenText() {
		if (isFileChecked() && this.chosenText.isEmpty()) {
			return this.defaultText;
		}
		return this.chosenText;
	}

	/**
	 * Starting sizes in sp and starting style flags, replaced in setup when an OptionItem is given
	 * and later by CountOptionDialog.
	 */
	protected int mainTextSize = 15;
	protected int labelTextSize = 10;
	protected boolean mainBold = false;
	protected boolean mainItalic = false;
	protected boolean mainUnderline = false;
	protected boolean mainStrike = false;
	protected boolean labelBold = false;
	protected boolean labelItalic = false;
	protected boolean labelUnderline = false;
	protected boolean labelStrike = false;

	/**
	 * Each field's own paint flags, captured in setup before any styling; the apply methods start
	 * from these so that clearing a style removes only its flag.
	 */
	protected int mainFlags;
	protected int labelFlags;


	public boolean isLabelBold() {
		return this.labelBold;
	}

	public boolean isLabelStrike() {
		return this.labelStrike;
	}

	public Integer getLabelTextSize() {
		return labelTextSize;
	}

	public boolean isLabelUnderline() {
		return this.labelUnderline;
	}

	public boolean isLabelItalic() {
		return this.labelItalic;
	}

	public String getLabelText() {
		return this.labelEdit.getText().toString();
	}

	public Integer getLabelColor() {
		return this.labelColor;
	}

	/**
	 * Returns 1, 2, 4 or 8 for the first checked radio in that order, and 1 when none is checked.
	 */
	public int getSelectedType() {
		if (this.radioSingle.isChecked()) {
			return 1;
		}
		if (this.radioDouble.isChecked()) {
			return 2;
		}
		if (this.radioQuad.isChecked()) {
			return 4;
		}
		if (this.radioOctet.isChecked()) {
			return 8;
		}
		return 1;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the callback runs; a view with any other id only cancels.
		cancel();
		if (v.getId() == R.id.dialog_ok) {
			onOkClicked();
		} else if (v.getId() == R.id.dialog_cancel) {
			onCancelClicked();
		}
	}

	protected abstract void onOkClicked();

	protected abstract void onCancelClicked();

	public Integer getUnderlineColor() {
		return this.underlineColor;
	}

	/**
	 * null when the shadow dialog's second checkbox was off at OK, or when nothing has set it.
	 */
	public Integer getShadowDistance() {
		return this.shadowDistance;
	}

	/**
	 * null when the shadow dialog's first checkbox was off at OK, or when nothing has set it.
	 */
	public Integer getShadowRadius() {
		return this.shadowRadius;
	}

	public String getUrl() {
		return this.urlEdit.getText().toString();
	}

	@Override
	public void show() {
		// The dim amount of 0.5 is applied once the base show has run.
		super.show();
		dimWindow();
	}

	public String getMainText() {
		return this.mainEdit.getText().toString();
	}

	public Integer getMainColor() {
		return this.mainColor;
	}

	public boolean isLinkChecked() {
		return this.linkCheck.isChecked();
	}

	public boolean isExtraChecked() {
		return this.extraCheck.isChecked();
	}

	/**
	 * The flags are rebuilt from labelFlags on every call, so a style that was turned off drops
	 * out. For example, bold plus strike gives labelFlags | FAKE_BOLD_TEXT_FLAG |
	 * STRIKE_THRU_TEXT_FLAG, and italic is drawn as a 0.3 skew.
	 */
	protected void applyLabelStyle() {
		this.labelEdit.setTextSize(this.labelTextSize);
		int flags = this.labelFlags;
		if (this.labelBold) {
			flags |= Paint.FAKE_BOLD_TEXT_FLAG;
		}
		if (this.labelUnderline) {
			flags |= Paint.UNDERLINE_TEXT_FLAG;
		}
		if (this.labelStrike) {
			flags |= Paint.STRIKE_THRU_TEXT_FLAG;
		}
		this.labelEdit.getPaint().setFlags(flags);
		if (this.labelItalic) {
			this.labelEdit.getPaint().setTextSkewX(0.3F);
		} else {
			this.labelEdit.getPaint().setTextSkewX(0.0F);
		}
		// re-set the text so the new paint settings are applied
		this.labelEdit.setText(this.labelEdit.getText());
	}

	/**
	 * Same rebuild as applyLabelStyle, applied to the main field with mainFlags and the main style
	 * fields.
	 */
	protected void applyMainStyle() {
		this.mainEdit.setTextSize(this.mainTextSize);
		int flags = this.mainFlags;
		if (this.mainBold) {
			flags |= Paint.FAKE_BOLD_TEXT_FLAG;
		}
		if (this.mainUnderline) {
			flags |= Paint.UNDERLINE_TEXT_FLAG;
		}
		if (this.mainStrike) {
			flags |= Paint.STRIKE_THRU_TEXT_FLAG;
		}
		this.mainEdit.getPaint().setFlags(flags);
		if (this.mainItalic) {
			this.mainEdit.getPaint().setTextSkewX(0.3F);
		} else {
			this.mainEdit.getPaint().setTextSkewX(0.0F);
		}
		// re-set the text so the new paint settings are applied
		this.mainEdit.setText(this.mainEdit.getText());
	}

	/**
	 * State is seeded in two layers: the arguments first, then, when option is non-null, the
	 * OptionItem's defaults, text, label, link, colors, shadow values, sizes, styles and type.
	 * Each view is then found and seeded. This must run after setContentView and before any
	 * getter, and listeners are attached after the initial values so that seeding does not trigger
	 * their side effects.
	 */
	protected void setup(final SelectImageActivity activity,
			OptionItem option, String input, Integer mainColor,
			Integer labelColor, Integer underlineColor, final String defaultPath,
			String defaultText, boolean forceDirty, int shadowRadius,
			int shadowDistance, boolean forceInclude) {
		this.hostActivity = activity;
		this.option = option;
		this.defaultPath = defaultPath;
		this.defaultText = defaultText;
		this.initialRadius = shadowRadius;
		this.initialDistance = shadowDistance;

		// This resource text is the initial label unless an OptionItem supplies its detail.
		String label = activity.getResources().getString(R.string.default_tip);
		this.defaultMainColor = mainColor;
		this.defaultLabelColor = labelColor;
		this.defaultColorValue = underlineColor;
		String url = "";
		if (option != null) {
			this.defaultMainColor = option.getBase();
			this.defaultLabelColor = option.getWidth();
			this.defaultColorValue = option.getRight();
			input = option.name();
			label = option.getDetail();
			this.mainColor = option.getOwnNameColor();
			this.labelColor = option.getOwnCommentColor();
			this.underlineColor = option.getOwnLineColor();
			url = option.getLink();
			this.shadowRadius = option.getOwnLineLength();
			this.shadowDistance = option.getOwnLineHeight();
			this.mainTextSize = option.getTitleSize();
			this.labelTextSize = option.getSubtitleSize();
			this.mainBold = option.isOpen();
			this.mainItalic = option.isLocked();
			this.mainUnderline = option.isSelectedFlag();
			this.mainStrike = option.isExpanded();
			this.labelBold = option.isLoaded();
			this.labelItalic = option.isHidden();
			this.labelUnderline = option.isMultiline();
			this.labelStrike = option.isPressed();
			this.selectedType = option.getImageSize();
		}
		// Both start as "" without an OptionItem, which getChosenText and getImagePath treat as no
		// choice.
		this.chosenText = (this.option == null ? "" : this.option.getNumberingFile());
		this.imagePath = (this.option == null ? "" : this.option.getIconFile());

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The width is 300 dp in pixels, for example 300 * 3.0 density = 900 px.
		lp.width = ((int) (300.0F * getDensity(activity)));
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		getWindow().setBackgroundDrawableResource(17170445);

		this.okButton = ((TextView) findViewById(R.id.dialog_ok));
		this.okButton.setText(activity.getResources().getString(
				R.string.default_ok));
		this.okButton.setOnClickListener(this);
		this.cancelButton = ((TextView) findViewById(R.id.dialog_cancel));
		this.cancelButton.setText(activity.getResources().getString(
				R.string.default_cancel));
		this.cancelButton.setOnClickListener(this);
		this.okButton.setOnTouchListener(new TouchFeedbackListener(this.okButton));
		this.cancelButton.setOnTouchListener(new TouchFeedbackListener(this.cancelButton));
		this.mainEdit = ((EditText) findViewById(R.id.setting_main_text));
		this.mainEdit.setText(input);
		this.mainEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					// Any of the three text fields that gains focus keeps the soft keyboard
					// visible.
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							TextEditDialog.this
									.getWindow()
									.setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
		this.labelEdit = ((EditText) findViewById(R.id.setting_label_text));
		this.labelEdit.setText(label);
		this.labelEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							TextEditDialog.this
									.getWindow()
									.setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
		// Captured after the fields are found and before any styling, so the saved flags are the
		// layout's own.
		this.mainFlags = this.mainEdit.getPaint().getFlags();
		this.labelFlags = this.labelEdit.getPaint().getFlags();
		applyMainStyle();
		applyLabelStyle();
		this.colorLabel = ((TextView) findViewById(R.id.setting_underline_color));
		this.colorLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens with the current and default underline colors; this picker alone also
				// receives true as a fourth argument.
				new ColorPickDialog(TextEditDialog.this.hostActivity,
						TextEditDialog.this.underlineColor,
						TextEditDialog.this.defaultColorValue, true) {
					protected void onColorSelected(Integer value) {
						TextEditDialog.this.underlineColor = value;
						// A null result means reset: underlineColor stays null and the label shows
						// the fallback color, which is defaultColorValue or the option's getRight.
						if (value != null) {
							TextEditDialog.this.updateColorLabel(value
									.intValue());
						} else {
							TextEditDialog
									.this
									.updateColorLabel(TextEditDialog.this.option == null ? TextEditDialog.this.defaultColorValue
											.intValue()
											: TextEditDialog.this.option
													.getRight());
						}
						// The background is recomputed so it contrasts with the new text color.
						TextEditDialog.this
								.toggleHighlight(TextEditDialog.this.colorLabel);
					}
				}.show();
			}
		});
		this.urlEdit = ((EditText) findViewById(R.id.setting_url));
		this.urlEdit.setText(url);
		this.urlEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							TextEditDialog.this
									.getWindow()
									.setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
		// Selecting all text in the focused main field makes the first keystroke replace it.
		this.mainEdit.selectAll();
		this.mainEdit.requestFocus();
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.setting_main_text_color))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new ColorPickDialog(TextEditDialog.this.hostActivity,
								TextEditDialog.this.mainColor,
								TextEditDialog.this.defaultMainColor) {
							protected void onColorSelected(Integer value) {
								// A null result stores null and shows the fallback color, which is
								// defaultMainColor or the option's getPosition.
								TextEditDialog.this.mainColor = value;
								if (value != null) {
									TextEditDialog.this.mainEdit
											.setTextColor(value.intValue());
								} else {
									TextEditDialog.this.mainEdit
											.setTextColor(TextEditDialog.this.option == null ? TextEditDialog.this.defaultMainColor
													.intValue()
													: TextEditDialog.this.option
															.getPosition());
								}
								TextEditDialog.this
										.toggleHighlight(TextEditDialog.this.mainEdit);
							}
						}.show();
					}
				});
		((TextView) findViewById(R.id.setting_main_text_size))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Opens with the current size and four style flags; only onConfirm writes
						// them back and re-applies the main style, and cancelling changes nothing.
						new CountOptionDialog(TextEditDialog.this.hostActivity,TextEditDialog.this.mainTextSize,TextEditDialog.this.mainBold,TextEditDialog.this.mainItalic,TextEditDialog.this.mainUnderline,TextEditDialog.this.mainStrike) {
							protected void onConfirm() {
								TextEditDialog.this.mainTextSize = getValue();
								TextEditDialog.this.mainBold = isBoldChecked();
								TextEditDialog.this.mainItalic = isItalicChecked();
								TextEditDialog.this.mainUnderline = isUnderlineChecked();
								TextEditDialog.this.mainStrike = isStrikeChecked();
								TextEditDialog.this.applyMainStyle();
							}

							protected void onCancel() {
							}
						}.show();
					}
				});
		((TextView) findViewById(R.id.setting_label_text_color))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new ColorPickDialog(TextEditDialog.this.hostActivity,
								TextEditDialog.this.labelColor,
								TextEditDialog.this.defaultLabelColor) {
							protected void onColorSelected(Integer value) {
								// A null result stores null and shows the fallback color, which is
								// defaultLabelColor or the option's getHeight.
								TextEditDialog.this.labelColor = value;
								if (value != null) {
									TextEditDialog.this.labelEdit
											.setTextColor(value.intValue());
								} else {
									TextEditDialog.this.labelEdit
											.setTextColor(TextEditDialog.this.option == null ? TextEditDialog.this.defaultLabelColor
													.intValue()
													: TextEditDialog.this.option
															.getHeight());
								}
								TextEditDialog.this
										.toggleHighlight(TextEditDialog.this.labelEdit);
							}
						}.show();
					}
				});
		((TextView) findViewById(R.id.setting_label_text_size))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Same as the main size dialog, applied to the label fields and
						// applyLabelStyle.
						new CountOptionDialog(TextEditDialog.this.hostActivity,TextEditDialog.this.labelTextSize,TextEditDialog.this.labelBold,TextEditDialog.this.labelItalic,TextEditDialog.this.labelUnderline,TextEditDialog.this.labelStrike) {
							protected void onConfirm() {
								TextEditDialog.this.labelTextSize = getValue();
								TextEditDialog.this.labelBold = isBoldChecked();
								TextEditDialog.this.labelItalic = isItalicChecked();
								TextEditDialog.this.labelUnderline = isUnderlineChecked();
								TextEditDialog.this.labelStrike = isStrikeChecked();
								TextEditDialog.this.applyLabelStyle();
							}

							protected void onCancel() {
							}
						}.show();
					}
				});
		View tubiaotianchongButton = findViewById(R.id.tuding_tubiao_picker);
		tubiaotianchongButton.setOnTouchListener(new TouchFeedbackListener(tubiaotianchongButton));
		tubiaotianchongButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The option's key, or defaultPath, is passed as the current value. The callback
				// stores the chosen key, ticks the checkbox read by isStyleChecked and reloads the
				// preview.
				TextEditDialog.this.hostActivity
						.selectTubiao(new TextCallback() {
							public void onValueEntered(String key) {
								TextEditDialog.this.imagePath = key;
								CheckBox checkBox = (CheckBox) TextEditDialog.this
										.findViewById(R.id.tuding_style_image);
								checkBox.setChecked(true);
								ImageView imageView = (ImageView) TextEditDialog.this
										.findViewById(R.id.tuding_tubiao_image);
								imageView.setImageBitmap(LabelCache.getBitmap(
										TextEditDialog.this.imagePath,
										TextEditDialog.this.isPreviewEnabled()));
							}
						}, TextEditDialog.this.option == null ? defaultPath
								: TextEditDialog.this.option.getKey());
			}
		});
		// The starting colors come from the option's color getters or the defaults, not from
		// mainColor and labelColor, which may still be null.
		this.mainEdit.setTextColor(this.option == null ? this.defaultMainColor
				.intValue() : this.option.getNameColor());
		this.labelEdit.setTextColor(this.option == null ? this.defaultLabelColor
				.intValue() : this.option.getCommentColor());
		updateColorLabel(this.option == null ? this.defaultColorValue.intValue()
				: this.option.getLineColor());
		// Each view gets a background that contrasts with its starting text color.
		toggleHighlight(this.mainEdit);
		toggleHighlight(this.labelEdit);
		toggleHighlight(this.colorLabel);
		this.typeCheck = ((CheckBox) findViewById(R.id.tuding_style_image));
		// Ticked by default when there is no OptionItem.
		this.typeCheck.setChecked(this.option == null ? true : this.option
				.isIconShown());
		this.radioSingle = ((RadioButton) findViewById(R.id.radio_single));
		this.radioDouble = ((RadioButton) findViewById(R.id.radio_double));
		this.radioQuad = ((RadioButton) findViewById(R.id.radio_quad));
		this.radioOctet = ((RadioButton) findViewById(R.id.radio_octet));

		// Only the radio matching selectedType is checked; a value outside 1, 2, 4 and 8 leaves
		// all four unchecked, and getSelectedType then gives 1.
		if (this.selectedType == 1) {
			this.radioSingle.setChecked(true);
		} else if (this.selectedType == 2) {
			this.radioDouble.setChecked(true);
		}
		if (this.selectedType == 4) {
			this.radioQuad.setChecked(true);
		}
		if (this.selectedType == 8) {
			this.radioOctet.setChecked(true);
		}
		// Any change to a radio, checked or unchecked, ticks typeCheck; these listeners are
		// attached after the initial check, so seeding leaves typeCheck as set above.
		this.radioSingle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						TextEditDialog.this.typeCheck.setChecked(true);
					}
				});
		this.radioDouble
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						TextEditDialog.this.typeCheck.setChecked(true);
					}
				});
		this.radioQuad
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						TextEditDialog.this.typeCheck.setChecked(true);
					}
				});
		this.radioOctet
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						TextEditDialog.this.typeCheck.setChecked(true);
					}
				});
		TextView tubiaoletidingText = (TextView) findViewById(R.id.tuding_label_text);
		// Shows the option's text when it has a non-empty one, and defaultText otherwise.
		tubiaoletidingText.setText(LabelCache
				.getText(this.option == null || this.option.getNumberingFile().isEmpty() ? this.defaultText
						: this.option.getNumberingFile()));

		CheckBox tubiaoletubiaoCheck = (CheckBox) findViewById(R.id.tubiao_file_image);
		// Unticked when there is no OptionItem.
		tubiaoletubiaoCheck
				.setChecked(this.option != null ? this.option.isNumberingShown()
						: false);

		View tubiaoletubiaoText = findViewById(R.id.tuding_label_picker);
		tubiaoletubiaoText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback stores the chosen text, ticks the checkbox read by isFileChecked
				// and refreshes the displayed text.
				TextEditDialog.this.hostActivity.selectBianhao(
						new TextCallback() {
							public void onValueEntered(String label) {
								TextEditDialog.this.chosenText = label;
								CheckBox checkBox = (CheckBox) TextEditDialog.this
										.findViewById(R.id.tubiao_file_image);
								checkBox.setChecked(true);
								TextView textView = (TextView) TextEditDialog.this
										.findViewById(R.id.tuding_label_text);
								textView.setText(LabelCache
										.getText(TextEditDialog.this.chosenText));
							}
						}, TextEditDialog.this.option == null ? TextEditDialog.this.defaultText
								: TextEditDialog.this.option.getNumberingFile());
			}
		});
		tubiaoletubiaoText.setOnTouchListener(new TouchFeedbackListener(tubiaoletubiaoText));

		ImageView tuding_tubiao_image = (ImageView) findViewById(R.id.tuding_tubiao_image);
		// The preview shows the option's key, or defaultPath when there is no OptionItem.
		tuding_tubiao_image.setImageBitmap(LabelCache.getBitmap(
				this.option == null ? defaultPath : this.option.getKey(),
				isPreviewEnabled()));
		this.linkCheck = (CheckBox) findViewById(R.id.tubiao_dirty_check);
		// Without an OptionItem, forceDirty and forceInclude set these two checkboxes.
		this.linkCheck.setChecked(this.option != null ? this.option
				.isFrameShown() : forceDirty);
		this.extraCheck = (CheckBox) findViewById(R.id.tubiao_include_check);
		this.extraCheck.setChecked(this.option != null ? this.option
				.isLineShown() : forceInclude);
		TextView shadowButton = (TextView) findViewById(R.id.underline_shadow);
		// The flags are set to underline alone, so antialiasing is turned back on after it.
		shadowButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		shadowButton.getPaint().setAntiAlias(true);
		shadowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The shadow dialog is seeded from the constructor values, or from the option's
				// line values with each checkbox ticked only when the option has its own value;
				// for example, a null own length gives an unticked first box.
				int shadowRadius = TextEditDialog.this.initialRadius;
				int shadowDistance = TextEditDialog.this.initialDistance;
				boolean enabled = false;
				boolean altChecked = false;
				if (TextEditDialog.this.option != null) {
					shadowRadius = TextEditDialog.this.option.getLineLength();
					shadowDistance = TextEditDialog.this.option.getLineHeight();
					enabled = TextEditDialog.this.option.getOwnLineLength() != null;
					altChecked = TextEditDialog.this.option.getOwnLineHeight() != null;
				}
				new DualSeekDialog(TextEditDialog.this.hostActivity,
						shadowRadius, shadowDistance, enabled, altChecked) {
					// A ticked box stores its bar's value and an unticked box stores null; for
					// example, first box ticked at 250 and second unticked gives shadowRadius 250
					// and shadowDistance null.
					protected void onOkClicked() {
						if (isEnabled()) {
							TextEditDialog.this.shadowRadius = Integer
									.valueOf(getRadius());
						} else {
							TextEditDialog.this.shadowRadius = null;
						}
						if (isAltChecked()) {
							TextEditDialog.this.shadowDistance = Integer
									.valueOf(getDistance());
						} else {
							TextEditDialog.this.shadowDistance = null;
						}
					}

					protected void onCancelClicked() {
					}
				}.show();
			}
		});
	}

	/**
	 * Passed as the second argument of LabelCache.getBitmap for both previews. Subclasses may
	 * override it.
	 */
	protected boolean isPreviewEnabled() {
		return true;
	}
}
