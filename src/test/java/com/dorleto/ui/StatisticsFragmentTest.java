package com.dorleto.ui;

import static com.dorleto.sync.ServerTest.await;
import static com.dorleto.utils.stathelper.StatPeriodsTest.addPomo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.todo.Todo;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.utils.CalendarDay;
import com.dorleto.utils.stathelper.MonthStatLineDataObject;
import com.dorleto.utils.stathelper.stat.StatObject;
import com.dorleto.utils.stathelper.stat.todo.StatTodoObject;
import com.dorleto.views.statistics.LineView;
import com.dorleto.views.statistics.LineViewThumbnail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The statistics page, its charts and its share, on pomos and todos stored across months. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {
  /**
   * Kept so tests can recreate or destroy the screen. activity stays the first instance, so after
   * recreate the current one comes from controller.get().
   */
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  /**
   * Builds a time relative to today. With months 0 the date starts from today; otherwise it starts
   * from the 1st of this month, then shifts by months, then by days. For example, day(-2, -1, 23,
   * 59, 59) is the 1st of two months ago moved back a day: the last day of the month three back,
   * at 23:59:59.
   */
  static Calendar day(int months, int days, int hour, int minute, int second) {
    Calendar calendar = Calendar.getInstance();
    // set(...) leaves milliseconds from getInstance untouched, so they are zeroed to keep boundary
    // times exact.
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), months == 0
        ? calendar.get(Calendar.DAY_OF_MONTH) : 1, hour, minute, second);
    // Months are added before days and from the 1st, so no month shift is clamped the way the 31st
    // minus one month would be.
    calendar.add(Calendar.MONTH, months);
    calendar.add(Calendar.DAY_OF_YEAR, days);
    return calendar;
  }

  /** Opens the main screen on the statistics page. */
  public static MainActivity openStatPage() {
    return openStatPage(TodoListFragmentTest.openMain(null));
  }

  static MainActivity openStatPage(ActivityController<MainActivity> controller) {
    MainActivity activity = controller.get();
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
    // Runs the work the page change queued before the activity is handed back.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /**
   * Polls up to 750 times with 20 ms sleeps (about 15 seconds), idling the main looper each time.
   * It returns the last text instead of failing, so the caller's assertEquals shows the actual
   * value on a timeout.
   */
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
    // Twenty-eight days back at 23:59:59 is one of the two before the window: the window's oldest
    // day is 27 days back, like the pomo above it.
    addPomo("Read", day(0, -28, 23, 59, 59));
    addPomo("Read", day(0, -40, 12, 0, 0));
    // The first second of the month three back here, and its last second on the next line, both
    // count for that month. The 1st of the month after and the last second of the month before it
    // do not.
    addPomo("Old", day(-3, 0, 0, 0, 0));
    addPomo("Old", day(-2, -1, 23, 59, 59));
    addPomo("Old", day(-2, 0, 0, 0, 0));
    addPomo("Older", day(-3, -1, 23, 59, 59));
    for (String description : new String[]{"Done #work", "Done", "Open"}) {
      Todo todo = new Todo(description, false);
      todo.setCompleted(!description.equals("Open"));
      TodoRepository.getInstance().add(todo);
    }
    // Opened only after the data is stored, so the first load sees all of it.
    controller = TodoListFragmentTest.openMain(null);
    activity = openStatPage(controller);
  }

  @Test
  public void showsTheLast28DaysTodosAndEarlierMonths() throws Exception {
    View page = activity.getPageController().getStatFragment().getView();
    // Four pomos fall in the last 28 days, "+2" compares them with the two before, and "0.14" is 4
    // / 28 = 0.142… to two places.
    assertEquals("4", waitText(page, R.id.tv_total, "4"));
    assertEquals("+2", waitText(page, R.id.tv_total_rate, "+2"));
    assertEquals("0.14", waitText(page, R.id.tv_average, "0.14"));
    page.findViewById(R.id.radio_button_todo).performClick();
    assertEquals("2", waitText(page, R.id.tv_total, "2"));
    page.findViewById(R.id.radio_button_pomo).performClick();
    assertEquals("4", waitText(page, R.id.tv_total, "4"));
    View left = page.findViewById(R.id.month_view).findViewById(R.id.left_layout);
    // Each step waits for the progress bar to go, so every month's load ends before the next
    // click. After four steps, the page shows the month with two pomos, +1 against the one pomo of
    // the month before.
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
    // Waits for the share to start an activity. The started intent is a chooser that wraps the
    // ACTION_SEND intent in EXTRA_INTENT.
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The stream is a content URI under the app's FileProvider authority, and the image behind it
    // is a non-empty file in the cache's shared folder.
    assertEquals("com.dorleto.android.fileprovider", image.getAuthority());
    File file = new File(activity.getCacheDir(), "shared/dorleto-share.png");
    assertTrue(file.length() > 0);
  }

  @Test
  public void aMonthPickedWhileTheLastLoadRunsIsShown() throws Exception {
    View page = activity.getPageController().getStatFragment().getView();
    waitText(page, R.id.tv_total, "4");
    View left = page.findViewById(R.id.month_view).findViewById(R.id.left_layout);
    for (int i = 0; i < 4; i++) {
      // Clicks without waiting, so later months are picked while earlier loads still run. The page
      // must settle on the last month picked, with the same 2 and +1 as the slow walk.
      left.performClick();
    }
    assertEquals("2", waitText(page, R.id.tv_total, "2"));
    assertEquals("+1", waitText(page, R.id.tv_total_rate, "+1"));
  }

  @Test
  public void aLoadThatEndsDuringARotationLetsTheNextOneRun() throws Exception {
    View page = activity.getPageController().getStatFragment().getView();
    waitText(page, R.id.tv_total, "4");
    // With the IO scheduler swapped for a TestScheduler, IO work waits until triggerActions, so
    // the test decides when the month's load completes.
    TestScheduler io = new TestScheduler();
    RxJavaHooks.setOnIOScheduler(scheduler -> io);
    // The month's load comes back after the old screen is gone and before the new one is made.
    Application.ActivityLifecycleCallbacks between = new Application.ActivityLifecycleCallbacks() {
      // Fires after the old activity is destroyed and before recreate builds the new one,
      // releasing the pending load in that gap.
      @Override public void onActivityPostDestroyed(Activity a) { io.triggerActions(); }
      @Override public void onActivityCreated(Activity a, Bundle b) {}
      @Override public void onActivityStarted(Activity a) {}
      @Override public void onActivityResumed(Activity a) {}
      @Override public void onActivityPaused(Activity a) {}
      @Override public void onActivityStopped(Activity a) {}
      @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
      @Override public void onActivityDestroyed(Activity a) {}
    };
    activity.getApplication().registerActivityLifecycleCallbacks(between);
    try {
      page.findViewById(R.id.month_view).findViewById(R.id.left_layout).performClick();
      controller.recreate();
      // Runs whatever IO work the new screen queued while the scheduler was still held.
      io.triggerActions();
    } finally {
      activity.getApplication().unregisterActivityLifecycleCallbacks(between);
      // Reset in finally, so the scheduler hook is removed even if this test fails.
      RxJavaHooks.reset();
    }
    page = controller.get().getPageController().getStatFragment().getView();
    // The new screen must still reach its 28-day total of 4, so a load that ended between the two
    // screens did not stop the next one.
    assertEquals("4", waitText(page, R.id.tv_total, "4"));
  }

  @Test
  public void theYearLayerSlidesInAfterARotation() {
    View page = activity.getPageController().getStatFragment().getView();
    page.findViewById(R.id.month_view).findViewById(R.id.center_layout).performClick();
    // Advances the main looper clock by one second, so the layer's movement can run to its end.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    controller.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    page = controller.get().getPageController().getStatFragment().getView();
    page.findViewById(R.id.month_view).findViewById(R.id.center_layout).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // After the rotation, a second click must leave the year layer fully in place, at translationY
    // 0.
    assertEquals(0, page.findViewById(R.id.year_layout).getTranslationY(), 0);
  }

  @Test
  public void yearAndTagResultsAfterLeavingAreDropped() {
    StatisticsFragment fragment = activity.getPageController().getStatFragment();
    // Destroys the activity, then calls each loader callback as a late result would. The test
    // passes if none of them throws.
    controller.pause().stop().destroy();
    fragment.onYearStatsLoaded(new ArrayList<>());
    fragment.postPomoDetail(new StatObject());
    fragment.postTodoDetail(new StatTodoObject());
    fragment.postPomoDetailToUi(new StatObject());
    fragment.postTodoDetailToUi(new StatTodoObject());
  }

  /** Keeps the texts and circles drawn, with their x. */
  static class DrawnCanvas extends Canvas {
    final List<String> texts = new ArrayList<>();
    final List<Float> textXs = new ArrayList<>(), circleXs = new ArrayList<>();

    DrawnCanvas() {
      // The 400 × 300 bitmap gives the super calls a real target, so drawing goes on as normal.
      super(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
      texts.add(text);
      textXs.add(x);
      // Calls super after recording, so the chart still draws and only the record is added.
      super.drawText(text, x, y, paint);
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
      circleXs.add(cx);
      super.drawCircle(cx, cy, radius, paint);
    }
  }

  /** Days from the 1st of a month. */
  static ArrayList<CalendarDay> days(int count) {
    ArrayList<CalendarDay> days = new ArrayList<>();
    Calendar day = Calendar.getInstance();
    // Fixed at 1 March 2024 so labels do not depend on today. Three days give the labels "1", "2"
    // and "3" that the line chart test expects.
    day.set(2024, Calendar.MARCH, 1);
    for (int i = 0; i < count; i++) {
      days.add(new CalendarDay(day));
      day.add(Calendar.DAY_OF_YEAR, 1);
    }
    return days;
  }

  /** A chart of the days' values 0, 1, 2, 3, 0, ..., laid out 200 px high in a parent. */
  static LineView lineView(MainActivity activity, int count) {
    LineView line = new LineView(activity);
    // The FrameLayout is not kept; it only gives the chart a parent.
    new FrameLayout(activity).addView(line);
    ArrayList<Integer> values = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      // i % 4 gives 0, 1, 2, 3, 0, …, so the values never go above 3.
      values.add(i % 4);
    }
    line.setTextList(days(count));
    line.setDataList(values);
    return layout(line, 200);
  }

  static <T extends View> T layout(T view, int height) {
    // Width is unspecified so the view picks its own, and height is exactly the given value.
    // Layout then uses the measured width from the origin.
    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, view.getMeasuredWidth(), height);
    return view;
  }

  @Test
  public void theLineChartDrawsBeforeItsDataAndLabelsEveryDayWhenStretched() {
    // Drawing with neither labels nor data, then with labels only, must not throw. Only the full
    // chart is checked for one label per day.
    LineView line = layout(new LineView(activity), 200);
    line.draw(new DrawnCanvas());
    line.setTextList(days(3));
    layout(line, 200).draw(new DrawnCanvas());
    DrawnCanvas canvas = new DrawnCanvas();
    lineView(activity, 3).draw(canvas);
    assertEquals(Arrays.asList("1", "2", "3"), canvas.texts);
  }

  static MotionEvent touch(int action, float... xs) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
    for (int i = 0; i < xs.length; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xs[i];
      coords[i].y = 100;
    }
    // Builds an event with one pointer per x, all at y 100 and time 0, with each pointer id equal
    // to its index.
    return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theSelectedDayFollowsAPinchZoom() {
    LineView line = lineView(activity, 31);
    // A pointer's index sits in the action's upper bits; 1 << ACTION_POINTER_INDEX_SHIFT names the
    // second pointer for POINTER_DOWN and POINTER_UP.
    int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    line.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
    line.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 300));
    // The fingers spread from 100 and 300 (200 px apart) to 50 and 350, then to 0 and 400 (400 px
    // apart), a pinch outwards that must widen the chart.
    line.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 350));
    line.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 400));
    line.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 0, 400));
    line.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
    int width = line.getWidth();
    DrawnCanvas canvas = new DrawnCanvas();
    // Measured and laid out again so the width after the zoom is in effect before drawing.
    layout(line, 200).draw(canvas);
    assertTrue(line.getWidth() > width);
    // The dot and then the bubble's day title are drawn at the selected day's new place.
    assertEquals(2, canvas.circleXs.size());
    // The bubble's day title is the last text drawn, and must sit within 1 px of the first
    // circle's x.
    assertEquals(canvas.circleXs.get(0), canvas.textXs.get(canvas.textXs.size() - 1), 1);
  }

  static int drawnInRow(View view, int row) {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    int count = 0;
    for (int x = 0; x < bitmap.getWidth(); x++) {
      // Counts pixels in the row with any alpha at all, that is, anything drawn there.
      count += Color.alpha(bitmap.getPixel(x, row)) > 0 ? 1 : 0;
    }
    return count;
  }

  static List<MonthStatLineDataObject> month(int... days) {
    List<MonthStatLineDataObject> month = new ArrayList<>();
    for (int day : days) {
      month.add(new MonthStatLineDataObject(day));
    }
    return month;
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theMonthThumbnailDrawsAnEmptyMonthAndItsGoalBelowThePadding() {
    LineViewThumbnail thumbnail = new LineViewThumbnail(activity);
    // Thirty days of zero against a goal of 8 must still draw: more than 50 pixels on the bottom
    // row (39) of a 40 px view.
    thumbnail.setData(month(new int[30]), 8);
    layout(thumbnail, 40);
    assertTrue(drawnInRow(thumbnail, 39) > 50);
    // Eight a day against a goal of four: the dashed goal line lies halfway down below the padding.
    thumbnail.setData(month(8, 8), 4);
    thumbnail.setPadding(0, 10, 0, 0);
    // With top padding 10 in 50 px, the area runs from row 10 to row 50. A value of 8 sits at its
    // top, so the goal of 4 lies at row 30, and row 20 must stay empty.
    layout(thumbnail, 50);
    assertTrue(drawnInRow(thumbnail, 30) > 0);
    assertEquals(0, drawnInRow(thumbnail, 20));
    // A first day left out starts the line at the next day, not at the top left corner.
    List<MonthStatLineDataObject> laterDays = month(0, 0, 0);
    // The first day is marked as not shown, so the line has to begin at the second day.
    laterDays.get(0).setShown(false);
    thumbnail.setData(laterDays, 8);
    thumbnail.setPadding(0, 0, 0, 0);
    layout(thumbnail, 40);
    // Row 20 is the middle of 40 px. A segment from the top left corner down to the bottom would
    // cross it, and all-zero values keep everything else at the bottom.
    assertEquals(0, drawnInRow(thumbnail, 20));
  }
}
