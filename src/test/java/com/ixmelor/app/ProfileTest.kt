package com.ixmelor.app

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest : AppTestSupport() {

    private lateinit var controller: ActivityController<MainActivity>

    private fun openProfile(): View {
        controller = launchMain()
        controller.get().selectTab(R.id.nav_profile)
        return profile()
    }

    /**
     * Looks the fragment up by tag on every call, so it returns whatever instance exists after a
     * recreate; the !! makes a missing fragment fail the test at once rather than later on a null
     * view.
     */
    private fun profile(): View = controller.get().supportFragmentManager.findFragmentByTag("fragment_4")!!.requireView()

    private fun View.row(id: Int) = findViewById<View>(id).click()

    /**
     * Reads a TextView by id as a plain String, so assertEquals compares text and not CharSequence
     * types.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun accountSettingsAndLogout() {
        registerOnBackend("alice")
        // Notifications are turned off before the screen opens so that the last assertion can show
        // logout leaves this setting as it was.
        UserManager.setNotificationEnabled(context, false)
        // Read before logout because the device id line must show this same value after the
        // account is gone.
        val deviceId = UserManager.getDeviceId(context)
        val view = openProfile()
        assertEquals("alice", view.text(R.id.user_nickname))

        view.row(R.id.menu_change_nickname)
        // The dialog's first EditText takes the new name; the header row must update in place
        // without reopening the tab.
        latestDialog()!!.window!!.decorView.first<EditText>().setText("小明")
        latestDialog()!!.clickButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("小明", view.text(R.id.user_nickname))

        view.row(R.id.menu_change_password)
        latestDialog()!!.window!!.decorView.first<EditText>().setText("newpw")
        latestDialog()!!.clickButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("密码已修改", latestToast())
        // The stored value is compared through checkPassword and not by equality, so the check
        // holds whatever form the password is stored in.
        assertTrue(UserManager.checkPassword(UserManager.getUserInfo(context)!!.password, "newpw"))

        view.row(R.id.menu_logout)
        latestDialog()!!.clickButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("已退出登录", latestToast())
        // After logout the header shows the login prompt and the account rows are hidden, while
        // the device id and the notification switch keep their values.
        assertEquals("点击去登录/注册", view.text(R.id.user_nickname))
        assertEquals(View.GONE, view.findViewById<View>(R.id.account_management_section).visibility)
        assertEquals("设备ID: $deviceId", view.text(R.id.device_id_text))
        assertFalse(view.findViewById<SwitchCompat>(R.id.notification_switch).isChecked)
    }

    @Test
    fun appSettings() {
        registerOnBackend("alice")
        val view = openProfile()
        val switch = view.findViewById<SwitchCompat>(R.id.notification_switch)
        assertTrue(switch.isChecked)
        switch.click()
        assertFalse(UserManager.isNotificationEnabled(context))
        // recreate() rebuilds the activity and its fragment; the switch must come back unchecked
        // from the stored setting and not from the old view state.
        controller.recreate()
        idle()
        assertFalse(profile().findViewById<SwitchCompat>(R.id.notification_switch).isChecked)

        profile().row(R.id.copy_device_id_btn)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copying puts the device id as the first clip item.
        assertEquals(UserManager.getDeviceId(context), clipboard.primaryClip!!.getItemAt(0).text)

        profile().row(R.id.menu_download_path)
        assertTrue(latestToast()!!.startsWith("下载路径: "))

        profile().row(R.id.menu_user_agreement)
        val webView = latestDialog()!!.window!!.decorView.first<WebView>()
        // The agreement is loaded from the app's assets into a WebView, and the next line checks
        // that the asset itself holds the agreement title.
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(context.assets.open("user_agreement.html").reader().readText().contains("用户协议"))
        latestDialog()!!.dismiss()

        profile().row(R.id.menu_customer_service)
        // Customer service only starts an ACTION_DIAL intent with a fixed number; the test reads
        // the intent and no dialer runs.
        val dial = startedActivity()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13800000000", dial.dataString)

        profile().findViewById<View>(R.id.exit_app_btn).click()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun darkModeIsAppliedAndShownAfterRecreation() {
        val view = openProfile()
        assertEquals("跟随系统", view.text(R.id.dark_mode_status))
        // Item 1 of the dark-mode list is the "on" choice: it must set AppCompat's default night
        // mode to MODE_NIGHT_YES and store 1, which after the recreate shows as 开启 with a night
        // uiMode.
        view.row(R.id.menu_dark_mode)
        (latestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(1, UserManager.getDarkMode(context))

        controller.recreate()
        idle()
        assertEquals("开启", profile().text(R.id.dark_mode_status))
        val uiMode = controller.get().resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK
        assertEquals(android.content.res.Configuration.UI_MODE_NIGHT_YES, uiMode)
        // The restored activity must show only the profile fragment and keep the profile tab
        // selected, and switching to tasks must still work afterwards.
        assertTrue("only the profile is shown", controller.get().shownFragment() is ProfileFragment)
        val bottomNav = controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(R.id.nav_profile, bottomNav.selectedItemId)
        controller.get().selectTab(R.id.nav_tasks)
        assertTrue(controller.get().shownFragment() is TaskFragment)
    }

    @Test
    fun clearCacheEmptiesTheCacheDirectory() {
        // The file sits in a nested folder, so the final checks require clearing to remove
        // subfolder contents and leave the cache directory itself empty.
        val cached = File(context.cacheDir, "glide/image.bin").apply { parentFile!!.mkdirs(); writeText("x") }
        openProfile().row(R.id.menu_clear_cache)
        // The row only asks; nothing is deleted until the positive button is pressed.
        assertTrue("asks first", cached.exists())
        latestDialog()!!.clickButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("缓存已清除", latestToast())
        assertFalse(cached.exists())
        assertTrue(context.cacheDir.listFiles()!!.isEmpty())
    }

    @Test
    fun referralQrCarriesTheDownloadLinkWithTheDeviceId() {
        registerOnBackend("alice")
        val deviceId = UserManager.getDeviceId(context)
        openProfile().row(R.id.menu_referral_qr)
        val dialog = latestDialog()!!.window!!.decorView
        assertEquals("推广码: $deviceId", dialog.findViewById<TextView>(R.id.referral_code).text)

        // The QR bitmap is read back as ARGB pixels and decoded with ZXing, so the test checks the
        // encoded text, not the look of the image.
        val bitmap = (dialog.findViewById<ImageView>(R.id.qr_image).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals("${backend.baseUrl()}/apk/latest.apk?ref=$deviceId", qr.text)

        dialog.findViewById<Button>(R.id.copy_referral_code).click()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(deviceId, clipboard.primaryClip!!.getItemAt(0).text)

        dialog.findViewById<Button>(R.id.save_qr_code).click()
        assertEquals("二维码已保存到相册", latestToast())
        val saved = inserted(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).single()
        // Saving inserts exactly one image into MediaStore, named from the device id.
        assertEquals("示例应用_推广码_$deviceId.png", saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
    }

    @Test
    fun versionRowDownloadsANewerApkAndStartsTheInstaller() {
        openProfile().row(R.id.menu_version)
        waitForToast("当前已是最新版本")

        backend = startBackendStandIn(latestVersionCode = 2)
        profile().row(R.id.menu_version)
        waitForToast("发现新版本 v1.0.2，开始下载...")
        var install: Intent? = null
        // The download runs in the background, so the test polls until an activity start shows up
        // and keeps that intent.
        waitFor("install intent") { startedActivity()?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The APK is written to filesDir/apk/update.apk and handed to the installer through the
        // app's FileProvider with read permission granted.
        assertEquals("content://com.ixmelor.app.fileprovider/apk/update.apk", install!!.dataString)
        assertTrue(install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val apk = Files.readAllBytes(Path.of("target/resources.ap_"))
        assertArrayEquals(apk, File(context.filesDir, "apk/update.apk").readBytes())
    }

    @Test
    fun checkUpdateButtonShowsTheNewVersionOrSaysUpToDate() {
        openProfile().findViewById<View>(R.id.check_update_btn).click()
        waitForToast("当前已是最新版本")

        backend = startBackendStandIn(latestVersionCode = 3)
        profile().findViewById<View>(R.id.check_update_btn).click()
        waitFor("update dialog") { latestDialog()?.text()?.contains("发现新版本 v1.0.3") == true }
        assertTrue(latestDialog()!!.text().contains("文件大小: "))
    }
}
