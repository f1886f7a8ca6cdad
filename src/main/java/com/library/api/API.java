/*
 * Declares the app's HTTP calls for Retrofit, which builds the implementation at runtime. Each
 * method returns an RxJava 1 Observable that sends its request when subscribed and emits the
 * parsed reply. Requests travel in three shapes: JSON bodies built from the request classes
 * through @Body, form fields through @FormUrlEncoded, and multipart parts for calls that may carry
 * a file. Endpoint, parameter and query names come from ApiConfig's nested constants, and several
 * endpoints are shared by two or three methods that send or parse different fields.
 */
package com.library.api;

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

import org.json.JSONObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

import static com.library.api.ApiConfig.EndPoints;
import static com.library.api.ApiConfig.Params;

/**
 * Retrofit interface of the app's server. Paths are relative to ApiConfig's BASE_URL, except the
 * map search and Instagram calls, which are absolute.
 */
public interface API {

    /**
     * Sends the LoginRequest as the JSON body; the reply's data object is parsed into the chat
     * User model.
     */
    @POST(EndPoints.LOGIN)
    Observable<BaseObjectResponse<User>> login(@Body LoginRequest loginRequest);

    /**
     * Multipart sign-up with a photo. Each RequestBody becomes a named text part, and the location
     * object is turned into a part by the converter. The unnamed MultipartBody.Part must carry its
     * own form name and file name.
     */
    @Multipart
    @POST(EndPoints.SIGN_UP)
    Observable<SignUpResponse> signUpWithImage(@Part("full_name") RequestBody fullName, @Part(Params.EMAIL) RequestBody email,
                                               @Part(Params.PASSWORD) RequestBody password, @Part("mobile") RequestBody mobile,
                                               @Part(Params.LOCATION) LocationRequest location, @Part("country_code") RequestBody countryCode,
                                               @Part("device_type") RequestBody deviceType, @Part(Params.DEVICE_TOKEN) RequestBody deviceToken,
                                               @Part MultipartBody.Part profileImage, @Part("social_key") RequestBody socialKey);

    /**
     * Social sign-up on the same endpoint. profile_image goes as a text part rather than a file,
     * and time_zone and social_type are added to the parts.
     */
    @Multipart
    @POST(EndPoints.SIGN_UP)
    Observable<SignUpResponse> socialSignUpWithImage(@Part(Params.EMAIL) RequestBody email, @Part(Params.DEVICE_TOKEN) RequestBody deviceToken,
                                                     @Part("device_type") RequestBody deviceType, @Part("full_name") RequestBody fullName,
                                                     @Part(Params.LOCATION) LocationRequest location, @Part("mobile") RequestBody mobile,
                                                     @Part(Params.PASSWORD) RequestBody password, @Part("profile_image") RequestBody profileImage,
                                                     @Part("social_key") RequestBody socialKey, @Part("country_code") RequestBody countryCode,
                                                     @Part("time_zone") RequestBody timeZone, @Part("social_type") RequestBody socialType);

    /**
     * The same endpoint without any file part. A null RequestBody argument leaves that part out of
     * the request entirely.
     */
    @Multipart
    @POST(EndPoints.SIGN_UP)
    Observable<SignUpResponse> signUpWithoutImage(@Part("full_name") RequestBody fullName, @Part(Params.EMAIL) RequestBody email,
                                                  @Part("mobile") RequestBody mobile, @Part(Params.PASSWORD) RequestBody password,
                                                  @Part(Params.LOCATION) LocationRequest location, @Part("country_code") RequestBody countryCode,
                                                  @Part("device_type") RequestBody deviceType, @Part(Params.DEVICE_TOKEN) RequestBody deviceToken,
                                                  @Part("social_key") RequestBody socialKey);

    /**
     * The email is sent as one URL-encoded form field, so characters such as @ or + are
     * percent-escaped on the wire.
     */
    @FormUrlEncoded
    @POST(EndPoints.FORGOT_PASSWORD)
    Observable<BaseResponse> forgot_password(@Field(Params.EMAIL) String email);

