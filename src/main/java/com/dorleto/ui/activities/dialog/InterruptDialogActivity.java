/*
 * Shows the interrupt dialog over an empty layout. Cancelling it finishes the activity, while the
 * give-up callback passes the entered reason to ActivityHelper.giveUpPomo. onStop also finishes,
 * so the activity does not stay in the back stack once hidden.
 */
package com.dorleto.ui.activities.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorleto.android.R;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.ui.DialogUtils;
import com.dorleto.utils.ui.LocaleHelper;

public class InterruptDialogActivity extends Activity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleHelper.applyLocale(this);
		setContentView(R.layout.empty);
		DialogUtils.showInterruptDialog(
			this,
			this::onCancelDialog,
			this::giveUpPomo
		);
	}

	void giveUpPomo(String reason) {
		ActivityHelper.giveUpPomo(this, reason);
	}

	void onCancelDialog(final DialogInterface dialog) {
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		finish();
	}
}
