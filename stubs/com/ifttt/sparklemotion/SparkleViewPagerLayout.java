// Stand-in for SparkleMotion's SparkleViewPagerLayout, written from the app's calls: a frame around a
// ViewPager that runs the registered animations as the pager scrolls and holds the decor views.
package com.ifttt.sparklemotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SparkleViewPagerLayout extends FrameLayout {
  private final List<Entry> entries = new ArrayList<>();
  private ViewPager pager;
  private float position;

  public SparkleViewPagerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  void add(Animation[] animations, int[] ids, Decor[] decors) {
    entries.add(new Entry(animations, ids, decors));
    for (Decor decor : decors) {
      if (decor.contentView.getParent() == null) {
        addView(decor.contentView, decor.behindViewPage ? 0 : getChildCount());
      }
    }
    if (pager == null) {
      for (int i = 0; i < getChildCount() && pager == null; i++) {
        if (getChildAt(i) instanceof ViewPager) {
          pager = (ViewPager) getChildAt(i);
          pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
              animateTo(page + offset);
            }
          });
        }
      }
    }
    animateTo(position);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    animateTo(position);
  }

  /** Puts every target in its state at this scroll position (page index plus offset). */
  private void animateTo(float position) {
    this.position = position;
    List<View> targets = new ArrayList<>();
    for (Entry entry : entries) {
      for (Decor decor : entry.decors) {
        View view = decor.contentView;
        boolean around = position > decor.page.start - 1 && position < decor.page.end + 1;
        view.setVisibility(around ? VISIBLE : INVISIBLE);
        view.setTranslationX(decor.slideOut && position > decor.page.end
            ? -(position - decor.page.end) * getWidth() : 0);
        view.setTranslationY(0);
        view.setAlpha(1);
      }
      for (int id : entry.ids) {
        targets.clear();
        collect(this, id, targets);
        for (View view : targets) {
          view.setTranslationX(0);
          view.setTranslationY(0);
          view.setAlpha(1);
        }
      }
    }
    for (Entry entry : entries) {
      targets.clear();
      for (Decor decor : entry.decors) {
        targets.add(decor.contentView);
      }
      for (int id : entry.ids) {
        collect(this, id, targets);
      }
      for (View view : targets) {
        for (Animation animation : entry.animations) {
          animation.apply(view, position);
        }
      }
    }
  }

  private static void collect(View view, int id, List<View> out) {
    if (view.getId() == id) {
      out.add(view);
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), id, out);
      }
    }
  }

  private static final class Entry {
    final Animation[] animations;
    final int[] ids;
    final Decor[] decors;

    Entry(Animation[] animations, int[] ids, Decor[] decors) {
      this.animations = animations;
      this.ids = ids;
      this.decors = decors;
    }
  }
}