    /**
     * The query text fills a path placeholder, so the endpoint template must contain a segment
     * named by ApiConfig.Query.Q, and the text is percent-encoded there. The remaining arguments
     * become query parameters; for example, limit 5 and lat 12.5 go out as limit=5 and lat=12.5.
     */
    @GET(EndPoints.TOM_TOM_SEARCH_LOCATION_API)
    Observable<TomTomSearchLocation.MainSearchLocation> getTomTomSearchLocation(@Path(ApiConfig.Query.Q) String query, @Query("extendedPostalCodesFor") boolean extendedPostalCodesFor,
                                                                                @Query(ApiConfig.Query.LIMIT) int limit, @Query(ApiConfig.Query.LAT) double lat,
                                                                                @Query(ApiConfig.Query.LON) double lng, @Query(ApiConfig.Query.KEY) String key);

    /**
     * The access token travels as a form field next to the user id. The old password is posted
     * under Params.PASSWORD and the new one under Params.NEW_PASSWORD.
     */
    @FormUrlEncoded
    @POST(EndPoints.CHANGE_PASSWORD)
    Observable<BaseResponse> changePassword(@Field("access_token") String accessToken, @Field(Params.USER_ID) String userId,
                                            @Field(Params.PASSWORD) String oldPassword, @Field(Params.NEW_PASSWORD) String newPassword);

    /**
     * Latitude and longitude are strings, so they are sent exactly as the caller formatted them.
     * page selects which slice of the nearby list comes back.
     */
    @GET(EndPoints.GET_LIST_OF_BROADCASTERS)
    Observable<GetListOfBroadcastersResponse> getListOfBroadcasters(@Query(Params.USER_ID) String userId, @Query(Params.LATITUDE) String latitude,
                                                                    @Query(Params.LONGITUDE) String longitude, @Query(Params.PAGE) int page);

    /**
     * Posts the user id as a JSON body. The reply has the same profile wrapper type as both
     * profile edits below.
     */
    @POST(EndPoints.GET_USER_DETAILS)
    Observable<BottomMenuResponse.GetUserProfile> getUserProfile(@Body GetUserProfileRequest request);

    /**
     * Profile edit that carries a new picture; the file part's form name comes from the
     * MultipartBody.Part itself.
     */
    @Multipart
    @POST(EndPoints.EDIT_PROFILE)
    Observable<BottomMenuResponse.GetUserProfile> editWithImageProfile(@Part(Params.FIRST_NAME) RequestBody firstName, @Part(Params.LAST_NAME) RequestBody lastName,
                                                                       @Part MultipartBody.Part profilePicture);

    /**
     * The same endpoint when only the names change; no picture part is sent.
     */
    @Multipart
    @POST(EndPoints.EDIT_PROFILE)
    Observable<BottomMenuResponse.GetUserProfile> editWithoutImageProfile(@Part(Params.FIRST_NAME) RequestBody firstName, @Part(Params.LAST_NAME) RequestBody lastName);

    /**
     * Shares UPDATE_USER_CURRENT_LOCATION with updateUserCurrentLocation. This one sends multipart
     * parts and adds the ghost-mode flag, so position and visibility reach the server in one
     * request.
     */
    @Multipart
    @POST(EndPoints.UPDATE_USER_CURRENT_LOCATION)
    Observable<BaseResponse> updateGhostMode(@Part(Params.LONGITUDE) RequestBody longitude, @Part(Params.LATITUDE) RequestBody latitude,
                                             @Part(Params.IS_GHOST_MODE) RequestBody isGhostMode);

    /**
     * The CreateProposalRequest becomes the JSON body; the reply's data carries the new proposal's
     * id.
     */
    @POST(EndPoints.CREATE_PROPOSAL)
    Observable<CreateProposalResponse.CreateProposal> createProposal(@Body CreateProposalRequest request);

    /**
     * type chooses which broadcasts are listed, and page with limit walks through them. Each row
     * parses into a BroadCastListModel.
     */
    @GET(EndPoints.LIST_BROADCAST_LIST_DATA)
    Observable<BroadCastListResponse.BroadCastListDataResponse> getBroadcastList(@Query(Params.TYPE) String type, @Query(Params.PAGE) int page,
                                                                                 @Query(Params.LIMIT) int limit);

