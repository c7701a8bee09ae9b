// Stand-in for SparkleMotion, written from the app's calls: registers animations on the views with
// the given ids (inside the pager's pages) or on decors of a SparkleViewPagerLayout.
package com.ifttt.sparklemotion;

public class SparkleMotion {
  private final SparkleViewPagerLayout layout;
  private Animation[] animations = new Animation[0];

  private SparkleMotion(SparkleViewPagerLayout layout) {
    this.layout = layout;
  }

  public static SparkleMotion with(SparkleViewPagerLayout layout) {
    return new SparkleMotion(layout);
  }

  public SparkleMotion animate(Animation... animations) {
    this.animations = animations;
    return this;
  }

  public SparkleMotion on(int... ids) {
    layout.add(animations, ids, new Decor[0]);
    return this;
  }

  public SparkleMotion on(Decor... decors) {
    layout.add(animations, new int[0], decors);
    return this;
  }
}
