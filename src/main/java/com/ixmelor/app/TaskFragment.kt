/*
 * Shows a task screen only to logged-in users. When UserManager reports a login, it fills a points
 * summary and wires five category tabs to a RecyclerView that shows hard-coded TaskItem lists.
 * Otherwise it shows a login prompt that opens LoginDialogFragment. The login check runs in both
 * onViewCreated and onResume, so the screen is rebuilt on every resume, including after the user
 * logs in. Tapping a task is routed by its type, and only the task with id daily_1 makes a network
 * call. It posts the account to the sign-in endpoint, then on the main thread credits the returned
 * points and refreshes the summary.
 */
package com.ixmelor.app

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

class TaskFragment : Fragment() {
    
    /**
     * Tab key kept across rebuilds, so loadTasks in setupContent reloads the last chosen category
     * after a resume; it starts at "recommend".
     */
    private var currentTab = "recommend"
    /**
     * Assigned in setupTaskList; setupContent calls that before loadTasks, which dereferences it,
     * and tab clicks can only arrive after setup finishes.
     */
    private lateinit var taskAdapter: TaskAdapter
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkLoginAndShowContent(view)
    }
    
    override fun onResume() {
        super.onResume()
        // The view is null outside the onCreateView to onDestroyView window, and let then skips
        // the check. On a first show both onViewCreated and this run, so setup happens twice.
        view?.let { checkLoginAndShowContent(it) }
    }
    
    private fun checkLoginAndShowContent(view: View) {
        val isLoggedIn = UserManager.isLoggedIn(view.context)
        
        val contentLayout = view.findViewById<LinearLayout>(R.id.content_layout)
        val loginPrompt = view.findViewById<LinearLayout>(R.id.login_prompt)
        // These lookups are read with ?. below, so a missing view only skips its own update
        // instead of throwing.
        val loginBtn = view.findViewById<Button>(R.id.login_btn)
        
        if (isLoggedIn) {
            contentLayout?.visibility = View.VISIBLE
            loginPrompt?.visibility = View.GONE
            // Each call builds a new adapter and re-registers the tab listeners, replacing the
            // earlier ones rather than adding to them.
            setupContent(view)
        } else {
            contentLayout?.visibility = View.GONE
            loginPrompt?.visibility = View.VISIBLE
            
            // The button is only wired while logged out; logging in reaches the content on the
            // next resume.
            loginBtn?.setOnClickListener {
                showLoginDialog()
            }
        }
    }
    
    private fun setupContent(view: View) {
        updateStats(view)
        setupTabs(view)
        setupTaskList(view)
        // Uses the stored key, not "recommend", so a resume keeps the list the user picked.
        loadTasks(currentTab)
    }
    
    private fun updateStats(view: View) {
        val tvTotalPoints = view.findViewById<TextView>(R.id.tv_total_points)
        // Shows the locally stored balance; performDailySignIn adds to it and calls this method
        // again to refresh.
        val totalPoints = UserManager.getPoints(requireContext())
        tvTotalPoints.text = totalPoints.toString()
        
        val tvMaxPoints = view.findViewById<TextView>(R.id.tv_max_points)
        // Both values are fixed text, not read from UserManager or the server.
        tvMaxPoints.text = "500"
        
        val tvInvitedCount = view.findViewById<TextView>(R.id.tv_invited_count)
        tvInvitedCount.text = "0"
    }
    
    private fun setupTabs(view: View) {
        val tabRecommend = view.findViewById<TextView>(R.id.tab_recommend)
        val tabDownload = view.findViewById<TextView>(R.id.tab_download)
        val tabDaily = view.findViewById<TextView>(R.id.tab_daily)
        val tabAd = view.findViewById<TextView>(R.id.tab_ad)
        val tabFinance = view.findViewById<TextView>(R.id.tab_finance)
        
        val tabs = listOf(tabRecommend, tabDownload, tabDaily, tabAd, tabFinance)
        val tabTypes = listOf("recommend", "download", "daily", "ad", "finance")
        
        // The index pairs each view with the key at the same position in tabTypes; for example,
        // index 2 maps tab_daily to "daily".
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener {
                currentTab = tabTypes[index]
                updateTabStyle(tabs, index)
                loadTasks(currentTab)
            }
        }
    }
    
    /**
     * Restyles every tab on each click: the selected one gets chip_selected with white text, and
     * all others get chip_normal with gray text.
     */
    private fun updateTabStyle(tabs: List<TextView>, selectedIndex: Int) {
        tabs.forEachIndexed { index, tab ->
            if (index == selectedIndex) {
                tab.setBackgroundResource(R.drawable.chip_selected)
                tab.setTextColor(resources.getColor(android.R.color.white))
            } else {
                tab.setBackgroundResource(R.drawable.chip_normal)
                tab.setTextColor(resources.getColor(android.R.color.darker_gray))
            }
        }
    }
    
    private fun setupTaskList(view: View) {
        val taskList = view.findViewById<RecyclerView>(R.id.task_list)
        taskList.layoutManager = LinearLayoutManager(requireContext())
        taskAdapter = TaskAdapter(mutableListOf()) { task -> handleTaskClick(task) }
        taskList.adapter = taskAdapter
    }
    
    private fun loadTasks(type: String) {
        // An unmatched key gives an empty list, which clears the RecyclerView.
        val tasks = when (type) {
            "recommend" -> getRecommendTasks()
            "download" -> getDownloadTasks()
            "daily" -> getDailyTasks()
            "ad" -> getAdTasks()
            "finance" -> getFinanceTasks()
            else -> emptyList()
        }
        
        taskAdapter.updateTasks(tasks)
    }
    
    /**
     * Lists are rebuilt on every call. The reward field is display data only, because sign-in
     * credits the points value the server returns.
     */
    private fun getRecommendTasks(): List<TaskItem> {
        return listOf(
            TaskItem("rec_1", "体验热门应用", "下载并打开应用，获得平台佣金分成", 
                reward = 0, icon = R.drawable.ic_navigation, 
                iconBg = R.drawable.icon_bg_purple, type = "recommend"),
            TaskItem("rec_2", "观看创作教程", "观看完整视频，获得平台佣金分成", 
                reward = 0, icon = R.drawable.ic_video, 
                iconBg = R.drawable.icon_bg_blue, type = "recommend"),
            TaskItem("rec_3", "完善个人资料", "填写头像、昵称等个人信息", 
                reward = 0, icon = R.drawable.ic_person, 
                iconBg = R.drawable.icon_bg_green, type = "recommend")
        )
    }
    
    private fun getDownloadTasks(): List<TaskItem> {
        return listOf(
            TaskItem("dl_1", "下载某宝APP", "下载并注册，获得平台佣金分成", 
                reward = 0, icon = R.drawable.ic_feature_task, 
                iconBg = R.drawable.icon_bg_purple, type = "download"),
            TaskItem("dl_2", "下载某东APP", "下载并完成首单，获得平台佣金分成", 
                reward = 0, icon = R.drawable.ic_feature_task, 
                iconBg = R.drawable.icon_bg_blue, type = "download")
        )
    }
    
    private fun getDailyTasks(): List<TaskItem> {
        return listOf(
            TaskItem("daily_1", "每日签到", "每天签到领取金币，连续签到奖励更多", 
                reward = 20, icon = R.drawable.ic_check, 
                iconBg = R.drawable.icon_bg_green, type = "daily", 
                actionText = "签到"),
            TaskItem("daily_2", "浏览AI导航", "浏览任意AI工具页面，探索更多功能", 
                reward = 0, icon = R.drawable.ic_navigation, 
                iconBg = R.drawable.icon_bg_blue, type = "daily"),
            TaskItem("daily_3", "使用去水印功能", "使用任意去水印功能一次，体验AI修复", 
                reward = 0, icon = R.drawable.ic_scissors, 
                iconBg = R.drawable.icon_bg_purple, type = "daily"),
            TaskItem("daily_4", "生成AI图片", "使用AI绘画功能生成一张图片", 
                reward = 0, icon = R.drawable.ic_feature_ai, 
                iconBg = R.drawable.icon_bg_blue, type = "daily"),
            TaskItem("daily_5", "AI对话互动", "与AI助手进行5轮对话", 
                reward = 0, icon = R.drawable.ic_chat, 
                iconBg = R.drawable.icon_bg_green, type = "daily")
        )
    }
    
    private fun getAdTasks(): List<TaskItem> {
        return listOf(
            TaskItem("ad_1", "观看视频广告", "完整观看视频广告，获得快手平台佣金分成", 
                reward = 0, icon = R.drawable.ic_video, 
                iconBg = R.drawable.icon_bg_blue, type = "ad", 
                actionText = "观看"),
            TaskItem("ad_2", "试玩推荐应用", "下载并试玩推荐应用，获得平台佣金分成", 
                reward = 0, icon = R.drawable.ic_feature_task, 
                iconBg = R.drawable.icon_bg_purple, type = "ad"),
            TaskItem("ad_3", "浏览广告内容", "浏览广告落地页，获得平台佣金分成", 
                reward = 0, icon = R.drawable.ic_navigation, 
                iconBg = R.drawable.icon_bg_green, type = "ad")
        )
    }
    
    private fun getFinanceTasks(): List<TaskItem> {
        return listOf(
            TaskItem("finance_1", "金融任务即将上线", "开通养老金账户、贷款申请等高价值任务即将开放", 
                reward = 0, icon = R.drawable.ic_lock, 
                iconBg = R.drawable.icon_bg_green, type = "finance", 
                actionText = "敬请期待")
        )
    }
    
    private fun handleTaskClick(task: TaskItem) {
        // Routing uses type first and then id, so only daily_1 reaches the network. Every other
        // daily item and the recommend and download types show the same in-progress toast.
        when (task.type) {
            "daily" -> {
                if (task.id == "daily_1") {
                    performDailySignIn(task)
                } else {
                    Toast.makeText(requireContext(), "任务功能开发中", Toast.LENGTH_SHORT).show()
                }
            }
            "finance" -> {
                Toast.makeText(requireContext(), "金融任务即将上线，敬请期待", Toast.LENGTH_SHORT).show()
            }
            "ad" -> {
                Toast.makeText(requireContext(), "广告功能开发中", Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(requireContext(), "任务功能开发中", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    private fun performDailySignIn(task: TaskItem) {
        val context = requireContext()
        val userInfo = UserManager.getUserInfo(context)
        // With no stored user info the tap does nothing and shows no message.
        if (userInfo == null) {
            return
        }
        
        val userId = userInfo.account
        val url = "${ServerConfig.signServer}/api/user/sign-in"
        
        // A new client is built for each sign-in tap.
        val client = OkHttpClient()
        val formBody = FormBody.Builder()
            .add("userId", userId)
            .build()
        
        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .build()
        
        // enqueue runs these callbacks on an OkHttp background thread, so each UI change goes
        // through runOnUiThread. activity?. drops the update if the fragment has been detached by
        // then.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    // Uses the context captured before the request, not requireContext, which
                    // would throw once the fragment is detached.
                    Toast.makeText(context, "签到失败，请重试", Toast.LENGTH_SHORT).show()
                }
            }
            
            override fun onResponse(call: Call, response: Response) {
                // The body can only be read once, so it is stored here before parsing.
                val responseBody = response.body?.string()
                
                try {
                    // A null body parses as an empty object, so success is false and the toast
                    // shows an empty message. A body that is not JSON throws and is handled by the
                    // catch below.
                    val json = JSONObject(responseBody ?: "{}")
                    val success = json.optBoolean("success", false)
                    val message = json.optString("message", "")
                    // Missing points default to 0, so {"success":true} credits nothing and shows
                    // +0.
                    val points = json.optInt("points", 0)
                    
                    activity?.runOnUiThread {
                        if (success) {
                            UserManager.addPoints(context, points)
                            Toast.makeText(context, "签到成功！+${points}金币", Toast.LENGTH_SHORT).show()
                            // Reloads the balance from UserManager after addPoints has stored the
                            // new total; this is skipped if the view is gone.
                            view?.let { updateStats(it) }
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    activity?.runOnUiThread {
                        Toast.makeText(context, "签到失败，请重试", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }
    
    private fun showLoginDialog() {
        val dialog = LoginDialogFragment()
        // The tag names the dialog inside the parent fragment manager.
        dialog.show(parentFragmentManager, "login_dialog")
    }
    
    private fun showInviteDialog() {
        val dialog = ReferralDialogFragment()
        dialog.show(parentFragmentManager, "referral_dialog")
    }
    
    private fun shareApp() {
        // The download link is built from the same server base as the sign-in endpoint, with
        // /apk/latest.apk appended.
        val shareText = "🎉 发现一款超好用的AI工具APP！\n\n" +
                "✨ AI智能对话\n" +
                "✨ AI绘画生成\n" +
                "✨ 图片去水印\n" +
                "✨ 视频去水印\n" +
                "✨ 海量设计素材\n\n" +
                "快来下载体验吧！\n" +
                "下载地址：${ServerConfig.signServer}/apk/latest.apk"
        
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        
        // Wrapping the intent in a chooser makes the system show its app picker for the plain-text
        // share.
        startActivity(Intent.createChooser(intent, "分享APP"))
    }
}
