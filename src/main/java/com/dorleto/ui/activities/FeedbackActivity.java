/*
 * Runs a feedback screen that sends a titled, described ticket through SyncClient. onCreate fills
 * in device and app details, decodes an optional screenshot from the launching intent, and, when
 * online, starts early uploads whose callbacks fill screenshotAttachments and logAttachments. The
 * submit menu item runs submitFeedback, which chains keep-alive, token fetch, uploads for any list
 * still empty, and createTicket, then reports back on the main thread. The two attachment lists
 * are shared by the early callbacks and the submit chain, so whichever fills a list first decides
 * whether submit uploads that attachment again. Back and home go through a close dialog rather
 * than finishing directly.
 */
package com.dorleto.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.sync.AuthRequest;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.api.SyncApi;
import com.dorleto.sync.callback.ApiRequest;
import com.dorleto.sync.callback.KeepAliveCallback;
import com.dorleto.sync.response.youzhu.Attachment;
import com.dorleto.sync.response.youzhu.GetTokenResponse;
import com.dorleto.sync.response.youzhu.SubmitTicketResponse;
import com.dorleto.sync.response.youzhu.UploadAttachResponse;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ImageUtils;
import com.dorleto.utils.log.AnalyticsLogger;
import com.dorleto.utils.prefs.ResourceStrings;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.views.ActivityStyler;
import com.rey.material.widget.Switch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Collects a title, a description, an optional email, an optional screenshot and the recent log,
 * and submits them as a ticket. When online, attachments upload as soon as the screen opens. At
 * submit time, only attachments whose list is still null or empty are uploaded.
 */
public class FeedbackActivity extends BaseActivity2 {
    /**
     * Written by saveToken inside the submit chain and read by buildSubmitRequest further down the
     * same chain; null until a getToken step has succeeded.
     */
    private String token;
    /**
     * Null until an early upload succeeds or submitFeedback creates it; setLogAttachments replaces
     * it and addLogAttachments appends to it.
     */
    private ArrayList<Attachment> logAttachments;
    private ArrayList<Attachment> screenshotAttachments;

    private Button previewButton;
    private ImageView screenshotView;
    /**
     * Stays null when the intent carries no bytes or they cannot be decoded; a null value keeps
     * the screenshot out of the submit chain.
     */
    private Bitmap screenshot;

    private EditText emailEditText;
    private EditText titleEditText;
    private EditText descriptionEditText;
    private Switch recentLogSwitch;
    private Switch screenshotSwitch;

    private MaterialDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        ActivityStyler.apply(this);

        ActivityStyler.setupToolbar(this);
        titleEditText = (EditText) findViewById(R.id.et_title);
        emailEditText = (EditText) findViewById(R.id.email_et);
        previewButton = (Button) findViewById(R.id.btn_preview);
        descriptionEditText = (EditText) findViewById(R.id.et_description);
        TextView deviceNameText = (TextView) findViewById(R.id.tv_deviceName);
        screenshotView = (ImageView) findViewById(R.id.iv_screenshot);
        TextView appVersionTV = (TextView) findViewById(R.id.tv_app_version);
        LinearLayout emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        recentLogSwitch = (Switch) findViewById(R.id.recent_log_switch);
        screenshotSwitch = (Switch) findViewById(R.id.screenshop_switch);
        TextView appBuildVersionTV = (TextView) findViewById(R.id.tv_app_build_version);
        TextView androidVersionText = (TextView) findViewById(R.id.tv_androidVersion);
        RelativeLayout screenShotLayout = (RelativeLayout) findViewById(R.id.screen_shot_layout);


        deviceNameText.setText(DimensionUtils.getDeviceName());
        androidVersionText.setText(DimensionUtils.getAndroidVersion());
        appVersionTV.setText(GlobalContext.getAppVersion());
        appBuildVersionTV.setText(GlobalContext.getAppBuildVersion());
        progressDialog = ActivityHelper.createProgressDialog(this);

        progressDialog.setCancelable(true);

        // Only later changes of the log switch move the preview button; its starting visibility
        // comes from the layout.
        recentLogSwitch.setOnCheckedChangeListener(this::updatePreviewVisibility);

        previewButton.setOnClickListener(this::showRecentLog);

        // Hidden for third-party logins, but createTicket still sends whatever text the field
        // holds.
        emailLayout.setVisibility(AccountSettings.isThirdPartyLogin() ? View.GONE : View.VISIBLE);

        // decodeByteArray returns null for bytes it cannot decode, and then no upload, image or
        // click listener is set up.
        byte[] screenshotBytes = getIntent().getByteArrayExtra("screenshot_extra");
        if (screenshotBytes != null) {
            screenshot = BitmapFactory.decodeByteArray(screenshotBytes, 0, screenshotBytes.length);
            if (screenshot != null) {
                // Offline, screenshotAttachments stays null, so submitFeedback uploads the
                // screenshot itself.
                if (GlobalContext.isOnline()) {
                    uploadScreenshot(screenshot);
                }
                screenshotView.setImageBitmap(screenshot);
                screenshotView.setOnClickListener(this::showScreenshot);
            }
        } else {
            // Without a screenshot, the layout is hidden if present and the switch is unchecked,
            // so getSelectedAttachments adds no screenshot attachments.
            if (screenShotLayout != null) {
                screenShotLayout.setVisibility(View.GONE);
            }
            screenshotSwitch.setChecked(false);
        }

