/*
 * Feeds a ListView with the codes from LabelCache.listTexts, and shows in each row the text stored
 * under that code. Rows reuse a ViewHolder whose edit and delete listeners are bound once. Because
 * getView rewrites holder.fileName on every bind, those listeners act on the code the row
 * currently shows. In selectable mode a radio button marks the row whose code equals selectedCode.
 * Otherwise the radio button is hidden and shrunk to zero width.
 */
package com.ixnelor.android.biaoqian;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class CodeListAdapter extends BaseAdapter {
	private boolean selectable = false;
	private String selectedCode = "";
	Activity activity;
	private LayoutInflater mInflater;
	/**
	 * Empty until reloadCodes runs, so getCount returns 0 instead of failing.
	 */
	private String[] codes = new String[0];

	public CodeListAdapter(Activity context, boolean selectable) {
		activity = context;
		mInflater = LayoutInflater.from(activity);
		this.selectable = selectable;
		reloadCodes();
	}

	/**
	 * Re-reads every code and redraws the list. Callers use it after adding or deleting a code.
	 */
	public void reloadCodes() {
		codes = LabelCache.listTexts();
		notifyDataSetChanged();
	}

	/**
	 * code must not be null, because isEmpty is called on it. This method does not redraw, so
	 * callers either set the code before attaching the adapter or call notifyDataSetChanged
	 * afterwards.
	 */
	public void setSelectedCode(String code) {
		selectedCode = code;
		if (selectedCode.isEmpty()) {
			selectedCode = "00000000-000000.000";
		}
	}

	public int getCount() {
		return codes.length;
	}

	/**
	 * 获得某一位置的数据
	 */
	public Object getItem(int position) {
		return codes[position];
	}

	/**
	 * Every row reports id 0. Click handlers find the row's code through its ViewHolder instead.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 绘制Item的函数
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		String code = codes[position];
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.code_list, null);
			viewHolder.emptyText = (TextView) convertView
					.findViewById(R.id.filename);
			viewHolder.checkBox = (RadioButton) convertView
					.findViewById(R.id.pick_box);
			convertView.setTag(viewHolder);
			// Visibility is set only when a row is first inflated. selectable never changes after
			// construction, so reused rows keep the right setting.
			if (selectable) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkBox.setVisibility(View.INVISIBLE);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.checkBox
						.getLayoutParams();
				layoutParams.width = 0;
				viewHolder.checkBox.setLayoutParams(layoutParams);
			}
			viewHolder.pickView = (ImageView) convertView
					.findViewById(R.id.pickImage);
			viewHolder.deleteView = (ImageView) convertView
					.findViewById(R.id.deleteImage);
			viewHolder.pickView.setOnClickListener(new EditClickListener(this,
					viewHolder));
			viewHolder.deleteView.setOnClickListener(new DeleteClickListener(
					this, viewHolder));
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Codes starting with 0000 get no edit or delete icon. Both branches set visibility
		// because the row view may be reused from another code.
		if (code.startsWith("0000")) {
			viewHolder.deleteView.setVisibility(View.INVISIBLE);
			viewHolder.pickView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.deleteView.setVisibility(View.VISIBLE);
			viewHolder.pickView.setVisibility(View.VISIBLE);
		}
		viewHolder.emptyText.setText(LabelCache.getText(code));

		viewHolder.fileName = code;
		// The check state is set on every bind, so a reused row drops a stale check.
		if (selectable && selectedCode != null) {
			viewHolder.checkBox.setChecked(selectedCode.equals(code));
		}
		return convertView;

	}
}
