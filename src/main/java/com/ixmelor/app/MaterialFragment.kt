/*
 * Shows a two-column grid of design-material entries filtered by category, but only while
 * UserManager reports a login; otherwise it shows a prompt whose button opens a login dialog. The
 * login check runs when the view is created and again on every resume, so chips and grid are
 * rebuilt each time the fragment returns to the foreground. Tapping a chip stores it in
 * selectedCategory, redraws every chip to move the highlight, and installs a new adapter over the
 * filtered list. Tapping a card packs its fields into a Bundle and replaces this fragment with a
 * detail fragment on the back stack.
 */
package com.ixmelor.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView

class MaterialFragment : Fragment() {

    /**
     * The first entry is the only value updateMaterialList treats as no filter; any other entry
     * must equal a MaterialItem.category exactly, or its chip shows an empty grid.
     */
    private val categories = listOf("全部", "PPT模板", "海报设计", "简历模板", "Logo素材", "图标库", "图片素材", "字体", "UI套件")
    /**
     * Kept on the fragment instance rather than the view, so rebuilds on resume keep the same chip
     * highlighted and the same filter applied.
     */
    private var selectedCategory = "全部"

    /**
     * Fixed catalogue; each item's category string is what the chip filter compares against.
     */
    private val allMaterials = listOf(
        MaterialItem("商务风PPT", "PPT模板", "📊", "500+", isHot = true),
        MaterialItem("极简风PPT", "PPT模板", "📋", "300+"),
        MaterialItem("科技风PPT", "PPT模板", "🔬", "200+", isHot = true),
        MaterialItem("教育风PPT", "PPT模板", "📚", "150+"),
        MaterialItem("创意风PPT", "PPT模板", "💡", "180+"),
        MaterialItem("电商海报", "海报设计", "🛍️", "800+", isHot = true),
        MaterialItem("节日海报", "海报设计", "🎉", "400+"),
        MaterialItem("活动海报", "海报设计", "🎪", "350+"),
        MaterialItem("招聘海报", "海报设计", "💼", "120+"),
        MaterialItem("美食海报", "海报设计", "🍔", "200+"),
        MaterialItem("应届生简历", "简历模板", "🎓", "100+", isHot = true),
        MaterialItem("设计师简历", "简历模板", "🎨", "80+"),
        MaterialItem("程序员简历", "简历模板", "💻", "90+", isHot = true),
        MaterialItem("商务简历", "简历模板", "💼", "70+"),
        MaterialItem("科技Logo", "Logo素材", "🔷", "200+"),
        MaterialItem("餐饮Logo", "Logo素材", "🍽️", "150+"),
        MaterialItem("教育Logo", "Logo素材", "📖", "100+"),
        MaterialItem("电商Logo", "Logo素材", "🛒", "180+"),
        MaterialItem("线性图标", "图标库", "📐", "5000+", isHot = true),
        MaterialItem("扁平图标", "图标库", "🎯", "3000+"),
        MaterialItem("彩色图标", "图标库", "🌈", "4000+"),
        MaterialItem("动态图标", "图标库", "✨", "800+", isHot = true),
        MaterialItem("商务摄影", "图片素材", "📸", "2000+"),
        MaterialItem("自然风光", "图片素材", "🏞️", "3000+"),
        MaterialItem("城市建筑", "图片素材", "🏙️", "1500+"),
        MaterialItem("美食摄影", "图片素材", "🍱", "1000+"),
        MaterialItem("人物肖像", "图片素材", "👤", "800+"),
        MaterialItem("中文字体", "字体", "🀄", "200+", isHot = true),
        MaterialItem("英文字体", "字体", "🔤", "300+"),
        MaterialItem("手写字体", "字体", "✍️", "150+"),
        MaterialItem("艺术字体", "字体", "🎨", "100+"),
        MaterialItem("iOS组件", "UI套件", "📱", "100+", isHot = true),
        MaterialItem("Android组件", "UI套件", "🤖", "80+"),
        MaterialItem("Web组件", "UI套件", "🌐", "120+", isHot = true),
        MaterialItem("小程序组件", "UI套件", "💬", "60+"),
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_material, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkLoginAndShowContent(view)
    }

    override fun onResume() {
        super.onResume()
        // view is null after the view is destroyed, so nothing runs then; otherwise the check
        // repeats so a login completed meanwhile switches the panes on return.
        view?.let { checkLoginAndShowContent(it) }
    }

