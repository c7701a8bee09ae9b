package com.dorleto.ui.activities;

import static com.dorleto.sync.ServerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;

import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.repository.BaseRepository;
import com.dorleto.setting.AppSettings;
import com.dorleto.tag.TagManager;
import com.dorleto.todo.Todo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDataBaseActivityTest {
  @Test
  public void upgradeMovesTheEarlierStoreIntoTheRepositories() throws Exception {
    Todo read = new Todo("Read #book", false);
    Todo run = new Todo("Run", false, true);
    Todo sub = new Todo("Chapter 1", false);
    sub.setParentUuid(read.getUuid());
    Pomo pomo = new Pomo("Read #book", "2024-05-01T08:00:00.000Z", "2024-05-01T08:25:00.000Z", null, null, null, null);
    Gson gson = new Gson();
    // commit writes synchronously, so every value is stored before the activity is built.
    RuntimeEnvironment.getApplication().getSharedPreferences(BaseRepository.EARLIER_STORE, Context.MODE_PRIVATE).edit()
        .putString("todos", gson.toJson(Arrays.asList(read, run, sub)))
        .putString("todo_order", gson.toJson(Arrays.asList(run.getUuid(), read.getUuid())))
        .putString("pomos", gson.toJson(Arrays.asList(pomo, new Pomo("Write"))))
        .putString("tags", gson.toJson(Arrays.asList("work")))
        .commit();
    // The flag must start false, or the assertions after the upgrade would show nothing.
    assertFalse(AppSettings.isDatabaseUpgraded());

    ActivityController<UpgradeDataBaseActivity> controller = Robolectric.buildActivity(UpgradeDataBaseActivity.class).setup();
    UpgradeDataBaseActivity upgrade = controller.get();
    Configuration turned = new Configuration(upgrade.getResources().getConfiguration());
    turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // Rotating mid-upgrade; assertSame then shows the same activity instance survives the
    // configuration change.
    controller.configurationChange(turned);
    assertSame(upgrade, controller.get());
    await(controller.get()::isFinishing);

    assertTrue(AppSettings.isDatabaseUpgraded());
    assertEquals(MainActivity.class.getName(),
        shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    TodoRepository todos = TodoRepository.getInstance();
    assertEquals(3, todos.count());
    assertEquals(Arrays.asList(run.getUuid(), read.getUuid()), todos.getOrder());
    assertEquals(Arrays.asList(sub), ((Todo) todos.get(read.getUuid())).getSubTodos());
    assertEquals(2, PomoRepository.getInstance().count());
    assertEquals("Read #book", ((Pomo) PomoRepository.getInstance().findByUuid(pomo.getUuid())).getDescription());
    // Two tags are expected even though the stored tag list held only one.
    assertEquals(2, TagManager.getInstance().getTags().size());
    assertEquals(3, todos.getDirtyList().size());
    assertTrue(RuntimeEnvironment.getApplication()
        .getSharedPreferences(BaseRepository.EARLIER_STORE, Context.MODE_PRIVATE).getAll().isEmpty());
  }
}
