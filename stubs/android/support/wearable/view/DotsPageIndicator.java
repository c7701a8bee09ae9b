// Stand-in for the wearable support library's DotsPageIndicator (not served): one dot per page of the pager's
// row.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotsPageIndicator extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Dot size and colours are fixed and attrs go unused here, whereas the library's indicator takes
   * them from XML attributes.
   */
  private final float dot = 4 * getResources().getDisplayMetrics().density;
  private GridViewPager pager;

  public DotsPageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setPager(GridViewPager pager) {
    this.pager = pager;
    pager.setPageListener(() -> {
      requestLayout();
      invalidate();
    });
    requestLayout();
  }

  private int count() {
    return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getColumnCount(pager.getCurrentRow());
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    setMeasuredDimension((int) (dot * 3 * count()), (int) (dot * 3));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    for (int i = 0; i < count(); i++) {
      paint.setColor(i == pager.getCurrentColumn() ? Color.WHITE : Color.GRAY);
      canvas.drawCircle(dot * (3 * i + 1.5f), dot * 1.5f, dot, paint);
    }
  }
}
