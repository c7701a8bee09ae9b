/*
 * Runs the account screen for email/password sign-in and sign-up, plus Google sign-in. It takes
 * the starting mode from the intent and can switch modes in place. Text watchers keep the submit
 * button enabled only while the fields the current mode needs are non-empty; submit then validates
 * and sends a login or register request through SyncClient. Successful logins and sign-ups end in
 * enterApp, which requests a full sync, waits for a keep-alive reply and leaves through
 * exitScreen. In session-expired mode the old token is held in savedToken and cleared from
 * AccountSettings, and onDestroy puts it back unless a login or sign-out has set it to null first.
 * Google sign-in goes through the Play Services client and then the server's OAuth call, and
 * accounts the server does not know yet are handed to LoginGoogleActivity.
 */
package com.dorleto.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.log.AppLog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.ApiRequest;
import com.dorleto.sync.callback.InvitationRequest;
import com.dorleto.sync.exception.BodyValidateException;
import com.dorleto.sync.response.BaseResponse;
import com.dorleto.sync.response.dorleto.GoogleOauthResponse;
import com.dorleto.sync.response.dorleto.KeepAliveResponse;
import com.dorleto.sync.response.dorleto.LoginResponse;
import com.dorleto.sync.response.dorleto.RegisterResponse;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.AnalyticsTracker;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.ping.PingService;
import com.dorleto.utils.prefs.ResourceStrings;
import com.dorleto.views.ActivityStyler;
import com.dorleto.views.AutoCompleteEditText;
import com.dorleto.views.LinkSpan;

/**
 * login page
 */
