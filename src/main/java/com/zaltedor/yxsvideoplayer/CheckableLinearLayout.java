/*
 * A list row layout that keeps its own checked flag and mirrors each change onto a child
 * CheckedTextView, so checking the row shows on that view.
 */
package com.zaltedor.yxsvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable
{
	private boolean checked;

	public CheckableLinearLayout(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked=checked;
		// The child is looked up on every call; a row without that child only updates its flag.
		CheckedTextView cb=(CheckedTextView)findViewById(com.zaltedor.common.R.id.list_excluded_file_title);
		if(cb!=null)
		{
			cb.setChecked(checked);
		}
	}

	public void toggle()
	{
		// Routed through setChecked so the child view stays in step with the flag.
		setChecked(!checked);

	}

}

// end of file
