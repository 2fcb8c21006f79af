/*
 * Shows a points balance and its cash value, lets the user pick a withdrawal tier and bind a
 * WeChat or Alipay payee, and submits withdrawals to a wallet server. onCreate builds the tier
 * buttons and calls refresh, which fetches balance, rate, bound account and records and redraws
 * them. doWithdraw and doBind post JSON and call refresh after any parsable reply, so the screen
 * shows the server state after each change. Network callbacks run on OkHttp threads, so view
 * updates and toasts from them are posted through the main-thread Handler.
 */
package com.ixmelor.app

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * 钱包：查看积分余额 → 选择档位 → 绑定微信/支付宝 → 申请提现。
 */
class WalletActivity : AppCompatActivity() {

    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())
    /**
     * Resolved on first use, after onCreate, because it needs the activity context. Falls back to
     * the device id when there is no user info or account.
     */
    private val userId: String by lazy { UserManager.getUserInfo(this)?.account ?: UserManager.getDeviceId(this) }

    private lateinit var tvCoins: TextView
    private lateinit var tvCoinsYuan: TextView
    private lateinit var rgTier: RadioGroup
    private lateinit var rgChannel: RadioGroup
    private lateinit var etRealName: EditText
    private lateinit var etAccount: EditText
    private lateinit var tvBindTitle: TextView
    private lateinit var listRecords: LinearLayout

    /**
     * Points per yuan for the balance estimate, kept at 10000 until the server sends a value. For
     * example, 6000 points / 10000 shows "≈ 0.60 元". Tier prices below are fixed and do not use
     * this rate.
     */
    private var rate = 10000
    private var coins = 0
    private val tiers = listOf(
        Tier("new03", 300, 0.3, "新人专享"),
        Tier("t1", 1000, 1.0, ""),
        Tier("t5", 6000, 5.0, "推荐"),
        Tier("t30", 40000, 30.0, "")
    )

    /**
     * id is sent to the server as tierId and stored in each radio button's tag. An empty label
     * adds no suffix.
     */
    data class Tier(val id: String, val coins: Int, val yuan: Double, val label: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        tvCoins = findViewById(R.id.tv_coins)
        tvCoinsYuan = findViewById(R.id.tv_coins_yuan)
        rgTier = findViewById(R.id.rg_tier)
        rgChannel = findViewById(R.id.rg_channel)
        etRealName = findViewById(R.id.et_realname)
        etAccount = findViewById(R.id.et_account)
        tvBindTitle = findViewById(R.id.tv_bind_title)
        listRecords = findViewById(R.id.list_records)

        buildTierViews()
        findViewById<TextView>(R.id.btn_withdraw).setOnClickListener { doWithdraw() }
        findViewById<TextView>(R.id.btn_bind).setOnClickListener { doBind() }
        refresh()
    }

    /**
     * Gives each button a generated id so RadioGroup keeps a single selection. The first button is
     * pre-checked, so a tier is selected from the start. For tier t5 the text reads "5.0 元   需
     * 6000 积分（推荐）".
     */
    private fun buildTierViews() {
        rgTier.removeAllViews()
        tiers.forEachIndexed { i, t ->
            val rb = RadioButton(this).apply {
                id = View.generateViewId()
                text = "${t.yuan} 元   需 ${t.coins} 积分" + if (t.label.isNotEmpty()) "（${t.label}）" else ""
                textSize = 14f
                setPadding(16, 20, 16, 20)
                tag = t.id
            }
            val lp = RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { if (i > 0) topMargin = 8 }
            rgTier.addView(rb, lp)
        }
        (rgTier.getChildAt(0) as? RadioButton)?.isChecked = true
    }

    private fun refresh() {
        get("${ServerConfig.userServer}/api/wallet/info?userId=${Uri.encode(userId)}") { res ->
            try {
                // Parsing runs on the OkHttp thread. A body that is not a JSON object throws here
                // and leads to the catch toast. A missing coins field reads as 0.
                val j = JSONObject(res)
                main.post {
                    coins = j.optInt("coins")
                    rate = j.optInt("rate", 10000)
                    tvCoins.text = "$coins"
                    tvCoinsYuan.text = "≈ %.2f 元".format(coins.toDouble() / rate)

                    // When there is no bound object, the fields keep their current contents. Any
                    // channel other than "alipay" is shown as WeChat.
                    val bound = j.optJSONObject("bound")
                    if (bound != null) {
                        tvBindTitle.text = "已绑定：" + (if (bound.optString("channel") == "alipay") "支付宝 " else "微信 ") + bound.optString("account")
                        etRealName.setText(bound.optString("realName"))
                        etAccount.setText(bound.optString("account"))
                    }

                    val arr = j.optJSONArray("records") ?: JSONArray()
                    listRecords.removeAllViews()
                    // A placeholder line appears only when the list is empty. The loop below shows
                    // at most the first 20 records.
                    if (arr.length() == 0) {
                        listRecords.addView(makeText("暂无提现记录", 13, 0xFF999999.toInt()))
                    }
                    for (i in 0 until minOf(arr.length(), 20)) {
                        val r = arr.getJSONObject(i)
                        val st = r.optString("status")
                        // Any other status, including a missing one, is shown as under review.
                        val label = when (st) {
                            "paid" -> "已到账"; "rejected" -> "已退回"; else -> "审核中"
                        }
                        // createdAt is passed to DateUtils, which takes epoch milliseconds.
                        val line = "%s元 · %s · %s".format(
                            r.optDouble("yuan"), label,
                            DateUtils.formatDateTime(this, r.optLong("createdAt"),
                                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
                        )
                        listRecords.addView(makeText(line, 13, 0xFF333333.toInt()))
                    }
                }
            } catch (e: Exception) {
                main.post { toast("钱包数据加载失败") }
            }
        }
    }

    private fun makeText(s: String, sp: Int, color: Int) = TextView(this).apply {
        text = s; textSize = sp.toFloat(); setTextColor(color); setPadding(4, 10, 4, 10)
    }

    /**
     * With nothing checked the id is -1, lookup returns null, and the result is "".
     */
    private fun selectedTierId(): String {
        val rb = findViewById<RadioButton>(rgTier.checkedRadioButtonId)
        return rb?.tag as? String ?: ""
    }

    private fun doWithdraw() {
        val tierId = selectedTierId()
        if (tierId.isEmpty()) { toast("请选择提现档位"); return }
        val body = JSONObject().put("userId", userId).put("tierId", tierId)
        post("${ServerConfig.userServer}/api/wallet/withdraw", body) { res ->
            try {
                val j = JSONObject(res)
                // On failure, the server's error text is shown, or the default message when the
                // server sends none.
                val msg = if (j.optBoolean("success")) "提现申请已提交，1-3个工作日内到账" else j.optString("error", "提交失败，请稍后再试")
                main.post { toast(msg); refresh() }
            } catch (e: Exception) { main.post { toast("提现失败") } }
        }
    }

    private fun doBind() {
        val realName = etRealName.text.toString().trim()
        val account = etAccount.text.toString().trim()
        // Both values are trimmed first, so whitespace-only input fails. The account must have at
        // least 5 characters.
        if (realName.isEmpty() || account.length < 5) { toast("请填写真实姓名和正确的收款账号"); return }
        // Any state other than the WeChat button being checked, including no selection, sends
        // "alipay".
        val channel = if (rgChannel.checkedRadioButtonId == R.id.rb_wechat) "wechat" else "alipay"
        val body = JSONObject().put("userId", userId).put("channel", channel)
            .put("realName", realName).put("account", account)
        post("${ServerConfig.userServer}/api/wallet/bind", body) { res ->
            try {
                val j = JSONObject(res)
                main.post {
                    toast(if (j.optBoolean("success")) "绑定成功" else j.optString("error", "绑定失败"))
                    refresh()
                }
            } catch (e: Exception) { main.post { toast("绑定失败") } }
        }
    }

    /**
     * On an IO failure only the toast appears and cb is never called, so callers' handlers do not
     * run. A null body becomes "{}", which parses to an empty object with default values.
     */
    private fun get(url: String, cb: (String) -> Unit) {
        val req = Request.Builder().url(url).get().build()
        client.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) { main.post { toast("网络异常") } }
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string() ?: "{}"; cb(body)
            }
        })
    }

    /**
     * Same flow as get, but sends the JSON object as a UTF-8 JSON body.
     */
    private fun post(url: String, json: JSONObject, cb: (String) -> Unit) {
        val media = "application/json; charset=utf-8".toMediaType()
        val req = Request.Builder().url(url).post(json.toString().toRequestBody(media)).build()
        client.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) { main.post { toast("网络异常") } }
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string() ?: "{}"; cb(body)
            }
        })
    }

    /**
     * Must run on the main thread, which is why callback code posts it through main.
     */
    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
}
