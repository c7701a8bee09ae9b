// Stand-in for TourGuide (the app's fork), written from the app's calls: highlights a target view
// with an overlay that has a hole over it and a tooltip beside it.
package tourguide.tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TourGuide {
  /** How the pointer shows the gesture to make; only a tap is used. */
  public enum Technique { Click }

  private static final int TOOL_TIP_BACKGROUND = Color.parseColor("#3F51B5");

  private final Activity activity;
  private ToolTip toolTip;
  private Overlay overlay;
  private View target;
  private OverlayView overlayView;
  private View toolTipView;

  private TourGuide(Activity activity) {
    this.activity = activity;
  }

  public static TourGuide init(Activity activity) {
    return new TourGuide(activity);
  }

  public TourGuide with(Technique technique) {
    return this;
  }

  /** The app passes null: no pointer is drawn. */
  public TourGuide setPointer(Pointer pointer) {
    return this;
  }

  public TourGuide setToolTip(ToolTip toolTip) {
    this.toolTip = toolTip;
    return this;
  }

  public TourGuide setOverlay(Overlay overlay) {
    this.overlay = overlay;
    return this;
  }

  /** Shows the overlay and tooltip on the target, once the target has been laid out. */
  public TourGuide playOn(View target) {
    this.target = target;
    if (target.getWidth() == 0 && target.getHeight() == 0) {
      target.post(this::show);
    } else {
      show();
    }
    return this;
  }

  /** Removes everything shown; the settings stay, so the guide can be played again. */
  public void cleanUp() {
    removeView(overlayView);
    hideToolTip();
    overlayView = null;
  }

  /** The fork's call that takes the tooltip away and leaves the overlay. */
  public void hideToolTip() {
    removeView(toolTipView);
    toolTipView = null;
  }

  /** The fork's call that hides (or shows again) the overlay. */
  public void setOverlayVisible(boolean visible) {
    if (overlayView != null) {
      overlayView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  private void show() {
    if (target == null) {
      return;
    }
    cleanUp();
    ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
    int[] rootAt = new int[2];
    int[] targetAt = new int[2];
    root.getLocationInWindow(rootAt);
    target.getLocationInWindow(targetAt);
    RectF bounds = new RectF(targetAt[0] - rootAt[0], targetAt[1] - rootAt[1],
        targetAt[0] - rootAt[0] + target.getWidth(), targetAt[1] - rootAt[1] + target.getHeight());
    if (overlay != null) {
      overlayView = new OverlayView(activity, overlay, bounds);
      root.addView(overlayView, new FrameLayout.LayoutParams(-1, -1));
    }
    if (toolTip != null) {
      showToolTip(root, bounds);
    }
  }

  private void showToolTip(ViewGroup root, RectF bounds) {
    LinearLayout box = new LinearLayout(activity);
    box.setOrientation(LinearLayout.VERTICAL);
    box.setPadding(dp(16), dp(12), dp(16), dp(12));
    box.setBackgroundColor(TOOL_TIP_BACKGROUND);
    if (toolTip.shadow) {
      box.setElevation(dp(6));
    }
    if (toolTip.title != null) {
      TextView title = text(toolTip.title, 18);
      title.setTypeface(Typeface.DEFAULT_BOLD);
      box.addView(title);
    }
    if (toolTip.description != null) {
      box.addView(text(toolTip.description, 14));
    }
    if (toolTip.buttonVisible && toolTip.buttonListener != null) {
      Button button = new Button(activity);
      button.setText(toolTip.buttonText);
      final ToolTip.OnButtonClickListener listener = toolTip.buttonListener;
      button.setOnClickListener(v -> listener.onButtonClick(this));
      box.addView(button, new LinearLayout.LayoutParams(-2, -2, Gravity.END));
    }
    int width = Math.min(root.getWidth() > 0 ? root.getWidth() : dp(320), dp(320));
    box.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(box.getMeasuredWidth(), -2);
    int left = (int) bounds.centerX() - box.getMeasuredWidth() / 2;
    params.leftMargin = Math.max(0, Math.min(left, root.getWidth() - box.getMeasuredWidth()));
    params.topMargin = Math.max(0, toolTip.gravity == Gravity.TOP
        ? (int) bounds.top - box.getMeasuredHeight() - dp(8) : (int) bounds.bottom + dp(8));
    toolTipView = box;
    // The tooltip appears at once in this stub, while the library's tooltip fades in through its
    // enter animation by default.
    root.addView(box, params);
  }

  private TextView text(String value, int sizeSp) {
    TextView view = new TextView(activity);
    view.setText(value);
    view.setTextColor(Color.WHITE);
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    return view;
  }

  private int dp(int value) {
    return (int) (value * activity.getResources().getDisplayMetrics().density);
  }

  private static void removeView(View view) {
    if (view != null && view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
  }

  private static final class OverlayView extends View {
    private final Overlay overlay;
    private final RectF hole;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    OverlayView(Context context, Overlay overlay, RectF bounds) {
      super(context);
      this.overlay = overlay;
      float radius = overlay.holeRadius >= 0 ? overlay.holeRadius
          : Math.max(bounds.width(), bounds.height()) / 2;
      hole = new RectF(bounds.centerX() - radius, bounds.centerY() - radius,
          bounds.centerX() + radius, bounds.centerY() + radius);
      paint.setColor(overlay.backgroundColor);
      path.addOval(hole, Path.Direction.CW);
      path.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      float dx = event.getX() - hole.centerX();
      float dy = event.getY() - hole.centerY();
      if (dx * dx + dy * dy <= hole.width() * hole.width() / 4) {
        return false;
      }
      return overlay.disableClick;
    }
  }
}
