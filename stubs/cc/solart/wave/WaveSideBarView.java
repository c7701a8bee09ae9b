// Stand-in for WaveSideBar's WaveSideBarView, written from the app's calls: a column of letters down
// the side; touching or sliding over it reports the letter under the finger.
package cc.solart.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WaveSideBarView extends View {
  public interface OnTouchLetterChangeListener {
    void onLetterChange(String letter);
  }

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private List<String> letters = new ArrayList<>();
  private OnTouchLetterChangeListener listener;
  private int choose = -1;

  public WaveSideBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
  }

  public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
    this.listener = listener;
  }

  public void setLetters(List<String> letters) {
    this.letters = letters == null ? new ArrayList<String>() : new ArrayList<>(letters);
    invalidate();
  }

  /**
   * Only the touched letter's colour changes here; the library also draws its wave bulge and an
   * enlarged letter beside the bar.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    if (letters.isEmpty()) {
      return;
    }
    float itemHeight = (float) getHeight() / letters.size();
    for (int i = 0; i < letters.size(); i++) {
      paint.setColor(i == choose ? Color.parseColor("#1E88E5") : Color.GRAY);
      canvas.drawText(letters.get(i), getWidth() / 2f, itemHeight * i + itemHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      choose = -1;
    } else if (!letters.isEmpty()) {
      int index = Math.max(0, Math.min(letters.size() - 1, (int) (event.getY() / getHeight() * letters.size())));
      if (index != choose) {
        choose = index;
        if (listener != null) listener.onLetterChange(letters.get(index));
      }
    }
    invalidate();
    return true;
  }
}
