/*
 * Ties the toolbar's background alpha to the ScrollView's scroll offset. attach registers a scroll
 * listener on the view tree and then runs update once, so the toolbar is right before any
 * scrolling.
 */
package com.dorleto.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Lays the toolbar over a coloured header: while the header scrolls away the toolbar takes on
 * its colour, and the title shows once the header is gone.
 */
public class ScrollHeaderHelper {
  private final Activity activity;
  private final ScrollView scrollView;
  private final Toolbar toolbar;

  public ScrollHeaderHelper(Activity activity, ScrollView scrollView, Toolbar toolbar) {
    this.activity = activity;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  public void attach(ViewGroup header) {
    // Each call adds another listener, and none is ever removed.
    scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> update(header));
    update(header);
  }

  public void attachTo(ViewGroup header) {
    attach(header);
  }

  private void update(ViewGroup header) {
    if (toolbar == null) {
      return;
    }
    // The scroll distance over which the toolbar fades in, at least 1 so nothing divides by zero
    // before layout: a 400 px header under a 100 px toolbar gives 300, and scrollY 150 gives ratio
    // 0.5 and alpha round(127.5) = 128.
    int range = Math.max(1, header.getHeight() - toolbar.getHeight());
    float ratio = Math.min(1f, scrollView.getScrollY() / (float) range);
    // Only a ColorDrawable background supplies a colour; any other background gives black.
    int color = header.getBackground() instanceof ColorDrawable
        ? ((ColorDrawable) header.getBackground()).getColor() : 0;
    // The alpha goes in the top byte and the header's RGB in the low 24 bits, so at ratio 1 the
    // toolbar is opaque in the header's colour.
    toolbar.setBackgroundColor((Math.round(255 * ratio) << 24) | (color & 0xFFFFFF));
    // The title shows only once the whole range has been scrolled.
    if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
      ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(ratio >= 1f);
    }
  }
}
