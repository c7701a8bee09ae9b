// Stand-in for TourGuide's Pointer, written from the app's calls: a dot drawn on the target's centre.
package tourguide.tourguide;

import android.graphics.Color;

public class Pointer {
  int color = Color.WHITE;

  public Pointer setColor(int color) {
    this.color = color;
    return this;
  }
}
