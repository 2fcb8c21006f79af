/*
 * Covers the material tab (category chips, a grid and a pushed detail screen with a list of links)
 * and the task tab (five sub-tabs, a daily sign-in posted to the backend, and rows that only
 * toast). Every openTab call launches a new MainActivity into main, so the login prompt checked
 * before register and the content checked after each come from a fresh activity. Detail screens
 * replace the tab in fragment_container and are read from there.
 */
package com.ixmelor.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MaterialTaskTest : AppTestSupport() {

    private lateinit var main: MainActivity

    /**
     * Launches a new activity on each call and selects the given bottom tab.
     */
    private fun openTab(item: Int): View {
        main = launchMain().get()
        main.selectTab(item)
        return main.shownFragment().requireView()
    }

    /**
     * Each chip child is cast to TextView; any other kind of child would fail the cast.
     */
    private fun View.chips(): List<TextView> {
        val container = findViewById<LinearLayout>(R.id.category_container)
        return (0 until container.childCount).map { container.getChildAt(it) as TextView }
    }

    private fun detail(): View = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()

    private fun detailLines() = shownTexts(detail().findViewById<LinearLayout>(R.id.link_container))

    @Test
    fun materialsFilterAndOpenTheirDetail() {
        assertEquals(View.VISIBLE, openTab(R.id.nav_material).findViewById<View>(R.id.login_prompt).visibility)

        register("alice")
        val tab = openTab(R.id.nav_material)
        val grid = tab.findViewById<RecyclerView>(R.id.materials_recycler)
        // 35 materials in total; the eight category counts below add up to 5+5+4+4+4+5+4+4 = 35.
        assertEquals(35, grid.rows().size)
        val counts = mapOf("PPT模板" to 5, "海报设计" to 5, "简历模板" to 4, "Logo素材" to 4, "图标库" to 4, "图片素材" to 5, "字体" to 4, "UI套件" to 4)
        counts.forEach { (category, count) ->
            tab.chips().first { it.text == category }.click()
            // rows() lays out the same RecyclerView again, so it reflects the filter set by the
            // chip just clicked.
            assertEquals(category, count, grid.rows().size)
        }

        // The last chip clicked stays selected, so the row is looked for inside that category.
        grid.rows().first { shownTexts(it).contains("Web组件") }.click()
        assertEquals("🌐 Web组件", detail().findViewById<TextView>(R.id.tv_title).text)
        val lines = detailLines()
        // Two headings, each followed by its items: five category entries, then three links.
        assertEquals(listOf("可用素材方向", "• 移动端组件", "• 后台管理组件", "• 小程序组件", "• Web组件", "• Web组件 UI Kit",
            "推荐入口", "打开 Figma Community", "打开 TDesign", "打开 Ant Design"), lines)
        // With one child per listed text, index 8 is the second link, whose URL the started VIEW
        // intent carries.
        detail().findViewById<LinearLayout>(R.id.link_container).getChildAt(8).click()
        val view = startedActivity()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://tdesign.tencent.com", view.dataString)
    }

    @Test
    fun detailFallsBackForAnUnknownCategoryAndReportsAnUnopenableLink() {
        register("alice")
        openTab(R.id.nav_material)
        // A detail screen for a category no chip uses, committed with commitNow so its view exists
        // at once; it falls back to a generic set of entries and links.
        main.supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, MaterialDetailFragment().apply {
                arguments = Bundle().apply { putString("name", "贴纸"); putString("category", "贴纸素材") }
            })
            .commitNow()
        assertEquals(listOf("可用素材方向", "• 精选素材", "• 热门模板", "• 设计参考", "• 可商用资源",
            "推荐入口", "打开 Canva 可画", "打开 稿定设计", "打开 Iconfont"), detailLines())

        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which the app turns into a toast.
        shadowOf(context).checkActivities(true)
        detail().findViewById<LinearLayout>(R.id.link_container).getChildAt(7).click()
        assertEquals("无法打开链接", latestToast())
    }

    private fun taskRows(tab: View) = tab.findViewById<RecyclerView>(R.id.task_list).rows()

    @Test
    fun tasksListEachTabAndSignInOncePerDay() {
        assertEquals(View.VISIBLE, openTab(R.id.nav_tasks).findViewById<View>(R.id.login_prompt).visibility)

        // Sign-in posts to the backend, so the user must be known there, not only registered in
        // the app.
        registerOnBackend("alice")
        val tab = openTab(R.id.nav_tasks)
        val points = tab.findViewById<TextView>(R.id.tv_total_points)
        assertEquals("0", points.text)
        val tabs = mapOf(R.id.tab_recommend to 3, R.id.tab_download to 2, R.id.tab_ad to 3, R.id.tab_finance to 1, R.id.tab_daily to 5)
        tabs.forEach { (id, count) ->
            tab.findViewById<View>(id).click()
            assertEquals(count, taskRows(tab).size)
        }
        // Leaving for another tab and coming back keeps the daily sub-tab chosen, marked by its
        // white text.
        main.selectTab(R.id.nav_profile)
        main.selectTab(R.id.nav_tasks)
        assertEquals("每日 stays chosen", Color.WHITE, tab.findViewById<TextView>(R.id.tab_daily).currentTextColor)
        assertEquals(5, taskRows(tab).size)
        val signIn = taskRows(tab)[0]
        assertEquals(listOf("每日签到", "每天签到领取金币，连续签到奖励更多", "+20金币", "签到"), shownTexts(signIn))
        // A tap on the row signs in once; a second attempt the same day, through the action
        // button, is refused and points stay at 20.
        signIn.click()
        waitForToast("签到成功！+20金币")
        assertEquals("20", points.text)
        assertEquals(20, UserManager.getPoints(context))
        taskRows(tab)[0].findViewById<View>(R.id.btn_action).click()
        waitForToast("今日已签到，明天再来吧")
        assertEquals("20", points.text)

        // Rows of other kinds only show placeholder toasts.
        taskRows(tab)[1].click()
        assertEquals("任务功能开发中", latestToast())
        tab.findViewById<View>(R.id.tab_finance).click()
        taskRows(tab)[0].click()
        assertEquals("金融任务即将上线，敬请期待", latestToast())
        tab.findViewById<View>(R.id.tab_ad).click()
        taskRows(tab)[0].click()
        assertEquals("广告功能开发中", latestToast())
    }

    @Test
    fun signInWithTheServerDownSaysToRetry() {
        registerOnBackend("alice")
        val tab = openTab(R.id.nav_tasks)
        // The servers are switched off after the tab opened, so only the sign-in request fails and
        // the total stays 0.
        pointServersAtClosedPort()
        tab.findViewById<View>(R.id.tab_daily).click()
        taskRows(tab)[0].click()
        waitForToast("签到失败，请重试")
        assertEquals("0", tab.findViewById<TextView>(R.id.tv_total_points).text)
    }
}
