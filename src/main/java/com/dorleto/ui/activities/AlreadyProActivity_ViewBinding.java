/*
 * Connects AlreadyProActivity to its inflated layout: the constructor fills every @BindView field
 * with a required lookup and attaches a long-click listener on the header icon that calls
 * onLongCLickTopIcon. The click listeners of the goal and help rows are set by the activity's
 * onCreate, not here. unbind nulls the fields, detaches the one listener and may run only once.
 */
package com.dorleto.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorleto.android.R;

public class AlreadyProActivity_ViewBinding<T extends AlreadyProActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the long-click listener from the same view it was set on.
   */
  private View topIconView;

  public AlreadyProActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.proValidTv = Utils.findRequiredViewAsType(source, R.id.pro_valid_tv, "field 'proValidTv'", TextView.class);
    target.manageSubscription = Utils.findRequiredViewAsType(source, R.id.manage_subscription, "field 'manageSubscription'", TextView.class);
    // Plain View fields use findRequiredView with no type check; the TextView, ViewGroup and
    // ScrollView fields are type-checked and fail at bind time on a mismatch.
    target.canSubscribeView = Utils.findRequiredView(source, R.id.can_subscribe_view, "field 'canSubscribeView'");
    target.alreadySubscribeView = Utils.findRequiredView(source, R.id.already_subscribe_view, "field 'alreadySubscribeView'");
    target.dayGoalLayout = Utils.findRequiredView(source, R.id.day_goal_layout, "field 'dayGoalLayout'");
    target.weekGoalLayout = Utils.findRequiredView(source, R.id.week_goal_layout, "field 'weekGoalLayout'");
    target.monthGoalLayout = Utils.findRequiredView(source, R.id.month_goal_layout, "field 'monthGoalLayout'");
    target.supportCenterLayout = Utils.findRequiredView(source, R.id.support_center_layout, "field 'supportCenterLayout'");
    target.dayGoalTv = Utils.findRequiredViewAsType(source, R.id.day_goal_tv, "field 'dayGoalTv'", TextView.class);
    target.weekGoalTv = Utils.findRequiredViewAsType(source, R.id.week_goal_tv, "field 'weekGoalTv'", TextView.class);
    target.monthGoalTv = Utils.findRequiredViewAsType(source, R.id.month_goal_tv, "field 'monthGoalTv'", TextView.class);
    target.headerViewGroup = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerViewGroup'", ViewGroup.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.claimExtraTv = Utils.findRequiredViewAsType(source, R.id.claim_extra_by_subscription_tv, "field 'claimExtraTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_top_icon, "method 'onLongCLickTopIcon'");
    topIconView = view;
    // The listener returns whatever onLongCLickTopIcon returns, so outside debug mode the long
    // press is left unconsumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongCLickTopIcon();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.proValidTv = null;
    target.manageSubscription = null;
    target.canSubscribeView = null;
    target.alreadySubscribeView = null;
    target.dayGoalLayout = null;
    target.weekGoalLayout = null;
    target.monthGoalLayout = null;
    target.supportCenterLayout = null;
    target.dayGoalTv = null;
    target.weekGoalTv = null;
    target.monthGoalTv = null;
    target.headerViewGroup = null;
    target.scrollView = null;
    target.claimExtraTv = null;

    // The listener is removed before the reference is dropped, so the icon no longer refers back
    // to the activity.
    topIconView.setOnLongClickListener(null);
    topIconView = null;

    // Clearing target last is what makes the check above throw on a repeat call.
    this.target = null;
  }
}
