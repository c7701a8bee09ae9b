// Stand-in for the wearable support library's GridViewPager (not served): shows one fragment page of its
// adapter at a time; a horizontal fling moves along the row, a vertical one to the first page of the next or
// previous row.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {
  private FragmentGridPagerAdapter adapter;
  private int row, column;
  private Runnable pageListener;
  private final GestureDetector detector;

  public GridViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        // Pages change only on a fling, with no dragging or scroll animation as in the library.
        if (Math.abs(vx) > Math.abs(vy)) {
          showPage(row, column + (vx < 0 ? 1 : -1));
        } else {
          showPage(row + (vy < 0 ? 1 : -1), 0);
        }
        return true;
      }
    });
  }

  public void setAdapter(FragmentGridPagerAdapter adapter) {
    this.adapter = adapter;
    row = -1;
    showPage(0, 0);
  }

  public FragmentGridPagerAdapter getAdapter() {
    return adapter;
  }

  public int getCurrentRow() {
    return row;
  }

  public int getCurrentColumn() {
    return column;
  }

  /**
   * Margins become padding around the one page shown; in the library they are gaps between
   * adjacent pages.
   */
  public void setPageMargins(int rowMargin, int columnMargin) {
    setPadding(columnMargin, rowMargin, columnMargin, rowMargin);
  }

  void setPageListener(Runnable listener) {
    pageListener = listener;
  }

  private void showPage(int r, int c) {
    if (r < 0 || r >= adapter.getRowCount() || c < 0 || c >= adapter.getColumnCount(r) || (r == row && c == column)) return;
    row = r;
    column = c;
    if (getId() == NO_ID) setId(generateViewId());
    adapter.fragmentManager.beginTransaction().replace(getId(), adapter.getFragment(r, c)).commitAllowingStateLoss();
    setBackground(adapter.getBackgroundForPage(r, c));
    if (pageListener != null) pageListener.run();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    detector.onTouchEvent(ev);
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return detector.onTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
  }
}
