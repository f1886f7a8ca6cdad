/*
 * Tests the sign-in screen against the mock server, reading the session through the preference
 * helper taken from the app component. A good sign-in must store the login flag, the encrypted
 * user id and a token, and open the main screen. Blank fields and a refused password keep the
 * screen open, and a stored login flag skips the screen.
 */
package com.pridavan.dosl_live_streaming.login

import com.library.General
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.bottom_menu.activity.BottomNavigationActivity
import com.pridavan.dosl_live_streaming.alertMessage
import com.pridavan.dosl_live_streaming.snackbarText
import com.pridavan.dosl_live_streaming.startStub
import com.pridavan.dosl_live_streaming.stub.StubServer
import com.pridavan.dosl_live_streaming.waitUntil
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var server: MockWebServer
    /**
     * Taken from the app component, so it sees what the screen writes.
     */
    private val prefs = General.getInstance().appComponent.providePrefUtils()

    @Before
    fun setUp() {
        server = startStub()
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun signInReachesTheMainScreenAndStoresTheSession() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.edt_email.setText("viewer@dosl.test")
        activity.edt_password.setText("secret1")
        activity.btn_login.performClick()
        waitUntil { activity.isFinishing }
        assertEquals(BottomNavigationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(prefs.getBoolean("is_login"))
        // The stored user id is the encrypted form from StubServer.encrypt, not the raw u1.
        assertEquals(StubServer.encrypt("u1"), prefs.getString("user_id"))
        assertTrue(prefs.getString("access_token").isNotEmpty())
    }

    @Test
    fun emptyFieldsAndRefusalsShowMessages() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.btn_login.performClick()
        // Email is checked before password, and each tap shows only the first missing field.
        assertEquals(activity.getString(R.string.validation_empty_email), snackbarText(activity))
        activity.edt_email.setText("viewer@dosl.test")
        activity.btn_login.performClick()
        assertEquals(activity.getString(R.string.validation_empty_password), snackbarText(activity))
        activity.edt_password.setText("wrong")
        activity.btn_login.performClick()
        // The refusal text comes from the server's reply and appears in an alert; waitUntil covers
        // the network round trip.
        waitUntil { alertMessage() == "Wrong email or password" }
        assertTrue(!activity.isFinishing && !prefs.getBoolean("is_login"))
        // nextStartedActivity is null when nothing was started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun signedInAlreadyGoesStraightOn() {
        // Setting the flag before the screen starts makes it finish during setup and hand on to
        // the main screen.
        prefs.setBoolean("is_login", true)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(BottomNavigationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
