/*
 * Detects the soft keyboard from layout changes. The constructor registers the listener on the
 * decor view's tree, and each global layout compares the visible frame with the root view's
 * height. The callback fires only when that state changes, not on every layout.
 */
package com.dorleto.utils.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Reports the soft keyboard opening and closing, from the part of the window it covers.
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private final View decorView;
  private final Callback callback;
  private boolean shown;

  public interface Callback {
    void onKeyboardShown(int height);

    void onKeyboardClosed();
  }

  public KeyboardVisibilityListener(Activity activity, View decorView, Callback callback) {
    this.decorView = decorView;
    this.callback = callback;
    decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  @Override
  public void onGlobalLayout() {
    Rect visible = new Rect();
    decorView.getWindowVisibleDisplayFrame(visible);
    // Root height 1920 with a visible bottom at 1100 leaves 820 covered, above the 480 quarter, so
    // the keyboard counts as shown.
    int covered = decorView.getRootView().getHeight() - visible.bottom;
    // more than a quarter of the screen hidden means the keyboard is up
    boolean nowShown = covered > decorView.getRootView().getHeight() / 4;
    // shown starts false, so a keyboard that is already up at the first layout is reported as
    // shown.
    if (nowShown != shown) {
      shown = nowShown;
      if (shown) {
        callback.onKeyboardShown(covered);
      } else {
        callback.onKeyboardClosed();
      }
    }
  }

  public static void hideKeyboard(Activity activity) {
    View focus = activity.getCurrentFocus();
    // Without a focused view there is no window token, so nothing is hidden.
    if (focus != null) {
      ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
          .hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
  }
}
