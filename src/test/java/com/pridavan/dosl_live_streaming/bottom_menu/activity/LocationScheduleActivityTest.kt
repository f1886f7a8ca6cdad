/*
 * Tests the place picker screen and the permission screen on Robolectric, with no server. The
 * geocoder shadow is given a fixed list of places, and the test then expects both the starting
 * name and the search results to come from that list. The permission test grants location first
 * and checks that only the rest is asked for.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.view.inputmethod.EditorInfo
import com.pridavan.dosl_live_streaming.PlacesGeocoder
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.request_permission.RequestPermissionActivity
import com.pridavan.dosl_live_streaming.snackbarText
import kotlinx.android.synthetic.main.activity_location_schedule.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlacesGeocoder::class])
class LocationScheduleActivityTest {

    /**
     * Builds a geocoder address whose first line is the place name.
     */
    private fun place(name: String, latitude: Double, longitude: Double) = Address(Locale.US).apply {
        setAddressLine(0, name)
        this.latitude = latitude
        this.longitude = longitude
    }

    @Test
    fun findsAPlaceByNameAndReturnsIt() {
        PlacesGeocoder.setPlaces(listOf(place("Colaba, Mumbai", 18.91, 72.81), place("Dadar, Mumbai", 19.02, 72.84)))
        val activity = Robolectric.buildActivity(LocationScheduleActivity::class.java,
            Intent().putExtra("lat", 18.91).putExtra("lng", 72.81)).setup().get()
        // Opened at Colaba's exact coordinates, the screen names the place there.
        assertEquals("Colaba, Mumbai", activity.tv_location_name.text.toString())
        activity.edt_location_search.setText("nowhere")
        activity.edt_location_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(activity.getString(R.string.location_not_found), snackbarText(activity))
        // The lowercase query still finds "Dadar, Mumbai".
        activity.edt_location_search.setText("dadar")
        activity.edt_location_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        activity.btn_location_done.performClick()
        // Done returns the searched place, not the starting one, under the same extra keys that
        // CreateProposalActivityTest feeds back.
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Dadar, Mumbai", result.getStringExtra("intent_location_name"))
        assertEquals(19.02, result.getDoubleExtra("lat", 0.0), 0.0)
        assertEquals(72.84, result.getDoubleExtra("lng", 0.0), 0.0)
        assertTrue(result.getBooleanExtra("isfrom_location_schedule", false))
    }

    @Test
    fun permissionScreenAsksForWhatIsMissingAndReturns() {
        val app = RuntimeEnvironment.getApplication()
        // With location already granted, only camera and microphone remain to be asked for, in
        // this order.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = Robolectric.buildActivity(RequestPermissionActivity::class.java).setup().get()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED, so the screen finishes
        // with RESULT_OK.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, 0))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