    /**
     * Switches panes by login state; the safe calls on the two panes mean a layout without one of
     * them just skips that pane.
     */
    private fun checkLoginAndShowContent(view: View) {
        val context = view.context
        val isLoggedIn = UserManager.isLoggedIn(context)
        
        val contentLayout = view.findViewById<LinearLayout>(R.id.content_layout)
        val loginPrompt = view.findViewById<LinearLayout>(R.id.login_prompt)
        val loginBtn = view.findViewById<Button>(R.id.login_btn)
        
        if (isLoggedIn) {
            contentLayout?.visibility = View.VISIBLE
            loginPrompt?.visibility = View.GONE
            
            // 设置分类
            setupCategories(view)
            // Runs on every resume while logged in, so the chip row and adapter are rebuilt from
            // selectedCategory each time.
            setupMaterialGrid(view)
        } else {
            contentLayout?.visibility = View.GONE
            loginPrompt?.visibility = View.VISIBLE
            
            // Wired only in the logged-out branch; the prompt holding the button is hidden again
            // once a later check finds a login.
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
        val categoryContainer = view.findViewById<ViewGroup>(R.id.category_container)
        // Clearing first matters because this runs on each resume and each chip tap; without it
        // every call would append another full row of chips.
        categoryContainer.removeAllViews()

        categories.forEach { category ->
            val chip = LayoutInflater.from(context).inflate(R.layout.item_category_chip, categoryContainer, false)
            val chipText = chip.findViewById<TextView>(R.id.chip_text)
            chipText.text = category

            if (category == selectedCategory) {
                chip.setBackgroundResource(R.drawable.chip_selected)
                chipText.setTextColor(resources.getColor(R.color.white, null))
            } else {
                chip.setBackgroundResource(R.drawable.chip_normal)
                chipText.setTextColor(resources.getColor(R.color.text_secondary, null))
            }

            // Rebuilding the whole row keeps exactly one chip in the selected style; the grid is
            // then refiltered for the new category.
            chip.setOnClickListener {
                selectedCategory = category
                setupCategories(view)
                updateMaterialList()
            }

            categoryContainer.addView(chip)
        }
    }

    private fun setupMaterialGrid(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.materials_recycler)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        updateMaterialList()
    }

    private fun updateMaterialList() {
        // Returns quietly when the view is gone, such as a call arriving after the view was
        // destroyed.
        val recyclerView = view?.findViewById<RecyclerView>(R.id.materials_recycler) ?: return
        
        // Example: with selectedCategory set to "字体", only the four font items pass, giving two
        // rows of two cards.
        val filtered = if (selectedCategory == "全部") allMaterials else allMaterials.filter { it.category == selectedCategory }
        // A new adapter per change, rather than changing data in place, so no change notifications
        // are needed.
        recyclerView.adapter = MaterialAdapter(filtered)
    }

    /**
     * Declared inner so card clicks can reach the fragment's parentFragmentManager.
     */
    inner class MaterialAdapter(private val materials: List<MaterialItem>) : RecyclerView.Adapter<MaterialAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The cast requires item_material's root view to be a MaterialCardView, or creating a
             * holder throws.
             */
            val card: MaterialCardView = view as MaterialCardView
            val icon: TextView = view.findViewById(R.id.material_icon)
            val name: TextView = view.findViewById(R.id.material_name)
            val count: TextView = view.findViewById(R.id.material_count)
            val hotBadge: View = view.findViewById(R.id.hot_badge)
            val newBadge: View = view.findViewById(R.id.new_badge)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_material, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val material = materials[position]
            holder.icon.text = material.emoji
            holder.name.text = material.name
            holder.count.text = material.count
            // Both badges are set either way because holders are recycled; skipping one branch
            // would leave a badge from a previously bound item visible.
            holder.hotBadge.visibility = if (material.isHot) View.VISIBLE else View.GONE
            holder.newBadge.visibility = if (material.isNew) View.VISIBLE else View.GONE

            // The listener is reset on each bind, so it always captures the item now at this
            // position.
            holder.card.setOnClickListener {
                val fragment = MaterialDetailFragment()
                val args = Bundle()
                args.putString("name", material.name)
                args.putString("category", material.category)
                args.putString("emoji", material.emoji)
                args.putString("count", material.count)
                fragment.arguments = args
                // Back pops this transaction and re-creates this fragment's view; selectedCategory
                // survives on the instance, so the same filter comes back.
                parentFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack("material_detail")
                    .commit()
            }
        }

        /**
         * Size of the filtered list, so a category with no items yields an empty grid.
         */
        override fun getItemCount() = materials.size
    }
}
