/*
 * Shows a drop-down menu for one tree entry and carries out the exports and saves chosen there.
 * The constructor inflates the layout, sets each switch icon from the passed flags and wires every
 * button to onClick, which acts on the button id and then dismisses the popup. exportFiles runs on
 * a worker thread and reports through messageHandler with arg1 codes. The save buttons pass the
 * same handler to the activity. The handler owns progressDialog, which a code-0 message creates
 * and the other codes update or cancel. CustomApplication.tempFiles is the shared slot through
 * which the file to send reaches SendFilesActivity.
 */
package com.ixnelor.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnelor.android.units.file.SAFFile;
import com.ixnelor.android.units.file.SendFilesActivity;
import com.ixnelor.android.units.tools.FileUtils;
import com.ixnelor.android.units.tools.SingleButtonDialog;
import com.ixnelor.android.units.tools.TouchFeedbackListener;
import com.ixnelor.android.units.tools.TwoButtonDialog;

import java.io.File;

/**
 * Drop-down menu for one tree item. It holds four on/off options, a color picker, export, two save
 * buttons and expand/collapse all. Option and data changes reach the subclass only through the two
 * abstract callbacks.
 */
public abstract class TreeItemMenuPopup extends PopupWindow implements
		View.OnClickListener {
	/**
	 * Host screen. It supplies resources, the display size and the context for dialogs, and it
	 * receives the applyBackground and saveImageAfterAd calls.
	 */
	private TreeActivity activity;
	/**
	 * Entry being acted on. Its item holds the color, the icon files and the enabled flag, and its
	 * file is where saveXml writes a color change.
	 */
	private ItemFileEntry treeState;
	/**
	 * Current state of the four switches. Each click flips one, and all four are then passed
	 * together to onOptionsChanged.
	 */
	private boolean option1Enabled, option2Enabled, option3Enabled, option4Enabled;
	private View contentView;
	/**
	 * Created only when a code-0 message arrives. Codes 1 to 5 reuse that same instance.
	 */
	private ProgressDialog progressDialog;

	/**
	 * The parameter named context is the tree entry, not an Android Context.
	 */
	public TreeItemMenuPopup(TreeActivity activity, ItemFileEntry context,
			boolean option1, boolean option2, boolean option3, boolean option4) {
		super();
		this.activity = activity;
		this.treeState = context;
		this.option1Enabled = option1;
		this.option2Enabled = option2;
		this.option3Enabled = option3;
		this.option4Enabled = option4;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int size = activity.getWindowManager().getDefaultDisplay().getHeight();
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		contentView = (View) inflater.inflate(R.layout.tree_menu, null);
		setContentView(contentView);
		// The popup takes 40% of the screen width, so a 1080-pixel-wide display gives 432 pixels.
		// The height follows the content.
		setWidth((int) (width / 2.5f));
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable lets a touch outside the popup or the back key
		// close it.
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		setBackgroundDrawable(new ColorDrawable(0)); // 透明
		setAnimationStyle(R.style.PopupAnimation);

		// Each switch row is clickable as a whole. Its icon starts on or off from the matching
		// constructor flag.
		View option1Btn = (View) contentView.findViewById(R.id.option1);
		option1Btn.setOnClickListener(this);
		option1Btn.setOnTouchListener(new TouchFeedbackListener(option1Btn));
		((ImageView) contentView.findViewById(R.id.option1_icon))
				.setImageResource(option1 ? R.drawable.option_switch_on
						: R.drawable.option_switch_off);
		View option2Btn = (View) contentView.findViewById(R.id.option2);
		option2Btn.setOnClickListener(this);
		option2Btn.setOnTouchListener(new TouchFeedbackListener(option2Btn));
		((ImageView) contentView.findViewById(R.id.option2_icon))
				.setImageResource(option2 ? R.drawable.option_switch_on
						: R.drawable.option_switch_off);
		View option4Btn = (View) contentView.findViewById(R.id.option4);
		option4Btn.setOnClickListener(this);
		option4Btn.setOnTouchListener(new TouchFeedbackListener(option4Btn));
		((ImageView) contentView.findViewById(R.id.option4_icon))
				.setImageResource(option4Enabled ? R.drawable.option_switch_on
						: R.drawable.option_switch_off);
		View option3Btn = (View) contentView.findViewById(R.id.option3);
		option3Btn.setOnClickListener(this);
		option3Btn.setOnTouchListener(new TouchFeedbackListener(option3Btn));
		((ImageView) contentView.findViewById(R.id.option3_icon))
				.setImageResource(option3 ? R.drawable.option_switch_on
						: R.drawable.option_switch_off);
		TextView colorBtn = (TextView) contentView.findViewById(R.id.colorBtn);
		// The color label is drawn in the entry's current background color, so it previews that
		// color.
		colorBtn.setTextColor(treeState.item.getBackgroundColor());
		colorBtn.setOnClickListener(this);
		colorBtn.setOnTouchListener(new TouchFeedbackListener(colorBtn));
		grayBackgroundIfBlack(colorBtn);

		TextView exportBtn = (TextView) contentView
				.findViewById(R.id.exportBtn);
		exportBtn.setOnClickListener(this);
		exportBtn.setOnTouchListener(new TouchFeedbackListener(exportBtn));

		TextView adSaveBtn = (TextView) contentView
				.findViewById(R.id.adSaveBtn);
		adSaveBtn.setOnClickListener(this);
		adSaveBtn.setOnTouchListener(new TouchFeedbackListener(adSaveBtn));

		TextView saveBtn = (TextView) contentView.findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(this);
		saveBtn.setOnTouchListener(new TouchFeedbackListener(saveBtn));

		View allSelect = (View) contentView.findViewById(R.id.allSelect);
		allSelect.setOnClickListener(this);
		allSelect.setOnTouchListener(new TouchFeedbackListener(allSelect));

		View allUnselect = (View) contentView.findViewById(R.id.allUnselect);
		allUnselect.setOnClickListener(this);
		allUnselect.setOnTouchListener(new TouchFeedbackListener(allUnselect));

		// Handler() with no Looper binds to the thread that runs this constructor, so dialogs and
		// toasts in handleMessage run there even when a worker thread sends the message.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.arg1;
				if (what == 0) {
					progressDialog = new ProgressDialog(TreeItemMenuPopup.this.activity);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形样式
					String text = TreeItemMenuPopup.this.activity.getResources().getString(R.string.please_wait);
					progressDialog.setMessage(text);
					progressDialog.setIndeterminate(true);// 设置为不确定的
					progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
					progressDialog.show();
				} else if (what == 1) {
					progressDialog.cancel();
					Intent intent = new Intent();
					intent.setClass(TreeItemMenuPopup.this.activity,
							SendFilesActivity.class);
					CustomApplication.tempFiles = new File[] { (File) msg.obj };
					intent.putExtra(
							"title",
							TreeItemMenuPopup.this.activity.getResources().getString(
									R.string.export_to_phone));
					TreeItemMenuPopup.this.activity.startActivity(intent);
				} else if (what == 2) {
					progressDialog.cancel();
					new SingleButtonDialog(
							TreeItemMenuPopup.this.activity,
							TreeItemMenuPopup.this.activity.getResources().getString(
									R.string.tips),
							TreeItemMenuPopup.this.activity.getResources().getString(
									R.string.please_try_another)) {
						@Override
						protected void onConfirm() {

						}
					}.show();
				} else if (what == 3) {
					String text = TreeItemMenuPopup.this.activity.getResources().getString(R.string.please_wait);
					progressDialog.setMessage(text + msg.obj);
				} else if (what == 4) {
					try {
						File dir = (File) msg.obj;
						SAFFile file = copyToImageDir(activity, dir);
						String text = file.getUri().getPath();
						try {
							text = text.substring(text.lastIndexOf(":") + 1);
						} catch (Exception ex) {
						}
						progressDialog.cancel();
						Toast.makeText(
								TreeItemMenuPopup.this.activity,
								TreeItemMenuPopup.this.activity.getResources().getString(
										R.string.sdcard_path)
										+ ":" + text, Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(file.getUri(), "image/jpeg");
						TreeItemMenuPopup.this.activity.startActivity(intent);
					} catch (Exception ex) {
						Toast.makeText(TreeItemMenuPopup.this.activity, ex.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		// Replaces the handler assigned just above. Only this instance stays in messageHandler, so
		// behavior changes belong here.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The code travels in arg1, not in what. Codes 1 to 5 all use progressDialog, so
				// they depend on an earlier code-0 message.
				int what = msg.arg1;
				if (what == 0) {
					progressDialog = new ProgressDialog(TreeItemMenuPopup.this.activity);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形样式
					String text = TreeItemMenuPopup.this.activity.getResources().getString(R.string.please_wait);
					progressDialog.setMessage(text);
					progressDialog.setIndeterminate(true);// 设置为不确定的
					progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
					progressDialog.show();
				} else if (what == 1) {
					// Code 1 makes the File in msg.obj the single entry of tempFiles before
					// SendFilesActivity starts.
					progressDialog.cancel();
					Intent intent = new Intent();
					intent.setClass(TreeItemMenuPopup.this.activity,
							SendFilesActivity.class);
					CustomApplication.tempFiles = new File[] { (File) msg.obj };
					intent.putExtra(
							"title",
							TreeItemMenuPopup.this.activity.getResources().getString(
									R.string.export_to_phone));
					TreeItemMenuPopup.this.activity.startActivity(intent);
				} else if (what == 2) {
					// Code 2 closes the spinner and shows only an info dialog. Nothing happens on
					// confirm.
					progressDialog.cancel();
					new SingleButtonDialog(
							TreeItemMenuPopup.this.activity,
							TreeItemMenuPopup.this.activity.getResources().getString(
									R.string.tips),
							TreeItemMenuPopup.this.activity.getResources().getString(
									R.string.please_try_another)) {
						@Override
						protected void onConfirm() {

						}
					}.show();
				} else if (what == 3) {
					// Code 3 appends msg.obj to the wait text by string concatenation, so any
					// object works and null shows as the word null.
					String text = TreeItemMenuPopup.this.activity.getResources().getString(R.string.please_wait);
					progressDialog.setMessage(text + msg.obj);
				} else if (what == 4) {
					try {
						// Code 4 treats msg.obj as a finished image file, moves it into the app
						// image folder and opens it in a viewer.
						File dir = (File) msg.obj;
						SAFFile file = copyToImageDir(activity, dir);
						String text = file.getUri().getPath();
						try {
							// Keeps only the part after the last colon, so a:b/c.jpg becomes
							// b/c.jpg. With no colon, lastIndexOf returns -1 and the whole path is
							// kept.
							text = text.substring(text.lastIndexOf(":") + 1);
						} catch (Exception ex) {
						}
						progressDialog.cancel();
						Toast.makeText(
								TreeItemMenuPopup.this.activity,
								TreeItemMenuPopup.this.activity.getResources().getString(
										R.string.sdcard_path)
										+ ":" + text, Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent();
						// NEW_TASK and READ_URI_PERMISSION let another app open the image Uri. The
						// type is always image/jpeg, whatever the file name.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(file.getUri(), "image/jpeg");
						TreeItemMenuPopup.this.activity.startActivity(intent);
					} catch (Exception ex) {
						// A failure in copying, toasting or starting the viewer closes the spinner
						// and shows the exception message.
						progressDialog.cancel();
						Toast.makeText(TreeItemMenuPopup.this.activity, ex.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else if (what == 5) {
					// Code 5 does not set tempFiles. It sends whatever tempFiles already holds.
					progressDialog.cancel();
					Intent intent = new Intent();
					intent.setClass(TreeItemMenuPopup.this.activity,
							SendFilesActivity.class);
					intent.putExtra(
							"title",
							TreeItemMenuPopup.this.activity.getResources().getString(
									R.string.export_to_phone));
					TreeItemMenuPopup.this.activity.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Set in the constructor. exportFiles and both save buttons post to it.
	 */
	private Handler messageHandler;

	/**
	 * Runs createItemExportFile off the UI thread. It posts 0 before and 5 after, and writes tempFiles
	 * before sending 5. isNoadMode is true only when the user chose to embed the tree's own
	 * icons.
	 */
	private void exportFiles(final boolean isNoadMode) {
		new Thread() {
			public void run() {
				// A fresh Message is made for each send, because a message already queued cannot
				// be sent again.
				Message m = new Message();
				m.arg1 = 0;
				messageHandler.sendMessage(m);
				CustomApplication.tempFiles = new File[] { CustomApplication.instance
						.createItemExportFile(
								treeState, isNoadMode) };
				m = new Message();
				m.arg1 = 5;
				messageHandler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * Gives the label a mid-gray background only when its text is opaque black (0xff000000). Any
	 * other color, including black with a different alpha, keeps the layout's background.
	 */
	private void grayBackgroundIfBlack(TextView btn) {
		if (btn.getCurrentTextColor() == 0xff000000) {
			btn.setBackgroundColor(0xff888888);
		}
	}

	/**
	 * Moves src into the image folder under the app directory, keeps its file name, and returns
	 * the new file. The copy finishes before src is deleted, so a copy that throws leaves src in
	 * place. Exceptions reach the caller, which for code 4 is the handler's catch.
	 */
	public static SAFFile copyToImageDir(Context context, File src)
			throws Exception {
		String dir = CustomApplication.getAppDir() + "image/";
		SAFFile dir1 = new SAFFile((dir));
		// The folder is created on first use. Later calls find it and skip this step.
		if (!dir1.exists()) {
			dir1.mkdirs();
		}

		SAFFile dst = new SAFFile(dir + src.getName());
		dst.createNewFile();
		FileUtils.copyFile(src, dst);
		src.delete();
		scanMedia(context, dst);
		return dst;
	}

	/**
	 * Broadcasts a media-scan request for the copied file so that media apps can list it.
	 */
	private static void scanMedia(Context context, SAFFile dst) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(dst.getUri());
		context.sendBroadcast(intent);
	}

	/**
	 * Shows the popup under src with no offset when it is hidden, and closes it when it is
	 * showing, so one anchor button toggles it.
	 */
	public void toggleDropDown(View src) {
		if (!this.isShowing()) {
			this.showAsDropDown(src, 0, 0);
		} else {
			this.dismiss();
		}
	}

	@Override
	public void onClick(View src) {
		if (src.getId() == R.id.exportBtn) {
			// Trees with their own icons ask first: the right button exports without them, the
			// left embeds them. Other trees export directly.
			if (!this.treeState.item.getIconFiles().isEmpty()) {
				TwoButtonDialog dialog = new TwoButtonDialog(activity,
						activity.getString(R.string.tips), activity
								.getResources().getString(
										R.string.export_file_tips)) {
					@Override
					protected void onRightClick() {
						exportFiles(false);
					}

					@Override
					protected void onLeftClick() {
						exportFiles(true);
					}
				};
				// The right button, whose handler calls exportFiles(false), gets the with_password
				// label. The left button, which calls exportFiles(true), gets no_password.
				dialog.rightButton.setText(activity.getResources().getString(
						R.string.with_password));
				dialog.leftButton.setText(activity.getResources().getString(
						R.string.no_password));
				dialog.show();
			} else {
				exportFiles(false);
			}
		} else if (src.getId() == R.id.adSaveBtn) {
			// Both save buttons pass this popup's handler to the activity. They differ only in the
			// flag, which is true here and false for saveBtn.
			activity.saveImageAfterAd(this.messageHandler, true);
		} else if (src.getId() == R.id.saveBtn) {
			activity.saveImageAfterAd(this.messageHandler, false);
		} else if (src.getId() == R.id.allSelect) {
			// Sets the item's enabled flag to true. allUnselect below sets it to false, and both
			// then ask for a refresh.
			this.treeState.item.setEnabled(true);
			// Every group was unfolded or folded, so a refresh is requested.
			onDataChanged(true);
		} else if (src.getId() == R.id.allUnselect) {
			this.treeState.item.setEnabled(false);
			onDataChanged(true);
		} else {
			if (src.getId() == R.id.option1) {
				// Each switch flips its flag, redraws its icon, and then reports all four current
				// values, so the callback always sees the full state.
				option1Enabled = !option1Enabled;
				((ImageView) contentView.findViewById(R.id.option1_icon))
						.setImageResource(option1Enabled ? R.drawable.option_switch_on
								: R.drawable.option_switch_off);
				onOptionsChanged(option1Enabled, option2Enabled,
						option3Enabled, option4Enabled);
			} else if (src.getId() == R.id.option2) {
				option2Enabled = !option2Enabled;
				((ImageView) contentView.findViewById(R.id.option2_icon))
						.setImageResource(option2Enabled ? R.drawable.option_switch_on
								: R.drawable.option_switch_off);
				onOptionsChanged(option1Enabled, option2Enabled,
						option3Enabled, option4Enabled);
			} else if (src.getId() == R.id.option4) {
				option4Enabled = !option4Enabled;
				((ImageView) contentView.findViewById(R.id.option4_icon))
						.setImageResource(option4Enabled ? R.drawable.option_switch_on
								: R.drawable.option_switch_off);
				onOptionsChanged(option1Enabled, option2Enabled,
						option3Enabled, option4Enabled);
			} else if (src.getId() == R.id.option3) {
				option3Enabled = !option3Enabled;
				((ImageView) contentView.findViewById(R.id.option3_icon))
						.setImageResource(option3Enabled ? R.drawable.option_switch_on
								: R.drawable.option_switch_off);
				onOptionsChanged(option1Enabled, option2Enabled,
						option3Enabled, option4Enabled);
			} else if (src.getId() == R.id.colorBtn) {
				// The picker starts at the entry's current color.
				new ColorPickDialog(activity, this.treeState.item.getBackgroundColor()) {

					@Override
					protected void onColorSelected(Integer color) {
						// The memory and the screen change before the save. If saveXml throws, the
						// new color stays shown but may not be stored, and the toast shows the
						// error.
						treeState.item.setBackgroundColor(color);
						activity.applyBackground(color);
						try {
							treeState.item.saveXml(treeState.file);
						} catch (Exception e) {
							Toast.makeText(activity, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}.show();
			}
		}
		// Every branch reaches this line, so the popup closes after any click. Dialogs opened
		// above stay on screen on their own.
		this.dismiss();
	}

	/**
	 * Called after each switch toggle with the four current states.
	 */
	protected abstract void onOptionsChanged(boolean op1, boolean op2,
			boolean op3, boolean op4);

	/**
	 * Called with true after allSelect and allUnselect. No other path in this class calls it.
	 */
	protected abstract void onDataChanged(boolean needRefresh);
}
