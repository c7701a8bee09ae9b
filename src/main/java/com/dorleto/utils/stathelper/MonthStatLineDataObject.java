/*
 * A mutable counter for one day on a month's line: it starts from the given number, rises by one
 * with each addNum, and carries a flag for whether the day is drawn.
 */
package com.dorleto.utils.stathelper;

/** One day of a month's line: its pomo count, and whether the day is shown (not in the future). */
public class MonthStatLineDataObject {
  private int num;
  /**
   * Every day is drawn until setShown(false) is called.
   */
  private boolean shown = true;

  public MonthStatLineDataObject(int num) {
    this.num = num;
  }

  public void addNum() {
    num++;
  }

  public int getNum() {
    return num;
  }

  public void setShown(boolean shown) {
    this.shown = shown;
  }

  public boolean isShown() {
    return shown;
  }
}
