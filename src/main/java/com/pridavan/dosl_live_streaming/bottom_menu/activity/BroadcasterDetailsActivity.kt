/*
 * Shows the details screen for one broadcast: its id, description, location, duration, an invoice
 * with fee and tip, trending and job notes, the other party's rating, a map pin, and actions to
 * start, watch or cancel the broadcast, download its recording, or block and unblock the other
 * user. The broadcast comes either as a parcel in the launching intent or, when the screen is
 * opened from a notification, from a detail API call whose result runs the same setup chain. Every
 * network action checks connectivity first, shows a loader, adds its subscription to the shared
 * composite subscription and hides the loader again when the request ends. A download must pass
 * balance, network, storage permission and free-space checks, and a viewer is charged before the
 * recording is handed to DownloadFilesService. Progress events from that download come back
 * through an Otto subscriber, which redraws the download button. The activity forwards its
 * lifecycle calls to the MapView.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.brodcastmodule.activities.BroadcasterActivity
import com.pridavan.dosl_live_streaming.record_live_streaming.model.DownloadModel
import com.pridavan.dosl_live_streaming.record_live_streaming.service.DownloadFilesService
import com.pridavan.dosl_live_streaming.utils.base.DOSLActivity
import com.pridavan.dosl_live_streaming.utils.common.DOSLComanUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.library.General
import com.library.api.ApiConfig
import com.library.api.response.app_response.BroadCastListResponse
import com.library.api.response.app_response.BroadCastListResponse.BroadCastListModel
import com.library.api.response.app_response.BroadcastStatus
import com.library.api.response.app_response.OppontUserBroadcastRating
import com.library.api.response.app_response.RespondProposal
import com.library.api.response.base.BaseResponse
import com.library.api.response.others.DownloadProcessUpdate
import com.library.helper.chat.ChatSDK
import com.library.helper.chat.model.Chat
import com.squareup.otto.Subscribe

import java.text.NumberFormat
import java.util.Locale

import retrofit2.HttpException

import rx.Observable
import rx.Observer

import timber.log.Timber

/**
 * Implementing OnMapReadyCallback lets getMapAsync deliver the map to onMapReady. Implementing
 * View.OnClickListener lets one onClick serve all six action buttons registered in setListeners.
 */
class BroadcasterDetailsActivity : DOSLActivity(), OnMapReadyCallback, View.OnClickListener {

    /**
     * Used as a prefix in the Timber log line of setDownloadUIAccordingToUserType.
     */
    private val TAG = "BroadcasterDetailsActivity.class"
    /**
     * Set in getIntentData from the "isfrom_history" extra. It decides whether buttons are chosen
     * per status and whether the block or unblock button is shown, and it gates the button swap
     * after the rating and block API responses.
     */
    private var isFromHistory: Boolean = false

    /**
     * unBlockUser (0) and blockUser (1) are the type codes sent to userBlockUnblockActions. They
     * are also compared in the response handler to decide which of the block and unblock buttons
     * to show afterwards.
     */
    private var unBlockUser: Int = 0
    private val blockUser: Int = 1
    /**
     * Assigned in onCreate right after setContentView, so every lifecycle forward below can use
     * it.
     */
    private lateinit var mapView: MapView
    /**
     * Stays null until onMapReady stores the map delivered by getMapAsync.
     */
    private var myGoogleMap: GoogleMap? = null
    private var isFromNotification: Boolean = false
    /**
     * Assigned either from the intent parcel or from the detail API response. Reading it before
     * that throws UninitializedPropertyAccessException, so onClick, onMapReady and
     * updateDownloadStatus assume one of the two paths has already set it.
     */
    private lateinit var broadcastDetails: BroadCastListModel

    /**
     * setContentView must run before any findViewById. The MapView then gets its onCreate before
     * initComponent can reach mapInitialize and request the map.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broadcast_details)
        mapView = findViewById(R.id.mapview_broadcaster)
        // MapView needs its own onCreate with the saved state before getMapAsync is called on it.
        mapView.onCreate(savedInstanceState)
        initComponent()
        setToolbar()
    }

    /*
  * Initialize components
  * */
    fun initComponent() {

        // The notification path has no parcel, only a stream id, so the two launch paths split
        // here.
        isFromNotification = intent.getBooleanExtra("is_from_notification", false)

        if (isFromNotification) {

            // The setup steps run later, in the onNext of getBroadcastDetailApiCall, once the
            // response has filled broadcastDetails.
            getBroadcastDetailApiCall(intent.getStringExtra("stream_id"))

        } else {

            // The !! throws if the launching intent carries no "broadcastmodel" parcel. The five
            // calls after it run in the same order as in the API response handler.
            broadcastDetails = intent.getParcelableExtra<BroadCastListModel>("broadcastmodel")!!
            // Invoice visibilities are set before getBroadcastDetails, because that method later
            // overrides the tip rows, the fee rows and view8. The later values therefore win.
            setVisibilityOfInvoiceSection()
            getIntentData()
            checkBlocAndUnBlockUIMange()
            getBroadcastDetails(broadcastDetails)
            // The map is requested last, when broadcastDetails already holds the coordinates that
            // onMapReady reads.
            mapInitialize()
        }
        // Listeners are registered on both paths immediately. On the notification path this
        // happens before the details have arrived.
        setListeners()
    }