    /**
     * A single free-text value is matched against names and emails; the reply is a list of
     * GetSearchUser rows.
     */
    @GET(EndPoints.SEARCH_USER_BY_NAME_OR_EMAIL)
    Observable<SearchUserByNameOrEmailResponse> searchUserByNameOrEmail(@Query(Params.SEARCH_VALUE) String query);

    /**
     * The amount is a string, so the caller fixes its format. unique_transaction_id ties this
     * credit to one completed payment.
     */
    @FormUrlEncoded
    @POST(EndPoints.ADD_MONEY_TO_WALLET)
    Observable<BaseResponse> addMoneyToWalletApi(@Field(Params.AMOUNT) String amount, @Field("unique_transaction_id") String uniqueTransactionId);

    /**
     * The order is limit, then page, which is the reverse of getCategoryList's order. Both are
     * ints, so swapping them compiles silently.
     */
    @GET(EndPoints.GET_WALLET_HISTORY)
    Observable<WalletResponse.MainWalletHistory> getWalletHistory(@Query(Params.LIMIT) int limit, @Query(Params.PAGE) int page);

    /**
     * The amount is an int, so only whole units can be requested; 12 is sent as 12. The
     * instant-transfer flag and the payout email go as further form fields.
     */
    @FormUrlEncoded
    @POST(EndPoints.WITHDRAW_MONEY_FROM_WALLET)
    Observable<BaseResponse> withdraw_money_from_wallet(@Field(Params.AMOUNT) int amount, @Field("is_instant_transfer") boolean isInstantTransfer,
                                                        @Field(Params.STRIPE_CONNECT_EMAIL) String stripeEmail);

    /**
     * Form-encoded position update with the coordinates as strings. It shares its endpoint with
     * the multipart updateGhostMode.
     */
    @FormUrlEncoded
    @POST(EndPoints.UPDATE_USER_CURRENT_LOCATION)
    Observable<BaseResponse> updateUserCurrentLocation(@Field(Params.LONGITUDE) String longitude, @Field(Params.LATITUDE) String latitude);

    /**
     * The proposal's id is posted under Params.STREAM_ID, together with the chosen status and the
     * type.
     */
    @FormUrlEncoded
    @POST(EndPoints.RESPOND_PROPOSAL)
    Observable<RespondProposal.MainRespondProposal> respondProposal(@Field(Params.STREAM_ID) String proposalId, @Field(Params.STATUS) String status,
                                                                    @Field(Params.TYPE) String type);

    @POST(EndPoints.LOGOUT)
    Observable<BaseResponse> logout();

    /**
     * Takes no arguments and parses the reply as MainAuthTokenResponse.
     */
    @POST(EndPoints.REFRESH_TOKEN)
    Observable<MainAuthTokenResponse> refreshToken();

    /**
     * Posts the chat selector as JSON and parses the reply as a list of History entries.
     */
    @POST(EndPoints.HISTORY)
    Observable<BaseArrayResponse<History>> history(@Body ChatHistoryRequest request);

    /**
     * Fetches per-second pricing for the given position. The reply's SystemConfig tells whether
     * that spot is a hot area with its own price.
     */
    @GET(EndPoints.GET_SYSTEM_INFO_WITH_AUTH)
    Observable<GetSystemConfig.GetSystemConfigMain> getSystemInfoWithAuth(@Query(Params.LATITUDE) String latitude, @Query(Params.LONGITUDE) String longitude);

    /**
     * The rating is sent as an int. rateViewer posts the same two fields to another endpoint, so
     * the method chosen decides which side is rated.
     */
    @FormUrlEncoded
    @POST(EndPoints.RATE_BROADCASTER)
    Observable<BaseResponse> rateBroadcaster(@Field(Params.USER_ID) String userId, @Field(Params.RATING) int rating);

    @FormUrlEncoded
    @POST(EndPoints.RATE_VIEWER)
    Observable<BaseResponse> rateViewer(@Field(Params.USER_ID) String userId, @Field(Params.RATING) int rating);

