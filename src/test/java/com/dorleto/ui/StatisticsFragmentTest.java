package com.dorleto.ui;

import static com.dorleto.sync.ServerTest.await;
import static com.dorleto.utils.stathelper.StatPeriodsTest.addPomo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.todo.Todo;
import com.dorleto.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;

/** The statistics page of the main screen and its share, on pomos and todos stored across months. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {
  private MainActivity activity;

  static Calendar day(int months, int days, int hour, int minute, int second) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), months == 0
        ? calendar.get(Calendar.DAY_OF_MONTH) : 1, hour, minute, second);
    calendar.add(Calendar.MONTH, months);
    calendar.add(Calendar.DAY_OF_YEAR, days);
    return calendar;
  }

  /** Opens the main screen on the statistics page. */
  public static MainActivity openStatPage() {
    MainActivity activity = TodoListFragmentTest.openMain(null).get();
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  public static String waitText(View root, int id, String expected) throws InterruptedException {
    TextView view = (TextView) root.findViewById(id);
    for (int i = 0; i < 750 && !expected.equals(view.getText().toString()); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return view.getText().toString();
  }

  @Before
  public void setUp() {
    // The last 28 days: four pomos in, two before. Three months back: two in, one the month before.
    addPomo("Write #work", day(0, 0, 0, 0, 10));
    addPomo("Read", day(0, 0, 0, 0, 20));
    addPomo("Read", day(0, -3, 9, 0, 0));
    addPomo("Read", day(0, -27, 0, 0, 0));
    addPomo("Read", day(0, -28, 23, 59, 59));
    addPomo("Read", day(0, -40, 12, 0, 0));
    addPomo("Old", day(-3, 0, 0, 0, 0));
    addPomo("Old", day(-2, -1, 23, 59, 59));
    addPomo("Old", day(-2, 0, 0, 0, 0));
    addPomo("Older", day(-3, -1, 23, 59, 59));
    for (String description : new String[]{"Done #work", "Done", "Open"}) {
      Todo todo = new Todo(description, false);
      todo.setCompleted(!description.equals("Open"));
      TodoRepository.getInstance().add(todo);
    }
    activity = openStatPage();
  }

  @Test
  public void showsTheLast28DaysTodosAndEarlierMonths() throws Exception {
    View page = activity.getPageController().getStatFragment().getView();
    assertEquals("4", waitText(page, R.id.tv_total, "4"));
    assertEquals("+2", waitText(page, R.id.tv_total_rate, "+2"));
    assertEquals("0.14", waitText(page, R.id.tv_average, "0.14"));
    page.findViewById(R.id.radio_button_todo).performClick();
    assertEquals("2", waitText(page, R.id.tv_total, "2"));
    page.findViewById(R.id.radio_button_pomo).performClick();
    assertEquals("4", waitText(page, R.id.tv_total, "4"));
    View left = page.findViewById(R.id.month_view).findViewById(R.id.left_layout);
    for (int i = 0; i < 4; i++) {
      left.performClick();
      await(() -> page.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }
    assertEquals("2", waitText(page, R.id.tv_total, "2"));
    assertEquals("+1", waitText(page, R.id.tv_total_rate, "+1"));
  }

  @Test
  public void sharesTheStatisticsImage() throws Exception {
    waitText(activity.getPageController().getStatFragment().getView(), R.id.tv_total, "4");
    shadowOf(activity).clickMenuItem(R.id.menu_item_share);
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("com.dorleto.android.fileprovider", image.getAuthority());
    File file = new File(activity.getCacheDir(), "shared/dorleto-share.png");
    assertTrue(file.length() > 0);
  }
}
