package com.ixmelor.app

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import org.robolectric.RuntimeEnvironment
import com.ixmelor.backend.BackendStandIn
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Each test gets a fresh backend stand-in, with the app's server setting pointed at it, and the
 * app's preferences as on a new install with the privacy consent given.
 */
abstract class AppTestSupport {

    lateinit var backend: BackendStandIn
    private val extraServers = mutableListOf<HttpServer>()

    val context: android.app.Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        backend = startBackendStandIn()
        PrivacyManager.saveAgreement(context)
    }

    @After
    fun stopServers() {
        backend.stop()
        extraServers.forEach { it.stop(0) }
    }

    /** A second stand-in, e.g. with a newer version or a small chat quota, takes over all three servers. */
    fun startBackendStandIn(latestVersionCode: Long = 1, chatQuota: Int = BackendStandIn.DEFAULT_CHAT_QUOTA): BackendStandIn {
        val apk = Path.of("target/resources.ap_")
        val standIn = BackendStandIn(0, latestVersionCode, Files.readAllBytes(apk), chatQuota)
        pointServersAt(standIn.baseUrl())
        return standIn
    }

    fun pointServersAt(base: String) {
        listOf("ai", "user", "sign").forEach { System.setProperty("ixmelor.server.$it", base) }
    }

    /** A server that answers every request with the same body, for the app's error paths. */
    fun pointServersAtFixedAnswer(body: String) {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val bytes = body.toByteArray()
            ex.responseHeaders.set("Content-Type", "application/json")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        extraServers += server
        pointServersAt("http://127.0.0.1:${server.address.port}")
    }

    /** A loopback port where nothing listens. */
    fun pointServersAtClosedPort() {
        val socket = java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        val port = socket.localPort
        socket.close()
        pointServersAt("http://127.0.0.1:$port")
    }

    fun launchMain(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    fun <T : Activity> launch(type: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs posted work until the condition holds, letting background threads and the stand-in answer. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            idle()
            if (condition()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun register(account: String, password: String = "secret") {
        UserManager.register(context, account, account, password)
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun View.click() = performClick().also { idle() }
}
