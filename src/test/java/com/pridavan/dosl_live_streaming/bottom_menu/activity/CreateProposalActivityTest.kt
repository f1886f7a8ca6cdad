/*
 * Drives the proposal screen on Robolectric the way a user would. Each test opens the screen with
 * one of several source intents, picks a duration on the two-wheel picker and fills in the
 * description. Some tests also schedule a place and time, then tap send and check the body that
 * the mock server recorded. Before every test the server is started, the device is placed near the
 * nearby broadcaster and a session is signed in; after it the server is shut down. The helpers
 * build on each other: open waits for startup loading, sendNow chains open, pickDuration and the
 * send tap, and progressDialog reads whichever wait dialog was shown last.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.library.General
import com.library.api.response.app_response.GetListOfBroadcastersData
import com.library.api.response.app_response.GetSearchUser
import com.library.api.response.app_response.LocationData
import com.library.api.response.app_response.TrendingResponse
import com.library.api.response.others.BroadcasterBusData
import com.library.ui.widget.CustomProgressDialog
import com.pridavan.dosl_live_streaming.PlacesGeocoder
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.alertMessage
import com.pridavan.dosl_live_streaming.bottom_menu.model.BroadcasterData
import com.pridavan.dosl_live_streaming.placeDevice
import com.pridavan.dosl_live_streaming.requestTo
import com.pridavan.dosl_live_streaming.settle
import com.pridavan.dosl_live_streaming.signIn
import com.pridavan.dosl_live_streaming.snackbarText
import com.pridavan.dosl_live_streaming.startStub
import com.pridavan.dosl_live_streaming.stub.StubServer
import com.pridavan.dosl_live_streaming.utils.pickerview.MyOptionsPickerView
import com.pridavan.dosl_live_streaming.waitUntil
import kotlinx.android.synthetic.main.activity_create_proposal.*
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlacesGeocoder::class])
class CreateProposalActivityTest {
    private lateinit var server: MockWebServer
    /**
     * The coordinates are in longitude, latitude order, the same order the sent body is later
     * checked for as [72.84,18.98], and they lie close to where setUp places the device.
     */
    private val bruno = GetListOfBroadcastersData(StubServer.encrypt("u2"), "Bruno", "Broadcaster", "", false, 2, 4.5, LocationData(listOf(72.84, 18.98)))

    @Before
    fun setUp() {
        server = startStub()
        placeDevice(18.975, 72.835)
        signIn()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun open(intent: Intent): CreateProposalActivity {
        val activity = Robolectric.buildActivity(CreateProposalActivity::class.java, intent).setup().get()
        // Waiting until the charge line has text means every price asserted later is computed from
        // a loaded rate rather than an empty one.
        waitUntil { activity.tv_live_stream_charge.text.isNotEmpty() }
        return activity
    }

    private fun fromNearby() = open(Intent().putExtra("get_list_of_broadcasters_data", bruno))

    /** Picks a duration on the picker's two wheels, as a user does, and confirms. */
    private fun pickDuration(activity: CreateProposalActivity, minutes: Int, seconds: Int) {
        activity.edt_seconds.performClick()
        // Tapping the duration field shows the picker as a dialog, so the latest dialog is the
        // picker just opened.
        val picker = ShadowDialog.getLatestDialog() as MyOptionsPickerView<*>
        // These are the values each wheel offers, in wheel order. NumberPicker.value takes a
        // position, so indexOf turns minutes or seconds into one; for example, 30 becomes position
        // 10. A value not in this list gives -1, so only listed values can be picked.
        val wheels = listOf(0, 1, 2, 3, 4, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60)
        picker.findViewById<NumberPicker>(R.id.np_option_first).value = wheels.indexOf(minutes)
        picker.findViewById<NumberPicker>(R.id.np_option_second).value = wheels.indexOf(seconds)
        picker.findViewById<View>(R.id.btn_picker_submit).performClick()
    }

    /** Opens the location row and answers it as LocationScheduleActivity does; gives the intent that opened it. */
    private fun pickLocation(activity: CreateProposalActivity, latitude: Double, longitude: Double, name: String): Intent {
        // The first row of the schedule list is the location row; tapping it starts the picker
        // screen for a result.
        activity.rv_schedule_location.getChildAt(0).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LocationScheduleActivity::class.java.name, picker.intent.component!!.className)
        // The extras are the ones LocationScheduleActivity puts in its own result, so the screen
        // handles this as a place chosen there.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("lat", latitude).putExtra("lng", longitude)
            .putExtra("intent_location_name", name).putExtra("isfrom_location_schedule", true))
        return picker.intent
    }

    /** Sends a one-minute proposal to the nearby broadcaster now; the screen then waits for an answer. */
    private fun sendNow(): CreateProposalActivity {
        val activity = fromNearby()
        pickDuration(activity, 1, 0)
        activity.edt_description.setText("Show me the sea")
        activity.btn_send_proposal.performClick()
        // requestTo is given the path the send posts to, and settle follows it so the caller finds
        // the screen in its waiting state.
        requestTo(server, "/v8/api/createProposal")
        settle()
        return activity
    }

    /**
     * Each sendNow opens a new screen with its own wait dialog, so the one shown last belongs to
     * the newest screen; last throws if no such dialog was ever shown.
     */
    private fun progressDialog() = ShadowDialog.getShownDialogs().filterIsInstance<CustomProgressDialog>().last()

    @Test
    fun opensFromEachSourceWithNameOrGhostMode() {
        // From the nearby list the screen shows the full name and the rate as "$0.05/sec".
        var activity = fromNearby()
        assertEquals("Bruno Broadcaster", activity.tv_user_name.text.toString())
        assertEquals("$0.05/sec", activity.tv_live_stream_charge.text.toString())

        // From the map info window, with a BroadcasterData whose last flag is true, the name row
        // is hidden altogether.
        activity = open(Intent().putExtra("isfrom_infowindow", true)
            .putExtra("get_list_of_broadcasters_data", BroadcasterData(StubServer.encrypt("u3"), "Greta", "Ghost", "", LocationData(listOf(72.85, 18.99)), true)))
        assertEquals(View.GONE, activity.tv_user_name.visibility)

        // From trending, the name joins the first and last names given, and both the description
        // and the schedule rows are hidden.
        activity = open(Intent().putExtra("is_from_trending", true).putExtra("broadcaster_data",
            TrendingResponse.AllTrendingRequest("t1", "Show the harbour", TrendingResponse.TrendingBroadcaster(StubServer.encrypt("u2"), "Bruno", "B"), LocationData(listOf(72.84, 18.98)))))
        assertEquals("Bruno B", activity.tv_user_name.text.toString())
        assertEquals(View.GONE, activity.ll_create_proposal_decription.visibility)
        assertEquals(View.GONE, activity.switch_schedule_status.visibility)

        // From a search result the proposal must be scheduled: the switch is on and locked, and a
        // not-available note shows.
        activity = open(Intent().putExtra("is_from_search_user", true).putExtra("SEARCH_USER", GetSearchUser(StubServer.encrypt("u4"), "Nora", "Nomad")))
        assertTrue(activity.switch_schedule_status.isChecked)
        assertFalse(activity.switch_schedule_status.isClickable)
        assertEquals(View.VISIBLE, activity.tv_broadcaster_not_available.visibility)
    }

    @Test
    fun durationPickerAndExtraAmountMakeTheTotal() {
        val activity = fromNearby()
        // Each case holds minutes, seconds and the label the field should show. For example, 60
        // minutes plus 60 seconds reads "61 Minutes", and a mixed value reads "1 Min , 1 Sec".
        val cases = listOf(Triple(0, 30, "30 Seconds"), Triple(5, 0, "5 Minutes"), Triple(60, 60, "61 Minutes"), Triple(1, 1, "1 Min , 1 Sec"))
        // The total is these seconds times the 0.05 rate; for example, 3660 * 0.05 = 183, shown as
        // "$183.00".
        val expectedSeconds = listOf(30, 300, 3660, 61)
        cases.forEachIndexed { i, (minutes, seconds, text) ->
            pickDuration(activity, minutes, seconds)
            assertEquals(text, activity.edt_seconds.text.toString())
            assertEquals(String.format("$%,.2f", expectedSeconds[i] * 0.05), activity.tv_final_amount.text.toString())
        }
        // The last pick was 61 seconds, so with 0.25 extra the total is 61 * (0.05 + 0.25) =
        // 18.30. The extra field itself is rewritten with a dollar sign and "/sec".
        activity.edt_extra_amount.setText("0.25")
        assertEquals("$0.25/sec", activity.edt_extra_amount.text.toString())
        assertEquals("$18.30", activity.tv_final_amount.text.toString())
    }

    @Test
    fun validationMessagesComeInOrder() {
        // Each tap shows only the first unmet rule, so fixing one at a time walks the messages in
        // order. The order is: no duration, under the minimum, no description, schedule without a
        // place, and finally a place alone still not enough.
        val activity = fromNearby()
        activity.btn_send_proposal.performClick()
        assertEquals(activity.getString(R.string.validation_empty_stream_seconds), snackbarText(activity))
        // 4 seconds is below the minimum, while the 30 seconds picked next passes.
        pickDuration(activity, 0, 4)
        activity.btn_send_proposal.performClick()
        assertEquals(activity.getString(R.string.min_seconds), snackbarText(activity))
        pickDuration(activity, 0, 30)
        activity.btn_send_proposal.performClick()
        assertEquals(activity.getString(R.string.proposal_description), snackbarText(activity))
        activity.edt_description.setText("Show me the sea")
        activity.switch_schedule_status.isChecked = true
        activity.btn_send_proposal.performClick()
        assertEquals(activity.getString(R.string.please_select_location), snackbarText(activity))
        // Runs queued main-thread work before the location row is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        pickLocation(activity, 18.92, 72.83, "Gateway of India")
        activity.btn_send_proposal.performClick()
        assertEquals(activity.getString(R.string._error_please_select_location), snackbarText(activity))
    }

    @Test
    fun sendNowWaitsForTheBroadcasterAndCanBeCanceled() {
        val activity = fromNearby()
        pickDuration(activity, 1, 0)
        // The extra 0.01 per second shows up in the body as extra_cost_per_second.
        activity.edt_extra_amount.setText("0.01")
        activity.edt_description.setText("Show me the sea")
        // a tap whose place lookup fails sends nothing and leaves the button working
        PlacesGeocoder.unavailable = true
        activity.btn_send_proposal.performClick()
        PlacesGeocoder.unavailable = false
        activity.btn_send_proposal.performClick()
        val sent = requestTo(server, "/v8/api/createProposal")
        // A one-minute pick is sent as 60.0 seconds and is_schedule goes as the string "false".
        // The broadcaster id is Bruno's encrypted id, and the coordinates are Bruno's, not the
        // device's.
        assertTrue(sent, sent.contains("\"broadcaster_id\":\"${bruno.id}\"") && sent.contains("\"requested_duration\":60.0")
            && sent.contains("\"extra_cost_per_second\":0.01") && sent.contains("\"is_schedule\":\"false\"")
            && sent.contains("\"broadcast_location_name\":\"Colaba, Mumbai\"") && sent.contains("[72.84,18.98]"))
        settle()
        val waiting = progressDialog()
        assertTrue(waiting.isShowing)
        // Cancelling from the wait dialog posts respondProposal with status=cancel as a form
        // field. The screen then finishes and the dialog is dismissed.
        waiting.findViewById<View>(R.id.tv_cancle_broadcast).performClick()
        assertTrue(requestTo(server, "/v8/api/respondProposal").contains("status=cancel"))
        waitUntil { activity.isFinishing }
        assertFalse(waiting.isShowing)
    }

    @Test
    fun notificationEventsTimersAndNetworkLossEndTheWait() {
        // Events are posted straight to the app component's bus, as the screen would get them
        // while it waits.
        val bus = General.getInstance().appComponent.provideBus()
        var activity = sendNow()
        // An event with code 3 shows its own text in an alert and closes the wait dialog.
        bus.post(BroadcasterBusData(3, "Bruno declined your proposal"))
        assertEquals("Bruno declined your proposal", alertMessage())
        assertFalse(progressDialog().isShowing)

        activity = sendNow()
        bus.post(BroadcasterBusData(2, "Bruno accepted"))
        // After an event with code 2 the screen still ends the wait by itself. Advancing the
        // paused main looper 31 seconds runs its delayed work, and the viewer-could-not-join alert
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(activity.getString(R.string.viewer_not_able_to_join), alertMessage())

        activity = sendNow()
        val app = RuntimeEnvironment.getApplication()
        // With no active network and the connectivity broadcast sent, the screen shows the
        // disconnected alert and drops the wait dialog.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertEquals(activity.getString(R.string.network_disconnected), alertMessage())
        assertFalse(progressDialog().isShowing)
        // Idling 126 seconds more still ends in the viewer-could-not-join alert, even after the
        // network loss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(126))
        assertEquals(activity.getString(R.string.viewer_not_able_to_join), alertMessage())
    }

    @Test
    fun scheduledProposalToASearchedUserOpensUpcoming() {
        // The device's place and the place picked below share a name, so the body's location name
        // is Dadar, Mumbai either way.
        placeDevice(18.93, 72.83, "Dadar, Mumbai")
        val activity = open(Intent().putExtra("is_from_search_user", true).putExtra("SEARCH_USER", GetSearchUser(StubServer.encrypt("u4"), "Nora", "Nomad")))
        pickDuration(activity, 2, 0)
        activity.edt_description.setText("Evening walk")
        // The picker screen is opened with the device's latitude, which the intent returned by
        // pickLocation shows.
        assertEquals(18.93, pickLocation(activity, 18.93, 72.83, "Dadar, Mumbai").getDoubleExtra("lat", 0.0), 0.0001)
        // Once a place is set, a second row appears; after the date and time are chosen, it shows
        // them.
        waitUntil { activity.rv_schedule_location.childCount == 2 }
        activity.rv_schedule_location.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // onDateSet takes a month counted from 0, so 0 is January; Joda's DateTime below counts
        // from 1, so both name the same day.
        activity.onDateSet(null, 2027, 0, 31)
        shadowOf(Looper.getMainLooper()).idle()
        // 18:30 on the 24-hour clock shows as 06:30 PM.
        activity.onTimeSet(null, 18, 30, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Jan 31,2027 06:30 PM", activity.rv_schedule_location.getChildAt(1).findViewById<TextView>(R.id.tv_schedule_value).text)
        activity.btn_send_proposal.performClick()
        val sent = requestTo(server, "/v8/api/createProposal")
        assertTrue(sent, sent.contains("\"is_schedule\":\"true\"") && sent.contains("\"broadcast_location_name\":\"Dadar, Mumbai\"")
            && sent.contains("\"requested_schedule_time\":\"${DateTime(2027, 1, 31, 18, 30).withZone(DateTimeZone.UTC)}\"") && sent.contains("\"cost_per_second\":0.05"))
        // A scheduled proposal doesn't wait for an answer: the screen finishes and opens the main
        // screen with isfrom_create_proposal set.
        waitUntil { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BottomNavigationActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isfrom_create_proposal", false))
    }
}
