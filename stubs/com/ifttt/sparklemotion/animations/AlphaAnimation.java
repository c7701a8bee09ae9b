// Stand-in for SparkleMotion's AlphaAnimation, written from the app's calls: fades a view.
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

public class AlphaAnimation extends Animation {
  private final float from;
  private final float to;

  public AlphaAnimation(Page page, float from, float to) {
    super(page);
    this.from = from;
    this.to = to;
  }

  @Override
  protected void onAnimate(View view, float fraction) {
    view.setAlpha(view.getAlpha() * (from + (to - from) * fraction));
  }
}
