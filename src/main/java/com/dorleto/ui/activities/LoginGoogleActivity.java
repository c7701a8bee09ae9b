/*
 * Lets a Google user the server does not know yet either create a new account or attach Google to
 * an existing one, using the connect token and email passed in by LoginActivity. The first layout
 * shows the Google email and the choice. Switching reveals a username and password form, and back
 * returns to the first layout. Both choices call the server's Google connect request; on success
 * they record analytics and reopen LoginActivity with this screen's extras. A forgot-password
 * dialog sends a reset email the same way the login screen does.
 */
package com.dorleto.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorleto.android.R;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.ApiRequest;
import com.dorleto.sync.callback.InvitationRequest;
import com.dorleto.sync.response.BaseResponse;
import com.dorleto.sync.response.dorleto.GoogleConnectResponse;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.AnalyticsTracker;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.views.ActivityStyler;

public class LoginGoogleActivity extends BaseActivity2 implements TextWatcher {
    @BindView(R.id.init_layout)
    ScrollView initLayout;
    @BindView(R.id.binding_account_layout)
    ScrollView bindingAccountLayout;
    @BindView(R.id.gmail_button)
    Button gmailButton;
    @BindView(R.id.login_btn)
    Button loginBtn;
    @BindView(R.id.username)
    EditText usernameEt;
    @BindView(R.id.password)
    EditText passwordEt;
    /**
     * Connect token from the server's OAuth reply; sent with each connect request.
     */
    private String googleToken;
    private String resetEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_google);
        ButterKnife.bind(this);
        ActivityStyler.applyStyle(this);

        googleToken = getIntent().getStringExtra("extra_token");
        String email = getIntent().getStringExtra("extra_email");

        // Without an email or a token the screen reports which is empty and finishes. Example:
        // both empty gives "Email is empty; Token is empty."
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(googleToken)) {
            String msg = "";
            if (TextUtils.isEmpty(email)) msg += "Email is empty; ";
            if (TextUtils.isEmpty(googleToken)) msg += "Token is empty.";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            finish();
        }
        gmailButton.setText(email);

        usernameEt.addTextChangedListener(this);
        passwordEt.addTextChangedListener(this);

        // Initial state of the bind button, matching what afterTextChanged keeps up afterwards.
        loginBtn.setEnabled(isFieldFilled(usernameEt) && isFieldFilled(passwordEt));
        loginBtn.setAlpha(loginBtn.isEnabled() ? 1f : 0.5f);
    }

    @OnClick(R.id.login_btn)
    void onLoginBtnClicked() {
        if (isFieldFilled(usernameEt) && isFieldFilled(passwordEt)) {
            // Sends the token together with the typed username and password; the success path
            // records a Google login.
            SyncClient.getInstance()
                    .connectGoogle(new InvitationRequest<>(this::onBindResponse,
                            this
                    ), googleToken, usernameEt.getText()
                            .toString(), passwordEt.getText()
                            .toString());
        }
    }

    void onBindResponse(GoogleConnectResponse res) {
        AnalyticsTracker.trackLogin("Google");
        navigateToLogin();
    }

    @OnClick(R.id.new_account_btn)
    void onNewAccountClicked() {
        // Sends the token with no username or password; the success path records a Google sign-up.
        SyncClient.getInstance()
                .connectGoogle(new InvitationRequest<>(this::onConnectResponse,
                        this
                ), googleToken, null, null);
    }

    void onConnectResponse(GoogleConnectResponse res) {
        AnalyticsTracker.trackSignUp("Google");
        navigateToLogin();
    }

    /**
     * Passes on all of this screen's extras, including the flags LoginActivity forwarded, so the
     * new LoginActivity runs in the same mode; its onResume moves on when AccountSettings reports
     * a login.
     */
    private void navigateToLogin() {
        startActivity(new Intent(this, LoginActivity.class)
                .putExtras(getIntent()));
        finish();
    }

    @OnClick(R.id.switch_binding_btn)
    void onSwitchBindingClicked() {
        initLayout.setVisibility(View.GONE);
        bindingAccountLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tv_forgot_password)
    void showForgetDialog() {
        // Prefills the dialog with the username field only when it contains an @; otherwise the
        // dialog starts empty.
        ActivityHelper.showEmailInputDialog(this,
                usernameEt.getText()
                        .toString()
                        .contains("@")
                        ? usernameEt.getText()
                        .toString()
                        : "",
                new ActivityHelper
                        .InputCallback() {
                    @Override
                    public void onInput(String email) {
                        resetEmail = email;
                        // this::onResetPasswordResponse points at the method declared on this
                        // anonymous callback.
                        SyncClient.getInstance()
                                .resetPassword(new ApiRequest<>(this::onResetPasswordResponse,
                                        LoginGoogleActivity.this
                                ), resetEmail);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @SuppressWarnings("UnusedParameters")
                    void onResetPasswordResponse(BaseResponse baseResponse) {
                        ActivityHelper
                                .showMessageDialog(LoginGoogleActivity.this, getString(R.string.core_account_forget_password_mail_sent) + "\n" + getString(R.string
                                        .core_account_forget_password_mail_tip));
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {
        // From the binding form, back returns to the first layout instead of closing the screen.
        if (initLayout.getVisibility() == View.GONE) {
            initLayout.setVisibility(View.VISIBLE);
            bindingAccountLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Null-safe, and whitespace counts as filled here, unlike the trimmed checks on the login
     * screen.
     */
    private boolean isFieldFilled(EditText editText) {
        return editText != null && editText.getText() != null && !TextUtils.isEmpty(editText.getText()
                .toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the bind button enabled and fully opaque only while both fields have text.
        loginBtn.setEnabled(isFieldFilled(usernameEt) && isFieldFilled(passwordEt));
        loginBtn.setAlpha(loginBtn.isEnabled() ? 1f : 0.5f);
    }

}
