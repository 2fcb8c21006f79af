/*
 * Drives the AI tab of MainActivity under Robolectric through its tool grid, its chat screen and
 * its image screen, asserting only on what a user would see or on what reaches the backend. Each
 * test registers a user, launches the activity through openAiTab (which stores it in main), then
 * taps chips and tool rows. An opened tool is pushed into fragment_container and read back through
 * pushed(). Replies arrive from a background call, so checks after a send go through waitFor
 * rather than a single idle. Some tests swap in a fixed-answer server to reach the error branches.
 */
package com.ixmelor.app

import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiTest : AppTestSupport() {

    /**
     * Set by openAiTab; every helper that reads fragments goes through it, so openAiTab must run
     * first in each test.
     */
    private lateinit var main: MainActivity

    /**
     * Launches a new MainActivity on every call and returns the view of the visible tab fragment,
     * which at start is the AI tab; calling it again after register gives a fresh activity that
     * sees the new login state.
     */
    private fun openAiTab(): View {
        main = launchMain().get()
        return main.shownFragment().requireView()
    }

    /**
     * Matches the chip by its exact text; first throws if no chip matches, which fails the test.
     */
    private fun View.chip(name: String) =
        shownChips().first { (it as TextView).text == name }.click()

    private fun View.shownChips(): List<View> {
        val container = findViewById<LinearLayout>(R.id.category_container)
        return (0 until container.childCount).map { container.getChildAt(it) }
    }

    /**
     * rows() forces a full layout, so every tool in the adapter is returned, not only those that
     * would fit on screen.
     */
    private fun View.tools(): List<View> = findViewById<RecyclerView>(R.id.tools_recycler).rows()

    private fun View.openTool(name: String) {
        tools().first { it.findViewById<TextView>(R.id.tool_name).text == name }.click()
    }

    /**
     * After a tool is opened this is the tool's screen sitting over the tab; the !! fails the test
     * when the container is empty.
     */
    private fun pushed() = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    /**
     * Each chat row must show exactly one visible text; single throws if a row shows none or
     * several.
     */
    private fun chatRows() = pushed().requireView().findViewById<RecyclerView>(R.id.recycler_chat).rows()
        .map { shownTexts(it).single() }

    /**
     * The text is set before the click so the send handler reads it; the click idles the looper,
     * but the reply comes later.
     */
    private fun send(text: String) {
        val view = pushed().requireView()
        view.findViewById<EditText>(R.id.input_message).setText(text)
        view.findViewById<View>(R.id.btn_send).click()
    }

    /** Another screen covers the pushed one and Back returns to it: its view is made again. */
    private fun leaveAndComeBack() {
        // Replacing the chat screen with a blank Fragment on the back stack destroys its view but
        // keeps the fragment instance, so popping it runs onCreateView again.
        main.supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, androidx.fragment.app.Fragment()).addToBackStack(null).commit()
        idle()
        main.onBackPressed()
        idle()
    }

    private fun status() = pushed().requireView().findViewById<TextView>(R.id.tv_status).text.toString()

    @Test
    fun gridFiltersByChipAndOpensEachKindOfTool() {
        // Before anyone is registered the tab shows its login prompt instead of tools.
        assertEquals(View.VISIBLE, openAiTab().findViewById<View>(R.id.login_prompt).visibility)

        register("alice")
        val tab = openAiTab()
        assertEquals(listOf("全部", "AI对话", "AI绘画", "AI写作", "AI编程", "AI办公", "AI音乐"),
            tab.shownChips().map { (it as TextView).text.toString() })
        // Twelve tools in all; the per-chip counts below add up to 3+2+2+1+3+1 = 12, so each tool
        // shows under exactly one category chip.
        assertEquals(12, tab.tools().size)
        val expected = mapOf("AI对话" to 3, "AI绘画" to 2, "AI写作" to 2, "AI编程" to 1, "AI办公" to 3, "AI音乐" to 1)
        expected.forEach { (category, count) ->
            tab.chip(category)
            // The category is the assertion message, so a failure names the chip.
            assertEquals(category, count, tab.tools().size)
        }
        tab.chip("全部")
        assertEquals(12, tab.tools().size)

        // This tool starts an Activity instead of pushing a fragment, so the started intent is
        // checked, not pushed().
        tab.openTool("AI生成PPT")
        assertEquals(PptActivity::class.java.name, startedActivity()!!.component!!.className)

        tab.chip("AI绘画")
        tab.openTool("DALL-E 3")
        // Image tools prefill their prompt from the tool name.
        assertEquals("请生成一张关于：DALL-E 3 风格的创意图片",
            pushed().requireView().findViewById<EditText>(R.id.input_prompt).text.toString())
        main.onBackPressed()
        idle()
        // Back rebuilds the tab's view, yet the chosen chip still limits the list to its two image
        // tools.
        assertEquals("the chip's filter is kept", listOf("DALL-E 3", "通义万相"),
            main.shownFragment().requireView().tools().map { it.findViewById<TextView>(R.id.tool_name).text.toString() })

        main.shownFragment().requireView().chip("全部")
        main.shownFragment().requireView().openTool("Kimi")
        assertEquals("Kimi", pushed().requireView().findViewById<TextView>(R.id.tv_title).text)
        main.onBackPressed()
        idle()

        // Logging out with the tab still shown: opening a tool then only toasts and pushes no chat
        // fragment.
        UserManager.logout(context)
        main.shownFragment().requireView().openTool("Suno")
        assertEquals("请先登录后再使用AI功能", latestToast())
        assertTrue(main.supportFragmentManager.fragments.none { it is AIChatFragment })
    }

    @Test
    fun systemPromptCarriesTheDateAndDiffersByCategory() {
        register("alice")
        openAiTab()
        // Same pattern and default locale as the prompt's date, so the expected prefix is today; a
        // run that crosses midnight between here and the opens would fail.
        val today = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(Date())
        // Each tool is opened, its systemPrompt argument read from the pushed fragment, then Back
        // returns to the grid before the next; no reply is needed.
        val prompts = listOf("豆包", "秘塔写作", "AI编程助手", "Gamma", "Suno").map { name ->
            main.shownFragment().requireView().openTool(name)
            pushed().requireArguments().getString("systemPrompt")!!.also {
                main.onBackPressed()
                idle()
            }
        }
        prompts.forEach { assertTrue(it, it.startsWith("当前日期：$today。")) }
        // toSet drops duplicates, so equal sizes mean no two of the five prompts are the same.
        assertEquals(prompts.size, prompts.toSet().size)
        assertTrue(prompts[1].contains("秘塔写作写作助手"))

        // buildSystemPrompt is private, so it is reached by reflection with isAccessible set, and
        // invoke needs the tab fragment as receiver.
        val build = AINavFragment::class.java.getDeclaredMethod("buildSystemPrompt", AITool::class.java)
            .apply { isAccessible = true }
        // A category no chip uses falls through to the generic closing line built from the tool's
        // name.
        val generic = build.invoke(main.shownFragment(), AITool("新工具", "", "AI其他", 0, "")) as String
        assertTrue(generic.endsWith("你是幻趣工坊APP内的新工具智能助手。不要说自己是ChatGPT，不要外跳网站。"))
    }

    @Test
    fun chatSendsTheHistoryAndKeepsItPerTool() {
        register("alice")
        openAiTab().openTool("DeepSeek")
        assertEquals(1, chatRows().size)
        // Empty input only toasts; nothing is sent.
        send("")
        assertEquals("请输入消息", latestToast())

        send("你好")
        // Each exchange adds two rows, the message and its reply, so one opening row plus one
        // exchange makes 1 + 2 = 3.
        waitFor("first reply") { chatRows().size == 3 }
        // The question number in the reply climbs 1, 2, 3 across sends, including after the view
        // was rebuilt, so the conversation lives in the fragment rather than in its view.
        assertEquals("【DeepSeek】收到你的第1个问题：“你好”。", chatRows()[2])
        // One send is counted against the daily quota shown in the status.
        assertEquals("今日剩余次数: 9", status())
        send("写一首诗")
        waitFor("second reply") { chatRows().size == 5 }
        assertEquals("【DeepSeek】收到你的第2个问题：“写一首诗”。", chatRows()[4])
        leaveAndComeBack()
        assertEquals(5, chatRows().size)
        send("再见")
        waitFor("reply after the view was made again") { chatRows().size == 7 }
        assertEquals("【DeepSeek】收到你的第3个问题：“再见”。", chatRows()[6])

        // Reopening the same tool shows all 7 rows again, while a different tool starts with one
        // row, so history is kept per tool.
        main.onBackPressed()
        idle()
        main.shownFragment().requireView().openTool("DeepSeek")
        assertEquals(7, chatRows().size)
        main.onBackPressed()
        idle()
        main.shownFragment().requireView().openTool("豆包")
        assertEquals(1, chatRows().size)
    }

    @Test
    fun chatQuotaFailureAndBrokenAnswers() {
        register("alice")
        // A backend with a quota of one replaces the default; the first message uses it up.
        backend = startBackendStandIn(chatQuota = 1)
        openAiTab().openTool("Kimi")
        send("一")
        waitFor("reply") { chatRows().size == 3 }
        // A direct call under the same userId the app builds from the device id; needVip coming
        // back true shows the quota is tied to that id.
        val asThisPhone = JSONObject().put("userId", "user_" + UserManager.getDeviceId(context))
            .put("messages", JSONArray().put(JSONObject().put("role", "user").put("content", "二")))
        assertTrue("the quota is kept per device", JSONObject(backendCall("/api/chat", asThisPhone.toString())).optBoolean("needVip"))
        send("二")
        waitFor("vip") { status() == "今日免费次数已用完，开通会员无限使用" }

        // From here every server answers with this body; the tool is reopened before each send,
        // and a success:false answer shows its error text in the status.
        pointServersAtFixedAnswer("""{"success":false,"error":"模型繁忙"}""")
        main.onBackPressed()
        idle()
        main.shownFragment().requireView().openTool("Kimi")
        send("三")
        waitFor("error") { status() == "错误: 模型繁忙" }

        // A body that is not JSON lands in the network-error branch, whose detail text varies, so
        // only the prefix is checked.
        pointServersAtFixedAnswer("<html>502</html>")
        main.onBackPressed()
        idle()
        main.shownFragment().requireView().openTool("Kimi")
        send("四")
        waitFor("network error") { status().startsWith("网络错误: ") }
    }

    /**
     * On the image screen each generation adds an entry to this column.
     */
    private fun column() = pushed().requireView().findViewById<LinearLayout>(R.id.chat_container)

    /**
     * Counts entries holding an ImageView at any depth; column() is looked up each time so the
     * current view is read.
     */
    private fun images() = (0 until column().childCount).mapNotNull { column().getChildAt(it).firstOrNull(ImageView::class.java) }

    @Test
    fun imageScreenShowsAndSavesGeneratedImages() {
        register("alice")
        openAiTab().openTool("通义万相")
        val view = pushed().requireView()
        // Clearing the prefilled prompt makes Generate only toast.
        view.findViewById<EditText>(R.id.input_prompt).setText("")
        view.findViewById<View>(R.id.btn_generate).click()
        assertEquals("请输入图片描述", latestToast())

        view.findViewById<EditText>(R.id.input_prompt).setText("海边的日落")
        view.findViewById<View>(R.id.btn_generate).click()
        // Waiting for a drawable, not just the entry, means the image itself has loaded.
        waitFor("first image") { images().size == 1 && images()[0].drawable != null }
        leaveAndComeBack()
        val again = pushed().requireView()
        again.findViewById<EditText>(R.id.input_prompt).setText("一只猫")
        again.findViewById<View>(R.id.btn_generate).click()
        // After the view is rebuilt and a new image made, the column holds one entry, so earlier
        // entries are not restored with the view.
        waitFor("image after the view was made again") { images().size == 1 && again.findViewById<TextView>(R.id.tv_status).text == "创作完成" }

        // The Button inside the last entry saves its image; the insert is read back from the
        // shadow content resolver.
        column().getChildAt(column().childCount - 1).first<Button>().click()
        waitForToast("图片已保存到相册")
        assertEquals(1, inserted(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size)
    }

    @Test
    fun imageUrlIsReadFromAnArrayOrAnObject() {
        register("alice")
        openAiTab()
        val answers = mapOf(
            """{"success":true,"data":{"data":{"url":"http://127.0.0.1:9/a.png"}}}""" to "创作完成",
            """{"success":true,"data":{"data":[]}}""" to "未拿到图片"
        )
        answers.forEach { (answer, expected) ->
            pointServersAtFixedAnswer(answer)
            main.shownFragment().requireView().openTool("通义万相")
            pushed().requireView().findViewById<View>(R.id.btn_generate).click()
            waitFor(expected) { pushed().requireView().findViewById<TextView>(R.id.tv_status).text == expected }
            main.onBackPressed()
            idle()
        }
    }
}
