/*
 * Builds one Retrofit API for the backend and runs each server call through the same pipeline. The
 * request runs on an IO thread, HTTP failures become the app's exceptions, a BaseResponse stores
 * itself on the main thread, and the callback then receives it. Calls that need an account go
 * through runAuthorized, which fails at once without a login; sign-in, registration, the version
 * check and uploads use run directly. The API is cached in static fields and rebuilt when the
 * backend address changes, and the token is read for each request.
 */
package com.dorleto.sync;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.sync.api.SyncApi;
import com.dorleto.sync.callback.KeepAliveCallback;
import com.dorleto.sync.exception.BodyValidateException;
import com.dorleto.sync.exception.NoAuthException;
import com.dorleto.sync.exception.UnAuthException;
import com.dorleto.sync.object.PomoStatus;
import com.dorleto.sync.request.SyncRequest;
import com.dorleto.sync.response.BaseResponse;
import com.dorleto.sync.response.dorleto.CouponResponse;
import com.dorleto.sync.response.dorleto.FastSyncResponse;
import com.dorleto.sync.response.dorleto.GoogleConnectResponse;
import com.dorleto.sync.response.dorleto.GoogleOauthResponse;
import com.dorleto.sync.response.dorleto.InvitationResponse;
import com.dorleto.sync.response.dorleto.KeepAliveResponse;
import com.dorleto.sync.response.dorleto.LoginResponse;
import com.dorleto.sync.response.dorleto.RegisterResponse;
import com.dorleto.sync.response.dorleto.SyncResponse;
import com.dorleto.sync.response.dorleto.UpgradeProResponse;
import com.dorleto.sync.response.dorleto.WeChatUpgradeProResponse;
import com.dorleto.sync.response.error.CommonErrorResponse;
import com.dorleto.sync.response.youzhu.Attachment;
import com.dorleto.sync.response.youzhu.UploadAttachResponse;
import com.dorleto.utils.updatechecker.UpdateCheckManager;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The client of the app's server, on the address of AppSettings.getBackendUrl() and with the
 * token of AccountSettings. A reply is stored (doIfNotError) on the main thread before it reaches
 * the callback; a refused request reaches it as BodyValidateException (with the message to show),
 * UnAuthException (expired session) or NoAuthException (no account).
 */
public class SyncClient {
  /**
   * One Gson serves both the response converter and the parsing of error bodies in toSyncError.
   */
  private static final Gson GSON = new Gson();
  private static SyncClient instance;
  /**
   * api and apiUrl are changed only inside the synchronized getApi, so the cached API is tied to
   * the address it was built for.
   */
  private static SyncApi api;
  private static String apiUrl;

  public static synchronized SyncClient getInstance() {
    if (instance == null) {
      instance = new SyncClient();
    }
    return instance;
  }

