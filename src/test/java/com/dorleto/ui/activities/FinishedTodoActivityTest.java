package com.dorleto.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.GoalPreferenceKeys;
import com.dorleto.todo.Todo;
import com.dorleto.ui.TodoListFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Completed and deleted todos, opened from the todo page's menu; the trash is a Pro feature. */
@RunWith(RobolectricTestRunner.class)
public class FinishedTodoActivityTest {
  /**
   * Idles first so adapter updates from the last action land. It then reads the count from the
   * list inside the fragment at that index in the fragment manager.
   */
  static int rows(FinishedTodoActivity activity, int listIndex) {
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(listIndex)
        .getView().findViewById(R.id.finished_todo_recycler_view);
    return list.getAdapter().getItemCount();
  }

  @Test
  public void listsCompletedTodosAndEmptiesTheTrashForPro() {
    Todo done = new Todo("Done", false);
    Todo gone = new Todo("Gone", false);
    TodoRepository.getInstance().add(done);
    TodoRepository.getInstance().add(gone);
    TodoRepository.getInstance().setCompleted(done.getUuid(), true);
    TodoRepository.getInstance().delete(gone, true);
    MainActivity main = TodoListFragmentTest.openMain(null).get();
    shadowOf(main).clickMenuItem(R.id.menu_item_completed_todos);
    Intent intent = shadowOf(main).getNextStartedActivity();
    FinishedTodoActivity activity = Robolectric.buildActivity(FinishedTodoActivity.class, intent).setup().get();
    assertEquals(1, rows(activity, 0));

    Spinner spinner = (Spinner) activity.findViewById(R.id.toolbar_spinner);
    spinner.setSelection(1);
    shadowOf(Looper.getMainLooper()).idle();
    // The selection went back to 0, so the trash can't be opened without Pro.
    assertEquals(0, spinner.getSelectedItemPosition());
    assertEquals(activity.getString(R.string.core_messages_pro_notice),
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

    // Grants Pro for a day, so the same selection now stays on the trash.
    AccountSettings.setProExpiresTime(DateUtils2.fromMillis(System.currentTimeMillis() + 86400000L));
    spinner.setSelection(1);
    assertEquals(1, rows(activity, 1));
    shadowOf(activity).clickMenuItem(R.id.empty_todo_item);
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    assertEquals(0, rows(activity, 1));
    assertTrue(TodoRepository.getInstance().getDeletedTodos().isEmpty());
    assertNotNull(GoalPreferenceKeys.getLastEmptyTrashAt());
    assertFalse(TodoRepository.getInstance().getCompletedTodos().isEmpty());

    // A pull down on the completed list, at its top, closes the screen.
    spinner.setSelection(0);
    assertEquals(1, rows(activity, 0));
    View root = activity.getWindow().getDecorView();
    long t = SystemClock.uptimeMillis();
    // Down at y 300, then thirty moves of 20 px each 10 ms apart reach y 900, and the up event
    // follows there: a 600 px pull sent to the window's decor view.
    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
    for (int i = 1; i <= 30; i++) {
      root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + i * 20, 0));
    }
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 900, 0));
    assertTrue(activity.isFinishing());
  }
}
