package com.ixmelor.app

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTestSupport() {

    @Test
    fun startsWithFiveTabsAndTabZeroShown() {
        val activity = launchMain().get()
        val nav = activity.view<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(5, nav.menu.size())
        val shown = activity.supportFragmentManager.fragments.filter { it.isVisible }
        assertEquals(listOf("fragment_0"), shown.map { it.tag })
        assertEquals(View.VISIBLE, shown[0].requireView().findViewById<View>(R.id.login_prompt).visibility)
    }
}
