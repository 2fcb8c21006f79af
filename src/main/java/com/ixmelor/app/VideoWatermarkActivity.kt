/*
 * Lets the user pick a video from the gallery, play it, send it to the AI server for watermark
 * removal and save the returned video into the gallery. Selecting stores the content Uri in
 * videoUri, processing uploads its bytes and stores the server's video URL in processedVideoUrl,
 * and saving downloads that URL through downloadAndSaveVideo. Button enabling enforces the order
 * select, then remove, then save. Network work runs on Dispatchers.IO inside a main-thread scope
 * that is cancelled in onDestroy.
 */
package com.ixmelor.app

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

class VideoWatermarkActivity : AppCompatActivity() {

    private lateinit var videoView: VideoView
    private lateinit var selectBtn: Button
    private lateinit var removeBtn: Button
    private lateinit var saveBtn: Button
    private lateinit var loadingView: LinearLayout
    private lateinit var tvProgress: TextView
    private var videoUri: Uri? = null
    /**
     * URL returned by the server. It is cleared on every new selection, so saving never picks up
     * the result of an earlier video.
     */
    private var processedVideoUrl: String? = null
    /**
     * The SupervisorJob keeps one failed coroutine from cancelling the scope. The Main dispatcher
     * lets code after withContext update views directly.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    private val pickVideoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A cancelled pick or a result without a Uri is ignored, and the current state is
            // kept.
            result.data?.data?.let { uri ->
                loadVideoFromUri(uri)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_watermark)

        videoView = findViewById(R.id.video_view)
        selectBtn = findViewById(R.id.btn_select)
        removeBtn = findViewById(R.id.btn_remove)
        saveBtn = findViewById(R.id.btn_save)
        loadingView = findViewById(R.id.loading_view)
        tvProgress = findViewById(R.id.tv_progress)

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { finish() }

        // Remove stays off until a video is loaded, and save stays off until processing succeeds.
        removeBtn.isEnabled = false
        saveBtn.isEnabled = false
        loadingView.visibility = View.GONE

        selectBtn.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            pickVideoLauncher.launch(intent)
        }

        removeBtn.setOnClickListener { removeVideoWatermark() }
        saveBtn.setOnClickListener { saveVideo() }
    }

    private fun loadVideoFromUri(uri: Uri) {
        try {
            videoUri = uri
            videoView.setVideoURI(uri)
            videoView.start()
            removeBtn.isEnabled = true
            // A new selection invalidates any processed result, so save is turned off again.
            saveBtn.isEnabled = false
            processedVideoUrl = null
        } catch (e: Exception) {
            Toast.makeText(this, "加载视频失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun removeVideoWatermark() {
        val uri = videoUri
        if (uri == null) {
            Toast.makeText(this, "请先选择视频", Toast.LENGTH_SHORT).show()
            return
        }

        // Both buttons are disabled while processing, so no second upload starts and no stale
        // result is saved.
        loadingView.visibility = View.VISIBLE
        removeBtn.isEnabled = false
        saveBtn.isEnabled = false
        tvProgress.text = "视频处理中... 0%"

        scope.launch {
            try {
                // The upload and the response wait block, so they run on the IO dispatcher.
                val result = withContext(Dispatchers.IO) {
                    uploadAndProcessVideo(uri)
                }

                // A null result means the input stream could not be opened or the JSON had no
                // videoUrl.
                if (result != null) {
                    processedVideoUrl = result
                    // The remote URL is passed as a path, so the view streams the processed video
                    // from the server.
                    videoView.setVideoPath(result)
                    videoView.start()
                    saveBtn.isEnabled = true
                    Toast.makeText(this@VideoWatermarkActivity, "视频去水印完成", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@VideoWatermarkActivity, "视频去水印失败，请重试", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Exceptions from uploadAndProcessVideo reach this catch, including the size-limit
                // message and the server's error text.
                Toast.makeText(this@VideoWatermarkActivity, "处理失败: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                loadingView.visibility = View.GONE
                // Only remove is re-enabled here; save was enabled above on success only.
                removeBtn.isEnabled = true
            }
        }
    }

    /**
     * Reads the whole video into memory, capped at maxSize, and posts it as multipart form field
     * "video". It returns the server's videoUrl, returns null if the stream cannot be opened, and
     * throws on oversize, server error or a failed call.
     */
    private fun uploadAndProcessVideo(uri: Uri): String? {
        try {
            // 检查视频大小，限制在50MB
            val maxSize = 50 * 1024 * 1024
            val bytes = contentResolver.openInputStream(uri)?.use { input ->
                val output = ByteArrayOutputStream()
                val chunk = ByteArray(8192)
                var total = 0
                while (true) {
                    val n = input.read(chunk)
                    if (n < 0) break
                    total += n
                    // The check uses >, so exactly 6,400 full 8192-byte chunks (52,428,800 bytes)
                    // pass, and one more byte throws before it is written.
                    if (total > maxSize) {
                        throw Exception("视频文件过大，请上传50MB以内的视频")
                    }
                    output.write(chunk, 0, n)
                }
                output.toByteArray()
            } ?: return null

            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    "video",
                    "video_${System.currentTimeMillis()}.mp4",
                    bytes.toRequestBody("video/mp4".toMediaType())
                )
                .build()

            val client = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .url("${ServerConfig.aiServer}/api/watermark/remove-video")
                .post(requestBody)
                .build()

            val response = client.newCall(request).execute()
            val responseBody = response.body?.string()

            // A 2xx response with "success" true yields videoUrl. A false "success" throws with
            // the "error" field, and a non-2xx status throws with the status code.
            if (response.isSuccessful && responseBody != null) {
                val json = JSONObject(responseBody)
                if (json.optBoolean("success", false)) {
                    return json.optString("videoUrl", null)
                } else {
                    throw Exception(json.optString("error", "未知错误"))
                }
            } else {
                throw Exception("服务器响应错误: ${response.code}")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // The exception is rethrown after logging, so removeVideoWatermark shows its message.
            throw e
        }
    }

