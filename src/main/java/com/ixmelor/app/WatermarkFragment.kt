/*
 * Shows a list of tools once the user is logged in, or otherwise a login prompt whose button opens
 * LoginDialogFragment. The check runs when the view is created and again on every resume. Only the
 * logged-in branch gives the RecyclerView a fresh ToolAdapter over the fixed tools list. Tapping a
 * tool's card or its button calls openWatermarkTool, which picks the target activity from the
 * tool's type string.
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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

class WatermarkFragment : Fragment() {

    /**
     * The type strings drive routing in openWatermarkTool: "ppt" and "link" have their own
     * activities, and every other type goes to PicwishActivity.
     */
    private val tools = listOf(
        WatermarkTool("链接去水印", "粘贴链接，获取无水印视频", "🔗", "link", true, true),
        WatermarkTool("图片去水印", "上传图片，AI智能去除水印", "🖼️", "watermark_remove", true, true),
        WatermarkTool("万物抠图", "一键抠图，精准去除背景", "✂️", "segmentation", false, true),
        WatermarkTool("图片变清晰", "AI修复，提升图片清晰度", "🔍", "scale", false, false),
        WatermarkTool("消除笔", "涂抹消除 unwanted objects", "🖌️", "inpaint", false, false),
        WatermarkTool("黑白上色", "为黑白照片自动补充色彩", "🎨", "colorization", false, false),
        WatermarkTool("老照片修复", "修复破损老照片，恢复清晰", "📷", "restoration", false, false),
        WatermarkTool("AI生成PPT", "输入主题，自动生成PPT", "📊", "ppt", false, true)
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_watermark, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkLoginAndShowContent(view)
    }
    
    /**
     * view is null before onCreateView and after the view is destroyed, and in that case nothing
     * is checked.
     */
    override fun onResume() {
        super.onResume()
        // 每次回到前台时重新检查登录状态
        view?.let { checkLoginAndShowContent(it) }
    }
    
    /**
     * Views are looked up with nullable access, so a layout missing any of them skips that step
     * instead of failing. The button listener is set only while logged out.
     */
    private fun checkLoginAndShowContent(view: View) {
        val isLoggedIn = UserManager.isLoggedIn(view.context)
        
        val contentLayout = view.findViewById<LinearLayout>(R.id.content_layout)
        val loginPrompt = view.findViewById<LinearLayout>(R.id.login_prompt)
        val loginBtn = view.findViewById<Button>(R.id.login_btn)
        
        if (isLoggedIn) {
            contentLayout?.visibility = View.VISIBLE
            loginPrompt?.visibility = View.GONE
            // 设置内容（仅在登录后设置）
            setupContent(view)
        } else {
            contentLayout?.visibility = View.GONE
            loginPrompt?.visibility = View.VISIBLE
            loginBtn?.setOnClickListener {
                showLoginDialog()
            }
        }
    }
    
    private fun setupContent(view: View) {
        setupToolList(view)
    }
    
    private fun showLoginDialog() {
        val dialog = LoginDialogFragment()
        dialog.show(parentFragmentManager, "login_dialog")
    }

    private fun setupToolList(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.tools_recycler)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // A new adapter is attached on each call, so each logged-in resume rebuilds the list from
        // the tools field.
        recyclerView.adapter = ToolAdapter(tools)
    }

    inner class ToolAdapter(private val tools: List<WatermarkTool>) : 
        RecyclerView.Adapter<ToolAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The item layout's root must be a MaterialCardView, or this cast throws when the
             * holder is created.
             */
            val card: MaterialCardView = view as MaterialCardView
            val emoji: TextView = view.findViewById(R.id.tool_emoji)
            val name: TextView = view.findViewById(R.id.tool_name)
            val desc: TextView = view.findViewById(R.id.tool_desc)
            val actionBtn: MaterialButton = view.findViewById(R.id.tool_action_btn)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_watermark_tool, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val tool = tools[position]
            holder.emoji.text = tool.emoji
            holder.name.text = tool.name
            holder.desc.text = tool.description
            
            // The button and the card share one handler, so a tap anywhere on the item opens the
            // same tool.
            holder.actionBtn.setOnClickListener {
                openWatermarkTool(tool)
            }
            
            holder.card.setOnClickListener {
                openWatermarkTool(tool)
            }
        }

        override fun getItemCount() = tools.size
    }

    private fun openWatermarkTool(tool: WatermarkTool) {
        when (tool.type) {
            "ppt" -> {
                val intent = Intent(context, PptActivity::class.java)
                startActivity(intent)
            }
            "link" -> {
                val intent = Intent(context, LinkWatermarkActivity::class.java)
                startActivity(intent)
            }
            else -> {
                // e.g. the segmentation tool starts PicwishActivity with tool_type "segmentation"
                // and tool_name "万物抠图".
                val intent = Intent(context, PicwishActivity::class.java)
                intent.putExtra("tool_type", tool.type)
                intent.putExtra("tool_name", tool.name)
                startActivity(intent)
            }
        }
    }
}
