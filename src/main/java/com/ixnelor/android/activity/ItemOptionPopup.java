/*
 * Shows a small drop-down menu of actions for one node of an option tree and applies the chosen
 * action to that node. The constructor inflates a value layout or a group layout depending on
 * whether the node is a ValueOption. It wires each entry to onClick and greys out or collapses
 * entries that cannot apply, such as moving the first child up. onClick edits, deletes, copies,
 * cuts, pastes, reorders, adds, opens the link or resets. Most of these then write the whole tree
 * back through runItemOperation and report through the abstract onResult. Copy and cut fill a
 * static clipboard shared by all popups, so one popup can paste what an earlier one picked.
 */
package com.ixnelor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnelor.android.option.BaseOption;
import com.ixnelor.android.option.OptionGroup;
import com.ixnelor.android.option.OptionItem;
import com.ixnelor.android.option.OptionTree;
import com.ixnelor.android.option.ValueOption;
import com.ixnelor.android.option.ValueOptionImpl;
import com.ixnelor.android.units.tools.TouchFeedbackListener;
import com.ixnelor.android.units.tools.TwoButtonDialog;

public abstract class ItemOptionPopup extends PopupWindow implements View.OnClickListener {

	/**
	 * Receives a dirty flag and the node the caller should use next: the edited or new node, the
	 * parent after a delete, or null after a reset or after deleting a node that has no delegate.
	 */
	protected abstract void onResult(boolean dirty, OptionItem optionItem);
	
	private View contentView;
	private TextView pasteView;
	private SelectImageActivity activity;
	/**
	 * The node this popup acts on. When its delegate is not null, that delegate is treated as the
	 * group holding it for moves, deletes and naming.
	 */
	private OptionItem optionItem;
	private ItemFileEntry fileEntry;
	
	/**
	 * Clipboard shared by every popup instance. pendingItem is the copied or cut node, and
	 * pendingCut says whether pasting must also delete the source. Being static, a pick made in
	 * one popup lasts until a later popup pastes it.
	 */
	private static boolean pendingCut = false;
	private static OptionItem pendingItem;
	
