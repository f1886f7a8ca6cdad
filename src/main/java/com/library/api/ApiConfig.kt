/*
 * Gathers the API client's server addresses, versioned base URLs, header, query and field names,
 * endpoint paths, timeouts and status codes in one place. The companion object computes its URLs
 * once, from top to bottom, when it is first initialized. A dosl.server.url system property, when
 * set, replaces the API, profile-image and download roots. Otherwise those roots come from the
 * Server held in current. The nested objects hold only constants, and relative endpoint paths are
 * joined onto BASE_URL.
 */
package com.library.api

/**
 * Api Configuration.
 * Contains the server configuration like Base URL, EndPoints, headers, params, timeouts
 * and response codes.
 * */
class ApiConfig {

    /**
     * Properties here initialize in declaration order on first access to the companion.
     * LOCAL_SERVER_URL must therefore stay above API_URL, GET_PROFILE_IMAGE and DOWNLOAD_URL. If
     * it were moved below them, it would still be null when they are computed, and the override
     * would be ignored.
     */
    companion object API_SERVER {

        // Web URL use to load in web-view to process payment
        const val PAYMENT_SUCCESS_URL = "success.html"
        const val PAYMENT_CLOSE_URL = "close.html"
        /**
         * Slashes on both sides let it sit between a host and a path. If API_URL is H, BASE_URL
         * becomes H/v8/ and BASE_SOCKET_URL becomes H/v8/liveStreaming.
         */
        private const val CURRENT_API_VERSION = "/v8/"

        /**
         * 10 * 1024 * 1024 = 10,485,760; the multiply is done in Int, which holds this value, and
         * only then widened to Long.
         */
        const val MAX_HTTP_CACHE_SIZE = (10 * 1024 * 1024).toLong()

        /**
         * Can be const because it joins only compile-time constants, giving /v8/liveStreaming.
         */
        const val SOCKET_NAMESPACE = CURRENT_API_VERSION + "liveStreaming"

        /**
         * Read only while API_URL is initialized; assigning another Server later leaves API_URL,
         * BASE_URL and BASE_SOCKET_URL unchanged, since they are vals computed once.
         */
        var current = Server.AWS

        /**
         * The system property dosl.server.url, when set, points API_URL, GET_PROFILE_IMAGE and
         * DOWNLOAD_URL at a server on this machine instead.
         */
        private val LOCAL_SERVER_URL: String? = System.getProperty("dosl.server.url")

        /**
         * The property value wins whenever it is non-null; getServerURL(current) is called only
         * without it.
         */
        val API_URL: String = LOCAL_SERVER_URL ?: getServerURL(current)
        val BASE_URL: String = API_URL + CURRENT_API_VERSION
        val BASE_SOCKET_URL: String = BASE_URL + "liveStreaming"

        // Server image path
        val GET_PROFILE_IMAGE: String = LOCAL_SERVER_URL?.plus("/uploads/users/") ?: getImageURL(Server.AWS)
        /**
         * Neither this nor ADVERTISEMENT_URL reads LOCAL_SERVER_URL or current; both pass
         * Server.AWS and so always get fixed upload roots, /image/ for categories and /video/ for
         * advertisements.
         */
        val CATEGORY_URL: String = getCategoryURL(Server.AWS)
        val ADVERTISEMENT_URL: String = getAdvertisementURL(Server.AWS)
        /**
         * Falls back to getDownloadURL, which takes no Server at all.
         */
        val DOWNLOAD_URL: String = LOCAL_SERVER_URL?.plus("/recordings/") ?: getDownloadURL()


        /**
         * The when names all five Server constants, so api is assigned on every call; AWS and
         * Immotion share one host.
         */
        private fun getServerURL(server: Server): String {
            var api = ""

            when (server) {
                Server.AWS, Server.Immotion -> api = "https://api.example/app"
                Server.ParthHome -> api = "http://dev-tunnel.example"
                Server.parthPC -> api = ""
                Server.localServer -> api = "http://203.0.113.10:4010"
            }
            return api
        }

        /**
         * AWS gets a dedicated upload host already ending in /image/; any other server gets its
         * getServerURL root plus /uploads/users/, so localServer yields its host with that path
         * appended.
         */
        private fun getImageURL(server: Server): String {
            return if (server == Server.AWS) {
                "https://uploads.example/image/"
            } else getServerURL(server) + "/uploads/users/"
        }

        /**
         * Same pattern as getImageURL; for AWS it returns the same /image/ root as profile images,
         * while others use /uploads/categories/.
         */
        private fun getCategoryURL(server: Server): String {
            return if (server == Server.AWS) {
                "https://uploads.example/image/"
            } else getServerURL(server) + "/uploads/categories/"
        }

        /**
         * AWS maps to the video upload root; other servers append /uploads/advertisements/ to
         * their host.
         */
        private fun getAdvertisementURL(server: Server): String {
            return if (server == Server.AWS) {
                "https://uploads.example/video/"
            } else getServerURL(server) + "/uploads/advertisements/"
        }

        /**
         * A constant that ignores both current and LOCAL_SERVER_URL; DOWNLOAD_URL uses it only
         * when the property is absent.
         */
        private fun getDownloadURL(): String {
            return "https://uploads.example/recordings/"
        }

    }