    private fun saveVideo() {
        val videoUrl = processedVideoUrl
        if (videoUrl == null) {
            Toast.makeText(this, "没有可保存的视频", Toast.LENGTH_SHORT).show()
            return
        }

        loadingView.visibility = View.VISIBLE
        tvProgress.text = "保存视频..."
        saveBtn.isEnabled = false

        scope.launch {
            try {
                val saved = withContext(Dispatchers.IO) {
                    downloadAndSaveVideo(videoUrl)
                }
                if (saved) {
                    Toast.makeText(this@VideoWatermarkActivity, "视频已保存到相册", Toast.LENGTH_LONG).show()
                    // A successful save closes the screen.
                    finish()
                } else {
                    Toast.makeText(this@VideoWatermarkActivity, "保存失败", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@VideoWatermarkActivity, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                loadingView.visibility = View.GONE
                // Save is re-enabled even after a failure so the user can retry.
                saveBtn.isEnabled = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancellation stops pending continuations from touching views after destroy. A blocking
        // call already inside withContext(Dispatchers.IO) is not interrupted by it.
        job.cancel()
    }
}

/**
 * Downloads a processed video into the gallery (Movies/示例应用). The video and link watermark
 * screens both save their result through it.
 */
internal fun Context.downloadAndSaveVideo(videoUrl: String): Boolean {
    // No write timeout is set because this request only downloads.
    val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(300, TimeUnit.SECONDS)
        .build()

    val contentValues = ContentValues().apply {
        // The display name is built from the current time, so repeated saves get distinct names.
        put(MediaStore.MediaColumns.DISPLAY_NAME, "watermark_removed_${System.currentTimeMillis()}.mp4")
        put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
        put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/示例应用")
    }

    return downloadToMediaStore(client, videoUrl, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
}

/**
 * Downloads url into a new entry of a MediaStore collection; the photo, video, link and PPT screens
 * save through it. False when the server answers with an error status, no entry can be made or the
 * transfer fails.
 */
internal fun Context.downloadToMediaStore(client: OkHttpClient, url: String, collection: Uri, values: ContentValues): Boolean {
    return try {
        // use closes the response on every path, including the early returns below.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) return false
            // The entry is inserted only after a successful status, so a rejected request leaves
            // nothing in the collection.
            val uri = contentResolver.insert(collection, values) ?: return false
            // The result is true when the output stream opened and the copy finished. A null
            // stream gives false, and a copy exception is caught below as false.
            contentResolver.openOutputStream(uri)?.use { response.body!!.byteStream().copyTo(it) } != null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
