package com.dorleto.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.AlarmClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import tourguide.tourguide.TourGuide;

import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.data.LocalStore;
import com.dorleto.pomo.Pomo;
import com.dorleto.pomo.PomoListAdapter;
import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.data.TodoUpdater;
import com.dorleto.service.ServiceHelper;
import com.dorleto.setting.AlarmSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.setting.SyncFlagSettings;
import com.dorleto.todo.Todo;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.ui.activities.helper.DecorViewHelper;
import com.dorleto.ui.activities.settings.SettingsActivity;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.ActivityUtils;
import com.dorleto.utils.CalendarDay;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.sync.LifecycleAware;
import com.dorleto.utils.sync.SyncBuilder;
import com.dorleto.utils.sync.SyncListener;
import com.dorleto.utils.prefs.ResourceStrings;
import com.dorleto.views.ActivityStyler;
import com.dorleto.views.CircleView;
import com.dorleto.views.MenuIconSpan;
import com.dorleto.views.PopupHelper;
import com.dorleto.views.circle.PomoCircleController;
import com.dorleto.views.listview.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RunningActivity extends BaseActivity2
  implements LifecycleAware.SyncCallback, PomoCircleController.PomoCircleCallback {
    /**
     * Never assigned in this class; inject(this) in onCreate is the only call that receives the
     * activity before onResume and onPause use this field.
     */
    LifecycleAware lifecycleHelper;
    @BindView(R.id.circle_view)
    CircleView circleView;
    @BindView(R.id.main_scroll_view)
    ScrollView mainScrollView;
    @BindView(R.id.pin_todo_btn_iv)
    ImageView pinTodoBtnIv;
    @BindView(R.id.pin_todo_desc_tv)
    TextView pinTodoDescTv;
    @BindView(R.id.running_header_view)
    LinearLayout runningHeaderView;
    @BindView(R.id.activity_running_list_view)
    ListViewForScrollView todayListView;
    @BindView(R.id.today_pomo_empty_layout)
    RelativeLayout todayPomoEmptyLayout;
    @BindView(R.id.today_pomo_list_layout)
    LinearLayout todayPomoListLayout;
    private Toolbar toolbar;
    private PomoCircleController circleController;

    private TextView todayDescTv;
    private TextView todayPomoNumTv;

    private PomoListAdapter todayPomoAdapter;
    /**
     * Snapshot loaded by refreshData; findPinnedTodo reads it without going back to the
     * repository.
     */
    private List<Todo> pendingTodos;
    /**
     * Null until the options menu is first built, which is why the state callbacks check it before
     * use.
     */
    private MenuItem giveUpMenuItem;
    private MenuItem muteMenuItem;
    private TourGuide tutorial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running);
        this.toolbar = ActivityStyler.setupToolbar(this);

        ButterKnife.bind(this);
        todayDescTv = (TextView) findViewById(R.id.today_desc_tv);
        todayPomoNumTv = (TextView) findViewById(R.id.today_pomo_num_tv);

        todayPomoAdapter = new PomoListAdapter(this, R.layout.list_row_running_item, buildTodayPomos());
        todayListView.setAdapter(todayPomoAdapter);
        todayListView.setDivider(null);
        circleController = new PomoCircleController(circleView, this, this);
        DecorViewHelper.apply(getWindow().getDecorView());

        // Runs once after the first layout, when the heights are known, and stretches the
        // empty-state view over the rest of the screen: with a 1920 px screen, a 168 px toolbar
        // and a 600 px header, it gets a minimum height of 1152 px.
        todayPomoEmptyLayout.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    todayPomoEmptyLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    todayPomoEmptyLayout.setMinimumHeight(GlobalContext.getScreenHeight()
                        - toolbar.getHeight() - runningHeaderView.getHeight());
                }
            });

        SyncBuilder.builder()
            .localStore(new LocalStore(getApplicationContext()))
            .syncListener(new SyncListener(this))
            .build()
            .inject(this);

        if (GlobalContext.isFirstLaunch()) {
            circleView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        circleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The focus overlay is sized from circleView.getCirRadius(), which is read
                        // here after the first layout pass.
                        tutorial = TourGuide.init(RunningActivity.this)
                            .with(TourGuide.Technique.Click)
                            .setPointer(null)
                            .setToolTip(SyncFlagSettings.createTarget(
                                R.string.tutorial_quick_pomo,
                                R.string.tutorial_quick_pomo_description, null)
                                .setShadow(true).setButtonVisible(false)
                            )
                            .setOverlay(SyncFlagSettings.createFocus(circleView.getCirRadius()))
                            .playOn(circleView);

                        circleController.update();
                        // Clicks on the circle stay off while the demo plays and come back in
                        // showSubmitTutorial; the demo starts 800 ms after the tooltip appears.
                        circleView.setClickable(false);
                        new Handler().postDelayed(
                            this::startDemo,
                            800
                        );
                    }

                    void startDemo() {
                        circleController.playDemo(this::showSubmitTutorial);
                    }

                    // Runs when the demo ends: finishPomo is called, the first tooltip is cleaned
                    // up, and the same guide is shown on the circle again with the submit hint and
                    // a click handler.
                    void showSubmitTutorial() {
                        ActivityHelper.finishPomo(RunningActivity.this);
                        tutorial.cleanUp();
                        tutorial
                            .setToolTip(SyncFlagSettings.createTarget(
                                R.string.tutorial_submit,
                                R.string.tutorial_submit_description, this::onSubmitTutorialClicked)
                                .setShadow(true)
                            )
                            .playOn(circleView);
                        circleView.setClickable(true);
                    }

                    // Tapping the submit tooltip opens the submit screen through the same
                    // showSubmitPomo callback the controller uses.
                    void onSubmitTutorialClicked(TourGuide tutorial) {
                        showSubmitPomo();
                    }
                }
            );
        }

        todayListView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    todayListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Posted to the ScrollView's queue so that it runs after this layout pass and
                    // puts the view back at its top.
                    mainScrollView.post(this::scrollToTop);
                }

                void scrollToTop() {
                    mainScrollView.scrollTo(0, 0);
                }
            }
        );

        // Also run from onNewIntent, so an intent that reaches an existing instance is handled the
        // same way.
        handleLaunchIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which handleLaunchIntent reads.
        setIntent(intent);
        handleLaunchIntent();
    }

    private void handleLaunchIntent() {

        if (!TextUtils.isEmpty(getIntent().getAction())) {
            if (getIntent().getAction().equals("com.dorleto.action.START_POMO")) {
                // A start request acts only when the state is idle or resting; otherwise it is
                // dropped without a message.
                if (canStartPomo()) {
                    circleController.start();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (AlarmClock.ACTION_SET_TIMER.equals(getIntent().getAction())) {
                    // Without EXTRA_LENGTH the configured pomo duration, cast to int, is used; an
                    // invalid length shows a toast instead of starting.
                    int duration = getIntent().getIntExtra(AlarmClock.EXTRA_LENGTH,
                        (int) PomoSettings.getPomoDuration());

                    if (!PomoSettings.isValidDuration(duration)) {
                        Toast.makeText(this, ResourceStrings.get(
                            R.string.core_pomo_pomo_duration), Toast.LENGTH_SHORT).show();
                    } else {
                        circleController.startWithDuration(duration);
                    }
                }
            }
        }
    }

    public static boolean canStartPomo() {
        return PomoSettings.isIdle()
            || PomoSettings.isResting();
    }

    public void stopTimer() {
        circleController.stop();
    }

    public void refreshData() {
        todayPomoAdapter.setData(buildTodayPomos());
        todayDescTv.setText(DateUtils.formatDateTime(this, System.currentTimeMillis(),
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));

        // This count comes from the repository and can exceed the number of rows, since
        // buildTodayPomos merges repeated pomos into one row.
        todayPomoNumTv.setText(String.valueOf(
                PomoRepository.getInstance().countPomos(new CalendarDay(Calendar.getInstance()))));

        todayPomoListLayout.setVisibility(todayPomoAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        todayPomoEmptyLayout.setVisibility(todayPomoAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        pendingTodos = loadPendingTodos();
        updatePinnedTodo();

        // On first launch the circle is not updated here; the tutorial's layout callback updates
        // it before the demo.
        if (!GlobalContext.isFirstLaunch()) {
            circleController.update();
        }
    }

    private void updatePinnedTodo() {
        final Todo pinned = findPinnedTodo();

        if (pinned != null) {
            pinTodoDescTv.setText(pinned.getDescription());
            pinTodoBtnIv.setVisibility(View.VISIBLE);
            pinTodoDescTv.setMaxWidth((int) (GlobalContext.getScreenWidth() * 0.6));
        } else {
            pinTodoDescTv.setText(R.string.core_pomo_pinned_todo_will_show_here);
            pinTodoBtnIv.setVisibility(View.GONE);
            pinTodoDescTv.setMaxWidth(Integer.MAX_VALUE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalContext.setRunningActivity(this);
        applyTheme(PomoSettings.isResting());
        refreshData();
        lifecycleHelper.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalContext.setRunningActivity(null);
        lifecycleHelper.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        circleController.release();
    }

    @OnClick(R.id.pin_todo_btn_iv)
    void onPinTodoViewClicked() {
        Todo pinned = findPinnedTodo();
        if (pinned != null) {
            TodoUpdater.setCompleted(pinned, true);
            pinned.setCompleted(true);
            updatePinnedTodo();
        }
    }

    @Override
    public void onIdle() {
        // The menu is rebuilt on each state change because the give-up item's visibility and title
        // depend on the state.
        setupMenu(toolbar.getMenu());
        ActivityUtils.refresh(this);
        applyTheme(false);
        if (giveUpMenuItem != null) {
            giveUpMenuItem.setVisible(false);
        }
    }

    @Override
    public void onRunning(boolean isPomo) {
        setupMenu(toolbar.getMenu());
        ActivityUtils.refresh(this);
        // When the running phase is not a pomo, the white-text theme is applied.
        applyTheme(!isPomo);
        if (giveUpMenuItem != null) {
            giveUpMenuItem.setVisible(true);
        }
    }

    @Override
    public void showSubmitPomo() {
        setupMenu(toolbar.getMenu());
        startActivity(new Intent(this, SubmitPomoActivity.class));
    }

    @Override
    public void onGiveUpAvailable() {
        if (giveUpMenuItem != null) {
            giveUpMenuItem.setVisible(true);
        }
    }

    @Override
    public void onQuickStart() {
        // Quick start acts only from idle.
        if (PomoSettings.isIdle()) {
            PopupHelper.show(this);
            circleController.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Going back closes this screen and opens MainActivity in its place.
        super.onBackPressed();
        finish();
        startActivity(MainActivity.createIntent(this));
    }

    // region Menu item selected

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupMenu(menu);
        return true;
    }

    private void setupMenu(Menu menu) {
        // Clearing first keeps items from doubling when the menu is rebuilt, and each rebuild
        // starts from fresh titles, so the icon prefix is added only once.
        menu.clear();
        getMenuInflater().inflate(R.menu.running_activity_menu, menu);
        giveUpMenuItem = menu.findItem(R.id.give_up_pomo);
        muteMenuItem = menu.findItem(R.id.mute);
        MenuItem settingItem = menu.findItem(R.id.menu_item_setting);

        giveUpMenuItem.setVisible(!PomoSettings.isIdle());
        // While resting, the give-up item is retitled for dropping the rest.
        if (PomoSettings.isResting()) {
            giveUpMenuItem.setTitle(R.string.core_pomo_drop_rest);
        }
        setMenuIcon(giveUpMenuItem, R.drawable.menu_drop);
        setMenuIcon(settingItem, R.drawable.menu_settings);
        updateSoundMenuItem();
    }

    /**
     * Puts an icon into the title text: the asterisk placeholder at index 0 to 1 is covered by a
     * MenuIconSpan, and the two spaces separate it from the title.
     */
    private void setMenuIcon(MenuItem menuItem, int resId) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("*  ");
        ssb.append(menuItem.getTitle());
        ssb.setSpan(new MenuIconSpan(this, resId), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(ssb);
    }

    private void updateSoundMenuItem() {
        // The icon and title show the action a tap would take: with ticking on, they offer to turn
        // it off. The title is reset before setMenuIcon, so repeated calls do not stack prefixes.
        final int menuItemIconRes = AlarmSettings.isTickingEnabled() ? R.drawable.menu_sound_off : R.drawable.menu_sound_on;
        muteMenuItem.setTitle(AlarmSettings.isTickingEnabled() ?
            R.string.android_android_menu_disable_ticking : R.string.android_android_menu_enable_ticking);
        muteMenuItem.setIcon(menuItemIconRes);
        setMenuIcon(muteMenuItem, menuItemIconRes);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {// The app icon
            onBackPressed();
        } else if (itemId == R.id.give_up_pomo) {
            giveUpPomo();
        } else if (itemId == R.id.mute) {
            AlarmSettings.setTickingEnabled(!AlarmSettings.isTickingEnabled());
            // Services are restarted after the toggle, and the menu item then flips to the
            // opposite action.
            ServiceHelper.restartServices();
            updateSoundMenuItem();
        } else if (itemId == R.id.menu_item_setting) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    // endregion

    // region Query

    private List<Todo> loadPendingTodos() {
        List<Todo> todoList = TodoRepository.getInstance().getTodos();
        List<Todo> pendingList = new ArrayList<>();
        for (Todo todo : todoList) {
            if (!todo.isPinned()) {
                break;
            }

            if (!todo.isCompleted()) {
                pendingList.add(todo);
            }
        }

        return pendingList;
    }

    /**
     * Merges consecutive pomos with the same description into one row. Example with A, A, B: the
     * second A is a repeat, so it records the first A's start time and counts 2. B then flushes
     * the group as the second A, retitled "A × 2" with count 2 and the first A's start, and the
     * appended extra item flushes B. The row kept for a group is its last pomo, changed in place.
     */
    private List<Pomo> buildTodayPomos() {
        List<Pomo> pomos = PomoRepository.getInstance()
            .getPomos(new CalendarDay(Calendar.getInstance()));
        // Build the list to show
        List<Pomo> pomoList = new ArrayList<>();
        String previousDescription = null;
        Pomo pomo, mergedPomo = null;
        int repeat = 1;
        // This value is used only once repeat reaches 2, and by then it has been overwritten with
        // the group's first start time.
        String mergedStartAt = DateUtils2.today();

        // The extra item only gives the loop one more pass after the real pomos, in which the
        // group before it is added; being last, it is itself never added.
        pomos.add(new Pomo(""));// add a fake item

        for (Pomo currentPomo : pomos) {
            if (previousDescription != null && previousDescription.equals(currentPomo.getDescription())) {
                if (repeat == 1) {
                    mergedStartAt = mergedPomo.getStartedAt();
                }
                repeat++;
            } else {
                // different description or the first
                pomo = mergedPomo;

                if (pomo != null) {
                    // previous is repeatable
                    if (repeat > 1) {
                        pomo.setDescription(pomo.getDescription() + " \u00d7 " + repeat);
                        pomo.setCount(repeat);
                        pomo.setStartedAt(mergedStartAt);
                    }
                    pomoList.add(pomo);

                    repeat = 1;
                }
            }
            previousDescription = currentPomo.getDescription();
            mergedPomo = currentPomo;
        }

        return pomoList;
    }
    // endregion

    // region Pomo Logic

    private void giveUpPomo() {
        // A running pomo and a time-up ask for a reason before cancelling. A break finishes the
        // pomo and stops the circle. Any other state does nothing.
        int state = PomoSettings.getState();

        if (state == PomoSettings.POMO
            || state == PomoSettings.TIME_UP) {
            ActivityHelper.showGiveUpDialog(this, this::cancelPomo);
        } else if (state == PomoSettings.BREAK) {
            ActivityHelper.finishPomo(this);
            circleController.stop();
        }
    }

    /**
     * Receives the reason from the give-up dialog. The pomo service is stopped, the give-up is
     * recorded with that reason, the circle is stopped, and MainActivity is refreshed if one is
     * registered.
     */
    void cancelPomo(String reason) {
        ServiceHelper.stopPomoService(this);
        ActivityHelper.giveUpPomo(this, reason);

        circleController.stop();
        if (GlobalContext.getMainActivity() != null) {
            ActivityUtils.refresh(GlobalContext.getMainActivity());
        }
    }

    private Todo findPinnedTodo() {
        if (pendingTodos != null) {
            for (Todo todo : pendingTodos) {
                if (!todo.isCompleted()) {
                    return todo;
                }
            }
        }
        return null;
    }
    // endregion

    private void applyTheme(boolean setWhiteText) {
        // Header background color
        int headerBackgroundColorRes = R.color.running_pomo;
        // The dark theme color takes precedence over the break color, so the break color is used
        // only in the light theme with white text.
        if (AppSettings.isDarkTheme()) {
            headerBackgroundColorRes = R.color.running_dark_BG;
        } else if (setWhiteText) {
            headerBackgroundColorRes = R.color.running_break;
        }
        runningHeaderView.setBackgroundColor(
            ContextCompat.getColor(this, headerBackgroundColorRes));

        // Toolbar
        ActivityStyler.applyToolbarStyle(this, toolbar, setWhiteText);
    }
}
