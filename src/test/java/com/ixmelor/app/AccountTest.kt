package com.ixmelor.app

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTestSupport() {

    private fun MainActivity.loginDialog(): View {
        val prompt = shownFragment().requireView()
        assertEquals(View.VISIBLE, prompt.findViewById<View>(R.id.login_prompt).visibility)
        prompt.findViewById<Button>(R.id.login_btn).click()
        return (supportFragmentManager.findFragmentByTag("login_dialog") as DialogFragment).dialog!!.window!!.decorView
    }

    private fun View.submit(account: String, password: String, button: Int) {
        findViewById<TextInputEditText>(R.id.et_account).setText(account)
        findViewById<TextInputEditText>(R.id.et_password).setText(password)
        findViewById<Button>(button).click()
    }

    private fun storedValues() = context.getSharedPreferences("user_prefs", 0).all.values.map { it.toString() }

    private fun knownToBackend(account: String) =
        JSONObject(backendCall("/api/user/sign-in", "userId=$account", "application/x-www-form-urlencoded"))
            .optBoolean("success")

    @Test
    fun registerAndLogInFromATabPrompt() {
        val activity = launchMain()
        val dialog = activity.get().loginDialog()
        dialog.submit("", "pw", R.id.btn_register)
        assertEquals("请填写账号和密码", latestToast())

        dialog.submit("alice", "pw1", R.id.btn_register)
        assertEquals("注册成功", latestToast())
        assertTrue("no password in plain text", "pw1" !in storedValues())
        val tab = activity.get().shownFragment().requireView()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.content_layout).visibility)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.login_prompt).visibility)
        waitFor("user init") { backend.requests().contains("POST /api/user/init") }
        assertTrue(knownToBackend("alice"))

        UserManager.logout(context)
        activity.get().selectTab(R.id.nav_tasks)
        val again = activity.get().loginDialog()
        again.submit("alice", "wrong", R.id.btn_login)
        assertEquals("密码错误", latestToast())
        again.submit("bob", "pw1", R.id.btn_login)
        assertEquals("账号不存在，请先注册", latestToast())
        again.submit("alice", "pw1", R.id.btn_register)
        assertEquals("账号已存在，请直接登录", latestToast())
        again.submit("alice", "pw1", R.id.btn_login)
        assertEquals("登录成功", latestToast())
        assertTrue("pw1" !in storedValues())
        assertEquals(View.VISIBLE, activity.get().shownFragment().requireView()
            .findViewById<View>(R.id.content_layout).visibility)
    }

    @Test
    fun profileLoginIsSeenByEveryTab() {
        val activity = launchMain().get()
        activity.selectTab(R.id.nav_profile)
        activity.shownFragment().requireView().findViewById<TextView>(R.id.user_nickname).click()
        val dialog = latestDialog() as AlertDialog
        dialog.window!!.decorView.submit("carol", "pw", R.id.btn_register)
        assertEquals("注册成功", latestToast())
        assertEquals("carol", activity.shownFragment().requireView().findViewById<TextView>(R.id.user_nickname).text)
        waitFor("user init") { knownToBackend("carol") }

        val tabs = listOf(R.id.nav_ai_nav, R.id.nav_material, R.id.nav_watermark, R.id.nav_tasks)
        tabs.forEach {
            activity.selectTab(it)
            assertEquals(View.VISIBLE, activity.shownFragment().requireView().findViewById<View>(R.id.content_layout).visibility)
        }
        activity.selectTab(R.id.nav_profile)
        activity.shownFragment().requireView().findViewById<View>(R.id.menu_logout).click()
        latestDialog()!!.clickButton(AlertDialog.BUTTON_POSITIVE)
        activity.shownFragment().requireView().findViewById<TextView>(R.id.user_nickname).click()
        (latestDialog() as AlertDialog).window!!.decorView.submit("carol", "wrong", R.id.btn_login)
        assertEquals("密码错误", latestToast())
        (latestDialog() as AlertDialog).window!!.decorView.submit("carol", "pw", R.id.btn_login)
        assertEquals("登录成功", latestToast())
        assertTrue("no password in plain text", "pw" !in storedValues())
        activity.shownFragment().requireView().findViewById<View>(R.id.menu_logout).click()
        latestDialog()!!.clickButton(AlertDialog.BUTTON_POSITIVE)
        tabs.forEach {
            activity.selectTab(it)
            assertEquals(View.VISIBLE, activity.shownFragment().requireView().findViewById<View>(R.id.login_prompt).visibility)
        }
    }

    @Test
    fun userManagerKeepsDeviceSettingsAndAccountAcrossLogout() {
        val deviceId = UserManager.getDeviceId(context)
        assertEquals(8, deviceId.length)
        assertEquals(deviceId, UserManager.getDeviceId(context))

        assertTrue(UserManager.register(context, "dan", "dan", "pw"))
        UserManager.addPoints(context, 20)
        UserManager.addPoints(context, 5)
        assertEquals(25, UserManager.getPoints(context))

        UserManager.setNotificationEnabled(context, false)
        UserManager.setDarkMode(context, 2)
        UserManager.logout(context)
        assertFalse(UserManager.isLoggedIn(context))
        assertNull(UserManager.getUserInfo(context))
        assertEquals(0, UserManager.getPoints(context))
        assertEquals(deviceId, UserManager.getDeviceId(context))
        assertFalse(UserManager.isNotificationEnabled(context))
        assertEquals(2, UserManager.getDarkMode(context))
        assertFalse("the stored account is refused", UserManager.register(context, "dan", "dan", "other"))
        assertTrue(UserManager.checkPassword(UserManager.getUserByAccount(context, "dan")!!.password, "pw"))

        context.getSharedPreferences("user_prefs", 0).edit().putString("password", "old").commit()
        assertTrue("a password kept in plain text by an earlier version still logs in",
            UserManager.checkPassword(UserManager.getUserByAccount(context, "dan")!!.password, "old"))
    }
}
