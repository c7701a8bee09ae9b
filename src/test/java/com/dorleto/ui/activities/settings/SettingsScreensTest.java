/*
 * Drives the settings activities by finding preference rows in the fragment's RecyclerView,
 * clicking them or moving their seek bars, and reading the results back through the settings
 * classes. Shared helpers lay out the list, sign in with or without Pro, and open an activity with
 * the main looper idled. The tests cover moving between pages and the pomo length sent to a watch.
 * They also cover Pro-only rows, ringtone picking, the restart on a dark-theme change, goals and
 * the watch switch.
 */
package com.dorleto.ui.activities.settings;

import static com.dorleto.sync.ServerTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.util.PayloadBuilder;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AlarmSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.GoalPreferenceKeys;
import com.dorleto.setting.PomoSettings;
import com.dorleto.setting.SeekBarPreference;
import com.dorleto.ui.activities.AboutActivity;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.ui.activities.settings.custom.SimpleSettingActivity;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The settings pages: each row changes what the app reads, and the Pro rows keep their check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
  /**
   * Returns the item view for a preference key from the fragment in fragment_holder. A measure and
   * layout pass must happen first, or the list has bound no view holders and
   * findViewHolderForAdapterPosition returns null. The 1000 by 3000 bounds decide how many rows
   * get holders; a key laid out beyond them would make this helper throw.
   */
  static View row(AppCompatActivity activity, String key) {
    PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    RecyclerView list = fragment.getListView();
    list.measure(0, 0);
    list.layout(0, 0, 1000, 3000);
    int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  static SeekBar seekBar(AppCompatActivity activity, String key) {
    // The SeekBar is taken as child 0 of the row's seekBarPrefBarContainer.
    return (SeekBar) ((ViewGroup) row(activity, key).findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
  }

  /**
   * Setting a token signs the user in; pro sets a far-off expiry string, while false clears the
   * expiry with null.
   */
  static void signIn(boolean pro) {
    AccountSettings.setToken("token");
    AccountSettings.setProExpiresTime(pro ? "2999-01-01T00:00:00.000Z" : null);
  }

  static <T extends Activity> T open(Class<T> type, Intent intent) {
    T activity = Robolectric.buildActivity(type, intent).setup().get();
    // Idling runs the work that setup posted to the main looper, so the preference fragment and
    // its rows exist before row() is called.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void settingsRowsOpenTheirPages() {
    SettingsActivity settings = open(SettingsActivity.class, null);
    row(settings, "settings_pomo").performClick();
    assertEquals(PomoPrefActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    row(settings, "settings_help").performClick();
    Intent help = shadowOf(settings).getNextStartedActivity();
    // The help row passes page 2 in PAGE_INTENT; the -1 default makes a missing extra fail the
    // check.
    assertEquals(2, help.getIntExtra(SimpleSettingActivity.PAGE_INTENT, -1));

    SimpleSettingActivity helpPage = open(SimpleSettingActivity.class, help);
    row(helpPage, "help_about").performClick();
    assertEquals(AboutActivity.class.getName(), shadowOf(helpPage).getNextStartedActivity().getComponent().getClassName());

    // The account page is opened while signed in, so the logout row has a session to clear.
    signIn(false);
    SimpleSettingActivity account = open(SimpleSettingActivity.class, SimpleSettingActivity.accountIntent(settings));
    row(account, "account_logout").performClick();
    assertFalse(AccountSettings.isLoggedIn());
  }

  @Test
  public void pomoLengthIsTheNextPomosAndGoesToTheWatchOnLeaving() throws Exception {
    signIn(true);
    // Wear must be on in the default preferences for leaving the page to send anything.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean(AppSettings.WEAR, true).commit();
    // The test empties Wearable's static outbox and node lists so that no earlier test can affect
    // them, and the single "watch" node gives the message a target.
    Wearable.outbox.clear();
    Wearable.connectedNodes.clear();
    Wearable.connectedNodes.add("watch");
    ActivityController<PomoPrefActivity> controller = Robolectric.buildActivity(PomoPrefActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    // Progress is zero-based, so progress 29 stores a duration of 30; the goal page below maps 11
    // to 12 the same way.
    seekBar(controller.get(), PomoSettings.POMO_DURATION).setProgress(30 - 1);
    assertEquals(30, PomoSettings.getPomoDuration());

    // The message is sent on leaving the page and reaches the outbox asynchronously, hence the
    // await.
    controller.pause().stop().destroy();
    await(() -> !Wearable.outbox.isEmpty());
    MessageEvent sent = Wearable.outbox.get(0);
    assertEquals("/duration-info", sent.getPath());
    // The payload carries three durations in order: the new 30, then 5 and 15.
    assertArrayEquals(new int[]{30, 5, 15}, PayloadBuilder.parseDurations(sent.getData()));
  }

  @Test
  public void proRowsRefuseAnAccountWithoutPro() {
    signIn(false);
    PomoPrefActivity pomo = open(PomoPrefActivity.class, null);
    // Without Pro, tapping infinite mode shows a dialog and leaves the setting off.
    row(pomo, AppSettings.INFINITE_MODE).performClick();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertFalse(AppSettings.isInfiniteMode());
    // Lock screen is disabled, and the block-apps row starts nothing.
    assertFalse(row(pomo, AppSettings.LOCK_SCREEN).isEnabled());
    row(pomo, "block_apps_settings").performClick();
    assertNull(shadowOf(pomo).getNextStartedActivity());

    // After a full logout the page is reopened, and even the duration row is disabled.
    AccountSettings.logout();
    pomo = open(PomoPrefActivity.class, null);
    assertFalse(row(pomo, PomoSettings.POMO_DURATION).isEnabled());
  }

  @Test
  public void pickedRingtoneIsStoredAndAnEmptyPickIsSilent() {
    SoundsSettingActivity sounds = open(SoundsSettingActivity.class, null);
    row(sounds, AlarmSettings.RINGTONE_URI).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(sounds).getNextStartedActivityForResult();
    assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
    // The picker is started for result with request code 123, and the results below are fed back
    // under the same code.
    assertEquals(123, pick.requestCode);
    Uri tone = Uri.parse("content://media/internal/audio/media/7");
    sounds.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
    assertEquals(tone, AlarmSettings.getAlarmUri());
    // An OK result without EXTRA_RINGTONE_PICKED_URI switches sound off.
    sounds.onActivityResult(123, Activity.RESULT_OK, new Intent());
    assertFalse(AlarmSettings.isSoundEnabled());
  }

  @Test
  public void darkThemeChangeRestartsTheMainScreen() {
    Context context = RuntimeEnvironment.getApplication();
    // A one-element array lets the anonymous receiver increase a count held by the enclosing
    // method.
    int[] finishRequests = {0};
    LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        finishRequests[0]++;
      }
    }, new IntentFilter("com.dorleto.ui.activities.MainActivity.filter_finish_self"));
    DisplaySettingActivity display = open(DisplaySettingActivity.class, null);
    row(display, AppSettings.DARK_THEME).performClick();
    assertTrue(AppSettings.isDarkTheme());
    row(display, "bottom_guide").performClick();
    assertFalse(com.dorleto.setting.PomoSettings.isBottomGuideEnabled());
    // Back after the theme change must send exactly one finish broadcast and start MainActivity
    // again. idleFor moves the clock on 500 ms so that delayed main-thread work runs before the
    // checks.
    display.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(1, finishRequests[0]);
    assertEquals(MainActivity.class.getName(), shadowOf(display).getNextStartedActivity().getComponent().getClassName());

    // A page opened after the change draws row titles in white, showing the dark theme is in
    // effect.
    DisplaySettingActivity dark = open(DisplaySettingActivity.class, null);
    assertEquals("Display", dark.getTitle().toString());
    assertEquals(Color.WHITE, ((TextView) row(dark, AppSettings.DARK_THEME).findViewById(android.R.id.title)).getCurrentTextColor());
  }

  @Test
  public void goalAndWatchPagesStoreTheirValues() {
    Context context = RuntimeEnvironment.getApplication();
    SimpleSettingActivity goals = open(SimpleSettingActivity.class, SimpleSettingActivity.goalIntent(context));
    seekBar(goals, GoalPreferenceKeys.GOAL_DAY).setProgress(12 - 1);
    assertEquals(12, GoalPreferenceKeys.getDayGoal());
    // Setting the day goal also records when it was updated.
    assertNotNull(GoalPreferenceKeys.getDayGoalUpdatedAt());

    SimpleSettingActivity watch = open(SimpleSettingActivity.class, SimpleSettingActivity.smartDeviceIntent(context));
    row(watch, AppSettings.WEAR).performClick();
    assertTrue(AppSettings.isWearEnabled());
  }

  @Test
  public void aGoalSetBeforeItsRowIsShownIsStored() {
    Context context = RuntimeEnvironment.getApplication();
    // The screen is inflated from pref_goal with no activity, so no row view is ever bound and
    // setValue alone must store the goal.
    PreferenceScreen goals = new android.support.v7.preference.PreferenceManager(context)
        .inflateFromResource(context, R.xml.pref_goal, null);
    ((SeekBarPreference) goals.findPreference(GoalPreferenceKeys.GOAL_DAY)).setValue(12);
    assertEquals(12, GoalPreferenceKeys.getDayGoal());
  }
}
