/*
 * Shows the invited team of the signed-in user, loading it when the view is created and again on
 * each refresh-button tap. loadTeamData checks login, requests the team endpoint for the account
 * (or the device id), and parses the JSON reply into TeamMember rows. OkHttp runs the callbacks
 * off the main thread, so parsing fills a local list and every view change is posted back through
 * runOnUiThread. The teamMembers list is the same object the adapter reads, so it is refilled in
 * place and followed by notifyDataSetChanged. showEmptyView and showContentView switch between the
 * two panes, and each request outcome hides loadingView again.
 */
package com.ixmelor.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class TeamFragment : Fragment() {

    private lateinit var totalInvitedText: TextView
    private lateinit var totalEarningsText: TextView
    private lateinit var teamList: RecyclerView
    private lateinit var loadingView: ProgressBar
    private lateinit var emptyView: LinearLayout
    private lateinit var contentView: LinearLayout
    private lateinit var statsCard: View
    private lateinit var refreshBtn: MaterialButton
    private lateinit var teamAdapter: TeamAdapter

    /**
     * This instance is handed to TeamAdapter in initViews, so it must be changed in place and on
     * the main thread; assigning a new list would leave the adapter reading the old one.
     */
    private val teamMembers = mutableListOf<TeamMember>()

    /**
     * One entry of the reply's teamMembers array; createdAt and lastActive are passed to Date as
     * milliseconds, and 0 stands for a missing value.
     */
    data class TeamMember(
        val userId: String,
        val nickname: String,
        val adWatchedCount: Int,
        val createdAt: Long,
        val lastActive: Long
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_team, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)
        // loadTeamData touches the lateinit views, so initViews must run first or the first access
        // throws.
        loadTeamData()
    }

    private fun initViews(view: View) {
        emptyView = view.findViewById(R.id.empty_view)
        contentView = view.findViewById(R.id.content_view)
        statsCard = view.findViewById(R.id.stats_card)
        totalInvitedText = view.findViewById(R.id.total_invited_text)
        totalEarningsText = view.findViewById(R.id.total_earnings_text)
        teamList = view.findViewById(R.id.team_list)
        loadingView = view.findViewById(R.id.loading_view)
        refreshBtn = view.findViewById(R.id.refresh_btn)

        teamAdapter = TeamAdapter(teamMembers)
        teamList.layoutManager = LinearLayoutManager(requireContext())
        teamList.adapter = teamAdapter

        refreshBtn.setOnClickListener {
            // Re-runs the whole load, including the login check, and issues a new request each
            // time.
            loadTeamData()
        }
    }

    private fun loadTeamData() {
        val context = requireContext()
        
        // 检查登录状态
        if (!UserManager.isLoggedIn(context)) {
            // When logged out no request is made and loadingView is never shown; only the empty
            // pane is switched on.
            showEmptyView("请先登录查看你的团队")
            return
        }

        // 显示加载中
        loadingView.visibility = View.VISIBLE
        // Both panes are hidden while the request runs, so only the progress bar is visible.
        contentView.visibility = View.GONE
        emptyView.visibility = View.GONE

        val client = OkHttpClient()
        val userInfo = UserManager.getUserInfo(requireContext())
        // Without stored user info the device id is used instead; it is URL-encoded because it
        // goes into the query string.
        val userId = userInfo?.account ?: UserManager.getDeviceId(requireContext())
        
        val url = "${ServerConfig.userServer}/api/user/team?userId=${URLEncoder.encode(userId, "UTF-8")}"

        val request = Request.Builder()
            .url(url)
            .build()

        // If the fragment has no activity when a callback fires, activity?.runOnUiThread skips the
        // update entirely.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    loadingView.visibility = View.GONE
                    showEmptyView("网络错误，请稍后重试")
                    Toast.makeText(requireContext(), "加载失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body into memory; a null body is treated as a load
                // failure.
                val responseBody = response.body?.string()
                if (responseBody == null) {
                    activity?.runOnUiThread {
                        loadingView.visibility = View.GONE
                        showEmptyView("数据加载失败")
                    }
                    return
                }

                try {
                    val json = JSONObject(responseBody)
                    // A missing or non-boolean "success" counts as false and takes the error
                    // branch below.
                    val success = json.optBoolean("success", false)
                    
                    if (success) {
                        val totalInvited = json.optInt("totalInvited", 0)
                        val totalEarnings = json.optInt("totalEarnings", 0)
                        val membersArray = json.optJSONArray("teamMembers")

                        // 在网络线程里只填临时列表，适配器读的列表回到主线程再换
                        val loaded = mutableListOf<TeamMember>()

                        // A missing teamMembers array leaves loaded empty, which later shows the
                        // no-invites message rather than an error; getJSONObject throws on a
                        // non-object entry, which lands in the catch.
                        membersArray?.let { array ->
                            for (i in 0 until array.length()) {
                                val memberObj = array.getJSONObject(i)
                                val member = TeamMember(
                                    userId = memberObj.optString("userId", ""),
                                    nickname = memberObj.optString("nickname", "用户"),
                                    adWatchedCount = memberObj.optInt("adWatchedCount", 0),
                                    createdAt = memberObj.optLong("createdAt", 0),
                                    lastActive = memberObj.optLong("lastActive", 0)
                                )
                                loaded.add(member)
                            }
                        }

                        activity?.runOnUiThread {
                            loadingView.visibility = View.GONE
                            // Clearing and refilling keeps the adapter's list reference the same.
                            teamMembers.clear()
                            teamMembers.addAll(loaded)
                            
                            // Totals are written only when there is at least one member; for
                            // example totalInvited 3 with an empty array still shows the empty
                            // pane and leaves the stat texts unchanged.
                            if (teamMembers.isEmpty()) {
                                showEmptyView("还没有邀请好友\n快去分享你的推广码吧！")
                            } else {
                                showContentView()
                                totalInvitedText.text = totalInvited.toString()
                                totalEarningsText.text = totalEarnings.toString()
                                teamAdapter.notifyDataSetChanged()
                            }
                        }
                    } else {
                        val error = json.optString("error", "未知错误")
                        activity?.runOnUiThread {
                            loadingView.visibility = View.GONE
                            showEmptyView("加载失败: $error")
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from parsing, such as invalid JSON or a bad array entry, ends
                    // here, and its message is shown in the toast.
                    activity?.runOnUiThread {
                        loadingView.visibility = View.GONE
                        showEmptyView("数据解析失败")
                        Toast.makeText(requireContext(), "解析错误: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    private fun showEmptyView(message: String) {
        emptyView.visibility = View.VISIBLE
        contentView.visibility = View.GONE
        // empty_text is looked up inside emptyView on every call, so the layout must nest it
        // there.
        emptyView.findViewById<TextView>(R.id.empty_text).text = message
    }

    private fun showContentView() {
        emptyView.visibility = View.GONE
        contentView.visibility = View.VISIBLE
    }

    // 团队成员适配器
    class TeamAdapter(private val members: List<TeamMember>) : 
        RecyclerView.Adapter<TeamAdapter.ViewHolder>() {

        /**
         * Child views are found once per holder, so each bind only sets text.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val nicknameText: TextView = view.findViewById(R.id.nickname_text)
            val joinDateText: TextView = view.findViewById(R.id.join_date_text)
            val adCountText: TextView = view.findViewById(R.id.ad_count_text)
            val lastActiveText: TextView = view.findViewById(R.id.last_active_text)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_team_member, parent, false)
            return ViewHolder(view)
        }

        /**
         * members is the fragment's live list; position stays valid only because every change to
         * it is followed by notifyDataSetChanged.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val member = members[position]
            
            holder.nicknameText.text = member.nickname
            // A createdAt of 0 goes through formatDate and prints 未知, while lastActive below uses
            // its own text for any value of 0 or less, so negative values never reach formatDate.
            holder.joinDateText.text = "加入时间: ${formatDate(member.createdAt)}"
            holder.adCountText.text = "观看广告: ${member.adWatchedCount}次"
            
            // 显示最后活跃时间
            holder.lastActiveText.text = if (member.lastActive > 0) {
                "最后活跃: ${formatDate(member.lastActive)}"
            } else {
                "最后活跃: 未签到"
            }
        }

        override fun getItemCount(): Int = members.size

        private fun formatDate(timestamp: Long): String {
            if (timestamp == 0L) return "未知"
            // Formats in the device's default locale and time zone; a new formatter per call means
            // no formatter state is shared between binds.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            return sdf.format(Date(timestamp))
        }
    }
}
