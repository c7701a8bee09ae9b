/*
 * Replaces a span of text with a drawable sized to the text size.
 */
package com.dorleto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ReplacementSpan;

/**
 * Draws a menu item's icon in place of the first character of its title.
 */
public class MenuIconSpan extends ReplacementSpan {
  private final Drawable icon;

  public MenuIconSpan(Context context, int drawableRes) {
    icon = ContextCompat.getDrawable(context, drawableRes);
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
    // The width equals the text size, so the icon is square; fm is left unchanged, so the line
    // keeps the text's height.
    return (int) paint.getTextSize();
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                   Paint paint) {
    int size = (int) paint.getTextSize();
    // The bottom sits at baseline plus descent: text size 40, descent 10 and baseline 100 give a
    // top of 70 and a bottom of 110.
    int iconTop = y - size + (int) paint.descent();
    icon.setBounds((int) x, iconTop, (int) x + size, iconTop + size);
    icon.draw(canvas);
  }
}
