// Stand-in for SparkleMotion's TranslationAnimation, written from the app's calls: moves a view by a
// translation in pixels, added to other translations, or replacing them when absolute.
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

public class TranslationAnimation extends Animation {
  private final float fromX;
  private final float fromY;
  private final float toX;
  private final float toY;
  private final boolean absolute;

  public TranslationAnimation(Page page, float fromX, float fromY, float toX, float toY, boolean absolute) {
    super(page);
    this.fromX = fromX;
    this.fromY = fromY;
    this.toX = toX;
    this.toY = toY;
    this.absolute = absolute;
  }

  @Override
  protected void onAnimate(View view, float fraction) {
    float x = fromX + (toX - fromX) * fraction;
    float y = fromY + (toY - fromY) * fraction;
    view.setTranslationX(absolute ? x : view.getTranslationX() + x);
    view.setTranslationY(absolute ? y : view.getTranslationY() + y);
  }
}
