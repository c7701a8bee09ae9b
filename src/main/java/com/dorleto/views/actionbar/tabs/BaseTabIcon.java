/*
 * Base for tab icons whose subclass draws with the Paint from getMainPaint; setActive recolours
 * that paint.
 */
package com.dorleto.views.actionbar.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import android.graphics.Paint;

/**
 * A bottom-bar tab icon drawn with one paint: accent colour when its page is shown, grey otherwise.
 */
public abstract class BaseTabIcon extends View {
  public BaseTabIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  protected abstract Paint getMainPaint();

  public void setActive(boolean active) {
    getMainPaint().setColor(active ? TodoListIcon.accentColor : TodoListIcon.inactiveColor);
    invalidate();
  }
}
