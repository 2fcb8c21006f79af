package com.ixmelor.app

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.ixmelor.backend.BackendStandIn
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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
    private val standIns = mutableListOf<BackendStandIn>()
    private val controllers = mutableListOf<ActivityController<*>>()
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
        // Activities left alive would still be recreated by a later test's night-mode change.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        standIns.forEach { it.stop() }
        extraServers.forEach { it.stop(0) }
    }

    /** A second stand-in, e.g. with a newer version or a small chat quota, takes over all three servers. */
    fun startBackendStandIn(latestVersionCode: Long = 1, chatQuota: Int = BackendStandIn.DEFAULT_CHAT_QUOTA): BackendStandIn {
        val apk = Path.of("target/resources.ap_")
        val standIn = BackendStandIn(0, latestVersionCode, Files.readAllBytes(apk), chatQuota)
        pointServersAt(standIn.baseUrl())
        standIns += standIn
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

    fun launchMain(): ActivityController<MainActivity> = start(MainActivity::class.java, null)

    fun <T : Activity> launch(type: Class<T>, intent: android.content.Intent? = null): T = start(type, intent).get()

    private fun <T : Activity> start(type: Class<T>, intent: android.content.Intent?): ActivityController<T> {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        idle()
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs posted work until the condition holds, letting background threads and the stand-in answer. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            idle()
            if (condition()) return
            assertTrue("timed out waiting for $what; last toast: ${latestToast()}", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /** Waits for a toast shown since the last wait. */
    fun waitForToast(text: String) {
        waitFor("toast $text") { ShadowToast.showedToast(text) }
        ShadowToast.reset()
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Every text shown in a dialog's window, joined, for assertions on what the user reads. */
    fun Dialog.text(): String = shownTexts(window!!.decorView).joinToString("\n")

    inline fun <reified T : View> View.first(): T = firstOrNull(T::class.java)!!

    fun <T : View> View.firstOrNull(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).firstOrNull(type) }
        else -> null
    }

    fun MainActivity.selectTab(itemId: Int) = findViewById<View>(itemId).click()

    fun MainActivity.shownFragment(): androidx.fragment.app.Fragment =
        supportFragmentManager.fragments.single { it.isVisible && it.tag?.startsWith("fragment_") != false }

    fun register(account: String, password: String = "secret") {
        UserManager.register(context, account, account, password)
    }

    /** Registered in the app and known to the stand-in, as the login dialog leaves a user. */
    fun registerOnBackend(account: String) {
        register(account)
        backendCall("/api/user/init", JSONObject().put("userId", account)
            .put("deviceId", UserManager.getDeviceId(context)).put("nickname", account).toString())
    }

    /** A request to the stand-in made the way another phone would, outside the app. */
    fun backendCall(path: String, json: String? = null, type: String = "application/json"): String {
        val connection = java.net.URL(backend.baseUrl() + path).openConnection() as java.net.HttpURLConnection
        if (json != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", type)
            connection.outputStream.use { it.write(json.toByteArray()) }
        }
        return connection.inputStream.use { String(it.readBytes()) }
    }

    /** Lays out every row of a list, so that each can be read and tapped. */
    fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 40000)
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** The texts a user sees in a view: hidden views left out. */
    fun shownTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is android.widget.TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A picker answers the activity's last request with this content. */
    fun Activity.pick(uri: android.net.Uri, bytes: ByteArray) {
        shadowOf(contentResolver).registerInputStream(uri, java.io.ByteArrayInputStream(bytes))
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, android.content.Intent().setData(uri))
        idle()
    }

    fun png(width: Int, height: Int): ByteArray {
        val image = java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = java.awt.Color.GRAY
        g.fillRect(0, 0, width, height)
        g.color = java.awt.Color.DARK_GRAY
        g.fillOval(width / 4, height / 4, width / 2, height / 2)
        g.dispose()
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    fun Dialog.clickButton(which: Int) {
        when (this) {
            is androidx.appcompat.app.AlertDialog -> getButton(which).performClick()
            is android.app.AlertDialog -> getButton(which).performClick()
        }
        idle()
    }

    /** Name and content of each file the app saved into a MediaStore collection. */
    fun saved(collection: android.net.Uri): List<Pair<String, ByteArray>> {
        val resolver = context.contentResolver
        val columns = arrayOf(android.provider.MediaStore.MediaColumns._ID, android.provider.MediaStore.MediaColumns.DISPLAY_NAME)
        return resolver.query(collection, columns, null, null, null)!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getLong(0) to cursor.getString(1) else null }.toList()
        }.map { (id, name) ->
            name to resolver.openInputStream(android.content.ContentUris.withAppendedId(collection, id))!!.use { it.readBytes() }
        }
    }

    fun inserted(uri: android.net.Uri) =
        shadowOf(context.contentResolver).insertStatements.filter { it.uri == uri }.map { it.contentValues }

    fun startedActivity(): android.content.Intent? = shadowOf(context).nextStartedActivity

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun View.click() = performClick().also { idle() }
}
