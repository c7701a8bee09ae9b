/*
 * Binds CouponActivity's code field and redeem button by id. Clicks on the redeem button and on
 * the share layout are routed to useCoupon and goShare through debouncing listeners. Both clicked
 * views are kept in fields so that unbind can detach their listeners. unbind works once; a second
 * call throws because target is already null.
 */
package com.dorleto.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorleto.android.R;

public class CouponActivity_ViewBinding<T extends CouponActivity> implements Unbinder {
    protected T target;

    private View redeemButtonView;
    private View goShareView;

    public CouponActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.redeemEt = Utils.findRequiredViewAsType(source, R.id.redeem_et, "field 'redeemEt'", EditText.class);
        // One lookup serves both the button field and its click method, so the message names both
        // and the same view is cast on the next line.
        redeemButtonView = Utils.findRequiredView(source, R.id.redeem_button, "field 'redeemButton' and method 'useCoupon'");
        target.redeemButton = Utils.castView(redeemButtonView, R.id.redeem_button, "field 'redeemButton'", Button.class);
        // DebouncingOnClickListener ignores further clicks until its reset runs on the main
        // thread, so a quick double tap calls useCoupon once.
        redeemButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.useCoupon();
            }
        });
        goShareView = Utils.findRequiredView(source, R.id.go_share_layout, "method 'goShare'");
        goShareView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goShare();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is copied into a local before the check, so a second unbind is rejected before
        // any field or listener is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.redeemEt = null;
        target.redeemButton = null;
        redeemButtonView.setOnClickListener(null);
        redeemButtonView = null;
        goShareView.setOnClickListener(null);
        goShareView = null;
        // Clearing target last is what makes the null check above reject a later call.
        this.target = null;
    }
}
