/*
 * Shows a web page inside an AdvancedWebView. onCreate reads the URL and title extras. When
 * offline it shows the failure text and loads nothing. Otherwise it loads the given URL, or, for a
 * missing or base URL with a logged-in user, first fetches a JWT and loads the base URL with it as
 * a token parameter. Page listener callbacks toggle the progress view and error text, and replace
 * a placeholder title with the page title. Sharing sends the URL with the token removed on Android
 * M and later; earlier versions render the page to a bitmap that a background task saves and
 * shares.
 */
package com.dorleto.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.ApiRequest;
import com.dorleto.sync.response.dorleto.KeepAliveResponse;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ImageUtils;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.views.ActivityStyler;
import com.rey.material.widget.ProgressView;

import app.log.AppLog;
import im.delight.android.webview.AdvancedWebView;

/**
 * The listener is registered in onCreate, so page start, finish and error events arrive here.
 */
public class WebBrowserActivity extends BaseActivity2 implements AdvancedWebView.Listener {
    @BindView(R.id.webView)
    AdvancedWebView webView;
    @BindView(R.id.request_failed_tv)
    TextView tvRequestFailed;
    @BindView(R.id.progress_view)
    ProgressView progressView;
    private MaterialDialog progressDialog;
    /**
     * Comes from the extra, or the loading placeholder when absent; onPageFinished compares it
     * with that placeholder to decide whether to take the page's title.
     */
    private String linkTitle;
    /**
     * Null until onJwtReceived; shareWebPage removes "&token=" plus this value from the shared
     * URL.
     */
    private String jwt;
    /**
     * Answered and then cleared in onActivityResult for request code 1, so a callback is never
     * answered twice.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Non-null only while a snapshot share is running; cleared when it finishes or is cancelled.
     */
    private ShareBitmapTask shareTask = null;

