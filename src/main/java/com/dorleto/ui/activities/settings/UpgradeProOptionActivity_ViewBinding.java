/*
 * Fills the fifteen view fields of UpgradeProOptionActivity from the given root view with one
 * lookup per layout id, and sets them all back to null in unbind. Each lookup is required, so a
 * missing id or wrong view type stops binding with an error naming the field. unbind may run once;
 * target is then null, and a second call throws IllegalStateException.
 */
package com.dorleto.ui.activities.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorleto.android.R;

public class UpgradeProOptionActivity_ViewBinding<T extends UpgradeProOptionActivity> implements Unbinder {
    /**
     * Kept until unbind, which sets it to null; a null target is how a repeated unbind is
     * detected.
     */
    protected T target;

    public UpgradeProOptionActivity_ViewBinding(T target, View view) {
        this.target = target;

        target.oneMonthLayout = Utils.findRequiredViewAsType(view, R.id.one_month_layout, "field 'oneMonthLayout'",
                RelativeLayout.class);
        target.smallCheckOne = Utils.findRequiredViewAsType(view, R.id.small_check_one, "field 'smallCheckOne'",
                ImageView.class);
        target.threeMonthLayout = Utils.findRequiredViewAsType(view, R.id.three_month_layout, "field 'threeMonthLayout'",
                RelativeLayout.class);
        target.smallCheckThree = Utils.findRequiredViewAsType(view, R.id.small_check_three, "field 'smallCheckThree'",
                ImageView.class);
        target.twelveMonthLayout = Utils.findRequiredViewAsType(view, R.id.twelve_month_layout, "field 'twelveMonthLayout'",
                RelativeLayout.class);
        target.smallCheckTwelve = Utils.findRequiredViewAsType(view, R.id.small_check_twelve, "field 'smallCheckTwelve'",
                ImageView.class);
        target.bottomLayout = Utils.findRequiredViewAsType(view, R.id.bottom_layout, "field 'bottomLayout'",
                LinearLayout.class);
        target.finalPrice = Utils.findRequiredViewAsType(view, R.id.final_price, "field 'finalPrice'", TextView.class);
        target.payBtn = Utils.findRequiredViewAsType(view, R.id.pay_btn, "field 'payBtn'", Button.class);
        // wechatDivider is declared as a plain View, so it uses findRequiredView without a type
        // check.
        target.wechatDivider = Utils.findRequiredView(view, R.id.wechat_divider, "field 'wechatDivider'");
        target.paymentTypeTvFirst = Utils.findRequiredViewAsType(view, R.id.payment_type_tv_first,
                "field 'paymentTypeTvFirst'", TextView.class);
        target.paymentTypeLayoutFirst = Utils.findRequiredViewAsType(view, R.id.payment_type_layout_first,
                "field 'paymentTypeLayoutFirst'", ViewGroup.class);
        target.paymentTypeLayoutWeChat = Utils.findRequiredViewAsType(view, R.id.payment_type_layout_wechat,
                "field 'paymentTypeLayoutWeChat'", ViewGroup.class);
        target.smallCheckPaymentFirst = Utils.findRequiredViewAsType(view, R.id.small_check_payment_first,
                "field 'smallCheckPaymentFirst'", ImageView.class);
        target.smallCheckPaymentWeChat = Utils.findRequiredViewAsType(view, R.id.small_check_payment_wechat,
                "field 'smallCheckPaymentWeChat'", ImageView.class);
    }

    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Every field set in the constructor is cleared here; a field added to the constructor
        // needs a matching line here, or the activity keeps holding that view.
        target.oneMonthLayout = null;
        target.smallCheckOne = null;
        target.threeMonthLayout = null;
        target.smallCheckThree = null;
        target.twelveMonthLayout = null;
        target.smallCheckTwelve = null;
        target.bottomLayout = null;
        target.finalPrice = null;
        target.payBtn = null;
        target.wechatDivider = null;
        target.paymentTypeTvFirst = null;
        target.paymentTypeLayoutFirst = null;
        target.paymentTypeLayoutWeChat = null;
        target.smallCheckPaymentFirst = null;
        target.smallCheckPaymentWeChat = null;

        // Clearing target last makes a repeated call fail at the null check instead of clearing
        // the fields twice.
        this.target = null;
    }
}
