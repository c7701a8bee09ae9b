/*
 * Preference whose summary text is tinted with a stored color, black by default. setColor records
 * the color and tints the summary view if one is bound. onBindViewHolder caches the newly bound
 * summary view and applies the stored color again, so a color set before binding, or before a
 * rebind, still shows once the row is bound.
 */
package com.dorleto.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorleto.ui.activities.settings.custom.CustomIconPreference;

public class CustomColorPreference extends CustomIconPreference
{
	public final static int amberColor = Color.parseColor("#F9A825");
	public final static int redColor = Color.parseColor("#F44336");
	public final static int greenColor = Color.parseColor("#4CAF50");
	private int color = Color.BLACK;
	private TextView summaryView;

	public CustomColorPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder)
	{
		super.onBindViewHolder(holder);

		summaryView = (TextView) holder.findViewById(android.R.id.summary);
		setColor(color);
	}

	public void setColor(int color)
	{
		this.color = color;

		updateSummaryColor(color);
	}

	private void updateSummaryColor(int color)
	{
		if (summaryView != null) {
			summaryView.setTextColor(color);
		}
	}
}
