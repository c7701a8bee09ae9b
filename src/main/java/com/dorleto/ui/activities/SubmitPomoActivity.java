package com.dorleto.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import tourguide.tourguide.TourGuide;

import com.afollestad.materialdialogs.DialogAction;
import com.common.util.DateUtils2;
import com.crashlytics.android.Crashlytics;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.data.TodoUpdater;
import com.dorleto.pomo.Pomo;
import com.dorleto.service.ServiceHelper;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.setting.SyncFlagSettings;
import com.dorleto.tag.Tag;
import com.dorleto.tag.TagManager;
import com.dorleto.todo.Todo;
import com.dorleto.todo.list.PomoRecord;
import com.dorleto.todo.list.TodoListItem;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.ui.activities.helper.SubmitTodoListHelper;
import com.dorleto.ui.dialog.DurationRangeDialog;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.ActivityUtils;
import com.dorleto.utils.AnalyticsTracker;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.rx.DefaultSubscriber;
import com.dorleto.utils.prefs.ResourceStrings;
import com.dorleto.views.ActivityStyler;
import com.dorleto.views.AutoCompleteEditText;
import com.dorleto.views.PomoDurationSelector;
import com.dorleto.views.PomoDurationThumbnailView;
import com.dorleto.views.TodoEditText;
import com.dorleto.views.listview.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the listener for editor actions, list clicks and checks, both duration dialogs and the
 * description field, so every change lands on this one set of selection state.
 */