    /**
     * Reports whether the broadcaster has watched the advertisement; the boolean goes out as the
     * text true or false.
     */
    @FormUrlEncoded
    @POST(EndPoints.BROADCASTER_WATCHED_ADVERTISEMENT)
    Observable<BaseResponse> BroadcasterWatchAdvertisement(@Field(Params.BROADCASTER_ID) String broadcasterId, @Field(Params.IS_ADVERTISE_WATCHED) boolean watched);

    /**
     * Reports the broadcaster's wish to watch an advertisement, which is a different field and
     * endpoint from the watched report above.
     */
    @FormUrlEncoded
    @POST(EndPoints.IS_BROADCASTER_WANT_TO_WATCH_ADVERTISEMENT)
    Observable<BaseResponse> isBroadcasterWatchAdvertisement(@Field(Params.BROADCASTER_ID) String broadcasterId,
                                                             @Field(Params.IS_ADVERTISE_WANT_TO_WATCH) boolean wantToWatch);

    /**
     * The tip is a double, so 3 goes out as 3.0 and 2.5 as 2.5. The payment method nonce is posted
     * alongside it.
     */
    @FormUrlEncoded
    @POST(EndPoints.SEND_TIP)
    Observable<BaseResponse> sendTipToBroadcaster(@Field(Params.TIP_AMOUNT) double amount, @Field(Params.BROADCASTER_ID) String broadcasterId,
                                                  @Field(Params.PAYMENT_METHOD_NONCE) String paymentMethodNonce);

    /**
     * Fetches a client token for the payment flow; no arguments are sent.
     */
    @GET(EndPoints.GET_BRAIN_TREE_CLIENT_TOKEN)
    Observable<BrainTreeTokenResponse.MainGetToken> brainTree();

    /**
     * Checks one stream by id; the reply's status tells whether it may go ahead now.
     */
    @GET(EndPoints.IS_BROADCAST_VALID)
    Observable<BroadcastStatus.MainBroadcastValid> isBroadcastValid(@Query(Params.STREAM_ID) String streamId);

    /**
     * Requests a token for the given username, which is posted as a single form field.
     */
    @FormUrlEncoded
    @POST(EndPoints.CREATE_TWILIO_TOKEN)
    Observable<MainCreateTwilioToken> createTwilioToken(@Field("username") String username);

    /**
     * Asks the server to resume the stream with this id.
     */
    @FormUrlEncoded
    @POST(EndPoints.RESUME_BROADCASTING)
    Observable<ResumeBroadcastData> resumeBroadcasting(@Field(Params.STREAM_ID) String streamId);

    @GET(EndPoints.GET_USER_RADIUS_LOCATION)
    Observable<GetUserRadiusLocationData> getUserRadiusLocationData(@Query(Params.USER_ID) String userId);

    /**
     * type chooses whose rating is returned for this user. The reply also carries isBlock, which
     * tells whether the signed-in user has blocked them.
     */
    @GET(EndPoints.GET_USER_AVG_AND_TOTAL_RATINGS)
    Observable<OppontUserBroadcastRating> getOpponentUserBroadcastRating(@Query(Params.USER_ID) String userId, @Query(Params.TYPE) String type);

    /**
     * Pages through categories. The order here is page, then limit.
     */
    @GET(EndPoints.GET_CATEGORY_LIST)
    Observable<TrendingResponse.PostMessageResponse> getCategoryList(@Query(Params.PAGE) int page, @Query(Params.LIMIT) int limit);

    @POST(EndPoints.CREATE_TRENDING_REQUEST)
    Observable<BaseResponse> createTrendingRequest(@Body CreateTrendingRequest request);

    /**
     * Shares GET_TRENDING_REQUESTS with getTrendingRequests. This call filters by status and
     * parses into MyPostResponse; the next one filters by type and parses a list of
     * AllTrendingRequest.
     */
    @GET(EndPoints.GET_TRENDING_REQUESTS)
    Observable<TrendingResponse.MyPostResponse> getCurrentTrendingRequests(@Query(Params.STATUS) String status, @Query(Params.PAGE) int page,
                                                                           @Query(Params.LIMIT) int limit);