public class LoginActivity extends BaseActivity2 implements TextWatcher,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Matches the Google sign-in intent's result in onActivityResult; results with other request
     * codes are only passed to the superclass.
     */
    public static final int GOOGLE_SIGN_IN_REQUEST_CODE = 12;
    @BindView(R.id.login_btn)
    Button loginBtn;
    @BindView(R.id.username)
    EditText etUsername;
    @BindView(R.id.email)
    AutoCompleteEditText etEmail;
    @BindView(R.id.password)
    EditText etPassword;
    @BindView(R.id.tv_forgot_password)
    TextView forgotPasswd;
    @BindView(R.id.tv_terms_and_privacy)
    TextView tvTermAndPrivacy;
    @BindView(R.id.btn_status_change)
    TextView statusChangeBtn;
    @BindView(R.id.google_sign_in_button)
    Button googleSignBtn;
    @BindView(R.id.view_border_below_email)
    View borderBelowEmail;
    @BindView(R.id.username_divider)
    View userNameTopDivider;
    /**
     * True shows the email/password sign-in form, false the sign-up form with the username field;
     * submit and afterTextChanged both branch on it.
     */
    private boolean signInMode = true;
    /**
     * Token taken out of AccountSettings in session-expired mode; onDestroy writes it back while
     * it is non-empty, so every path that finishes a new login or signs out sets it to null first.
     */
    private String savedToken;
    private String savedUsername;
    private String savedEmail;
    /**
     * Read from the launching intent; when true the login name is locked, and a successful login
     * clears the saved token and starts MainActivity before closing.
     */
    private boolean isSessionExpiredMode = false;
    /**
     * When true, exitScreen opens MainActivity with a clear-top intent before finishing, whichever
     * way the screen is left.
     */
    private boolean shouldExitToMain = false;
    private GoogleApiClient googleApiClient;
    /**
     * Set only when Play Services reports SUCCESS, which is also the only case where
     * googleApiClient is built; the Google button is made visible only while this is true.
     */
    private boolean googleSignInAvailable = false;
    private String resetEmail;

    /**
     * Builds the intent that opens this screen in session-expired mode; onCreate reads the same
     * extra key.
     */
    public static Intent getSessionExpiredIntent(Activity activity) {
        return new Intent(activity, LoginActivity.class)
                .putExtra("session_expired_mode", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActivityStyler.apply(this);
        ButterKnife.bind(this);

        TextView tvTryWithoutLogin = (TextView) findViewById(R.id.try_without_login);
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.main_layout);

        tvTermAndPrivacy.setText(buildTermsText());
        // LinkMovementMethod is what lets the clickable spans from buildTermsText respond to taps.
        tvTermAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        etUsername.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);

        // Sets the submit button's starting state before any typing; the argument is ignored, so
        // null is acceptable.
        afterTextChanged(null);

        etEmail.setAutoCompleteEnabled(true);
        etEmail.setAutoCompleteList(DimensionUtils.getEmailSuggestions(this));

        int backgroundColor = ActivityStyler.getBackgroundColor(this, false);
        mainLayout.setBackgroundColor(backgroundColor);

        // Done on the password keyboard submits the form in whichever mode is showing.
        etPassword.setOnEditorActionListener(this::handleEditorAction);

        forgotPasswd.setOnClickListener(this::onForgotPasswordClicked);

        loginBtn.setOnClickListener(this::onLoginClicked);

        statusChangeBtn.setOnClickListener(this::toggleSignMode);

        // Defaults to sign-in when the caller did not pass the extra.
        boolean defaultSignIn = getIntent()
                .getBooleanExtra("choose_login_default", true);

        setSignInMode(defaultSignIn);

        isSessionExpiredMode = getIntent().getBooleanExtra("session_expired_mode", false);
        shouldExitToMain = getIntent().getBooleanExtra("exit_to_main_activity", false);

        DimensionUtils.showKeyboard(this, etUsername);

        if (isSessionExpiredMode) {
            Toast.makeText(this, R.string.core_messages_token_expired_error_msg, Toast
                    .LENGTH_LONG).show();
            // Keeps the old credentials, then clears the token so the session counts as logged out
            // while the user re-enters the password. The email and username fields get the stored
            // login name and are locked, and the mode switch is hidden.
            savedToken = AccountSettings.getToken();
            savedUsername = AccountSettings.getUsername();
            savedEmail = AccountSettings.getEmail();
            AccountSettings.setToken(null);
            etUsername.setText(AccountSettings.getLoginName());
            etEmail.setText(AccountSettings.getLoginName());

            etUsername.setEnabled(false);
            etEmail.setEnabled(false);

            statusChangeBtn.setVisibility(View.INVISIBLE);
            statusChangeBtn.setEnabled(false);
            // In this mode the try-without-login link becomes a sign-out link; onClickNoLogin
            // handles that case.
            tvTryWithoutLogin.setText(R.string.core_account_signout);

            DimensionUtils.showKeyboard(this, etPassword);
        }


        // Google sign-in is set up only when Play Services is usable on the device; otherwise
        // googleApiClient stays null.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            googleSignInAvailable = true;

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder
                    (GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                    .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").build();

            // enableAutoManage ties the client's connect and disconnect to this activity's
            // lifecycle and sends connection failures to onConnectionFailed.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        PingService.start();
    }

    /**
     * Returns false so the event is not consumed and the keyboard's default Done handling still
     * runs after submit.
     */
    boolean handleEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
        }
        return false;
    }

    void onForgotPasswordClicked(View view) {
        sendPasswordResetEmail();
    }

    void onLoginClicked(View view) {
        submit();
    }

    /**
     * Flips between sign-in and sign-up and redraws the form for the new mode.
     */
    void toggleSignMode(View view) {
        signInMode = !signInMode;
        setSignInMode(signInMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login that has already finished sends the user on at once. Otherwise the Google button
        // stays hidden until the server has allowed Google sign-in once, and that permission is
        // then remembered in AppSettings by onGoogleSignInAllowed.
        if (AccountSettings.isLoggedIn()) {
            navigateAfterLogin();
        } else if (!AppSettings.isGoogleSignInAllowed()) {
            SyncClient.getInstance()
                    .checkGoogleSignIn(new InvitationRequest<>(this::onGoogleSignInAllowed, this)
                            .silent());
        } else {
            if (googleSignInAvailable) {
                googleSignBtn.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Success callback of the server check started in onResume; the stored flag lets later resumes
     * skip the request and show the button at once.
     */
    void onGoogleSignInAllowed(String response) {
        AppSettings.setGoogleSignInAllowed(true);
        if (googleSignInAvailable) {
            googleSignBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the token saved in session-expired mode if the screen closes without a new
        // login or sign-out, so simply leaving does not drop the old session.
        if (!TextUtils.isEmpty(savedToken)) {
            AccountSettings.setToken(savedToken);
        }

    }

    @OnClick(R.id.try_without_login)
    void onClickNoLogin() {
        // In session-expired mode this link signs out: the saved token is dropped so onDestroy
        // does not restore it, and the app restarts at MainActivity. Otherwise it just leaves the
        // screen.
        if (isSessionExpiredMode) {
            AccountSettings.logout();
            savedToken = null;
            DimensionUtils.restartApp(this, new Intent(this, MainActivity.class));
        } else {
            exitScreen();
        }
    }


    /**
     * Shows the username field, terms text and dividers only for sign-up, and the forgot-password
     * link only for sign-in; the switch button is labelled with the other mode. Focus moves to the
     * first field the mode shows, and the submit button is re-checked because sign-up also needs a
     * username.
     */
    public void setSignInMode(boolean signIn) {
        signInMode = signIn;
        etUsername.setVisibility(signInMode ? View.GONE : View.VISIBLE);
        forgotPasswd.setVisibility(signInMode ? View.VISIBLE : View.GONE);
        tvTermAndPrivacy.setVisibility(signInMode ? View.GONE : View.VISIBLE);
        borderBelowEmail.setVisibility(signInMode ? View.GONE : View.VISIBLE);
        statusChangeBtn.setText(
                signInMode
                        ? getString(R.string.core_account_signup)
                        : getString(R.string.core_account_signin)
        );
        userNameTopDivider.setVisibility(signIn ? View.GONE : View.VISIBLE);

        if (signIn) {
            loginBtn.setText(R.string.core_account_signin);
            etEmail.requestFocus();
        } else {
            loginBtn.setText(R.string.core_account_signup);
            etUsername.requestFocus();
        }
        afterTextChanged(null);
    }

    @OnClick(R.id.google_sign_in_button)
    void signInGoogle() {
        // Signs the Google client out first and starts the sign-in intent only once that result
        // arrives, so each attempt begins from a signed-out client.
        Auth.GoogleSignInApi
                .signOut(googleApiClient)
                .setResultCallback(this::startGoogleSignIn);
    }

    /**
     * Runs whatever the sign-out status was; the sign-in result comes back in onActivityResult
     * under GOOGLE_SIGN_IN_REQUEST_CODE.
     */
    void startGoogleSignIn(Status status) {
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient),
                GOOGLE_SIGN_IN_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the Google sign-in intent
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                handleGoogleSignInResult(result);
            } else {
                // A failed or cancelled Google sign-in only shows the status code; nothing is sent
                // to the server.
                Toast.makeText(this, "Google Sign in Error, Status Code:" +
                        result.getStatus().getStatusCode(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the account's ID token to the server's Google OAuth call, and onGoogleOauthResult
     * decides from the reply whether the account is already known. When the result carries no
     * account, no request is made.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        GoogleSignInAccount acct = result.getSignInAccount();
        if (acct != null) {
            SyncClient.getInstance()
                    .googleOauth(new InvitationRequest<>(
                                    response -> onGoogleOauthResult(acct, response),
                                    this::onGoogleLoginError,
                                    this), acct.getIdToken());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures of the auto-managed client are only logged.
        AppLog.log("GoogleApi onConnectionFailed");
    }

    void onGoogleLoginError(Throwable err) {
        // Only body-validation failures open an error dialog.
        if (err instanceof BodyValidateException) {
            ActivityHelper
                    .showErrorDialog(this, null);
        }
    }

    /**
     * A known Google account follows the normal post-login path. Otherwise LoginGoogleActivity
     * gets the server's connect token and the Google email, plus every extra of this screen's
     * intent, so flags such as session_expired_mode survive the round trip back here. This screen
     * then closes.
     */
    void onGoogleOauthResult(GoogleSignInAccount acct, GoogleOauthResponse res) {
        if (res.isExistedGoogleAccount()) {
            navigateAfterLogin();
        } else {
            Intent intent = new Intent(this, LoginGoogleActivity.class);
            intent.putExtra("extra_token", res.getConnect_token());
            intent.putExtra("extra_email", acct.getEmail());
            intent.putExtras(getIntent());

            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        exitScreen();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handles the menu's submit item and the Up button, returning true for both and leaving
        // other items to the superclass.
        if (id == R.id.submit) {
            submit();
        } else if (id == android.R.id.home) {
            exitScreen();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The button, the keyboard Done action and the menu item all come here, so all three follow
     * the current mode.
     */
    private void submit() {
        if (signInMode) {
            signIn();
        } else {
            signUp();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit_pomo_activity_menu, menu);
        return true;
    }

    private void signIn() {
        // Fields that are blank after trimming get an error and stop the request. For example, a
        // password of three spaces enables the button, because afterTextChanged does not trim, but
        // fails here.
        if (validateSignIn()) {
            // When AccountSettings already reports a login, no request is sent and the screen
            // moves straight on.
            if (AccountSettings.isLoggedIn()) {
                navigateAfterLogin();
                return;
            }

            SyncClient.getInstance()
                    .login(new ApiRequest<>(this::onLoginResponse,
                                    this::onLoginError,
                                    this
                            ),
                            etEmail.getText()
                                    .toString(),
                            etPassword.getText()
                                    .toString()
                    );
        }
    }

    /**
     * Login succeeded: records a normal login and continues with navigateAfterLogin.
     */
    void onLoginResponse(LoginResponse res) {
        AnalyticsTracker.trackLogin("Normal");
        navigateAfterLogin();
    }

    void onLoginError(Throwable err) {
        if (err instanceof BodyValidateException) {
            ActivityHelper
                    .showErrorDialog(this, null);
        }
    }

    /**
     * In session-expired mode the saved old token is discarded first, so onDestroy does not put it
     * back over the new session; both paths end in enterApp.
     */
    private void navigateAfterLogin() {
        if (isSessionExpiredMode) {
            clearSessionAndContinue();
        } else {
            enterApp();
        }
    }

    private void signUp() {
        if (validateSignUp()) {
            if (AccountSettings.isLoggedIn()) {
                enterApp();
                return;
            }
            // The last argument tags the sign-up source as "guide" when the intent says it came
            // from the guide, and otherwise sends an empty tag.
            SyncClient.getInstance()
                    .register(new ApiRequest<>(this::onRegisterResponse,
                                    this
                            ),
                            etUsername.getText()
                                    .toString(),
                            etPassword.getText()
                                    .toString(),
                            etEmail.getText()
                                    .toString(),
                            getIntent().getBooleanExtra("intent_from_guide", false)
                                    ? "guide"
                                    : ""
                    );
        }
    }

    /**
     * Records a normal sign-up and enters the app the same way a login does.
     */
    void onRegisterResponse(RegisterResponse res) {
        AnalyticsTracker.trackSignUp("Normal");
        enterApp();
    }

    private void clearSessionAndContinue() {
        savedToken = null;
        enterApp();
    }

    /**
     * Marks a full sync as needed and asks the server for a keep-alive; leaving the screen waits
     * for that reply in onKeepAliveResponse.
     */
    private void enterApp() {
        AppSettings.setNeedsFullSync(true);
        SyncClient.getInstance()
                .keepAlive(new InvitationRequest<>(this::onKeepAliveResponse, this));
    }

    void onKeepAliveResponse(KeepAliveResponse res) {
        // In session-expired mode the full-sync flag is cleared again and MainActivity is started
        // before closing. Otherwise the screen just exits, opening MainActivity only when
        // shouldExitToMain is set.
        if (isSessionExpiredMode) {
            AppSettings.setNeedsFullSync(false);
            startActivity(MainActivity.createIntent(this));
        }
        exitScreen();
    }

    /**
     * True only when email and password are both non-blank; validateField returns true for a blank
     * field, hence the negations. The && stops at the first blank field, so the password's error
     * is updated only once the email is filled.
     */
    private boolean validateSignIn() {
        return !validateField(etEmail,
                R.string.core_account_email) && !validateField(etPassword,
                R.string.core_account_password);
    }

    /**
     * The email format check runs first and sets or clears its error on every call. After that,
     * username and password must be non-blank, and a blank username makes the && skip the password
     * check. Example: name "ann", email "ann" with no @, password "pw" gives false with only the
     * email error set.
     */
    private boolean validateSignUp() {
        boolean isValidEmail = isValidEmail(etEmail.getText()
                .toString());
        etEmail.setError(isValidEmail ? null :
                ResourceStrings.invalidMessage(R.string.core_account_email));

        return !validateField(etUsername,
                R.string.core_account_name)
                && isValidEmail
                && !validateField(etPassword,
                R.string.core_account_password);
    }

    /**
     * Returns true when the field is blank after trimming and shows the required-field message on
     * it; a filled field has its error cleared.
     */
    private boolean validateField(EditText editText, int stringId) {
        boolean isEmpty = editText.getText()
                .toString()
                .trim()
                .length() == 0;
        editText.setError(isEmpty ? ResourceStrings
                .requiredMessage(stringId) : null);
        return isEmpty;
    }

    /**
     * Matches the whole text against Android's built-in email address pattern; being static, it
     * can be used without an instance.
     */
    public static boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target)
                .matches();
    }

    /**
     * Opens an email dialog prefilled from the email field. On input the address is kept in
     * resetEmail and sent to the reset-password call, and a success reply shows the mail-sent
     * message with its tip. Cancelling does nothing.
     */
    private void sendPasswordResetEmail() {
        ActivityHelper
                .showEmailInputDialog(this, etEmail.getText()
                        .toString(), new ActivityHelper
                        .InputCallback() {
                    @Override
                    public void onInput(String email) {
                        resetEmail = email;
                        // this::onResetPasswordResponse refers to the method declared on this
                        // anonymous callback, not on the activity.
                        SyncClient.getInstance()
                                .resetPassword(new ApiRequest<>(this::onResetPasswordResponse,
                                        LoginActivity.this
                                ), resetEmail);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @SuppressWarnings("UnusedParameters")
                    void onResetPasswordResponse(BaseResponse baseResponse) {
                        ActivityHelper
                                .showMessageDialog(LoginActivity.this, getString(R.string.core_account_forget_password_mail_sent) + "\n" + getString(R.string
                                        .core_account_forget_password_mail_tip));
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Enables submit only while every field the current mode needs is non-empty, and dims it to
     * half opacity otherwise. Whitespace counts as content here; trimming happens later in
     * validateField.
     */
    @Override
    public void afterTextChanged(Editable s) {

        boolean enabled = true;

        if (signInMode) {
            if (TextUtils.isEmpty(etEmail.getText()
                    .toString()) || TextUtils.isEmpty(etPassword.getText()
                    .toString())) {
                enabled = false;
            }
        } else {
            if (TextUtils.isEmpty(etEmail.getText()
                    .toString()) || TextUtils.isEmpty(etPassword.getText()
                    .toString()) || TextUtils.isEmpty(etUsername.getText()
                    .toString())) {
                enabled = false;
            }
        }

        loginBtn.setEnabled(enabled);
        loginBtn.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Puts the localized terms and privacy labels in place of their placeholders, then finds the
     * first occurrence of each label and makes it a link that opens the matching page in
     * WebBrowserActivity. Example: "Agree to __terms_link__ and __privacy_link__" with labels
     * "Terms" and "Privacy" becomes "Agree to Terms and Privacy", with the terms span at 9 to 14
     * and the privacy span at 19 to 26.
     */
    private SpannableString buildTermsText() {
        String termsMessage = getString(R.string.core_account_agree_terms_message);
        String terms = getString(R.string.core_account_agree_terms_terms);
        String privacy = getString(R.string.core_account_agree_terms_privacy);

        String result = termsMessage.replace("__terms_link__", terms)
                .replace("__privacy_link__", privacy);

        int termsStart = result.indexOf(terms);
        int privacyStart = result.indexOf(privacy);

        int termsEndIndex = termsStart + terms.length();
        int privacyEndIndex = privacyStart + privacy.length();

        SpannableString spannable = new SpannableString(result);

        spannable.setSpan(new LinkSpan() {
            @Override
            public void onClick(View view) {
                startActivity(WebBrowserActivity.getGoUrlIntent("https://company.example/terms",
                        R.string.core_account_agree_terms_terms,
                        LoginActivity.this));
            }

        }, termsStart, termsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new LinkSpan() {
            @Override
            public void onClick(View view) {
                startActivity(WebBrowserActivity.getGoUrlIntent("https://company.example/privacy",
                        R.string.core_account_agree_terms_privacy,
                        LoginActivity.this));
            }

        }, privacyStart, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Back, Up, the try-without-login link outside session-expired mode and the keep-alive reply
     * all leave the screen through here.
     */
    private void exitScreen() {
        if (shouldExitToMain) {
            startActivity(MainActivity.createClearTopIntent(this));
        }
        finish();
    }

}
