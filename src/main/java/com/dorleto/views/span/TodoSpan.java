package com.dorleto.views.span;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import com.dorleto.android.R;
import com.dorleto.todo.Todo;
import com.dorleto.todo.list.PomoRecord;

/**
 * A todo shown as a chip in the pomo description: a rounded box with the todo's text, no wider
 * than the field.
 */
public class TodoSpan extends ReplacementSpan {
  private final Todo todo;
  private final int maxWidth;
  private final int chipColor;
  private final int textColor;
  /**
   * This is 6dp in pixels. The chip adds three paddings to the label: half a padding outside each
   * side of the box and one padding inside each edge.
   */
  private final float padding;
  private PomoRecord pomoRecord;

  private TodoSpan(Todo todo, int maxWidth, int chipColor, int textColor, float padding) {
    this.todo = todo;
    this.maxWidth = maxWidth;
    this.chipColor = chipColor;
    this.textColor = textColor;
    this.padding = padding;
  }

  public static TodoSpan create(Todo todo, Context context, Resources resources, int width) {
    // A width of 0 or less falls back to the screen width, so the label is ellipsized against the
    // whole display.
    return new TodoSpan(todo, width > 0 ? width : resources.getDisplayMetrics().widthPixels,
        ContextCompat.getColor(context, R.color.todo_chip), ContextCompat.getColor(context, R.color.todo_chip_text),
        resources.getDisplayMetrics().density * 6);
  }

  public Todo getTodo() {
    return todo;
  }

  public PomoRecord getPomoRecord() {
    return pomoRecord;
  }

  public void setPomoRecord(PomoRecord pomoRecord) {
    this.pomoRecord = pomoRecord;
  }

  /** The text the chip stands in for. */
  public String getSource() {
    return todo.getDescription();
  }

  private CharSequence label(Paint paint) {
    // Leaves room for the three paddings. For example, a maxWidth of 300 and a padding of 18 give
    // the text at most 246 pixels before the ellipsis.
    return TextUtils.ellipsize(todo.getDescription(), new TextPaint(paint), maxWidth - 3 * padding,
        TextUtils.TruncateAt.END);
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
    if (fm != null) {
      // Fills fm with the paint's own font metrics, so the line around the chip keeps the height
      // of plain text.
      paint.getFontMetricsInt(fm);
    }
    // Reserved width is the label's width plus 3 paddings, matching the box and margins that draw
    // paints.
    return (int) (paint.measureText(label(paint).toString()) + 3 * padding);
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
      Paint paint) {
    String label = label(paint).toString();
    // The paint is shared with the surrounding text, so its colour is saved here and restored
    // after drawing.
    int color = paint.getColor();
    paint.setColor(chipColor);
    // The box runs from the line's top to its bottom, from half a padding in to the label width
    // plus 2.5 paddings, leaving half a padding free on the right.
    canvas.drawRoundRect(new RectF(x + padding / 2, top, x + paint.measureText(label) + 2.5f * padding, bottom),
        padding, padding, paint);
    paint.setColor(textColor);
    // Text starts one padding inside the box's left edge (0.5 + 1 paddings from x), on the line's
    // baseline y.
    canvas.drawText(label, x + 1.5f * padding, y, paint);
    paint.setColor(color);
  }
}