    @GET(EndPoints.GET_TRENDING_REQUESTS)
    Observable<TrendingResponse.TrendingDataResponse> getTrendingRequests(@Query(Params.TYPE) String userType, @Query(Params.PAGE) int page,
                                                                          @Query(Params.LIMIT) int limit);

    /**
     * Cancels one trending request, identified by its id.
     */
    @FormUrlEncoded
    @POST(EndPoints.CANCEL_TRENDING_REQUEST)
    Observable<BaseResponse> cancelTrendingRequest(@Field(Params.TRENDING_ID) String trendingId);

    @GET(EndPoints.CHECK_TRENDING_REQUEST)
    Observable<TrendingResponse.TrendingRequestValidateResponse> checkTrendingRequest(@Query(Params.TRENDING_ID) String trendingId);

    /**
     * lastUpdated is sent under Params.CURRENT_DATE, together with the user type.
     */
    @GET(EndPoints.GET_UPDATED_COUNT_OF_TRENDING)
    Observable<TrendingResponse.GetUpdatedTrendingCountResponse> getUpdatedTrendingRecord(@Query(Params.CURRENT_DATE) String lastUpdated,
                                                                                          @Query(Params.TYPE) String userType);

    /**
     * Starts a payment with a GET. currency and boost_expiry_days are both sent as strings in the
     * query.
     */
    @GET(EndPoints.STRIPE_CREATE_PAYMENT)
    Observable<PaymentResponse> stripeCreatePayment(@Query("currency") String currency, @Query("boost_expiry_days") String boostExpiryDays);

    @GET(EndPoints.GET_CONNECT_STRIPE_DETAILS)
    Observable<StripeConntedDetails> getConnectedStripeDetails();

    /**
     * Changes the connected payout email. The reply has the same type as
     * getConnectedStripeDetails, so one model serves both reading and updating.
     */
    @FormUrlEncoded
    @POST(EndPoints.UPDATE_CONNECT_STRIPE_DETAILS)
    Observable<StripeConntedDetails> updateConnectedStripeEmailID(@Field(Params.STRIPE_CONNECT_EMAIL) String stripeEmail);

    /**
     * A second withdrawal call. Instead of an amount, it sends a full-payment flag under
     * Params.IS_FULLPAYMENT_WITHDRAW along with the payout email.
     */
    @FormUrlEncoded
    @POST(EndPoints.WITHDRAW_WALLET)
    Observable<BaseResponse> withdrawalMoneyFromWallet(@Field(Params.IS_FULLPAYMENT_WITHDRAW) boolean instantTransfer,
                                                       @Field(Params.STRIPE_CONNECT_EMAIL) String stripeEmail);

    /**
     * type is an int code for the action; the user id names the other user.
     */
    @FormUrlEncoded
    @POST(EndPoints.BLOCK_UNBLOCK_USER)
    Observable<BaseResponse> userBlockUnblockAction(@Field(Params.USER_ID) String userId, @Field(Params.TYPE) int type);

    @GET(EndPoints.GET_INAPPROPRIATE_CONTENT_TYPES)
    Observable<InAppropriateContent.GetInAppropriateContentTypes> getInappropriateContentTypes();

    /**
     * The report type id is one of those returned by getInappropriateContentTypes. The free-text
     * description travels in its own field.
     */
    @FormUrlEncoded
    @POST(EndPoints.REPORT_USER_FOR_INAPPROPRIATE_CONTENT)
    Observable<BaseResponse> reportUserForInAppropriateContent(@Field(Params.TYPE) String contentType, @Field(Params.USER_ID) String id,
                                                               @Field(Params.INAPPROPRIATE_CONTENT_TYPE_ID) String reportTypeId,
                                                               @Field(Params.INAPPROPRIATE_CONTENT_TYPE_TEXT) String description);

    /**
     * Shares GET_JOB_REQUEST with getMyJobRequest. This call filters by type and parses
     * JobResponse; the other filters by status and parses MyJobResponse.
     */
    @GET(EndPoints.GET_JOB_REQUEST)
    Observable<JobBoardResponse.JobResponse> getJobRequest(@Query(Params.TYPE) String type, @Query(Params.PAGE) int page, @Query(Params.LIMIT) int limit);

