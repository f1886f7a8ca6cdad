package com.pridavan.dosl_live_streaming.bottom_menu

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.bottom_menu.activity.BottomNavigationActivity
import com.pridavan.dosl_live_streaming.placeDevice
import com.pridavan.dosl_live_streaming.signIn
import com.pridavan.dosl_live_streaming.startStub
import com.pridavan.dosl_live_streaming.waitUntil
import kotlinx.android.synthetic.main.activity_bottom_navigation.*
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The rows' rules as the lists show the stub's broadcasts: ghost mode, buttons by status, amounts by side. */
@RunWith(RobolectricTestRunner::class)
class AdapterRowRulesTest {
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = startStub()
        placeDevice(18.975, 72.835)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun rows(tab: Int, count: Int): RecyclerView {
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, Intent()).setup().get()
        activity.bottom_navigation.selectedItemId = tab
        val list = { activity.supportFragmentManager.findFragmentById(R.id.fl_container)!!.requireView().findViewById<RecyclerView>(R.id.rv_list) }
        waitUntil { list().childCount == count }
        return list()
    }

    /** Which of start, cancel (with its label) and watch live a row shows. */
    private fun buttons(row: View) = listOf(R.id.btn_upcoming_start, R.id.btn_upcoming_cancle, R.id.btn_upcoming_watch_live)
        .filter { row.findViewById<View>(it).visibility == View.VISIBLE }
        .joinToString { row.findViewById<TextView>(it).text.toString() }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)

    @Test
    fun upcomingButtonsFollowStatusAndSide() {
        signIn()
        var list = rows(R.id.nav_upcoming, 3)
        assertEquals("", buttons(list.getChildAt(0)))
        assertEquals("Watch live", buttons(list.getChildAt(1)))
        assertEquals(View.GONE, text(list.getChildAt(1), R.id.tv_upcoming_holder_name).visibility)
        assertEquals("Cancel", buttons(list.getChildAt(2)))
        assertEquals("Bruno Broadcaster", text(list.getChildAt(2), R.id.tv_upcoming_holder_name).text.toString())

        signIn("bruno@dosl.test", "secret2")
        list = rows(R.id.nav_upcoming, 2)
        assertEquals("Start", buttons(list.getChildAt(0)))
        assertEquals("Cancel", buttons(list.getChildAt(1)))
    }

    @Test
    fun historyAmountsArePaidEarnedOrCanceled() {
        signIn("bruno@dosl.test", "secret2")
        val row = rows(R.id.nav_history, 1).getChildAt(0)
        assertEquals("$7.40", text(row, R.id.tv_history_amount_bold).text.toString())
        assertEquals("Earned", text(row, R.id.tv_history_amount_status).text.toString())
        assertEquals(View.VISIBLE, text(row, R.id.tv_tip_status).visibility)

        signIn()
        val rows = rows(R.id.nav_history, 2)
        assertEquals("$8.00", text(rows.getChildAt(0), R.id.tv_history_amount_bold).text.toString())
        assertEquals("Paid", text(rows.getChildAt(0), R.id.tv_history_amount_status).text.toString())
        assertEquals(View.GONE, text(rows.getChildAt(0), R.id.tv_tip_status).visibility)
        assertEquals("Canceled", text(rows.getChildAt(1), R.id.tv_history_amount_normal).text.toString())
        assertEquals(View.GONE, text(rows.getChildAt(1), R.id.tv_history_holder_name).visibility)
    }
}
