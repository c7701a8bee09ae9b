package com.dorleto.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorleto.android.R;

public class StatisticsFragment_ViewBinding<T extends StatisticsFragment> implements Unbinder {
  protected T target;

  /**
   * Throws if any of the three views is missing from source or has another type.
   */
  public StatisticsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.radioPomo = Utils.findRequiredViewAsType(source, R.id.radio_button_pomo, "field 'radioPomo'", RadioButton.class);
    target.radioTodo = Utils.findRequiredViewAsType(source, R.id.radio_button_todo, "field 'radioTodo'", RadioButton.class);
    target.finishedTv = Utils.findRequiredViewAsType(source, R.id.finished_tv, "field 'finishedTv'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      return;
    }
    target.radioPomo = null;
    target.radioTodo = null;
    target.finishedTv = null;
    this.target = null;
  }
}
