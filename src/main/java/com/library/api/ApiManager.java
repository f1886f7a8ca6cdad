/*
 * Wraps each endpoint of the Retrofit API interface in an RxJava 1 Observable for the rest of the
 * app. Every request first passes through call(), which adds a connectivity check ahead of the
 * HTTP call. It then passes through applySchedulers(), which runs the work on the IO pool and
 * delivers results on the Android main thread. Most methods also route errors into
 * refreshTokenAndCallApiAgain, which handles an expired-token HTTP error by fetching a new access
 * token through refreshToken(), saving it in preferences and resubscribing to the original request
 * once. login() stores the encrypted user id and the access token in PrefUtils, and several later
 * requests read those keys.
 */
package com.library.api;

import com.library.General;
import com.library.api.request.app_request.CreateProposalRequest;
import com.library.api.request.app_request.CreateTrendingRequest;
import com.library.api.request.app_request.GetUserProfileRequest;
import com.library.api.request.app_request.LocationRequest;
import com.library.api.request.app_request.LoginRequest;
import com.library.api.request.chat.ChatHistoryRequest;
import com.library.api.response.app_response.BottomMenuResponse;
import com.library.api.response.app_response.BrainTreeTokenResponse;
import com.library.api.response.app_response.BroadCastListResponse;
import com.library.api.response.app_response.BroadcastStatus;
import com.library.api.response.app_response.CheckEmailResponse;
import com.library.api.response.app_response.CreateProposalResponse;
import com.library.api.response.app_response.GetListOfBroadcastersResponse;
import com.library.api.response.app_response.GetSystemConfig;
import com.library.api.response.app_response.GetUserRadiusLocationData;
import com.library.api.response.app_response.InAppropriateContent;
import com.library.api.response.app_response.InstagramAccessTokenResponse;
import com.library.api.response.app_response.MainCreateTwilioToken;
import com.library.api.response.app_response.OppontUserBroadcastRating;
import com.library.api.response.app_response.PaymentResponse;
import com.library.api.response.app_response.RespondProposal;
import com.library.api.response.app_response.ResumeBroadcastData;
import com.library.api.response.app_response.SearchUserByNameOrEmailResponse;
import com.library.api.response.app_response.SignUpResponse;
import com.library.api.response.app_response.StripeConntedDetails;
import com.library.api.response.app_response.TomTomSearchLocation;
import com.library.api.response.app_response.TrendingResponse;
import com.library.api.response.app_response.WalletResponse;
import com.library.api.response.base.BaseArrayResponse;
import com.library.api.response.base.BaseObjectResponse;
import com.library.api.response.base.BaseResponse;
import com.library.api.response.chat.History;
import com.library.api.response.job_response.models.JobBoardResponse;
import com.library.api.response.others.MainAuthTokenResponse;
import com.library.helper.chat.model.User;
import com.library.helper.encryption.EncryptionHelper;
import com.library.util.common.Const;
import com.library.util.datetime.DateTimeUtils;
import com.library.util.network.NetworkUtils;
import com.library.util.preference.PrefUtils;

import java.net.ConnectException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@Singleton
public class ApiManager {


    /**
     * Each method of this interface returns an Observable for one endpoint. The token-refresh path
     * depends on being able to subscribe to that same Observable a second time to repeat the
     * request.
     */
    private final API mApi;


    /**
     * These four helpers are fetched from General's application component in field initializers,
     * not passed to the constructor. That component must therefore already exist when the injector
     * creates this class, or construction fails.
     */
    private final NetworkUtils mNetworkUtils = General.getInstance().getAppComponent().provideNetworkUtils();
    private final EncryptionHelper mEncryptionHelper = General.getInstance().getAppComponent().provideEncryptionHelper();
    private final PrefUtils mPrefUtils = General.getInstance().getAppComponent().providePrefUtils();
    private final DateTimeUtils dateTimeUtils = General.getInstance().getAppComponent().provideDateTimeUtils();

