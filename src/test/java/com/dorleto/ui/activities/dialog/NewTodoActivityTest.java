package com.dorleto.ui.activities.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.ui.TodoListFragmentTest;
import com.dorleto.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Quick add: text shared to the app (or the bottom bar's long press) becomes a todo. */
@RunWith(RobolectricTestRunner.class)
public class NewTodoActivityTest {
  @Test
  public void sharedTextBecomesATodo() {
    Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Call mom\n");
    // Limiting the share to this package means resolveActivity can only answer with this app's own
    // handler.
    share.setPackage(RuntimeEnvironment.getApplication().getPackageName());
    assertEquals(NewTodoActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
        .resolveActivity(share, 0).activityInfo.name);
    NewTodoActivity activity = Robolectric.buildActivity(NewTodoActivity.class, share).setup().get();
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    // The shared text ends in a newline, but the field holds it without one, so the text is
    // trimmed before it is shown.
    assertEquals("Call mom", ((EditText) dialog.getCustomView()).getText().toString());
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    assertTrue(activity.isFinishing());
    assertEquals("Call mom", TodoRepository.getInstance().getTodos().get(0).getDescription());
  }

  @Test
  public void bottomBarLongPressOpensItAndEmptyTextIsRefused() {
    // The long-press intent is taken from MainActivity's queue of started activities and used to
    // build NewTodoActivity here.
    MainActivity main = TodoListFragmentTest.openMain(null).get();
    main.findViewById(R.id.todo_tab).performLongClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    NewTodoActivity activity = Robolectric.buildActivity(NewTodoActivity.class, intent).setup().get();
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    assertEquals(activity.getString(R.string.android_todo_content_of_todo), ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    assertTrue(TodoRepository.getInstance().getTodos().isEmpty());
    dialog.getActionButton(DialogAction.NEGATIVE).performClick();
    // Finishing after the negative click is checked only once the queued main-thread work has run.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }
}
