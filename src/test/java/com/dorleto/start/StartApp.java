/*
 * Boots the app's launcher activity under Robolectric against StubServer, then dumps what a user
 * would see. The dump is a PNG of the decor view, every visible non-empty text, and the next
 * activity the launch started, if any. start() runs these steps in order, and writePng and
 * printTexts are static helpers that need an already laid-out view. In paused looper mode, queued
 * main-thread work runs only when the test idles the looper itself.
 */
package com.dorleto.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorleto.setting.AppSettings;
import com.dorleto.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the phone app as a user starts it, under Robolectric. It starts
 * the server stand-in on loopback and points the app at it, launches the manifest's launcher
 * activity, lets the main looper settle, writes target/start-phone.png and prints the texts on screen.
 * Not part of the test run (excluded in the pom); run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
  @Test
  public void start() throws Exception {
    // StubServer.start() returns the address used as the backend URL. This must come before the
    // launch so the activity's first requests go there.
    AppSettings.setBackendUrl(StubServer.start());
    System.out.println("=== server stand-in: " + StubServer.getUrl());
    // The launcher activity is looked up from the package's launch intent rather than named, so
    // the run follows whatever the manifest declares.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Activity activity = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
        .setup().get();
    // In paused looper mode, posted work waits until idled. This flushes it so the capture shows
    // the settled screen.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    View root = activity.getWindow().getDecorView();
    // The start.png system property can override the output path.
    File png = new File(System.getProperty("start.png", "target/start-phone.png"));
    writePng(root, png);
    System.out.println("=== " + activity.getClass().getName() + " (" + png + ")");
    printTexts(root);
    // Robolectric records started activities instead of launching them; this takes the first
    // recorded intent.
    Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
    if (next != null && next.getComponent() != null) {
      System.out.println("=== then opens: " + next.getComponent().getClassName());
    }
  }

  static void writePng(View root, File file) throws Exception {
    // The bitmap takes the view's laid-out size. A zero width or height would make createBitmap
    // throw.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // Creates the output folder on first use. The result is ignored because an existing folder
    // also returns false.
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  static void printTexts(View view) {
    // A hidden or gone view stops the walk for its whole subtree, so texts inside invisible
    // containers are never printed.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    // Depth-first in child order, so texts print in the order of the view tree.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
