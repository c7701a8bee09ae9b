/*
 * Holds one year's statistics as a list with one MonthStatObject per month so far.
 */
package com.dorleto.utils.stathelper.year;

import com.dorleto.utils.stathelper.MonthStatObject;

import java.util.List;

/** The cached form of a year's statistics: one MonthStatObject per month up to now. */
public class YearObject {
  /**
   * Kept as passed to the constructor and returned by the getter, without a copy.
   */
  private List<MonthStatObject> monthStatObjectList;

  public YearObject(List<MonthStatObject> monthStatObjectList) {
    this.monthStatObjectList = monthStatObjectList;
  }

  public List<MonthStatObject> getMonthStatObjectList() {
    return monthStatObjectList;
  }
}
