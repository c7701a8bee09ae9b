/*
 * Takes a coupon code typed by the user and redeems it through the shared SyncClient. The activity
 * is its own TextWatcher, so the redeem button stays disabled and half transparent while the field
 * is empty. A successful redemption sends a keep-alive and shows a toast, and a separate click
 * opens InviteActivity. ButterKnife.bind fills the fields, so it must run after setContentView and
 * before the watcher is attached.
 */
package com.dorleto.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorleto.android.R;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.KeepAliveCallback;
import com.dorleto.sync.callback.ApiRequest;
import com.dorleto.sync.response.dorleto.CouponResponse;
import com.dorleto.sync.response.dorleto.KeepAliveResponse;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.views.ActivityStyler;

public class CouponActivity extends BaseActivity2 implements TextWatcher {
    @BindView(R.id.redeem_button)
    Button redeemButton;
    @BindView(R.id.redeem_et)
    EditText redeemEt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        ActivityStyler.apply(this);
        ButterKnife.bind(this);
        redeemEt.addTextChangedListener(this);
        // The watcher is attached before this setText, so afterTextChanged runs on the empty text
        // and the button starts disabled at 0.5 alpha.
        redeemEt.setText("");
        DimensionUtils.focusEditText(CouponActivity.this, redeemEt);
    }


    @OnClick(R.id.redeem_button)
    void useCoupon() {
        // Blank input returns before any request is built, so an empty code never reaches the
        // server.
        if (redeemEt.getText() == null || TextUtils.isEmpty(redeemEt.getText().toString())) {
            return;
        }
        // handleCouponResponse is given to ApiRequest as the handler that receives the
        // CouponResponse, and the typed code is sent as it stands.
        SyncClient.getInstance().redeemCoupon(new ApiRequest<>(this::handleCouponResponse, this), redeemEt.getText().toString());
    }



    void handleCouponResponse(CouponResponse obj) {
        // The keep-alive is built with a null argument and nothing here uses its result; the
        // CouponResponse itself is not read either, only the success toast is shown.
        SyncClient.getInstance().keepAlive(new KeepAliveCallback<KeepAliveResponse>(null));
        Toast.makeText(this, getString(R.string.pro_coupon_success), Toast.LENGTH_LONG).show();
    }



    @OnClick(R.id.go_share_layout)
    void goShare() {
        startActivity(new Intent(this, InviteActivity.class));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enabled state and alpha both follow emptiness: "" gives a disabled button at 0.5 alpha,
        // while "A1" gives an enabled button at full alpha.
        redeemButton.setEnabled(!TextUtils.isEmpty(s.toString()));
        redeemButton.setAlpha(TextUtils.isEmpty(s.toString()) ? 0.5f : 1f);
    }
}
