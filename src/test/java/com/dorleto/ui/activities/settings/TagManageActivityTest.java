package com.dorleto.ui.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.tag.TagManager;
import com.dorleto.todo.Todo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tags of the todos' "#tag" words, and deleting one from the tag list. */
@RunWith(RobolectricTestRunner.class)
public class TagManageActivityTest {
  @Test
  public void deleteIconRemovesTheTag() {
    TodoRepository.getInstance().add(new Todo("Read #books", false));
    TodoRepository.getInstance().add(new Todo("Run #sport #morning", false));
    TagManageActivity activity = Robolectric.buildActivity(TagManageActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
    // Three rows, one for each distinct tag in the two descriptions.
    assertEquals(3, list.getAdapter().getItemCount());

    View delete = list.getChildAt(0).findViewById(R.id.todo_delete);
    int[] at = new int[2];
    delete.getLocationInWindow(at);
    int[] origin = new int[2];
    list.getLocationInWindow(origin);
    // Touch coordinates are relative to the list, so the list's window offset is subtracted from
    // the icon's, and half the icon's size is added to aim at its centre.
    float x = at[0] - origin[0] + delete.getWidth() / 2f, y = at[1] - origin[1] + delete.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    // A DOWN and an UP at the same point, 50 ms apart, make a tap. The list routes it to the icon
    // rather than the test calling the icon directly.
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    assertEquals(2, list.getAdapter().getItemCount());
    assertEquals("morning", TagManager.getInstance().getTags().get(0).getName());
    assertEquals(2, TagManager.getInstance().getTags().size());
  }
}
