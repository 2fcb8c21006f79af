package com.ixmelor.app

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TeamWalletTest : AppTestSupport() {

    private fun TeamActivity.emptyText() = view<TextView>(R.id.empty_text).text.toString()

    /**
     * The profile row only starts an intent; the test checks that it targets TeamActivity and then
     * launches that activity with the same intent itself.
     */
    private fun openTeamFromProfile(): TeamActivity {
        val main = launchMain().get()
        main.selectTab(R.id.nav_profile)
        main.shownFragment().requireView().findViewById<View>(R.id.menu_my_team).click()
        val intent = startedActivity()!!
        assertEquals(TeamActivity::class.java.name, intent.component!!.className)
        return launch(TeamActivity::class.java, intent)
    }

    @Test
    fun teamListsWhoJoinedThroughTheReferralLink() {
        registerOnBackend("alice")
        // Bob's phone fetches the APK with Alice's code, then registers.
        backendCall("/apk/latest.apk?ref=${UserManager.getDeviceId(context)}")
        backendCall("/api/user/init", """{"userId":"bob","deviceId":"B0B00001","nickname":"Bob"}""")
        backendCall("/apk/latest.apk?ref=${UserManager.getDeviceId(context)}")
        backendCall("/api/user/init", """{"userId":"eve","deviceId":"E0E00001","nickname":"Eve"}""")
        // Registered without a referral: not in the team.
        backendCall("/api/user/init", """{"userId":"dan","deviceId":"D0D00001","nickname":"Dan"}""")

        val team = openTeamFromProfile()
        waitFor("team") { team.view<View>(R.id.content_view).visibility == View.VISIBLE }
        assertEquals("2", team.view<TextView>(R.id.total_invited_text).text)
        val rows = team.view<RecyclerView>(R.id.team_list).rows().map { shownTexts(it) }
        assertEquals(listOf("Bob", "Eve"), rows.map { it[0] })
        assertTrue(rows[0][1].matches(Regex("加入时间: \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")))
        assertEquals("最后活跃: 未签到", rows[0][3])

        // Signing in gives Bob 20 coins and sets his lastActive; team earnings are the sum of the
        // members' coins, so the total becomes 20.
        backendCall("/api/user/sign-in", "userId=bob", "application/x-www-form-urlencoded")
        team.view<View>(R.id.refresh_btn).click()
        waitFor("refreshed") { team.view<TextView>(R.id.total_earnings_text).text == "20" }
        val refreshed = team.view<RecyclerView>(R.id.team_list).rows().map { shownTexts(it)[3] }
        // Bob's last-active line now shows a date whose year starts with 20, while Eve still shows
        // 未签到.
        assertTrue(refreshed[0].startsWith("最后活跃: 20"))
        assertEquals("最后活跃: 未签到", refreshed[1])
    }

    @Test
    fun teamEmptyLoggedOutDownAndRefusedStates() {
        var team = launch(TeamActivity::class.java)
        assertEquals("请先登录查看你的团队", team.emptyText())

        registerOnBackend("carol")
        team = launch(TeamActivity::class.java)
        waitFor("empty team") { team.emptyText() == "还没有邀请好友\n快去分享你的推广码吧！" }

        // The refresh button reloads, so each server change is seen without relaunching the
        // activity.
        pointServersAtClosedPort()
        team.view<View>(R.id.refresh_btn).click()
        waitFor("network error") { team.emptyText() == "网络错误，请稍后重试" }

        pointServersAtFixedAnswer("""{"success":false,"error":"服务维护中"}""")
        team.view<View>(R.id.refresh_btn).click()
        waitFor("refused") { team.emptyText() == "加载失败: 服务维护中" }
    }

    @Test
    fun walletBindsAndWithdraws() {
        registerOnBackend("alice")
        backend.rewardAd("alice", 250)
        val wallet = launch(WalletActivity::class.java)
        waitFor("coins") { wallet.view<TextView>(R.id.tv_coins).text == "250" }
        assertEquals("≈ 0.25 元", wallet.view<TextView>(R.id.tv_coins_yuan).text)
        assertEquals(4, wallet.view<RadioGroup>(R.id.rg_tier).childCount)
        assertEquals(listOf("暂无提现记录"), shownTexts(wallet.view<LinearLayout>(R.id.list_records)))

        val name = wallet.view<TextView>(R.id.et_realname)
        val account = wallet.view<TextView>(R.id.et_account)
        account.text = "1234"
        name.text = "张三"
        wallet.view<View>(R.id.btn_bind).click()
        assertEquals("请填写真实姓名和正确的收款账号", latestToast())
        account.text = "zhangsan@example.com"
        name.text = ""
        wallet.view<View>(R.id.btn_bind).click()
        assertEquals("请填写真实姓名和正确的收款账号", latestToast())
        assertFalse(backend.requests().contains("POST /api/wallet/bind"))
        name.text = "张三"
        wallet.view<View>(R.id.btn_bind).click()
        waitFor("bound") { wallet.view<TextView>(R.id.tv_bind_title).text == "已绑定：微信 zhangsan@example.com" }

        // The withdrawal uses the 300-coin newcomer tier: 250 coins lack 50, and after 100 more
        // the 350 coins pay 300, leaving 50 and one pending 0.3 yuan record.
        wallet.view<View>(R.id.btn_withdraw).click()
        waitForToast("积分不足，还差 50 积分")
        backend.rewardAd("alice", 100)
        wallet.view<View>(R.id.btn_withdraw).click()
        waitForToast("提现申请已提交，1-3个工作日内到账")
        waitFor("record") { wallet.view<TextView>(R.id.tv_coins).text == "50" }
        val record = shownTexts(wallet.view<LinearLayout>(R.id.list_records)).single()
        assertTrue(record, record.startsWith("0.3元 · 审核中 · "))
    }

    @Test
    fun walletListsTwentyRecordsWithTheirStatus() {
        val records = JSONArray()
        // 25 records cycle through paid, rejected and pending by index mod 3; the list shows only
        // the first 20, in order, each with its status text.
        repeat(25) { records.put(JSONObject().put("yuan", 1.0).put("status", listOf("paid", "rejected", "pending")[it % 3]).put("createdAt", 0)) }
        pointServersAtFixedAnswer(JSONObject().put("coins", 0).put("rate", 1000).put("records", records).toString())
        val wallet = launch(WalletActivity::class.java, Intent())
        waitFor("records") { wallet.view<LinearLayout>(R.id.list_records).childCount == 20 }
        val lines = shownTexts(wallet.view<LinearLayout>(R.id.list_records))
        assertTrue(lines[0].startsWith("1.0元 · 已到账"))
        assertTrue(lines[1].startsWith("1.0元 · 已退回"))
        assertTrue(lines[2].startsWith("1.0元 · 审核中"))
    }
}
