package com.ixmelor.app

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * 邀请好友：显示推广码和下载链接的二维码
 */
class ReferralDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val deviceId = UserManager.getDeviceId(requireContext())
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_referral_qr, null)

        dialogView.findViewById<ImageView>(R.id.qr_image)
            .setImageBitmap(generateQRCode("${ServerConfig.userServer}/apk/latest.apk?ref=$deviceId", 512))
        dialogView.findViewById<TextView>(R.id.referral_code).text = "推广码: $deviceId"

        dialogView.findViewById<Button>(R.id.copy_referral_code).setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("推广码", deviceId))
            Toast.makeText(requireContext(), "推广码已复制", Toast.LENGTH_SHORT).show()
        }
        // Saving the image is offered on the profile's 推广二维码.
        dialogView.findViewById<Button>(R.id.save_qr_code).visibility = View.GONE

        return AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setPositiveButton("关闭", null)
            .create()
    }
}
