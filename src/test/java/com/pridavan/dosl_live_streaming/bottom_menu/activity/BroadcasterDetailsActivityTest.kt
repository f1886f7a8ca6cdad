/*
 * Robolectric tests of BroadcasterDetailsActivity for both sides of a broadcast, against the
 * server from startStub. Each test signs in and fetches a broadcast through the app's ApiManager,
 * so the model matches what the signed-in account receives. It then opens the screen with that
 * model as the broadcastmodel extra and waits until the rating text is filled. Dialogs are
 * answered through confirm. Network effects are checked on screen or through request bodies read
 * with requestTo.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.library.General
import com.library.api.response.app_response.BroadCastListResponse.BroadCastListModel
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.alertMessage
import com.pridavan.dosl_live_streaming.brodcastmodule.activities.BroadcasterActivity
import com.pridavan.dosl_live_streaming.record_live_streaming.service.DownloadFilesService
import com.pridavan.dosl_live_streaming.requestTo
import com.pridavan.dosl_live_streaming.settle
import com.pridavan.dosl_live_streaming.signIn
import com.pridavan.dosl_live_streaming.snackbarText
import com.pridavan.dosl_live_streaming.startStub
import com.pridavan.dosl_live_streaming.waitUntil
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BroadcasterDetailsActivityTest {
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = startStub()
    }

    @After
    fun tearDown() = server.shutdown()

    /** The broadcast as the signed-in user's list hands it to the details screen. */
    private fun broadcast(id: String): BroadCastListModel {
        var model: BroadCastListModel? = null
        // Only a success sets model; any other outcome leaves it null until waitUntil times out
        // after five seconds.
        General.getInstance().appComponent.provideApiManager().getBroadcastDetails(id).subscribe { model = it.getBroadCastListListData }
        waitUntil { model != null }
        return model!!
    }

    private fun open(intent: Intent): BroadcasterDetailsActivity {
        val activity = Robolectric.buildActivity(BroadcasterDetailsActivity::class.java, intent).setup().get()
        // Waiting on a non-empty rating keeps the assertions from reading the screen before its
        // data is filled in.
        waitUntil { text(activity, R.id.tv_broadcaster_rating).isNotEmpty() }
        return activity
    }

    private fun open(model: BroadCastListModel, history: Boolean = false) = open(Intent().putExtra("broadcastmodel", model).putExtra("isfrom_history", history))

    private fun text(activity: BroadcasterDetailsActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun visible(activity: BroadcasterDetailsActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private fun confirm() {
        // The first settle lets the dialog opened by the click appear before it is fetched as the
        // latest one.
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the dialog hands the click on through the main looper
        settle()
    }

    @Test
    fun completedBroadcastShowsItsInvoiceToTheBroadcaster() {
        signIn("bruno@dosl.test", "secret2")
        val activity = open(broadcast("b100000001"))
        assertEquals("Broadcast ID: b100000001", text(activity, R.id.tv_broadcaster_id))
        assertEquals("Sunset at the beach", text(activity, R.id.tv_desc_detail))
        assertEquals("Juhu Beach", text(activity, R.id.tv_broadcaster_location_detail))
        assertEquals("2 Minutes", text(activity, R.id.tv_requested_broadcast_duration))
        assertEquals("Vera Viewer", text(activity, R.id.tv_broadcaster_name))
        assertEquals("Viewer's profile", text(activity, R.id.tv_broadcast_profile))
        assertEquals("1 Ratings", text(activity, R.id.tv_broadcaster_rating))
        // Worked invoice for the broadcaster: the viewer's $7.20 charge less the $1.80 fee, a
        // quarter of it, gives the $5.40 total. Adding the $2.00 tip gives $7.40 earned.
        assertEquals("$0.05/sec", text(activity, R.id.tv_broadcast_charge))
        assertEquals("$0.01/sec", text(activity, R.id.tv_invoice_extra_charge))
        assertEquals("-$1.80", text(activity, R.id.tv_dosl_fees_charge))
        assertEquals("$5.40", text(activity, R.id.tv_invoice_total_charge))
        assertEquals("$2.00", text(activity, R.id.tv_tip_charge))
        assertEquals("$7.40", text(activity, R.id.tv_invoice_total_amount_charge))
        assertEquals("Amount earned", text(activity, R.id.tv_invoice_total_amount))
        assertEquals("Download", text(activity, R.id.tv_broadcast_download))
        assertTrue(!visible(activity, R.id.tv_download_note))
    }

    @Test
    fun feeTipAndStatusRulesFollowTheSide() {
        signIn()
        val completed = broadcast("b100000001")
        var activity = open(completed)
        // The viewer sees no fee and the full $7.20. With the $2.00 tip added, the total is $9.20
        // paid.
        assertTrue(!visible(activity, R.id.tv_dosl_fees_charge))
        assertEquals("$7.20", text(activity, R.id.tv_invoice_total_charge))
        assertEquals("$9.20", text(activity, R.id.tv_invoice_total_amount_charge))
        assertEquals("Amount paid", text(activity, R.id.tv_invoice_total_amount))
        assertEquals("Broadcaster's profile", text(activity, R.id.tv_broadcast_profile))

        signIn("bruno@dosl.test", "secret2")
        // copy changes only the local model; nothing here is sent back to the server.
        activity = open(broadcast("b100000001").copy(isAdvertiseWatched = true, tip = 0.0, requestedDuration = 3725))
        // 3725 seconds is 62 × 60 + 5, so the duration reads 62 minutes and 5 seconds.
        assertEquals("62 Minutes, 5 Seconds", text(activity, R.id.tv_requested_broadcast_duration))
        // With the advertisement watched, the fee is $0.72, a tenth of $7.20, which leaves $6.48.
        // The changed duration does not change the $7.20 base.
        assertEquals("-$0.72", text(activity, R.id.tv_dosl_fees_charge))
        assertEquals("$6.48", text(activity, R.id.tv_invoice_total_charge))
        // A zero tip hides the tip line.
        assertTrue(!visible(activity, R.id.tv_tip_charge))
        assertEquals("Amount earned", text(activity, R.id.tv_invoice_total))
        activity.findViewById<View>(R.id.tv_broadcast_download).performClick()
        // For the broadcaster, the download click shows the download_min_balance message in a
        // snackbar.
        assertEquals(activity.getString(R.string.download_min_balance), snackbarText(activity))

        signIn()
        activity = open(broadcast("b100000004"))
        // For this broadcast the screen shows neither the invoice heading, nor the total, nor the
        // other party's name.
        assertTrue(!visible(activity, R.id.tv_broadcaster_invoice) && !visible(activity, R.id.tv_invoice_total))
        assertTrue(!visible(activity, R.id.tv_broadcaster_name))
    }

    @Test
    fun blockAndUnblockTheOtherPartyInHistory() {
        signIn()
        var activity = open(broadcast("b100000001"), history = true)
        // In history mode, block shows first and unblock stays hidden.
        assertTrue(visible(activity, R.id.tv_block_content_provider) && !visible(activity, R.id.tv_unblock_content_provider))
        activity.findViewById<View>(R.id.tv_block_content_provider).performClick()
        assertEquals("Do you want to block Bruno Broadcaster?", alertMessage())
        confirm()
        waitUntil { visible(activity, R.id.tv_unblock_content_provider) }
        assertTrue(!visible(activity, R.id.tv_block_content_provider))

        // A newly opened screen already shows unblock, so the block outlasts the activity that
        // made it.
        activity = open(broadcast("b100000001"), history = true)
        waitUntil { visible(activity, R.id.tv_unblock_content_provider) }
        activity.findViewById<View>(R.id.tv_unblock_content_provider).performClick()
        confirm()
        waitUntil { visible(activity, R.id.tv_block_content_provider) }
    }

    @Test
    fun startOpensTheLiveScreenOnlyWhenTheBroadcastIsReady() {
        signIn("bruno@dosl.test", "secret2")
        // A notification passes only the stream id, with no model, and the screen still loads and
        // shows start and cancel.
        var activity = open(Intent().putExtra("is_from_notification", true).putExtra("stream_id", "b100000003"))
        assertTrue(visible(activity, R.id.ll_start_cancle))
        activity.findViewById<View>(R.id.tv_start_event).performClick()
        // After starting the live screen, the details screen finishes itself.
        waitUntil { activity.isFinishing }
        val live = shadowOf(activity).nextStartedActivity
        assertEquals(BroadcasterActivity::class.java.name, live.component!!.className)
        assertEquals("b100000003", live.getStringExtra("stream_id"))
        // The recorded intent is replayed to build BroadcasterActivity, whose info text must
        // contain the stream id.
        val stream = Robolectric.buildActivity(BroadcasterActivity::class.java, live).setup().get()
        assertTrue(stream.findViewById<TextView>(R.id.tv_stream_info).text.contains("b100000003"))

        activity = open(broadcast("b100000002"))
        activity.findViewById<View>(R.id.tv_start_event).performClick()
        // This broadcast is not ready, so start shows an alert instead of opening the live screen.
        waitUntil { alertMessage() == "This broadcast is not ready to begin" }
        activity.findViewById<View>(R.id.tv_cancle_event).performClick()
        // Cancel is expected to post status=cancel to respondProposal; requestTo reads the body
        // from a copy.
        assertTrue(requestTo(server, "/v8/api/respondProposal").contains("status=cancel"))
        waitUntil { activity.isFinishing }
    }

    @Test
    fun viewerDownloadsTheRecordingAfterConfirmingTheCharge() {
        signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers 50000 free and available blocks out of 100000 for external storage, so any
        // free-space query there sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000)
        val activity = open(broadcast("b100000001"))
        activity.findViewById<View>(R.id.tv_broadcast_download).performClick()
        assertEquals(activity.getString(R.string.download_confirmation), alertMessage())
        confirm()
        // requestTo takes requests in arrival order and discards the ones it skips, so this call
        // must come before the one for the recording below.
        requestTo(server, "/v8/api/downloadRecordingRequestForViewer")
        waitUntil { text(activity, R.id.tv_broadcast_download) == activity.getString(R.string.download_status_under_process) }
        // Robolectric records started services without running them, so the test builds
        // DownloadFilesService from the recorded intent and runs a single start command.
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        Robolectric.buildService(DownloadFilesService::class.java, service).create().startCommand(0, 1)
        waitUntil { text(activity, R.id.tv_broadcast_download) == activity.getString(R.string.download_status_not_available) }
        // The file is expected in the app's external movies folder, named after the broadcast id.
        val file = File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES), "b100000001.mp4")
        assertEquals("Recording of broadcast b100000001: Sunset at the beach", file.readText())
        assertTrue(requestTo(server, "/v8/api/downloadLiveStreamVideoRecording").contains("type=0"))
        // The wallet is read back through a fresh details call once the download has gone through.
        assertEquals(18.0, broadcast("b100000001").user!!.wallet!!, 0.001)
    }
}