    /*
    * set Toolbar
    * */
    private fun setToolbar() {
        findViewById<AppCompatTextView>(R.id.tv_toolbar_title).text =
            getString(R.string.broadcast_detail)
        findViewById<AppCompatTextView>(R.id.tv_back_button).visibility = View.VISIBLE
        // The toolbar back button behaves like the system back action.
        findViewById<AppCompatTextView>(R.id.tv_back_button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }

        })
    }

    /*
   * Set id view for action
   * */
    private fun setListeners() {
        // All six buttons share this activity as their listener. onClick tells them apart by view
        // id.
        findViewById<AppCompatTextView>(R.id.tv_start_event).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_cancle_event).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_watch_live).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_broadcast_download).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_block_content_provider).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_unblock_content_provider).setOnClickListener(this)
    }

    /*
    * get data which comes from previous screen
    * */
    private fun getIntentData() {

        if (intent != null) {
            // On the notification path this reads the flag from the notification intent, so
            // without the extra it is false.
            isFromHistory = intent.getBooleanExtra("isfrom_history", false)
            if (isFromHistory) {
                // From history, setVisibilityOfButtons chooses the buttons per status. Otherwise
                // the whole start and cancel container is simply made visible.
                setVisibilityOfButtons()
            } else {
                //buttons
                findViewById<LinearLayout>(R.id.ll_start_cancle).visibility = View.VISIBLE
            }
        }

        // This requires user and broadcasterId to be non-null, because !! is applied to the
        // Boolean that equals returns. When the current user is the broadcaster, the viewer's
        // rating is fetched. Otherwise the broadcaster's rating is fetched. The resource string
        // passed along tells the API which rating is wanted.
        if (broadcastDetails.user?.broadcasterId
                ?.equals(mPrefUtils?.getString("user_id"))!!
        ) {
            getOpponentUserRating(
                broadcastDetails.user?.viewerId,
                getString(R.string.get_broadcast_viewer_rating)
            )
        } else {

            getOpponentUserRating(
                broadcastDetails.user?.broadcasterId,
                getString(R.string.get_broadcast_broadcaster_rating)
            )

        }
    }

    /* Map initialisation */
    private fun mapInitialize() {
        // Any exception from the initializer is printed and ignored, and the map is still
        // requested below.
        try {
            MapsInitializer.initialize(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The result arrives in onMapReady on the main thread once the map is ready.
        mapView.getMapAsync(this)
    }

    /*
    * check user which side we have to show block or unblock button
    * */
    private fun checkBlocAndUnBlockUIMange() {
        // From history the block button is shown first. The rating response may later swap it for
        // the unblock button according to its isBlock flag.
        if (isFromHistory)
            findViewById<AppCompatTextView>(R.id.tv_block_content_provider).visibility =
                View.VISIBLE
    }

    /*
   * Display trending data
   * */
    private fun displayTrendingData() {

        // With no trending data the method returns and leaves ll_trending as it is. It is only
        // called for broadcasts whose type matches the trending string.
        if (broadcastDetails.trendingData == null) {
            return
        }
        // An empty trending id hides the section and skips the rest. A non-empty id shows it, and
        // each field below is filled only when non-empty.
        if (!TextUtils.isEmpty(broadcastDetails.trendingData!!.id)) {
            findViewById<LinearLayout>(R.id.ll_trending).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_trending).visibility = View.GONE
            return
        }

        //SET message
        if (!TextUtils.isEmpty(broadcastDetails.trendingData?.message)) {
            findViewById<AppCompatTextView>(R.id.tv_my_post_history_title).text =
                broadcastDetails.trendingData?.message
        }

        //SET CREATE DATE
        //SET MY POST DATE AND TIME IN LOCAL
        if (!TextUtils.isEmpty(broadcastDetails.trendingData?.created_at)) {
            // The UTC creation time is converted to local time and shown with the pattern "MMM d,
            // yyyy h:mm a".
            findViewById<AppCompatTextView>(R.id.tv_my_post_history_time).text =
                dateTimeUtils?.convertUTCDateTimeToLocal(
                    broadcastDetails.trendingData?.created_at!!
                )?.toString("MMM d, yyyy h:mm a")
        }

        if (!TextUtils.isEmpty(broadcastDetails.trendingData!!.category?.name)) {
            findViewById<AppCompatTextView>(R.id.tv_my_post_history_category).text =
                broadcastDetails.trendingData!!.category?.name
        }

        //SET IMAGE
        if (!TextUtils.isEmpty(broadcastDetails.trendingData!!.category?.icon?.name)) {
            // The category icon URL is CATEGORY_URL followed by the icon name. It is decoded as a
            // bitmap, falls back to the "add" drawable on error, and is set on the icon view in
            // onResourceReady.
            Glide.with(this).asBitmap()
                .load(
                    ApiConfig.API_SERVER.CATEGORY_URL.plus(
                        broadcastDetails.trendingData!!.category?.icon?.name
                    )
                )
                .apply(
                    RequestOptions()
                        .centerCrop()
                        .error(R.drawable.add)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                )
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        findViewById<AppCompatImageView>(R.id.iv_my_post_history_category_icon).setImageBitmap(
                            resource
                        )
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })

        }
    }

    /*
    * set visibility of buttons
    * */
    private fun setVisibilityOfButtons() {
        // Only history screens call this. The choice depends on isSchedule, customStatus, the live
        // status, and whether the current user is the viewer. Views that no branch touches keep
        // their current visibility.
        if (!broadcastDetails.isSchedule) {
            // A viewer of an unscheduled broadcast that is "live" gets only the watch button. Any
            // other status leaves all three buttons as they are.
            if (General.getInstance()?.appComponent?.providePrefUtils()?.getString("user_id") == broadcastDetails.user?.viewerId) {
                if (broadcastDetails.status.equals("live")) {
                    findViewById<AppCompatTextView>(R.id.tv_start_event).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_cancle_event).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_watch_live).visibility = View.VISIBLE
                }
            } else {
                // A non-viewer with customStatus 2 gets only the start button. Other statuses
                // change nothing.
                if (broadcastDetails.customStatus == 2) {
                    findViewById<AppCompatTextView>(R.id.tv_start_event).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_cancle_event).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_watch_live).visibility = View.GONE
                }
            }

        } else {
            // A scheduled broadcast shows a button only for customStatus 1 and 2. Statuses 0 and
            // 3, and any other value, hide all three buttons.
            when (broadcastDetails.customStatus) {

                0 -> {
                    findViewById<AppCompatTextView>(R.id.tv_start_event).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_cancle_event).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_watch_live).visibility = View.GONE
                }
                // Status 1 shows only cancel. This matches onClick, which sends the cancel request
                // only while customStatus is 1.
                1 -> {
                    findViewById<AppCompatTextView>(R.id.tv_start_event).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_cancle_event).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_watch_live).visibility = View.GONE
                }
                // Status 2 repeats the unscheduled rule: a viewer of a live broadcast gets watch,
                // and anyone else gets start.
                2 -> {

                    if (General.getInstance()?.appComponent?.providePrefUtils()
                            ?.getString("user_id") == broadcastDetails.user?.viewerId
                    ) {
                        if (broadcastDetails.status == "live") {
                            findViewById<AppCompatTextView>(R.id.tv_start_event).visibility =
                                View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_cancle_event).visibility =
                                View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_watch_live).visibility =
                                View.VISIBLE
                        }
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_start_event).visibility =
                            View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_cancle_event).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_watch_live).visibility = View.GONE
                    }
                }
                3 -> {
                    findViewById<AppCompatTextView>(R.id.tv_start_event).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_cancle_event).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_watch_live).visibility = View.GONE
                }
                else -> {
                    findViewById<AppCompatTextView>(R.id.tv_start_event).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_cancle_event).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_watch_live).visibility = View.GONE
                }
            }
        }

    }

    /*
   * Mange download recording UI
   * */
    private fun mangeDownloadUI(broadcastModel: BroadCastListModel?) {

        // A recordingStatus of -1 hides the recording section and its divider. A null status or
        // any other value keeps them visible, and setDownloadUIAccordingToUserType may hide them
        // later.
        findViewById<LinearLayout>(R.id.ll_broadcast_recording).visibility =
            if (broadcastModel?.recordingStatus != null && broadcastModel.recordingStatus == -1) View.GONE else View.VISIBLE

        findViewById<View>(R.id.view_broacast_recording).visibility =
            if (broadcastModel?.recordingStatus != null && broadcastModel.recordingStatus == -1) View.GONE else View.VISIBLE

        // The note under the download button is shown only to the non-broadcaster side.
        findViewById<AppCompatTextView>(R.id.tv_download_note).visibility =
            if (isBroadcaster(broadcastModel)) View.GONE else View.VISIBLE

        // When the recording is ready (1) but the current user already downloaded it, the status
        // is rewritten to 2 on the model itself. Because this model is broadcastDetails,
        // moveTODownloadProcess then sees 2 and does nothing. Example: a viewer with
        // isViewerRecordingDownloaded true sees "not available" instead of "download".
        if (broadcastModel?.recordingStatus != null && broadcastModel.recordingStatus == 1) {
            if (isBroadcaster(broadcastModel)) {

                if (broadcastModel.isBroadcasterRecordingDownloaded) {
                    broadcastModel.recordingStatus = 2
                } else {
                    broadcastModel.recordingStatus = broadcastModel.recordingStatus
                }
            } else {
                if (broadcastModel!!.isViewerRecordingDownloaded) {
                    broadcastModel.recordingStatus = 2
                } else {
                    broadcastModel.recordingStatus = broadcastModel.recordingStatus
                }
            }
        }

        // The role is computed again here, so the button mapping sees the status after the rewrite
        // above.
        setDownloadUIAccordingToUserType(broadcastModel, isBroadcaster(broadcastModel))

    }

    /*
    * Set download UI according to user type
    * */
    private fun setDownloadUIAccordingToUserType(
        broadcastModel: BroadCastListModel?,
        isBroadcaster: Boolean
    ) {
        Timber.e("${TAG}Recording Status--${broadcastModel?.recordingStatus}")

        // The recording status picks the button text and colors: 0 means processing, 1 means
        // downloadable, 2 and 3 mean not available. Anything else, including null, hides the
        // section.
        when (broadcastModel?.recordingStatus) {
            // Processing shows dark text on a grey background, and the button takes no action
            // because moveTODownloadProcess only handles 1.
            0 -> {
                findViewById<AppCompatTextView>(R.id.tv_broadcast_download).text =
                    getString(R.string.download_status_processing)
                findViewById<AppCompatTextView>(R.id.tv_broadcast_download).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.color_black_text
                    )
                )
                setBackgroundColorOnDrawable(
                    findViewById(R.id.tv_broadcast_download),
                    R.color.download_grey
                )
            }

            // This is the only state in which moveTODownloadProcess acts. It uses white text on
            // the tip color.
            1 -> {
                findViewById<AppCompatTextView>(R.id.tv_broadcast_download).text =
                    getString(R.string.download_status_download)
                findViewById<AppCompatTextView>(R.id.tv_broadcast_download).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.white_text
                    )
                )
                setBackgroundColorOnDrawable(
                    findViewById(R.id.tv_broadcast_download),
                    R.color.tip_color
                )
            }

            // Status 2 also replaces the note text. The mangeDownloadUI rewrite leads here after
            // the user has downloaded the recording once.
            2 -> {

                findViewById<AppCompatTextView>(R.id.tv_download_note).text =
                    getString(R.string.stream_not_available)
                findViewById<AppCompatTextView>(R.id.tv_broadcast_download).text =
                    getString(R.string.download_status_not_available)
                findViewById<AppCompatTextView>(R.id.tv_broadcast_download).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.color_black_text
                    )
                )
                setBackgroundColorOnDrawable(
                    findViewById(R.id.tv_broadcast_download),
                    R.color.download_grey
                )
            }

            // Status 3 shows the same texts and colors as status 2.
            3 -> {
                findViewById<AppCompatTextView>(R.id.tv_download_note).text =
                    getString(R.string.stream_not_available)
                findViewById<AppCompatTextView>(R.id.tv_broadcast_download).text =
                    getString(R.string.download_status_not_available)
                findViewById<AppCompatTextView>(R.id.tv_broadcast_download).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.color_black_text
                    )
                )

                setBackgroundColorOnDrawable(
                    findViewById(R.id.tv_broadcast_download),
                    R.color.download_grey
                )
            }

            else -> {
                // This also hides the section that mangeDownloadUI may just have made visible, for
                // example when the status is null.
                findViewById<LinearLayout>(R.id.ll_broadcast_recording).visibility = View.GONE
                findViewById<View>(R.id.view_broacast_recording).visibility = View.GONE
            }
        }
    }

    private fun setVisibilityOfInvoiceSection() {

        // The broadcast type is compared with a resource string, so trending detection follows
        // that string's value.
        if (broadcastDetails.type.equals(getString(R.string.trending))) {
            displayTrendingData()
        } else {
            findViewById<LinearLayout>(R.id.ll_trending).visibility = View.GONE
        }
        // Each invoice view follows getVisibilityStatus. getBroadcastDetails, which runs
        // afterwards, overrides the tip rows, the fee rows and view8.
        findViewById<View>(R.id.view8).visibility = getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_broadcaster_invoice).visibility =
            getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_brodcast_duration_tag).visibility =
            getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_broadcaster_timing).visibility =
            getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_broadcaster_charge).visibility =
            getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_broadcast_charge).visibility = getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_invoice_extra).visibility = getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_invoice_extra_charge).visibility =
            getVisibilityStatus()
        findViewById<View>(R.id.view_invoice).visibility = getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_tip).visibility = getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_tip_charge).visibility = getVisibilityStatus()

        findViewById<View>(R.id.view_invoice_tip).visibility = getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_invoice_total_amount).visibility =
            getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_invoice_total_amount_charge).visibility =
            getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_dosl_fees_tag).visibility = getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_dosl_fees_charge).visibility = getVisibilityStatus()
        findViewById<AppCompatTextView>(R.id.tv_invoice_total_charge).visibility =
            getVisibilityStatus()
    }

    /**
     * Only "completed" and "completed_by_interrupt" show the invoice. For example "live", any
     * other string, or null gives GONE.
     */
    private fun getVisibilityStatus(): Int {
        //If completed and complete by interupt
        if (broadcastDetails.status == "completed" || broadcastDetails.status == "completed_by_interrupt") {
            return View.VISIBLE
        } else {
            return View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            // Start and watch both go through the server status check before any navigation
            // happens.
            R.id.tv_start_event -> {
                isBroadcastValid(broadcastDetails)
            }
            R.id.tv_cancle_event -> {
                // The cancel request is sent only when customStatus is 1. On any other status the
                // click does nothing.
                if (broadcastDetails.customStatus == 1) {
                    respondBroadcast(broadcastDetails.id, "cancel", broadcastDetails.type)
                }
            }
            // This runs the balance, network and permission checks that lead to the download.
            R.id.tv_broadcast_download -> {
                checkDownloadStreamValidation()
            }
            R.id.tv_watch_live -> {
                isBroadcastValid(broadcastDetails)
            }

            R.id.tv_block_content_provider -> {
                mangeBlockUnblock(blockUser)
            }

            R.id.tv_unblock_content_provider -> {
                mangeBlockUnblock(unBlockUser)
            }
        }

    }

    /*
    * Check download stream validation
    * */
    private fun checkDownloadStreamValidation() {
        // The !! requires the user's wallet value to be present. A balance of exactly 5 is
        // refused, like anything below it.
        if (broadcastDetails.user?.wallet!! <= 5) {
            showSnackBarMessage(findViewById<LinearLayout>(R.id.ll_broadcast_detail), getString(R.string.download_min_balance))
            return
        }

        // This check runs only after the balance check passes.
        if (!mNetworkUtils?.isConnected!!) {
            showSnackBarMessage(findViewById<LinearLayout>(R.id.ll_broadcast_detail), getString(R.string.network_disconnected))
            return
        }

        /*Check permission*/
        if (mPermissionUtils?.checkPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == true
        ) {
            moveTODownloadProcess()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                105
            )
        }

    }

    /*
    * Move to download streaming
    * */
    private fun moveTODownloadProcess() {

        //CHECK MEMORY FOR DOWNLOAD
        if (availableSpace() > 100) {
            // More than 100 MB must be free. Exactly 100 MB is refused with the not-enough-memory
            // message.
            when (broadcastDetails.recordingStatus) {

                // Only a recording in state 1 is acted on. A viewer who has not yet requested it
                // is asked to confirm a charged download with user type 0. The broadcaster
                // downloads directly with type 1, without the charge call. A viewer who already
                // requested it gets no action.
                1 -> {
                    if (!isBroadcaster(broadcastDetails)) {
                        if (!broadcastDetails.isViewerRequestRecordingDownloaded) {
                            showDownloadConfirmationDialog(this, 0)
                        }
                    } else {
                        handleDownloadService(1)
                    }
                }
            }
        } else {
            showSnackBarMessage(
                findViewById<LinearLayout>(R.id.ll_broadcast_detail),
                getString(R.string.validation_not_enough_memory)
            )
        }

    }

    /*
    * Free external storage space in MB
    * */
    private fun availableSpace(): Long {
        // The free size is block size times available blocks, divided by 1048576 to give MB. For
        // example, 4096 bytes × 51200 blocks / 1048576 = 200 MB, which passes the 100 MB check.
        val path = Environment.getExternalStorageDirectory().path
        val statFs = StatFs(path)
        return statFs.blockSizeLong * statFs.availableBlocksLong / 1048576
    }

    /*
  * For show download confirmation dialog
  * */
    private fun showDownloadConfirmationDialog(context: Context?, userType: Int) {
        // Only the positive button starts anything. It sends the charge request, and
        // handleDownloadService runs only after that request succeeds.
        showBothButtonAlertDialog(
            context,
            getString(R.string.download_confirmation),
            getString(R.string.btn_yes),
            getString(R.string.btn_cancel),
            object : DOSLActivity.AlertDialogCallbacks {
                override fun positiveButtonClick() {
                    downloadStreamChargesApiCall(broadcastDetails.id, userType)
                }
            })
    }

    /*
    * For handle download serive
    * */
    private fun handleDownloadService(userType: Int) {
        // The label changes to "under process" before the checks below. It changes even when the
        // recording name is empty and nothing is downloaded.
        findViewById<AppCompatTextView>(R.id.tv_broadcast_download).text =
            getString(R.string.download_status_under_process)
        // A fresh instance is created on every call, whether or not the service is already
        // running.
        val downloadFilesService = DownloadFilesService()
        // If the service is not running, it is started with the download. If it is already
        // running, downloadFileFromServer is called on the new instance. Both branches build the
        // same DownloadModel.
        if (!DOSLComanUtils.isMyServiceRunning(this, DownloadFilesService::class.java)) {
            if (!TextUtils.isEmpty(broadcastDetails.recordingName))
                // The file URL is DOWNLOAD_URL followed by the recording name. The broadcast id
                // and the user type travel with it.
                downloadFilesService.startDownloadService(
                    this,
                    DownloadModel.DownloadDetails(
                        null,
                        ApiConfig.API_SERVER.DOWNLOAD_URL + broadcastDetails.recordingName,
                        broadcastDetails.id,
                        userType,
                        broadcastDetails.recordingName,
                        1,
                        null
                    )
                )
        } else {
            if (!TextUtils.isEmpty(broadcastDetails.recordingName))
                downloadFilesService.downloadFileFromServer(
                    DownloadModel.DownloadDetails(
                        null,
                        ApiConfig.API_SERVER.DOWNLOAD_URL + broadcastDetails.recordingName,
                        broadcastDetails.id,
                        userType,
                        broadcastDetails.recordingName,
                        1,
                        null
                    )
                )
        }
    }

    /*
   * Mange block and unBlock
   * */
    private fun mangeBlockUnblock(type: Int) {
        var viewerID: String
        // The id sent to the API is the other party's: the viewer's when the current user is the
        // broadcaster, otherwise the broadcaster's.
        if (broadcastDetails.user?.broadcasterId == mPrefUtils?.getString("user_id")) {
            viewerID = broadcastDetails.user?.viewerId.toString()
        } else {
            viewerID = broadcastDetails.user?.broadcasterId.toString()
        }

        // The name is the first and last name with a space between them. It is inserted into the
        // block or unblock confirmation string.
        val name = "${broadcastDetails.user?.firstName.plus(" ")}${(broadcastDetails.user?.lastName)}"
        if (type == blockUser) {
            displayBlockUnBlockConfirmationDialog(
                type,
                getString(R.string.str_block_confirmation, name),
                viewerID
            )
        } else {
            displayBlockUnBlockConfirmationDialog(
                type,
                getString(R.string.str_unblock_confirmation, name),
                viewerID
            )
        }
    }

    /* Display block or unblock confirmation */
    private fun displayBlockUnBlockConfirmationDialog(
        type: Int,
        content: String?,
        viewerId: String
    ) {
        if (content != null) {
            // The API call runs only from the positive button. The "no" button leaves everything
            // unchanged.
            showBothButtonAlertDialog(
                this, content,
                getString(R.string.btn_yes),
                getString(R.string.no),
                object : DOSLActivity.AlertDialogCallbacks {
                    override fun positiveButtonClick() {
                        userBlockUnblockApiCall(viewerId, type)
                    }
                }
            )
        }
    }

    /*
    * Check is broadcast valid to watch live
    * */
    private fun isBroadcastValid(broadcastModel: BroadCastListModel?) {
        if (!mNetworkUtils?.isConnected!!) {
            showSnackBarMessage(findViewById<LinearLayout>(R.id.ll_broadcast_detail), getString(R.string.network_disconnected))
            return
        }

        showLoader(getString(R.string.loading))
            // The server decides whether the broadcast can still be started or watched. The
            // broadcast is not checked locally.
            mCompositeSubscription.add(mApiManager.broadcastStatus(broadcastModel?.id)
                .subscribe(object : rx.Observer<BroadcastStatus.MainBroadcastValid> {
                    override fun onCompleted() {}

                    // HTTP errors go to handleHttpError. Other errors are only printed. In both
                    // cases the loader is hidden.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        if (e is HttpException) {
                            handleHttpError(e)
                        }
                        hideLoader()
                    }

                    // The loader is hidden here because onCompleted is empty. The !! requires
                    // data.status in the response. If it is false, the server's message is shown
                    // and the user stays on this screen.
                    override fun onNext(t: BroadcastStatus.MainBroadcastValid?) {
                        hideLoader()
                        if (t?.data?.status!!) {
                            mangeDirectionOFBroadcast(broadcastModel)
                        } else {
                            showAlert(t.message)
                        }
                    }

                })
            )
        }

    /*
      * Api call for block & unBlock user
      * */
    private fun userBlockUnblockApiCall(userID: String?, type: Int?) {
        if (!mNetworkUtils?.isConnected!!) {
            showSnackBarMessage(findViewById<LinearLayout>(R.id.ll_broadcast_detail), getString(R.string.network_disconnected))
            return
        }
        showLoader(getString(R.string.loading))
        // The call stays null when no type is given.
        var blockApiCall: Observable<BaseResponse>? = null
        if (type != null) {
            blockApiCall = mApiManager.userBlockUnblockActions(userID, type)
        }
        mCompositeSubscription.add(blockApiCall?.subscribe(object : Observer<BaseResponse> {
            override fun onCompleted() {
                hideLoader()
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                if (e is HttpException) {
                    handleHttpError(e)
                }
                hideLoader()
            }

            override fun onNext(t: BaseResponse?) {
                hideLoader()

                // The buttons are swapped only on history screens. A successful block shows
                // unblock, and a successful unblock shows block.
                if (isFromHistory) {
                    if (type != null && type == blockUser) {
                        findViewById<AppCompatTextView>(R.id.tv_unblock_content_provider).visibility =
                            View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_block_content_provider).visibility =
                            View.GONE
                    } else if (type != null && type == unBlockUser) {
                        findViewById<AppCompatTextView>(R.id.tv_unblock_content_provider).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_block_content_provider).visibility =
                            View.VISIBLE
                    }
                }
            }

        }))
    }

    /*
     * For move to broadcast screen
     * */
    fun mangeDirectionOFBroadcast(broadcastModel: BroadCastListModel?) {
        // A chat session is started for the current user before the stream screen opens.
        ChatSDK.getInstance().startSession(mPrefUtils.getString("user_id"))
        val chat = Chat()
        chat.chatId = broadcastModel?.id
        // The chat is identified by the broadcast id, with dbId 0 and an empty name.
        chat.dbId = 0
        chat.name = ""

        // The stream screen receives the chat, the whole broadcast model, the broadcaster id and
        // the stream id.
        val streamingIntent = Intent(this, BroadcasterActivity::class.java)
        streamingIntent.putExtra("chat", chat)
        streamingIntent.putExtra("BROADCAST_MODEL", broadcastModel)
        streamingIntent.putExtra("broadcaster_id", broadcastModel?.user?.broadcasterId)
        streamingIntent.putExtra("stream_id", broadcastModel?.id)
        startActivity(streamingIntent)
        // This screen finishes, so going back from the stream does not return to these details.
        finish()
    }

    /*
    * Accept or reject broadcast
    * */
    private fun respondBroadcast(stream_id: String?, status: String, type: String?) {

        if (!mNetworkUtils?.isConnected!!) {
            showSnackBarMessage(findViewById<LinearLayout>(R.id.ll_broadcast_detail), getString(R.string.network_disconnected))
            return
        }
        showLoader(getString(R.string.loading))
        mCompositeSubscription.add(mApiManager.respondProposal(stream_id, status, type)
            .subscribe(object : Observer<RespondProposal.MainRespondProposal> {
                override fun onCompleted() {
                    hideLoader()
                }

                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                    if (e is HttpException) {
                        handleHttpError(e)
                    }
                    hideLoader()
                }

                // A successful response closes the screen. The loader is hidden in onCompleted,
                // which follows this call.
                override fun onNext(t: RespondProposal.MainRespondProposal) {
                    onBackPressed()
                }

            })
        )
    }

    /*
    * Get broadcast details
    * */
    private fun getBroadcastDetails(broadCastListModel: BroadCastListModel) {

        // A US currency formatter is used for every amount on the invoice. For example, 7.2 is
        // shown as "$7.20".
        val format = NumberFormat.getCurrencyInstance(Locale.US)

        if (!TextUtils.isEmpty(broadCastListModel.id)) {
            // Ids of 10 or more characters are cut to their first 10. For example, a 16-character
            // id shows only its first 10 characters, and shorter ids are shown whole.
            if (broadCastListModel.id!!.length >= 10) {
                findViewById<AppCompatTextView>(R.id.tv_broadcaster_id).text =
                    getString(R.string.broadcast_id, broadCastListModel.id!!.substring(0, 10))
            } else
                findViewById<AppCompatTextView>(R.id.tv_broadcaster_id).text =
                    getString(R.string.broadcast_id, broadCastListModel.id)
        }

        if (!TextUtils.isEmpty(broadCastListModel.description)) {
            findViewById<AppCompatTextView>(R.id.tv_desc_detail).text = broadCastListModel.description
            findViewById<AppCompatTextView>(R.id.tv_desc_detail).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.tv_desc_detail).text = "N/A"
        }

        findViewById<AppCompatTextView>(R.id.tv_broadcaster_location_detail).text =
            broadCastListModel.broadcastLocationName?.trim()?.toString()

        setTimeFormat(
            broadCastListModel.requestedDuration,
            findViewById(R.id.tv_requested_broadcast_duration)
        )

        // Date and time both come from createdAt, converted from UTC to local time. The !!
        // requires createdAt to be present.
        findViewById<AppCompatTextView>(R.id.tv_broadcaster_date).text =
            dateTimeUtils?.convertUTCDateTimeToLocal(broadCastListModel.createdAt!!)
                ?.toString("MMM d, yyyy")

        findViewById<AppCompatTextView>(R.id.tv_broadcaster_time).text =
            dateTimeUtils?.convertUTCDateTimeToLocal(broadCastListModel.createdAt!!)
                ?.toString("h:mm a")

        if (!TextUtils.isEmpty(broadCastListModel.description)) {
            findViewById<AppCompatTextView>(R.id.tv_desc_detail).text = broadCastListModel.description
            findViewById<AppCompatTextView>(R.id.tv_desc_detail).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.tv_desc_detail).visibility = View.GONE
        }

        findViewById<AppCompatTextView>(R.id.tv_broadcaster_location_detail).text =
            broadCastListModel.broadcastLocationName

        // Ghost mode only sets the name's visibility and the picture. The name text below is
        // filled either way.
        mangeGhostModeUI(broadCastListModel)

        findViewById<AppCompatTextView>(R.id.tv_broadcaster_name).text = getString(
            R.string.broadcaster_name,
            broadCastListModel.user?.firstName,
            broadCastListModel.user?.lastName
        )
        // This requires both ids to be non-null. The label says broadcaster's profile when the
        // user's userId equals broadcasterId, and viewer's profile otherwise.
        findViewById<AppCompatTextView>(R.id.tv_broadcast_profile).text =
            if (broadCastListModel.user?.broadcasterId!! == broadCastListModel.user?.userId!!) getString(R.string.broadcaster_s_profile) else getString(
                R.string.viewer_s_profile
            )

        setTimeFormat(
            broadCastListModel.totalDuration,
            findViewById(R.id.tv_broadcaster_timing)
        )

        // The per-second rates are formatted as currency with the per-second suffix. For example,
        // 0.05 becomes "$0.05" followed by that suffix.
        findViewById<AppCompatTextView>(R.id.tv_broadcast_charge).text =
            broadCastListModel.costPerSecond.let { format.format(it) } + getString(R.string.per_second)
        findViewById<AppCompatTextView>(R.id.tv_invoice_extra_charge).text =
            broadCastListModel.extraCostPerSecond.let { format.format(it) } + getString(R.string.per_second)

        // The gross amount is duration times the sum of both rates. For example, 120 s × (0.05 +
        // 0.01) = 7.2.
        var totalBroadCastAmount: Double = broadCastListModel.totalDuration
            .times((broadCastListModel.costPerSecond + (broadCastListModel.extraCostPerSecond)))

        // The broadcaster sees a fee deducted from the gross amount.
        if (broadCastListModel.user?.broadcasterId!! == mPrefUtils?.getString("user_id")) {
             // The fee is 25 percent unless the broadcast wanted an ad and the ad was watched, in
             // which case it is 10 percent. The flags are read from broadcastDetails, which is the
             // same object as the parameter on both call paths.
             var dosl_fees_percentage:Double=25.0

            if (broadcastDetails.isAdvertiseWantToWatch) {
                if (broadcastDetails.isAdvertiseWatched) {
                    dosl_fees_percentage=10.0
                }else{
                    dosl_fees_percentage=25.0
                }
            }
            // Example: 7.2 × 25 / 100 = 1.8, shown as "-$1.80", leaving a net of $5.40. With the
            // 10 percent rate the fee is 0.72, leaving $6.48.
            val dosl_fess = totalBroadCastAmount.times(dosl_fees_percentage).div(100)
            findViewById<AppCompatTextView>(R.id.tv_dosl_fees_charge).text =
                "-".plus(format.format(dosl_fess))
            // From here on, totalBroadCastAmount holds the net amount, and the tip total below is
            // added to the net.
            totalBroadCastAmount -= dosl_fess
            findViewById<AppCompatTextView>(R.id.tv_invoice_total_charge).text =
                totalBroadCastAmount.let { format.format(it) }

        } else {
            // The viewer sees no fee rows, and the total is the gross amount computed again. In
            // the example that is $7.20.
            findViewById<AppCompatTextView>(R.id.tv_dosl_fees_tag).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_dosl_fees_charge).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_invoice_total_charge).text =
                broadCastListModel.totalDuration
                    .times((broadCastListModel.costPerSecond + (broadCastListModel.extraCostPerSecond)))
                    .let { format.format(it) }

        }

        // A positive tip shows the tip rows and a grand total that adds the tip to
        // totalBroadCastAmount. With a 2.0 tip, the broadcaster sees 5.40 + 2.00 = $7.40 and the
        // viewer sees 7.20 + 2.00 = $9.20.
        if (broadCastListModel.tip > 0) {

            findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_tip_charge).visibility = View.VISIBLE
            findViewById<View>(R.id.view_invoice_tip).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_invoice_total_amount).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_invoice_total_amount_charge).visibility =
                View.VISIBLE

            findViewById<AppCompatTextView>(R.id.tv_tip_charge).text =
                broadCastListModel.tip.let { format.format(it) }

            findViewById<AppCompatTextView>(R.id.tv_invoice_total_amount_charge).text =
                broadCastListModel.tip.let { (totalBroadCastAmount + it) }.let { format.format(it) }

            findViewById<AppCompatTextView>(R.id.tv_invoice_total).text =
                getString(R.string.total)
            // The grand total label reads "amount earned" for the broadcaster and "amount paid"
            // for the viewer.
            if (broadCastListModel.user?.broadcasterId!! == mPrefUtils?.getString("user_id")) {
                findViewById<AppCompatTextView>(R.id.tv_invoice_total_amount).text =
                    getString(R.string.amount_earn)

            } else {
                findViewById<AppCompatTextView>(R.id.tv_invoice_total_amount).text =
                    getString(R.string.amount_paid)

            }
        } else {

            // With no tip, the tip rows and the grand total are hidden. This overrides what
            // setVisibilityOfInvoiceSection set for them.
            findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_tip_charge).visibility = View.GONE
            findViewById<View>(R.id.view_invoice_tip).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_invoice_total_amount).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_invoice_total_amount_charge).visibility =
                View.GONE

            if (broadCastListModel.status
                    ?.equals(1)!! || broadCastListModel.status
                    ?.equals("cancel_by_broadcaster")!! || broadCastListModel.status
                    ?.equals("cancel_by_system")!! || broadCastListModel.status
                    ?.equals("cancel_by_viewer")!!
            ) {
                findViewById<AppCompatTextView>(R.id.tv_invoice_total).visibility = View.GONE
            } else {
                // Otherwise the total label appears only for broadcasts that were not scheduled.
                findViewById<AppCompatTextView>(R.id.tv_invoice_total).visibility =
                    if (broadCastListModel.isSchedule) View.GONE else View.VISIBLE
            }
            if (broadCastListModel.user?.broadcasterId!! == mPrefUtils?.getString("user_id")) {
                findViewById<AppCompatTextView>(R.id.tv_invoice_total).text =
                    getString(R.string.amount_earn)
            } else {
                findViewById<AppCompatTextView>(R.id.tv_invoice_total).text =
                    getString(R.string.amount_paid)
            }

        }

        // Scheduled broadcasts show the requested time converted to local time, as a date followed
        // by a clock time. Unscheduled broadcasts hide both schedule views.
        if (broadCastListModel.isSchedule) {
            findViewById<AppCompatTextView>(R.id.tv_broadcaster_schedule).visibility =
                View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_schedule_details).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_schedule_details).text =
                dateTimeUtils?.convertUTCDateTimeToLocal(broadcastDetails.requestedScheduleTime.toString())
                    ?.toString("MMM d, yyyy ") + " " +
                        dateTimeUtils?.convertUTCDateTimeToLocal(broadcastDetails.requestedScheduleTime.toString())
                            ?.toString("h:mm a")
        } else {
            findViewById<AppCompatTextView>(R.id.tv_broadcaster_schedule).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_schedule_details).visibility = View.GONE
        }

        // A job message is shown only when the job has a non-empty id. view8 follows it,
        // overriding the invoice-based visibility set earlier.
        if (!TextUtils.isEmpty(broadCastListModel.jobData?.id)) {

            findViewById<LinearLayout>(R.id.ll_job_message).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_job_title).text =
                broadCastListModel.jobData?.message
            findViewById<View>(R.id.view8).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_job_message).visibility = View.GONE
            findViewById<View>(R.id.view8).visibility = View.GONE
        }

        //Manage Download UI
        mangeDownloadUI(broadCastListModel)
    }

    /**
     * Only GradientDrawable backgrounds are recolored. A view with any other background keeps its
     * color.
     */
    private fun setBackgroundColorOnDrawable(view: View, color: Int) {
        val background = view.background
        if (background is GradientDrawable) {
            background.setColor(ContextCompat.getColor(this, color))
            view.background = background
        }
    }

    /*
    * return true if is broadcaster
    * */
    private fun isBroadcaster(broadCastListResponse: BroadCastListModel?): Boolean {
        // The current user counts as broadcaster when the stored user id equals the broadcast's
        // broadcasterId.
        return broadCastListResponse?.user?.broadcasterId == mPrefUtils?.getString("user_id")
    }


    /*
    * Mange ghost mode
    * */
    private fun mangeGhostModeUI(broadCastListResponse: BroadCastListModel) {
        // The broadcaster checks the viewer's ghost mode, and everyone else checks the
        // broadcaster's. In ghost mode the name is hidden and the app icon replaces the picture.
        // The !! requires the checked flag to be present.
        if (isBroadcaster(broadCastListResponse)) {
            //HIDE THE BROADCASTER NAME
            if (broadCastListResponse.viewer_ghost_mode!!) {
                findViewById<AppCompatTextView>(R.id.tv_broadcaster_name).visibility =
                    View.GONE
                Glide.with(this)
                    .load(R.mipmap.ic_launcher_rounded)
                    .placeholder(R.drawable.userprofile)
                    .apply(RequestOptions().transform(RoundedCorners(10)))
                    .into(findViewById<AppCompatImageView>(R.id.iv_broadcaster_profile_pic))
            } else {
                findViewById<AppCompatTextView>(R.id.tv_broadcaster_name).visibility =
                    View.VISIBLE
                displayNormalUserProfilePic(broadCastListResponse)
            }
        } else if (!isBroadcaster(broadCastListResponse)) {
            if (broadCastListResponse.broadcaster_ghost_mode!!) {
                findViewById<AppCompatTextView>(R.id.tv_broadcaster_name).visibility =
                    View.GONE
                Glide.with(this)
                    .load(R.mipmap.ic_launcher_rounded)
                    .placeholder(R.drawable.userprofile)
                    .apply(RequestOptions().transform(RoundedCorners(10)))
                    .into(findViewById<AppCompatImageView>(R.id.iv_broadcaster_profile_pic))
            } else {
                findViewById<AppCompatTextView>(R.id.tv_broadcaster_name).visibility =
                    View.VISIBLE
                displayNormalUserProfilePic(broadCastListResponse)
            }
        }
    }


    /*
  * For display user profile pic
  * */
    private fun displayNormalUserProfilePic(broadCastListResponse: BroadCastListModel) {
        // The profile image URL is GET_PROFILE_IMAGE followed by the picture name. An empty name
        // loads the default drawable instead. Both are drawn with 10 px rounded corners.
        if (!TextUtils.isEmpty(broadCastListResponse.user?.profile_picture)) {
            Glide.with(this)
                .load(ApiConfig.API_SERVER.GET_PROFILE_IMAGE.plus(broadCastListResponse.user?.profile_picture))
                .error(R.drawable.userprofile)
                .placeholder(R.drawable.userprofile)
                .apply(RequestOptions().transform(RoundedCorners(10)))
                .into(findViewById<AppCompatImageView>(R.id.iv_broadcaster_profile_pic))
        } else {
            Glide.with(this)
                .load(R.drawable.userprofile)
                .placeholder(R.drawable.userprofile)
                .apply(RequestOptions().transform(RoundedCorners(10)))
                .into(findViewById<AppCompatImageView>(R.id.iv_broadcaster_profile_pic))
        }
    }

    /*
    * For set duration as readable text
    * */
    private fun setTimeFormat(totalDuration: Int, textView: AppCompatTextView) {
        // Splits seconds into hours, minutes and seconds within the minute. Only a duration of whole
        // hours counts hours; any other counts all its minutes. 3725 gives 0, 62 and 5.
        val isWholeHours = totalDuration % 3600 == 0
        val hours = if (isWholeHours) totalDuration / 3600 else 0 // Seconds per hour
        val minutes = if (isWholeHours) 0 else totalDuration / 60 // Seconds / seconds per minute
        val remainingSeconds = totalDuration % 3600 % 60 // Remaining seconds
        // The first matching branch wins. 45 gives "45 seconds", 120 gives "2 minutes", 3600 gives
        // "60 minutes", 7200 gives "2 hours", 3725 gives "62 minutes, 5 seconds", and 0 falls
        // through to the last branch as "0 minutes, 0 seconds".
        when {
            minutes < 1 && remainingSeconds == 1 -> {
                textView.text = remainingSeconds.toString() + " " + getString(R.string.second)
            }
            minutes < 1 && remainingSeconds > 1 -> {
                textView.text = remainingSeconds.toString() + " " + getString(R.string.seconds_value)
            }
            minutes == 1 && remainingSeconds < 1 -> {
                textView.text = minutes.toString() + " " + getString(R.string.text_minute)
            }
            minutes > 1 && remainingSeconds < 1 -> {
                textView.text = minutes.toString() + " " + getString(R.string.text_minutes)
            }
            hours == 1 -> {
                // One whole hour is shown as 60 minutes rather than as 1 hour.
                textView.text = 60.toString() + " " + getString(R.string.text_minutes)
            }
            hours > 1 -> {
                textView.text = hours.toString() + " " + getString(R.string.text_hours)
            }
            else -> {
                textView.text =
                    "${minutes} ${getString(R.string.text_minutes)}, ${remainingSeconds} ${getString(
                        R.string.seconds_value
                    )}"
            }
        }
    }

    /**
     * For show user location on map
     */
    override fun onMapReady(googleMap: GoogleMap) {
        myGoogleMap = googleMap

        // The coordinates are read as [longitude, latitude]: index 1 becomes the latitude and
        // index 0 the longitude.
        val userLatLng =
            broadcastDetails.broadcastLocation?.coordinates?.get(1)?.let {
                LatLng(
                    it,
                    broadcastDetails.broadcastLocation?.coordinates?.get(0)!!
                )
            }

        // The !! on the position requires both coordinates to be present. The pin uses the
        // broadcastpin drawable.
        myGoogleMap!!.addMarker(
            MarkerOptions()
                .position(userLatLng!!)
                .icon(
                    BitmapDescriptorFactory
                        .fromResource(R.drawable.broadcastpin)
                )
        )

        // The camera animates to the pin at zoom level 12.
        googleMap.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder().target(userLatLng).zoom(
                    12f
                ).build()
            )
        )

    }

    /*
    * For get broadcast details
    * */
    private fun getBroadcastDetailApiCall(streamID: String?) {

        if (!mNetworkUtils?.isConnected!!) {
            showSnackBarMessage(findViewById<LinearLayout>(R.id.ll_broadcast_detail), getString(R.string.network_disconnected))
            return
        }

        showLoader(getString(R.string.loading))
        // This is used only on the notification path, where no parcel with the details exists.
        mCompositeSubscription?.add(mApiManager.getBroadcastDetails(streamID)
            .subscribe(object : rx.Observer<BroadCastListResponse.BroadcastDetailResponse> {
                override fun onCompleted() {
                    hideLoader()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    if (e is HttpException) {
                        handleHttpError(e)
                    }
                    hideLoader()
                }

                override fun onNext(broadCastListResponse: BroadCastListResponse.BroadcastDetailResponse) {
                    // The response fills broadcastDetails, and then the same five setup steps run
                    // in the same order as on the parcel path of initComponent.
                    broadcastDetails=broadCastListResponse.getBroadCastListListData
                    setVisibilityOfInvoiceSection()
                    getIntentData()
                    checkBlocAndUnBlockUIMange()
                    getBroadcastDetails(broadcastDetails)
                    mapInitialize()
                }
            })
        )
    }

    /*
   * For get user individual rating
   * */
    private fun getOpponentUserRating(user_id: String?, type: String) {
        if (!mNetworkUtils?.isConnected!!) {
            showSnackBarMessage(findViewById<LinearLayout>(R.id.ll_broadcast_detail), getString(R.string.network_disconnected))
            return
        }

        showLoader(getString(R.string.loading))
        // The response fills the rating views and, on history screens, decides between the block
        // and unblock buttons.
        mCompositeSubscription.add(mApiManager.getOpponentUserRatingDataObservable(user_id, type)
            .subscribe(object : rx.Observer<OppontUserBroadcastRating> {
                override fun onCompleted() {
                    hideLoader()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    if (e is HttpException) {
                        handleHttpError(e)
                    }
                    hideLoader()
                }

                override fun onNext(oppontUserBroadcastRating: OppontUserBroadcastRating) {

                    // The !! requires the rating data and its average to be present. The average
                    // becomes the rating bar's value.
                    findViewById<AppCompatRatingBar>(R.id.rb_broadcast_user_rating).rating =
                        oppontUserBroadcastRating.broadcastRatingData!!.avgRating!!.toFloat()

                    // A positive count shows the number followed by the ratings text, for example
                    // 4 followed by that string. Zero shows the no-ratings text.
                    if (oppontUserBroadcastRating.broadcastRatingData!!.totalRatings!! > 0) {
                        findViewById<AppCompatTextView>(R.id.tv_broadcaster_rating).text =
                            oppontUserBroadcastRating.broadcastRatingData!!.totalRatings.toString() + getString(
                                R.string.ratings
                            )

                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_broadcaster_rating).text =
                            getString(R.string.no_ratings)
                    }

                    // On history screens the server's isBlock flag picks exactly one of the two
                    // buttons. This overrides the block button shown by
                    // checkBlocAndUnBlockUIMange.
                    if (isFromHistory) {
                        findViewById<AppCompatTextView>(R.id.tv_block_content_provider).visibility =
                            if (oppontUserBroadcastRating.broadcastRatingData!!.isBlock) View.GONE else View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_unblock_content_provider).visibility =
                            if (oppontUserBroadcastRating.broadcastRatingData!!.isBlock) View.VISIBLE else View.GONE
                    }
                }

            })
        )
    }

    /**
     * This charges for a viewer's download by sending the stream id and the user type as a string.
     * Only a successful response starts the download, with the same user type.
     */
    private fun downloadStreamChargesApiCall(streamID: String?, userType: Int) {

        if (!mNetworkUtils?.isConnected!!) {
            showSnackBarMessage(findViewById<LinearLayout>(R.id.ll_broadcast_detail), getString(R.string.network_disconnected))
            return
        }

        showLoader(getString(R.string.loading))
        mCompositeSubscription?.add(
            mApiManager.downloadStream(streamID, userType.toString())
                .subscribe(object : Observer<BaseResponse> {
                    override fun onCompleted() {
                        hideLoader()
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        if (e is HttpException) {
                            handleHttpError(e)
                        }
                        hideLoader()
                    }

                    override fun onNext(baseResponse: BaseResponse) {
                        handleDownloadService(userType)
                    }

                })
        )
    }

    /*
   * Request permission result override
   * */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Code 105 matches the request made in checkDownloadStreamValidation. A grant resumes
            // at moveTODownloadProcess, which checks free space again but not the balance or the
            // network. A cancelled request gives empty arrays and counts as denied.
            105 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    moveTODownloadProcess()
                } else {

                    showSnackBarMessage(
                        findViewById<LinearLayout>(R.id.ll_broadcast_detail),
                        getString(R.string.allow_write_external_storage_permission)
                    )
                }
                return
            }
        }
    }

    /*
    * For update broadcaster download status
    * */
    @Subscribe
    fun updateDownloadStatus(downloadProcessUpdate: DownloadProcessUpdate) {
        // Otto delivers download progress events here. Events for other streams are ignored.
        if (downloadProcessUpdate.getmStreamID() == broadcastDetails.id) {
            if (isBroadcaster(broadcastDetails)) {
                // The downloaded flag is set before the redraw, so a reported status of 1 is
                // turned into 2 by mangeDownloadUI.
                broadcastDetails.isBroadcasterRecordingDownloaded = true
            } else {
                broadcastDetails.isViewerRecordingDownloaded = true
            }
            if (!TextUtils.isEmpty(downloadProcessUpdate.recording_name)) {
                // A new recording name replaces the stored one only when it is non-empty. The
                // status is always taken from the event.
                broadcastDetails.recordingName = downloadProcessUpdate.recording_name
            }
            broadcastDetails.recordingStatus = downloadProcessUpdate.recording_status
            mangeDownloadUI(broadcastDetails)
        }

    }

    override fun onResume() {
        super.onResume()
        // The MapView needs the activity's lifecycle calls forwarded to it. Here it gets onResume.
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        // The pause is forwarded to the MapView as well.
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // Clearing unsubscribes every pending request, so no response can reach views of the
        // destroyed activity.
        mCompositeSubscription.clear()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Low-memory calls are forwarded so the MapView can release its memory.
        mapView.onLowMemory()
    }

}
