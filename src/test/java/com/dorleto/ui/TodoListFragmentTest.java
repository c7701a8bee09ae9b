package com.dorleto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.todo.Todo;
import com.dorleto.ui.activities.EditTodoActivity;
import com.dorleto.ui.activities.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The todo list page: the first page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TodoListFragmentTest {
  /**
   * Sets the intro, database and tutorial flags before building the activity. Without them
   * MainActivity takes the first-launch path, which IntroTutorialTest shows starting
   * IntroActivity. Idling the main looper runs posted work so the list is filled before the caller
   * reads it. Other test files reuse this method to hand MainActivity an intent.
   */
  public static ActivityController<MainActivity> openMain(Intent intent) {
    AccountSettings.setIntroFinished(true);
    AccountSettings.setDatabaseUpgraded(true);
    AppSettings.setTutorialFinished(true);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  static Todo add(String description, boolean pinned) {
    Todo todo = new Todo(description, false, pinned);
    TodoRepository.getInstance().add(todo);
    return todo;
  }

  /**
   * Measures and lays the list out in a 1000 by 3000 box first, since a view holder only exists
   * for a bound position. For a position that isn't bound, findViewHolderForAdapterPosition
   * returns null and reading itemView throws.
   */
  static View row(MainActivity main, int position) {
    RecyclerView list = (RecyclerView) main.findViewById(R.id.todo_recycler_view);
    list.measure(0, 0);
    list.layout(0, 0, 1000, 3000);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  static String text(MainActivity main, int position) {
    return ((TextView) row(main, position).findViewById(R.id.todo_desc_tv)).getText().toString();
  }

  /**
   * Reads the adapter's count, so it needs no layout and also counts rows that haven't been bound.
   */
  static int count(MainActivity main) {
    return ((RecyclerView) main.findViewById(R.id.todo_recycler_view)).getAdapter().getItemCount();
  }

  @Test
  public void addCompleteUndoAndFilterByTag() {
    add("Write report #work", false);
    add("Pay rent", true);
    MainActivity main = openMain(null).get();
    assertEquals("Pay rent", text(main, 0));

    EditText input = (EditText) main.findViewById(R.id.new_todo_et);
    // With the input still empty, the click only shows a toast asking for content, and the count
    // stays 2.
    main.findViewById(R.id.new_todo_btn).performClick();
    assertEquals(main.getString(R.string.android_todo_content_of_todo), ShadowToast.getTextOfLatestToast());
    assertEquals(2, count(main));
    input.setText("Buy milk #home");
    main.findViewById(R.id.new_todo_btn).performClick();
    assertEquals(3, count(main));
    assertEquals("Buy milk #home", text(main, 1));

    row(main, 1).findViewById(R.id.todo_check_cb).performClick();
    assertEquals(2, count(main));
    assertEquals(1, TodoRepository.getInstance().getCompletedTodos().size());
    shadowOf(Looper.getMainLooper()).idle();
    main.findViewById(android.support.design.R.id.snackbar_action).performClick();
    assertEquals(3, count(main));
    assertTrue(TodoRepository.getInstance().getCompletedTodos().isEmpty());

    // Row 2 is "Write report #work". Its tags view holds a clickable span per tag, and calling the
    // first span's onClick filters the list to that tag: one row, with "work" in the bottom bar
    // until it is closed.
    TextView tags = (TextView) row(main, 2).findViewById(R.id.todo_tags_tv);
    Spanned spanned = (Spanned) tags.getText();
    spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(tags);
    assertEquals(1, count(main));
    assertEquals("work", ((TextView) main.findViewById(R.id.bottom_tag_tv)).getText().toString());
    main.findViewById(R.id.iv_tag_close).performClick();
    assertEquals(3, count(main));

    row(main, 1).performClick();
    Intent edit = shadowOf(main).getNextStartedActivity();
    assertEquals(EditTodoActivity.class.getName(), edit.getComponent().getClassName());
  }

  @Test
  public void shimmerAndDeleteFromTheIntent() {
    Todo first = add("First", false);
    Todo second = add("Second", false);
    ActivityController<MainActivity> controller =
        openMain(new Intent().putExtra("shimmer_todo_uuid", second.getUuid()));
    MainActivity main = controller.get();
    assertTrue(row(main, 0).isActivated());
    assertFalse(row(main, 1).isActivated());

    controller.newIntent(new Intent().putExtra("delete_todo_uuid", first.getUuid()));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, count(main));
    assertEquals("Second", text(main, 0));
    assertTrue(((Todo) TodoRepository.getInstance().get(first.getUuid())).isDeleted());
  }

  @Test
  public void dragReordersAndKeepsTheOrder() {
    add("One", false);
    add("Two", false);
    add("Three", false);
    MainActivity main = openMain(null).get();
    RecyclerView list = (RecyclerView) main.findViewById(R.id.todo_recycler_view);
    String top = text(main, 0);
    View first = row(main, 0);
    // x and y are the centre of the first row, in its own coordinates, which match the list's
    // because it is at the top.
    float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // Holds the press for a second of looper time, so the long press registers before any move.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    for (int i = 1; i <= 10; i++) {
      // Each move is 20 ms later and one eighth of a row height lower than the last. After ten
      // moves the finger is 1.25 rows down, past the middle of the next row, which is where the up
      // event ends too.
      list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i * 20, MotionEvent.ACTION_MOVE, x, y + i * first.getHeight() / 8f, 0));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + 1.25f * first.getHeight(), 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(top, text(main, 1));
    // The repository order changed as well, so the drop is stored and not only shown.
    assertEquals(top, TodoRepository.getInstance().getTodos().get(1).getDescription());
  }
}
