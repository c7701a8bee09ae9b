/*
 * Attaching starts a self-rescheduling ticker that writes the formatted time into the text and
 * posts itself again for the next whole second of uptime. Detaching sets a flag that ends the
 * chain at its next run. The ticker holds the view only weakly, so a pending post does not keep a
 * discarded view alive.
 */
package com.dorleto.views;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * A TextView that shows the current time, refreshed on every full second.
 */
public class CustomDigitalClock extends TextView
{
	private boolean detached = false;
	private Runnable ticker;

	public CustomDigitalClock(Context context)
	{
		super(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow()
	{
		detached = false;
		super.onAttachedToWindow();

		ticker = new TimeTicker(this);
		ticker.run();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		detached = true;
		ticker = null;
	}

	static class TimeTicker implements Runnable
	{
		private Handler handler;
		private String timeFormat;
		private Calendar calendar;
		private WeakReference<CustomDigitalClock> viewRef;

		public TimeTicker(CustomDigitalClock view)
		{
			timeFormat = "k:mm";
			viewRef = new WeakReference<>(view);
			calendar = Calendar.getInstance();
			handler = new Handler();
		}

		@Override
		public void run()
		{
			if (viewRef == null || viewRef.get() == null || viewRef.get().detached) {
				return;
			}

			calendar.setTimeInMillis(System.currentTimeMillis());
			viewRef.get().setText(DateFormat.format(timeFormat, calendar));
			viewRef.get().invalidate();

			long now = SystemClock.uptimeMillis();
			// Rounds up to the next whole second: now 12345 gives 13000, and now exactly 13000
			// gives 14000, so it never reposts for the same instant.
			long next = now + (1000L - now % 1000L);
			handler.postAtTime(this, next);
		}
	}
}
