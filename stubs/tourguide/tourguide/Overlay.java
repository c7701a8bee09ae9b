// Stand-in for TourGuide's Overlay, written from the app's calls: the shade laid over the screen,
// with a hole over the target through which touches reach it.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.View;

public class Overlay {
  public enum Style { Circle, Rectangle, NoHole }

  int backgroundColor = Color.parseColor("#99000000");
  boolean disableClick;
  Style style = Style.Circle;
  int holeRadius = -1;
  View.OnClickListener onClickListener;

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
    this.style = style;
    return this;
  }

  /** Radius of a circular hole in pixels; by default the hole just covers the target. */
  public Overlay setHoleRadius(int holeRadius) {
    this.holeRadius = holeRadius;
    return this;
  }

  public Overlay setOnClickListener(View.OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
    return this;
  }
}
