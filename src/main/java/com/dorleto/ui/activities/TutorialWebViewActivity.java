package com.dorleto.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebStorage;

import app.log.AppLog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.dorleto.android.R;
import com.dorleto.pomo.Pomo;
import com.dorleto.todo.Todo;
import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.lib.KeyboardVisibilityListener;
import com.common.util.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TutorialWebViewActivity extends AppCompatActivity implements KeyboardVisibilityListener.Callback {
  /**
   * Intent extra key. When it is true, onCreate wipes all WebStorage data before the page loads,
   * so the page starts without stored state.
   */
  public static final String CLEAR_STORAGE = "clear_storage";
  private BridgeWebView webView;
  /**
   * Set after the first pomo is recorded, so repeated "save" messages in the same activity
   * instance add no further pomos.
   */
  private boolean timerSaved = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stock_web_view);
    // Reports keyboard visibility on the decor view to onKeyboardShown and onKeyboardClosed of
    // this activity.
    KeyboardVisibilityListener keyboardListener = new KeyboardVisibilityListener(this,
        this.getWindow().getDecorView(), this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // setStatusBarColor exists only from Lollipop on, so older devices keep their default status
      // bar.
      getWindow().setStatusBarColor(DimensionUtils.getAttrColor(this, R.attr.actionBarPomoColor));
    }
    webView = (BridgeWebView) findViewById(R.id.webView);
    WebSettings webSettings = webView.getSettings();
    // DOM storage and the web database let the page keep its state. The database files live in the
    // app-private "database" directory.
    webSettings.setDomStorageEnabled(true);
    webSettings.setDatabaseEnabled(true);
    webSettings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

    if (getIntent().getBooleanExtra(CLEAR_STORAGE, false)) {
      WebStorage.getInstance().deleteAllData();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    }

    // Only Chinese gets "zh"; every other language falls back to "en". For example, a French
    // device loads index.html?lang=en.
    String defaultLocale = Locale.getDefault().getLanguage().equals("zh") ? "zh" : "en";
    String indexUrl = "file:///android_asset/index.html?lang=" + defaultLocale;
    webView.loadUrl(indexUrl);
    // Receives bridge messages that the page sends without naming a handler. Each message is
    // logged and then dispatched by action.
    webView.setDefaultHandler(new DefaultHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        super.handler(data, function);
        AppLog.debug(data);
        handleWebMessage(data, function);
      }
    });

    // Marks the tutorial unfinished until one of the exit paths calls finishTutorial.
    AppSettings.setTutorialFinished(false);
  }

  @Override
  public void onBackPressed() {
    // Back press asks for confirmation instead of closing. Only the positive button ends the
    // tutorial.
    MaterialDialog.Builder exitDialog = new MaterialDialog.Builder(this)
        .content(R.string.android_feedback_exit_conform_dialog_title)
        .positiveText(R.string.core_common_exit)
        .onPositive((d, w) -> onExitConfirmed(d, w))
        .negativeText(R.string.core_common_cancel);
    exitDialog.show();
  }


  void onExitConfirmed(MaterialDialog d, DialogAction w) {
    finishTutorial();
  }

  @Override
  public void onKeyboardShown(int keyboardHeight) {
    webView.callHandler("keyboardStatusUpdate", "show", null);
  }

  @Override
  public void onKeyboardClosed() {
    webView.callHandler("keyboardStatusUpdate", "hide", null);
  }

  private void handleWebMessage(String data, CallBackFunction function) {
    TutorialResp resp = new Gson().fromJson(data, TutorialResp.class);
    if (resp.action.equals("save")) {//save
      Todo todo = saveTodos(resp.data.todos);
      saveTimerRecord(todo, resp.data.timer);
      // Only the "save" action answers the page's callback, with an empty string.
      function.onCallBack("");
    } else if (resp.action.equals("register")) {//Go register
      boolean isLogin = AccountSettings.isLoggedIn();
      if (!isLogin) {
        Intent startLogin = new Intent(this, LoginActivity.class)
            .putExtra("choose_login_default", false)
            .putExtra("intent_from_guide", true);
        startActivity(startLogin);
      }
      finishTutorial();
    } else if (resp.action.equals("open_app")) {
      finishTutorial();
    }
  }

  private Todo saveTodos(List<SimpleTodo> todos) {
    Todo savedTodo = null;
    if (todos != null) {
      ArrayList<String> uuids = new ArrayList<>();

      for (SimpleTodo t : todos) {
        Todo todo = new Todo(t.uuid).setPinned(t.pinned).setText(t.text);

        todo.setUpdatedAt(DateUtils2.now());
        todo.markUpdated();
        uuids.add(t.uuid);
        if (savedTodo == null && todo.isPinned()) {
          savedTodo = todo;
        }
        if (TodoRepository.getInstance().exists(todo)) {//更新
          TodoRepository.getInstance().update(todo);
        } else {
          TodoRepository.getInstance().add(todo);
        }
      }
      TodoRepository.getInstance().saveOrder(uuids);
      TodoRepository.getInstance().refresh();
    }
    return savedTodo;
  }

  // Saves a 25-minute pomo for the todo, only once
  private void saveTimerRecord(Todo todo, Timer timer) {
    if (timerSaved || todo == null) return;
    timerSaved = true;
    // add mutates startTime, so the local start string must be taken before adding 25 minutes. For
    // example, a 09:00 start gives 09:25 for both end strings.
    String started_at = timer.started_at;
    Calendar startTime = DateUtils2.parse(started_at);
    String startDateAndTime = DateUtils2.toLocalString(startTime);
    startTime.add(Calendar.MINUTE, 25);
    String endTime = DateUtils2.toIsoString(startTime);
    String endDateAndTime = DateUtils2.toLocalString(startTime);
    // The creation and update timestamps are both set to the current time.
    Pomo model = new Pomo(todo.getDescription(), started_at, endTime,
        startDateAndTime, endDateAndTime,
        DateUtils2.now(), DateUtils2.now());
    PomoRepository.getInstance().add(model);
  }

  public String getLocaleLanguage() {
    Locale currentLocale = Locale.getDefault();
    // Joins language and country with a dash, for example "en-US".
    return String.format("%s-%s", currentLocale.getLanguage(), currentLocale.getCountry());
  }

  private void finishTutorial() {
    // The flag is set before finish so that it is already stored when the activity closes.
    AppSettings.setTutorialFinished(true);
    finish();
  }

  class TutorialResp {
    String action;
    TutorialData data;
  }

  class TutorialData {
    String pages;
    Timer timer;
    List<SimpleTodo> todos;
  }

  /**
   * saveTimerRecord reads only started_at, which DateUtils2.parse turns into a Calendar.
   */
  class Timer {
    String status;
    String started_at;
    int minutes;
    int seconds;
  }

  class SimpleTodo {
    String uuid;
    boolean pinned;
    String text;
  }
}
