/*
 * Declares the server endpoints as a Retrofit interface returning Rx Observables and wraps the
 * built service. Callers reach the account and sync calls through getDorletoService and the help
 * desk calls through the wrapper methods. Paths are relative to the base address set where the
 * Retrofit instance is built, and each call starts only when its Observable is subscribed. Form
 * calls send url-encoded fields, sync and pomo status send JSON bodies, and attachments go as
 * multipart.
 */
package com.dorleto.sync.api;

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
import com.dorleto.sync.response.youzhu.GetTokenResponse;
import com.dorleto.sync.response.youzhu.SubmitTicketResponse;
import com.dorleto.sync.response.youzhu.UploadAttachResponse;
import com.dorleto.utils.updatechecker.UpdateCheckManager;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import rx.Observable;

/**
 * The app's server: the account, sync and pomo status calls of DorletoService, and the help desk
 * calls the feedback screen makes.
 */
public class SyncApi {
  /** The Retrofit interface of the server; the token goes in the Authorization header. */
  public interface DorletoService {
    @GET("v1/versions/latest")
    Observable<UpdateCheckManager.Version> latestVersion();

    @FormUrlEncoded
    @POST("v1/tokens")
    Observable<LoginResponse> login(@Field("login") String login, @Field("password") String password);

    @FormUrlEncoded
    @POST("v1/accounts")
    Observable<RegisterResponse> register(@Field("username") String username,
        @Field("password") String password, @Field("email") String email,
        @Field("source") String source);

    @FormUrlEncoded
    @POST("v1/password_resets")
    Observable<BaseResponse> resetPassword(@Field("email") String email);

    @GET("v1/account")
    Observable<KeepAliveResponse> keepAlive();

    /**
     * The SyncRequest is turned into the JSON body by the Gson converter of the Retrofit instance.
     */
    @POST("v1/sync/fast")
    Observable<FastSyncResponse> fastSync(@Body SyncRequest request);

    @POST("v1/sync")
    Observable<SyncResponse> sync(@Body SyncRequest request);

    /**
     * Retrofit encodes the code into the URL path, e.g. code ABC posts to v1/coupons/ABC/redeem.
     */
    @POST("v1/coupons/{code}/redeem")
    Observable<CouponResponse> redeemCoupon(@Path("code") String code);

    @GET("v1/invitation")
    Observable<InvitationResponse> invitation();

    @POST("v1/free_trial")
    Observable<BaseResponse> freeTrial();

    /**
     * createWeChatOrder posts to this same path with the same fields and differs only in the reply
     * type it is parsed into.
     */
    @FormUrlEncoded
    @POST("v1/orders")
    Observable<UpgradeProResponse> createOrder(@Field("provider") String provider,
        @Field("months") int months, @Field("price") double price, @Field("edu") boolean edu);

    @FormUrlEncoded
    @POST("v1/orders")
    Observable<WeChatUpgradeProResponse> createWeChatOrder(@Field("provider") String provider,
        @Field("months") int months, @Field("price") double price, @Field("edu") boolean edu);

    /**
     * GET and POST share this path: the GET checks sign-in, and the POST sends the Google id
     * token.
     */
    @GET("v1/oauth/google")
    Observable<String> checkGoogleSignIn();

    @FormUrlEncoded
    @POST("v1/oauth/google")
    Observable<GoogleOauthResponse> googleOauth(@Field("id_token") String idToken);

    /**
     * With login and password null, those fields are omitted and only connect_token is sent.
     */
    @FormUrlEncoded
    @POST("v1/oauth/google/connect")
    Observable<GoogleConnectResponse> connectGoogle(@Field("connect_token") String token,
        @Field("login") String login, @Field("password") String password);

    @GET("v1/pomo_status")
    Observable<PomoStatus> getPomoStatus();

    /**
     * Sends the whole status as the JSON body and reads the status back in the same shape as the
     * GET.
     */
    @PUT("v1/pomo_status")
    Observable<PomoStatus> putPomoStatus(@Body PomoStatus status);

    /**
     * The jwt goes in the form body, apart from any Authorization header the client adds.
     */
    @FormUrlEncoded
    @POST("v1/helpdesk/token")
    Observable<GetTokenResponse> getToken(@Field("jwt") String jwt);

    @Multipart
    @POST("v1/helpdesk/attachments")
    Observable<UploadAttachResponse> uploadAttachment(@Part MultipartBody.Part file);

    /**
     * For arrays and lists, Retrofit repeats the field once per element, e.g. tags a and b send
     * tags[]=a&tags[]=b; a null list omits the field.
     */
    @FormUrlEncoded
    @POST("v1/helpdesk/tickets")
    Observable<SubmitTicketResponse> createTicket(@Field("title") String title,
        @Field("visibility") String visibility, @Field("content") String content,
        @Field("email") String email, @Field("device_id") String deviceId,
        @Field("tags[]") String[] tags, @Field("attachment_ids[]") List<String> attachmentIds,
        @Field("token") String token);
  }

  /**
   * The single built service; every wrapper below delegates to it.
   */
  private final DorletoService service;

  public SyncApi(DorletoService service) {
    this.service = service;
  }

  public DorletoService getDorletoService() {
    return service;
  }

  /**
   * The wrappers pass their arguments through unchanged and return the service's Observable.
   */
  public Observable<GetTokenResponse> getToken(String jwt) {
    return service.getToken(jwt);
  }

  public Observable<UploadAttachResponse> uploadAttachment(MultipartBody.Part file) {
    return service.uploadAttachment(file);
  }

  public Observable<SubmitTicketResponse> createTicket(String title, String visibility,
      String content, String email, String deviceId, String[] tags, List<String> attachmentIds,
      String token) {
    return service.createTicket(title, visibility, content, email, deviceId, tags, attachmentIds,
        token);
  }
}
