// Stand-in for SparkleMotion's Page, written from the app's calls: the pages over which an animation
// runs. An animation on pages start..end runs while the pager scrolls from page start to page
// end + 1, that is while those pages leave to the left.
package com.ifttt.sparklemotion;

public final class Page {
  final int start;
  final int end;

  private Page(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public static Page singlePage(int page) {
    return new Page(page, page);
  }

  public static Page pageRange(int start, int end) {
    return new Page(start, end);
  }

  /** How much of the range has been scrolled at the pager's scroll position, from 0 to 1. */
  float fraction(float position) {
    return Math.max(0f, Math.min(1f, (position - start) / (end - start + 1)));
  }
}
