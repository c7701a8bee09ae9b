// Stand-in for SparkleMotion's Animation, written from the app's calls: changes a view as the pager
// scrolls over the animation's pages. Several animations on one view add up.
package com.ifttt.sparklemotion;

import android.view.View;
import android.view.animation.Interpolator;

public abstract class Animation {
  private final Page page;
  private Interpolator interpolator;

  protected Animation(Page page) {
    this.page = page;
  }

  public Animation setInterpolator(Interpolator interpolator) {
    this.interpolator = interpolator;
    return this;
  }

  void apply(View view, float position) {
    float fraction = page.fraction(position);
    onAnimate(view, interpolator == null ? fraction : interpolator.getInterpolation(fraction));
  }

  /** Applies the animation at this fraction, on top of what earlier animations did to the view. */
  protected abstract void onAnimate(View view, float fraction);
}