    @GET(EndPoints.GET_JOB_REQUEST)
    Observable<JobBoardResponse.MyJobResponse> getMyJobRequest(@Query(Params.STATUS) String status, @Query(Params.PAGE) int page, @Query(Params.LIMIT) int limit);

    /**
     * Same shape as getUpdatedTrendingRecord, but applied to job messages.
     */
    @GET(EndPoints.GET_COUNT_OF_JOB_MESSAGE_CHANGE)
    Observable<JobBoardResponse.GetUpdatedCount> getUpdatedJobRecord(@Query(Params.CURRENT_DATE) String lastUpdated, @Query(Params.TYPE) String userType);

    /**
     * Validates one job message by its id.
     */
    @GET(EndPoints.IS_VALID_JOB_MESSAGE)
    Observable<JobBoardResponse.CheckJobResponse> checkJobRequest(@Query(Params.JOB_ID) String jobId);

    /**
     * amount is a boxed Double, so a null value leaves that field out of the form.
     */
    @FormUrlEncoded
    @POST(EndPoints.POST_JOB_MESSAGE)
    Observable<BaseResponse> postJobRequest(@Field(Params.JOB_ID) String jobId, @Field(Params.AMOUNT) Double amount);

    @FormUrlEncoded
    @POST(EndPoints.CANCEL_JOB_MESSAGE)
    Observable<BaseResponse> cancelJobRequest(@Field(Params.JOB_ID) String jobId);

    /**
     * Mixes a JSON body with query parameters. Any boxed Double or String passed as null is
     * dropped from the query string rather than sent empty.
     */
    @POST(EndPoints.ACCEPT_JOB_MESSAGE)
    Observable<RespondProposal.MainRespondProposal> acceptJobMessage(@Body JSONObject body, @Query(Params.JOB_ID) String jobMessageId,
                                                                     @Query(Params.STATUS) String status, @Query(Params.RATING) Double rating,
                                                                     @Query(Params.LATITUDE) Double lat, @Query(Params.BROADCAST_LOCATION_NAME) String address);

    /**
     * downloadStream and updateDownloadStream post the same two fields, but to different
     * endpoints.
     */
    @FormUrlEncoded
    @POST(EndPoints.DOWNLOAD_LIVE_STREAMING)
    Observable<BaseResponse> downloadStream(@Field(Params.STREAM_ID) String streamId, @Field(Params.TYPE) String type);

    @FormUrlEncoded
    @POST(EndPoints.UPDATE_LIVE_STREAM_STATUS)
    Observable<BaseResponse> updateDownloadStream(@Field(Params.STREAM_ID) String streamId, @Field(Params.TYPE) String type);

    /**
     * An absolute URL, so the base URL is not applied. The form fields follow the OAuth 2.0
     * authorization-code exchange, and clientId, a long, is sent as its decimal digits.
     */
    @FormUrlEncoded
    @POST("https://api.instagram.com/oauth/access_token")
    Observable<InstagramAccessTokenResponse> getInstagramAccessToken(@Field("client_id") long clientId, @Field("client_secret") String clientSecret,
                                                                     @Field("grant_type") String grantType, @Field("redirect_uri") String redirectUri,
                                                                     @Field("code") String code);

    /**
     * Also an absolute URL; fields lists which profile fields the reply should contain.
     */
    @GET("https://graph.instagram.com/me")
    Observable<BaseResponse> getInstagramUserDetails(@Query("fields") String fields);

    /**
     * The query key comes from ApiConfig.Query.EMAIL, not Params.EMAIL.
     */
    @GET(EndPoints.CHECK_EMAIL_ID)
    Observable<CheckEmailResponse> checkEmailExists(@Query(ApiConfig.Query.EMAIL) String email);

    /**
     * Fetches one broadcast by stream id; the reply wraps a single BroadCastListModel.
     */
    @GET(EndPoints.GET_BROADCAST_DETAIL)
    Observable<BroadCastListResponse.BroadcastDetailResponse> getBroadcastDetails(@Query(Params.STREAM_ID) String streamId);
}
