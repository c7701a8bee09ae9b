// Stand-in for TourGuide's Overlay, written from the app's calls: the shade laid over the screen,
// with a hole over the target through which touches reach it.
package tourguide.tourguide;

import android.graphics.Color;

public class Overlay {
  /** The shape of the hole; only a circle is used. */
  public enum Style { Circle }

  int backgroundColor = Color.parseColor("#99000000");
  boolean disableClick;
  int holeRadius = -1;

  public Overlay setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
    return this;
  }

  /** With true, touches outside the hole stop at the overlay. */
  public Overlay disableClick(boolean disableClick) {
    this.disableClick = disableClick;
    return this;
  }

  public Overlay setStyle(Style style) {
    return this;
  }

  /** Radius of a circular hole in pixels; by default the hole just covers the target. */
  public Overlay setHoleRadius(int holeRadius) {
    this.holeRadius = holeRadius;
    return this;
  }
}
