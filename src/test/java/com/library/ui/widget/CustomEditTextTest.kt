/*
 * Robolectric tests for CustomEditText, built through a helper that passes allowFirstSpace as a
 * string attribute. One test checks that leading spaces are stripped unless the attribute is true.
 * The other turns on the currency sign and checks that the text keeps a "$amount/sec" form.
 */
package com.library.ui.widget

import android.app.Activity
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomEditTextTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun field(allowFirstSpace: Boolean) = CustomEditText(activity,
        Robolectric.buildAttributeSet().addAttribute(com.library.R.attr.allowFirstSpace, allowFirstSpace.toString()).build())

    @Test
    fun leadingSpacesAreDroppedUnlessAllowed() {
        val field = field(false)
        field.setText("  ab")
        assertEquals("ab", field.text.toString())
        val allowing = field(true)
        allowing.setText(" ab")
        assertEquals(" ab", allowing.text.toString())

        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        content.addView(field)
        content.removeView(field)
        content.addView(field)
        field.setText(" cd")
        assertEquals("cd", field.text.toString())
    }

    @Test
    fun currencyFieldKeepsAmountPerSecondForm() {
        val field = field(false)
        field.setAllowCurrencySign(true)
        field.setText("0.25")
        assertEquals("$0.25/sec", field.text.toString())
        // "$0.25" is five characters long, so index 5 puts the cursor just before "/sec" and the
        // next typed digit lands inside the amount.
        assertEquals(5, field.selectionStart)
        field.text!!.insert(field.selectionStart, "5")
        assertEquals("$0.255/sec", field.text.toString())
        // Input with no digits, whether only the sign and suffix or a lone decimal point, is
        // expected to clear the field.
        field.setText("$/sec")
        assertEquals("", field.text.toString())
        field.setText(".")
        assertEquals("", field.text.toString())
    }
}
