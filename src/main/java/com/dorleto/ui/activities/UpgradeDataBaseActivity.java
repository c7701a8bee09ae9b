package com.dorleto.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import app.log.AppLog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.dorleto.android.R;
import com.dorleto.repository.BaseRepository;
import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.setting.AccountSettings;
import com.dorleto.tag.TagManager;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.views.ActivityStyler;
import com.rey.material.widget.ProgressView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpgradeDataBaseActivity extends BaseActivity2 implements BaseRepository.MigrationCallback {
  @BindView(R.id.root_layout)
  ViewGroup rootViewGroup;
  @BindView(R.id.progress_view)
  ProgressView progressView;
  /**
   * Declared as float so that completedSteps / totalSteps is float division; with int operands the
   * result would truncate to 0.
   */
  private float completedSteps = 0;
  private int totalSteps;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upgrade_database);
    ButterKnife.bind(this);

    int backgroundColor = ActivityStyler.getBackgroundColor(this, false);
    rootViewGroup.setBackgroundColor(backgroundColor);

    totalSteps = TodoRepository.getInstance().count() + PomoRepository.getInstance().count() + 1;

    // migrateData runs on the IO thread when subscribed. It never emits, so the next handler is
    // empty, and only completion leads to navigateToMain.
    Observable
        .create(createMigrationObservable())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(progress -> { }, error -> showError(error), () -> navigateToMain());
  }

  void showError(Throwable error) {
    Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
    AppLog.error(error);
    Crashlytics.logException(error);
  }

  void navigateToMain() {
    AccountSettings.setDatabaseUpgraded(true);
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    // Finishing this activity keeps the back button in MainActivity from returning to the upgrade
    // screen.
    finish();
  }

  @Override
  public void onBackPressed() {
    //do nothing
  }

  public Observable.OnSubscribe<Float> createMigrationObservable() {

    return subscriber -> migrateData(subscriber);
  }

  /**
   * An exception thrown here goes to the error callback instead, so onCompleted is never reached
   * and the app stays on this screen.
   */
  void migrateData(Subscriber subscriber) {
    TodoRepository todoRepository = TodoRepository.getInstance();
    PomoRepository pomoRepository = PomoRepository.getInstance();
    TagManager tagManager = TagManager.getInstance();
    todoRepository.migrate(this);
    todoRepository.finishMigration();
    pomoRepository.migrate(this);
    tagManager.migrate();


    subscriber.onCompleted();
  }

  @Override
  public void onStepCompleted() {
    // Callbacks arrive on the IO thread, but the progress view may only be changed on the UI
    // thread.
    runOnUiThread(() -> updateProgress());
  }

  void updateProgress() {
    completedSteps++;
    // With totalSteps of 16, four callbacks give 0.25. Extra callbacks could push the ratio past
    // 1, so it is clamped.
    float f = completedSteps / totalSteps;
    //防止round出1.00xxxx的情况
    boolean finish = f >= 1.0f;
    float progress = finish ? 1 : f;
    progressView.setProgress(progress);
  }
}
