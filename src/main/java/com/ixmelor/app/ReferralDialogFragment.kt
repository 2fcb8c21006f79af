package com.ixmelor.app

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * 邀请好友：显示推广码和下载链接的二维码
 */
class ReferralDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val deviceId = UserManager.getDeviceId(requireContext())
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_referral_qr, null)

        val matrix = QRCodeWriter().encode(
            "${ServerConfig.userServer}/apk/latest.apk?ref=$deviceId", BarcodeFormat.QR_CODE, 512, 512
        )
        val pixels = IntArray(512 * 512) { if (matrix[it % 512, it / 512]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt() }
        dialogView.findViewById<ImageView>(R.id.qr_image)
            .setImageBitmap(Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.RGB_565))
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
