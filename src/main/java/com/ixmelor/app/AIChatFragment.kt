/*
 * Runs a chat screen that sends the conversation to an AI endpoint and shows the replies in a
 * list, keeping one saved history per tool title. When the view is created, the fragment sets up
 * the list and send button, loads the saved history into the shared message list, and adds a
 * welcome message if the list is still empty. Each send adds the user message to the list and
 * posts the whole conversation from a coroutine, with the network call on the IO dispatcher. The
 * reply is then appended on the main thread. The history is saved to SharedPreferences after each
 * reply and again when the view is destroyed.
 */
package com.ixmelor.app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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

class AIChatFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var inputMessage: EditText
    private lateinit var btnSend: ImageButton
    private lateinit var progressLoading: ProgressBar
    private lateinit var tvStatus: TextView
    private lateinit var adapter: ChatAdapter
    /**
     * The list belongs to the fragment instance, so it outlives the view. The adapter reads this
     * same list, so every change must be followed by a notify call.
     */
    private val messageList = mutableListOf<ChatMessage>()
    
    // 协程作用域，用于管理异步任务；随视图取消，视图重建时新建
    private lateinit var scope: CoroutineScope
    
    // API地址
    private val API_URL = "${ServerConfig.aiServer}/api/chat"
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ai_chat, container, false)
    }

    // 使用本机生成的设备ID作为用户ID
    private val userId by lazy { "user_" + UserManager.getDeviceId(requireContext()) }
    
    /**
     * chatKey has to be set before loadChatHistory runs. Otherwise history would be read from the
     * default key instead of the key for this tool.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new scope is made for each view and cancelled in onDestroyView. SupervisorJob keeps
        // one failed launch from cancelling the others.
        scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

        // 初始化视图
        recyclerView = view.findViewById(R.id.recycler_chat)
        inputMessage = view.findViewById(R.id.input_message)
        btnSend = view.findViewById(R.id.btn_send)
        progressLoading = view.findViewById(R.id.progress_loading)
        tvStatus = view.findViewById(R.id.tv_status)

        // 设置RecyclerView
        setupRecyclerView()
        
        // 设置发送按钮点击事件
        setupSendButton()
        
        // 从arguments获取传入的标题和欢迎语
        val toolTitle = arguments?.getString("title") ?: "AI对话"
        // The welcome text is shown only when no saved history exists for this title.
        val toolWelcome = arguments?.getString("welcome") ?: "你好！我是AI助手，有什么可以帮你的吗？"
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvTitle?.text = toolTitle
        
        // 返回按钮
        val btnBack = view.findViewById<ImageButton>(R.id.btn_back)
        btnBack?.setOnClickListener {
            requireActivity().onBackPressed()
        }
        
        // 使用工具标题作为聊天记录的key
        chatKey = "chat_history_" + (arguments?.getString("title") ?: "default")

        // 加载已保存的聊天记录
        loadChatHistory()

        // 如果没有聊天记录，显示欢迎消息
        if (messageList.isEmpty()) {
            messageList.add(ChatMessage(
                content = toolWelcome,
                isUser = false
            ))
            // A full refresh is used because the welcome message may follow a history load that
            // left the list empty.
            adapter.notifyDataSetChanged()
        }
    }
    
    private fun setupRecyclerView() {
        adapter = ChatAdapter(messageList)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }
    
    private fun setupSendButton() {
        btnSend.setOnClickListener {
            val content = inputMessage.text.toString().trim()
            
            if (content.isEmpty()) {
                Toast.makeText(context, "请输入消息", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            
            // 添加用户消息到列表
            messageList.add(ChatMessage(content = content, isUser = true))
            // The new item's position is the last index. For example, with only the welcome
            // message present, the size becomes 2 and item 1 is inserted.
            adapter.notifyItemInserted(messageList.size - 1)
            recyclerView.scrollToPosition(messageList.size - 1)
            
            // 清空输入框
            inputMessage.text.clear()
            
            // 发送消息到AI
            sendMessageToAI(content)
        }
    }
    
    /**
     * Shows the loading state, then builds the request from the current list. Because the click
     * handler adds the user message before calling this, that message is already the last entry
     * sent.
     */
    private fun sendMessageToAI(userMessage: String) {
        // 显示加载动画
        progressLoading.visibility = View.VISIBLE
        tvStatus.visibility = View.VISIBLE
        tvStatus.text = "AI正在思考..."
        
        scope.launch {
            try {
                // 构建消息数组
                val messagesArray = JSONArray()
                
                // 根据标题动态生成system prompt，让AI专注当前工具
                val toolTitle = arguments?.getString("title") ?: "AI助手"
                // A systemPrompt argument replaces the generated prompt entirely. Otherwise the
                // prompt is built by inserting the tool title into a fixed template.
                val toolPrompt = arguments?.getString("systemPrompt") ?: "你是星辰小站APP内的${toolTitle}。用户从${toolTitle}工具卡片进入，你需要按${toolTitle}的使用场景提供帮助。不要说自己是ChatGPT，也不要否认自己是${toolTitle}助手。若用户问身份，回答：我是星辰小站里的${toolTitle}智能助手。"
                val systemMessage = JSONObject().apply {
                    put("role", "system")
                    put("content", toolPrompt)
                }
                messagesArray.put(systemMessage)
                // Every stored message is sent in order after the system entry, including the
                // welcome message as an assistant turn. For example, welcome plus one question
                // gives three entries: system, assistant, user.
                for (msg in messageList) {
                    val role = if (msg.isUser) "user" else "assistant"
                    messagesArray.put(JSONObject().apply {
                        put("role", role)
                        put("content", msg.content)
                    })
                }
                
                // 构建请求体
                val requestBody = JSONObject().apply {
                    put("userId", userId)
                    put("messages", messagesArray)
                    put("model", "gpt-3.5-turbo")
                }
                
                // 发送请求（在IO线程）
                val response = withContext(Dispatchers.IO) {
                    // The blocking HTTP call runs on the IO dispatcher, and execution resumes on
                    // the main thread for the UI updates below.
                    sendPostRequest(API_URL, requestBody.toString())
                }
                
                // 解析响应
                val jsonResponse = JSONObject(response)
                // A response with no success field counts as a failure.
                val success = jsonResponse.optBoolean("success", false)
                
                if (success) {
                    // 获取AI回复
                    val data = jsonResponse.getJSONObject("data")
                    val choices = data.getJSONArray("choices")
                    
                    // Only the first choice is used, and its message.content becomes the reply.
                    if (choices.length() > 0) {
                        val message = choices.getJSONObject(0).getJSONObject("message")
                        val aiReply = message.getString("content")
                        
                        // 添加AI回复到列表
                        messageList.add(ChatMessage(content = aiReply, isUser = false))
                        adapter.notifyItemInserted(messageList.size - 1)
                        recyclerView.scrollToPosition(messageList.size - 1)
                        // History is saved after each reply, so a sent message is first persisted
                        // together with its answer.
                        saveChatHistory()
                        
                        // 显示剩余次数
                        val remaining = jsonResponse.optString("remaining", "")
                        // The remaining count is shown only when the server returns a non-empty
                        // value; otherwise the status text is left as it was.
                        if (remaining.isNotEmpty()) {
                            tvStatus.text = "今日剩余次数: $remaining"
                        }
                    }
                } else {
                    // 处理错误
                    val error = jsonResponse.optString("error", "未知错误")
                    val needVip = jsonResponse.optBoolean("needVip", false)
                    
                    // needVip chooses the quota-exhausted message over the server's error text.
                    if (needVip) {
                        tvStatus.text = "今日免费次数已用完，开通会员无限使用"
                        Toast.makeText(context, "免费次数已用完", Toast.LENGTH_LONG).show()
                    } else {
                        tvStatus.text = "错误: $error"
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                    }
                }
                
            } catch (e: Exception) {
                // Any exception raised in the try block lands here, including a body that is not
                // valid JSON or a missing data or choices field.
                e.printStackTrace()
                tvStatus.text = "网络错误: ${e.message}"
                Toast.makeText(context, "发送失败: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // 隐藏加载动画
                progressLoading.visibility = View.GONE
            }
        }
    }
    
    // 发送POST请求
    private fun sendPostRequest(urlStr: String, jsonBody: String): String {
        // Opens a fresh connection for each call, writes the JSON body, and returns the raw
        // response text without checking it. Parsing and error handling are left to the caller.
        val url = URL(urlStr)
        val connection = url.openConnection() as HttpURLConnection
        
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        connection.doOutput = true
        // Both the connect and read limits are 30000 ms, which is 30 seconds each.
        connection.connectTimeout = 30000
        connection.readTimeout = 30000
        
        // 写入请求体
        val writer = OutputStreamWriter(connection.outputStream)
        writer.write(jsonBody)
        writer.flush()
        writer.close()
        
        // 读取响应
        val responseCode = connection.responseCode
        // Any status other than 200 reads the error stream, so a JSON error body from the server
        // still reaches the caller's success and error handling.
        val inputStream = if (responseCode == HttpURLConnection.HTTP_OK) {
            connection.inputStream
        } else {
            connection.errorStream
        }
        
        val response = inputStream.bufferedReader().use { it.readText() }
        
        connection.disconnect()
        
        return response
    }
    
    /**
     * History is saved before the scope is cancelled. Any reply still in flight is then dropped,
     * but the messages already in the list are kept.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        saveChatHistory()
        scope.cancel()
    }

    // 聊天记录存储key
    private var chatKey = "chat_history"

    /**
     * Stores only content and isUser for each message, as a JSON array under chatKey. apply()
     * writes asynchronously, and any failure is silently ignored.
     */
    private fun saveChatHistory() {
        try {
            val sp = requireContext().getSharedPreferences("ai_chat", Context.MODE_PRIVATE)
            val arr = JSONArray()
            for (msg in messageList) {
                arr.put(JSONObject().apply {
                    put("content", msg.content)
                    put("isUser", msg.isUser)
                })
            }
            sp.edit().putString(chatKey, arr.toString()).apply()
        } catch (e: Exception) { }
    }

    /**
     * Replaces the list with the saved history for chatKey. If parsing fails partway, the messages
     * read so far stay in the list.
     */
    private fun loadChatHistory() {
        try {
            val sp = requireContext().getSharedPreferences("ai_chat", Context.MODE_PRIVATE)
            // 视图重建时列表仍在，先清空再读，避免消息重复
            messageList.clear()
            // When nothing is saved, this returns with the list already cleared, so onViewCreated
            // then adds the welcome message.
            val json = sp.getString(chatKey, null) ?: return
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val item = arr.getJSONObject(i)
                messageList.add(ChatMessage(item.getString("content"), item.getBoolean("isUser")))
            }
            adapter.notifyDataSetChanged()
            if (messageList.isNotEmpty()) {
                // Scrolls to the newest saved message so the latest exchange is visible after
                // loading.
                recyclerView.scrollToPosition(messageList.size - 1)
            }
        } catch (e: Exception) { }
    }
}
