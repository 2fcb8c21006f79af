/*
 * Runs a chat-style screen: a typed prompt is posted as JSON to an image endpoint, and the
 * returned picture appears in a bubble with a save button. onViewCreated finds the views, creates
 * the coroutine scope and posts a greeting. Each tap on the generate button appends the user's
 * bubble and calls generateImage, which runs sendPostRequest on the IO dispatcher and then adds an
 * image or text bubble on the main thread. Bubbles are built in code, appended to chatContainer
 * and followed by scrollToBottom. saveImage downloads the picture again and inserts it into
 * MediaStore, and the scope created in onViewCreated is cancelled in onDestroyView.
 */
package com.ixmelor.app

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class AIImageFragment : Fragment() {

    private lateinit var inputPrompt: EditText
    private lateinit var btnGenerate: Button
    private lateinit var progressLoading: ProgressBar
    private lateinit var tvStatus: TextView
    private lateinit var chatContainer: LinearLayout
    private lateinit var scrollChat: ScrollView
    /**
     * Main-dispatcher scope with a SupervisorJob, so one failed generate or save coroutine does
     * not cancel the others in the scope.
     */
    private lateinit var scope: CoroutineScope
    /**
     * Read from ServerConfig.aiServer when the fragment instance is constructed, with /api/image
     * appended.
     */
    val API_URL = "${ServerConfig.aiServer}/api/image"
    /**
     * Lazy because requireContext() throws before the fragment is attached; it is first read
     * inside generateImage, after the view exists.
     */
    private val userId by lazy { "user_" + UserManager.getDeviceId(requireContext()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ai_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Made here rather than at construction so it follows the view lifecycle; onDestroyView
        // cancels it and a re-created view gets a fresh scope.
        scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        inputPrompt = view.findViewById(R.id.input_prompt)
        btnGenerate = view.findViewById(R.id.btn_generate)
        progressLoading = view.findViewById(R.id.progress_loading)
        tvStatus = view.findViewById(R.id.tv_status)
        chatContainer = view.findViewById(R.id.chat_container)
        scrollChat = view.findViewById(R.id.scroll_chat)
        // The safe call lets a layout without btn_back still work; tapping it pops the parent
        // fragment manager's back stack.
        view.findViewById<ImageButton>(R.id.btn_back)?.setOnClickListener { parentFragmentManager.popBackStack() }

        addAiText("你好！我是AI绘画助手。你可以像聊天一样描述想要的图片，我会在对话里生成图片，并提供保存按钮。")

        // An optional "prompt" argument only pre-fills the input; nothing is sent until the user
        // taps generate.
        val presetPrompt = arguments?.getString("prompt") ?: ""
        if (presetPrompt.isNotEmpty()) {
            inputPrompt.setText(presetPrompt)
        }

        btnGenerate.setOnClickListener {
            // Whitespace-only input trims to empty and is rejected with a toast, so no request is
            // sent.
            val prompt = inputPrompt.text.toString().trim()
            if (prompt.isEmpty()) {
                Toast.makeText(context, "请输入图片描述", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            addUserText(prompt)
            inputPrompt.text.clear()
            generateImage(prompt)
        }
    }

    private fun generateImage(prompt: String) {
        progressLoading.visibility = View.VISIBLE
        tvStatus.text = "正在创作..."
        // Keeps a second request from starting until the finally block re-enables the button.
        btnGenerate.isEnabled = false
        addAiText("正在根据你的描述生成图片，请稍等...")

        scope.launch {
            try {
                val requestBody = JSONObject().apply {
                    put("userId", userId)
                    put("prompt", prompt)
                }

                // Only the network call runs on IO; the coroutine resumes on Main, so all view
                // updates below run on the UI thread.
                val response = withContext(Dispatchers.IO) {
                    sendPostRequest(API_URL, requestBody.toString())
                }

                // Parsed as JSON whatever the HTTP status, since sendPostRequest also returns
                // error-stream text; a non-JSON body throws into the catch block.
                val jsonResponse = JSONObject(response)

                // Accepted shapes are {"success":true,"data":{"data":[{"url":...}]}} or the inner
                // data as a single object; getJSONObject throws if the outer data key is absent.
                if (jsonResponse.optBoolean("success", false)) {
                    val data = jsonResponse.getJSONObject("data")
                    var imageUrl = ""

                    // The image URL may come either as the first item of an array or as a single object
                    if (data.has("data") && data.get("data") is JSONArray) {
                        val dataArray = data.getJSONArray("data")
                        if (dataArray.length() > 0) {
                            val firstItem = dataArray.getJSONObject(0)
                            imageUrl = firstItem.optString("url", "")
                        }
                    }

                    // Tried only when the array path gave no URL; an inner array with an empty
                    // first url leaves imageUrl empty and reaches the else branch.
                    if (imageUrl.isEmpty() && data.has("data") && data.get("data") is JSONObject) {
                        val dataObj = data.getJSONObject("data")
                        imageUrl = dataObj.optString("url", "")
                    }

                    if (imageUrl.isNotEmpty()) {
                        addAiImage(imageUrl)
                        tvStatus.text = "创作完成"
                    } else {
                        addAiText("图片生成完成，但没有拿到图片地址，请再试一次。")
                        tvStatus.text = "未拿到图片"
                    }
                } else {
                    // A failed response without an error field shows the default message instead.
                    val error = jsonResponse.optString("error", "未知错误")
                    addAiText("生成失败：$error")
                    tvStatus.text = "生成失败"
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                // Network, parse and missing-key failures all end here and are reported in the
                // chat, the status line and a toast.
                addAiText("生成失败：${e.message ?: "网络异常"}")
                tvStatus.text = "网络错误"
                Toast.makeText(context, "生成失败: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success, failure and exception alike, restoring the spinner and the
                // button.
                progressLoading.visibility = View.GONE
                btnGenerate.isEnabled = true
            }
        }
    }

    /**
     * Right-aligned white-text bubble capped at 280 dp; each call adds one row to chatContainer.
     */
    private fun addUserText(text: String) {
        val bubble = TextView(requireContext()).apply {
            this.text = text
            setTextColor(Color.WHITE)
            textSize = 14f
            setPadding(dp(12), dp(10), dp(12), dp(10))
            setBackgroundResource(R.drawable.bg_user_bubble)
            maxWidth = dp(280)
        }
        val row = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
            setPadding(0, dp(6), 0, dp(6))
            addView(bubble)
        }
        chatContainer.addView(row)
        scrollToBottom()
    }

    /**
     * Left-aligned counterpart of addUserText with dark text, the AI bubble background and a 300
     * dp cap.
     */
    private fun addAiText(text: String) {
        val bubble = TextView(requireContext()).apply {
            this.text = text
            setTextColor(Color.rgb(51, 51, 51))
            textSize = 14f
            setPadding(dp(12), dp(10), dp(12), dp(10))
            setBackgroundResource(R.drawable.bg_ai_bubble)
            maxWidth = dp(300)
        }
        val row = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.START
            setPadding(0, dp(6), 0, dp(6))
            addView(bubble)
        }
        chatContainer.addView(row)
        scrollToBottom()
    }

    /**
     * Adds a 300x300 dp image with a save button below; the button captures the URL, so saveImage
     * fetches that same image.
     */
    private fun addAiImage(imageUrl: String) {
        val column = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.START
            setPadding(0, dp(6), 0, dp(10))
        }

        val imageView = ImageView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(dp(300), dp(300))
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(Color.WHITE)
            contentDescription = "AI生成图片"
        }

        val saveBtn = Button(requireContext()).apply {
            text = "保存图片"
            setTextColor(Color.WHITE)
            setBackgroundResource(R.drawable.bg_send_button)
            layoutParams = LinearLayout.LayoutParams(dp(120), dp(44)).apply { topMargin = dp(8) }
            setOnClickListener { saveImage(imageUrl) }
        }

        column.addView(imageView)
        column.addView(saveBtn)
        chatContainer.addView(column)

        // Glide loads asynchronously, bound to this fragment's lifecycle; the gallery icon shows
        // while loading and the alert icon if the load fails.
        Glide.with(this)
            .load(imageUrl)
            .placeholder(android.R.drawable.ic_menu_gallery)
            .error(android.R.drawable.ic_dialog_alert)
            .into(imageView)
        scrollToBottom()
    }

    /**
     * Fetches the image again by URL instead of reusing Glide's copy, decodes it off the main
     * thread, then inserts it with a timestamped title.
     */
    private fun saveImage(imageUrl: String) {
        Toast.makeText(context, "正在保存图片...", Toast.LENGTH_SHORT).show()

        scope.launch {
            try {
                val bitmap = withContext(Dispatchers.IO) {
                    val url = URL(imageUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    // 30-second timeouts, much shorter than the 180 seconds allowed for
                    // generation.
                    connection.connectTimeout = 30000
                    connection.readTimeout = 30000
                    connection.connect()
                    // use closes the stream before also disconnects the connection.
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                        .also { connection.disconnect() }
                }

                // insertImage returns the new content URI string, or null when the insert fails,
                // which picks the toast below.
                val savedUri = MediaStore.Images.Media.insertImage(
                    requireContext().contentResolver,
                    bitmap,
                    "sample_ai_${System.currentTimeMillis()}",
                    "示例应用AI生成图片"
                )

                if (savedUri != null) {
                    Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(context, "保存失败，请稍后重试", Toast.LENGTH_LONG).show()
                }

            } catch (e: Exception) {
                Toast.makeText(context, "保存失败：${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Blocking POST that writes the JSON body and returns the whole response as text;
     * generateImage calls it on Dispatchers.IO. Both timeouts are 180000 ms, three minutes.
     */
    fun sendPostRequest(urlStr: String, jsonBody: String): String {
        val url = URL(urlStr)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        connection.doOutput = true
        connection.connectTimeout = 180000
        connection.readTimeout = 180000

        val writer = OutputStreamWriter(connection.outputStream)
        writer.write(jsonBody)
        writer.flush()
        writer.close()

        // A status other than 200 is read from errorStream, so a 500 carrying
        // {"success":false,"error":"..."} still reaches the failure branch of generateImage.
        val responseStream = if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            connection.inputStream
        } else {
            connection.errorStream
        }

        return responseStream.bufferedReader().use { it.readText() }.also {
            connection.disconnect()
        }
    }

    private fun scrollToBottom() {
        // Posting defers the scroll until the newly added row is laid out, so fullScroll reaches
        // the real bottom.
        scrollChat.post { scrollChat.fullScroll(ScrollView.FOCUS_DOWN) }
    }

    /**
     * Multiplies by screen density and truncates; 12 dp at density 2.75 gives 33 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any generate or save coroutine still in the scope when the view goes away.
        scope.cancel()
    }
}
