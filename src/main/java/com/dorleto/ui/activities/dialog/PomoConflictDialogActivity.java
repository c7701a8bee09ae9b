/*
 * Shows a dialog for a pomo status conflict carried as the "pomo_status_parcelable_extra"
 * parcelable. The positive button replaces the local pomo with the status's UUID, and the negative
 * button replaces the remote one with the whole status. The button handlers do not call finish;
 * the activity ends through the dismiss listener or onStop.
 */
package com.dorleto.ui.activities.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.sync.object.PomoStatus;
import com.dorleto.utils.PomoStatusHelper;
import com.dorleto.utils.ui.LocaleHelper;

public class PomoConflictDialogActivity extends Activity {
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		LocaleHelper.applyLocale(this);
		setContentView(R.layout.empty);
		PomoStatus pomoStatus = getIntent().getParcelableExtra("pomo_status_parcelable_extra");
		if (pomoStatus == null) {
			// Without a status there is nothing to resolve, so the activity ends with no dialog.
			finish();
		} else {
			MaterialDialog dialog = new MaterialDialog.Builder(this)
				.content(PomoStatusHelper.getConflictMessage(pomoStatus))
				.positiveText(R.string.core_messages_sync_pomo_status_replace_local_pomo)
				.onPositive((d, w) -> onReplaceLocal(pomoStatus, d, w))
				.negativeText(R.string.core_messages_sync_pomo_status_replace_remote_pomo)
				.onNegative((d, w) -> onReplaceRemote(pomoStatus, d, w))
				.build();
			dialog.setOnDismissListener(this::onCancelDialog);
			dialog.show();
		}
	}

	void onReplaceRemote(PomoStatus pomoStatus, MaterialDialog dialog, DialogAction which) {
		PomoStatusHelper.replaceRemote(pomoStatus, this);
	}

	void onReplaceLocal(PomoStatus pomoStatus, MaterialDialog dialog, DialogAction which) {
		PomoStatusHelper.replaceLocal(this, pomoStatus.getUuid());
	}

	void onCancelDialog(final DialogInterface dialog) {
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Finishing on stop keeps a hidden conflict prompt from returning later.
		finish();
	}
}
