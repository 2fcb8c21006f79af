package com.ixmelor.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: MainActivity in Robolectric (the app's host here), with the backend
 * stand-in started and the app pointed at it. The first launch's privacy consent is agreed to as a
 * user would; the screen then shown is saved as a PNG under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp : AppTestSupport() {

    @Test
    fun start() {
        PrivacyManager.revoke(context)
        val activity = launchMain().get()
        latestDialog()?.findViewById<Button>(R.id.btn_agree)?.click()
        waitFor("update check") { backend.requests().contains("GET /api/app/version") }

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/screen-main.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity is running against the backend stand-in at ${backend.baseUrl()}; its screen: $png")
    }
}
