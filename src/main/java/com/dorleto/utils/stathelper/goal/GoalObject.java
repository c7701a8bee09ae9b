/*
 * A plain holder for a goal's precomputed display: label texts already formatted, the last
 * percentage as a number, and the circle view data. It has no logic, and whoever builds it fills
 * the public fields.
 */
package com.dorleto.utils.stathelper.goal;

import com.dorleto.views.statistics.CirStatViewObject;

import java.util.List;

/** Cached result of a day, week or month goal: texts for the labels and the circles' data. */
public class GoalObject {
  public String completedNum;
  public String average;
  public String achieve;
  public String goalNumPomo;
  public String achievePercent;
  public int lastPercent;
  public List<CirStatViewObject> cirStatViewObjectList;
}
