/*
 * Mutable holder read by CirStatView. Progress is stored as given, and the view clamps it to 0-1
 * only when drawing.
 */
package com.dorleto.views.statistics;

/** One circle of a CirStatView: progress against the goal (1 = met), the count and a label. */
public class CirStatViewObject {
  private float progress;
  private int count;
  /**
   * Starts empty, so an object made with the no-argument constructor still has a label string to
   * draw.
   */
  private String label = "";

  public CirStatViewObject() {
  }

  public CirStatViewObject(float progress, int count, String label) {
    this.progress = progress;
    this.count = count;
    this.label = label;
  }

  public void setProgress(float progress) {
    this.progress = progress;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public float getProgress() {
    return progress;
  }

  public int getCount() {
    return count;
  }

  public String getLabel() {
    return label;
  }
}
