/*
 * Looks up the views of a SubmitPomoActivity layout by resource ID, stores them in the activity's
 * fields, and connects the submit and history icons to the activity's click methods. The
 * constructor must run before the activity touches any of those fields. unbind reverses the work:
 * it nulls the same fields and detaches both listeners. A binding can be cleared only once,
 * because a second unbind throws. Clicks go through DebouncingOnClickListener, which suppresses
 * rapid repeat clicks.
 */
package com.dorleto.ui.activities;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorleto.android.R;
import com.dorleto.views.AutoCompleteEditText;
import com.dorleto.views.PomoDurationThumbnailView;
import com.dorleto.views.TodoEditText;
import com.dorleto.views.listview.AnimatedExpandableListView;

public class SubmitPomoActivity_ViewBinding<T extends SubmitPomoActivity> implements Unbinder {
  protected T target;

  private View ivSubmitView;

  private View historyView;

  public SubmitPomoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception if the ID is absent or the view has another
    // type, and the quoted string names the field in that error.
    target.editText = Utils.findRequiredViewAsType(source, R.id.todo_editText, "field 'editText'", TodoEditText.class);
    target.newTodoEditText = Utils.findRequiredViewAsType(source, R.id.new_todo_editText, "field 'newTodoEditText'", AutoCompleteEditText.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.todo_listview, "field 'listView'", AnimatedExpandableListView.class);
    target.completedTodoList = Utils.findRequiredViewAsType(source, R.id.recent_completed_todo_list, "field 'completedTodoList'", AnimatedExpandableListView.class);
    target.durationFromToTv = Utils.findRequiredViewAsType(source, R.id.duration_from_to_tv, "field 'durationFromToTv'", TextView.class);
    target.durationSubtitleTv = Utils.findRequiredViewAsType(source, R.id.duration_subtitle_tv, "field 'durationSubtitleTv'", TextView.class);
    target.durationTv = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'durationTv'", TextView.class);
    target.durationThumbnailView = Utils.findRequiredViewAsType(source, R.id.duration_thumbnail_view, "field 'durationThumbnailView'", PomoDurationThumbnailView.class);
    View view;
    // iv_submit is both a field and a click target, so it is found once as a plain View and then
    // cast. The raw View is also kept in ivSubmitView so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.iv_submit, "field 'ivSubmit' and method 'onClickSubmit'");
    target.ivSubmit = Utils.castView(view, R.id.iv_submit, "field 'ivSubmit'", ImageView.class);
    ivSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSubmit();
      }
    });
    target.completeNotFoundLayout = Utils.findRequiredViewAsType(source, R.id.recent_complete_not_found_layout, "field 'completeNotFoundLayout'", FrameLayout.class);
    // iv_history has a click method but no field, so only the View is kept, in historyView, for
    // unbind.
    view = Utils.findRequiredView(source, R.id.iv_history, "method 'onClickHistory'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHistory();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // this.target is nulled at the end of unbind, so a second call lands here and throws instead
    // of touching nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editText = null;
    target.newTodoEditText = null;
    target.listView = null;
    target.completedTodoList = null;
    target.durationFromToTv = null;
    target.durationSubtitleTv = null;
    target.durationTv = null;
    target.durationThumbnailView = null;
    target.ivSubmit = null;
    target.completeNotFoundLayout = null;

    // The anonymous listeners capture target, so they are detached to stop the views from keeping
    // the activity reachable.
    ivSubmitView.setOnClickListener(null);
    ivSubmitView = null;
    historyView.setOnClickListener(null);
    historyView = null;

    this.target = null;
  }
}
