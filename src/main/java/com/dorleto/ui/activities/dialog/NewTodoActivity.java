package com.dorleto.ui.activities.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.todo.Todo;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.prefs.ResourceStrings;
import com.dorleto.utils.ui.DialogUtils;
import com.dorleto.utils.ui.LocaleHelper;
import com.dorleto.views.AutoCompleteEditText;
import com.dorleto.widget.WidgetUpdater;

import java.util.UUID;

public class NewTodoActivity extends Activity {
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
		// A null edit text means no dialog was shown, so the activity finishes instead of staying
		// blank.
		AutoCompleteEditText editText = DialogUtils.showInputDialog(
			this,
			new DialogUtils.InputCallback() {
				@Override
				public void onInput(String input) {
					saveTodo(input);
				}

				@Override
				public void onCancel() {
				}
			},
			this::onCancelDialog
		);
		// Shared-intent handling runs only when the field exists, since both handlers write into
		// it.
		if (editText == null) {
			finish();
		} else {
			String type = this.getIntent().getType();
			String action = this.getIntent().getAction();
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				handleSend(type, editText);
			} else if ("com.google.android.gm.action.AUTO_SEND".equals(action) && type != null
				&& "text/plain".equals(type)) {
				handleAutoSend(editText);
			}
		}
	}

	void onCancelDialog(DialogInterface dialog) {
		finish();
	}

	private void saveTodo(String input) {
		// Empty input shows a toast and returns without finishing, so the user can type again.
		if (input == null || input.isEmpty()) {
			Toast.makeText(this, ResourceStrings.getString(R.string.android_todo_content_of_todo), Toast.LENGTH_SHORT).show();
			return;
		}
		TodoRepository.getInstance().save(buildTodo(input));
		WidgetUpdater.updateWidgets(this);
		finish();
	}

	private Todo buildTodo(String content) {
		Todo todo = new Todo(UUID.randomUUID().toString());
		todo.setDesc(content);
		todo.setCreatedTime(DateUtils2.now());
		todo.markDirty();
		return todo;
	}

	private void handleSend(final String type, final AutoCompleteEditText editText) {
		// Other MIME types are ignored and leave the field empty.
		if (type.startsWith("text/")) {
			String sharedText = this.getIntent().getStringExtra(Intent.EXTRA_TEXT);
			if (TextUtils.isEmpty(sharedText)) {
				sharedText = this.getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
			}
			if (sharedText != null) {
				// Removing CR and LF joins the lines with no space, e.g. "Buy\r\nmilk" becomes
				// "Buymilk".
				String task = sharedText.replaceAll("\r", "").replaceAll("\n", "");
				editText.setText(task);
			}
		}
	}

	// Auto-send saves the shared text as a todo right away.
	private void handleAutoSend(final AutoCompleteEditText editText) {
		String sharedText = this.getIntent().getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null) {
			String task = sharedText.replaceAll("\r", "").replaceAll("\n", "");
			editText.setText(task);
			saveTodo(task);
			// Set whenever EXTRA_TEXT is non-null, after saveTodo has run.
			GlobalContext.setTodoAutoSent(true);
		}
	}
}
