package com.pridavan.dosl_live_streaming

import android.Manifest
import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.library.General
import com.library.api.request.app_request.LoginRequest
import com.pridavan.dosl_live_streaming.stub.StubServer
import okhttp3.mockwebserver.MockWebServer
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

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

/** Lets answers that are already on their way arrive. */
fun settle() {
    repeat(30) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The text of the Snackbar that the screen shows, once the main looper has run. */
fun snackbarText(activity: Activity): String? {
    shadowOf(Looper.getMainLooper()).idle()
    return activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}

/** The message of the newest alert dialog. */
fun alertMessage(): String? {
    shadowOf(Looper.getMainLooper()).idle()
    return (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}

/**
 * Grants the location, camera and microphone permissions and puts the device at the given place,
 * as its GPS would; the place's name is known to PlacesGeocoder.
 */
fun placeDevice(latitude: Double, longitude: Double, placeName: String = "Colaba, Mumbai") {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    val location = Location(LocationManager.GPS_PROVIDER)
    location.latitude = latitude
    location.longitude = longitude
    location.time = System.currentTimeMillis()
    shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    val address = Address(Locale.US)
    address.latitude = latitude
    address.longitude = longitude
    address.setAddressLine(0, placeName)
    PlacesGeocoder.setPlaces(listOf(address))
}

/**
 * The body of the next request that the server got at this path, skipping others. The server
 * lists a request before its dispatcher reads it, so the body is read from a copy.
 */
fun requestTo(server: MockWebServer, path: String): String {
    while (true) {
        val request = server.takeRequest(5, TimeUnit.SECONDS) ?: throw AssertionError("no request to $path")
        if (request.path!!.startsWith(path)) return request.body.clone().readUtf8()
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
