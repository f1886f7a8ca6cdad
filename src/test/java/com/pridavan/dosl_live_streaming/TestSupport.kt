package com.pridavan.dosl_live_streaming

import android.os.Looper
import com.library.General
import com.library.api.request.app_request.LoginRequest
import com.pridavan.dosl_live_streaming.stub.StubServer
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The port that the build's dosl.server.url points the app at. */
val stubPort: Int get() = System.getProperty("stub.port")!!.toInt()

fun startStub(): MockWebServer = StubServer.start(stubPort)

/** Runs the main looper until the condition holds; network answers arrive from other threads. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

/** Signs in through the app's ApiManager, as the sign-in screen does. */
fun signIn(email: String = "viewer@dosl.test", password: String = "secret1") {
    val component = General.getInstance().appComponent
    var done = false
    component.provideApiManager().login(LoginRequest(email, password)).subscribe({ done = true }, { throw it })
    waitUntil { done }
    component.providePrefUtils().setBoolean("is_login", true)
}