  /** The API on the current backend address; rebuilt when the address changes. */
  public static synchronized SyncApi getApi() {
    String url = AppSettings.getBackendUrl();
    // A null apiUrl or a changed address forces a rebuild; the address itself must not be null,
    // since equals is called on it.
    if (api == null || !url.equals(apiUrl)) {
      // The token is read for every request, so a login or logout takes effect without rebuilding
      // the API.
      OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
        String token = AccountSettings.getToken();
        // A null or empty token sends the request without an Authorization header.
        return chain.proceed(TextUtils.isEmpty(token) ? chain.request()
            : chain.request().newBuilder().header("Authorization", "Bearer " + token).build());
      }).build();
      api = new SyncApi(new Retrofit.Builder().baseUrl(url).client(client)
          .addConverterFactory(GsonConverterFactory.create(GSON))
          .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
          .build().create(SyncApi.DorletoService.class));
      apiUrl = url;
    }
    return api;
  }

  private static SyncApi.DorletoService service() {
    return getApi().getDorletoService();
  }

  public static Throwable toSyncError(Throwable e) {
    if (!(e instanceof HttpException)) {
      return e;
    }
    // 401 and 403 map straight to session and account errors; any other status looks for a JSON
    // error message.
    int code = ((HttpException) e).code();
    if (code == 401) {
      return new UnAuthException(e.getMessage());
    } else if (code == 403) {
      return new NoAuthException(e.getMessage());
    }
    String message = null;
    try {
      // Reading the error body consumes it; a missing body, unreadable text or bad JSON all land
      // in the catch and leave message null.
      CommonErrorResponse body = GSON.fromJson(((HttpException) e).response().errorBody().string(),
          CommonErrorResponse.class);
      message = body == null ? null : body.getErrorMsgForDisplay();
    } catch (Exception ignored) {
      // not a JSON error body: the status line is shown
    }
    // For example, a 422 whose body holds a display message yields that message, while a 500 with
    // an HTML body yields the HttpException's own status text.
    return new BodyValidateException(message != null ? message : e.getMessage());
  }

  private <T> Subscription run(Observable<T> request, KeepAliveCallback<T> callback) {
    // Errors are mapped before observeOn, so the callback gets the mapped type on the main thread.
    // doOnNext comes after observeOn, so the reply is stored there before the callback's onNext
    // sees it. Replies that aren't a BaseResponse, such as the String of checkGoogleSignIn, pass
    // through untouched.
    return request.subscribeOn(Schedulers.io())
        .onErrorResumeNext(e -> Observable.error(toSyncError(e)))
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(response -> {
          if (response instanceof BaseResponse) {
            ((BaseResponse) response).doIfNotError();
          }
        })
        .subscribe(callback);
  }

  /** A call that needs the account: without a token it fails with NoAuthException. */
  private <T> Subscription runAuthorized(Observable<T> request, KeepAliveCallback<T> callback) {
    // The login check happens when the method is called. Its error then goes through the same
    // pipeline and reaches the callback unchanged, since it is not an HttpException.
    return run(AccountSettings.isLoggedIn() ? request
        : Observable.<T>error(new NoAuthException("not logged in")), callback);
  }

  public Subscription login(KeepAliveCallback<LoginResponse> callback, String login,
                            String password) {
    return run(service().login(login, password), callback);
  }

  public Subscription register(KeepAliveCallback<RegisterResponse> callback, String username,
                               String password, String email, String source) {
    return run(service().register(username, password, email, source), callback);
  }

  public Subscription resetPassword(KeepAliveCallback<BaseResponse> callback, String email) {
    return run(service().resetPassword(email), callback);
  }

  /** The newest build the server offers (the update check). */
  public Subscription latestVersion(KeepAliveCallback<UpdateCheckManager.Version> callback) {
    return run(service().latestVersion(), callback);
  }

  /** Stores the account, profile and Pro expiry that the server holds. */
  public Subscription keepAlive(KeepAliveCallback<KeepAliveResponse> callback) {
    return runAuthorized(service().keepAlive(), callback);
  }

  public Subscription send(KeepAliveCallback<KeepAliveResponse> callback) {
    // send and subscribe are other names for keepAlive.
    return keepAlive(callback);
  }

  public Subscription subscribe(KeepAliveCallback<KeepAliveResponse> callback) {
    return keepAlive(callback);
  }

  /**
   * The sync at launch: uploads the local changes (SyncRequest) and applies the changes made
   * elsewhere, keeping the records sent dirty for the full sync that follows.
   */
  public Subscription fastSync(KeepAliveCallback<FastSyncResponse> callback) {
    // The local changes are collected when fastSync is called, even if runAuthorized then turns
    // the call into an error.
    return runAuthorized(service().fastSync(SyncRequest.getLocalJSONObject()), callback);
  }

  /** Uploads the local changes and applies the changes made elsewhere; the records are clean. */
  public Subscription sync(KeepAliveCallback<SyncResponse> callback) {
    return runAuthorized(service().sync(SyncRequest.getLocalJSONObject()), callback);
  }

  /** Asks for the free trial. */
  public Subscription sendSilently(KeepAliveCallback<BaseResponse> callback) {
    return runAuthorized(service().freeTrial(), callback);
  }

  public Subscription getInvitation(KeepAliveCallback<InvitationResponse> callback) {
    return runAuthorized(service().invitation(), callback);
  }

  /** Makes an unpaid Pro order at the server, to be paid on the provider's page. */
  public Subscription createOrder(KeepAliveCallback<UpgradeProResponse> callback, String provider,
                                  int months, double price, boolean edu) {
    return runAuthorized(service().createOrder(provider, months, price, edu), callback);
  }

  public Subscription createWeChatOrder(KeepAliveCallback<WeChatUpgradeProResponse> callback,
                                        int months, double price, boolean edu) {
    // The provider is fixed to "weixin"; the endpoint is the same as createOrder's, with a
    // different reply type.
    return runAuthorized(service().createWeChatOrder("weixin", months, price, edu), callback);
  }

  public Subscription redeemCoupon(KeepAliveCallback<CouponResponse> callback, String code) {
    return runAuthorized(service().redeemCoupon(code), callback);
  }

  /** The account's running pomo as the server holds it. */
  public Subscription pomoStatus(KeepAliveCallback<PomoStatus> callback) {
    return runAuthorized(service().getPomoStatus(), callback);
  }

  /** Succeeds only when the server accepts Google sign-in. */
  public Subscription checkGoogleSignIn(KeepAliveCallback<String> callback) {
    // No account is needed for this call or for the two Google sign-in calls below.
    return run(service().checkGoogleSignIn(), callback);
  }

  public Subscription googleOauth(KeepAliveCallback<GoogleOauthResponse> callback,
                                  String idToken) {
    return run(service().googleOauth(idToken), callback);
  }

  /** Links the Google account to the given account, or to a new one when both are null. */
  public Subscription connectGoogle(KeepAliveCallback<GoogleConnectResponse> callback,
                                    String connectToken, String login, String password) {
    return run(service().connectGoogle(connectToken, login, password), callback);
  }

  public Subscription uploadLog(KeepAliveCallback<UploadAttachResponse> callback, File file) {
    // The part is named after the file and sent as plain text.
    return upload(callback, file.getName(), RequestBody.create(MediaType.parse("text/plain"), file));
  }

  public Subscription uploadBitmap(KeepAliveCallback<UploadAttachResponse> callback,
                                   Bitmap bitmap) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The whole PNG is built in memory; PNG is lossless, so the quality of 100 has no effect.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return upload(callback, "screenshot.png",
        RequestBody.create(MediaType.parse("image/png"), out.toByteArray()));
  }

  private Subscription upload(KeepAliveCallback<UploadAttachResponse> callback, String name,
                              RequestBody body) {
    // Uploads use run, not runAuthorized, and send the body as one "attachments[]" form part.
    return run(getApi().uploadAttachment(
        MultipartBody.Part.createFormData("attachments[]", name, body)), callback);
  }

  public static List<String> toIds(Attachment[] attachments) {
    // The ids keep the order of the array, and an empty array gives an empty list.
    List<String> ids = new ArrayList<>();
    for (Attachment attachment : attachments) {
      ids.add(attachment.getId());
    }
    return ids;
  }
}