    /**
     * Chooses a host in getServerURL, while the image, category and advertisement helpers single
     * out AWS and treat every other constant alike.
     */
    enum class Server {
        AWS, Immotion, localServer, parthPC, ParthHome
    }

    /**
     * HTTP header names compare case-insensitively, so the capitalization here does not change how
     * they match.
     */
    object Headers {
        const val UID = "Uid"
        const val ACCESS_TOKEN = "Access-Token"
        const val CONTENT_TYPE = "Content-Type"
    }

    /**
     * Query-string keys; LIMIT repeats Params.LIMIT with the same value, so either resolves to
     * limit.
     */
    object Query {
        const val Q = "q"
        const val TYPE_AHEAD = "typeahead"
        const val ADDRESS_DETAILS = "addressdetails"
        const val NAME_DETAILS = "namedetails"
        const val LIMIT = "limit"
        const val FORMAT = "format"
        const val EMAIL = "email"
        const val LAT = "lat"
        const val LON = "lon"
        const val KEY = "key"
    }

    /**
     * Field names in the server's snake_case form, kept as constants so each key is spelled one
     * way everywhere it is used.
     */
    object Params {
        const val FIRST_NAME = "first_name"
        const val LAST_NAME = "last_name"
        const val PAYPAL_EMAIL = "paypal_email"
        const val EMAIL = "email"
        const val PASSWORD = "password"
        const val LOCATION = "location"
        const val PREFERRED_RADIUS = "preferred_radius"
        const val IS_GHOST_MODE = "is_ghost_mode"
        const val LATITUDE = "latitude"
        const val LONGITUDE = "longitude"
        const val DEVICE_OS = "device_os"
        const val DEVICE_TOKEN = "device_token"
        const val STATUS = "status"
        const val NEW_PASSWORD = "new_password"
        const val CURRENT_DATE = "current_date"
        const val BROADCASTER_ID = "broadcaster_id"
        const val USER_ID = "user_id"
        const val PAGE = "page"
        const val VIEWER_ID = "viewer_id"
        const val STREAM_ID = "stream_id"
        const val JOB_ID = "job_id"
        const val MESSAGE = "message"
        const val COST_PER_SECOND = "cost_per_second"
        const val EXTRA_COST_PER_SECOND = "extra_cost_per_second"
        const val IS_ADVERTISE_WANT_TO_WATCH = "is_advertise_want_to_watch"
        const val IS_ADVERTISE_WATCHED = "is_advertise_watched"
        const val PAYMENT_METHOD_NONCE = "payment_method_nonce"
        const val AMOUNT = "amount"
        const val STRIPE_CONNECT_EMAIL = "stripe_connect_email"
        const val IS_FULLPAYMENT_WITHDRAW = "is_fullpayment_withdraw"
        const val BROADCAST_LOCATION = "broadcast_location"
        const val BROADCAST_LOCATION_NAME = "broadcast_location_name"
        const val TIP_AMOUNT = "tip_amount"
        const val RATING = "rating"
        const val INAPPROPRIATE_CONTENT_TYPE_ID = "inappropriate_content_type_id"
        const val INAPPROPRIATE_CONTENT_TYPE_TEXT = "inappropriate_content_type_text"
        const val TYPE = "type"
        const val RADIUS = "radius"
        const val SEARCH_VALUE = "search_value"
        const val LIMIT = "limit"
        const val TRENDING_ID = "trending_id"
    }

