// Stand-in for android-target-tooltip 1.x, written from the app's calls: a text bubble with an arrow
// pointing at an anchor view, laid over the window; its close policy decides which touches close it.
// Its styles (text colour and background) are ToolTipLayoutDefaultStyle and ToolTipLayoutRedStyle
// in res/values/stubs_tooltip.xml.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Tooltip {
  public enum Gravity { TOP, BOTTOM }

  /** Only TOUCH_ANYWHERE_CONSUME is used: a touch inside or outside closes, and is consumed. */
  public static final class ClosePolicy {
    public static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy();

    private ClosePolicy() {
    }
  }

  public interface Callback {
    void onTooltipClose(TooltipView view, boolean fromUser, boolean containsTouch);

    void onTooltipFailed(TooltipView view);

    void onTooltipShown(TooltipView view);

    void onTooltipHidden(TooltipView view);
  }

  public static final class Builder {
    View anchor;
    Gravity gravity = Gravity.BOTTOM;
    CharSequence text;
    long showDelay;
    int maxWidth = -1;
    boolean overlay;
    int styleId;
    boolean fitToScreen = true;
    Callback callback;

    /**
     * The id is dropped in this stub, while the library keeps it as the tooltip's id.
     */
    public Builder(int id) {
    }

    public Builder anchor(View anchor, Gravity gravity) {
      this.anchor = anchor;
      this.gravity = gravity;
      return this;
    }

    /** The app passes TOUCH_ANYWHERE_CONSUME and -1 (no closing by itself). */
    public Builder closePolicy(ClosePolicy closePolicy, long showDuration) {
      // Both arguments are ignored in this stub, while the library keeps the policy and, for a
      // duration above zero, hides the tooltip after that many milliseconds.
      return this;
    }

    public Builder text(CharSequence text) {
      this.text = text;
      return this;
    }

    public Builder showDelay(long showDelay) {
      this.showDelay = showDelay;
      return this;
    }

    /** The app passes true: the arrow is always drawn. */
    public Builder withArrow(boolean arrow) {
      // The argument is ignored in this stub, while in the library false leaves the arrow out.
      return this;
    }

    public Builder maxWidth(int maxWidth) {
      this.maxWidth = maxWidth;
      return this;
    }

    /** Dims the window behind the tooltip. */
    public Builder withOverlay(boolean overlay) {
      this.overlay = overlay;
      return this;
    }

    public Builder withStyleId(int styleId) {
      this.styleId = styleId;
      return this;
    }

    /** Keeps the bubble inside the window's width. */
    public Builder fitToScreen(boolean fitToScreen) {
      this.fitToScreen = fitToScreen;
      return this;
    }

    public Builder withCallback(Callback callback) {
      this.callback = callback;
      return this;
    }

    public Builder build() {
      return this;
    }
  }

  public static TooltipView make(Context context, Builder builder) {
    return new TooltipView(context, builder);
  }

  public static final class TooltipView extends FrameLayout {
    private final Builder builder;
    private final LinearLayout bubble;
    private final Runnable showRunnable = this::attach;
    private boolean shown;

    TooltipView(Context context, Builder builder) {
      super(context);
      this.builder = builder;
      int textColor = Color.WHITE;
      int background = Color.DKGRAY;
      if (builder.styleId != 0) {
        // android:textColor comes before android:background in the framework's attribute order.
        TypedArray a = context.obtainStyledAttributes(builder.styleId,
            new int[]{android.R.attr.textColor, android.R.attr.background});
        textColor = a.getColor(0, textColor);
        background = a.getColor(1, background);
        a.recycle();
      }
      float density = getResources().getDisplayMetrics().density;
      TextView text = new TextView(context);
      text.setText(builder.text);
      text.setTextColor(textColor);
      text.setBackgroundColor(background);
      int padding = (int) (10 * density);
      text.setPadding(padding, padding, padding, padding);
      if (builder.maxWidth > 0) {
        text.setMaxWidth(builder.maxWidth);
      }
      bubble = new LinearLayout(context);
      bubble.setOrientation(LinearLayout.VERTICAL);
      bubble.addView(text);
      TextView arrow = new TextView(context);
      arrow.setText(builder.gravity == Gravity.TOP ? "\u25BC" : "\u25B2");
      arrow.setTextColor(background);
      arrow.setIncludeFontPadding(false);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
      params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
      bubble.addView(arrow, builder.gravity == Gravity.TOP ? 1 : 0, params);
      addView(bubble, new LayoutParams(-2, -2));
      if (builder.overlay) {
        setBackgroundColor(0x33000000);
      }
    }

    public void show() {
      if (builder.anchor == null || builder.anchor.getWindowToken() == null) {
        if (builder.callback != null) builder.callback.onTooltipFailed(this);
        return;
      }
      builder.anchor.postDelayed(showRunnable, Math.max(0, builder.showDelay));
    }

    public void hide() {
      builder.anchor.removeCallbacks(showRunnable);
      if (shown) {
        shown = false;
        ((ViewGroup) getParent()).removeView(this);
        if (builder.callback != null) builder.callback.onTooltipHidden(this);
      }
    }

    private void attach() {
      ViewGroup root = (ViewGroup) builder.anchor.getRootView();
      int[] rootAt = new int[2];
      int[] anchorAt = new int[2];
      root.getLocationInWindow(rootAt);
      builder.anchor.getLocationInWindow(anchorAt);
      int anchorLeft = anchorAt[0] - rootAt[0];
      int anchorTop = anchorAt[1] - rootAt[1];
      bubble.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.AT_MOST),
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      LayoutParams params = (LayoutParams) bubble.getLayoutParams();
      params.leftMargin = anchorLeft + (builder.anchor.getWidth() - bubble.getMeasuredWidth()) / 2;
      if (builder.fitToScreen) {
        params.leftMargin = Math.max(0, Math.min(params.leftMargin, root.getWidth() - bubble.getMeasuredWidth()));
      }
      params.topMargin = builder.gravity == Gravity.TOP
          ? anchorTop - bubble.getMeasuredHeight() : anchorTop + builder.anchor.getHeight();
      root.addView(this, new ViewGroup.LayoutParams(-1, -1));
      shown = true;
      if (builder.callback != null) builder.callback.onTooltipShown(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      if (!shown || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
        return shown;
      }
      Rect bounds = new Rect();
      bubble.getHitRect(bounds);
      boolean containsTouch = bounds.contains((int) event.getX(), (int) event.getY());
      if (builder.callback != null) builder.callback.onTooltipClose(this, true, containsTouch);
      hide();
      return true;
    }
  }
}
