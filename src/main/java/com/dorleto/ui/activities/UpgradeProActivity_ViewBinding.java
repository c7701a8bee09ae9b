/*
 * Wires UpgradeProActivity to its layout with ButterKnife. The constructor finds each required
 * view by id, casts it and stores it in the activity's fields. It attaches two long-click
 * listeners and two debounced click listeners, each forwarding to an activity method. Views that
 * carry listeners are also kept here, so unbind can detach the listeners and then null every
 * field. A second unbind throws, since target is cleared at the end of the first.
 */
package com.dorleto.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorleto.android.R;

public class UpgradeProActivity_ViewBinding<T extends UpgradeProActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener attached in the constructor; the same holds for
   * the three view fields below.
   */
  private View payMonthView;

  private View restoreGooglePlayView;

  private View headerIconView;

  private View contactUsView;

  public UpgradeProActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is missing or the view has the wrong type; the quoted
    // text names the field in that error.
    target.freeTrialBtn = Utils.findRequiredViewAsType(source, R.id.free_trial_btn, "field 'freeTrialBtn'", Button.class);
    view = Utils.findRequiredView(source, R.id.pay_month_btn, "field 'payMonthBtn' and method 'onLongClickPayMonth'");
    target.payMonthBtn = Utils.castView(view, R.id.pay_month_btn, "field 'payMonthBtn'", Button.class);
    payMonthView = view;
    // Returns the activity's boolean, so the long press is consumed only when the activity says it
    // handled it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickPayMonth();
      }
    });
    target.payYearBtn = Utils.findRequiredViewAsType(source, R.id.pay_year_btn, "field 'payYearBtn'", Button.class);
    target.payYearBtnLayout = Utils.findRequiredView(source, R.id.pay_year_btn_layout, "field 'payYearBtnLayout'");
    target.eduSwitchTv = Utils.findRequiredViewAsType(source, R.id.edu_switch_tv, "field 'eduSwitchTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_restore_google_play, "field 'restoreGooglePlayTv' and method 'onClickRestoreGooglePlay'");
    target.restoreGooglePlayTv = Utils.castView(view, R.id.tv_restore_google_play, "field 'restoreGooglePlayTv'", TextView.class);
    restoreGooglePlayView = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so one tap
    // triggers one restore.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRestoreGooglePlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.header_top_icon, "field 'headerIcon' and method 'onLongCLickTopIcon'");
    target.headerIcon = Utils.castView(view, R.id.header_top_icon, "field 'headerIcon'", ImageView.class);
    headerIconView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongCLickTopIcon();
      }
    });
    target.headerViewGroup = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerViewGroup'", ViewGroup.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.upgrade_main_scrollview, "field 'scrollView'", ScrollView.class);
    // The contact view has no field in the activity, only a click method, so it is stored only
    // here.
    view = Utils.findRequiredView(source, R.id.tv_contact_us, "method 'sendEmailToDorleTo'");
    contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendEmailToDorleTo();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null once unbind has run, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.freeTrialBtn = null;
    target.payMonthBtn = null;
    target.payYearBtn = null;
    target.payYearBtnLayout = null;
    target.eduSwitchTv = null;
    target.restoreGooglePlayTv = null;
    target.headerIcon = null;
    target.headerViewGroup = null;
    target.scrollView = null;

    // Detaches each listener before dropping the view, so no listener keeps calling into a
    // finished activity.
    payMonthView.setOnLongClickListener(null);
    payMonthView = null;
    restoreGooglePlayView.setOnClickListener(null);
    restoreGooglePlayView = null;
    headerIconView.setOnLongClickListener(null);
    headerIconView = null;
    contactUsView.setOnClickListener(null);
    contactUsView = null;

    this.target = null;
  }
}
