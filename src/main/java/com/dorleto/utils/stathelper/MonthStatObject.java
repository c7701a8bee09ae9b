/*
 * Carries one month's statistics as a plain value: the constructor sets all six values once and
 * the getters read them back, with no setters and no checks on the numbers.
 */
package com.dorleto.utils.stathelper;

import java.util.ArrayList;

/** A month's daily pomo counts, its pomo and completed-todo totals and its weekly sums. */
public class MonthStatObject {
  private ArrayList<MonthStatLineDataObject> lineDataList;
  private int totalPomoNum;
  private int totalTodoNum;
  private int year;
  private int month;
  private ArrayList<Integer> weekNumList;

  /**
   * The two lists are kept as passed, not copied, and the getters return them too, so a later
   * change to either list shows through this object.
   */
  public MonthStatObject(ArrayList<MonthStatLineDataObject> lineDataList, int totalPomoNum,
      int totalTodoNum, int year, int month, ArrayList<Integer> weekNumList) {
    this.lineDataList = lineDataList;
    this.totalPomoNum = totalPomoNum;
    this.totalTodoNum = totalTodoNum;
    this.year = year;
    this.month = month;
    this.weekNumList = weekNumList;
  }

  public ArrayList<MonthStatLineDataObject> getLineDataList() {
    return lineDataList;
  }

  public int getTotalPomoNum() {
    return totalPomoNum;
  }

  public int getTotalTodoNum() {
    return totalTodoNum;
  }

  public int getYear() {
    return year;
  }

  public int getMonth() {
    return month;
  }

  public ArrayList<Integer> getWeekNumList() {
    return weekNumList;
  }
}