    /**
     * A single transformer instance is shared by all methods. subscribeOn(Schedulers.io()) moves
     * the subscription, including the connectivity check and the HTTP call, onto the IO pool.
     * observeOn(AndroidSchedulers.mainThread()) delivers each item, completion and error on the
     * main thread. Operators chained after compose(), such as the map in refreshToken, therefore
     * also run on the main thread.
     */
    private final Observable.Transformer<Object, Object> mSchedulersTransformer = observable -> observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());


    /**
     * Constructor injection supplies only the API interface. The other collaborators are looked up
     * when the fields are initialised.
     */
    @Inject
    ApiManager(API api) {
        mApi = api;
    }

    // Fails fast with a ConnectException when the device has no network connection.
    private <T> Observable<T> call(Observable<T> call) {
        // startWith concatenates the deferred check in front of the request. defer evaluates
        // isConnected() at each subscription, not when the chain is built. When the device is
        // connected, the empty source completes and the request is subscribed. When it is not, the
        // ConnectException ends the stream before any HTTP call is made. The retry in
        // refreshTokenAndCallApiAgain passes through here again, so connectivity is checked again
        // for the second attempt.
        return call
                .startWith(Observable.defer(() -> {
                    if (!mNetworkUtils.isConnected())
                        return Observable.error(new ConnectException("Device is not connected to network"));
                    else
                        return Observable.empty();
                }))
                .doOnNext(bodyMainResponse -> {
                })
                .doOnError(throwable -> {
                });
    }

    /**
     * The cast holds because the transformer only changes threads and never changes or retypes the
     * items. One Object-typed instance can therefore serve any T without a ClassCastException at
     * runtime.
     */
    @SuppressWarnings("unchecked")
    private <T> Observable.Transformer<T, T> applySchedulers() {
        return (Observable.Transformer<T, T>) mSchedulersTransformer;
    }

    /**
     * login has no onErrorResumeNext, so an expired-token or any other HTTP error reaches the
     * subscriber unchanged. Callers of the methods that read "user_id" must let this finish first.
     */
    public Observable<User> login(LoginRequest loginRequest) {

        // The flatMap with a result selector pairs each user with its encrypted id, writes both
        // preferences and then emits the original user. The subscriber receives the User only
        // after both keys are stored. If encryption fails, the selector never runs, nothing is
        // stored, and the error reaches the subscriber.
        return call(mApi.
                login(loginRequest))
                .map(BaseObjectResponse::getData)
                .flatMap(user -> mEncryptionHelper.encrypt(user.getId()), (user, encryptedUserId) -> {

                    // The encrypted id is stored under "user_id". Other methods read this key when
                    // they build requests, so they depend on login having run first.
                    mPrefUtils.setString("user_id", encryptedUserId);
                    // The access token is stored exactly as returned, without passing through
                    // mEncryptionHelper. refreshToken later overwrites this same key.
                    mPrefUtils.setString("access_token", user.getAccessToken());

                    return user;
                }).compose(applySchedulers());
    }

    /**
     * The multipart fields and the profile image part are forwarded unchanged, in the order the
     * API method declares them. There is no token-refresh handling, so any HTTP failure surfaces
     * directly to the subscriber.
     */
    public Observable<SignUpResponse> signUpWithImageResponseObservable(RequestBody full_name, RequestBody email,
                                                                        RequestBody password, RequestBody mobile, LocationRequest request,
                                                                        RequestBody country_code, RequestBody device_type,
                                                                        RequestBody device_token, MultipartBody.Part profile_image, RequestBody social_key) {

        return call(mApi.
                signUpWithImage(full_name, email, password, mobile, request,
                        country_code, device_type, device_token, profile_image, social_key)).compose(applySchedulers());
    }

    /**
     * Unlike the plain sign-up, this variant takes the profile image as a RequestBody rather than
     * a multipart part, and adds time zone and social type. It also has no token-refresh handling.
     */
    public Observable<SignUpResponse> socialSignUpWithImageResponseObservable(RequestBody email,
                                                                              RequestBody device_token, RequestBody device_type,
                                                                              RequestBody full_name, LocationRequest request,
                                                                              RequestBody mobile, RequestBody password, RequestBody profile_image,
                                                                              RequestBody social_key, RequestBody country_code, RequestBody timeZone,
                                                                              RequestBody socialType) {

        return call(mApi.
                socialSignUpWithImage(email, device_token, device_type, full_name, request,
                        mobile, password, profile_image, social_key, country_code, timeZone, socialType)).compose(applySchedulers());
    }

    /**
     * Same as signUpWithImageResponseObservable without the image part. Note that mobile comes
     * before password in this parameter list, and the API receives them in that order.
     */
    public Observable<SignUpResponse> signUpWithoutImageResponseObservable(RequestBody full_name, RequestBody email,
                                                                           RequestBody mobile, RequestBody password, LocationRequest request,
                                                                           RequestBody country_code, RequestBody device_type,
                                                                           RequestBody device_token, RequestBody social_key) {

        return call(mApi.
                signUpWithoutImage(full_name, email, mobile, password, request, country_code, device_type, device_token, social_key)).compose(applySchedulers());
    }

    /**
     * The email is forwarded as given. An empty string is not rejected here, and errors are not
     * routed through the token refresh.
     */
    public Observable<BaseResponse> forgotPasswordResponseObservable(String email) {

        return call(mApi.
                forgot_password(email)).compose(applySchedulers());
    }

    /**
     * query and language are joined with no separator into one argument, so "park" and "x" become
     * "parkx". The caller must supply any delimiter as part of language. The key, limit and
     * coordinates are forwarded unchanged, and there is no token refresh.
     */
    public Observable<TomTomSearchLocation.MainSearchLocation> getTomTomLocationDataResponseObservable(String query, String language, boolean extendedPostalCodesFor, int limit, double lat, double lng, String key) {

        return call(mApi.
                getTomTomSearchLocation(query + language, extendedPostalCodesFor, limit, lat, lng, key)).compose(applySchedulers());
    }

    public Observable<BaseResponse> changePasswordResponseObservable(String old_password, String new_password) {
        // Both preference values are read when the request is subscribed, so a retry after a token
        // refresh sends the refreshed token.
        Observable<BaseResponse> apiObservable = Observable.defer(() -> mApi.changePassword(mPrefUtils.getString("access_token"),
                mPrefUtils.getString("user_id"), old_password, new_password));
        // The deferred observable from above is also the one handed to the refresh handler.
        // Resubscribing to it therefore calls changePassword again and reads both keys again at
        // that moment.
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }


    public Observable<GetListOfBroadcastersResponse> getListOfBroadcastersResponseObservable(String latitude, String longitude, int currentPageIndex) {
        // user_id is read from preferences once, when this method is called, not inside a defer. A
        // retry after a token refresh resubscribes to this same Observable and sends the same
        // value. The pattern used here and in the methods below is: build the request once, pass
        // it through call(), recover from an expired token by refreshing and retrying once, then
        // switch threads.
        Observable<GetListOfBroadcastersResponse> apiObservable = mApi.getListOfBroadcasters(mPrefUtils.getString("user_id"), latitude, longitude, currentPageIndex);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BottomMenuResponse.GetUserProfile> getUserProfileResponseObservable() {

        // The request object is built once from the stored "user_id". This method gives a useful
        // result only after login has stored that key.
        Observable<BottomMenuResponse.GetUserProfile> apiObservable = mApi.getUserProfile(new GetUserProfileRequest(mPrefUtils.getString("user_id")));
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BottomMenuResponse.GetUserProfile> editProfileWithImageResponseObservable(RequestBody full_name, RequestBody mobile, MultipartBody.Part profile_image) {

        // No stored user id is sent here, unlike getUserProfile. Only the form parts passed in are
        // forwarded.
        Observable<BottomMenuResponse.GetUserProfile> apiObservable = mApi.editWithImageProfile(full_name, mobile, profile_image);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BottomMenuResponse.GetUserProfile> editProfileWithoutImageResponseObservable(RequestBody full_name, RequestBody mobile) {

        // Same as the image variant without the image part. A retry after a refresh reuses the
        // same RequestBody objects.
        Observable<BottomMenuResponse.GetUserProfile> apiObservable = mApi.editWithoutImageProfile(full_name, mobile);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> updateGhostMode(RequestBody is_ghost_mode, RequestBody longitude, RequestBody latitude) {
        // The API method takes longitude and latitude first and the ghost-mode flag last. This is
        // the reverse of this method's own parameter order, so arguments must be matched by name
        // when calling.
        Observable<BaseResponse> apiObservable = mApi.updateGhostMode(longitude, latitude, is_ghost_mode);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<CreateProposalResponse.CreateProposal> createProposalObservable(CreateProposalRequest createProposalRequest) {
        // The request object is passed to the API unchanged. A retry after a refresh sends the
        // same object again.
        Observable<CreateProposalResponse.CreateProposal> apiObservable = mApi.createProposal(createProposalRequest);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BroadCastListResponse.BroadCastListDataResponse> getBroadcastListObservable(String type, int pageIndex, int limit) {

        // type, pageIndex and limit are forwarded with no range check. Paging starts from whatever
        // index the caller supplies.
        Observable<BroadCastListResponse.BroadCastListDataResponse> apiObservable = mApi.getBroadcastList(type, pageIndex, limit);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<SearchUserByNameOrEmailResponse> searchUserByNameOrEmailResponseObservable(String query) {

        // The query is sent as given. An empty or blank string is not filtered out.
        Observable<SearchUserByNameOrEmailResponse> apiObservable = mApi.searchUserByNameOrEmail(query);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> addMoneyToWalletObservable(String amount, String unique_transaction_id) {
        // A retry after a token refresh resubscribes with the same unique_transaction_id. A
        // request whose first attempt was rejected for an expired token is therefore resent with
        // an identical id.
        Observable<BaseResponse> apiObservable = mApi.addMoneyToWalletApi(amount, unique_transaction_id);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<WalletResponse.MainWalletHistory> getWalletHistoryObservable(int limit, int page) {
        // The API takes limit before page, while the broadcast and trending list calls take the
        // page index before the limit.
        Observable<WalletResponse.MainWalletHistory> apiObservable = mApi.getWalletHistory(limit, page);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> withdraw_money_from_wallet(int limit, boolean is_instant_transfer, String stripe_email) {
        // The int parameter named limit is sent as the first argument, followed by the
        // instant-transfer flag and the email. This method and withdrawalMoneyFromWallet below
        // call two different API methods.
        Observable<BaseResponse> apiObservable = mApi.withdraw_money_from_wallet(limit, is_instant_transfer, stripe_email);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> updateUserCurrentLocation(String longitude, String latitude) {
        // Longitude is sent before latitude, matching this method's own parameter order.
        Observable<BaseResponse> apiObservable = mApi.updateUserCurrentLocation(longitude, latitude);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<RespondProposal.MainRespondProposal> respondProposal(String proposal_id, String status, String type) {
        // proposal_id, status and type are forwarded as strings. Their allowed values are not
        // checked here.
        Observable<RespondProposal.MainRespondProposal> apiObservable = mApi.respondProposal(proposal_id, status, type);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> logoutObservable() {
        // An expired token here also triggers a refresh followed by a retried logout. This method
        // does not clear "user_id" or "access_token" from preferences.
        Observable<BaseResponse> apiObservable = mApi.logout();
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    // On HTTP 401, refreshes the access token and retries the original request once.
    private <T> Observable<T> refreshTokenAndCallApiAgain(Observable<T> apiObservable, Throwable throwable) {
        // Errors other than HttpException, such as the ConnectException raised in call() or a
        // parsing failure, are passed on unchanged without a refresh.
        if (!(throwable instanceof HttpException)) {
            return Observable.error(throwable);
        }

        HttpException exp = (HttpException) throwable;
        // Only the expired-token status leads to a refresh. Any other HTTP status reaches the
        // subscriber as the original HttpException.
        if (exp.code() != ApiConfig.ResponseCodes.EXPIRED_ACCESS_TOKEN)
            return Observable.error(throwable);

        // A refresh response counts as accepted when its status is SUCCESS or RESET_CONTENT. Any
        // other status ends the stream with a CustomApiError carrying that status and message, and
        // the original request is not repeated.
        return refreshToken()
                .flatMap(response -> {
                    if (response.getStatusCode() != ApiConfig.ResponseCodes.SUCCESS
                            && response.getStatusCode() != ApiConfig.ResponseCodes.RESET_CONTENT) {
                        return Observable.error(new CustomApiError(response.getStatusCode(), response.getMessage()));
                    }
                    Timber.v("refreshTokenAndCallApiAgain: got auth token api : " + response);
                    // The retry goes through call() again but has no onErrorResumeNext of its own.
                    // If the second attempt also fails with an expired token, the HttpException
                    // reaches the subscriber. Each failed subscription therefore triggers at most
                    // one refresh and one retry.
                    return call(apiObservable)
                            .compose(applySchedulers());
                });
    }

    /**
     * The refresh request passes through call(), so it needs a network connection. It has no
     * refresh handling of its own, so an expired-token error on the refresh itself surfaces
     * directly instead of looping.
     */
    private Observable<MainAuthTokenResponse> refreshTokenObservable() {
        Timber.d("refreshTokenObservable() called");
        return call(mApi.refreshToken()).compose(applySchedulers());
    }

    private Observable<MainAuthTokenResponse> refreshToken() {
        Timber.e("refreshToken called.");
        // Because refreshTokenObservable has already applied observeOn, this map and the
        // preference write run on the main thread. They also run before the status check in
        // refreshTokenAndCallApiAgain.
        return refreshTokenObservable()
                .map(response -> {
                    // The stored access token is overwritten only by a token that the refresh response
                    // carries; its status code is checked in refreshTokenAndCallApiAgain.
                    if (response.getData() != null && response.getData().getAccessToken() != null)
                        mPrefUtils.setString("access_token", response.getData().getAccessToken());
                    return response;
                });
    }

    public Observable<List<History>> history(ChatHistoryRequest historyRequest) {
        // The array wrapper is unwrapped to its data list before delivery. This call has no
        // token-refresh handling.
        return call(mApi.history(historyRequest)).map(BaseArrayResponse::getData).compose(applySchedulers());
    }

    public Observable<GetSystemConfig.GetSystemConfigMain> getSystemConfigInfo(String latitude, String longitude) {
        // The coordinates come from the caller. A retry after a refresh sends these same values
        // again.
        Observable<GetSystemConfig.GetSystemConfigMain> apiObservable = mApi.getSystemInfoWithAuth(latitude, longitude);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> rateBroadcaster(String user_id, int rating) {
        // The rating int is forwarded unchanged, with no range check here. rateViewer below
        // differs only in the endpoint it calls.
        Observable<BaseResponse> apiObservable = mApi.rateBroadcaster(user_id, rating);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> rateViewer(String user_id, int rating) {
        // Same shape as rateBroadcaster, sent to the viewer-rating endpoint.
        Observable<BaseResponse> apiObservable = mApi.rateViewer(user_id, rating);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> broadcasterWatchedAdvertisement(String broadcaster_id, boolean free_amount_status) {
        // This method and isBroadcasterWatchedAdvertisement both send a broadcaster id with one
        // boolean flag, but call separate API methods.
        Observable<BaseResponse> apiObservable = mApi.BroadcasterWatchAdvertisement(broadcaster_id, free_amount_status);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> isBroadcasterWatchedAdvertisement(String broadcaster_id, boolean connect_customer_status) {
        // connect_customer_status is forwarded as given alongside the broadcaster id.
        Observable<BaseResponse> apiObservable = mApi.isBroadcasterWatchAdvertisement(broadcaster_id, connect_customer_status);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> sendTipToBroadcaster(double amount, String broadcaster_id, String payment_method_nonce) {
        // A retry after a token refresh resubmits the same amount and payment_method_nonce.
        Observable<BaseResponse> apiObservable = mApi.sendTipToBroadcaster(amount, broadcaster_id, payment_method_nonce);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BrainTreeTokenResponse.MainGetToken> brainTree() {
        // Takes no arguments. The returned token response is delivered unchanged.
        Observable<BrainTreeTokenResponse.MainGetToken> apiObservable = mApi.brainTree();
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BroadcastStatus.MainBroadcastValid> broadcastStatus(String broadcast_id) {
        // The broadcast id is forwarded as given. The validity result comes back in the response
        // body.
        Observable<BroadcastStatus.MainBroadcastValid> apiObservable = mApi.isBroadcastValid(broadcast_id);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<MainCreateTwilioToken> createTwilioToken(String username) {
        // The username string is sent as given to the token endpoint.
        Observable<MainCreateTwilioToken> apiObservable = mApi.createTwilioToken(username);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<ResumeBroadcastData> resumeBroadcast(String broadcast_id) {
        // The broadcast id is forwarded unchanged, and the response is delivered as a
        // ResumeBroadcastData.
        Observable<ResumeBroadcastData> apiObservable = mApi.resumeBroadcasting(broadcast_id);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<GetUserRadiusLocationData> getUserRadiusLocationDataObservable(String user_id) {

        // The user id comes from the caller, not from preferences as in getUserProfile.
        Observable<GetUserRadiusLocationData> apiObservable = mApi.getUserRadiusLocationData(user_id);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<OppontUserBroadcastRating> getOpponentUserRatingDataObservable(String user_id, String type) {

        // Both the user id and the type string come from the caller and are forwarded unchanged.
        Observable<OppontUserBroadcastRating> apiObservable = mApi.getOpponentUserBroadcastRating(user_id, type);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<TrendingResponse.PostMessageResponse> getCategoryForTrendingDataObservable(int pageIndex, int limit) {

        // The page index comes before the limit in this call.
        Observable<TrendingResponse.PostMessageResponse> apiObservable = mApi.getCategoryList(pageIndex, limit);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> createTrendingRequestObservable(CreateTrendingRequest createTrendingRequest) {
        // The request object is forwarded unchanged. A retry after a refresh sends it again.
        Observable<BaseResponse> apiObservable = mApi.createTrendingRequest(createTrendingRequest);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<TrendingResponse.MyPostResponse> getMyRequestObservable(Const.TrendingType requestStatus, int pageIndex, int limit) {

        // name() sends the enum constant's identifier as the request string. Renaming a
        // TrendingType constant therefore changes the value the server receives.
        Observable<TrendingResponse.MyPostResponse> apiObservable = mApi.getCurrentTrendingRequests(requestStatus.name(), pageIndex, limit);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<TrendingResponse.TrendingDataResponse> getTrendingRequestObservable(Const.TrendingType user_type, int pageIndex, int limit) {

        // user_type is also sent via name(), so the same rule about renaming TrendingType
        // constants applies.
        Observable<TrendingResponse.TrendingDataResponse> apiObservable = mApi.getTrendingRequests(user_type.name(), pageIndex, limit);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> cancelTrendingRequestObservable(String topic_id) {
        // The topic id is forwarded as given.
        Observable<BaseResponse> apiObservable = mApi.cancelTrendingRequest(topic_id);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<TrendingResponse.TrendingRequestValidateResponse> checkTrendingRequestObservable(String topic_id) {
        // The topic id is forwarded as given, and the validation result comes back in the typed
        // response.
        Observable<TrendingResponse.TrendingRequestValidateResponse> apiObservable = mApi.checkTrendingRequest(topic_id);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<TrendingResponse.GetUpdatedTrendingCountResponse> getUpdatedTrendingCountObservable(String last_updated, String user_type) {
        // last_updated is passed through as a string. Its format is whatever the caller supplies,
        // with no conversion here.
        Observable<TrendingResponse.GetUpdatedTrendingCountResponse> apiObservable = mApi.getUpdatedTrendingRecord(last_updated, user_type);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<PaymentResponse> stripeCreatePayment(String currency, String boost_expiry_days) {
        // boost_expiry_days is sent as a string together with the currency code, with no parsing
        // here.
        Observable<PaymentResponse> apiObservable = mApi.stripeCreatePayment(currency, boost_expiry_days);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<StripeConntedDetails> getConnectedStripeAccountDetails() {
        // Takes no arguments. The connected account details come back in a StripeConntedDetails.
        Observable<StripeConntedDetails> apiObservable = mApi.getConnectedStripeDetails();
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<StripeConntedDetails> updateStripeConnectedUserEmailID(String stripe_email) {

        // Returns the same response type as getConnectedStripeAccountDetails after updating the
        // email.
        Observable<StripeConntedDetails> apiObservable = mApi.updateConnectedStripeEmailID(stripe_email);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> withdrawalMoneyFromWallet(boolean instance_transfer, String stripe_email) {

        // This method sends the instant-transfer flag and the email, without the int that
        // withdraw_money_from_wallet sends.
        Observable<BaseResponse> apiObservable = mApi.withdrawalMoneyFromWallet(instance_transfer, stripe_email);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> userBlockUnblockActions(String user_id, int block_user_type) {

        // block_user_type is forwarded as an int. Which value means block or unblock is not
        // decided here.
        Observable<BaseResponse> apiObservable = mApi.userBlockUnblockAction(user_id, block_user_type);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<InAppropriateContent.GetInAppropriateContentTypes> getInAppropriateTypes() {
        // Takes no arguments and returns the list of report types that reportInAppropriateType can
        // refer to by id.
        Observable<InAppropriateContent.GetInAppropriateContentTypes> apiObservable = mApi.getInappropriateContentTypes();
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }


    public Observable<BaseResponse> reportInAppropriateType(String content_type, String id, String report_type_id, String description) {
        // All four strings are forwarded unchanged. The description is neither trimmed nor
        // length-checked here.
        Observable<BaseResponse> apiObservable = mApi.reportUserForInAppropriateContent(content_type, id, report_type_id, description);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }


    public Observable<JobBoardResponse.JobResponse> getJobRequestObservable(Const.TrendingType trendingType, int pageIndex, int limit) {

        // trendingType.name() is sent as the filter string, the same way as in the trending list
        // calls.
        Observable<JobBoardResponse.JobResponse> apiObservable = mApi.getJobRequest(trendingType.name(), pageIndex, limit);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<JobBoardResponse.MyJobResponse> getMyJobJobRequestObservable(Const.TrendingType requestStatus, int pageIndex, int limit) {

        // The status enum is converted with name() before sending.
        Observable<JobBoardResponse.MyJobResponse> apiObservable = mApi.getMyJobRequest(requestStatus.name(), pageIndex, limit);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<JobBoardResponse.GetUpdatedCount> getUpdatedJobCountObservable(String last_updated, String user_type) {
        // last_updated and user_type are forwarded as raw strings.
        Observable<JobBoardResponse.GetUpdatedCount> apiObservable = mApi.getUpdatedJobRecord(last_updated, user_type);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<JobBoardResponse.CheckJobResponse> checkJobRequestObservable(String job_id) {
        // The job id is forwarded as given.
        Observable<JobBoardResponse.CheckJobResponse> apiObservable = mApi.checkJobRequest(job_id);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> postJobMessage(String job_id, Double installer_amount) {
        // installer_amount is a boxed Double and is handed to the API method as is, including
        // null.
        Observable<BaseResponse> apiObservable = mApi.postJobRequest(job_id, installer_amount);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> cancelJobMessage(String job_id) {
        // The job id is forwarded as given. A retry after a refresh repeats the cancel.
        Observable<BaseResponse> apiObservable = mApi.cancelJobRequest(job_id);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<RespondProposal.MainRespondProposal> AcceptJobMessage(JSONObject jsonObject, String jobMessageId, String status, Double rating, Double lat, String address) {
        // All six arguments are forwarded in the same order. The JSONObject is passed to the API
        // method as the object itself.
        Observable<RespondProposal.MainRespondProposal> apiObservable = mApi.acceptJobMessage(jsonObject, jobMessageId, status, rating, lat, address);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> downloadStream(String stream_id, String type) {
        // stream_id and type are forwarded unchanged. The response is a BaseResponse, not a byte
        // stream.
        Observable<BaseResponse> apiObservable = mApi.downloadStream(stream_id, type);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<BaseResponse> updateDownloadStream(String name, String type) {
        // name and type are forwarded unchanged to the update endpoint.
        Observable<BaseResponse> apiObservable = mApi.updateDownloadStream(name, type);
        return call(apiObservable)
                .onErrorResumeNext(throwable -> refreshTokenAndCallApiAgain(apiObservable, throwable))
                .compose(applySchedulers());
    }

    public Observable<InstagramAccessTokenResponse> getInstagramAccessTokenResponseObservable(long client_id, String client_secret,
                                                                                              String grant_type, String redirect_uri, String code) {

        // The client id, secret, redirect URI and code are forwarded exactly as the caller
        // supplies them. There is no token-refresh handling.
        return call(mApi.
                getInstagramAccessToken(client_id, client_secret, grant_type, redirect_uri, code)).compose(applySchedulers());
    }

    public Observable<BaseResponse> getInstagramProfileInfoResponseObservable(String fields) {

        // The fields string is sent as given, with no token-refresh handling.
        return call(mApi.
                getInstagramUserDetails(fields)).compose(applySchedulers());
    }

    public Observable<CheckEmailResponse> checkEmailExistsObservable(String email) {

        // The email is forwarded unchanged, with no token-refresh handling.
        return call(mApi.
                checkEmailExists(email)).compose(applySchedulers());
    }


    public Observable<BroadCastListResponse.BroadcastDetailResponse> getBroadcastDetails(String broadcast_id) {

        // This call has no onErrorResumeNext, so an expired-token error reaches the subscriber
        // unchanged.
        return call(mApi.
                getBroadcastDetails(broadcast_id)).compose(applySchedulers());
    }
}
