/*
 * Tests the profile screen on Robolectric against the mock server with a signed-in session. open
 * waits until the stored names, Vera Viewer, have loaded. saved waits for the editProfile request,
 * checks that the screen finished with RESULT_OK and returns the request text so its multipart
 * parts can be asserted on. The tests cover the validation order, saving names, saving a gallery
 * picture that then loads back, and working offline.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.requestTo
import com.pridavan.dosl_live_streaming.settle
import com.pridavan.dosl_live_streaming.signIn
import com.pridavan.dosl_live_streaming.snackbarText
import com.pridavan.dosl_live_streaming.startStub
import com.pridavan.dosl_live_streaming.waitUntil
import kotlinx.android.synthetic.main.activity_edit_profile.*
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class EditProfileActivityTest {
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = startStub()
        signIn()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun open(): EditProfileActivity {
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        // The names arrive from the server after setup, so tests wait for them before editing.
        waitUntil { activity.edt_first_name.text.toString() == "Vera" }
        assertEquals("Viewer", activity.edt_last_name.text.toString())
        return activity
    }

    private fun saved(activity: EditProfileActivity): String {
        val sent = requestTo(server, "/v8/api/editProfile")
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return sent
    }

    @Test
    fun validationMessagesComeInOrder() {
        val activity = open()
        // Each pair is a first and last name. Empty and one-letter values of each field give the
        // messages at the same index below, with the first name checked before the last.
        val cases = listOf("" to "Viewer", "V" to "Viewer", "Vera" to "", "Vera" to "V")
        val messages = listOf(R.string.validation_empty_first_name, R.string.validation_minimum_characters_first_name,
            R.string.validation_empty_last_name, R.string.validation_lastname_valid)
        cases.forEachIndexed { i, (first, last) ->
            activity.edt_first_name.setText(first)
            activity.edt_last_name.setText(last)
            activity.btn_update.performClick()
            assertEquals(activity.getString(messages[i]), snackbarText(activity))
        }
        // None of the invalid taps saved, so the screen is still open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun savesNamesWithoutAPicture() {
        val activity = open()
        activity.edt_first_name.setText("Veronica")
        activity.btn_update.performClick()
        val sent = saved(activity)
        // The body is multipart, with first_name as a named part; with no picture chosen there is
        // no profile_picture part at all.
        assertTrue(sent.contains("name=\"first_name\"") && sent.contains("Veronica") && !sent.contains("profile_picture"))
        // A new screen loads the saved name, so the change held on the server.
        val reopened = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        waitUntil { reopened.edt_first_name.text.toString() == "Veronica" }
    }

    @Test
    fun savesAPicturePickedFromTheGallery() {
        // Granting storage and camera up front keeps permission prompts out of the choice dialog's
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val activity = open()
        activity.iv_user_profile_pic.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).nextStartedActivityForResult.intent.action)

        activity.iv_user_profile_pic.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        // A real 6 x 4 PNG, stored under a .jpg name, gives the app an image it can decode.
        val picture = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        val picked = File(activity.cacheDir, "holiday.jpg").apply { writeBytes(picture.toByteArray()) }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        activity.btn_update.performClick()
        val sent = saved(activity)
        // Whatever the source file is called, the upload part is named picked_image.jpg.
        assertTrue(sent, sent.contains("name=\"profile_picture\"; filename=\"picked_image.jpg\""))
        val reopened = open()
        // The reopened screen fetches the picture from this path, which joins u1 with the uploaded
        // file name.
        requestTo(server, "/uploads/users/u1-picked_image.jpg")
        // The saved picture is 6 x 4 and keeps its shape on screen; the placeholder is square.
        waitUntil { (reopened.iv_user_profile_pic.drawable as? BitmapDrawable)?.bitmap?.let { it.width * 2 == it.height * 3 } == true }
    }

    @Test
    fun offlineTheScreenSaysSoAndSendsNothing() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // The network is gone before the screen starts, so its first load fails at once.
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.network_disconnected), snackbarText(activity))
        // Nothing loaded, so the name field stays empty.
        assertEquals("", activity.edt_first_name.text.toString())
        // Recording the request count before the tap lets the last check prove that the update
        // sent nothing.
        val requests = server.requestCount
        activity.edt_first_name.setText("Vera")
        activity.edt_last_name.setText("Viewer")
        activity.btn_update.performClick()
        assertEquals(activity.getString(R.string.network_disconnected), snackbarText(activity))
        assertEquals(requests, server.requestCount)
    }
}
