/*
 * Lets the user send a paid live-stream proposal to one broadcaster, either to start now or
 * scheduled for a chosen place and time. initComponent reads the intent to find the broadcaster
 * and sets the profile header and the starting coordinates, then fetches the per-second charge
 * from the system config API. The duration picker and the extra-amount watcher keep the shown
 * total equal to (charge + extra) × seconds. On send, isValid and the permission and GPS checks
 * run first, then mangeCreateProposal picks coordinates and a location name and calls the create
 * API. An immediate proposal waits behind a dialog, a looping ringtone and a 125-second timer
 * until a bus notification, cancel or timeout ends the wait; a scheduled one returns to the bottom
 * navigation screen.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.bottom_menu.adapters.ScheduleForFutureAdapter
import com.pridavan.dosl_live_streaming.bottom_menu.model.BroadcasterData
import com.pridavan.dosl_live_streaming.bottom_menu.model.ScheduleForFutureModel
import com.pridavan.dosl_live_streaming.request_permission.RequestPermissionActivity
import com.pridavan.dosl_live_streaming.utils.base.DOSLActivity
import com.pridavan.dosl_live_streaming.utils.common.DOSLComanUtils
import com.pridavan.dosl_live_streaming.utils.pickerview.MyOptionsPickerView
import com.library.General
import com.library.api.ApiConfig
import com.library.api.request.app_request.CreateProposalRequest
import com.library.api.request.app_request.LocationRequest
import com.library.api.response.app_response.CreateProposalResponse
import com.library.api.response.app_response.GetListOfBroadcastersData
import com.library.api.response.app_response.GetSearchUser
import com.library.api.response.app_response.GetSystemConfig
import com.library.api.response.app_response.RespondProposal
import com.library.api.response.app_response.TrendingResponse
import com.library.api.response.others.BroadcasterBusData
import com.library.ui.listener.ItemClickListener
import com.library.ui.widget.CustomProgressDialog
import com.library.ui.widget.CustomTypefaceSpan
import com.library.util.common.CommonUtils
import com.library.util.common.Const
import com.library.util.network.NetworkChangeEvent
import com.squareup.otto.Subscribe
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import kotlinx.android.synthetic.main.activity_create_proposal.*
import java.io.IOException
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import retrofit2.HttpException
import rx.Observer
import timber.log.Timber

class CreateProposalActivity : DOSLActivity(), View.OnClickListener
        , DatePickerDialog.OnDateSetListener,
         TimePickerDialog.OnTimeSetListener,
        CustomProgressDialog.ProgressDialogClickListener, DOSLActivity.AlertDialogCallbacks{
    // Set in getLocationSetup before any checkGPSStatus call, which dereferences it with !!.
    private var locationManager: LocationManager? = null
    // Filled from the create response in callCreateProposalAPI.onNext; reading it earlier throws
    // because it is lateinit.
    private lateinit var proposalData: CreateProposalResponse.ProposalData
    private lateinit var numberFormat: NumberFormat
    private var dpd: DatePickerDialog? = null
    private var tpd: TimePickerDialog? = null

    // Id of the proposal returned by the create API; clickOnCancelEvent sends a cancel for it only
    // once it is non-empty.
    private var mSteamID: String? = null
    private val mDateUtils = General.getInstance().appComponent.provideDateTimeUtils()
    // Request code for the four-permission request made in getLocationSetup;
    // onRequestPermissionsResult matches on it.
    private val PERMISSIONLOCATION = 10
    // Requested duration in whole seconds, set only by the duration picker; it multiplies the
    // per-second price in every total and must be at least 5 for isValid to pass.
    private var seconds: Int = 0
    // Reset to the current time each time the date picker opens; the time picker then starts from
    // its hour and minute.
    private val now = Calendar.getInstance()
    private lateinit var mSelecteddate: String
    private lateinit var mSelectedTime: String
    // Holds exactly two rows after getScheduleData: index 0 is the location row and index 1 the
    // date-time row. onActivityResult and onTimeSet replace rows by these fixed indices.
    private val scheduleForFutureModelList: ArrayList<ScheduleForFutureModel> = ArrayList()
    private lateinit var mNotificationVibrationHandler: Handler
    private var mProgressDialog: CustomProgressDialog? = null
    // Price per second taken from the system config response; it starts at 0.0 so totals read
    // $0.00 until the config arrives.
    private var streamCharge: Double? = 0.0
    // Started only after a type-2 notification; onDestroy cancels it.
    private var startTimerForAccentRequest: CountDownTimer? = null
    private lateinit var scheduleForFutureAdapter: ScheduleForFutureAdapter
    // Joda date-time built up by onDateSet and then onTimeSet and sent, converted to UTC, as the
    // schedule time.
    private var dateTime: DateTime = DateTime()
    // Coordinates for an immediate proposal, stored as [longitude, latitude] to match the
    // coordinates arrays the broadcaster models carry.
    private var withoutScheduleLocationList: ArrayList<Double> = ArrayList()
    // Coordinates of the place picked in LocationScheduleActivity, also [longitude, latitude];
    // empty until a result arrives, which isValid rejects in schedule mode.
    private var withSchedulelocationList: ArrayList<Double> = ArrayList()
    private var locationName: String? = null
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var isDateSelected = false
    private var isTimeSelected = false
    private var isFromSearchUser = false
    private var searchedUserLatitude = 0.0
    private var searchedUserLongitude = 0.0
    private var isFromLocationSchedule = false
    // Guards against sending twice while a request is in flight; reset on failure or when no
    // location name is found.
    private var isSendProposal = false
    private lateinit var getSearchUser: GetSearchUser
    private lateinit var broadcastdata: GetListOfBroadcastersData
    private lateinit var broadcastInfowindowData: BroadcasterData
    private var isFromCustomInfoWindow = false
    private var isFromTrending = false
    private var GpsStatus = false
    private var currentLocation: Location? = null
    // The 125-second wait for the broadcaster, started on every create call and cancelled on
    // error, on bus notifications and in onDestroy.
    private var timerForMoveToBroadcasterScreen: CountDownTimer? = null
    private var waitingBroadcasterMp: MediaPlayer? = null
    // Sent with the create and respond calls; set to the trending name only when the screen opens
    // from the trending list.
    private var proposalType: String = Const.TrendingType.normal.name
    private var trendingBroadcasterData: TrendingResponse.AllTrendingRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_proposal)
        // initComponent must run before setToolbar and before any click, because it creates the
        // dialog, adapter and media player that later methods dereference with !!.
        initComponent()
        setToolbar()
    }

    fun initComponent() {
        // Handler only touched again in onDestroy.
        mNotificationVibrationHandler = Handler()

        switch_schedule_status.requestFocus()
        getLocationSetup()

        scheduleForFutureModelList.clear()
        withoutScheduleLocationList.clear()
        // Scratch location that only carries coordinates to the first system config call.
        val mLocation = Location("")

        isFromCustomInfoWindow = intent.getBooleanExtra("isfrom_infowindow", false)
        isFromTrending = intent.getBooleanExtra("is_from_trending",false)

        // The three sources are checked in order and at most one applies; a searched user is
        // handled separately below and can replace the header set here.
        if (isFromCustomInfoWindow) {
            broadcastInfowindowData = intent.getParcelableExtra<BroadcasterData>("get_list_of_broadcasters_data")
            // coordinates[0] is longitude and coordinates[1] latitude, so the Location gets index
            // 1 as latitude and index 0 as longitude.
            withoutScheduleLocationList.add(broadcastInfowindowData.location?.coordinates!![0])
            withoutScheduleLocationList.add(broadcastInfowindowData.location?.coordinates!![1])
            mLocation.latitude = withoutScheduleLocationList[1]
            mLocation.longitude = withoutScheduleLocationList[0]
            proposalType = Const.TrendingType.normal.name
            val firstName = broadcastInfowindowData.firstName
            val lastName = broadcastInfowindowData.lastName
            val profilePicture = broadcastInfowindowData.profilePicture
            val is_ghost_mode = broadcastInfowindowData.is_ghost_mode()
            setProfileNameAndImage(firstName, lastName, profilePicture, is_ghost_mode)
        } else if (isFromTrending){
            proposalType = Const.TrendingType.trending.name
            // Trending data keeps its own coordinates, which mangeCreateProposal reads directly
            // instead of withoutScheduleLocationList.
            trendingBroadcasterData = intent.getParcelableExtra("broadcaster_data")
            val firstName = trendingBroadcasterData?.broadcasterId?.firstName
            val lastName = trendingBroadcasterData?.broadcasterId?.lastName
            val profilePicture = trendingBroadcasterData?.broadcasterId?.profilePicture
            val is_ghost_mode = trendingBroadcasterData?.broadcasterId?.isGhostModeOn
            setProfileNameAndImage(firstName, lastName, profilePicture, is_ghost_mode)
        } else if (intent.hasExtra("get_list_of_broadcasters_data")) {
            broadcastdata = intent.getParcelableExtra<GetListOfBroadcastersData>("get_list_of_broadcasters_data")
            withoutScheduleLocationList.add(broadcastdata.location?.coordinates!![0])
            withoutScheduleLocationList.add(broadcastdata.location?.coordinates!![1])
            mLocation.latitude = withoutScheduleLocationList[1]
            mLocation.longitude = withoutScheduleLocationList[0]
            val firstName = broadcastdata.firstName
            val lastName = broadcastdata.lastName
            val profilePicture = broadcastdata.profilePicture
            val is_ghost_mode = broadcastdata.isGhostModeOn
            setProfileNameAndImage(firstName, lastName, profilePicture, is_ghost_mode)
            proposalType = Const.TrendingType.normal.name
        }

        isFromSearchUser = intent.getBooleanExtra("is_from_search_user", false)

        // A searched user with both lat and lng extras gets an immediate proposal at those
        // coordinates; without them the screen is forced into schedule mode and the device
        // location is fetched so the config can be priced for it.
        if (isFromSearchUser) {
            if (intent.hasExtra("lat") && intent.hasExtra("lng")) {
                // Both extras are strings; a value that does not parse as a number throws
                // NumberFormatException here.
                searchedUserLatitude = intent.getStringExtra("lat")!!.toDouble()
                searchedUserLongitude = intent.getStringExtra("lng")!!.toDouble()
                searchUserData(searchedUserLatitude, searchedUserLongitude)
                mLocation.latitude = searchedUserLatitude
                mLocation.longitude = searchedUserLongitude
            } else {
                searchUserData(0.0, 0.0)
                locationPermissionAllow()
            }
        }

        mangeCreateProposalUI()
        // The first config request always goes out with 0.0, 0.0, whatever the source set above;
        // only the searched-user path without coordinates asks again with the device location,
        // from locationPermissionAllow.
        mLocation.latitude = 0.0
        mLocation.longitude = 0.0
        callGetSystemConfigAPI(mLocation)

        // Created once and reused for every immediate send; onPause, the timers and the bus
        // handlers dereference it with !!, so it must exist before any of them run.
        mProgressDialog = CustomProgressDialog(this, getString(R.string.waiting_for_broadcaster), this, true)
        // Rows must be added before the adapter is built on the same list.
        getScheduleData()

        scheduleForFutureAdapter = ScheduleForFutureAdapter(scheduleForFutureModelList, this)
        val linearLayoutManager = LinearLayoutManager(this)

        rv_schedule_location.layoutManager = linearLayoutManager
        rv_schedule_location.adapter = scheduleForFutureAdapter
        // No animator, so swapping a row out and back in at the same index does not animate.
        rv_schedule_location.itemAnimator = null

        scheduleForFutureAdapter.setItemClickListener(object : ItemClickListener<ScheduleForFutureModel> {
            override fun onItemClicked(position: Int, scheduleForFutureModel: ScheduleForFutureModel) {
                // Row taps open either the location screen or the date picker, chosen by the row's
                // title tag.
                moveTOLocationAndDatePicker(scheduleForFutureModel)
            }
        })

        btn_send_proposal.setOnClickListener(this)
        btn_cancle_proposal.setOnClickListener(this)
        ll_create_proposal_decription.setOnClickListener(this)
        edt_seconds.setOnClickListener(this)
        tv_back_button.setOnClickListener(this)
        ll_create_proposal.setOnClickListener(this)

        // Only shows or hides the schedule rows; the mode itself is read from isChecked at send
        // time.
        switch_schedule_status.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, isRequest: Boolean) {
                if (isRequest) {
                    rv_schedule_location.visibility = View.VISIBLE

                } else {
                    rv_schedule_location.visibility = View.GONE
                }
            }
        })

        // Totals are formatted as US dollars, for example 4.5 becomes "$4.50".
        numberFormat = NumberFormat.getCurrencyInstance(Locale.US)
        edt_seconds.isLongClickable = false
        edt_extra_amount.setAllowCurrencySign(true)


        edt_extra_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            // Recomputes the total whenever the extra amount changes; a lone "." is cleared first
            // so the parse below never sees it.
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString() == ".") {
                    edt_extra_amount.setText("")
                    return
                }

                Timber.e("Seconds%s", CommonUtils.getDigitsIncludingFractions(edt_seconds.text.toString()))
                if (!TextUtils.isEmpty(editable)) {
                    if (editable.length > 0) {
                        var amt = edt_extra_amount.text.toString()

                        val data = amt.substring(1, edt_extra_amount.text.toString().length - 4)
                        var dataAmount = data.toDouble()
                        var totalAmount: Double

                        if (!TextUtils.isEmpty(edt_seconds.text)) {
                            // With a duration set the extra is charged per second too: charge
                            // 0.10, extra 0.05 and 30 seconds give (0.10 + 0.05) × 30 = 4.50,
                            // shown as "$4.50". Without a duration only charge plus extra is
                            // shown.
                            totalAmount = (streamCharge!! + dataAmount) * seconds
                        } else {
                            totalAmount = streamCharge!! + dataAmount
                        }

                        val amountWithStreamCharge = numberFormat.format(totalAmount)
                        tv_final_amount.text = amountWithStreamCharge


                    } else {
                        if (!TextUtils.isEmpty(edt_seconds.text)) {
                            var totalAmount = (streamCharge!!) * seconds

                            val amountWithStreamCharge = numberFormat.format(totalAmount)
                            tv_final_amount.text = amountWithStreamCharge
                        } else {
                            val amountWithStreamCharge = numberFormat.format(streamCharge!!)
                            tv_final_amount.text = amountWithStreamCharge
                        }

                    }
                }
            }
        })

        // Created once here and reused for every wait; stopWaitingSound prepares it again so it
        // can restart, and onDestroy releases it.
        waitingBroadcasterMp = MediaPlayer.create(this, R.raw.dosl_updated_ringtone)

    }

    private fun mangeCreateProposalUI() {
        // Trending proposals take their message from the trending data, so the description row,
        // its divider and the schedule switch are hidden.
        ll_create_proposal_decription.visibility = if (isFromTrending) View.GONE else View.VISIBLE
        view4.visibility = if (isFromTrending) View.GONE else  View.VISIBLE
        switch_schedule_status.visibility = if (isFromTrending) View.GONE else  View.VISIBLE
    }

    private fun setProfileNameAndImage(firstName: String?, lastName: String?, profilePicture: String?, ghostModeOn: Boolean?) {
        var userName = ""

        // A null ghost flag counts as off. Ghost mode shows the app icon instead of the photo and
        // hides the name.
        if (ghostModeOn!= null && ghostModeOn) {
            Glide.with(this@CreateProposalActivity)
                    .load(R.mipmap.ic_launcher_rounded)
                    .apply(RequestOptions().transform(RoundedCorners(10)))
                    .placeholder(R.drawable.userprofile)
                    .into(iv_user_profile_pic)
            tv_user_name.visibility = View.GONE
        } else {
            tv_user_name.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(profilePicture)) {
                Glide.with(this@CreateProposalActivity)
                        .load(ApiConfig.API_SERVER.GET_PROFILE_IMAGE + profilePicture)
                        .apply(RequestOptions().transform(RoundedCorners(10)))
                        .placeholder(R.drawable.userprofile)
                        .into(iv_user_profile_pic)
            } else {
                Glide.with(this@CreateProposalActivity)
                        .load(R.drawable.userprofile)
                        .apply(RequestOptions().transform(RoundedCorners(10)))
                        .placeholder(R.drawable.userprofile)
                        .into(iv_user_profile_pic)
            }
        }

        // Name is first name, then a space and the last name when present; if both are empty the
        // label keeps its previous text.
        userName = if (!TextUtils.isEmpty(firstName)) firstName!! else ""
        userName = if (!TextUtils.isEmpty(lastName)) "$userName $lastName" else userName
        if (!TextUtils.isEmpty(userName)) {
            tv_user_name.text = userName

        }

    }

    private fun searchUserData(latitude: Double, longitude: Double) {
        // Throws if the SEARCH_USER extra is missing, because the result is stored in a lateinit
        // non-null field.
        getSearchUser = intent.getParcelableExtra<GetSearchUser>("SEARCH_USER")

        val states = arrayOf(intArrayOf(+android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_pressed))

        setProfileNameAndImage(getSearchUser.firstName, getSearchUser.lastName, getSearchUser.profilePicture, false)

        val colors = intArrayOf(Color.WHITE, Color.RED, Color.GREEN, Color.BLUE)
        // Non-zero coordinates replace the immediate-proposal coordinates as [longitude,
        // latitude]; 0.0 in either one counts as no location.
        if (latitude != 0.0 && longitude != 0.0) {
            withoutScheduleLocationList.clear()
            withoutScheduleLocationList.add(longitude)
            withoutScheduleLocationList.add(latitude)
        } else {
            // With no location the user can only schedule: the switch is checked, made unclickable
            // and tinted, and the schedule rows are shown.
            val myList = ColorStateList(states, colors)
            switch_schedule_status.isClickable = false
            switch_schedule_status.isFocusableInTouchMode = false
            switch_schedule_status.thumbTintList = myList
            switch_schedule_status.isChecked = true
            rv_schedule_location.visibility = View.VISIBLE
            if(!isFromTrending){
                // The not-available notice is kept off trending screens.
                tv_broadcaster_not_available.visibility = View.VISIBLE
            }
        }


    }

    private fun getLocationSetup() {
        locationManager = this@CreateProposalActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // On API 23 and above all four permissions are checked or requested together; below that
        // only GPS being on is checked before reading the location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mPermissionUtils.checkMissingPermission(this,
                            PERMISSIONLOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
                locationPermissionAllow()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), PERMISSIONLOCATION)
            }
        } else {
            if (checkGPSStatus()) {
                locationPermissionAllow()
            } else {
                Toast.makeText(this, "Please turn on GPS Location service", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun locationPermissionAllow() {
        // Only runs for a logged-in user with both location permissions; 103 is the request code
        // used if they are missing.
        if (mPrefUtils.getBoolean("is_login")) {
            if (mPermissionUtils.checkMissingPermission(this, 103, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                getCurrentLocationLatLng(object : DOSLActivity.GetLastKnowLocationSuccessfully{
                    override fun getCurrentLocationSuccessfully(location: Location?) {
                        currentLocation = location
                        // The device location is used for pricing only when the screen came from
                        // search without coordinates; in every other case it is only kept for the
                        // location picker.
                        if(isFromSearchUser && (!intent.hasExtra("lat") && !intent.hasExtra("lng"))){
                            callGetSystemConfigAPI(currentLocation)
                        }
                    }

                })

            }
        }
    }


    private fun checkGPSStatus(): Boolean {
        // Also stores the result in GpsStatus; throws if locationManager was never set.
        GpsStatus = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        return GpsStatus
    }

    // Fetches the per-second charge for the given coordinates and updates the rate label and the
    // total.
    private fun callGetSystemConfigAPI(location: android.location.Location?) {
        if (!mNetworkUtils.isConnected) {
            showSnackBarMessage(ll_create_proposal, getString(R.string.network_disconnected))
            return
        }
        showLoader(getString(R.string.loading))
        // A null location sends the text "null" for both values, because toString on a null Double
        // gives that string.
        val subscription = mApiManager.getSystemConfigInfo(location?.latitude.toString(), location?.longitude.toString())
                .subscribe(object : Observer<GetSystemConfig.GetSystemConfigMain> {
                    override fun onCompleted() {
                        hideLoader()
                    }

                    override fun onError(exception: Throwable) {
                        exception.printStackTrace()
                        hideLoader()
                        if (exception is HttpException) {
                            handleHttpError(exception)
                        }
                    }

                    override fun onNext(getSystemConfigInfoResponse: GetSystemConfig.GetSystemConfigMain) {
                        if (!TextUtils.isEmpty(getSystemConfigInfoResponse.data?.costPerSecond.toString())) {
                            // Hot areas use the hot-area rate instead of the normal one; isHotArea
                            // is dereferenced with !! so a missing flag throws.
                            streamCharge = if (getSystemConfigInfoResponse.data?.isHotArea!!) getSystemConfigInfoResponse.data?.hotareaCostPerSecond?.toDouble() else getSystemConfigInfoResponse.data?.costPerSecond
                            val roomCharge = numberFormat.format(streamCharge) + "/sec"
                            tv_live_stream_charge.text = roomCharge

                            // Total before a duration is picked: seconds is 0, so this shows
                            // $0.00.
                            tv_final_amount.text = numberFormat.format(streamCharge!! * seconds)

                        }


                    }
                })
        mCompositeSubscription.add(subscription)
    }

    // Sends one proposal and starts the wait for the broadcaster. Immediate proposals use the
    // waiting dialog; scheduled ones use the plain loader and leave the screen on success.
    private fun callCreateProposalAPI(broadcaster_id: String, requested_duration: Double, description: String, extra_cost_per_second: Double, cost_per_second: Double, isSchedule: Boolean, locationRequest: LocationRequest?, broadcast_location_name: String?, requested_schedule_time: String, type: String, trending_id: String?) {
        if (!mNetworkUtils.isConnected) {
            showSnackBarMessage(ll_create_proposal, getString(R.string.network_disconnected))
            return
        }

        // 125000 ms gives the broadcaster 125 seconds before the no-join alert; the timer starts
        // before the request, so a slow response still counts against it.
        startTimerForBroadcasterAcceptRequest(125000)
        // The dialog reports cancel back to clickOnCancelEvent.
        mProgressDialog?.setProgressDialogClickListener(this)

        if (!isSchedule) {
            if (!mProgressDialog!!.isShowing) {
                mProgressDialog?.show()
            }
        } else {
            showLoader(getString(R.string.loading))
        }

        // The ringtone loops for scheduled sends as well and is stopped only by error, cancel, bus
        // events or the timers.
        playWaitingSound()
        // CreateProposalRequest takes cost_per_second before extra_cost_per_second, the reverse of
        // this method's parameter order. broadcast_location_name is dereferenced with !!, so
        // callers must pass a non-null name.
        val subscription = mApiManager.createProposalObservable(CreateProposalRequest(broadcaster_id, requested_duration,
                description, cost_per_second, extra_cost_per_second, isSchedule.toString(), locationRequest,
                broadcast_location_name!!, requested_schedule_time, type, trending_id))
                .subscribe(object : Observer<CreateProposalResponse.CreateProposal> {
                    override fun onCompleted() {
                    }

                    override fun onError(exception: Throwable) {
                        exception.printStackTrace()
                        // A failed send frees the button for another try.
                        isSendProposal = false
                        stopWaitingSound()
                        if (!isSchedule) {
                            if (mProgressDialog!!.isShowing) {
                                mProgressDialog?.dismiss()
                            }
                        } else {
                            hideLoader()
                        }
                        if (exception is HttpException) {
                            handleHttpError(exception)
                        }
                        timerForMoveToBroadcasterScreen?.cancel()
                    }

                    override fun onNext(createProposalResponse: CreateProposalResponse.CreateProposal) {
                        // if success response received
                        Timber.d("callSimpleApi onNext() called with: \n" + " getUserResponse = [" + createProposalResponse + "]")
                          // Saving the id lets the waiting dialog's cancel reach the server.
                          mSteamID = createProposalResponse.getProposalData?.id
                          proposalData = createProposalResponse.getProposalData!!

                        // Reads the switch at response time; for an immediate proposal nothing
                        // happens here and the screen keeps waiting.
                        if (switch_schedule_status.isChecked) {
                            val intent = Intent(this@CreateProposalActivity, BottomNavigationActivity::class.java)
                            intent.putExtra("isfrom_create_proposal", true)
                            startActivity(intent)
                            finish()
                        }

                    }
                })
        mCompositeSubscription.add(subscription)
    }


    /** To set toolbar of activity
     */

    private fun setToolbar() {
        // Shows the title and back button and hides the home and search icons.
        fl_toolbar.visibility = View.VISIBLE
        tv_toolbar_title.visibility= View.VISIBLE
        iv_dosl_home.visibility = View.GONE
        tv_search_user.visibility = View.GONE
        tv_back_button.visibility = View.VISIBLE
        // The title is upper-cased with the default locale before the semi-bold span is applied.
        tv_toolbar_title.text=getSpannableText(getString(R.string.text_request_proposal).toUpperCase())
        toolbar_main.title = ""
         setSupportActionBar(toolbar_main)
    }

    /**
     * Return spannable string of toolbar title
     */
    private fun getSpannableText(text: String): SpannableString {
        // One span covers the whole string.
        val spannableString = SpannableString(text)
        val muilSemiBold = ResourcesCompat.getFont(applicationContext, R.font.muli_semi_bold)
        val typefaceSpan = CustomTypefaceSpan("", muilSemiBold)
        spannableString.setSpan(typefaceSpan, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    private fun getScheduleData() {
        // Order matters: the location row must be index 0 and the date row index 1, which
        // onActivityResult and onTimeSet rely on.
        scheduleForFutureModelList.add(ScheduleForFutureModel(getString(R.string.schedule_broadcast_location_tag),getString(R.string.please_select_location),getString(R.string.icon_my_location)))
        scheduleForFutureModelList.add(ScheduleForFutureModel(getString(R.string.schedule_broadcast_date_tag),getString(R.string.please_select_date),getString(R.string.icon_time_date)))
    }

    private fun moveTOLocationAndDatePicker(scheduleForFutureModel: ScheduleForFutureModel) {
        // Rows are told apart by their title text; a row whose title matches neither tag does
        // nothing.
        if (scheduleForFutureModel.broadcast_location_title.equals(getString(R.string.schedule_broadcast_location_tag))) {
            val intent = Intent(this@CreateProposalActivity, LocationScheduleActivity::class.java)
            if (currentLocation != null) {
                // The device location, when known, is passed so the picker can open there; the
                // result comes back to onActivityResult with request code 500.
                intent.putExtra("lat", currentLocation!!.latitude)
                intent.putExtra("lng", currentLocation!!.longitude)
            }
            startActivityForResult(intent, 500)
        } else if (scheduleForFutureModel.broadcast_location_title.equals(getString(R.string.schedule_broadcast_date_tag))) {
            openDatePickerDialog(scheduleForFutureModel)
        }
    }

    override fun onClick(view: View?) {
        when (view) {
            // Send runs through network, field validation, the four permissions and GPS in that
            // order; missing permissions open RequestPermissionActivity with code 300.
            btn_send_proposal -> {
                if (!mNetworkUtils.isConnected) {
                    showSnackBarMessage(ll_create_proposal, getString(R.string.network_disconnected))
                    return
                }
                hideKeyBoard(cl_create_proposal)
                if (isValid) {
                    if (mPermissionUtils.checkPermission(this,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest
                                    .permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)) {
                        if(checkGPSStatus()){
                            // Guards against sending twice on repeated taps. It is reset when the
                            // request fails or when no location name can be resolved or looked up.
                            if (!isSendProposal) {
                                isSendProposal = true
                                mangeCreateProposal()
                            }
                        }else{
                            Toast.makeText(this@CreateProposalActivity, getString(R.string.gps), Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        startActivityForResult(Intent(this, RequestPermissionActivity::class.java), 300)
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
                    }
                }
            }
            btn_cancle_proposal -> {
                onBackPressed()
            }
            ll_create_proposal_decription -> {
                showKeyBoard(edt_description)
            }

            // The duration field only opens the picker; long-click is disabled in initComponent.
            edt_seconds -> {
                edt_extra_amount.isCursorVisible = false
                hideKeyBoard(ll_create_proposal)
                openRequestedDurationPicker()
            }
            tv_back_button -> {
                onBackPressed()
            }
            ll_create_proposal -> {
                edt_extra_amount.isCursorVisible = false

            }
        }

    }


    // Builds the location request and location name for the current mode and source, then calls
    // the scheduled or immediate send.
    private fun mangeCreateProposal() {
        val locationRequest = LocationRequest()
        try {
            if (switch_schedule_status.isChecked) {
                // Schedule mode starts from the picked coordinates; a trending source overrides
                // them with the broadcaster's own below.
                locationRequest.setCoordinates(withSchedulelocationList)
                // In schedule mode these sources replace the picked location name with one
                // resolved again: from the broadcaster's coordinates for an info window, from the
                // picked coordinates for a searched user. Other sources keep the name from
                // onActivityResult.
                if (isFromCustomInfoWindow) {
                    locationName = DOSLComanUtils.getLocationNameFromLatLng(this, (broadcastInfowindowData.location?.coordinates!![1]),
                            (broadcastInfowindowData.location?.coordinates!![0]))
                } else if (isFromSearchUser) {
                    // Picked coordinates are [longitude, latitude], so index 1 is passed as
                    // latitude.
                    locationName = DOSLComanUtils.getLocationNameFromLatLng(this, (withSchedulelocationList[1]),
                            (withSchedulelocationList[0]))
                }

                if (isFromTrending) {
                    locationRequest.setCoordinates(trendingBroadcasterData?.location?.coordinates)
                    callScheduleCreateProposalAPI(locationRequest)
                } else {
                    callScheduleCreateProposalAPI(locationRequest)
                }
            } else {
                if (isFromTrending) {
                    locationRequest.setCoordinates(trendingBroadcasterData?.location?.coordinates)
                }  else {
                    locationRequest.setCoordinates(withoutScheduleLocationList)
                }
                // Every source resolves the name from coordinates; an empty result cancels the
                // send and frees the button.
                locationName = if (isFromSearchUser) {
                      DOSLComanUtils.getLocationNameFromLatLng(this, searchedUserLatitude,searchedUserLongitude)
                } else if (isFromCustomInfoWindow) {
                      DOSLComanUtils.getLocationNameFromLatLng(this, broadcastInfowindowData.location?.coordinates!![1], broadcastInfowindowData.location?.coordinates!![0])
                } else if(isFromTrending) {
                     DOSLComanUtils.getLocationNameFromLatLng(this, trendingBroadcasterData?.location?.coordinates!![1], trendingBroadcasterData?.location?.coordinates!![0])
                }else {
                     DOSLComanUtils.getLocationNameFromLatLng(this, broadcastdata.location?.coordinates!![1], broadcastdata.location?.coordinates!![0])
                }

                if (!TextUtils.isEmpty(locationName)) {
                    withoutScheduleCreateProposalAPI(locationRequest)
                } else {
                    isSendProposal = false
                }

            }

        } catch (e: IOException) {
            e.printStackTrace()
            isSendProposal = false
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
            isSendProposal = false
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen hides the waiting dialog.
        if (mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
        }
        // An immediate proposal is abandoned on pause by finishing the activity; schedule mode
        // survives, so the location and date pickers can return.
        if (!switch_schedule_status.isChecked) {
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONLOCATION) {
            // Reads grantResults[1], which exists because this code's request asks for four
            // permissions; only the two location results decide.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                locationPermissionAllow()
            } else {
                Timber.d("Permission has been denied by user")
            }
        } else if (requestCode == 103) {
            if (grantResults.isNotEmpty()) {
                if (mPermissionUtils.checkGrantResults(grantResults)) {
                  mangeCreateProposal()
                }
            }
        }
    }

    private fun callScheduleCreateProposalAPI(locationRequest: LocationRequest?) {
        // Searched users win; otherwise the info-window data or the list data supplies the id.
        val userId =
                if (!isFromSearchUser) {
                    if (isFromCustomInfoWindow) {
                        broadcastInfowindowData.id.toString()
                    } else {
                        broadcastdata.id!!
                    }
                } else
                    getSearchUser.id!!
        // Extra amount as trimmed text; empty when the field is blank.
        val amt = edt_extra_amount.text?.let { edt_extra_amount.text.trim() }.toString()

        if (isFromTrending ) {
            if(!TextUtils.isEmpty(locationName)){

            }
        } else {
            // True when the trimmed field is empty; the !! throws only if the field text is null.
            if (edt_extra_amount.text?.let { edt_extra_amount.text.trim() }?.let { TextUtils.isEmpty(it) }!!) {

                if (!TextUtils.isEmpty(locationName)) {
                    // With an empty extra the extra is sent as 0.0, and the schedule time is
                    // dateTime converted to UTC.
                    callCreateProposalAPI(userId, seconds.toDouble(), edt_description.text?.let {
                        edt_description.text.trim()
                    }.toString(), if (!TextUtils.isEmpty(amt)) amt.toDouble() else 0.0, streamCharge!!, true, locationRequest, locationName!!, mDateUtils.convertLocalDateTimeToUTC(dateTime.toString()).toString(), proposalType, "")
                } else {
                    isSendProposal = false
                }
            } else {
                if (!TextUtils.isEmpty(locationName)) {
                    callCreateProposalAPI(userId, seconds.toDouble(),edt_description.text?.let { edt_description.text.trim() }.toString() ,
                            CommonUtils.getDigitsIncludingFractions(edt_extra_amount.text.toString()).toDouble(),
                            streamCharge!!, true, locationRequest, locationName!!, mDateUtils.convertLocalDateTimeToUTC(dateTime.toString()).toString(), proposalType, "")
                } else {
                    isSendProposal = false
                }

            }
        }

    }

    private fun withoutScheduleCreateProposalAPI(locationRequest: LocationRequest?) {
        // Trending sources use the broadcaster id inside the trending data; toString turns a
        // missing id into "null".
        val userId = if (!isFromSearchUser) {
            if (isFromCustomInfoWindow){
                broadcastInfowindowData.id.toString()
            } else  if (isFromTrending){
                trendingBroadcasterData?.broadcasterId?.id.toString()
            }else {
                broadcastdata.id!!
            }
        } else {
            getSearchUser.id!!
        }

        // Blank extra means 0.0; otherwise digits with fraction are parsed.
        var extraAmount = if (TextUtils.isEmpty(edt_extra_amount.text.toString())) 0.0 else CommonUtils.getDigitsIncludingFractions(edt_extra_amount.text.toString()).toDouble()
        if (isFromTrending){
            // Trending sends use the trending message as description and pass the trending record
            // id; the schedule time is empty for immediate sends.
            callCreateProposalAPI(trendingBroadcasterData?.broadcasterId?.id.toString(), seconds.toDouble(), trendingBroadcasterData?.message.toString(),
                    extraAmount,streamCharge!!, switch_schedule_status.isChecked, locationRequest, locationName, "",
                    proposalType, trendingBroadcasterData?.id)
        } else {
            callCreateProposalAPI(userId, seconds.toDouble(), edt_description.text?.let {
                edt_description.text.trim()
            }.toString(),extraAmount, streamCharge!!, switch_schedule_status.isChecked, locationRequest, locationName, "", proposalType,"")
        }
    }


    // Checks run in order and stop at the first failure, which is shown as a snackbar.
    private val isValid: Boolean
        get() {
            when {
                TextUtils.isEmpty(edt_seconds.text.toString().trim({ it <= ' ' })) -> {
                    showSnackBarMessage(edt_seconds, getString(R.string.validation_empty_stream_seconds))
                    return false
                }
                // Five seconds is the shortest allowed duration.
                seconds < 5 -> {
                    showSnackBarMessage(edt_seconds, getString(R.string.min_seconds))
                    return false
                }
                // On a trending screen an empty description matches this branch without returning,
                // so the when ends here and the later checks are skipped.
                TextUtils.isEmpty(edt_description.text?.let { edt_description.text.trim() }) -> {
                    if(!isFromTrending){
                        showSnackBarMessage(edt_description, getString(R.string.proposal_description))
                        return false
                    }

                }
                // In schedule mode a place, a date and a time must all be chosen; date and time
                // are set by the picker callbacks.
                switch_schedule_status.isChecked ->
                    when {
                        withSchedulelocationList.isEmpty() -> {
                            showSnackBarMessage(edt_seconds, getString(R.string.please_select_location))
                            return false
                        }
                        !isDateSelected -> {
                            showSnackBarMessage(edt_seconds, getString(R.string._error_please_select_location))
                            return false
                        }
                        !isTimeSelected -> {
                            showSnackBarMessage(edt_seconds, getString(R.string._error_please_select_location))
                            return false
                        }
                    }
            }
            return true
        }


    private fun openDatePickerDialog(scheduleForFutureModel: ScheduleForFutureModel) {

        // Refreshes "now" so the minimum date is today at this moment.
        now.timeInMillis = System.currentTimeMillis()
        // Both branches open on today's date; the row value only decides which branch runs.
        if (TextUtils.isEmpty(scheduleForFutureModel.brodcast_location_value?.trim({ it <= ' ' }))) {
            dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))

        } else {
            val date = Calendar.getInstance()
            try {
                dpd = DatePickerDialog.newInstance(this, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        dpd?.showYearPickerFirst(false)
        // Days before today cannot be chosen.
        dpd?.setMinDate(now)
        dpd?.accentColor = ContextCompat.getColor(this@CreateProposalActivity, R.color.colorPrimaryDark)
        dpd?.show(supportFragmentManager, "D1")

    }

    private fun openTimePickerDialog() {

        // Starts from the hour and minute saved in "now" by openDatePickerDialog, in 12-hour mode
        // since the last argument is false.
        tpd = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false)

        tpd?.isThemeDark = false
        tpd?.vibrate(false)
        // Keeps the dialog open when the activity pauses, which in schedule mode does not finish
        // the screen.
        tpd?.dismissOnPause(false)
        tpd?.enableSeconds(false)
        tpd?.show(supportFragmentManager, "Timepickerdialog")

    }

    // Runs when the date is picked; it saves the label and the Joda date, then opens the time
    // picker straight away.
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(year, monthOfYear, dayOfMonth)
        // Label format such as "Mar 05,2024" for the picked day, in the device locale.
        val dateFormat = SimpleDateFormat("MMM dd,yyyy", Locale.getDefault())
        mSelecteddate = dateFormat.format(calendar.time)
        // Calendar months count from 0 and Joda months from 1, so month 0 becomes 1 (January).
        dateTime = dateTime.withDate(year, monthOfYear + 1, dayOfMonth)
        isDateSelected = true
        openTimePickerDialog()

    }

    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        val calendar = Calendar.getInstance()
        // Only hour and minute matter here; the year, month and day are filler for the "hh:mm a"
        // format, so 14:30 shows as "02:30 PM".
        calendar.set(1, 2, 5, hourOfDay, minute)
        val dateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
        mSelectedTime = dateFormat.format(calendar.time)
        // Replaces the date-time row at index 1 with "date time", for example "Mar 05,2024 02:30
        // PM"; mSelecteddate is always set first because this picker only opens from onDateSet.
        scheduleForFutureModelList.removeAt(1)
        scheduleForFutureAdapter.notifyItemRemoved(1)
        scheduleForFutureAdapter.notifyItemRangeChanged(1, scheduleForFutureModelList.size)
        scheduleForFutureModelList.add(1, ScheduleForFutureModel(getString(R.string.schedule_broadcast_date_tag), "$mSelecteddate $mSelectedTime",getString(R.string.icon_time_date)))
        scheduleForFutureAdapter.notifyItemInserted(1)
        // Seconds come from the picker (seconds are disabled, so normally 0) and milliseconds are
        // zeroed.
        dateTime = dateTime.withTime(hourOfDay, minute, second, 0)
        isTimeSelected = true
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing the subscriptions drops pending API callbacks so they no longer touch this
        // screen.
        mCompositeSubscription.clear()
        mNotificationVibrationHandler.removeCallbacks(null)

        if (startTimerForAccentRequest != null) {
            startTimerForAccentRequest?.cancel()
        }

        if (timerForMoveToBroadcasterScreen != null) {
            timerForMoveToBroadcasterScreen?.cancel()
        }

        // The player cannot be used after release; nothing here restarts it.
        waitingBroadcasterMp?.release()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 500 is the location picker started from moveTOLocationAndDatePicker.
        if (requestCode == 500) {
            if (resultCode == Activity.RESULT_OK) {
                // Results are ignored unless schedule mode is on at return time.
                if (switch_schedule_status.isChecked) {
                    // The !! throws if a RESULT_OK comes back with no data.
                    isFromLocationSchedule = data?.getBooleanExtra("isfrom_location_schedule", false)!!
                    withSchedulelocationList.clear()
                    locationName = data.getStringExtra("intent_location_name")
                    latitude = data.getDoubleExtra("lat", 0.0)
                    longitude = data.getDoubleExtra("lng", 0.0)
                    // Stored as [longitude, latitude]; missing extras fall back to 0.0.
                    withSchedulelocationList.add(longitude!!)
                    withSchedulelocationList.add(latitude!!)
                    // Replaces the location row at index 0 with the picked name so the list shows
                    // it.
                    scheduleForFutureModelList.removeAt(0)
                    scheduleForFutureAdapter.notifyItemRemoved(0)
                    scheduleForFutureAdapter.notifyItemRangeChanged(0, scheduleForFutureModelList.size)
                    scheduleForFutureModelList.add(0, ScheduleForFutureModel(getString(R.string.schedule_broadcast_location_tag),locationName,getString(R.string.icon_my_location)))
                    scheduleForFutureAdapter.notifyItemInserted(0)

                }

            }
        }
    }

    //Responds to the sent proposal, e.g. to cancel it
    private fun respondBroadcast(stream_id: String, status: String) {
        // Without a network an alert is shown and no request is made.
        if (!mNetworkUtils.isConnected) {
            showAlert(getString(R.string.network_disconnected))
            return
        }
        // proposalType is sent along so the server can tell trending proposals from normal ones.
        val subscription = mApiManager.respondProposal(stream_id, status, proposalType)
                .subscribe(object : Observer<RespondProposal.MainRespondProposal> {
                    override fun onCompleted() {
                        if (mProgressDialog!!.isShowing) {
                            mProgressDialog?.dismiss()
                        }
                    }

                    override fun onError(exception: Throwable?) {
                        if (mProgressDialog!!.isShowing) {
                            mProgressDialog?.dismiss()
                        }
                        exception?.printStackTrace()
                        if (exception is HttpException) {
                            handleHttpError(exception)
                        }
                    }

                    override fun onNext(baseResponse: RespondProposal.MainRespondProposal?) {
                        if (mProgressDialog!!.isShowing) {
                            mProgressDialog?.dismiss()
                        }
                      // Any successful response leaves the screen.
                      onBackPressed()
                    }
                })
        mCompositeSubscription.add(subscription)
    }

    // Stops the ringtone; the cancel reaches the server only once a proposal id has come back.
    override fun clickOnCancelEvent() {
        stopWaitingSound()
        if(!TextUtils.isEmpty(mSteamID)){
            respondBroadcast(mSteamID!!, "cancel")
        }

    }

    //When Network is change way to call this event method.
    @Subscribe
    fun getNetworkStatus(networkChangeEvent: NetworkChangeEvent) {
        // When the network drops during a wait, the dialog and ringtone stop, but the wait timer
        // is not cancelled here.
        if (networkChangeEvent.isNetworkAvailable) {
            Timber.e("Network is available")
        } else if (!networkChangeEvent.isNetworkAvailable) {
            Timber.e("Network is not available")
            showAlert(getString(R.string.network_disconnected))
            mProgressDialog?.dismiss()
            stopWaitingSound()
        }
    }

    //Receives notification events posted on the event bus.
    @Subscribe
    fun getNotificationEvent(broadcastersData: BroadcasterBusData) {
        Timber.e("From Notification ------")

        // Notifications only act for a logged-in user, and each one first stops the ringtone.
        if (mPrefUtils.getBoolean("is_login")) {
            stopWaitingSound()
            // Types 10 and 3 both end the wait and show the notification title; the OK button
            // calls positiveButtonClick, which goes back.
            if (broadcastersData.getNotification_type() == 10){
                timerForMoveToBroadcasterScreen?.cancel()
                if(mProgressDialog!!.isShowing){
                    mProgressDialog?.dismiss()
                }
                if(!TextUtils.isEmpty(broadcastersData.getNotification_title()))
                    showAlertDialog(this, broadcastersData.getNotification_title(), getString(R.string.btn_ok), this)
            }else if (broadcastersData.getNotification_type() == 3){
                timerForMoveToBroadcasterScreen?.cancel()
                if(mProgressDialog!!.isShowing){
                    mProgressDialog?.dismiss()
                }
                if(!TextUtils.isEmpty(broadcastersData.getNotification_title()))
                    showAlertDialog(this, broadcastersData.getNotification_title(), getString(R.string.btn_ok), this)
            } else if (broadcastersData.getNotification_type() == 2){
                timerForMoveToBroadcasterScreen?.cancel()
                startTimerAfterBroadcasterAcceptRequest(30000)
            }
        }
    }

    // Builds a minutes and seconds picker; the chosen pair sets both the shown duration text and
    // the seconds field.
    private fun openRequestedDurationPicker(){
         val pickerView = MyOptionsPickerView<String>(this)
        var requestedTotalAmount = 0.0
        val minutesList: ArrayList<String> = ArrayList()
        val secondsList: ArrayList<String> = ArrayList()
        // Both wheels offer 0 to 5 in steps of one, then 10 to 60 in steps of five.
        val minutes_list = intArrayOf(0, 1, 2, 3, 4, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60)
        val seconds_list = intArrayOf(0, 1, 2, 3, 4, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60)
        if (minutesList.isNotEmpty()){
            minutesList.clear()
        }
        if (secondsList.isNotEmpty()){
            secondsList.clear()
        }
        for (i in minutes_list.indices){
            // The value 1 gets the singular suffix and every other value the plural one.
            minutesList.add(if (minutes_list[i] ==1) minutes_list[i].toString() + getString(R.string.open_picker_min) else minutes_list[i].toString()+ getString(R.string.open_picker_mins))
        }
        for (i in seconds_list.indices){
            secondsList.add(if (seconds_list[i] ==1) seconds_list[i].toString() + getString(R.string.open_picker_sec) else seconds_list[i].toString()+ getString(R.string.open_picker_secs))
        }
        pickerView.setPicker(minutesList,secondsList,false)
        pickerView.setTitle("Duration")
        pickerView.setCyclic(false, false, false)
        pickerView.setSelectOptions(0,0)
        pickerView.setOnoptionsSelectListener(object : MyOptionsPickerView.OnOptionsSelectListener{
            override fun onOptionsSelect(options: Int, option: Int, time: Int) {
                    // When the minutes label matches the given resource string only the seconds
                    // wheel counts; its number comes from cutting a fixed-length tail off the
                    // label, 9, 8 or 7 characters chosen by the label's length.
                    if (minutesList[options] == getString(R.string.open_picker_mins_match_condition)){
                        edt_seconds.setText(secondsList[option])
                        seconds = if(secondsList[option].length>10){
                            secondsList[option].substring(0,secondsList[option].length-9).toInt()
                        } else if(secondsList[option].length>8){
                            secondsList[option].substring(0,secondsList[option].length-8).toInt()
                        } else{
                            secondsList[option].substring(0,secondsList[option].length-7).toInt()
                        }
                    }else if (secondsList[option] == getString(R.string.open_picker_secd_match_condition)){
                        edt_seconds.setText(minutesList[options])
                        seconds = if(minutesList[options].length>10){
                            TimeUnit.MINUTES.toSeconds(minutesList[options].substring(0,minutesList[options].length-9).toLong()).toInt()
                        } else if(minutesList[options].length>8){
                            TimeUnit.MINUTES.toSeconds(minutesList[options].substring(0,minutesList[options].length-8).toLong()).toInt()
                        } else{
                            TimeUnit.MINUTES.toSeconds(minutesList[options].substring(0,minutesList[options].length-7).toLong()).toInt()
                        }
                    } else if (minutesList[options] == getString(R.string.open_picker_mins_max_match_condition) && secondsList[option] == getString(R.string.open_picker_secd_max_match_condition)){
                          val minSecsToSecsConverion =  if(minutesList[options].length>10){
                           TimeUnit.MINUTES.toSeconds(minutesList[options].substring(0,minutesList[options].length-9).toLong()).toString()
                        } else{
                            TimeUnit.MINUTES.toSeconds(minutesList[options].substring(0,minutesList[options].length-8).toLong()).toString()
                        }
                        var actualSecs = if(secondsList[option].length>10){
                            secondsList[option].substring(0,secondsList[option].length-9)
                        } else{
                            secondsList[option].substring(0,secondsList[option].length-8)
                        }
                        seconds = minSecsToSecsConverion.toInt() + actualSecs.toInt()
                        val secsToMinConversion = TimeUnit.SECONDS.toMinutes(seconds.toLong()).toString() + getString(R.string.open_picker_mins)
                        edt_seconds.setText(secsToMinConversion)

                    }else {
                        // General case: seconds = minutes × 60 + seconds, so 2 minutes and 15
                        // seconds give 120 + 15 = 135. The label text is cut from each wheel's
                        // label separately.
                        val minSecsToSecsConverion =  if(minutesList[options].length>10){
                            TimeUnit.MINUTES.toSeconds(minutesList[options].substring(0,minutesList[options].length-9).toLong()).toString()
                        } else if(minutesList[options].length>8){
                            TimeUnit.MINUTES.toSeconds(minutesList[options].substring(0,minutesList[options].length-8).toLong()).toString()
                        } else{
                            TimeUnit.MINUTES.toSeconds(minutesList[options].substring(0,minutesList[options].length-7).toLong()).toString()
                        }
                        var requestedMin =  if(minutesList[options].length>10){
                            minutesList[options].substring(0,minutesList[options].length-3)
                        } else if(minutesList[options].length>8){
                            minutesList[options].substring(0,minutesList[options].length-4)
                        } else{
                            minutesList[options].substring(0,minutesList[options].length-3)
                        }
                        var requestedSecs =  if(secondsList[option].length>10){
                            secondsList[option].substring(0,secondsList[option].length-4)
                        } else if(secondsList[option].length>8){
                            secondsList[option].substring(0,secondsList[option].length-4)
                        } else{
                            secondsList[option].substring(0,secondsList[option].length-3)
                        }

                        var actualSecs =  if(secondsList[option].length>10){
                            secondsList[option].substring(0,secondsList[option].length-9)
                        } else if(secondsList[option].length>8){
                            secondsList[option].substring(0,secondsList[option].length-8)
                        }else{
                            secondsList[option].substring(0,secondsList[option].length-7)
                        }
                        edt_seconds.setText("$requestedMin , $requestedSecs")
                        seconds = minSecsToSecsConverion.toInt() + actualSecs.toInt()
                }

                if (!TextUtils.isEmpty(edt_seconds.toString())){
                    // Same total rule as the extra-amount watcher: charge 0.10, extra 0.05 and 135
                    // seconds give (0.10 + 0.05) × 135 = 20.25, shown as "$20.25".
                    requestedTotalAmount = if (!TextUtils.isEmpty(edt_extra_amount.text)) {
                        (streamCharge!! + CommonUtils.getDigitsIncludingFractions(edt_extra_amount.text.toString()).toDouble()) * seconds
                    } else {
                        seconds.toDouble() * streamCharge!!
                    }
                    val requestedDurationAmount = numberFormat.format(requestedTotalAmount)
                    tv_final_amount.text = requestedDurationAmount

                } else {
                      tv_seconds_minis.text = null
                      tv_seconds_minis.visibility =  View.GONE
                    if (!TextUtils.isEmpty(edt_extra_amount.text)) {
                        val totalAmount = streamCharge!! + CommonUtils.getDigitsIncludingFractions(edt_extra_amount.text.toString()).toDouble()
                        val amountWithStreamCharge = numberFormat.format(totalAmount)
                        tv_final_amount.text = amountWithStreamCharge
                    } else {

                        val amountWithStreamCharge = numberFormat.format(streamCharge!!)
                        tv_final_amount.text = amountWithStreamCharge
                    }
                }

            }

        })
          pickerView.show()
    }

    private fun playWaitingSound() {
        // Starts the shared player and keeps it looping until stopWaitingSound.
        waitingBroadcasterMp?.start()
        waitingBroadcasterMp?.isLooping = true
    }

    private fun stopWaitingSound() {
        if (waitingBroadcasterMp != null) {
            // Does nothing unless the player is currently playing.
            if (waitingBroadcasterMp?.isPlaying!!) {
                // A stopped player must be prepared again before the next start.
                waitingBroadcasterMp?.stop()
                waitingBroadcasterMp?.prepare()
            }

        }
    }


    private fun startTimerAfterBroadcasterAcceptRequest(remainingMilliseconds: Long) {
        // The timer also serves as the callback for its own alert, so OK on the no-join alert goes
        // back.
        this.startTimerForAccentRequest = object : CountDownTimer(remainingMilliseconds, 1000), DOSLActivity.AlertDialogCallbacks {

            override fun positiveButtonClick() {
                onBackPressed()
            }

            // Only the finish matters; ticks do nothing.
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                stopWaitingSound()
                if (mProgressDialog!!.isShowing) {
                    mProgressDialog?.dismiss()
                }
                // Shown when the 30-second window after a type-2 notification passes.
                showAlertDialog(this@CreateProposalActivity, getString(R.string.viewer_not_able_to_join), getString(R.string.btn_ok), this)
            }
        }
        startTimerForAccentRequest?.start()
    }

    private fun startTimerForBroadcasterAcceptRequest(remainingMilliseconds: Long){
        // Same shape as the timer above but for the 125-second wait started by
        // callCreateProposalAPI; error handling and bus notifications cancel it.
        this.timerForMoveToBroadcasterScreen = object : CountDownTimer(remainingMilliseconds, 1000), DOSLActivity.AlertDialogCallbacks {

            override fun positiveButtonClick() {
                onBackPressed()
            }

            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                stopWaitingSound()
                if (mProgressDialog!!.isShowing) {
                    mProgressDialog?.dismiss()
                }
                showAlertDialog(this@CreateProposalActivity, getString(R.string.viewer_not_able_to_join), getString(R.string.btn_ok), this)
            }
        }
        timerForMoveToBroadcasterScreen?.start()
    }

    // Callback for the alerts shown by getNotificationEvent; OK leaves the screen.
    override fun positiveButtonClick() {

        onBackPressed()
    }


}
