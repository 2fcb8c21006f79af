/*
 * Checks MainActivity's start-up: the privacy consent dialog and how it gates ad SDK setup, the
 * five bottom tabs and Back, tab fragments found again after recreation, and the update check
 * against the backend. AppTestSupport saves consent before each test, so tests that need the
 * dialog revoke it first. Most checks read dialogs and fragments straight from Robolectric shadows
 * and the fragment manager.
 */
package com.ixmelor.app

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTestSupport() {

    /**
     * Reads the private initialized field of AdSdkManager by reflection, writing it first when a
     * value is given; passing null as the receiver works only because the field is static.
     */
    private fun adSdkInitialized(value: Boolean? = null): Boolean {
        val field = AdSdkManager::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        value?.let { field.setBoolean(null, it) }
        return field.getBoolean(null)
    }

    @Test
    fun firstLaunchAsksForConsentAndAgreeKeepsIt() {
        PrivacyManager.revoke(context)
        // Static state can outlive a test, so the flag is cleared to show that this launch alone
        // sets it.
        adSdkInitialized(false)
        launchMain()
        val dialog = latestDialog()!!
        assertTrue(dialog.isShowing)
        assertTrue(dialog.text().contains("《隐私政策》"))
        assertFalse(adSdkInitialized())
        // Not cancelable: Back leaves it up.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        // The policy link opens a second dialog whose WebView loads the bundled asset page.
        dialog.findViewById<TextView>(R.id.link_privacy_policy).click()
        val agreement = latestDialog()!!
        assertTrue(agreement.text().contains("隐私政策"))
        assertEquals("file:///android_asset/privacy_policy.html",
            shadowOf(agreement.window!!.decorView.first<android.webkit.WebView>()).lastLoadedUrl)
        agreement.dismiss()

        // Agreeing closes the dialog, stores the consent and only then marks the ad SDK
        // initialized.
        dialog.findViewById<Button>(R.id.btn_agree).click()
        assertFalse(dialog.isShowing)
        assertTrue(PrivacyManager.hasAgreed(context))
        assertTrue(adSdkInitialized())

        // Counting shown dialogs before and after a second launch proves no new consent dialog
        // appears.
        val shown = ShadowDialog.getShownDialogs().size
        launchMain()
        assertEquals("no consent dialog once agreed", shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun disagreeClosesTheApp() {
        PrivacyManager.revoke(context)
        val activity = launchMain().get()
        latestDialog()!!.findViewById<TextView>(R.id.btn_disagree).click()
        // Disagree finishes the activity and leaves consent unsaved.
        assertTrue(activity.isFinishing)
        assertFalse(PrivacyManager.hasAgreed(context))
    }

    @Test
    fun eachTabShowsItsFragmentAndBackLeaves() {
        val activity = launchMain().get()
        assertEquals(5, activity.view<BottomNavigationView>(R.id.bottom_navigation).menu.size())
        assertTrue(activity.shownFragment() is AINavFragment)
        assertEquals(View.VISIBLE, activity.shownFragment().requireView().findViewById<View>(R.id.login_prompt).visibility)
        val tabs = mapOf(
            R.id.nav_material to MaterialFragment::class, R.id.nav_watermark to WatermarkFragment::class,
            R.id.nav_tasks to TaskFragment::class, R.id.nav_profile to ProfileFragment::class,
            R.id.nav_ai_nav to AINavFragment::class
        )
        // The map keeps insertion order and ends on the AI tab; each selection must leave its
        // fragment visible and resumed.
        tabs.forEach { (item, type) ->
            activity.selectTab(item)
            assertEquals(type, activity.shownFragment()::class)
            assertTrue(activity.shownFragment().isResumed)
        }
        // With nothing pushed, Back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backPopsAnOpenedScreenFirst() {
        register("alice")
        val activity = launchMain().get()
        activity.selectTab(R.id.nav_material)
        val grid = activity.shownFragment().requireView()
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.materials_recycler)
        // Tapping the first material pushes a detail screen; Back pops it instead of finishing.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.click()
        assertNotNull(activity.supportFragmentManager.fragments.singleOrNull { it is MaterialDetailFragment })
        activity.onBackPressed()
        idle()
        assertFalse(activity.isFinishing)
        assertTrue(activity.supportFragmentManager.fragments.none { it is MaterialDetailFragment })
        assertTrue(activity.shownFragment() is MaterialFragment)
    }

    @Test
    fun selectingTheShownTabCommitsNothing() {
        val activity = launchMain().get()
        var changes = 0
        // Counts pause and resume events; false watches only this manager's own fragments, not
        // their children.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentPaused(fm: FragmentManager, f: Fragment) { changes++ }
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) { changes++ }
        }, false)
        // Reselecting the tab already shown causes no pause or resume, so nothing is committed.
        activity.selectTab(R.id.nav_ai_nav)
        assertEquals(0, changes)
        activity.selectTab(R.id.nav_tasks)
        assertEquals("the old tab pauses, the new one resumes", 2, changes)
    }

    @Test
    fun recreationFindsTheTabsByTheirTags() {
        val controller = launchMain()
        // After recreate, the sorted tags must be exactly fragment_0 to fragment_4, so tab
        // fragments are found by tag rather than added twice, and the AI tab is still the one
        // shown.
        controller.recreate()
        idle()
        val tags = controller.get().supportFragmentManager.fragments.map { it.tag }.sortedBy { it }
        assertEquals((0..4).map { "fragment_$it" }, tags)
        assertTrue(controller.get().shownFragment() is AINavFragment)
    }

    @Test
    fun updateCheckOnStartShowsOnlyANewerVersion() {
        launchMain()
        // Waiting for the version request in the backend log makes sure the check has answered
        // before asserting no dialog.
        waitFor("update check") { backend.requests().contains("GET /api/app/version") }
        assertNull("same version: no dialog", latestDialog())

        // A second backend reporting versionCode 2 takes over; its version name and code appear in
        // the dialog.
        backend = startBackendStandIn(latestVersionCode = 2)
        launchMain()
        waitFor("update dialog") { latestDialog() != null }
        val dialog = shadowOf(latestDialog() as AlertDialog)
        assertEquals("发现新版本 v1.0.2", dialog.title)
        assertTrue(dialog.message.contains("versionCode 2"))
    }
}
