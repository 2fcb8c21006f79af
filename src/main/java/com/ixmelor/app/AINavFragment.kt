/*
 * Shows a login-gated list of AI tools as category chips above a two-column grid, and opens the
 * chosen tool inside the app. On view creation and on every resume, the login check either shows
 * the content and rebuilds chips and grid, or shows a prompt that opens a login dialog. The chip
 * builder and the list filter share the selectedCategory field. A card tap rechecks login, then
 * starts the PPT activity or swaps in an image or chat fragment built from the tool's category.
 */
package com.ixmelor.app

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AINavFragment : Fragment() {

    /**
     * Chip labels in display order; the first entry doubles as the "show everything" value that
     * updateToolList tests for.
     */
    private val categories = listOf("全部", "AI对话", "AI绘画", "AI写作", "AI编程", "AI办公", "AI音乐")
    /**
     * Kept as a field, so the chosen chip survives the rebuild that runs on each resume while the
     * fragment instance lives.
     */
    private var selectedCategory = "全部"

    /**
     * Fixed catalogue of twelve tools; each category string must match a chip label exactly, or
     * the tool only shows under the first chip.
     */
    private val allTools = listOf(
        AITool("豆包", "字节跳动AI，中文对话最强", "AI对话",
            R.drawable.icon_doubao, "", true),
        AITool("Kimi", "Moonshot AI，超长上下文", "AI对话",
            R.drawable.icon_kimi, "", true),
        AITool("DeepSeek", "深度求索，推理能力强", "AI对话",
            R.drawable.icon_deepseek, "", true),
        AITool("DALL-E 3", "OpenAI图像生成，写实风格强", "AI绘画",
            R.drawable.icon_dalle, "", true),
        AITool("通义万相", "阿里AI绘画，中文理解好", "AI绘画",
            R.drawable.icon_tongyi, ""),
        AITool("秘塔写作", "专业中文写作，文章报告文案", "AI写作",
            R.drawable.icon_mita, "", true),
        AITool("笔灵", "公文写作专家，政府企业文档", "AI写作",
            R.drawable.icon_biling, ""),
        AITool("AI编程助手", "代码生成、Bug修复、架构设计", "AI编程",
            R.drawable.icon_coding, "", true),
        AITool("Gamma", "AI生成PPT，一键制作演示文稿", "AI办公",
            R.drawable.icon_gamma, "", true),
        AITool("Canva AI", "AI设计工具，海报Logo社交图", "AI办公",
            R.drawable.icon_canva, ""),
        AITool("AI生成PPT", "输入主题，自动生成精美PPT", "AI办公",
            R.drawable.icon_ppt, "", true),
        AITool("Suno", "AI音乐生成，输入描述即可创作", "AI音乐",
            R.drawable.icon_suno, "", true),
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ai_nav, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkLoginAndShowContent(view)
    }

    override fun onResume() {
        super.onResume()
        // The view is null before onCreateView and after onDestroyView, so the check runs only
        // while a view exists; this lets a login made elsewhere show the content when the user
        // returns.
        view?.let { checkLoginAndShowContent(it) }
    }

    private fun checkLoginAndShowContent(view: View) {
        val isLoggedIn = UserManager.isLoggedIn(view.context)
        
        val contentLayout = view.findViewById<LinearLayout>(R.id.content_layout)
        val loginPrompt = view.findViewById<LinearLayout>(R.id.login_prompt)
        val loginBtn = view.findViewById<Button>(R.id.login_btn)
        
        // Both branches toggle visibility with safe calls, so a layout lacking either section
        // skips that step instead of crashing.
        if (isLoggedIn) {
            // 已登录，显示内容
            contentLayout?.visibility = View.VISIBLE
            loginPrompt?.visibility = View.GONE
            
            // 初始化分类和工具列表
            setupCategories(view)
            setupToolGrid(view)
        } else {
            // 未登录，显示提示
            contentLayout?.visibility = View.GONE
            loginPrompt?.visibility = View.VISIBLE
            
            // The listener is set on every logged-out pass; each call replaces the previous one,
            // so taps still open a single dialog.
            loginBtn?.setOnClickListener {
                showLoginDialog()
            }
        }
    }

    private fun showLoginDialog() {
        val dialog = LoginDialogFragment()
        dialog.show(parentFragmentManager, "login_dialog")
    }

    private fun setupCategories(view: View) {
        val container = view.findViewById<ViewGroup>(R.id.category_container)
        // Clearing first keeps repeated calls from resume or chip taps from piling up duplicate
        // chips.
        container.removeAllViews()
        categories.forEach { category ->
            val chip = LayoutInflater.from(context)
                .inflate(R.layout.item_category_chip, container, false)
            val text = chip.findViewById<TextView>(R.id.chip_text)
            text.text = category
            if (category == selectedCategory) {
                chip.setBackgroundResource(R.drawable.chip_selected)
                text.setTextColor(resources.getColor(R.color.white, null))
            } else {
                chip.setBackgroundResource(R.drawable.chip_normal)
                text.setTextColor(resources.getColor(R.color.text_secondary, null))
            }
            // A tap rebuilds every chip to move the highlight, then refilters the grid; the
            // captured view is the one passed in, not a fresh lookup.
            chip.setOnClickListener {
                selectedCategory = category
                setupCategories(view)
                updateToolList()
            }
            container.addView(chip)
        }
    }

    private fun setupToolGrid(view: View) {
        val recycler = view.findViewById<RecyclerView>(R.id.tools_recycler)
        // Two columns, filled with the tools of the chip that is still selected.
        recycler.layoutManager = GridLayoutManager(context, 2)
        updateToolList()
    }

    private fun updateToolList() {
        // Returns quietly when the fragment has no view, such as a chip callback arriving after
        // the view was destroyed.
        val recycler = view?.findViewById<RecyclerView>(R.id.tools_recycler) ?: return
        // For example, choosing "AI办公" keeps the three tools in that category, while the first
        // label keeps all twelve.
        val filtered = if (selectedCategory == "全部") allTools
            else allTools.filter { it.category == selectedCategory }
        // A new adapter is set each time instead of updating the old one, which resets the grid to
        // the filtered list.
        recycler.adapter = AIToolAdapter(filtered)
    }

    /**
     * Declared inner so the click handler can reach the fragment's requireContext, startActivity
     * and openInternalAITool.
     */
    inner class AIToolAdapter(private val tools: List<AITool>) :
        RecyclerView.Adapter<AIToolAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The cast requires item_ai_tool's root to be a MaterialCardView; any other root
             * throws when the holder is created.
             */
            val card: MaterialCardView = view as MaterialCardView
            val icon: ImageView = view.findViewById(R.id.tool_icon)
            val name: TextView = view.findViewById(R.id.tool_name)
            val desc: TextView = view.findViewById(R.id.tool_desc)
            val hotBadge: View = view.findViewById(R.id.hot_badge)
            val newBadge: View = view.findViewById(R.id.new_badge)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_tool, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val tool = tools[position]
            // Loads the drawable resource through Glide with a center crop, so recycled holders
            // get their icon replaced on each bind.
            Glide.with(holder.icon.context)
                .load(tool.iconRes)
                .centerCrop()
                .into(holder.icon)
            holder.name.text = tool.name
            holder.desc.text = tool.description
            holder.hotBadge.visibility = if (tool.isHot) View.VISIBLE else View.GONE
            holder.newBadge.visibility = if (tool.isNew) View.VISIBLE else View.GONE

            holder.card.setOnClickListener {
                // Login is checked again at tap time, because the user may have logged out after
                // the grid was built.
                if (!UserManager.isLoggedIn(requireContext())) {
                    Toast.makeText(requireContext(), "请先登录后再使用AI功能", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // AI生成PPT走专属页面
                if (tool.name == "AI生成PPT") {
                    val intent = Intent(requireContext(), PptActivity::class.java)
                    startActivity(intent)
                    return@setOnClickListener
                }
                openInternalAITool(tool)
            }
        }

        override fun getItemCount() = tools.size
    }

    private fun openInternalAITool(tool: AITool) {
        // Drawing tools get only a prompt argument; every other category goes to chat with a
        // title, a welcome text and a system prompt, so the two builders below never see the
        // drawing category.
        val fragment = if (tool.category == "AI绘画") {
            AIImageFragment().apply {
                arguments = Bundle().apply {
                    putString("prompt", "请生成一张关于：${tool.name} 风格的创意图片")
                }
            }
        } else {
            AIChatFragment().apply {
                arguments = Bundle().apply {
                    putString("title", tool.name)
                    putString("welcome", buildWelcomeText(tool))
                    putString("systemPrompt", buildSystemPrompt(tool))
                }
            }
        }

        // Uses the parent's manager and its fragment_container id, so this fragment's host must
        // own that container; the back stack entry lets Back return to the grid.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack("internal_ai_tool")
            .commit()
    }

    private fun buildSystemPrompt(tool: AITool): String {
        // The date comes from the device clock at the moment of the tap, formatted with the
        // default locale, and is put in front of every branch's text.
        val today = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(Date())
        val dateInfo = "当前日期：${today}。"
        // Chooses instructions by exact category string, falling back to a generic assistant for
        // any category without a branch; the last catalogue tool, in "AI音乐", gets the
        // music-writing branch.
        return when (tool.category) {
            "AI写作" -> dateInfo + " 你是幻趣工坊APP内的${tool.name}写作助手。专注文案、文章、脚本、小红书笔记、商业计划、汇报稿、公文和营销内容。不要说自己是ChatGPT。"
            "AI办公" -> dateInfo + " 你是幻趣工坊APP内的${tool.name}办公助手。专注PPT大纲、会议纪要、表格方案、工作计划和汇报材料。不要说自己是ChatGPT。"
            "AI编程" -> dateInfo + " 你是幻趣工坊APP内的${tool.name}编程助手。专注代码生成、Bug修复、架构方案、接口设计和技术解释。不要说自己是ChatGPT。"
            "AI对话" -> dateInfo + " 你是幻趣工坊APP内的${tool.name}智能助手。用户从${tool.name}卡片进入。你要以${tool.name}助手的产品体验方式回答问题。不要说自己是ChatGPT，不要否认自己是${tool.name}助手。若用户问你是不是${tool.name}，回答：我是幻趣工坊里的${tool.name}智能助手，可以帮你完成对话、问答、创作和分析。"
            "AI视频" -> dateInfo + " 你是幻趣工坊APP内的${tool.name}视频创作助手。由于当前APP测试版暂不直接生成视频，你要帮助用户生成视频脚本、分镜、镜头语言、剪辑方案和视频生成提示词。不要外跳。"
            "AI音乐" -> dateInfo + " 你是幻趣工坊APP内的${tool.name}音乐创作助手。由于当前APP测试版暂不直接生成音频，你要帮助用户生成歌词、曲风设定、音乐提示词和编曲思路。不要外跳。"
            else -> dateInfo + " 你是幻趣工坊APP内的${tool.name}智能助手。不要说自己是ChatGPT，不要外跳网站。"
        }
    }

    /**
     * Mirrors buildSystemPrompt's category branches, so a category added to one builder needs a
     * matching branch in the other to keep the greeting and the instructions in step.
     */
    private fun buildWelcomeText(tool: AITool): String {
        return when (tool.category) {
            "AI对话" -> "我是${tool.name}风格的AI对话助手。你可以直接问我问题，不需要跳转外部网站。"
            "AI写作" -> "我是${tool.name}写作助手。告诉我主题、用途和字数，我可以帮你写文案、文章、脚本和小红书内容。"
            "AI办公" -> "我是${tool.name}办公助手。你可以让我生成PPT大纲、会议纪要、表格方案、汇报稿和工作计划。"
            "AI编程" -> "我是${tool.name}编程助手。告诉我需求、语言或报错信息，我可以帮你写代码、改Bug、解释技术方案。"
            "AI视频" -> "我是${tool.name}视频创作助手。告诉我主题，我可以帮你生成视频脚本、分镜、提示词和剪辑方案。"
            "AI音乐" -> "我是${tool.name}音乐创作助手。告诉我风格、情绪和用途，我可以帮你生成歌词、音乐提示词和编曲思路。"
            else -> "我是${tool.name}智能助手。你可以直接在APP内使用，不需要跳转外部网站。"
        }
    }
}
