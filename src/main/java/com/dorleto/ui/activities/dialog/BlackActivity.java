/*
 * Shows a dialog over a blank screen, waking the device and appearing above the lock screen. The
 * intent's "dialog_type" extra picks a confirm dialog (0) or an alert dialog (1); any other value
 * shows nothing. Because the shown dialog is kept in a field, a new intent arriving through
 * onNewIntent dismisses the old dialog before showing one for the new type. Every exit path goes
 * through closeActivity, which stops the pomo service, cancels the notifier and finishes.
 * GlobalContext holds this activity only between onResume and onStop.
 */
package com.dorleto.ui.activities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.dorleto.android.R;
import com.dorleto.service.ServiceHelper;
import com.dorleto.setting.PomoSettings;
import com.dorleto.ui.activities.SubmitPomoActivity;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ServiceNotifier;
import com.dorleto.utils.ui.DialogUtils;
import com.dorleto.utils.ui.LocaleHelper;

public class BlackActivity extends Activity implements DialogInterface.OnCancelListener {
	/**
	 * Last dialog shown, kept so that showDialog can dismiss it before showing a replacement.
	 */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleHelper.applyLocale(this);
		Window win = getWindow();
		int flags = LayoutParams.FLAG_DISMISS_KEYGUARD
			| LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| LayoutParams.FLAG_TURN_SCREEN_ON;
		win.addFlags(flags);
		setContentView(R.layout.activity_black);
		showDialog();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// showDialog reads dialog_type from getIntent(), so without storing the new intent the old
		// type would be shown again.
		this.setIntent(intent);
		showDialog();
	}

	private void showDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
		Intent intent = getIntent();
		// A missing extra defaults to 0, so an intent without it gets the confirm dialog.
		int dialogType = intent.getIntExtra("dialog_type", 0);
		switch (dialogType) {
		case 0: {
			dialog = DialogUtils.showConfirmDialog(this, new DialogUtils.DialogCallback() {
				@Override
				public void onConfirm() {
					// The submit screen is started before closeActivity finishes this one.
					Intent intent = new Intent(BlackActivity.this, SubmitPomoActivity.class);
					startActivity(intent);
					closeActivity();
				}

				@Override
				public void onCancel() {
					closeActivity();
				}
			}, this);
			break;
		}
		case 1: {
			dialog = DialogUtils.showAlertDialog(this, new DialogUtils.DialogCallback() {
				@Override
				public void onConfirm() {
					// Uses the application context because this activity finishes right after.
					ActivityHelper.changeStatus(PomoSettings.POMO, getApplicationContext());
					closeActivity();
				}

				@Override
				public void onCancel() {
					closeActivity();
				}
			}, this);
			break;
		}
		default:
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalContext.setBlackActivity(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GlobalContext.setBlackActivity(null);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		closeActivity();
	}

	private void closeActivity() {
		// Stops the service and cancels the notifier before finish, so no exit path leaves the
		// pomo service running.
		ServiceHelper.stopPomoService(this);
		ServiceNotifier.cancel();
		finish();
	}
}
