/*
 * Shows a one-time dialog chosen by the intent's "dialog_type" extra: 0 gives a confirm dialog
 * whose confirm opens SubmitPomoActivity, and 1 gives an alert dialog whose confirm switches
 * status to PomoSettings.POMO. The device is woken and the dialog appears above the lock screen.
 * Unlike a reusable variant, nothing keeps the dialog, so a new intent does not refresh it.
 * Confirm, cancel, dialog cancellation and onStop all go through closeActivity, which stops the
 * pomo service and the notifier before finishing.
 */
package com.dorleto.ui.activities.dialog;

import android.app.Activity;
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

public class FinishDialogActivity extends Activity implements DialogInterface.OnCancelListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleHelper.applyLocale(this);
		Window win = getWindow();
		int flags = LayoutParams.FLAG_DISMISS_KEYGUARD
			| LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| LayoutParams.FLAG_TURN_SCREEN_ON;
		win.addFlags(flags);
		setContentView(R.layout.empty);
		// A missing extra defaults to 0, the confirm dialog.
		int dialogType = getIntent().getIntExtra("dialog_type", 0);
		switch (dialogType) {
		case 0: {
			DialogUtils.showConfirmDialog(this, new DialogUtils.DialogCallback() {
				@Override
				public void onConfirm() {
					startActivity(new Intent(FinishDialogActivity.this, SubmitPomoActivity.class));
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
			DialogUtils.showAlertDialog(this, new DialogUtils.DialogCallback() {
				@Override
				public void onConfirm() {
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
		GlobalContext.setFinishDialogActivity(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GlobalContext.setFinishDialogActivity(null);
		// Leaving the screen counts as closing, so the pomo service is stopped even when no button
		// was pressed.
		closeActivity();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		closeActivity();
	}

	private void closeActivity() {
		ServiceHelper.stopPomoService(this);
		ServiceNotifier.cancel();
		finish();
	}
}
