package com.ixmelor.app

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.ixmelor.app.databinding.ItemPptPageBinding
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * AI生成PPT：输入主题和页数 → 服务器生成每页标题和内容 → 逐页编辑、删除 → 可选背景图 → 生成 .pptx 保存到下载目录。
 */
class PptActivity : AppCompatActivity() {

    private lateinit var etTopic: EditText
    private lateinit var spPages: Spinner
    private lateinit var generateBtn: Button
    private lateinit var downloadBtn: Button
    private lateinit var ivBgPreview: ImageView
    private lateinit var pagesLayout: LinearLayout
    private lateinit var progressBar: ProgressBar

    private val pages = mutableListOf<ItemPptPageBinding>()
    private var background: ByteArray? = null
    private val client = OkHttpClient.Builder().readTimeout(120, TimeUnit.SECONDS).build()
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    private val pickBackgroundLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let { loadBackground(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ppt)

        etTopic = findViewById(R.id.et_topic)
        spPages = findViewById(R.id.sp_pages)
        generateBtn = findViewById(R.id.btn_generate)
        downloadBtn = findViewById(R.id.btn_download)
        ivBgPreview = findViewById(R.id.iv_bg_preview)
        pagesLayout = findViewById(R.id.layout_pages)
        progressBar = findViewById(R.id.progress_bar)

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { finish() }

        spPages.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, PAGE_COUNTS)
        spPages.setSelection(PAGE_COUNTS.indexOf(5))

        generateBtn.setOnClickListener { generateOutline() }
        downloadBtn.setOnClickListener { downloadPpt() }
        findViewById<Button>(R.id.btn_upload_bg).setOnClickListener {
            pickBackgroundLauncher.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
        }
    }

    private fun generateOutline() {
        val topic = etTopic.text.toString().trim()
        if (topic.isEmpty()) {
            Toast.makeText(this, "请输入PPT主题", Toast.LENGTH_SHORT).show()
            return
        }
        val body = JSONObject().put("topic", topic).put("pages", spPages.selectedItem as Int)
            .toString().toRequestBody("application/json".toMediaType())
        runRequest(generateBtn, "/api/ppt/outline", body) { json ->
            pagesLayout.removeAllViews()
            pages.clear()
            val array = json.getJSONArray("pages")
            for (i in 0 until array.length()) {
                val page = array.getJSONObject(i)
                addPage(page.optString("title"), page.optString("content"))
            }
            renumberPages()
        }
    }

    private fun addPage(title: String, content: String) {
        val page = ItemPptPageBinding.inflate(layoutInflater, pagesLayout, true)
        page.etPageTitle.setText(title)
        page.etPageContent.setText(content)
        page.btnRemovePage.setOnClickListener {
            pagesLayout.removeView(page.root)
            pages.remove(page)
            renumberPages()
        }
        pages.add(page)
    }

    private fun renumberPages() {
        pages.forEachIndexed { i, page -> page.tvPageNum.text = "第 ${i + 1} 页" }
        downloadBtn.isEnabled = pages.isNotEmpty()
    }

    private fun loadBackground(uri: Uri) {
        val bitmap = try {
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
        if (bitmap == null) {
            Toast.makeText(this, "加载图片失败", Toast.LENGTH_SHORT).show()
            return
        }
        ivBgPreview.setImageBitmap(bitmap)
        background = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
    }

    private fun downloadPpt() {
        val topic = etTopic.text.toString().trim().ifEmpty { "演示文稿" }
        val pagesJson = JSONArray()
        pages.forEach {
            pagesJson.put(JSONObject()
                .put("title", it.etPageTitle.text.toString().trim())
                .put("content", it.etPageContent.text.toString().trim()))
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("topic", topic)
            .addFormDataPart("pages", pagesJson.toString())
        background?.let { body.addFormDataPart("background", "background.jpg", it.toRequestBody("image/jpeg".toMediaType())) }

        runRequest(downloadBtn, "/api/ppt/generate", body.build()) { json ->
            val name = "${topic}_${System.currentTimeMillis()}.pptx"
            val saved = withContext(Dispatchers.IO) { savePptToDownloads(json.getString("url"), name) }
            Toast.makeText(this, if (saved) "PPT已保存到 Download/示例应用/$name" else "保存失败", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Posts to the AI server and hands a successful answer to onSuccess on the main thread; the
     * button is disabled meanwhile.
     */
    private fun runRequest(button: Button, path: String, body: RequestBody, onSuccess: suspend (JSONObject) -> Unit) {
        button.isEnabled = false
        progressBar.visibility = View.VISIBLE
        scope.launch {
            try {
                val json = withContext(Dispatchers.IO) {
                    val request = Request.Builder().url("${ServerConfig.aiServer}$path").post(body).build()
                    client.newCall(request).execute().use { JSONObject(it.body?.string() ?: "{}") }
                }
                if (!json.optBoolean("success", false)) throw Exception(json.optString("error", "未知错误"))
                onSuccess(json)
            } catch (e: Exception) {
                Toast.makeText(this@PptActivity, "生成失败: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                progressBar.visibility = View.GONE
                // Download stays off while there is no page to send.
                button.isEnabled = button !== downloadBtn || pages.isNotEmpty()
            }
        }
    }

    private fun savePptToDownloads(url: String, name: String): Boolean {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, PPTX_MIME)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/示例应用")
        }
        return downloadToMediaStore(client, url, MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    companion object {
        private val PAGE_COUNTS = (3..10).toList()
        private const val PPTX_MIME = "application/vnd.openxmlformats-officedocument.presentationml.presentation"
    }
}
