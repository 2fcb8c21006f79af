/*
 * Shows a chooser screen titled from the tool_name extra, or "去水印" when that extra is absent. Its
 * cards open image, video or link watermark removal, and its back button finishes the activity.
 */
package com.ixmelor.app

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class WatermarkToolActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watermark_tool)

        val toolName = intent.getStringExtra("tool_name") ?: "去水印"
        findViewById<TextView>(R.id.tv_title).text = toolName

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.card_image).setOnClickListener {
            // The image card passes PicwishActivity the same type and name that WatermarkFragment
            // sends for its image tool, so both entry points pass identical extras.
            startActivity(Intent(this, PicwishActivity::class.java)
                .putExtra("tool_type", "watermark_remove").putExtra("tool_name", "图片去水印"))
        }

        findViewById<LinearLayout>(R.id.card_video).setOnClickListener {
            startActivity(Intent(this, VideoWatermarkActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.card_link).setOnClickListener {
            startActivity(Intent(this, LinkWatermarkActivity::class.java))
        }
    }
}
