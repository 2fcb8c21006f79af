/*
 * Builds a detail screen for one material category from the fragment arguments: a title, a
 * description, then generated rows appended to a LinearLayout. onViewCreated binds the three views
 * first, because every add helper writes into listContainer. getIdeas and getLinks map the
 * category string to fixed lists, and an unmatched category falls through to a generic else list.
 * Each link button opens its URL with an ACTION_VIEW intent and shows a toast if no activity can
 * be started.
 */
package com.ixmelor.app

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment

class MaterialDetailFragment : Fragment() {

    /**
     * These lateinit fields are assigned in onViewCreated, and reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var titleView: TextView
    private lateinit var descView: TextView
    private lateinit var listContainer: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_material_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView = view.findViewById(R.id.tv_title)
        descView = view.findViewById(R.id.tv_desc)
        listContainer = view.findViewById(R.id.link_container)

        // The typed lookup needs btn_back to be a TextView or a subclass of it, such as Button.
        view.findViewById<TextView>(R.id.btn_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        // Each value falls back to its default when arguments are null or the key is missing.
        // count is read as a String, so a value stored with putInt comes back null here and gets
        // the default.
        val name = arguments?.getString("name") ?: "素材详情"
        val category = arguments?.getString("category") ?: "素材"
        val emoji = arguments?.getString("emoji") ?: "✨"
        val count = arguments?.getString("count") ?: "精选"

        titleView.text = "$emoji $name"
        descView.text = "这里整理了 $count 个左右的 $category 相关素材方向。" +
            "测试版先提供精选入口和使用建议，后续可以接入真实素材库、收藏、下载和会员权益。"

        addSectionTitle("可用素材方向")
        // The eight known categories give five ideas, the last one built from name. Any other
        // category gives four.
        getIdeas(name, category).forEach { addTextItem(it) }

        addSectionTitle("推荐入口")
        // Each pair is destructured into a label and a URL and becomes one button, in list order.
        getLinks(category).forEach { (label, url) ->
            addLinkButton(label, url)
        }
    }

    private fun getIdeas(name: String, category: String): List<String> {
        // Matching is exact string equality, so the default category and any unknown value take
        // the else branch. For example, a category matching the second branch with name "X" gives
        // the last item "X 字体推荐".
        return when (category) {
            "Logo素材" -> listOf("科技风Logo", "餐饮Logo", "教育Logo", "电商Logo", "$name 灵感")
            "字体" -> listOf("中文字体", "英文字体", "手写字体", "标题字体", "$name 字体推荐")
            "UI套件" -> listOf("移动端组件", "后台管理组件", "小程序组件", "Web组件", "$name UI Kit")
            "图标库" -> listOf("线性图标", "扁平图标", "彩色图标", "动态图标", "$name 图标包")
            "PPT模板" -> listOf("商务汇报PPT", "项目路演PPT", "产品介绍PPT", "年度总结PPT", "$name 专题模板")
            "图片素材" -> listOf("商务摄影", "自然风光", "城市建筑", "人物肖像", "$name 图片合集")
            "海报设计" -> listOf("电商促销海报", "节日活动海报", "招聘宣传海报", "小红书封面", "$name 设计参考")
            "简历模板" -> listOf("一页式简历", "应届生简历", "设计师简历", "程序员简历", "$name 模板")
            else -> listOf("精选素材", "热门模板", "设计参考", "可商用资源")
        }
    }

    private fun getLinks(category: String): List<Pair<String, String>> {
        // Uses the same category keys as getIdeas. Every branch returns three label-URL pairs.
        return when (category) {
            "Logo素材" -> listOf("标小智" to "https://www.logosc.cn", "Canva Logo" to "https://www.canva.cn", "Looka" to "https://looka.com")
            "字体" -> listOf("猫啃网" to "https://www.maoken.com", "字由" to "https://www.hellofont.cn", "Google Fonts" to "https://fonts.google.com")
            "UI套件" -> listOf("Figma Community" to "https://www.figma.com/community", "TDesign" to "https://tdesign.tencent.com", "Ant Design" to "https://ant.design")
            "图标库" -> listOf("Iconfont" to "https://www.iconfont.cn", "IconPark" to "https://iconpark.oceanengine.com", "Flaticon" to "https://www.flaticon.com")
            "PPT模板" -> listOf("Canva 可画" to "https://www.canva.cn", "稿定设计" to "https://www.gaoding.com", "稻壳儿" to "https://www.docer.com")
            "图片素材" -> listOf("Pexels" to "https://www.pexels.com/zh-cn", "Pixabay" to "https://pixabay.com/zh", "Unsplash" to "https://unsplash.com")
            "海报设计" -> listOf("稿定设计" to "https://www.gaoding.com", "创客贴" to "https://www.chuangkit.com", "Canva 可画" to "https://www.canva.cn")
            "简历模板" -> listOf("超级简历" to "https://www.wondercv.com", "Canva 简历" to "https://www.canva.cn", "稻壳儿" to "https://www.docer.com")
            else -> listOf("Canva 可画" to "https://www.canva.cn", "稿定设计" to "https://www.gaoding.com", "Iconfont" to "https://www.iconfont.cn")
        }
    }

    private fun addSectionTitle(text: String) {
        listContainer.addView(TextView(requireContext()).apply {
            this.text = text
            textSize = 17f
            setTextColor(Color.rgb(34, 34, 34))
            // The larger top padding sets each section apart from the rows above it.
            setPadding(0, dp(18), 0, dp(8))
            setTypeface(null, Typeface.BOLD)
        })
    }

    private fun addTextItem(text: String) {
        listContainer.addView(TextView(requireContext()).apply {
            this.text = "• $text"
            textSize = 14f
            setTextColor(Color.rgb(80, 80, 80))
            setPadding(dp(6), dp(5), dp(6), dp(5))
        })
    }

    private fun addLinkButton(name: String, url: String) {
        listContainer.addView(Button(requireContext()).apply {
            text = "打开 $name"
            setTextColor(Color.WHITE)
            setBackgroundResource(R.drawable.bg_send_button)
            // Buttons span the full width and are 48dp tall, with an 8dp top margin so stacked
            // buttons stay apart.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(48)
            ).apply {
                topMargin = dp(8)
            }
            setOnClickListener {
                try {
                    // Uri.parse does not validate the URL. startActivity throws
                    // ActivityNotFoundException when no app handles the intent, and the catch
                    // below handles it.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    Toast.makeText(context, "无法打开链接", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Converts dp to pixels and truncates toward zero. For example, at density 2.75, dp(18) is
     * 49.5, which becomes 49.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
