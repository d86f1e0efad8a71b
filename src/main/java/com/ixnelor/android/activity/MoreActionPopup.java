/*
 * Shows a drop-down menu with a help entry, an entry that opens BiaoqianActivity, and a send-files
 * entry. The menu is sized to two fifths of the display width. Help and the BiaoqianActivity entry
 * start those activities directly. The send entry defers to the abstract onSendFiles, so each
 * subclass decides which files are gathered and how. togglePopup shows the menu below an anchor
 * view or hides it if already showing, and every click dismisses it afterwards.
 */
package com.ixnelor.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnelor.android.biaoqian.BiaoqianActivity;
import com.ixnelor.android.units.file.SendFilesActivity;
import com.ixnelor.android.units.tools.TouchFeedbackListener;

import java.io.File;

public abstract class MoreActionPopup extends PopupWindow implements View.OnClickListener {

	private View contentView;
	/**
	 * Used both as the launch context for the started activities and as the source of the window
	 * size.
	 */
	private Activity activity;
	private ProgressDialog progressDialog;
	
	public MoreActionPopup(final Activity activity) {
		
		this.activity = activity;
		
	    //获取LayoutInflater实例
        LayoutInflater mLayoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //这里指定PopupWindow的布局
        this.contentView = mLayoutInflater.inflate(R.layout.more_action_popup, null);
        
        //获取屏幕宽、高
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Width is two fifths of the display, e.g. 432 px on a 1080 px wide display; height wraps
        // the content.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        
        //指定内容的View
        setContentView(contentView);
        //指定窗口的大小
        setWidth(width * 2 / 5);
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
        
        TextView helpView = (TextView) contentView.findViewById(R.id.help_view);
        helpView.setOnClickListener(this);
        helpView.setOnTouchListener(new TouchFeedbackListener(helpView));
        
        TextView biaoqianView = (TextView) contentView.findViewById(R.id.biaoqian_view);
        biaoqianView.setOnClickListener(this);
        biaoqianView.setOnTouchListener(new TouchFeedbackListener(biaoqianView));
        
        TextView sendView = (TextView) contentView.findViewById(R.id.send_files_view);
        sendView.setOnClickListener(this);
        sendView.setOnTouchListener(new TouchFeedbackListener(sendView));
        
        Handler handler = new Handler() {
    		
    		@Override
    		public void handleMessage(Message msg) {
    			
    			if (msg.arg1 == 0) {
    				
	    			progressDialog = new ProgressDialog(activity);
	    			
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(activity.getResources().getString(R.string.exporting));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					
					progressDialog.show();
    			}
    			else if (msg.arg1 == 1) {
    				
					progressDialog.cancel();
    				 
					Intent intent = new Intent();
	                intent.setClass(activity, SendFilesActivity.class);
	                
	                CustomApplication.tempFiles = new File[]{ (File)msg.obj };
	                
	                intent.putExtra("title", activity.getResources().getString(R.string.send_files_title));
	                
	                activity.startActivity(intent);
				}
    		}
    	};
	}

	/**
	 * Called when the send entry is clicked, just before the popup dismisses itself.
	 */
	protected abstract void onSendFiles();
	
	//控制popupwindow的显示和消失
    public void togglePopup(View v) {
    	
    	// Places the popup's top-left corner at the bottom-left of v in screen coordinates, e.g.
    	// an anchor at (0, 100) that is 48 px tall gives (0, 148).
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

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.help_view) {
			
			activity.startActivity(new Intent(activity, HelpActivity.class));
		}
		else if (v.getId() == R.id.biaoqian_view) {
			
			activity.startActivity(new Intent(activity, BiaoqianActivity.class));
		}
		else if (v.getId() == R.id.send_files_view) {
			
			this.onSendFiles();
		}
		
		// Dismisses after any click, including clicks that match none of the three ids.
		this.dismiss();
	}
}
