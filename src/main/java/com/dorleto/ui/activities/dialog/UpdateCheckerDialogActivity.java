/*
 * Shows an update prompt built from intent extras: version name, change log, build number and
 * download URL. Download starts UpdateService with the URL. Download, Later and dismissal all go
 * through finishWithSkip, which stores the build as skipped only when the checkbox is ticked. With
 * "force", Later becomes an offline button that always stores the skipped build and hands the
 * version and intent to GlobalContext's update handler.
 */
package com.dorleto.ui.activities.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ui.LocaleHelper;
import com.dorleto.utils.updatechecker.UpdateService;

public class UpdateCheckerDialogActivity extends Activity {
	private MaterialDialog updateDialog;
	private CheckBox skipCheckBox;
	/**
	 * Stays 0 unless the custom view exists, since it is read inside that branch.
	 */
	private int buildNumber = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleHelper.applyLocale(this);
		setContentView(R.layout.empty);
		final boolean force = getIntent().getBooleanExtra("force", false);
		final String version = getIntent().getStringExtra("version");
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
			.customView(R.layout.dialog_view_update_check, true)
			.title(R.string.android_ota_new_update_available)
			.positiveText(R.string.android_ota_download_now)
			.negativeText(R.string.core_common_later)
			.onPositive(this::onDownloadClicked)
			.onNegative(this::onLaterClicked);
		if (force) {
			// Replaces the Later label and handler, so a forced update has no plain Later button.
			builder.negativeText(R.string.android_ota_offline).onNegative((d, w) -> onOfflineClicked(version, d, w));
		}
		updateDialog = builder.build();
		updateDialog.setOnDismissListener(this::onCancelDialog);
		// The dialog is shown only when its custom view exists; otherwise the activity stays on
		// the empty layout.
		if (updateDialog.getCustomView() != null) {
			TextView updateMsg = (TextView)updateDialog.getCustomView().findViewById(R.id.tv_update_msg);
			TextView updateVersionName = (TextView)updateDialog.getCustomView().findViewById(R.id.tv_update_version_name);
			String log = getIntent().getStringExtra("log");
			buildNumber = getIntent().getIntExtra("build", 0);
			updateVersionName.setText(version);
			updateMsg.setText(log);
			skipCheckBox = (CheckBox)updateDialog.getCustomView().findViewById(R.id.cb_skip_this_version);
			// A missing extra defaults to true, which shows the skip box.
			boolean isSilenceCheck = getIntent().getBooleanExtra("is_silence_check", true);
			skipCheckBox.setVisibility(isSilenceCheck ? View.VISIBLE : View.GONE);
			// A forced update always hides the skip box, whatever the silence flag says.
			if (force) {
				skipCheckBox.setVisibility(View.GONE);
			}
			updateDialog.show();
		}
	}

	void onDownloadClicked(final MaterialDialog dialog, final DialogAction which) {
		startUpdateService();
		finishWithSkip();
	}

	void onLaterClicked(MaterialDialog dialog, DialogAction which) {
		finishWithSkip();
	}

	void onOfflineClicked(final String version, MaterialDialog dialog, DialogAction which) {
		// Stored without asking the checkbox, and the method finishes directly instead of going
		// through finishWithSkip.
		AppSettings.setSkippedBuild(buildNumber);
		if (GlobalContext.getUpdateHandler() != null) {
			GlobalContext.getUpdateHandler().onOfflineUpdate(version, getIntent());
		}
		finish();
	}

	void onCancelDialog(DialogInterface dialog) {
		finishWithSkip();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here keeps it from outliving its activity's window.
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
	}

	private void startUpdateService() {
		Intent intent = new Intent(getApplicationContext(), UpdateService.class);
		intent.putExtra("url", getIntent().getStringExtra("url"));
		startService(intent);
	}

	private void finishWithSkip() {
		// Only a ticked box stores buildNumber; an unticked box finishes and leaves the setting
		// unchanged.
		if (skipCheckBox.isChecked()) {
			AppSettings.setSkippedBuild(buildNumber);
		}
		finish();
	}
}
