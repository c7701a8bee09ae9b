package com.dorleto.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorleto.android.R;
import com.dorleto.views.CircleView;
import com.dorleto.views.listview.ListViewForScrollView;

public class RunningActivity_ViewBinding<T extends RunningActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can find the pin button again and remove its click listener.
   */
  private View pinTodoBtnView;

  public RunningActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mainScrollView = Utils.findRequiredViewAsType(source, R.id.main_scroll_view, "field 'mainScrollView'", ScrollView.class);
    target.runningHeaderView = Utils.findRequiredViewAsType(source, R.id.running_header_view, "field 'runningHeaderView'", LinearLayout.class);
    target.pinTodoDescTv = Utils.findRequiredViewAsType(source, R.id.pin_todo_desc_tv, "field 'pinTodoDescTv'", TextView.class);
    // Looked up once as a plain View because the same view is both a field and a click source; the
    // description names both so a missing view reports both uses.
    View pinTodoBtn = Utils.findRequiredView(source, R.id.pin_todo_btn_iv, "field 'pinTodoBtnIv' and method 'onPinTodoViewClicked'");
    target.pinTodoBtnIv = Utils.castView(pinTodoBtn, R.id.pin_todo_btn_iv, "field 'pinTodoBtnIv'", ImageView.class);
    pinTodoBtnView = pinTodoBtn;
    // ButterKnife's debouncing listener drops a click that follows another one too closely, so a
    // double tap runs onPinTodoViewClicked once.
    pinTodoBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPinTodoViewClicked();
      }
    });
    target.circleView = Utils.findRequiredViewAsType(source, R.id.circle_view, "field 'circleView'", CircleView.class);
    target.todayPomoListLayout = Utils.findRequiredViewAsType(source, R.id.today_pomo_list_layout, "field 'todayPomoListLayout'", LinearLayout.class);
    target.todayListView = Utils.findRequiredViewAsType(source, R.id.activity_running_list_view, "field 'todayListView'", ListViewForScrollView.class);
    target.todayPomoEmptyLayout = Utils.findRequiredViewAsType(source, R.id.today_pomo_empty_layout, "field 'todayPomoEmptyLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // A second unbind finds target already null and returns; without this check the null
    // pinTodoBtnView would be dereferenced.
    if (target == null) {
      return;
    }
    // The anonymous listener captures target, so removing it stops the button from holding on to
    // the activity.
    pinTodoBtnView.setOnClickListener(null);
    pinTodoBtnView = null;
    target = null;
  }

}
