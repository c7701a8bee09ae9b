/*
 * Draws views into a bitmap and stores bitmaps as PNG files under the app's cache directory.
 * createShareBitmap builds the picture; saveBitmap writes it to the file getCacheFile names and
 * returns a Uri for it. Files in the shared subfolder get a FileProvider content Uri, and the
 * others get a file Uri. getUriForFile fails unless a provider is registered under AUTHORITY and
 * its paths cover that folder.
 */
package com.dorleto.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.log.AppLog;

/** Pictures to share or upload: drawn from views and saved in the app's cache. */
public class ImageUtils {
  private static final String AUTHORITY = "com.dorleto.android.fileprovider";

  /** The period's title above the summary figures and the chart, on a white page. */
  public static Bitmap createShareBitmap(Activity activity, View chart, View summary, CharSequence date) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(DimensionUtils.spToPx(activity, 18));
    paint.setColor(Color.parseColor("#333333"));
    int pad = DimensionUtils.dpToPx(activity, 16);
    // The title band is the text size plus padding above and below: 18 sp at 3x density is 54 px
    // and 16 dp is 48 px, giving 54 + 96 = 150 px.
    int titleHeight = (int) paint.getTextSize() + pad * 2;
    // The width is the wider of the two views, and at least 1 so createBitmap never gets 0 for
    // views that are not laid out; the height stacks title, summary and chart.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.max(chart.getWidth(), summary.getWidth())),
        titleHeight + summary.getHeight() + chart.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.WHITE);
    // A baseline at pad plus the text size puts the text about pad pixels below the top edge.
    canvas.drawText(String.valueOf(date), pad, pad + paint.getTextSize(), paint);
    // Each translate moves the origin down, so each view draws below the previous part in its own
    // coordinates.
    canvas.translate(0, titleHeight);
    summary.draw(canvas);
    canvas.translate(0, summary.getHeight());
    chart.draw(canvas);
    return bitmap;
  }

  /** A file in the app's cache; shared ones sit in the folder that the file provider serves. */
  public static File getCacheFile(String name, boolean shared) {
    File dir = shared ? new File(GlobalContext.getContext().getCacheDir(), "shared")
        : GlobalContext.getContext().getCacheDir();
    // The result of mkdirs is ignored, because a folder that already exists is fine.
    dir.mkdirs();
    return new File(dir, name);
  }

  /** Writes the bitmap as PNG; a shared file gets a content Uri that the receiving app may read. */
  public static Uri saveBitmap(Bitmap bitmap, String name, boolean shared) {
    File file = getCacheFile(name, shared);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      AppLog.error(e);
      return null;
    }
    return shared ? FileProvider.getUriForFile(GlobalContext.getContext(), AUTHORITY, file) : Uri.fromFile(file);
  }
}
