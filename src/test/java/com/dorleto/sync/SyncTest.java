package com.dorleto.sync;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.GoalPreferenceKeys;
import com.dorleto.stubserver.StubServer;
import com.dorleto.sync.response.dorleto.FastSyncResponse;
import com.dorleto.sync.response.dorleto.LoginResponse;
import com.dorleto.todo.Todo;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.utils.GlobalContext;
import com.google.gson.Gson;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static com.dorleto.ui.StatisticsFragmentTest.openStatPage;
import static com.dorleto.ui.StatisticsFragmentTest.waitText;
import static com.dorleto.utils.stathelper.StatPeriodsTest.addPomo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two installs of the app (each test method starts with empty app data) share one account.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncTest extends ServerTest {
  /**
   * Set by a_ and read by b_. It is static because JUnit makes a new instance for each method.
   */
  private static String email;
  /**
   * Static so that b_ can look up the same uuids a_ uploaded.
   */
  private static Todo todo = new Todo("Write the report", false);
  private static Todo deleted = new Todo("Old idea", false);
  private static Pomo pomo = new Pomo("Report draft");

  private static void launchWithSync() {
    // Both flags are set before the activity is built, so MainActivity starts with a launch sync
    // pending and the tutorial already marked finished.
    AppSettings.setNeedsLaunchSync(true);
    AppSettings.setTutorialFinished(true);
    Robolectric.buildActivity(MainActivity.class).setup();
  }

  @Test
  public void a_firstInstallSendsItsTodosPomosAndGoals() {
    email = register("fay");
    TodoRepository.getInstance().add(todo);
    TodoRepository.getInstance().add(deleted);
    TodoRepository.getInstance().delete(deleted, false);
    PomoRepository.getInstance().add(pomo);
    GoalPreferenceKeys.setDayGoal(5);
    launchWithSync();
    // The upload counts as finished once neither repository has dirty objects left.
    await(() -> TodoRepository.getInstance().getDirtyList().isEmpty()
        && PomoRepository.getInstance().getDirtyList().isEmpty());
  }

  @Test
  public void b_freshInstallGetsThemAfterSigningIn() {
    // Logs in to the account a_ created, with the shared password.
    ServerTest.<LoginResponse>call(cb -> SyncClient.getInstance().login(cb, email, PASSWORD));
    assertTrue(AccountSettings.isLoggedIn());
    launchWithSync();
    await(() -> TodoRepository.getInstance().get(todo.getUuid()) != null);
    assertEquals("Write the report", TodoRepository.getInstance().getTodos().get(0).getDescription());
    assertEquals(1, TodoRepository.getInstance().getDeletedTodos().size());
    assertNotNull(PomoRepository.getInstance().findByUuid(pomo.getUuid()));
    assertEquals(5, GoalPreferenceKeys.getDayGoal());
  }

  @Test
  public void c_statisticsOfASignedInAccountShowTheSyncedPomos() throws Exception {
    // A fresh account, so the statistics count only the pomos added in this method.
    register("gus");
    addPomo("Read", Calendar.getInstance());
    MainActivity main = openStatPage();
    View page = main.getPageController().getStatFragment().getView();
    assertEquals("1", waitText(page, R.id.tv_total, "1"));
    addPomo("Write", Calendar.getInstance());
    // The second pomo goes up through a fast sync. The wait needs both the sync flag to drop and
    // no dirty pomo to remain.
    main.startFastSync();
    await(() -> !GlobalContext.isFastSyncing() && PomoRepository.getInstance().getDirtyList().isEmpty());
    ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
    // Paging to item 0 and back to item 2 is what the test relies on to bring up the new total of
    // 2.
    pager.setCurrentItem(0);
    pager.setCurrentItem(2);
    assertEquals("2", waitText(page, R.id.tv_total, "2"));
  }

  /**
   * The objects text is spliced in raw after last_sync, so it must be empty or start with a comma.
   * For example, reply("") parses {"last_sync":"<now>"}.
   */
  private static FastSyncResponse reply(String objects) {
    return new Gson().fromJson("{\"last_sync\":\"" + DateUtils2.now() + "\"" + objects + "}",
        FastSyncResponse.class);
  }

  @Test
  public void d_repliesWithoutSomePartsStillFinishTheSync() {
    FastSyncResponse noObjects = reply("");
    // A reply with no objects part must still finish the sync: no view refresh is asked for, and a
    // last-sync time is stored.
    noObjects.doIfNotError();
    assertFalse(noObjects.needRefreshTodoView() || noObjects.needRefreshStatView());
    assertNotNull(AppSettings.getLastSync());

    Pomo pending = new Pomo("Not stored here");
    AppSettings.addPendingUuid(pending.getUuid());
    reply(",\"objects\":{\"todo_order\":{\"updated_at\":\"" + DateUtils2.now() + "\"},"
        + "\"pomos\":{\"" + pending.getUuid() + "\":" + new Gson().toJson(pending) + "}}").doIfNotError();
    assertNull(PomoRepository.getInstance().findByUuid(pending.getUuid()));
  }

  @Test
  public void e_anOlderCopyOfATodoLeavesTheKeptOnesReminder() {
    Todo kept = new Todo("Call Ann", false);
    TodoRepository.getInstance().add(kept);
    Todo older = new Todo(kept);
    older.setUpdatedAt(DateUtils2.fromMillis(0));
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_YEAR, 1);
    older.setRemindTime(DateUtils2.toIsoString(tomorrow));
    reply(",\"objects\":{\"todos\":{\"" + kept.getUuid() + "\":" + new Gson().toJson(older) + "}}")
        .doIfNotError();
    AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
  }

  @Test
  public void f_aLaunchSyncThatFailedRunsAgainOnTheNextResume() {
    register("hal");
    // Port 1 on loopback makes the launch sync's request fail.
    AppSettings.setBackendUrl("http://127.0.0.1:1/");
    AppSettings.setNeedsLaunchSync(true);
    AppSettings.setTutorialFinished(true);
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    View bar = main.get().findViewById(R.id.top_progressBar);
    // The progress bar hiding marks the end of the failed sync, which must leave no fast sync
    // running.
    await(() -> bar.getVisibility() == View.GONE);
    assertFalse(GlobalContext.isFastSyncing());
    AppSettings.setBackendUrl(StubServer.getUrl());
    // Pausing and resuming with the working URL back in place must run the pending launch sync and
    // clear needsLaunchSync.
    main.pause().resume();
    await(() -> !AppSettings.needsLaunchSync() && !GlobalContext.isFastSyncing() && bar.getVisibility() == View.GONE);
  }
}