    public static Intent getGoUrlIntent(String linkAdress, int titleResId, Activity
        activity) {
        // The title is resolved to text here, so the extra carries a string. The share button
        // extra is not set, so the button stays hidden.
        return new Intent(activity, WebBrowserActivity.class)
            .putExtra("com.dorleto.LINK_ADDRESS", linkAdress)
            .putExtra("com.dorleto.LINK_TITLE", activity.getString(titleResId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        ActivityStyler.apply(this);
        ActivityStyler.applyStyle(this);
        ButterKnife.bind(this);

        Button shareBtn = (Button) findViewById(R.id.btn_share);
        progressDialog = ActivityHelper.createProgressDialog(this);

        Intent intent = getIntent();
        String url = intent.getStringExtra("com.dorleto.LINK_ADDRESS");
        linkTitle = intent.getStringExtra("com.dorleto.LINK_TITLE");

        // When offline, nothing below runs: no listener, title or load, and the failure text stays
        // visible.
        if (!showOfflineIfNeeded()) {
            if (shareBtn != null) {
                shareBtn.setOnClickListener(this::onShareClicked);
                shareBtn.setVisibility(getIntent().getBooleanExtra("com.dorleto.SHOW_SHARE_BTN", false) ?
                    View.VISIBLE : View.GONE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            }
            webView.setListener(this, this);

            // A missing title becomes the loading placeholder, which onPageFinished later replaces
            // with the page title.
            if (linkTitle == null) {
                linkTitle = getString(R.string.core_common_loading);
            }
            getSupportActionBar().setTitle(linkTitle);

            // A null URL or the base URL both load the base page; logged-in users get it only
            // after the token request.
            if (url == null || url.equals(DimensionUtils.getBaseUrl())) {
                if (!AccountSettings.isLoggedIn()) {
                    webView.loadUrl(DimensionUtils.getBaseUrl());
                } else {
                    loadWithToken();
                }
            } else {
                AppLog.log("load url %s", url);
                webView.loadUrl(url);
            }
        }
    }

    void onShareClicked(View v) {
        shareWebPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void loadWithToken() {
        // The error callback finishes the activity, so a failed token fetch never shows the page
        // without its token.
        SyncClient.getInstance().send(new ApiRequest<>(
            this::onJwtReceived,
            this::onLoadError,
            this::closeActivity, this));
    }

    void onJwtReceived(KeepAliveResponse r) {
        jwt = r.getJwt();
        // The token is appended with an ampersand to the base URL's text, for example base +
        // "&token=" + the JWT.
        String urlWithToken = DimensionUtils.getBaseUrl() + "&token=" + jwt;
        webView.loadUrl(urlWithToken);
    }

    void onLoadError(Throwable e) {
        finish();
    }

    void closeActivity() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The web view sees every result first. Request code 1 then answers the file callback with
        // the picked Uri, or null when cancelled or when no data came back.
        webView.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1) {
            if (null == filePathCallback) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }


    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Each new page clears a previous failure message.
        tvRequestFailed.setVisibility(View.GONE);
        showProgress();
    }

    @Override
    public void onPageFinished(String url) {
        hideProgress();
        // Only the placeholder title is replaced, so a title passed by the caller stays.
        if (linkTitle.equals(getString(R.string.core_common_loading))) {
            getSupportActionBar().setTitle(webView.getTitle());
        }
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Offline errors show the offline state; other errors show the web view's description in a
        // toast.
        if (!showOfflineIfNeeded()) {
            Toast.makeText(this, description, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String
        mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    private void shareWebPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Removes the token part of the URL, so the JWT is not passed to the receiving app; a
            // URL without it is shared unchanged.
            shareIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl().replace("&token=" + jwt, ""));
            startActivity(Intent.createChooser(shareIntent,
                    getString(R.string.android_common_share_to)));
            return;
        }
        // older versions share a rendered snapshot of the page as an image
        progressDialog.setContent(getString(R.string.core_common_loading));
        progressDialog.setCancelable(true);
        progressDialog.show();
        if (webView != null) {
            // Measuring with UNSPECIFIED in both directions gives the view's unconstrained size.
            // Laying out to that size lets the bitmap cover all of it.
            webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache();
            // ARGB_8888 takes 4 bytes per pixel; a 1080 × 5000 capture needs about 21.6 MB.
            Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(),
                    webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            canvas.drawBitmap(bitmap, 0, bitmap.getHeight(), paint);
            webView.draw(canvas);

            // Saving and sharing run off the main thread; the progress dialog shown above stays up
            // until the task ends.
            shareTask = new ShareBitmapTask();
            shareTask.execute(bitmap);
        }
    }

    /**
     * Saves the snapshot as PNG off the main thread, then dismisses the dialog and reloads the
     * page.
     */
    private class ShareBitmapTask extends AsyncTask<Bitmap, String, String> {
        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            return saveAndShare(bitmaps);
        }

        @Override
        protected void onPostExecute(String s) {
            onShareFinished(s);
        }

        protected String saveAndShare(Bitmap... bitmaps) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(android.content.Intent.ACTION_SEND);
            // Saves the bitmap as "dorleto-share.png" through ImageUtils and puts the returned
            // value in the stream extra. The returned string is ignored.
            shareIntent.putExtra(Intent.EXTRA_STREAM, ImageUtils.saveBitmap(bitmaps[0], "dorleto-share" +
                    ".png", true));
            shareIntent.setType("image/png");
            startActivity(Intent.createChooser(shareIntent,
                    getString(R.string.android_common_share_to)));
            return "";
        }

        protected void onShareFinished(String result) {
            // Clears the task, dismisses the dialog and reloads the page after the forced layout.
            shareTask = null;
            progressDialog.dismiss();
            webView.reload();
        }

        @Override
        protected void onCancelled() {
            // On cancel the dialog is dismissed, but the page is not reloaded.
            shareTask = null;
            progressDialog.dismiss();
        }
    }

    private boolean showOfflineIfNeeded() {
        // Returns true when offline, after showing the failure text, a toast and the title.
        // Callers then skip loading or the error toast.
        boolean offline = !GlobalContext.isNetworkAvailable();
        if (offline) {
            tvRequestFailed.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.core_messages_request_offline, Toast.LENGTH_LONG).show();
            getSupportActionBar().setTitle(linkTitle);
        }
        return offline;
    }
}
