/*
 * Starts MainActivity from the package's launcher intent under Robolectric and checks the main
 * screen's parts after the main looper has run.
 */
package com.dorleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.ui.activities.IntroActivity;
import com.dorleto.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  /** The manifest's launcher intent opens the main screen: process bar, four pages, bottom bar; a first launch opens the intro. */
  @Test
  public void launcherShowsMainScreen() throws Exception {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // Checking the resolved component proves the manifest wiring, not only that the activity
    // itself works.
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    // Runs the work posted to the main thread, including the start of the intro, before the
    // checks.
    shadowOf(Looper.getMainLooper()).idle();

    // A fresh install shows the idle countdown at 25:00.
    assertEquals("25:00", ((TextView) activity.findViewById(R.id.tv_countdown)).getText().toString());
    assertNotNull(activity.findViewById(R.id.process_bar));
    assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    assertNotNull(activity.findViewById(R.id.bottom_center_btn));
    assertNotNull(activity.findViewById(R.id.todo_tab));
    // Fresh test storage counts as a first launch, so the intro is the next activity started.
    assertEquals(IntroActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