	public ItemOptionPopup(final SelectImageActivity activity, 
			final ItemFileEntry fileEntry,
			final OptionItem optionItem) {
		
		this.activity = activity;
		this.optionItem = optionItem;
		this.fileEntry = fileEntry;
		
	    //获取LayoutInflater实例
        LayoutInflater mLayoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //这里指定PopupWindow的布局
        if (optionItem instanceof ValueOption)
        	this.contentView = mLayoutInflater.inflate(R.layout.item_option_value_popup, null);
        else
        	this.contentView = mLayoutInflater.inflate(R.layout.item_option_popup, null);
        
        //获取屏幕宽、高
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The popup is a third of the display wide, e.g. 360 px on a 1080 px display, and its
        // height wraps the content.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        
        //指定内容的View
        setContentView(contentView);
        //指定窗口的大小
        setWidth(width / 3);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        //设置是否可以聚焦，设置为true后外部其他控件无法获取焦点  
        setFocusable(true);
        //设置是否响应touch事件，设置为true后除了PopupWindow区域其他区域的事件不响应。设置为false后外部控件都会响应
        setOutsideTouchable(true);
        //刷新状态
        update();
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //设置PopupWindow的背景
        setBackgroundDrawable(dw);
        //设置弹出窗体的动画效果
        setAnimationStyle(R.style.PopupAnimation);
        
        TextView resetView = (TextView) contentView.findViewById(R.id.reset_view);
        // The reset entry's label switches between two strings depending on isVisible, but
        // clicking it calls reset in both cases.
        if (resetView != null) {
        	
        	resetView.setOnClickListener(this);
            resetView.setOnTouchListener(new TouchFeedbackListener(resetView));
        	
        	if (this.optionItem.isVisible())
        		resetView.setText(activity.getResources().getString(R.string.item_option_top_text));
        	else
        		resetView.setText(activity.getResources().getString(R.string.reset_text));
        }
        
        TextView editView = (TextView) contentView.findViewById(R.id.edit_view);
        editView.setOnClickListener(this);
        editView.setOnTouchListener(new TouchFeedbackListener(editView));
        
        TextView deleteView = (TextView) contentView.findViewById(R.id.delete_view);
        deleteView.setOnClickListener(this);
        deleteView.setOnTouchListener(new TouchFeedbackListener(deleteView));
        
        TextView copyView = (TextView) contentView.findViewById(R.id.copy_view);
        copyView.setOnClickListener(this);
        copyView.setOnTouchListener(new TouchFeedbackListener(copyView));
        
        TextView upView = (TextView) contentView.findViewById(R.id.up_view);
        upView.setOnClickListener(this);
        upView.setOnTouchListener(new TouchFeedbackListener(upView));
        
        TextView downView = (TextView) contentView.findViewById(R.id.down_view);
        downView.setOnClickListener(this);
        downView.setOnTouchListener(new TouchFeedbackListener(downView));
        
        TextView webView = (TextView) contentView.findViewById(R.id.web_view);
        webView.setOnClickListener(this);
        webView.setOnTouchListener(new TouchFeedbackListener(webView));
        
        // A blank or empty link disables the web entry. Because trim is called on getLink's
        // result, a node without a link must still return a string.
        if (this.optionItem.getLink().trim().isEmpty())
        	this.disableView(webView);
        
        // A node without a delegate has no siblings to move among, so up and down collapse and
        // delete is disabled. An only child also collapses both move entries.
        if (optionItem.getDelegate() == null) {
        	
        	this.hideViews(upView, downView);
    		this.disableView(deleteView);
        }
        else {
        	
        	if (optionItem.getDelegate().childArray().length == 1)
        		this.hideViews(upView, downView);
        }
        
        // The first child cannot move up and the last cannot move down. With three children, index
        // 0 disables up and index 2 disables down.
        if (optionItem.getDelegate() != null &&
        		optionItem.getDelegate().indexOfNode(optionItem) == 0)
        	this.disableView(upView);
        
        if (optionItem.getDelegate() != null &&
        		optionItem.getDelegate().indexOfNode(optionItem) == optionItem.getDelegate().childArray().length - 1)
        	this.disableView(downView);
        
        TextView cutView = (TextView) contentView.findViewById(R.id.cut_view);
        cutView.setOnClickListener(this);
        cutView.setOnTouchListener(new TouchFeedbackListener(cutView));
        // Cut needs a delegate too, but unlike disableView it stays full size and is only greyed.
        if (optionItem.getDelegate() == null) {
        	cutView.setEnabled(false);
        	cutView.setTextColor(Color.GRAY);
        }
        
        this.pasteView = (TextView) contentView.findViewById(R.id.paste_view);
        if (this.pasteView != null) {
        	
        	pasteView.setOnClickListener(this);
            pasteView.setOnTouchListener(new TouchFeedbackListener(pasteView));
            
        	// Paste is greyed out when the clipboard is empty, or when a cut group is this item
        	// or its isDescendantOf check against this item is true.
        	if (pendingItem == null) {
            	pasteView.setEnabled(false);
            	pasteView.setTextColor(Color.GRAY);
            }
        	else {		
        		// Only a pending cut of a group is blocked here. A pending copy, or a cut of a
        		// non-group node, always leaves paste enabled.
        		if (pendingCut && pendingItem instanceof OptionGroup && (pendingItem == optionItem ||
        				((OptionGroup) pendingItem).isDescendantOf(optionItem))) {
            		
                	pasteView.setEnabled(false);
                	pasteView.setTextColor(Color.GRAY);
            	}
        	}
        }
		
        TextView addOptionView = (TextView) contentView.findViewById(R.id.add_option_view);
        if (addOptionView != null) {
        	
        	addOptionView.setOnClickListener(this);
        	addOptionView.setOnTouchListener(new TouchFeedbackListener(addOptionView));
        }
        
        TextView addItemView = (TextView) contentView.findViewById(R.id.add_item_view);
        if (addItemView != null) {
        	
        	addItemView.setOnClickListener(this);
        	addItemView.setOnTouchListener(new TouchFeedbackListener(addItemView));			
        }
	}
	
