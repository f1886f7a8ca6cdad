/*
 * Robolectric tests of BottomNavigationActivity's tabs against the server from startStub, with the
 * device placed at 18.975, 72.835 before each test. Each test signs in as one of two accounts
 * through signIn and opens the activity. It then waits until the RecyclerView in the current
 * fragment holds the expected number of rows. Row clicks and buttons are checked through the
 * intents the activity starts, which are read one at a time from its shadow. Some tests rebind a
 * row's holder by hand with changed items to check how the adapters reset their views.
 */
package com.pridavan.dosl_live_streaming.bottom_menu

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.library.api.response.app_response.BroadCastListResponse.BroadCastListModel
import com.library.api.response.app_response.GetListOfBroadcastersData
import com.library.api.response.app_response.GetSearchUser
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.bottom_menu.activity.BottomNavigationActivity
import com.pridavan.dosl_live_streaming.bottom_menu.activity.BroadcasterDetailsActivity
import com.pridavan.dosl_live_streaming.bottom_menu.activity.CreateProposalActivity
import com.pridavan.dosl_live_streaming.bottom_menu.activity.EditProfileActivity
import com.pridavan.dosl_live_streaming.bottom_menu.adapters.HistoryAdapter
import com.pridavan.dosl_live_streaming.bottom_menu.adapters.NearByAdapter
import com.pridavan.dosl_live_streaming.bottom_menu.adapters.ScheduledAdapter
import com.pridavan.dosl_live_streaming.brodcastmodule.activities.BroadcasterActivity
import com.pridavan.dosl_live_streaming.placeDevice
import com.pridavan.dosl_live_streaming.signIn
import com.pridavan.dosl_live_streaming.startStub
import com.pridavan.dosl_live_streaming.waitUntil
import kotlinx.android.synthetic.main.activity_bottom_navigation.*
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BottomNavigationActivityTest {
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = startStub()
        placeDevice(18.975, 72.835)
    }

    /**
     * Shutting the server down frees the fixed port from stub.port for the next test's startStub.
     */
    @After
    fun tearDown() = server.shutdown()

    /**
     * With no intent the activity starts from Robolectric's default launch intent; with one, it
     * can read extras such as isfrom_create_proposal.
     */
    private fun open(intent: Intent? = null): BottomNavigationActivity {
        val controller = if (intent == null) Robolectric.buildActivity(BottomNavigationActivity::class.java)
        else Robolectric.buildActivity(BottomNavigationActivity::class.java, intent)
        return controller.setup().get()
    }

    /**
     * The list is looked up anew on each call inside whichever fragment fills fl_container at that
     * moment, so it follows tab changes. It fails with a null error if no fragment is there yet.
     */
    private fun list(activity: BottomNavigationActivity, id: Int = R.id.rv_list) =
        activity.supportFragmentManager.findFragmentById(R.id.fl_container)!!.requireView().findViewById<RecyclerView>(id)

    /**
     * The wait is for an exact child count, so a list that settles on another number fails after
     * waitUntil's five-second timeout instead of passing early.
     */
    private fun rowsOf(activity: BottomNavigationActivity, count: Int, id: Int = R.id.rv_list): RecyclerView {
        waitUntil { list(activity, id).childCount == count }
        return list(activity, id)
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next started
     * screen, and a call with none pending fails.
     */
    private fun started(activity: BottomNavigationActivity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun nearbyRowsOpenAProposalToTheirBroadcaster() {
        signIn()
        val activity = open()
        // With no extras the nearby tab is selected first.
        assertEquals(R.id.nav_nearby, activity.bottom_navigation.selectedItemId)
        val rows = rowsOf(activity, 2)
        assertEquals("Bruno Broadcaster", text(rows.getChildAt(0), R.id.tv_upcoming_holder_name).text.toString())
        // On this row the distance view holds the rating count.
        assertEquals("2 Ratings", text(rows.getChildAt(0), R.id.tv_near_by_distance).text.toString())
        assertEquals(View.GONE, text(rows.getChildAt(1), R.id.tv_upcoming_holder_name).visibility)
        rows.getChildAt(0).performClick()
        val intent = started(activity)
        assertEquals(CreateProposalActivity::class.java.name, intent.component!!.className)
        // The proposal intent carries the whole broadcaster as a parcelable under
        // get_list_of_broadcasters_data.
        val bruno = intent.getParcelableExtra<GetListOfBroadcastersData>("get_list_of_broadcasters_data")!!
        assertEquals("Bruno", bruno.firstName)

        // the ghost row's holder, rebound to a user without a ghost flag, shows that user's picture
        val ghostRow = rows.getChildAt(1)
        val picture = ghostRow.findViewById<ImageView>(R.id.tv_near_by_user_pic)
        // The picture loads asynchronously, so the test waits until a bitmap is set before keeping
        // it for comparison.
        waitUntil { picture.drawable is BitmapDrawable }
        val ghostPicture = (picture.drawable as BitmapDrawable).bitmap
        (rows.adapter as NearByAdapter).bind(rows.getChildViewHolder(ghostRow) as NearByAdapter.NearByListViewHolder,
            bruno.apply { isGhostModeOn = null; profilePicture = "" })
        // The identity check with !== demands a newly loaded bitmap, not just one equal to the
        // ghost picture.
        waitUntil { (picture.drawable as? BitmapDrawable)?.bitmap.let { it != null && it !== ghostPicture } }
    }

    @Test
    fun searchedUsersOpenAProposalWithTheirPlaceWhenShared() {
        signIn()
        val activity = open()
        activity.tv_search_user.performClick()
        // Running the main looper lets the search view open before its field is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val field = activity.findViewById<EditText>(R.id.edt_search_user)
        field.setText("nora")
        // The search action, not the text change alone, is what sends the query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        rowsOf(activity, 1, R.id.rv_search_user).getChildAt(0).performClick()
        var intent = started(activity)
        assertTrue(intent.getBooleanExtra("is_from_search_user", false))
        assertEquals("Nora", intent.getParcelableExtra<GetSearchUser>("SEARCH_USER")!!.firstName)
        // This user's place is not shared, so no coordinates are passed.
        assertFalse(intent.hasExtra("lat"))

        field.setText("bruno@")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The list still holds one row from the previous search, so waiting on the count would
        // pass at once; the wait is on the first row's name instead.
        waitUntil { text(list(activity, R.id.rv_search_user).getChildAt(0), R.id.tv_serach_user_name).text.startsWith("Bruno") }
        list(activity, R.id.rv_search_user).getChildAt(0).performClick()
        intent = started(activity)
        // The expected strings are 18.975 and 72.835 at two decimals.
        assertEquals("18.98", intent.getStringExtra("lat"))
        assertEquals("72.84", intent.getStringExtra("lng"))
    }

    @Test
    fun upcomingRowsStartCancelAndOpenDetails() {
        signIn("bruno@dosl.test", "secret2")
        // The isfrom_create_proposal extra opens the activity on the upcoming tab.
        val activity = open(Intent().putExtra("isfrom_create_proposal", true))
        assertEquals(R.id.nav_upcoming, activity.bottom_navigation.selectedItemId)
        val rows = rowsOf(activity, 2)
        val live = rows.getChildAt(0)
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.btn_upcoming_start).visibility)
        live.findViewById<View>(R.id.btn_upcoming_start).performClick()
        // The stream screen is not started synchronously by the click, so the test waits until an
        // intent is pending before reading it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val stream = started(activity)
        assertEquals(BroadcasterActivity::class.java.name, stream.component!!.className)
        assertEquals("b100000003", stream.getStringExtra("stream_id"))

        // A click on the row itself, not on its button, opens details with the broadcast as a
        // parcelable.
        rows.getChildAt(0).performClick()
        assertEquals("b100000003", started(activity).getParcelableExtra<BroadCastListModel>("broadcastmodel")!!.id)

        val scheduled = rows.getChildAt(1)
        assertEquals(View.VISIBLE, scheduled.findViewById<View>(R.id.btn_upcoming_cancle).visibility)
        // Cancelling should drop the row, so the list is expected to shrink from two rows to one.
        scheduled.findViewById<View>(R.id.btn_upcoming_cancle).performClick()
        rowsOf(activity, 1)
        assertTrue(server.requestCount > 0)
    }

    @Test
    fun historyRowsOpenDetailsInHistoryMode() {
        signIn()
        val activity = open()
        // Setting selectedItemId switches tabs the same way a tap on the menu does.
        activity.bottom_navigation.selectedItemId = R.id.nav_history
        val rows = rowsOf(activity, 2)
        assertEquals("Bruno Broadcaster", text(rows.getChildAt(0), R.id.tv_history_holder_name).text.toString())
        rows.getChildAt(0).performClick()
        val intent = started(activity)
        assertEquals(BroadcasterDetailsActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("isfrom_history", false))
        assertEquals("b100000001", intent.getParcelableExtra<BroadCastListModel>("broadcastmodel")!!.id)

        // The profile item opens EditProfileActivity instead of a tab, so the selection stays on
        // history.
        activity.bottom_navigation.selectedItemId = R.id.nav_profile
        assertEquals(EditProfileActivity::class.java.name, started(activity).component!!.className)
        assertEquals(R.id.nav_history, activity.bottom_navigation.selectedItemId)
    }

    /**
     * Opens a fresh activity so that its lists load for whichever account signed in last.
     */
    private fun tab(tab: Int, count: Int): RecyclerView {
        val activity = open()
        activity.bottom_navigation.selectedItemId = tab
        return rowsOf(activity, count)
    }

    /** Which of start, cancel (with its label) and watch live a row shows. */
    private fun buttons(row: View) = listOf(R.id.btn_upcoming_start, R.id.btn_upcoming_cancle, R.id.btn_upcoming_watch_live)
        .filter { row.findViewById<View>(it).visibility == View.VISIBLE }
        .joinToString { row.findViewById<TextView>(it).text.toString() }

    @Test
    fun upcomingButtonsFollowStatusAndSide() {
        signIn()
        // For the first account, upcoming shows three rows: one with no buttons, one with watch
        // live, and one with cancel.
        var list = tab(R.id.nav_upcoming, 3)
        assertEquals("", buttons(list.getChildAt(0)))
        assertEquals("Watch live", buttons(list.getChildAt(1)))
        assertEquals(View.GONE, text(list.getChildAt(1), R.id.tv_upcoming_holder_name).visibility)
        assertEquals("Cancel", buttons(list.getChildAt(2)))
        assertEquals("Bruno Broadcaster", text(list.getChildAt(2), R.id.tv_upcoming_holder_name).text.toString())
        // the watch-live row's holder, rebound to a stream that is not live, shows no button
        (list.adapter as ScheduledAdapter).onBindViewHolder(list.getChildViewHolder(list.getChildAt(1)) as ScheduledAdapter.UpcomingListViewHolder, 0)
        assertEquals("", buttons(list.getChildAt(1)))

        // For the second account, the same tab lists two rows that show Start and Cancel.
        signIn("bruno@dosl.test", "secret2")
        list = tab(R.id.nav_upcoming, 2)
        assertEquals("Start", buttons(list.getChildAt(0)))
        assertEquals("Cancel", buttons(list.getChildAt(1)))
    }

    @Test
    fun historyAmountsArePaidEarnedOrCanceled() {
        signIn("bruno@dosl.test", "secret2")
        // The second account's history has one row, earned and with a tip status.
        val history = tab(R.id.nav_history, 1)
        val row = history.getChildAt(0)
        assertEquals("$7.40", text(row, R.id.tv_history_amount_bold).text.toString())
        assertEquals("Earned", text(row, R.id.tv_history_amount_status).text.toString())
        assertEquals(View.VISIBLE, text(row, R.id.tv_tip_status).visibility)
        // the same holder, rebound to an item without its user and with an unlisted status, shows no amount
        val adapter = history.adapter as HistoryAdapter
        // The adapter's own item is changed in place, so the rebind that follows reads the cleared
        // user and the empty status.
        adapter.currentList!![0]!!.apply { user = null; status = "" }
        adapter.onBindViewHolder(history.getChildViewHolder(row) as HistoryAdapter.HistoryListViewHolder, 0)
        assertEquals(View.GONE, text(row, R.id.tv_history_amount_bold).visibility)
        assertEquals(View.GONE, text(row, R.id.tv_history_amount_status).visibility)

        // The first account sees the paying side: $8.00 paid with no tip status, and a canceled
        // row that shows its label in the normal amount view without a holder name.
        signIn()
        val rows = tab(R.id.nav_history, 2)
        assertEquals("$8.00", text(rows.getChildAt(0), R.id.tv_history_amount_bold).text.toString())
        assertEquals("Paid", text(rows.getChildAt(0), R.id.tv_history_amount_status).text.toString())
        assertEquals(View.GONE, text(rows.getChildAt(0), R.id.tv_tip_status).visibility)
        assertEquals("Canceled", text(rows.getChildAt(1), R.id.tv_history_amount_normal).text.toString())
        assertEquals(View.GONE, text(rows.getChildAt(1), R.id.tv_history_holder_name).visibility)
    }
}