public class SubmitPomoActivity extends BaseActivity2 implements TextView.OnEditorActionListener,
    TodoListItem.OnTodoClickListener,
    TodoListItem.OnTodoCheckListener, DurationRangeDialog.OnDurationRangeChangedListener,
    ActivityHelper.OnDurationSetListener, TodoEditText.PomoDescEmptyListener,
    TodoEditText.TodoUnselectedListener {
  @BindView(R.id.todo_listview) AnimatedExpandableListView listView;
  @BindView(R.id.recent_completed_todo_list) AnimatedExpandableListView completedTodoList;
  @BindView(R.id.todo_editText) TodoEditText editText;
  @BindView(R.id.recent_complete_not_found_layout) FrameLayout completeNotFoundLayout;
  @BindView(R.id.new_todo_editText) AutoCompleteEditText newTodoEditText;
  @BindView(R.id.duration_tv) TextView durationTv;
  @BindView(R.id.duration_subtitle_tv) TextView durationSubtitleTv;
  @BindView(R.id.duration_from_to_tv) TextView durationFromToTv;
  @BindView(R.id.duration_thumbnail_view) PomoDurationThumbnailView durationThumbnailView;
  @BindView(R.id.iv_submit) ImageView ivSubmit;

  private SubmitTodoListHelper todoListAdapter;
  private ArrayList<Todo> selectedTodos;
  private List<Todo> todos;

  /**
   * Set in intro mode; makes submitPomo open MainActivity with the intro extra instead of
   * switching to a break.
   */
  private boolean introMode = false;

  private MaterialDialog progressDialog;
  private TourGuide tutorial;
  /**
   * Only set in manual mode; the duration views that read it are shown and wired only in that
   * mode.
   */
  private Calendar startTime;
  private boolean addManually = false;
  private Calendar endTime;
  /**
   * Each subscription runs submitPomo on the subscribing thread and emits its result.
   */
  private Observable.OnSubscribe<Boolean> submitObservable = this::subscribeSubmitResult;
  /**
   * elapsedRealtime of the last accepted submit; starting at 0 lets the first click through.
   */
  private long lastSubmitTime = 0;
  /**
   * Keeps the typed tutorial from starting more than once.
   */
  private boolean tutorialShown = false;
  /**
   * Posts the tutorial typing steps; cleared in onDestroy so no step runs after the activity is
   * gone.
   */
  private final Handler handler = new Handler();

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Lets the form wake the screen and appear over the lock screen, so it can be filled in when a
    // pomo ends while the phone is locked.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    setContentView(R.layout.activity_pomo_submit);
    ActivityStyler.apply(this);
    // Must follow setContentView so the @BindView fields resolve; the listeners below use them.
    ButterKnife.bind(this);
    RelativeLayout durationLayout = (RelativeLayout) findViewById(R.id.duration_layout);

    editText.setOnTodoUnselectedListener(this);
    editText.setOnPomoDescEmptyListener(this);
    newTodoEditText.setOnEditorActionListener(this);

    todos = TodoUpdater.loadTodos(this);

    todoListAdapter =
        new SubmitTodoListHelper(this, listView, completedTodoList, this, this);
    completedTodoList.setAdapter(todoListAdapter.getCompletedTodoAdapter());
    listView.setAdapter(todoListAdapter.getTodoAdapter());

    // Empty ColorDrawables are transparent, so with a 3dp height the dividers show as gaps between
    // rows.
    listView.setChildDivider(new ColorDrawable());
    listView.setDivider(new ColorDrawable());
    listView.setDividerHeight(DimensionUtils.dpToPx(this, 3.0F));

    progressDialog = ActivityHelper.createProgressDialog(this);

    ArrayList<String> names = new ArrayList<>();
    List<Tag> tags = TagManager.getInstance().getTags();
    for (Tag tag : tags) {
      names.add(tag.getName());
    }
    newTodoEditText.setAutoCompleteList(names.toArray(new String[names.size()]));

    // In intro mode a click on the description field plays the typed tutorial, and the tooltip is
    // anchored to the overlay view made visible here.
    if (GlobalContext.isIntroMode()) {
      View toolbarRootView = findViewById(R.id.view_for_edit_text_intro);
      toolbarRootView.setVisibility(View.VISIBLE);
      introMode = true;
      editText.setOnClickDisableOtherListener(this::showLearnDorletoTutorial);
      tutorial = SyncFlagSettings.showTutorial(this, -1, R.string.tutorial_submit_description,
          toolbarRootView, DimensionUtils.dpToPx(55.0F),
          this::onTutorialDismissed);
    } else {
      // The tip needs at least one row to anchor to and is shown only if it has not been shown
      // before.
      if (!todos.isEmpty() && !SyncFlagSettings.isSubmitTipShown()) {
        listView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override public void onGlobalLayout() {
                //we will see tutorial only once
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                SyncFlagSettings.setSubmitTipShown(true);
                // Rows exist only after layout, which is why this runs from the layout listener
                // rather than directly.
                View childView = SyncFlagSettings.getListChild(0, listView);
                SyncFlagSettings.showTip(SubmitPomoActivity.this, childView,
                    R.string.tutorial_tips_todo_submit_pomo);
              }
            });
      }
    }

    Intent launchIntent = getIntent();
    // Manual mode sets its own start and end times, so the duration area is shown and wired only
    // here.
    if (launchIntent.getBooleanExtra("is_add_pomo_manually", false)) {
      setTitle(R.string.core_pomo_add_pomo_manually);
      addManually = true;
      View durationAreaView = findViewById(R.id.duration_selector_touch_area);

      durationLayout.setVisibility(View.VISIBLE);
      durationLayout.setOnClickListener(this::onDurationClicked);
      durationAreaView.setOnClickListener(this::onDurationAreaClicked);

      // Must run before updateDurationViews, which reads both times.
      initDefaultTimes();
      updateDurationViews();
    } else {
      durationLayout.setVisibility(View.GONE);
    }

    setupTodos(savedInstanceState == null);
    // Runs last because a voice reply submits at once and needs the field and selection already
    // set up.
    handleVoiceReply();
  }

  /**
   * First click in intro mode hides the tooltip and overlay and starts typing the tutorial text
   * from index 0.
   */
  void showLearnDorletoTutorial() {
    if (!tutorialShown) {
      tutorialShown = true;
      tutorial.hideToolTip();
      tutorial.setOverlayVisible(false);
      scheduleTyping(getString(R.string.tutorial_learn_dorleto), 0);
    }
  }

  void onTutorialDismissed(TourGuide tooltip) {
    editText.notifyClickDisableOther();
  }

  /**
   * Opens the range dialog on the current times; the choice comes back through
   * onDurationRangeChanged.
   */
  void onDurationClicked(View view) {
    DurationRangeDialog
        .newInstance(startTime.getTimeInMillis(), endTime.getTimeInMillis())
        .show(getSupportFragmentManager(), "");
  }

  /**
   * Opens the selector on the current length; the choice comes back through onDurationChanged.
   */
  void onDurationAreaClicked(View view) {
    ActivityHelper
        .showDurationSelector(this, endTime.getTimeInMillis() - startTime.getTimeInMillis(),
            SubmitPomoActivity.this);
  }

  @Override public void onPostResume() {
    super.onPostResume();
    // The manual-add hint is shown on every resume in manual mode, not just once.
    if (getIntent().getBooleanExtra("is_add_pomo_manually", false)) {
      ActivityHelper.showManualAddHint(SubmitPomoActivity.this);
    }
  }

  /**
   * Start is the pomo length before now, and both times drop their seconds: with a 25 minute
   * length at 10:42:37, start is 10:17:00 and end is 10:42:00.
   */
  private void initDefaultTimes() {
    startTime = Calendar.getInstance();
    endTime = Calendar.getInstance();
    startTime.add(Calendar.MINUTE, -PomoSettings.getPomoLengthMinutes());

    startTime.set(Calendar.SECOND, 0);
    endTime.set(Calendar.SECOND, 0);
  }

  private void setupTodos(boolean firstCreate) {
    int completedPosition = 0;
    final ArrayList<PomoRecord> records = new ArrayList<>();
    ArrayList<Todo> unfinishedTodos = new ArrayList<>();
    selectedTodos = new ArrayList<>();

    ArrayList<Todo> todosToAdd = new ArrayList<>();
    todosToAdd.addAll(filterStoredTodos(todos));
    if (!todos.isEmpty()) {
      if (todos.get(0).isPinned()) {
        if (!unfinishedTodos.contains(todos.get(0))) {
          unfinishedTodos.add(todos.get(0));
        }
      }
    }
    if (!todos.isEmpty()) {
      Set<Todo> pendingTodos = filterPendingTodos(todos);
      for (Todo pendingTodo : pendingTodos) {
        if (!unfinishedTodos.contains(pendingTodo)) {
          unfinishedTodos.add(pendingTodo);
        }
      }
    }

    for (Todo todo : todosToAdd) {
      selectTodo(todo);
      selectedTodos.add(todo);
      todoListAdapter.check(new PomoRecord(true, completedPosition));
      records.add(new PomoRecord(true, completedPosition));
      if (todos.contains(todo)) {
        todos.remove(todo);
      }
      completedPosition++;
    }
    int todoPosition = 0;
    for (Todo todo : todos) {
      if (unfinishedTodos.contains(todo)) {
        selectTodo(todo);
        selectedTodos.add(todo);
        todoListAdapter.check(new PomoRecord(false, todoPosition));
        records.add(new PomoRecord(false, todoPosition));
      }
      todoPosition++;
    }
    completeNotFoundLayout.setVisibility(todosToAdd.isEmpty() ? View.VISIBLE : View.GONE);
    todoListAdapter.setTodos(todos);
    todoListAdapter.setCompletedTodos(todosToAdd);

    if (firstCreate) {
      editText.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
              editText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              editText.setTodos(selectedTodos, records);
              editText.requestFocus();
            }
          });
    }
  }

  /**
   * A reply typed or spoken in the notification closes the running and submit screens already
   * open, then fills the description and submits at once.
   */
  private void handleVoiceReply() {
    CharSequence replyText = getVoiceReplyText(getIntent());
    if (replyText != null) {
      if (null != GlobalContext.getRunningActivity()) {
        GlobalContext.getRunningActivity().finish();
      }
      if (null != GlobalContext.getSubmitActivity()) {
        GlobalContext.getSubmitActivity().finish();
      }
      editText.setText(getVoiceReplyText(getIntent()));
      onClickSubmit();
    }
  }

  @Override public boolean onEditorAction(TextView v, int id, KeyEvent event) {
    switch (v.getId()) {
      case R.id.new_todo_editText:
        if (id == EditorInfo.IME_ACTION_DONE) {
          if (!TextUtils.isEmpty(newTodoEditText.getText().toString())) {
            Todo todo = new Todo(newTodoEditText.getText().toString(), false);
            TodoRepository.getInstance().add(todo);
            todoListAdapter.addTodo(todo);
            // Posted so the scroll runs after the list has taken in the new row.
            listView.post(this::scrollToNewestTodo);

            newTodoEditText.setText("");
            return true;
          } else {
            Toast.makeText(this,
                ResourceStrings.format(R.string.core_messages_validate_empty, "__key__",
                    R.string.core_pomo_description), Toast.LENGTH_LONG)
                .show();
            // False on empty text leaves the Done action unhandled, after the toast.
            return false;
          }
        }
    }
    return false;
  }

  void scrollToNewestTodo() {
    listView.smoothScrollToPosition(todoListAdapter.getLastPosition());
  }

  /**
   * Start stays fixed and only the end moves: start 10:00 with a 30 minute duration gives an end
   * of 10:30.
   */
  @Override public void onDurationChanged(long newDuration) {
    endTime.setTimeInMillis(startTime.getTimeInMillis() + newDuration);
    updateDurationViews();
  }

  @Override public void onDurationRangeChanged(Calendar from, Calendar to) {
    startTime = from;
    endTime = to;
    updateDurationViews();
  }

  /**
   * The length is shown as minutes and seconds (1,500 s gives "25:00") and as a fraction of
   * PomoDurationSelector.MAX_DURATION_MILLIS for the thumbnail.
   */
  private void updateDurationViews() {
    long duration = endTime.getTimeInMillis() - startTime.getTimeInMillis();
    durationFromToTv.setText(buildDurationRangeText());
    durationSubtitleTv.setText(buildDayOffsetText());
    durationTv.setText(
        DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(duration)));
    durationThumbnailView.setPercent(duration / (float) PomoDurationSelector.MAX_DURATION_MILLIS);
  }

  /**
   * Start is shown relative to today and end as a plain time, joined by " ~ ".
   */
  private String buildDurationRangeText() {
    CharSequence from = DateUtils.getRelativeDateTimeString(this,
        startTime.getTimeInMillis(),
        DateUtils.MINUTE_IN_MILLIS,
        DateUtils.WEEK_IN_MILLIS,
        DateUtils.FORMAT_ABBREV_ALL);
    CharSequence to = DateUtils.formatDateTime(this,
        endTime.getTimeInMillis(),
        DateUtils.FORMAT_SHOW_TIME);
    return from + " ~ " + to;
  }

  /**
   * Start on day 100 and end on day 101 gives "+1d", as does the last day of a year and the first
   * of the next. The same day gives "".
   */
  private String buildDayOffsetText() {
    int startDay = startTime.get(Calendar.DAY_OF_YEAR);
    // Uses the start year's day count per year of difference; an end day that is not after the
    // start day also gives "".
    int endDay = endTime.get(Calendar.DAY_OF_YEAR) + (endTime.get(Calendar.YEAR)
        - startTime.get(Calendar.YEAR)) * startTime.getActualMaximum(Calendar.DAY_OF_YEAR);
    return endDay > startDay ? "+" + (endDay - startDay) + "d" : "";
  }

  @Override public void onTodoToggled(Todo todo, PomoRecord record) {
    if (selectedTodos.contains(todo)) {
      todoListAdapter.uncheck(record);
      deselectTodo(todo);
      selectedTodos.remove(todo);
      editText.removeTodo(todo);
      AppSettings.removeSelectedTodoId(todo.getId());
    } else {
      todoListAdapter.check(record);
      selectTodo(todo);
      selectedTodos.add(todo);
      editText.addTodo(todo, record);
      AppSettings.addSelectedTodoId(todo.getId());
    }
    updateRelatedTodos(todo, selectedTodos.contains(todo));
    todoListAdapter.refreshGroup(record.getGroupPosition());
  }

  @Override public void onTodoDeleted(PomoRecord record) {

  }

  @Override
  public void onTodoCheckedChanged(Todo todo, boolean checked, PomoRecord record) {
    if (checked) {
      selectTodo(todo);
      todo.setChecked(true);
      if (!selectedTodos.contains(todo)) {
        selectedTodos.add(todo);
        editText.addTodo(todo, record);
      }
      todoListAdapter.check(record);
    } else {
      todo.setChecked(false);
      deselectTodo(todo);
      selectedTodos.remove(todo);
      editText.removeTodo(todo);
      todoListAdapter.uncheck(record);
    }
    updateRelatedTodos(todo, checked);
    todoListAdapter.refreshGroup(record.getGroupPosition());
  }

  private void updateRelatedTodos(Todo mainTodo, boolean selected) {
    if (mainTodo.hasParent()) {
      Todo relatedTodo = null;
      String relatedTodoId = mainTodo.getParentId();
      for (Todo todo : todos) {
        if (todo.getId().equals(relatedTodoId)) {
          relatedTodo = todo;
        }
      }
      if (relatedTodo != null) {
        if (selected) {
          selectTodo(relatedTodo);
        } else {
          boolean shouldDeselect = true;
          for (Todo selectedTodo : selectedTodos) {
            if (selectedTodo.hasParent() && selectedTodo.getParentId().equals(relatedTodoId)) {
              shouldDeselect = false;
            }
            if (selectedTodo.getId().equals(relatedTodoId)) {
              shouldDeselect = false;
            }
          }
          if (shouldDeselect) {
            deselectTodo(relatedTodo);
          }
        }
      }
    }
  }

  private void selectTodo(Todo todo) {
    todo.setSelected(true);
  }

  private void deselectTodo(Todo todo) {
    todo.setSelected(false);
  }

  private Set<Todo> filterStoredTodos(List<Todo> todos) {
    Set<Todo> pickedTodos = new HashSet<>();
    Set<String> storedTodoIDs = AppSettings.getCompletedTodoIds();
    if (storedTodoIDs == null) {
      return new HashSet<>();
    }
    for (Todo todo : todos) {
      for (String todoID : storedTodoIDs) {
        if (todo.getId().equals(todoID)) {
          pickedTodos.add(todo);
        }
      }
    }
    return pickedTodos;
  }

  /**
   * Same matching as filterStoredTodos, but against the stored selected ids.
   */
  private Set<Todo> filterPendingTodos(List<Todo> todos) {
    Set<Todo> pickedTodos = new HashSet<>();
    Set<String> storedTodoIDs = AppSettings.getSelectedTodoIds();
    if (storedTodoIDs == null) {
      return new HashSet<>();
    }
    for (Todo todo : todos) {
      for (String todoID : storedTodoIDs) {
        if (todo.getId().equals(todoID)) {
          pickedTodos.add(todo);
        }
      }
    }
    return pickedTodos;
  }

  private CharSequence getVoiceReplyText(Intent intent) {
    Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
    if (remoteInput != null) {
      return remoteInput.getCharSequence("extra_voice_reply");
    }
    return null;
  }

  /**
   * Emits the result of submitPomo once, on whatever thread the subscription runs.
   */
  void subscribeSubmitResult(Subscriber<? super Boolean> emitter) {
    emitter.onNext(submitPomo());
    emitter.onCompleted();
  }

  @OnClick(R.id.iv_submit) void onClickSubmit() {
    if (editText.getText() != null && !TextUtils.isEmpty(editText.getText().toString())) {
      // ignore clicks that come within a second of the previous submit
      long currentTime = SystemClock.elapsedRealtime();
      // With submits at 5,000 ms and 5,600 ms the second is dropped; one at 6,100 ms goes through.
      if (currentTime - lastSubmitTime < 1000) {
        return;
      } else {
        lastSubmitTime = SystemClock.elapsedRealtime();
        // subscribeOn puts the saving on an io thread; observeOn returns results to the main
        // thread so the dialog can be dismissed there.
        Observable.create(submitObservable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new DefaultSubscriber() {
              @Override public void onNext(Object result) {
                onSubmitDone((Boolean) result);
              }

              @Override public void onStart() {
                progressDialog.show();
              }

              // lastSubmitTime stays set after a failure, so a retry within a second is still
              // dropped.
              @Override public void onError(Throwable e) {
                super.onError(e);
                Crashlytics.logException(e);
                progressDialog.dismiss();
              }

              public void onSubmitDone(Boolean result) {
                progressDialog.dismiss();
              }
            });
      }
    } else {
      Toast.makeText(this, ResourceStrings.getEmptyMessage(R.string.core_pomo_description), Toast.LENGTH_LONG)
          .show();
    }
  }

  @OnClick(R.id.iv_history)
  void onClickHistory() {
    // show five latest items in the history
    ArrayList<Pomo> recentPomos = PomoRepository.getInstance().getRecent(5);
    ArrayList<CharSequence> descriptions = new ArrayList<>();
    for (Pomo pomo : recentPomos) {
      descriptions.add(pomo.getDescription());
    }
    // Picking an item passes its index to onHistoryItemSelected.
    new MaterialDialog.Builder(this).title(R.string.core_pomo_recent_finished_pomos)
        .items(descriptions)
        .itemsCallback((MaterialDialog dialog, View itemView, int which, CharSequence text) ->
            onHistoryItemSelected(recentPomos, dialog, itemView, which, text))
        .positiveText(R.string.cancel)
        .show();
  }

  /**
   * index lines up with recentPomos because descriptions was built in the same order. An empty
   * description is replaced at once; otherwise the user confirms first.
   */
  void onHistoryItemSelected(ArrayList<Pomo> recentPomos, MaterialDialog dialog, View view,
      int index, CharSequence content) {
    Pomo pomo = recentPomos.get(index);
    if (TextUtils.isEmpty(editText.getText().toString())) {
      replacePomo(pomo);
    } else {
      new MaterialDialog.Builder(this).content(R.string.core_messages_confirm_replace_pomo_description)
          .positiveText(R.string.core_common_replace)
          .onPositive((MaterialDialog confirmDialog, DialogAction action) ->
              onReplaceConfirmed(pomo, confirmDialog, action))
          .negativeText(R.string.cancel)
          .show();
    }
  }

  void onReplaceConfirmed(Pomo pomo, MaterialDialog dialog, DialogAction action) {
    replacePomo(pomo);
  }

  /**
   * Clears the selection in selectedTodos, the description field and the list before the
   * description is copied in.
   */
  private void replacePomo(Pomo pomo) {
    selectedTodos.clear();
    editText.clearTodos();
    todoListAdapter.clearChecked();
    if (pomo.getTodoIds() != null) {
    }
    editText.setText(pomo.getDescription());
  }

  private boolean submitPomo() {
    final String startTimeStr;
    final String endTimeStr;
    final String startTimeZone;
    final String endTimeZone;
    if (addManually) {
      startTimeStr = DateUtils2.toIsoString(startTime);
      endTimeStr = DateUtils2.toIsoString(endTime);
      startTimeZone = DateUtils2.toLocalString(startTime);
      endTimeZone = DateUtils2.toLocalString(endTime);
    } else {
      startTimeStr = PomoSettings.getStartTime();
      endTimeStr = DateUtils2.now();
      startTimeZone = PomoSettings.getStartTimeZone();
      endTimeZone = DateUtils2.nowLocal();
    }

    // Ids keep the order of selectedTodos.
    List<String> selectedTodoIDs = new ArrayList<>();
    for (Todo selectedTodo : selectedTodos) {
      selectedTodoIDs.add(selectedTodo.getId());
    }
    Pomo pomo = new Pomo(editText.getStrForSubmit(),
        startTimeStr,
        endTimeStr,
        startTimeZone,
        endTimeZone,
        DateUtils2.now(),
        DateUtils2.now()).setTodoIds(selectedTodoIDs).setManual(addManually);
    if (!addManually) {
      pomo.setLength(PomoSettings.getPomoLength());
    }
    PomoRepository.getInstance().add(pomo);

    TodoRepository todoRepository = TodoRepository.getInstance();
    List<Todo> saveTodos = todoListAdapter.getAllTodos();
    for (Todo todo : saveTodos) {
      Todo temp = new Todo(todo);
      if (!TextUtils.isEmpty(temp.getParentId())) {
        Todo parentTodo = todoRepository.get(temp.getParentId());
        parentTodo.updateTimestamp();
        parentTodo.markModified();
        todoRepository.update(parentTodo);
      }
      temp.updateTimestamp();
      temp.markModified();
      temp.setChecked(false);
      todoRepository.update(temp);
    }
    if (addManually) {
      finish();
    } else {
      if (introMode) {
        Intent intent = MainActivity.createIntent(this);
        intent.putExtra("in_intro_mode", true);
        startActivity(intent);
        finish();
      } else {
        ActivityHelper.changeStatus(PomoSettings.BREAK, SubmitPomoActivity.this);
        Set<String> selectedTodoIds = AppSettings.getSelectedTodoIds();
        //clear deleted item
        Iterator<String> iterator = selectedTodoIds.iterator();
        while (iterator.hasNext()) {
          String todoId = iterator.next();
          boolean isTodoExist = false;
          for (Todo todo : todos) {
            if (todo.getId().equals(todoId)) {
              isTodoExist = true;
            }
          }
          if (!isTodoExist) {
            iterator.remove();
          }
        }
        AppSettings.setSelectedTodoIds(selectedTodoIds);
        AnalyticsTracker.onPomoSubmitted();
        finish();
      }
    }
    return true;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Removing pending callbacks stops the tutorial typing from touching views after destroy.
    handler.removeCallbacksAndMessages(null);
    List<Todo> allTodos = todoListAdapter.getAllTodos();
    for (Todo todo : allTodos) {
      if (todo.isChecked()) {
        TodoRepository.getInstance().setCompleted(todo.getId(), true);
      }
    }
    if (null != GlobalContext.getMainActivity()) {
      GlobalContext.getMainActivity().getPageController().refresh();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Confirming discard stops the pomo via stopServiceAndFinish; cancelling only hides the
      // keyboard.
      case R.id.discard:
        ActivityHelper.showDiscardDialog(this,
            this::stopServiceAndFinish,
            this::onDialogCancelled);
        return true;
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Stops the pomo service, records the give-up with the dialog's message and resets the main
   * screen's timer if that screen exists.
   */
  void stopServiceAndFinish(String message) {
    ServiceHelper.stopPomoService(SubmitPomoActivity.this);
    ActivityHelper.giveUpPomo(this, message);
    if (null != GlobalContext.getMainActivity()) {
      ActivityUtils.resetTimer(GlobalContext.getMainActivity());
    }
    finish();
  }

  void onDialogCancelled(DialogInterface dialog) {
    com.dorleto.utils.lib.KeyboardVisibilityListener.hideKeyboard(this);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.submit_pomo_activity_menu, menu);

    MenuItem discard = menu.findItem(R.id.discard);
    // Discard is hidden in manual mode, where no timer pomo is being submitted.
    discard.setVisible(!addManually);
    return true;
  }

  private void scheduleTyping(final String tutorialStr, final int index) {
    // Each character comes 150 ms after the previous one: for "abc" they appear at 150, 300 and
    // 450 ms, and the submit follows at 950 ms.
    handler.postDelayed(() -> typeCharAt(tutorialStr, index), 150);
  }

  // types the tutorial text one character at a time, then submits it
  void typeCharAt(String tutorialStr, final int index) {
    editText.append(String.valueOf(tutorialStr.charAt(index)));
    final int nextIndex = index + 1;
    if (nextIndex < tutorialStr.length()) {
      scheduleTyping(tutorialStr, nextIndex);
    } else {
      handler.postDelayed(this::onClickSubmit, 500);
    }
  }

  @Override public void onTodoUnselected(Todo todo, PomoRecord record) {
    if (selectedTodos.contains(todo)) {
      onTodoToggled(todo, record);
    }
  }

  @Override public void onDescEmpty(boolean empty) {
    // The submit button is usable only while the description is not empty.
    ivSubmit.setEnabled(!empty);
  }
}