        // Attached after the setChecked(false) above, so that programmatic change does not call
        // updateScreenshotVisibility.
        screenshotSwitch.setOnCheckedChangeListener(this::updateScreenshotVisibility);

        // An empty log is never uploaded early; offline or empty, the submit chain handles the log
        // instead.
        if (GlobalContext.isOnline() && !AnalyticsLogger.isRecentLogEmpty()) {
            uploadRecentLog();
        }

    }


    void updatePreviewVisibility(Switch s, boolean hasChecked) {
        previewButton.setVisibility(hasChecked ? View.VISIBLE : View.GONE);
    }

    void showRecentLog(View v) {
        // Falls back to a fixed message when there is no recent log.
        String log = AnalyticsLogger.isRecentLogEmpty() ?
                getString(R.string.android_feedback_no_recent_log) :
                AnalyticsLogger.getRecentLogText();
        ActivityHelper.showMessageDialog(this, log);

    }

    void showScreenshot(View v) {
        ActivityHelper.showImageDialog(this, screenshot);
    }

    void updateScreenshotVisibility(Switch s, boolean hasChecked) {
        screenshotView.setVisibility(hasChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focuses the title field and opens the keyboard on each resume.
        DimensionUtils.showKeyboard(this, titleEditText);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.submit) {
            // submitFeedback always returns false; its work is already started or refused by then.
            return submitFeedback();

        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_activity_menu, menu);
        return true;
    }

    void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // No call to super, so back alone never finishes; closing is left to the callback handed
        // to showCloseDialog.
        ActivityHelper.showCloseDialog(this, () -> closeActivity());
    }

    /**
     * Title is checked before description, and only the first blank field gets an error. This
     * always returns false. Success is handled later by onFeedbackSubmitted, which dismisses the
     * progress dialog and finishes; a failure shows its message and dismisses the dialog.
     */
    private boolean submitFeedback() {
        if (isBlank(titleEditText)) {
            titleEditText.setError(ResourceStrings.getString(R.string.android_feedback_content_of_title));
            Toast.makeText(FeedbackActivity.this, ResourceStrings.getString(R.string.android_feedback_content_of_title), Toast.LENGTH_LONG).show();
        } else if (isBlank(descriptionEditText)) {
            descriptionEditText.setError(ResourceStrings.getString(R.string.android_feedback_content_of_description));
            Toast.makeText(FeedbackActivity.this, ResourceStrings.getString(R.string.android_feedback_content_of_description), Toast.LENGTH_LONG).show();
        } else {
            // Checked only after both fields pass, so blank-field errors show even offline.
            if (!GlobalContext.isOnline()) {
                Toast.makeText(this, R.string.core_messages_request_offline, Toast.LENGTH_LONG).show();
                return false;
            }
            progressDialog.show();

            // The log part is built on every submit but is sent only when the log upload step is
            // added below.
            File logFile = AnalyticsLogger.getRecentLogFile();
            RequestBody logBody = RequestBody.create(MediaType.parse("multipart/form-data"), logFile);
            MultipartBody.Part log = MultipartBody.Part.createFormData("attachments[]", logFile.getName(), logBody);

            // The bitmap is written to a fixed cache name and read back as a file; with no
            // screenshot the part is still built but never sent.
            if (screenshot != null) ImageUtils.saveBitmap(screenshot, "shake_temp_pic.png", false);
            File screenshotFile = ImageUtils.getCacheFile("shake_temp_pic.png", false);
            RequestBody screenshotBody = RequestBody.create(MediaType.parse("multipart/form-data"), screenshotFile);
            MultipartBody.Part screenshotPart = MultipartBody.Part.createFormData("attachments[]", screenshotFile.getName(), screenshotBody);

            // keep-alive, then fetch the ticket token, then upload any missing attachments
            SyncApi syncApi = SyncClient.getApi();
            // AuthRequest maps the keep-alive reply, its JWT fetches the ticket token, and
            // saveToken stores it and passes null on; later steps ignore the value they receive.
            Observable<String> authObservable = SyncClient.getApi().getDorletoService().keepAlive()
                    .map(new AuthRequest())
                    .flatMap(keepAlive -> syncApi.getToken(keepAlive.getJwt()))
                    .map(this::saveToken);

            // The list becomes empty before the upload runs. A later submit finds it still empty if
            // the upload failed, and uploads again.
            if (logAttachments == null || logAttachments.isEmpty()) {
                logAttachments = new ArrayList<>();
                // Runs only after the token step; addLogAttachments fills the list created just
                // above.
                authObservable = authObservable.flatMap(result -> syncApi.uploadAttachment(log)).map(this::addLogAttachments);
            }

            // Needs both an empty list and a decoded screenshot; without the bitmap no screenshot
            // upload is chained.
            if ((screenshotAttachments == null || screenshotAttachments.isEmpty()) && screenshot != null) {
                screenshotAttachments = new ArrayList<>();
                authObservable = authObservable
                        .flatMap(result -> syncApi.uploadAttachment(screenshotPart)).map(this::addScreenshotAttachments);
            }

            // Errors are turned into sync errors, the network work runs on the io scheduler, and
            // results arrive on the main thread, where onFeedbackSubmitted or the error handler
            // dismisses the dialog.
            authObservable
                    .flatMap(this::buildSubmitRequest)
                    .onErrorResumeNext(e -> Observable.error(SyncClient.toSyncError(e)))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiRequest<SubmitTicketResponse>(this::onFeedbackSubmitted, throwable -> progressDialog.dismiss(), this));


        }
        return false;
    }


    /**
     * Returns null only as a value for the chain to carry; the token is kept in the field.
     */
    String saveToken(GetTokenResponse result) {
        token = result.getToken();
        return null;
    }

    /**
     * A reply without attachments leaves the list empty, so the next submit uploads the log again.
     */
    String addLogAttachments(UploadAttachResponse result) {
        if (result.getAttachments() != null) {
            logAttachments.addAll(Arrays.asList(result.getAttachments()));
        }
        return null;
    }

    /**
     * Same as addLogAttachments, for the screenshot list.
     */
    String addScreenshotAttachments(UploadAttachResponse result) {
        if (result.getAttachments() != null) {
            screenshotAttachments.addAll(Arrays.asList(result.getAttachments()));
        }
        return null;
    }

    /**
     * Reads the token and the switch states at the moment the chain reaches this step, not when
     * submit was pressed.
     */
    Observable<SubmitTicketResponse> buildSubmitRequest(String url) {

        return createTicket(getSelectedAttachments(), token);
    }

    /**
     * Success path: confirm, close the progress dialog, then leave the screen.
     */
    void onFeedbackSubmitted(SubmitTicketResponse result) {
        Toast.makeText(FeedbackActivity.this, R.string.android_feedback_feedback_submitted, Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
        finish();
    }

    /**
     * Screenshot attachments come before log ones, and each list counts only when its switch is
     * on. Example: both on, one screenshot and one log attachment gives [screenshot, log]; both
     * off gives an empty array.
     */
    private Attachment[] getSelectedAttachments() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        if (screenshotSwitch.isChecked() && screenshotAttachments != null) {
            attachments.addAll(screenshotAttachments);
        }
        if (recentLogSwitch.isChecked() && logAttachments != null) {
            attachments.addAll(logAttachments);
        }
        Attachment[] result = new Attachment[attachments.size()];
        attachments.toArray(result);
        return result;
    }

    private void uploadRecentLog() {
        // Early upload; the callback replaces logAttachments on success.
        SyncClient.getInstance().uploadLog(new KeepAliveCallback<UploadAttachResponse>(this::setLogAttachments), AnalyticsLogger.getRecentLogFile());
    }

    /**
     * This replaces the whole list; a reply without attachments leaves it as it was. Once it holds
     * attachments, submitFeedback skips the log upload.
     */
    void setLogAttachments(UploadAttachResponse result) {
        if (result.getAttachments() != null) {
            this.logAttachments = new ArrayList<>(Arrays.asList(result.getAttachments()));
        }
    }

    private void uploadScreenshot(Bitmap screenshot) {
        // Early upload of the decoded bitmap; the callback replaces screenshotAttachments on
        // success.
        SyncClient.getInstance().uploadBitmap(new KeepAliveCallback<UploadAttachResponse>(this::setScreenshotAttachments), screenshot);
    }

    void setScreenshotAttachments(UploadAttachResponse result) {
        // Replaces the whole list; a reply without attachments leaves it unchanged, so submit
        // still uploads if the list is null or empty.
        Attachment[] attachments = result.getAttachments();
        if (attachments != null) {
            screenshotAttachments = new ArrayList<>(Arrays.asList(attachments));
        }
    }

    private Observable<SubmitTicketResponse> createTicket(Attachment[] attachments, String token) {
        // The ticket carries only attachment ids, with a fixed "private" value and a fixed pair of
        // tags next to the user's fields and the device id.
        List<String> idLists = SyncClient.toIds(attachments);
        return SyncClient.getApi().createTicket(
                titleEditText.getText().toString(),
                "private",
                descriptionEditText.getText().toString(),
                emailEditText.getText().toString(),
                DimensionUtils.getDeviceId(), new String[]{"Android", "ShakeShake"},
                idLists,
                token
        );
    }

    private boolean isBlank(EditText editText) {
        // Whitespace counts as blank: "  " trims to "", length 0, so true.
        return editText.getText().toString().trim().length() == 0;
    }
}
