package com.dorleto.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.log.AnalyticsLogger;
import com.dorleto.utils.stathelper.CacheClearHelper;
import com.dorleto.views.ActivityStyler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestActivity extends BaseActivity2 {
  // 不使用Pomotodo的账号体系,主要用于测试Pomotodo几乎没有实现的中国版账号体系
  @BindView(R.id.switch_force_no_pro)
  Switch switchNoPro;
  @BindView(R.id.switch_show_debug_mode)
  Switch showDebugSwitch;
  @BindView(R.id.button_clear_cache)
  Button btnClearCache;
  @BindView(R.id.check_log)
  Button checkLogBtn;
  @BindView(R.id.full_sync_btn)
  Button fullSyncBtn;
  @BindView(R.id.btn_set_backend)
  Button setUrlBtn;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test);
    ButterKnife.bind(this);
    ActivityStyler.applyTheme(this);
    setTitle("TEST");
    Switch recordLogSwitch = (Switch) findViewById(R.id.record_log);
    assert switchNoPro != null;
    switchNoPro.setChecked(AppSettings.isForceNoPro());
    assert recordLogSwitch != null;
    recordLogSwitch.setChecked(AppSettings.isRecordLog());
    showDebugSwitch.setChecked(AppSettings.isShowDebugMode());

    showDebugSwitch.setOnCheckedChangeListener((compoundButton, b) -> AppSettings.setShowDebugMode(b));
    btnClearCache.setOnClickListener(view -> onClearCacheClick(view));
    assert checkLogBtn != null;
    checkLogBtn.setOnClickListener(view -> onCheckLogClick(view));
    switchNoPro.setOnCheckedChangeListener((compoundButton, b) -> AppSettings.setForceNoPro(b));
    recordLogSwitch.setOnCheckedChangeListener((compoundButton, b) -> AppSettings.setRecordLog(b));
    assert fullSyncBtn != null;
    fullSyncBtn.setOnClickListener(view -> onFullSyncClick(view));
    setUrlBtn.setOnClickListener(view -> onSetUrlClick(view));

  }

  void onClearCacheClick(View view) {
    CacheClearHelper.deleteAllCache(success -> showClearCacheResult(success));
  }

  void showClearCacheResult(boolean success) {
    Toast.makeText(this, "clear success: " + success, Toast.LENGTH_SHORT).show();
  }

  void onCheckLogClick(View view) {
    showInfoDialog();
  }

  void onFullSyncClick(View view) {
    MaterialDialog progress = ActivityHelper.createProgressDialog(this);
    progress.show();

    GlobalContext.fullSync((success, message) -> progress.dismiss());

  }

  void onSetUrlClick(View view) {//修改Backend地址
    showUrlDialog();
  }

  private void showInfoDialog() {
    String logText = AnalyticsLogger.getLogText();

    SpannableString spanString = new SpannableString(logText);
    Pattern bracketPattern = Pattern.compile("\\[\\S*\\s\\S*\\]");
    Matcher m = bracketPattern.matcher(spanString);
    while (m.find()) {
      spanString.setSpan(new RelativeSizeSpan(0.6f), m.start() + 1, m.end() - 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#009688")), m.start(), m.end(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    MaterialDialog
        .Builder builder = new MaterialDialog
        .Builder(this)
        .content(spanString)
        .positiveText(android.R.string.ok);
    MaterialDialog dialog = builder.build();
    dialog.getContentView().setLineSpacing(0, 2);
    dialog.getContentView().setTextSize(10);
    dialog.show();
  }

  @OnClick(R.id.btn_ping)
  void goPingActivity() {
    Intent intent = new Intent(this, PingActivity.class);
    startActivity(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret;
    int i = item.getItemId();
    switch (i) {
      case android.R.id.home:
        finish();
        ret = true;
        break;
      default:
        ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }


  //修改Backend地址
  public Dialog showUrlDialog() {
    View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_input_dialog, null);
    EditText editText = (EditText) dialogView.findViewById(R.id.edit_text);

    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    editText.setText(AppSettings.getBackendUrl());

    MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
        .title("DO NOT EDIT IT UNLESS ...");
    builder.customView(dialogView, false);
    builder.autoDismiss(false);
    builder.positiveText(R.string.core_common_ok)
        .onPositive((materialDialog, action) -> saveUrl(editText, materialDialog, action))
        .negativeText(R.string.core_common_cancel)
        .onNegative((materialDialog, action) -> materialDialog.dismiss())
        .neutralText("DEFAULT")
        .onNeutral((materialDialog, action) -> editText.setText("https://api-ng.example/"));
    Dialog dialog = builder.build();
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    dialog.show();
    return dialog;
  }

  void saveUrl(EditText editText, MaterialDialog dialog, DialogAction which) {
    if (AppSettings.setBackendUrl(editText.getText().toString())) {
      dialog.dismiss();
    } else {
      Toast.makeText(this, "Not a valid url", Toast.LENGTH_LONG).show();
    }
  }

}
