/*
 * Robolectric test of CustomProgressDialog in two setups: one built from the activity alone with
 * its message set later, and one given a message, a cancel callback and true. It checks that the
 * message shows and that the cancel view is hidden in the plain setup. In the other setup, one
 * click on it runs the callback once and the dialog stays open.
 */
package com.library.ui.widget

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.library.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomProgressDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun loaderShowsItsMessageAndOptionalCancel() {
        val plain = CustomProgressDialog(activity)
        plain.setCustomDialogMsg("Loading profile")
        plain.show()
        assertEquals("Loading profile", plain.findViewById<TextView>(R.id.tv_loader_msg).text.toString())
        assertEquals(View.GONE, plain.findViewById<View>(R.id.tv_cancle_broadcast).visibility)

        var canceled = 0
        val cancelable = CustomProgressDialog(activity, "Waiting", { canceled++ }, true)
        cancelable.show()
        cancelable.findViewById<View>(R.id.tv_cancle_broadcast).performClick()
        assertEquals(1, canceled)
        assertTrue(cancelable.isShowing)
    }
}
