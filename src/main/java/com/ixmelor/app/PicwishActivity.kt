/*
 * Lets the user pick an image from the gallery, sends it as a JPEG to a server endpoint chosen by
 * the "tool_type" extra, shows the returned image URL with Glide, and can save that result to the
 * media store. The selected bitmap and the returned URL are the shared state: picking sets the
 * bitmap and clears the URL, processing fills the URL, and saving reads it. Network work runs on
 * the IO dispatcher inside coroutines on the main dispatcher, and onDestroy cancels their parent
 * job. The button enabled flags enforce the order pick, then process, then save.
 */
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
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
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
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class PicwishActivity : AppCompatActivity() {

    private lateinit var imageView: ImageView
    private lateinit var selectBtn: Button
    private lateinit var processBtn: Button
    private lateinit var saveBtn: Button
    private lateinit var loadingView: LinearLayout
    private lateinit var tvLoading: TextView
    private lateinit var tvTitle: TextView
    
    /**
     * The decoded source image; processImage returns at once while this is null, so it gates the
     * whole pipeline.
     */
    private var originalBitmap: Bitmap? = null
    /**
     * The URL returned by the server for the latest result; null means there is nothing to save,
     * and a new pick resets it.
     */
    private var processedImageUrl: String? = null
    /**
     * Picks the endpoint, button label and loading text; an empty or unknown value matches no
     * branch in any of the three when blocks.
     */
    private var toolType = ""
    private var toolName = ""
    
    /**
     * A SupervisorJob keeps one failed launch from cancelling the others, and cancelling it in
     * onDestroy stops work still running for a finished screen.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A cancelled pick or a result with no URI leaves the current image and state
            // untouched.
            result.data?.data?.let { uri ->
                loadImageFromUri(uri)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picwish)

        toolType = intent.getStringExtra("tool_type") ?: ""
        // Without the extra, the title falls back to a fixed default label.
        toolName = intent.getStringExtra("tool_name") ?: "图片处理"

        tvTitle = findViewById(R.id.tv_title)
        imageView = findViewById(R.id.image_view)
        selectBtn = findViewById(R.id.btn_select)
        processBtn = findViewById(R.id.btn_process)
        saveBtn = findViewById(R.id.btn_save)
        loadingView = findViewById(R.id.loading_view)
        tvLoading = findViewById(R.id.tv_loading)

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { finish() }

        // 设置标题
        tvTitle.text = toolName
        
        // 初始状态
        processBtn.isEnabled = false
        // Both actions start disabled: process waits for a picked image, save waits for a
        // successful result.
        saveBtn.isEnabled = false
        loadingView.visibility = View.GONE
        
        // 设置按钮文字
        when (toolType) {
            "watermark_remove" -> processBtn.text = "去除水印"
            "colorization" -> processBtn.text = "开始上色"
            "scale" -> processBtn.text = "提升清晰度"
            "restoration" -> processBtn.text = "修复照片"
            "segmentation" -> processBtn.text = "开始抠图"
            "inpaint" -> processBtn.text = "消除物体"
        }

        selectBtn.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            pickImageLauncher.launch(intent)
        }

        processBtn.setOnClickListener {
            processImage()
        }

        saveBtn.setOnClickListener {
            saveImage()
        }
    }

    /**
     * Decodes the whole stream at full resolution on the main thread; a null decode still enables
     * processing, and processImage then returns early because the bitmap is null.
     */
    private fun loadImageFromUri(uri: Uri) {
        try {
            val inputStream = contentResolver.openInputStream(uri)
            originalBitmap = BitmapFactory.decodeStream(inputStream)
            imageView.setImageBitmap(originalBitmap)
            processBtn.isEnabled = true
            // Picking a new image invalidates any earlier result, so save is disabled and the old
            // URL is dropped.
            saveBtn.isEnabled = false
            processedImageUrl = null
            inputStream?.close()
        } catch (e: Exception) {
            Toast.makeText(this, "加载图片失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * An unknown toolType yields an empty string, which then fails when the request is built; the
     * exception surfaces as an error toast.
     */
    private fun getApiEndpoint(): String {
        return when (toolType) {
            "watermark_remove" -> "${ServerConfig.aiServer}/api/picwish/watermark-remove"
            "colorization" -> "${ServerConfig.aiServer}/api/picwish/colorization"
            "scale" -> "${ServerConfig.aiServer}/api/picwish/scale"
            "restoration" -> "${ServerConfig.aiServer}/api/picwish/restoration-old-photo"
            "segmentation" -> "${ServerConfig.aiServer}/api/picwish/segmentation"
            "inpaint" -> "${ServerConfig.aiServer}/api/picwish/inpaint"
            else -> ""
        }
    }
    
    private fun getLoadingText(): String {
        return when (toolType) {
            "watermark_remove" -> "AI正在去除水印..."
            "colorization" -> "AI正在上色..."
            "scale" -> "AI正在提升清晰度..."
            "restoration" -> "AI正在修复老照片..."
            "segmentation" -> "AI正在抠图..."
            "inpaint" -> "AI正在消除物体..."
            else -> "处理中..."
        }
    }

    private fun processImage() {
        if (originalBitmap == null) return
        
        loadingView.visibility = View.VISIBLE
        tvLoading.text = getLoadingText()
        processBtn.isEnabled = false
        saveBtn.isEnabled = false
        
        scope.launch {
            try {
                // The upload blocks its thread, so it runs on IO while the result handling resumes
                // on the main thread.
                val result = withContext(Dispatchers.IO) {
                    uploadAndProcessImage(originalBitmap!!)
                }
                
                // Null here means the server reported success but sent no "url" field.
                if (result != null) {
                    processedImageUrl = result
                    // 加载处理后的图片
                    Glide.with(this@PicwishActivity)
                        .load(result)
                        .into(imageView)
                    saveBtn.isEnabled = true
                    Toast.makeText(this@PicwishActivity, "处理完成！", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@PicwishActivity, "处理失败，请重试", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@PicwishActivity, "处理失败: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Processing can be retried after success or failure, but save is only re-enabled
                // on the success path.
                loadingView.visibility = View.GONE
                processBtn.isEnabled = true
            }
        }
    }

    /**
     * Scales by the longer side so neither side exceeds 2000 px, keeping the aspect ratio; for
     * example 4000x3000 gives ratio 0.5 and 2000x1500, and 3000x1000 gives about 0.667 and
     * 2000x666 after truncation.
     */
    private fun compressBitmap(bitmap: Bitmap): Bitmap {
        // 如果图片较大，压缩到最大 2000px（保持高清）
        val maxSize = 2000
        val width = bitmap.width
        val height = bitmap.height
        
        if (width <= maxSize && height <= maxSize) {
            return bitmap
        }
        
        val ratio = maxSize.toFloat() / maxOf(width, height)
        val newWidth = (width * ratio).toInt()
        val newHeight = (height * ratio).toInt()
        
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }

    /**
     * Throws on a non-2xx status, a missing body, or "success" false (using the server's "error"
     * text); it returns null only when success is true and "url" is absent.
     */
    private fun uploadAndProcessImage(bitmap: Bitmap): String? {
        try {
            // 压缩图片
            val compressedBitmap = compressBitmap(bitmap)
            
            // 转换为 JPEG 字节
            val outputStream = ByteArrayOutputStream()
            // JPEG at quality 85 drops any alpha channel, and the multipart part is sent with an
            // image/jpeg type to match.
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream)
            val imageBytes = outputStream.toByteArray()
            
            // 构建 multipart 请求
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    "image",
                    "picwish_${System.currentTimeMillis()}.jpg",
                    imageBytes.toRequestBody("image/jpeg".toMediaType())
                )
                .build()
            
            // A new client is built on every call; the 120 s read timeout allows for server-side
            // processing before the response arrives.
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
            
            val endpoint = getApiEndpoint()
            
            val request = Request.Builder()
                .url(endpoint)
                .post(requestBody)
                .build()
            
            val response = client.newCall(request).execute()
            val responseBody = response.body?.string()
            
            if (!response.isSuccessful || responseBody == null) {
                throw Exception("服务器响应错误: ${response.code}")
            }
            
            val json = JSONObject(responseBody)
            
            if (json.optBoolean("success", false)) {
                // Passing null as the fallback makes a missing key come back as null rather than
                // an empty string.
                return json.optString("url", null)
            } else {
                val error = json.optString("error", "未知错误")
                throw Exception(error)
            }
            
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception is rethrown after logging so processImage can show its message in a
            // toast.
            throw e
        }
    }

    private fun saveImage() {
        // The URL is copied to a local before launching, so a later pick that clears the field
        // does not affect a save already in progress.
        val imageUrl = processedImageUrl ?: run {
            Toast.makeText(this, "没有可保存的图片", Toast.LENGTH_SHORT).show()
            return
        }
        
        loadingView.visibility = View.VISIBLE
        tvLoading.text = "保存图片..."
        saveBtn.isEnabled = false
        
        scope.launch {
            try {
                val saved = withContext(Dispatchers.IO) {
                    downloadAndSaveImage(imageUrl)
                }
                
                if (saved) {
                    Toast.makeText(this@PicwishActivity, "图片已保存到相册", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this@PicwishActivity, "保存失败", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@PicwishActivity, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                loadingView.visibility = View.GONE
                // Save is re-enabled in every case, so the same result can be saved again.
                saveBtn.isEnabled = true
            }
        }
    }

    /**
     * Builds the media store entry (name with toolType and a timestamp, JPEG type, and a folder
     * under Pictures) and passes it with a client to downloadToMediaStore, whose boolean is
     * returned unchanged.
     */
    private fun downloadAndSaveImage(imageUrl: String): Boolean {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "picwish_${toolType}_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH is a MediaStore column that exists only from Android 10 (API 29)
            // onward.
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/图片工具箱")
        }
        
        return downloadToMediaStore(client, imageUrl, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the parent job cancels every coroutine started through scope.
        job.cancel()
    }
}
