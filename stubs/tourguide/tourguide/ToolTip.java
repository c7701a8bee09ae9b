// Stand-in for TourGuide's ToolTip (the app's fork), written from the app's calls: a title, a
// description and an optional button, shown above or below the target.
package tourguide.tourguide;

import android.view.Gravity;

public class ToolTip {
  /** The fork's listener of the tooltip's button. */
  public interface OnButtonClickListener {
    void onButtonClick(TourGuide tourGuide);
  }

  String title;
  String description;
  int gravity = Gravity.BOTTOM;
  boolean shadow;
  String buttonText;
  OnButtonClickListener buttonListener;
  boolean buttonVisible = true;

  public ToolTip setTitle(String title) {
    this.title = title;
    return this;
  }

  public ToolTip setDescription(String description) {
    this.description = description;
    return this;
  }

  /** Gravity.TOP puts the tooltip above the target; otherwise it goes below. */
  public ToolTip setGravity(int gravity) {
    this.gravity = gravity;
    return this;
  }

  public ToolTip setShadow(boolean shadow) {
    this.shadow = shadow;
    return this;
  }

  /** A button with this text that calls the listener with the tour guide showing the tooltip. */
  public ToolTip setButton(String buttonText, OnButtonClickListener listener) {
    this.buttonText = buttonText;
    this.buttonListener = listener;
    return this;
  }

  public ToolTip setButtonVisible(boolean buttonVisible) {
    this.buttonVisible = buttonVisible;
    return this;
  }
}
