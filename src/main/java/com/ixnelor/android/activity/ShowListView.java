/*
 * A ListView that returns false from onTouchEvent, so it never handles touches itself and so does
 * not scroll or click on its own.
 */
package com.ixnelor.android.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ShowListView extends ListView
{
	public ShowListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ShowListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ShowListView(Context context)
	{
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return false;
	}
}
