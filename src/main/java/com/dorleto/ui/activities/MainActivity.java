/*
 * Runs the main screen: a paged view switched by a bottom bar, a toolbar menu rebuilt per page, a
 * tag-filter strip, tour and update overlays, and the client side of server sync. onCreate either
 * redirects to the database upgrade screen or posts a setup step that installs the pager adapter,
 * applies intent extras and registers two local broadcast receivers. Every onResume then posts
 * performStartupTasks. Sync runs as a chain: a fast sync whose success requests a full sync, whose
 * result refreshes pages through PageController, reports to the stored SyncResultCallback and
 * starts a keep-alive.
 */
package com.dorleto.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorleto.android.R;
import com.dorleto.sync.response.dorleto.FastSyncResponse;
import com.dorleto.sync.response.dorleto.KeepAliveResponse;
import com.dorleto.sync.response.dorleto.SyncResponse;
import com.dorleto.ui.MainPagerAdapter;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.ui.activities.helper.DecorViewHelper;
import com.dorleto.ui.activities.helper.PageController;
import com.dorleto.ui.activities.dialog.UpdateCheckerDialogActivity;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ActivityUtils;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.ImageUtils;
import com.dorleto.utils.RegionUtils;
import com.dorleto.utils.StatusUtils;
import com.dorleto.utils.sync.LifecycleAware;
import com.dorleto.utils.sync.SyncBuilder;
import com.dorleto.utils.sync.SyncListener;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.ping.PingService;
import com.dorleto.utils.startup.StartupHelper;
import com.dorleto.utils.stathelper.CacheClearHelper;
import com.dorleto.utils.updatechecker.UpdateCheckManager;
import com.dorleto.views.ActivityStyler;
import com.dorleto.views.MenuIconSpan;
import com.dorleto.views.PopupHelper;
import com.dorleto.views.actionbar.MainBottomBar;
import com.dorleto.views.actionbar.ProcessActionBar;
import com.dorleto.views.calendar.CustomMainViewPager;
import com.dorleto.widget.WidgetUpdater;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.service.ServiceHelper;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.SyncCallback;
import com.dorleto.sync.exception.NoAuthException;
import com.dorleto.sync.exception.UnAuthException;
import com.dorleto.data.TodoRepository;
import com.dorleto.data.LocalStore;
import com.dorleto.tag.Tag;
import com.dorleto.todo.Todo;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.TimeInterval;
import tourguide.tourguide.TourGuide;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * The implemented interfaces let the bottom bar report page changes and let the pager ask whether
 * it may scroll or take a touch.
 */
