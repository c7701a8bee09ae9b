/*
 * Launches the watch app's launcher activity under Robolectric, saves a screenshot and prints the
 * visible texts.
 */
package com.dorleto.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command for the watch app: launches the watch manifest's launcher activity under
 * Robolectric, lets the main looper settle, writes target/start-watch.png and prints the texts on screen.
 * Not part of the test run (excluded in wear/pom.xml); run with -Dtest=StartWatch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWatch {
  @Test
  public void start() throws Exception {
    // The activity is taken from the launcher intent, not named here, so it follows whatever the
    // manifest marks as the launcher.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Activity activity = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    // Runs work posted during setup, so the drawing shows the settled screen.
    shadowOf(Looper.getMainLooper()).idle();
    View root = activity.getWindow().getDecorView();
    // Uses the decor view's laid-out size. A size of zero would make createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // A relative path, resolved against the working directory of the run.
    File png = new File("target/start-watch.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality value 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("=== " + activity.getClass().getName() + " (" + png + ")");
    printTexts(root);
  }

  /**
   * Walks the view tree depth first. An invisible or gone view is skipped together with all its
   * children.
   */
  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) return;
    // Views with text print it. Others print their content description in brackets, so icon-only
    // buttons still show up.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    } else if (view.getContentDescription() != null) {
      System.out.println("[" + view.getContentDescription() + "]");
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
  }
}
