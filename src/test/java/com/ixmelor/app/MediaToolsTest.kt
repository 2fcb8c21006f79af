/*
 * Exercises the photo, video, share-link and PPT tool screens end to end against the test backend:
 * picking content through a faked picker result, posting it, showing the result and saving it to
 * MediaStore. AppTestSupport.pick registers bytes with the shadow content resolver and answers the
 * activity's last startActivityForResult, so each btn_select click must come before its pick. Work
 * runs off the main thread, so results are awaited by toast or condition. Fixed-answer servers,
 * closed ports and file URLs the backend does not serve drive the failure branches.
 */
package com.ixmelor.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import java.io.ByteArrayInputStream
import java.io.InputStream
import javax.imageio.ImageIO
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaToolsTest : AppTestSupport() {

    /**
     * No bytes exist behind this URI until pick registers them.
     */
    private val picked = Uri.parse("content://media/external/images/media/7")

    /**
     * Fails the test if no activity was started.
     */
    private fun startedClass() = startedActivity()!!.component!!.className

    @Test
    fun watermarkTabOpensEachToolAndTheToolScreenItsCards() {
        val main = launchMain().get()
        main.selectTab(R.id.nav_watermark)
        assertEquals(View.VISIBLE, main.shownFragment().requireView().findViewById<View>(R.id.login_prompt).visibility)

        register("alice")
        main.selectTab(R.id.nav_ai_nav)
        main.selectTab(R.id.nav_watermark)
        // Switching away and back after register lets the watermark tab show its tools instead of
        // the login prompt.
        val rows = main.shownFragment().requireView().findViewById<RecyclerView>(R.id.tools_recycler).rows()
        val opened = rows.map { row ->
            row.findViewById<View>(R.id.tool_action_btn).click()
            val intent = startedActivity()!!
            // Each row is recorded as the short class name plus ":tool_type" when that extra is
            // set.
            intent.component!!.shortClassName + (intent.getStringExtra("tool_type")?.let { ":$it" } ?: "")
        }
        assertEquals(listOf(".LinkWatermarkActivity", ".PicwishActivity:watermark_remove", ".PicwishActivity:segmentation",
            ".PicwishActivity:scale", ".PicwishActivity:inpaint", ".PicwishActivity:colorization",
            ".PicwishActivity:restoration", ".PptActivity"), opened)

        // Launched directly with a tool_name extra, which the screen shows as its title.
        val tool = launch(WatermarkToolActivity::class.java, Intent().putExtra("tool_name", "短视频去水印"))
        assertEquals("短视频去水印", tool.view<TextView>(R.id.tv_title).text)
        tool.view<View>(R.id.card_image).click()
        val image = startedActivity()!!
        assertEquals(PicwishActivity::class.java.name, image.component!!.className)
        assertEquals("watermark_remove", image.getStringExtra("tool_type"))
        // Launching the image card's intent unchanged gives the watermark-removal button label.
        assertEquals("去除水印", launch(PicwishActivity::class.java, image).view<Button>(R.id.btn_process).text)
        tool.view<View>(R.id.card_video).click()
        assertEquals(VideoWatermarkActivity::class.java.name, startedClass())
        tool.view<View>(R.id.card_link).click()
        assertEquals(LinkWatermarkActivity::class.java.name, startedClass())
    }

    private fun picwish(type: String) =
        launch(PicwishActivity::class.java, Intent().putExtra("tool_type", type).putExtra("tool_name", type))

    @Test
    fun photoToolsProcessShowAndSaveTheResult() {
        listOf("colorization", "scale").forEach { type ->
            val screen = picwish(type)
            // Without a picked image, Process sends nothing, so the request count stays put.
            val sent = backend.requests().size
            screen.view<View>(R.id.btn_process).click()
            assertEquals("nothing picked, nothing sent", sent, backend.requests().size)

            screen.view<View>(R.id.btn_select).click()
            screen.pick(picked, png(300, 200))
            screen.view<View>(R.id.btn_process).click()
            waitForToast("处理完成！")
            assertTrue(backend.requests().contains("POST /api/picwish/$type"))
            // Save is enabled only once processing succeeded; the failure case below leaves it
            // disabled.
            assertTrue(screen.view<Button>(R.id.btn_save).isEnabled)
            waitFor("result shown") { screen.view<ImageView>(R.id.image_view).drawable != null }

            screen.view<View>(R.id.btn_save).click()
            waitForToast("图片已保存到相册")
        }
        // One insert per tool type: two in all.
        val saved = inserted(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        assertEquals(2, saved.size)

        // A success answer whose url names a file the backend does not serve: processing
        // completes, saving fails and the insert count stays at 2.
        pointServersAtFixedAnswer("""{"success":true,"url":"${backend.baseUrl()}/files/expired.png"}""")
        val expired = picwish("scale")
        expired.view<View>(R.id.btn_select).click()
        expired.pick(picked, png(40, 30))
        expired.view<View>(R.id.btn_process).click()
        waitForToast("处理完成！")
        expired.view<View>(R.id.btn_save).click()
        waitForToast("保存失败")
        assertEquals("an expired link saves nothing", 2, inserted(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size)
        // The second insert is the scale result, and its file name starts with the tool type.
        assertTrue(saved[1].getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("picwish_scale_"))
    }

    @Test
    fun eachPhotoToolHasItsEndpointAndLabelAndBigImagesShrink() {
        // Tool type mapped to its endpoint path segment and its button label.
        val tools = mapOf(
            "watermark_remove" to ("watermark-remove" to "去除水印"), "colorization" to ("colorization" to "开始上色"),
            "scale" to ("scale" to "提升清晰度"), "restoration" to ("restoration-old-photo" to "修复照片"),
            "segmentation" to ("segmentation" to "开始抠图"), "inpaint" to ("inpaint" to "消除物体")
        )
        tools.forEach { (type, expected) ->
            val screen = picwish(type)
            assertEquals(expected.second, screen.view<Button>(R.id.btn_process).text)
            screen.view<View>(R.id.btn_select).click()
            // Only inpaint gets a 3000x1500 image, so the last upload is that one, and it must
            // arrive as 2000x1000, the same 2:1 ratio.
            screen.pick(picked, png(if (type == "inpaint") 3000 else 40, if (type == "inpaint") 1500 else 30))
            screen.view<View>(R.id.btn_process).click()
            waitForToast("处理完成！")
            // The last POST names the endpoint for this tool type.
            assertEquals("POST /api/picwish/${expected.first}", backend.requests().last { it.startsWith("POST") })
        }
        val upload = ImageIO.read(ByteArrayInputStream(backend.lastUpload()))
        assertEquals(2000 to 1000, upload.width to upload.height)

        // A success:false answer toasts the server's error and keeps Save disabled.
        pointServersAtFixedAnswer("""{"success":false,"error":"额度不足"}""")
        val screen = picwish("scale")
        screen.view<View>(R.id.btn_select).click()
        screen.pick(picked, png(40, 30))
        screen.view<View>(R.id.btn_process).click()
        waitForToast("处理失败: 额度不足")
        assertFalse(screen.view<Button>(R.id.btn_save).isEnabled)
    }

    private val videoUri = Uri.parse("content://media/external/video/media/3")

    @Test
    fun videoIsUploadedPlayedAndSaved() {
        // Remove without a picked video only toasts.
        val video = launch(VideoWatermarkActivity::class.java)
        video.view<View>(R.id.btn_remove).click()
        assertEquals("请先选择视频", latestToast())

        pointServersAtFixedAnswer("""{"success":true,"videoUrl":"${backend.baseUrl()}/files/expired.mp4"}""")
        video.view<View>(R.id.btn_select).click()
        video.pick(videoUri, ByteArray(1_000))
        video.view<View>(R.id.btn_remove).click()
        waitForToast("视频去水印完成")
        video.view<View>(R.id.btn_save).click()
        waitForToast("保存失败")
        assertTrue("an expired link saves nothing", inserted(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).isEmpty())
        // The normal backend answers again from here.
        pointServersAt(backend.baseUrl())

        // Clips of 1,000 and 200,000 bytes are each uploaded byte for byte; the second pick
        // replaces the first.
        val first = ByteArray(1_000) { 1 }
        val bytes = ByteArray(200_000) { (it % 251).toByte() }
        listOf(first, bytes).forEach { clip ->
            video.view<View>(R.id.btn_select).click()
            video.pick(videoUri, clip)
            // A picked video previews from its content URI, and Save stays disabled until it is
            // processed.
            assertEquals(videoUri.toString(), shadowOf(video.view<VideoView>(R.id.video_view)).videoURIString)
            assertFalse(video.view<Button>(R.id.btn_save).isEnabled)
            video.view<View>(R.id.btn_remove).click()
            waitForToast("视频去水印完成")
            assertArrayEquals(clip, backend.lastUpload())
        }
        // After processing, the player switches to a result file served by the backend.
        assertTrue(shadowOf(video.view<VideoView>(R.id.video_view)).videoPath.startsWith("${backend.baseUrl()}/files/"))

        video.view<View>(R.id.btn_save).click()
        waitForToast("视频已保存到相册")
        // The one saved video holds the second clip's bytes, and saving finishes the activity.
        assertArrayEquals(bytes, saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).single().second)
        assertTrue(video.isFinishing)
    }

    @Test
    fun videoOverFiftyMegabytesIsRefusedAndAFailedUploadCanBeRetried() {
        val video = launch(VideoWatermarkActivity::class.java)
        video.view<View>(R.id.btn_select).click()
        // Reports 50 MiB plus one byte without allocating them; read(byte[]) returns counts
        // without writing, so the app sees zeros or whatever the buffer held.
        val tooBig = object : InputStream() {
            var left = 50L * 1024 * 1024 + 1
            override fun read() = if (left-- > 0) 0 else -1
            override fun read(b: ByteArray, off: Int, len: Int): Int {
                if (left <= 0) return -1
                val n = minOf(len.toLong(), left).toInt()
                left -= n
                return n
            }
        }
        // Done by hand because pick takes a ByteArray, not a stream.
        shadowOf(video.contentResolver).registerInputStream(videoUri, tooBig)
        val request = shadowOf(video).nextStartedActivityForResult
        shadowOf(video).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().setData(videoUri))
        video.view<View>(R.id.btn_remove).click()
        waitForToast("处理失败: 视频文件过大，请上传50MB以内的视频")
        // The oversize check runs before any upload, so the endpoint never sees a request.
        assertFalse(backend.requests().contains("POST /api/watermark/remove-video"))

        pointServersAtClosedPort()
        video.view<View>(R.id.btn_select).click()
        video.pick(videoUri, ByteArray(1000))
        video.view<View>(R.id.btn_remove).click()
        // Remove is disabled while the upload runs and enabled again after the failure, so the
        // user can retry.
        assertFalse(video.view<Button>(R.id.btn_remove).isEnabled)
        waitFor("failed upload") { latestToast()?.startsWith("处理失败: ") == true && video.view<Button>(R.id.btn_remove).isEnabled }
        assertFalse(video.view<Button>(R.id.btn_save).isEnabled)
    }

    @Test
    fun pastedShareLinkIsParsedPlayedAndSaved() {
        val link = launch(LinkWatermarkActivity::class.java)
        link.view<View>(R.id.btn_parse).click()
        assertEquals("请先粘贴分享链接", latestToast())
        assertTrue(backend.requests().none { it.contains("parse-link") })

        // A share text with the link buried among other words; the whole text is pasted and sent.
        val share = "3.8 复制打开看看 https://v.example.com/s/AbC123/ 好视频"
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("share", share))
        // Paste copies the clipboard into the field unchanged.
        link.view<View>(R.id.btn_paste).click()
        assertEquals(share, link.view<EditText>(R.id.et_link).text.toString())
        link.view<View>(R.id.btn_parse).click()
        waitForToast("解析成功")
        val played = shadowOf(link.view<VideoView>(R.id.video_view)).videoPath
        assertTrue(played.startsWith("${backend.baseUrl()}/files/"))

        // A second link gives a different video path, so each parse replaces the last result.
        link.view<EditText>(R.id.et_link).setText("https://v.example.com/s/Other9/")
        link.view<View>(R.id.btn_parse).click()
        waitForToast("解析成功")
        assertTrue(shadowOf(link.view<VideoView>(R.id.video_view)).videoPath != played)
        assertTrue(link.view<Button>(R.id.btn_download).isEnabled)

        link.view<View>(R.id.btn_download).click()
        waitForToast("视频已保存到相册")
        assertEquals(1, inserted(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).size)
    }

    @Test
    fun pptPagesAreEditedRemovedAndSavedAsPptx() {
        val ppt = launch(PptActivity::class.java)
        ppt.view<View>(R.id.btn_generate).click()
        assertEquals("请输入PPT主题", latestToast())
        assertTrue(backend.requests().none { it.contains("/api/ppt/") })

        ppt.view<EditText>(R.id.et_topic).setText("季度复盘")
        ppt.view<View>(R.id.btn_generate).click()
        val pages = ppt.view<LinearLayout>(R.id.layout_pages)
        // Generation makes five pages; removing the second renumbers the rest 1 to 4.
        waitFor("five pages") { pages.childCount == 5 }
        pages.getChildAt(1).findViewById<View>(R.id.btn_remove_page).click()
        assertEquals(listOf("第 1 页", "第 2 页", "第 3 页", "第 4 页"),
            (0 until pages.childCount).map { pages.getChildAt(it).findViewById<TextView>(R.id.tv_page_num).text.toString() })
        // The edited title of the first page becomes the first slide's title.
        pages.getChildAt(0).findViewById<EditText>(R.id.et_page_title).setText("开场")

        // The picked background shows in the preview and ends up as the one picture in the file.
        ppt.view<View>(R.id.btn_upload_bg).click()
        ppt.pick(picked, png(64, 36))
        assertTrue(ppt.view<ImageView>(R.id.iv_bg_preview).drawable != null)

        ppt.view<View>(R.id.btn_download).click()
        // The toast names the Download folder and a file name that starts with the topic and an
        // underscore.
        waitFor("saved") { latestToast()?.startsWith("PPT已保存到 Download/示例应用/季度复盘_") == true }
        val (name, bytes) = saved(MediaStore.Downloads.EXTERNAL_CONTENT_URI).single()
        assertTrue(latestToast()!!.endsWith(name))
        // Apache POI reads the saved bytes back as a pptx; slide titles follow the remaining pages
        // in order.
        XMLSlideShow(ByteArrayInputStream(bytes)).use { show ->
            assertEquals(listOf("开场", "核心问题", "解决思路", "总结与展望"), show.slides.map { it.title })
            assertEquals(1, show.pictureData.size)
        }
    }
}
