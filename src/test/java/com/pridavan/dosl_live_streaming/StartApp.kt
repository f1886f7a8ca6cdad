/*
 * Opens LoginActivity under Robolectric against the server from startStub and waits for layout. It
 * then prints each visible text or hint in the view tree and renders the window into a PNG. Native
 * graphics mode and a fixed 360×640 dp xhdpi screen make the drawing produce real pixels at a
 * known size. The server is shut down in a finally block, so its port is freed even when a step
 * fails.
 */
package com.pridavan.dosl_live_streaming

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pridavan.dosl_live_streaming.login.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): runs the server stub, opens the launcher under Robolectric, prints what the
 * screen shows and writes target/screenshots/login.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = startStub()
        try {
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // The decor view needs a non-zero size before the screenshot, because
            // Bitmap.createBitmap rejects a zero width or height.
            waitUntil { activity.window.decorView.width > 0 }
            println("Screen ${activity.javaClass.simpleName}, server ${System.getProperty("dosl.server.url")}:")
            printTexts(activity.window.decorView)
            screenshot(activity, File("target/screenshots/login.png"))
        } finally {
            server.shutdown()
        }
    }

    private fun printTexts(view: View) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || !view.hint.isNullOrEmpty())) {
            // An empty field prints its hint in brackets instead of its text.
            println("  ${view.javaClass.simpleName}: ${view.text.ifEmpty { "[${view.hint}]" }}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    private fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Parent folders are created first; parentFile is non-null because the path has a
        // directory part.
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