public class MainActivity extends BaseActivity2
    implements LifecycleAware.SyncCallback, ProcessActionBar.PageSelectedListener,
               CustomMainViewPager.CanScrollInterface {
  /**
   * No statement in this class assigns it, yet performStartupTasks starts it and onPause stops it,
   * so it must be set before the first resume.
   */
  LifecycleAware lifecycleHelper;
  /**
   * Holds at most one running sync: startSync cancels the previous subscription before storing a
   * new one.
   */
  private Subscription syncSubscription;
  private Subscription minuteTimerSubscription;
  private Toolbar toolbar;
  @BindView(R.id.my_toolbar_layout)
  ProcessActionBar processActionBar;

  @BindView(R.id.pager)
  CustomMainViewPager mViewPager;


  @BindView(R.id.top_progressBar)
  SmoothProgressBar smoothProgressBar;


  /**
   * A single slot that each requestSync overwrites and nothing clears, so a later direct startSync
   * still reports to the last callback stored.
   */
  private SyncResultCallback syncResultCallback;


  private PageController pageController;
  private String pendingShimmerTodoUuid;
  private MaterialDialog loadingDialog;
  /**
   * Set once a touch has ended editing, so later touches are not intercepted until resetTouchFlag
   * clears it.
   */
  private boolean touchIntercepted = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The activity is published in GlobalContext here and again on each resume, because onStop
    // clears it.
    GlobalContext.setMainActivity(MainActivity.this);
    pageController = new PageController(MainActivity.this);
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);
    // ButterKnife.bind must run first, since processActionBar and mainBottomBar are filled by it.
    processActionBar.init(MainActivity.this, this, mainBottomBar);
    // The second argument is true only for a fresh creation, not when restoring saved state.
    mainBottomBar.setViewPager(mViewPager, savedInstanceState == null);
    mainBottomBar.setOnPageSelectedListener(this);

    toolbar = processActionBar.getToolbar();

    DecorViewHelper.apply(getWindow().getDecorView());
    // Otherwise the upgrade screen is started and this activity finishes without building its UI
    // or sync wiring.
    if (AppSettings.isFirstLaunch() || AppSettings.isDatabaseUpgraded()) {
      // Posting to the decor view runs setup after onCreate returns; scheduleSetup then queues it
      // once more on mainHandler.
      getWindow().getDecorView().post(this::scheduleSetup);

      SyncBuilder.builder()
          .localStore(new LocalStore(getApplicationContext()))
          .syncListener(new SyncListener(this))
          .build().inject(this);
      if (AccountSettings.isLoggedIn()) {
        // The ping service only starts for a logged-in account.
        PingService.start();
      }

    } else {
      startActivity(new Intent(this, UpgradeDataBaseActivity.class));
      finish();
    }
  }

  /**
   * Non-null while a share task runs; the task resets it when it completes or is cancelled.
   */
  private ShareImageTask shareTask = null;


  private Handler mainHandler = new Handler();
  private Runnable setupRunnable = new Runnable() {
    void onTagCloseClick(View v) {
      hideTag();
    }

    @Override
    public void run() {
      ActivityStyler.style(MainActivity.this, toolbar);

      MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
      mViewPager.setAdapter(pagerAdapter);
      mViewPager.setCanScrollInterface(MainActivity.this);

      // This runs after the adapter is set, since the intent actions it handles switch pages.
      handleIntentExtras();
      StartupHelper.run(MainActivity.this);
      tagBottomCloseIv.setOnClickListener(this::onTagCloseClick);
      UpdateCheckManager manager = new UpdateCheckManager(MainActivity.this);
      manager.check(true);
      RegionUtils.init();
      // Either receiver may be triggered by a local broadcast with the matching action: one
      // finishes this activity, the other recreates it. Both are unregistered in onDestroy.
      LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(finishReceiver,
          new IntentFilter("com.dorleto.ui.activities.MainActivity.filter_finish_self"));

      LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(recreateReceiver,
          new IntentFilter("com.dorleto.ui.activities.MainActivity.recreate"));
    }


  };
  private Handler delayHandler = new Handler();
  private Runnable delayedSetupRunnable = this::performStartupTasks;
  /**
   * Indexed by item position in the freshly inflated menu, before any item is removed, so this
   * order must follow the menu resource. A menu with more than seven items would overrun the
   * array.
   */
  private int[] menuIcons = new int[]{R.drawable.menu_drop, R.drawable.menu_completed_todos, R.drawable.menu_add,
      R.drawable.menu_abandoned_records, R.drawable.menu_goal, R.drawable.menu_share, R.drawable.menu_settings};

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent is needed because handleIntentExtras reads extras through getIntent, which would
    // otherwise return the original launch intent.
    setIntent(intent);
    handleIntentExtras();
  }

  void scheduleSetup() {
    mainHandler.post(setupRunnable);
  }

  @Override
  protected void onResume() {
    super.onResume();
    GlobalContext.setMainActivity(this);
    processActionBar.refreshState();
    // The tutorial is launched on every resume for as long as this setting reports it unseen.
    if (!AppSettings.isTutorialShown()) {
      Intent tutorialIntent = new Intent(this, TutorialWebViewActivity.class);
      startActivity(tutorialIntent);
    }
    // Startup tasks run on every resume, not only the first one.
    getWindow().getDecorView().post(this::scheduleDelayedSetup);
  }

  void scheduleDelayedSetup() {
    delayHandler.post(delayedSetupRunnable);
  }

  /**
   * Safe to repeat, because startMinuteTimer cancels any earlier timer before starting a new one.
   */
  void performStartupTasks() {
    runLaunchSync();
    CacheClearHelper.clearCacheOnNextDay();
    ServiceHelper.restartServices();
    updateBlockErrorLayout();
    ActivityUtils.init(MainActivity.this);
    startMinuteTimer();
    lifecycleHelper.start();
  }

  @BindView(R.id.main_bottom_bar)
  MainBottomBar mainBottomBar;


  @BindView(R.id.tag_bottom_layout)
  ViewGroup tagBottomLayout;

  @BindView(R.id.bottom_tag_tv)
  TextView bottomTagTv;

  @BindView(R.id.iv_tag_close)
  ImageView tagBottomCloseIv;


  public int getTagBottomHeight() {
    return tagBottomLayout.getHeight();
  }

  private Tag currentTag;

  public Tag getCurrentTag() {
    return currentTag;
  }

  /**
   * tag must be non-null because its name and color are read at once. The strip and the page
   * filter are set together.
   */
  public void showTag(Tag tag) {
    currentTag = tag;
    bottomTagTv.setText(tag.getName());
    bottomTagTv.setTextColor(tag.getColor());
    tagBottomLayout.setVisibility(View.VISIBLE);

    pageController.filterByTag(tag);
  }

  /**
   * A no-op when no tag is shown. onPause calls it, so the filter never survives leaving the
   * screen.
   */
  public void hideTag() {
    if (currentTag != null) {
      currentTag = null;
      tagBottomLayout.setVisibility(View.GONE);

      pageController.clearTagFilter();
    }
  }


  /**
   * The first tick comes one minute after subscribing and then every minute after that, delivered
   * on the main thread. Timer errors are swallowed, which ends the timer until the next resume
   * starts it again.
   */
  private void startMinuteTimer() {
    if (minuteTimerSubscription != null)
      minuteTimerSubscription.unsubscribe();
    minuteTimerSubscription = Observable.interval(1L, TimeUnit.MINUTES)
        .timeInterval()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MinuteTickSubscriber(this), throwable -> {
          // errors of the minute timer are ignored
        });
  }

  /**
   * The pending uuid is dropped after one retry, whether or not shimmerTodo succeeds this time.
   */
  public void restoreShimmerTodo() {
    if (pendingShimmerTodoUuid != null) {
      getPageController().shimmerTodo(pendingShimmerTodoUuid);
      pendingShimmerTodoUuid = null;
    }
  }

  /**
   * Holds the activity only weakly, so the running timer does not keep a finished activity in
   * memory.
   */
  private static class MinuteTickSubscriber implements Action1<TimeInterval<Long>> {
    WeakReference<MainActivity> activityRef;

    MinuteTickSubscriber(MainActivity activity) {
      activityRef = new WeakReference<MainActivity>(activity);
    }

    @Override
    public void call(TimeInterval<Long> tick) {
      // Each tick resets the bottom bar history unless the pager shows page 1. For example, on
      // page 0 the history resets every minute, while on page 1 it is left alone.
      if (activityRef != null && activityRef.get() != null &&
          activityRef.get().mViewPager.getCurrentItem() != 1) {
        activityRef.get().mainBottomBar.resetHistory();
      }
    }
  }


  public int getActionBarHeight() {
    return processActionBar.getMyHeight();
  }

  public int getCurrentPage() {
    return mViewPager.getCurrentItem();
  }

  /**
   * Only refreshes when logged out; logged-in pages are refreshed from sync results instead.
   */
  public void refreshLocalState() {
    if (!AccountSettings.isLoggedIn()) {
      pageController.refresh();
    }
  }


  @Override
  public void onPageSelected(int page) {
    pageController.onProgressChanged(page);
    // The menu is rebuilt because the items it offers depend on the current page.
    setupMenu(toolbar.getMenu());
  }


  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // When the UI is hidden, both the minute timer and any running sync are cancelled. The timer
    // restarts on the next resume, but a sync only does so if a launch sync is pending.
    if (level == TRIM_MEMORY_UI_HIDDEN) {

      if (minuteTimerSubscription != null)
        minuteTimerSubscription.unsubscribe();
      if (syncSubscription != null)
        syncSubscription.unsubscribe();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    hideTag();
    lifecycleHelper.stop();
  }

  @Override
  public void onStop() {
    super.onStop();
    GlobalContext.setMainActivity(null);
    WidgetUpdater.update(this);
    // After onStop, GlobalContext no longer refers to this activity until the next resume.
    GlobalContext.release();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    WidgetUpdater.update(this);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(recreateReceiver);

  }

  private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      finish();
    }
  };


  private BroadcastReceiver recreateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      recreate();
    }
  };

  @Override
  public void showTutorialOverlay() {
    if (PomoSettings.isTutorialOverlayEnabled()) {
      PopupHelper.show(this);
      if (mainBottomBar.getTourGuide() != null) {
        mainBottomBar.getTourGuide().cleanUp();
      }
    }
  }


  @Override
  public boolean isNotFirstPage() {
    return mViewPager.getCurrentItem() != 0;
  }

  /**
   * Returns true to let the pager take the touch. With no edit in progress, or a touch outside the
   * edit area, the pager gets it on every page except 3. A touch inside the edit area ends
   * editing, returns false and blocks interception until resetTouchFlag.
   */
  @Override
  public boolean onInterceptTouch(float touchX, float touchY) {
    boolean intercept = false;
    if (!touchIntercepted) {
      if (!pageController.isEditing() || !pageController.isInEditArea(touchX, touchY)) {
        if (mViewPager.getCurrentItem() != 3) {
          intercept = true;
        }
      } else {
        touchIntercepted = true;
        pageController.finishEditing();
      }
    }
    return intercept;
  }

  @Override
  public void resetTouchFlag() {
    touchIntercepted = false;
  }

  public ProcessActionBar getProcessActionBar() {
    return processActionBar;
  }


  public MainBottomBar getMainBottomBar() {
    return mainBottomBar;
  }


  /**
   * When logged out, no request is made and the callback receives failure with an empty message.
   */
  public void startSync(boolean fullSync) {
    if (!AccountSettings.isLoggedIn()) {
      if (syncResultCallback != null) {
        syncResultCallback.onSyncResult(false, "");
      }
      return;
    }
    if (syncSubscription != null) {
      syncSubscription.unsubscribe();
      syncSubscription = null;
    }
    syncSubscription =
        SyncClient.getInstance().sync(new SyncCallback<SyncResponse>(this::onSyncSuccess, this::onSyncError));
  }


  /**
   * Only the views the response flags are refreshed. A keep-alive follows each successful sync,
   * and the top progress bar is hidden.
   */
  void onSyncSuccess(SyncResponse res) {
    pageController.refreshViews(res.needRefreshTodoView(),
        res.needRefreshHistoryView(), res.needRefreshStatView());
    if (syncResultCallback != null) {
      syncResultCallback.onSyncResult(true, null);
    }

    startKeepAlive();
    if (smoothProgressBar.getVisibility() == View.VISIBLE) {
      smoothProgressBar.setVisibility(View.GONE);
    }
  }

  /**
   * A missing-auth error offers a dialog that clears the account; an expired session opens the
   * login screen and finishes this activity. In every case the callback receives failure with the
   * exception message, which may be null.
   */
  void onSyncError(Throwable e) {
    if (e instanceof NoAuthException) {
      ActivityHelper.showNoAuthDialog(MainActivity.this, this::resetAccountData);
    } else if (e instanceof UnAuthException) {
      startActivity(LoginActivity.getSessionExpiredIntent(MainActivity.this));
      finish();
    }
    if (syncResultCallback != null) {
      syncResultCallback.onSyncResult(false, e.getMessage());
    }
    if (smoothProgressBar.getVisibility() == View.VISIBLE) {
      smoothProgressBar.setVisibility(View.GONE);
    }
  }

  void resetAccountData() {
    AccountSettings.clearAccount();
    DimensionUtils.reset(MainActivity.this);
  }


  /**
   * Also skipped when logged out. The response refreshes the pomo and account pages if they exist.
   */
  public void startKeepAlive() {
    if (!AccountSettings.isLoggedIn()) {
      return;
    }
    SyncClient.getInstance().keepAlive(
        new SyncCallback<KeepAliveResponse>(this::onKeepAliveResponse));
    StatusUtils.refresh(this, null);
  }


  void onKeepAliveResponse(KeepAliveResponse ignored) {
    if (pageController.getPomoPage() != null) {
      pageController.getPomoPage().refreshStatus();
    }
    if (pageController.getAccountPage() != null) {
      pageController.getAccountPage().refresh();
    }
  }


  public void startFastSync() {
    if (!AccountSettings.isLoggedIn()) {
      return;
    }

    // The flag stays true until either the fast sync fails or the follow-up full sync reports
    // back.
    GlobalContext.setFastSyncing(true);
    SyncClient.getInstance().fastSync(new SyncCallback<FastSyncResponse>(this::onFastSyncResponse, e -> {
      GlobalContext.setFastSyncing(false);
      // A failed fast sync re-arms the launch sync, so the next resume tries again.
      AppSettings.setNeedsLaunchSync(true);
      onSyncError(e);
    }));
  }

  void onFastSyncResponse(FastSyncResponse res) {
    // The refresh shows fast-sync data before the full sync starts. The completion callback
    // ignores success, so a failed full sync also clears the flag and the cache but does not
    // re-arm the launch sync.
    pageController.refresh();
    // a full sync follows the fast sync; the flag and the cache are cleared once it has finished
    requestSync(true, (success, syncResultMessage) -> {
      GlobalContext.setFastSyncing(false);
      CacheClearHelper.deleteAllCache();
    });
  }

  public PageController getPageController() {
    return pageController;
  }


  public void updateBottomBarPosition(double offset, double distance, boolean forceHide) {
    mainBottomBar.updatePosition(offset, distance, forceHide);
  }


  public void requestSync(boolean fullSync, SyncResultCallback callback) {
    syncResultCallback = callback;
    startSync(fullSync);
  }

  public void refreshActionBar() {
    processActionBar.refreshState();
  }


  public interface SyncResultCallback {
    void onSyncResult(boolean success, String syncResultMessage);
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (!(pageController.closeTodoDetail() || pageController.closeEditing() || pageController.closeOverlay())) {
        finish();
      }
    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
      toolbar.showOverflowMenu();
    } else {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    setupMenu(menu);
    return true;
  }

  public void setupMenu(Menu menu) {
    menu.clear();
    getMenuInflater().inflate(R.menu.main_activity_menu, menu);

    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      SpannableStringBuilder ssb = new SpannableStringBuilder();
      ssb.append("*  ");
      if (item.getItemId() == R.id.menu_item_give_up) {
        // While resting, the give-up item is relabelled before its title is copied into the span
        // text.
        if (PomoSettings.isResting()) {
          item.setTitle(R.string.core_pomo_drop_rest);
        }
      }
      ssb.append(item.getTitle());
      ssb.setSpan(new MenuIconSpan(GlobalContext.getContext(), menuIcons[i]), 0, 1, Spanned
          .SPAN_EXCLUSIVE_EXCLUSIVE);
      item.setTitle(ssb);
    }

    if (!processActionBar.isTiming()) {
      menu.removeItem(R.id.menu_item_give_up);
    }
    if (mViewPager.getCurrentItem() != 0) {
      menu.removeItem(R.id.menu_item_completed_todos);
    }
    if (mViewPager.getCurrentItem() != 1) {
      menu.removeItem(R.id.menu_item_add_pomo);
      menu.removeItem(R.id.menu_item_interrupted_pomos);
    }
    if (mViewPager.getCurrentItem() != 2) {
      menu.removeItem(R.id.menu_item_share);
      menu.removeItem(R.id.menu_item_goal);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.menu_item_give_up) {
      processActionBar.onAbandonClick();
    } else if (id == R.id.menu_item_add_pomo) {
      ActivityHelper.showAddPomoDialog(this);

    } else if (id == R.id.menu_item_share) {
      shareCurrentPage();
    } else if (id == R.id.menu_item_interrupted_pomos) {
      Intent intent = new Intent(this, InterruptedPomoActivity.class);
      startActivity(intent);
    } else if (id == R.id.menu_item_completed_todos) {
      Intent intent = new Intent(this, FinishedTodoActivity.class);
      startActivity(intent);
      this.overridePendingTransition(R.anim.slide_buttom_in, R.anim.swipeback_stack_to_back);
    } else if (id == R.id.menu_item_goal) {
      Intent intent = new Intent(this, GoalActivity.class);
      startActivity(intent);
      this.overridePendingTransition(R.anim.slide_buttom_in, R.anim.swipeback_stack_to_back);
    } else {
      return super.onOptionsItemSelected(item);
    }

    return true;
  }

  /**
   * The loading dialog is created once and reused. The share bitmap is built on the main thread
   * from the stat fragment's chart, summary and date views before the task starts.
   */
  private void shareCurrentPage() {
    if (loadingDialog == null) {
      loadingDialog = ActivityHelper.createLoadingDialog(this);

    }
    loadingDialog.setContent(R.string.core_common_loading);
    loadingDialog.setCancelable(true);
    loadingDialog.show();

    if (pageController.getStatPage() != null) {
      shareTask = new ShareImageTask();
      shareTask.execute(ImageUtils.createShareBitmap(this, pageController.getStatFragment().getChartView(),
          pageController.getStatFragment().getSummaryView(),
          pageController.getStatFragment().getDateText()));
    }
  }

  /**
   * The launch-sync flag is cleared before the fast sync starts and set again if it fails, so a
   * failed sync is retried on the next resume. Without a launch sync, sync is marked ready at once.
   */
  private void runLaunchSync() {
    if (AppSettings.needsLaunchSync()) {
      smoothProgressBar.setVisibility(View.VISIBLE);
      AppSettings.setNeedsLaunchSync(false);

      startFastSync();
    } else {
      GlobalContext.setSyncReady(true);
    }
  }

  @BindView(R.id.block_error_msg_layout)
  LinearLayout blockErrorLayout;

  void onBlockErrorClick(View v) {
    ActivityHelper.showBlockErrorDialog(MainActivity.this, this::hideBlockErrorLayout);
  }

  void hideBlockErrorLayout() {
    blockErrorLayout.setVisibility(View.GONE);
  }

  /**
   * The banner appears when GlobalContext reports a block; tapping it opens a dialog that can hide
   * it again.
   */
  private void updateBlockErrorLayout() {
    if (GlobalContext.isBlocked(this)) {
      blockErrorLayout.setVisibility(View.VISIBLE);
      blockErrorLayout.setOnClickListener(this::onBlockErrorClick);
    } else {
      blockErrorLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Runs during first setup and again for each new intent.
   */
  private void handleIntentExtras() {
    setupTutorialAndListeners();
    String shimmerTodo = getIntent().getStringExtra("shimmer_todo_uuid");
    // The else pairs with the inner if: a successful highlight clears any pending uuid, while a
    // failed one stores it for restoreShimmerTodo.
    if (shimmerTodo != null)
      if (!getPageController().shimmerTodo(shimmerTodo)) {
        pendingShimmerTodoUuid = shimmerTodo;
      } else {
        pendingShimmerTodoUuid = null;
      }

    String deleteTodoUuid = getIntent().getStringExtra("delete_todo_uuid");
    if (deleteTodoUuid != null) {
      Todo todo = TodoRepository.getInstance().findByUuid(deleteTodoUuid);
      if (todo != null) {
        pageController.getTodoPage().deleteTodo(todo);
      }
    }

    // The history action switches to page 1 and the stat action to page 2; any other action leaves
    // the page unchanged.
    if (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("com.dorleto.action.GO_HISTORY")) {
      mViewPager.setCurrentItem(1);
    } else if (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("com.dorleto.action.GO_STAT")) {
      mViewPager.setCurrentItem(2);
    }
  }

  /**
   * Each layout listener removes itself on its first call, so it runs once after the action bar
   * has been laid out. Every call of this method adds fresh listeners.
   */
  private void setupTutorialAndListeners() {

    getProcessActionBar().getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            getProcessActionBar().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (PomoSettings.isBottomGuideEnabled()) {
              if (AccountSettings.isSyncEnabled()) {
                mainBottomBar.showStartTutorial();
              }
            }

          }
        }
    );

    if (AppSettings.isFirstLaunch()) {
      Intent introIntent = new Intent(this, IntroActivity.class);
      startActivity(introIntent);
    }
    // In intro mode with the tour unfinished, the tour layout is shown and the pager moves to page
    // 1 one second later. Its button starts the guided tour chain.
    if (getIntent().getBooleanExtra("in_intro_mode", false)) {
      if (!AppSettings.isTourFinished()) {
        getProcessActionBar().getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                getProcessActionBar().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mainBottomBar.getTourGuide() != null)
                  mainBottomBar.getTourGuide().cleanUp();
                final ViewGroup tourLayout = (ViewGroup) findViewById(R.id.tour_layout);
                TextView tourBtnTv = (TextView) findViewById(R.id.tour_button_tv);
                tourLayout.setVisibility(View.VISIBLE);
                tourBtnTv.setOnClickListener(v -> onTourButtonClick(tourLayout, v));
                new Handler().postDelayed(this::showTourPage, 1000L);
              }

              void onTourButtonClick(ViewGroup tourLayout, View v) {
                tourLayout.setVisibility(View.GONE);
                showTourGuide();
              }

              void showTourPage() {
                mViewPager.setCurrentItem(1, true);
              }

            }
        );
      }

    }
    if (getIntent().getBooleanExtra("show_intro_enter_dialog", false)) {
    }

  }

  private void showTourGuide() {
    mainBottomBar.showWorkActivitiesTour(this::onGuideShown);
  }

  /**
   * The work tour moves the pager to page 2 and then shows the stat tour, whose dismissal ends the
   * chain.
   */
  void onGuideShown(TourGuide tourGuide) {
    mViewPager.setCurrentItem(2, true);

    mainBottomBar.showWorkStatTour(this::onGuideDismissed);
  }

  /**
   * At the end of the chain, the pager returns to page 0, the tour-finished dialog is shown and
   * the guide and tour-mode flags are updated.
   */
  void onGuideDismissed(TourGuide tourGuide) {
    if (tourGuide != null) {
      tourGuide.cleanUp();
    }
    mViewPager.setCurrentItem(0);
    ActivityHelper.showTourFinishedDialog(this);
    AppSettings.setGuideFinished(true);
    GlobalContext.setInTourMode(false);
  }

  /**
   * CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance through onNewIntent
   * instead of creating another.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, MainActivity.class)
        .setFlags(MainActivity.getIntentFlags());
  }

  /**
   * NEW_TASK with CLEAR_TASK discards the whole task and starts this activity fresh.
   */
  public static Intent createClearTopIntent(Context context) {
    return new Intent(context, MainActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP |
        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
  }

  public static int getIntentFlags() {
    return Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
  }

  @BindView(R.id.force_update_layout)
  LinearLayout forceUpdateLayout;

  @BindView(R.id.force_update_text_view)
  TextView forceUpdateTextView;

  /**
   * Clicking the banner opens the update dialog activity, passing on the extras of the given
   * intent.
   */
  public void showForceUpdate(String newVersion, final Intent intent) {
    forceUpdateLayout.setVisibility(View.VISIBLE);
    forceUpdateTextView.setText(getString(R.string.android_ota_new_update_available) + " " + newVersion);
    forceUpdateLayout.setOnClickListener(v -> openUpdateDialog(intent, v));
  }

  void openUpdateDialog(Intent intent, View v) {
    Intent dialogIntent = new Intent(this, UpdateCheckerDialogActivity.class);

    dialogIntent.putExtras(intent.getExtras());
    this.startActivity(dialogIntent);
  }

  /**
   * doInBackground saves the bitmap, launches a share chooser with it and returns an empty string.
   * Completion and cancellation both clear shareTask and hide the loading dialog.
   */
  private class ShareImageTask extends AsyncTask<Bitmap, Void, String> {

    @Override
    protected String doInBackground(Bitmap... objs) {
      return buildShareIntent(objs);
    }

    @Override
    protected void onPostExecute(String result) {
      onShareDone(result);
    }

    protected String buildShareIntent(Bitmap... objs) {
      Intent i = new Intent();
      i.setAction(Intent.ACTION_SEND);
      i.putExtra(Intent.EXTRA_STREAM, ImageUtils.saveBitmap(objs[0], "dorleto-share.png", true));
      i.setType("image/*");
      MainActivity.this.startActivity(Intent.createChooser(i,
          MainActivity.this.getString(R.string.android_common_share_to)));
      Answers.getInstance().logShare(new ShareEvent());
      return "";
    }


    protected void onShareDone(String result) {
      shareTask = null;
      loadingDialog.hide();
    }

    @Override
    protected void onCancelled() {
      shareTask = null;
      loadingDialog.hide();
    }
  }

}
