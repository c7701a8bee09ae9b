package com.dorleto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;

/**
 * Radio group that gives its first and last children segment backgrounds.
 */
public class CustomRadioGroup extends RadioGroup
{
	public CustomRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomRadioGroup(Context context)
	{
		super(context);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Children exist only after inflation, so backgrounds can be set no earlier.
		updateBackgrounds();
	}

	/**
	 * Sets the left and right segment backgrounds on the first and last child.
	 */
	private void updateBackgrounds()
	{
		// The theme is read only here, so a later theme switch does not restyle.
		int childCount = super.getChildCount();

		if (AppSettings.isDarkTheme()) {
			// Needs two or more children. A single child keeps its own background, and middle
			// children are never touched.
			if (childCount > 1) {
				super.getChildAt(0).setBackgroundResource(R.drawable.segment_radio_left_dark);
				super.getChildAt(childCount - 1).setBackgroundResource(R.drawable.segment_radio_right_dark);
			}

		} else if (childCount > 1) {
			super.getChildAt(0).setBackgroundResource(R.drawable.segment_radio_left);
			super.getChildAt(childCount - 1).setBackgroundResource(R.drawable.segment_radio_right);
		}
	}
}