    /**
     * OPEN_STREET_MAP and TOM_TOM_SEARCH_LOCATION_API are absolute URLs to outside search
     * services, and the latter holds a {q} placeholder for the search text. The rest are relative
     * paths with no leading slash, so joined onto BASE_URL, which ends in a slash, LOGIN gives
     * BASE_URL + auth/login.
     */
    object EndPoints {
        const val OPEN_STREET_MAP = "https://nominatim.openstreetmap.org/search.php"
        const val TOM_TOM_SEARCH_LOCATION_API = "https://api.tomtom.com/search/2/search/{q}"
        const val SIGN_UP = "auth/signup"
        const val LOGIN = "auth/login"
        const val CHECK_EMAIL_ID = "auth/checkEmail"
        const val FORGOT_PASSWORD = "auth/forgotPass"
        const val GET_SYSTEM_INFO = "api/getSystemConifg"
        /**
         * Differs from GET_SYSTEM_INFO only in its auth/ prefix in place of api/.
         */
        const val GET_SYSTEM_INFO_WITH_AUTH = "auth/getSystemConifg"
        const val REFRESH_TOKEN = "auth/refreshToken"
        const val GET_CATEGORY_LIST = "auth/getCategoryList"
        const val GET_LIST_OF_BROADCASTERS = "auth/getListOfBroadcasters"
        const val GET_COUNT_OF_JOB_MESSAGE_CHANGE = "auth/getUpdatedCountOfJob"
        const val GET_JOB_REQUEST = "auth/getJobRequests"
        const val EDIT_PROFILE = "api/editProfile"
        const val CHANGE_PASSWORD = "api/changePassword"
        const val ADD_MONEY_TO_WALLET = "api/addMoneyIntoWallet"
        const val WITHDRAW_MONEY_FROM_WALLET = "api/withdrawMoneyFromWallet"
        const val STRIPE_CREATE_PAYMENT = "api/getWebViewURLCreatePayment"
        const val GET_WALLET_HISTORY = "api/getWalletHistory"
        const val GET_BRAIN_TREE_CLIENT_TOKEN = "auth/getBraintreeClientToken"
        const val GET_BROADCAST_DETAILS = "api/getStreamDetails"
        const val POST_JOB_MESSAGE = "api/createJobRequest"
        const val CANCEL_JOB_MESSAGE = "api/cancelJobRequest"
        const val IS_VALID_JOB_MESSAGE = "api/checkJobRequest"
        const val ACCEPT_JOB_MESSAGE = "api/acceptJobRequest"
        const val UPDATE_LIVE_STREAM_STATUS = "api/downloadLiveStreamVideoRecording"
        const val GET_UPDATED_COUNT_OF_TRENDING = "auth/getUpdatedCountOfTrending"
        const val GET_CONNECT_STRIPE_DETAILS = "api/get_connect_stripe_details"
        const val UPDATE_CONNECT_STRIPE_DETAILS = "api/update_connect_stripe_details"
        const val WITHDRAW_WALLET = "api/withdraw_wallet"
        const val UPDATE_USER_CURRENT_LOCATION = "api/updateUserLocation"
        const val GET_USER_RADIUS_LOCATION = "api/getUserRedisLocation"
        const val SEND_TIP = "api/sendTiptoBroadcaster"
        const val REPORT_USER_FOR_INAPPROPRIATE_CONTENT = "api/reportUserForInappropriateContent"
        const val GET_USER_DETAILS = "api/getUserDetails"
        const val GET_USER_AVG_AND_TOTAL_RATINGS = "api/getUserAvgAndTotalRatings"
        const val RATE_BROADCASTER = "api/rateBroadcaster"
        const val RATE_VIEWER = "api/rateViewer"
        const val CREATE_PROPOSAL = "api/createProposal"
        const val RESPOND_PROPOSAL = "api/respondProposal"
        const val CREATE_TRENDING_REQUEST = "api/createTrendingRequest"
        const val SEARCH_USER_BY_NAME_OR_EMAIL = "api/searchUserByNameOrEmail"
        const val BLOCK_UNBLOCK_USER = "api/blockUnblockUser"
        const val LOGOUT = "api/logout"
        const val CREATE_TWILIO_TOKEN = "api/createTwilioToken"
        const val GET_BROADCAST_DETAIL = "api/getBroadcastDetails"
        const val LIST_BROADCAST_LIST_DATA = "api/getListOfBroadcastHistory"
        const val IS_BROADCASTER_WANT_TO_WATCH_ADVERTISEMENT =
            "api/isBroadcasterWantToWatchAdvertisement"
        const val GET_TRENDING_REQUESTS = "auth/getTrendingRequests"
        const val GET_INAPPROPRIATE_CONTENT_TYPES = "api/getInappropriateContentTypes"
        const val BROADCASTER_WATCHED_ADVERTISEMENT = "api/broadcasterWatchedAdvertisement"
        const val CANCEL_TRENDING_REQUEST = "api/cancelTrendingRequest"
        const val IS_BROADCAST_VALID = "api/isBroadcastReadyToBegin"
        const val RESUME_BROADCASTING = "api/resumeBrodcasting"
        const val CHECK_TRENDING_REQUEST = "api/checkTrendingRequest"
        const val HISTORY = "api/getHistory"
        const val DOWNLOAD_LIVE_STREAMING = "api/downloadRecordingRequestForViewer"
    }

    /**
     * No units are stated; CONNECT, READ and WRITE are Int while the socket values are Long, so
     * each must be paired with the caller's own time unit and type.
     */
    object Timeouts {
        const val CONNECT = 15
        const val READ = 30
        const val WRITE = 30
        const val SOCKET_CONNECT: Long = 20
        const val SOCKET_RECONNECT_DELAY: Long = 2
    }

    /**
     * Numeric HTTP status values; 401 and 403 are separate constants, so an expired token and an
     * invalid one can be told apart.
     */
    object ResponseCodes {
        const val SUCCESS = 200
        const val BAD_REQUEST = 400
        const val EXPIRED_ACCESS_TOKEN = 401
        const val INVALID_ACCESS_TOKEN = 403
        const val USER_BLOCK = 423
        const val CONFLICT = 409
        const val RESET_CONTENT = 451
    }
}