	/**
	 * Both views are collapsed the same way, with no separate hiding mechanism.
	 */
	private void hideViews(TextView view1, TextView view2) {
		
		this.disableView(view1);
		this.disableView(view2);
	}
	
	/**
	 * Collapses the entry by forcing its layout height to zero, and also disables it and greys its
	 * text.
	 */
	private void disableView(TextView view) {
		
		view.getLayoutParams().height = 0;
		view.setEnabled(false);
		view.setTextColor(Color.GRAY);
	}
	
	//控制popupwindow的显示和消失
    public void togglePopup(View v) {
    	
    	if (!isShowing()) {
    		 //获取需要在其下方显示的控件的位置信息
            int[] location = new int[2];
            //获取在整个屏幕内的绝对坐标
            v.getLocationOnScreen(location);
            //获得控件高度
            int height = v.getHeight();
            
            int y = location[1] + height;
     	       
     	   this.showAtLocation(v, Gravity.TOP | Gravity.START, location[0], y);
    	}
    	else {
    		this.dismiss();
    	}
    }

    /**
     * Turns a pending cut into a pending copy. The clipboard item is kept, so a later paste adds
     * it without deleting the source.
     */
    public static void resetPendingCut() {
    	
    	pendingCut = false;
    }
    
    /**
     * Writes the whole tree held by the file entry back to its file. Any exception becomes a short
     * toast with its message instead of propagating, so callers go on to onResult even when saving
     * fails.
     */
    private void runItemOperation() {
		
		try {
			fileEntry.item.saveXml(fileEntry.file);
		} 
		catch (Exception e) {
			Toast.makeText(this.activity, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.edit_view) {
			
			if (optionItem instanceof ValueOption) {
				
				// Editing a value node calls getDelegate without a null check, so this branch
				// requires the value node to sit in a group.
				TextEditDialog2 dialog = new TextEditDialog2(activity,
						optionItem,
						Color.BLACK,
						BaseOption.DEFAULT_COLOR,
						Color.RED,
						"",
						optionItem.getDelegate().getFallbackName(optionItem),
						optionItem.isFrameShown(),
						optionItem.getLineLength(),
						optionItem.getLineHeight(),
						optionItem.isLineShown()) {
					
					@Override
					protected void onCancelClicked() {}
					
					@Override
					protected void onOkClicked() {

						// Snapshot of the node taken before the dialog's values are applied. It is
						// compared afterwards with isSameAs, so an unchanged edit records nothing,
						// saves nothing and skips onResult.
						ValueOptionImpl optionCopy = new ValueOptionImpl(
								optionItem.getDelegate(), 
								optionItem.name(), 
								optionItem.getDetail(), 
								null);
						
						optionCopy.copyFrom(optionItem);
						optionCopy.setId(optionItem.getId());
						
						((ValueOption) optionItem).setSummary(this.getMainText());
						((ValueOption) optionItem).setHint(this.getLabelText());
						((ValueOption) optionItem).setOptionValue(this.getInputValue());
						
						optionItem.setLineColor(this.getUnderlineColor()); 
				    	optionItem.setNameColor(this.getMainColor()); 
				    	optionItem.setCommentColor(this.getLabelColor());
				    	optionItem.setLink(this.getUrl().trim());
				    	optionItem.setImageSize(this.getSelectedType());
				    	
				    	optionItem.configure(
								this.getMainTextSize(),
								this.isMainBold(),
								this.isMainItalic(),
								this.isMainUnderline(),
								this.isMainStrike());
				    	
				    	optionItem.applyStyle(
								this.getLabelTextSize(),
								this.isLabelBold(),
								this.isLabelItalic(),
								this.isLabelUnderline(),
								this.isLabelStrike());
				    	
				    	optionItem.setIconFile(this.getImagePath());
				    	optionItem.setNumberingFile(this.getChosenText());
				    	optionItem.setNumberingShown(this.isFileChecked());
				    	optionItem.setIconShown(this.isStyleChecked());
				    	optionItem.setFrameShown(this.isLinkChecked());
				    	optionItem.setLineShown(this.isExtraChecked());
				    	optionItem.setLineLength(this.getShadowRadius());
				    	optionItem.setLineHeight(this.getShadowDistance());
				    	
				    	if (!optionItem.isSameAs(optionCopy)) {
				    		
				    		// In this class pushChangeOf receives 1 for added nodes, 2 for deleted
				    		// ones and 3 for edits. The edit record gets the pre-edit snapshot.
				    		optionItem.getStyle().pushChangeOf(optionCopy, 3);
					    	
					    	runItemOperation();
					    	// The dirty flag passed on is whatever containsItem reports for the
					    	// snapshot, not a fixed true.
					    	onResult(optionItem.containsItem(optionCopy), optionItem);
				    	}
					}	
				};
				dialog.show();
			}
			else {
				
				// Group editing tolerates a missing delegate by passing empty key and name
				// strings, so nodes without a delegate can be edited here.
				TextEditDialog dialog = new TextEditDialog(activity,
						(OptionGroup) optionItem,
						Color.BLACK,
						BaseOption.DEFAULT_COLOR,
						Color.RED,
						(optionItem.getDelegate() == null ? "" : optionItem.getDelegate().getKey()),
						(optionItem.getDelegate() == null ? "" : optionItem.getDelegate().getFallbackName(optionItem)),
						optionItem.isFrameShown(),
						optionItem.getLineLength(),
						optionItem.getLineHeight(), 
						optionItem.isLineShown()) {

							@Override
							protected void onCancelClicked() {}
							
							@Override
							protected void onOkClicked() {
								
								// Same snapshot-and-compare flow as the value branch, with an
								// OptionTree built from the node's delegate, name and detail as
								// the snapshot.
								BaseOption optionCopy = new OptionTree(
										optionItem.getDelegate(), 
										optionItem.name(), 
										optionItem.getDetail());
								
								optionCopy.copyFrom(optionItem);
								optionCopy.setId(optionItem.getId());
								
								optionItem.setSummary(this.getMainText());
								optionItem.setHint(this.getLabelText());
								
								optionItem.setLineColor(this.getUnderlineColor()); 
								optionItem.setNameColor(this.getMainColor()); 
								optionItem.setCommentColor(this.getLabelColor());
								optionItem.setLink(this.getUrl().trim());
								optionItem.setImageSize(this.getSelectedType());
						    	
								optionItem.configure(
										this.getMainTextSize(),
										this.isMainBold(),
										this.isMainItalic(),
										this.isMainUnderline(),
										this.isMainStrike());
								
								optionItem.applyStyle(
										this.getLabelTextSize(),
										this.isLabelBold(),
										this.isLabelItalic(),
										this.isLabelUnderline(),
										this.isLabelStrike());
						    	
						    	optionItem.setIconFile(this.getImagePath());
						    	optionItem.setNumberingFile(this.getChosenText());
						    	optionItem.setNumberingShown(this.isFileChecked());
						    	optionItem.setIconShown(this.isStyleChecked());
						    	optionItem.setFrameShown(this.isLinkChecked());
						    	optionItem.setLineShown(this.isExtraChecked());
						    	optionItem.setLineLength(this.getShadowRadius());
						    	optionItem.setLineHeight(this.getShadowDistance());
						    	
						    	if (!optionItem.isSameAs(optionCopy)) {
						    		
						    		optionItem.getStyle().pushChangeOf(optionCopy, 3);
							    	
							    	runItemOperation();
							    	onResult(optionItem.containsItem(optionCopy), optionItem);
						    	}
							}
				};
				dialog.show();
			}
		}
		else if (v.getId() == R.id.delete_view) {
			
			// Asks for confirmation first. The left button deletes, records the removal with code
			// 2, saves and reports; the right button does nothing.
			new TwoButtonDialog(activity,
					activity.getResources().getString(R.string.delete_title),
					activity.getResources().getString(R.string.delete_message) + optionItem.name() + "?") {
				
				@Override
				protected void onLeftClick() {
					
					optionItem.delete();
			    	optionItem.getStyle().pushChangeOf(optionItem, 2);
			    	
			    	runItemOperation();
			    	
			    	// Reports the former delegate as the node to show next, or null when there was
			    	// none.
			    	if (optionItem.getDelegate() != null)
						onResult(true, optionItem.getDelegate());
					else
						onResult(true, null);
				}
				
				@Override
				protected void onRightClick() {}
				
			}.show();
		}			
		else if (v.getId() == R.id.copy_view) {
			
			// Copy and cut only fill the static clipboard; nothing is saved and onResult is not
			// called until a paste.
			pendingItem = optionItem;
			pendingCut = false;
		}
		else if (v.getId() == R.id.cut_view) {
			
			pendingItem = optionItem;
			pendingCut = true;
		}
		else if (v.getId() == R.id.paste_view) {
			
			// The cast means paste only works when this node is a group. addNode receives the
			// clipboard node itself alongside its name and detail.
			OptionGroup optionTree = (OptionGroup) optionItem;
			
			OptionItem newItem = optionTree.addNode(
					pendingItem.name(),
					pendingItem.getDetail(),
					pendingItem);
			
	    	optionItem.getStyle().pushChangeOf(newItem, 1);
	    	
	    	// For a cut, the source is deleted only after the new node exists, and the clipboard
	    	// is then cleared so the same cut cannot be pasted twice. A copy stays on the
	    	// clipboard for repeated pastes.
	    	if (pendingCut) {
	    		pendingItem.delete();
		    	optionItem.getStyle().pushChangeOf(pendingItem, 2);
		    	pendingItem = null;
	    	}
	    	
	    	runItemOperation();
	    	
	    	onResult(true, newItem);
		}
		else if (v.getId() == R.id.up_view) {
			
			// Reorders the node among its delegate's children, saves, and keeps the same node as
			// the focus. The constructor hides these entries when there is no delegate.
			this.optionItem.getDelegate().moveUp(this.optionItem);
			
			runItemOperation();
			
			onResult(true, this.optionItem);
		}
		else if (v.getId() == R.id.down_view) {
			
			this.optionItem.getDelegate().moveDown(this.optionItem);
			
			runItemOperation();
			
			onResult(true, this.optionItem);
		}
		else if (v.getId() == R.id.add_item_view) {
			
			// The dialog starts from this group's colours and line settings and is given no
			// existing item, so a new child begins with the parent's look.
			TextEditDialog2 dialog = new TextEditDialog2(activity,
					optionItem.getNameColor(),
					optionItem.getCommentColor(),
					optionItem.getLineColor(),
					"",
					((OptionGroup) optionItem).getFallbackName(null),
					optionItem.isFrameShown(),
					optionItem.getLineLength(),
					optionItem.getLineHeight(),
					optionItem.isLineShown()) {
					
					@Override
					protected void onCancelClicked() {}
					
					@Override
					protected void onOkClicked() {
						
						OptionGroup group = (OptionGroup) optionItem;
						
						OptionItem newItem = group.addItem(
								this.getMainText(),
								this.getLabelText(),
								this.getInputValue());
						
						newItem.setLineColor(this.getUnderlineColor()); 
						newItem.setNameColor(this.getMainColor()); 
						newItem.setCommentColor(this.getLabelColor());
						newItem.setLink(this.getUrl().trim());
						newItem.setImageSize(this.getSelectedType());
				    	
						newItem.configure(
								this.getMainTextSize(),
								this.isMainBold(),
								this.isMainItalic(),
								this.isMainUnderline(),
								this.isMainStrike());
				    	
						newItem.applyStyle(
								this.getLabelTextSize(),
								this.isLabelBold(),
								this.isLabelItalic(),
								this.isLabelUnderline(),
								this.isLabelStrike());
				    	
				    	newItem.setIconFile(this.getImagePath());
				    	newItem.setNumberingFile(this.getChosenText());
				    	newItem.setNumberingShown(this.isFileChecked());
				    	newItem.setIconShown(this.isStyleChecked());
				    	newItem.setFrameShown(this.isLinkChecked());
				    	newItem.setLineShown(this.isExtraChecked());
				    	newItem.setLineLength(this.getShadowRadius());
				    	newItem.setLineHeight(this.getShadowDistance());
				    	
				    	optionItem.getStyle().pushChangeOf(newItem, 1);
				    	
				    	runItemOperation();
				    	
				    	// A group that is not visible is reset after the new child has been added
				    	// and saved.
				    	if (!group.isVisible())
				    		group.reset();
				    	
				    	onResult(true, newItem);
					}	
				};
				dialog.show();
		}		
		else if (v.getId() == R.id.add_option_view) {
			
			// Same flow as adding an item, except that createOption builds the child from the name
			// and label only, and the dialog is prefilled with this node's key.
			TextEditDialog dialog = new TextEditDialog(activity,
					activity.getResources().getString(R.string.option_new_text),
					optionItem.getNameColor(),
					optionItem.getCommentColor(),
					optionItem.getLineColor(),
					optionItem.getKey(),
					((OptionGroup) optionItem).getFallbackName(null),
					optionItem.isFrameShown(),
					optionItem.getLineLength(),
					optionItem.getLineHeight(),
					optionItem.isLineShown()) {

						@Override
						protected void onCancelClicked() {}
						
						@Override
						protected void onOkClicked() {
							
							OptionGroup group = (OptionGroup) optionItem;
							
							OptionItem newItem = group.createOption(
									this.getMainText(),
									this.getLabelText());
							
							newItem.setLineColor(this.getUnderlineColor()); 
							newItem.setNameColor(this.getMainColor()); 
							newItem.setCommentColor(this.getLabelColor());
							newItem.setLink(this.getUrl().trim());
							newItem.setImageSize(this.getSelectedType());
					    	
							newItem.configure(
									this.getMainTextSize(),
									this.isMainBold(),
									this.isMainItalic(),
									this.isMainUnderline(),
									this.isMainStrike());
							
							newItem.applyStyle(
									this.getLabelTextSize(),
									this.isLabelBold(),
									this.isLabelItalic(),
									this.isLabelUnderline(),
									this.isLabelStrike());
					    	
							newItem.setIconFile(this.getImagePath());
							newItem.setNumberingFile(this.getChosenText());
							newItem.setNumberingShown(this.isFileChecked());
							newItem.setIconShown(this.isStyleChecked());
							newItem.setFrameShown(this.isLinkChecked());
							newItem.setLineShown(this.isExtraChecked());
							newItem.setLineLength(this.getShadowRadius());
							newItem.setLineHeight(this.getShadowDistance());
					    	
							newItem.getStyle().pushChangeOf(newItem, 1);
					    	
					    	runItemOperation();
					    	
					    	if (!group.isVisible())
					    		group.reset();
					    	
							onResult(true, newItem);
						}	
					};
					dialog.show();
		}
		else if (v.getId() == R.id.web_view) {
			
			// Opens the node's link in WebActivity, using the link as both url and title.
			Intent intent = new Intent(activity, WebActivity.class); 
			intent.putExtra("url", optionItem.getLink()); 
			intent.putExtra("title", optionItem.getLink());
			activity.startActivity(intent);
		}
		else if (v.getId() == R.id.reset_view) {
			
			// Reset writes no file and records no change; the caller gets dirty true and no focus
			// node.
			optionItem.reset();
					
			onResult(true, null);
		}
		
		// Every branch dismisses the popup right away, even those that only open a dialog. The
		// dialogs outlive the popup, and their OK callbacks still reach onResult.
		this.dismiss();
	}
}
