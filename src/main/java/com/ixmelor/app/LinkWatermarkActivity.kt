package com.ixmelor.app

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 链接去水印：粘贴分享链接（或整段分享文字），由服务器解析出无水印视频，播放并保存到相册。
 */
class LinkWatermarkActivity : AppCompatActivity() {

    private lateinit var etLink: EditText
    private lateinit var parseBtn: Button
    private lateinit var downloadBtn: Button
    private lateinit var videoView: VideoView
    private var videoUrl: String? = null
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_watermark)

        etLink = findViewById(R.id.et_link)
        parseBtn = findViewById(R.id.btn_parse)
        downloadBtn = findViewById(R.id.btn_download)
        videoView = findViewById(R.id.video_view)

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { finish() }

        findViewById<Button>(R.id.btn_paste).setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(this)
            if (text.isNullOrBlank()) {
                Toast.makeText(this, "剪贴板为空", Toast.LENGTH_SHORT).show()
            } else {
                etLink.setText(text)
            }
        }

        parseBtn.setOnClickListener { parseLink() }
        downloadBtn.setOnClickListener { saveVideo() }
    }

    private fun parseLink() {
        val text = etLink.text.toString().trim()
        if (text.isEmpty()) {
            Toast.makeText(this, "请先粘贴分享链接", Toast.LENGTH_SHORT).show()
            return
        }

        parseBtn.isEnabled = false
        downloadBtn.isEnabled = false
        scope.launch {
            try {
                val url = withContext(Dispatchers.IO) { requestVideoUrl(text) }
                videoUrl = url
                videoView.setVideoPath(url)
                videoView.start()
                downloadBtn.isEnabled = true
                Toast.makeText(this@LinkWatermarkActivity, "解析成功", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@LinkWatermarkActivity, "解析失败: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                parseBtn.isEnabled = true
            }
        }
    }

    private fun requestVideoUrl(text: String): String {
        val request = Request.Builder()
            .url("${ServerConfig.aiServer}/api/watermark/parse-link")
            .post(JSONObject().put("text", text).toString().toRequestBody("application/json".toMediaType()))
            .build()
        OkHttpClient().newCall(request).execute().use { response ->
            val json = JSONObject(response.body?.string() ?: "{}")
            if (!json.optBoolean("success", false)) throw Exception(json.optString("error", "未知错误"))
            return json.getString("videoUrl")
        }
    }

    private fun saveVideo() {
        val url = videoUrl ?: return
        downloadBtn.isEnabled = false
        scope.launch {
            val saved = withContext(Dispatchers.IO) { downloadAndSaveVideo(url) }
            Toast.makeText(
                this@LinkWatermarkActivity,
                if (saved) "视频已保存到相册" else "保存失败",
                Toast.LENGTH_SHORT
            ).show()
            downloadBtn.isEnabled = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }
}
