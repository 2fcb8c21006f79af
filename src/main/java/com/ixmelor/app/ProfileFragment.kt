/*
 * Builds the profile screen: it inflates the layout, binds views once, wires click handlers, then
 * draws the login-dependent state through updateUI. updateUI runs again on every resume, so
 * changes made on other screens show when this one returns. Login state, user info, device ID,
 * dark mode index and the notification flag are all read from and written to UserManager; the
 * fragment keeps no copy of them beyond what it puts into views. The login, register, nickname and
 * logout dialogs write through UserManager and then call updateUI to redraw. Three top-level
 * internal helpers, for showing an asset HTML page, drawing a QR bitmap and posting the user to
 * the server on a background thread, can be called by other screens in the module.
 */
package com.ixmelor.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * 我的界面 Fragment
 */
class ProfileFragment : Fragment() {

    /**
     * The lateinit view fields are assigned only in initViews, so reading any of them before
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var userAvatar: ImageView
    private lateinit var userNickname: TextView
    private lateinit var deviceIdText: TextView
    private lateinit var copyDeviceIdBtn: TextView

    private lateinit var pointsCard: MaterialCardView
    private lateinit var pointsValue: TextView
    private lateinit var pointsRecordBtn: TextView

    private lateinit var pointsHint: TextView
    /**
     * Holds the account rows; updateUI shows it only while logged in and uses GONE otherwise, so
     * it takes no space.
     */
    private lateinit var accountManagementSection: LinearLayout
    private lateinit var darkModeStatus: TextView
    private lateinit var notificationSwitch: SwitchCompat
    private lateinit var versionText: TextView
    private lateinit var checkUpdateBtn: MaterialButton
    private lateinit var exitAppBtn: MaterialButton

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: setupListeners and updateUI use the fields that initViews assigns,
        // and setupListeners also reads the fragment's view property, which is non-null only after
        // onCreateView has returned.
        initViews(view)
        setupListeners()
        updateUI()
    }

    /**
     * On first display onResume follows onViewCreated, so updateUI runs twice; that is harmless
     * because it only copies UserManager state into views.
     */
    override fun onResume() {
        super.onResume()
        // 每次显示时刷新积分
        updateUI()
    }

    /**
     * Binds the views and fills what does not change with login: device ID, version text and the
     * dark mode label. getDarkMode must return 0 to 2 to index DARK_MODE_OPTIONS; for example 1
     * shows the second option.
     */
    private fun initViews(view: View) {
        userAvatar = view.findViewById(R.id.user_avatar)
        userNickname = view.findViewById(R.id.user_nickname)
        deviceIdText = view.findViewById(R.id.device_id_text)
        copyDeviceIdBtn = view.findViewById(R.id.copy_device_id_btn)

        pointsCard = view.findViewById(R.id.points_card)
        pointsValue = view.findViewById(R.id.points_value)
        pointsRecordBtn = view.findViewById(R.id.points_record_btn)

        pointsHint = view.findViewById(R.id.points_hint)
        accountManagementSection = view.findViewById(R.id.account_management_section)
        darkModeStatus = view.findViewById(R.id.dark_mode_status)
        notificationSwitch = view.findViewById(R.id.notification_switch)
        versionText = view.findViewById(R.id.version_text)
        checkUpdateBtn = view.findViewById(R.id.check_update_btn)
        exitAppBtn = view.findViewById(R.id.exit_app_btn)

        // 设置设备ID
        val deviceId = UserManager.getDeviceId(requireContext())
        // The device ID is set once here rather than in updateUI, because logging in or out does
        // not change it.
        deviceIdText.text = "设备ID: $deviceId"

        // 设置版本号
        val version = UserManager.getAppVersion(requireContext())
        versionText.text = version

        // 深色模式：显示已保存的选择
        darkModeStatus.text = DARK_MODE_OPTIONS[UserManager.getDarkMode(requireContext())]
    }

    /**
     * Menu rows are looked up through view?.findViewById, so a row missing from the layout just
     * gets no listener. The fields bound in initViews are instead required to exist.
     */
    private fun setupListeners() {
        // 昵称点击 - 未登录时弹出登录对话框
        userNickname.setOnClickListener {
            // When already logged in, a tap on the nickname or avatar does nothing; only a
            // logged-out tap opens the login dialog.
            if (!UserManager.isLoggedIn(requireContext())) {
                showLoginDialog()
            }
        }

        // 头像点击 - 未登录时弹出登录对话框
        userAvatar.setOnClickListener {
            if (!UserManager.isLoggedIn(requireContext())) {
                showLoginDialog()
            }
        }

        // 复制设备ID
        copyDeviceIdBtn.setOnClickListener {
            val deviceId = UserManager.getDeviceId(requireContext())
            // The ID is read again at tap time instead of from the TextView, so the copied text
            // has no label prefix.
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("设备ID", deviceId)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireContext(), "设备ID已复制", Toast.LENGTH_SHORT).show()
        }

        // 收益记录
        pointsRecordBtn.setOnClickListener {
            // The same login check guards the team and referral rows; a logged-out tap shows a
            // toast and returns early.
            if (!UserManager.isLoggedIn(requireContext())) {
                Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            Toast.makeText(requireContext(), "收益记录功能开发中", Toast.LENGTH_SHORT).show()
        }

        // 清除缓存
        view?.findViewById<LinearLayout>(R.id.menu_clear_cache)?.setOnClickListener {
            showClearCacheDialog()
        }

        // 深色模式
        view?.findViewById<LinearLayout>(R.id.menu_dark_mode)?.setOnClickListener {
            showDarkModeDialog()
        }

        // 下载路径 - 显示下载存储路径
        view?.findViewById<LinearLayout>(R.id.menu_download_path)?.setOnClickListener {
            // The path shown is fixed text and is not read from storage or settings.
            Toast.makeText(requireContext(), "下载路径: /storage/emulated/0/示例应用/", Toast.LENGTH_LONG).show()
        }

        // 通知开关
        notificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            UserManager.setNotificationEnabled(requireContext(), isChecked)
        }

        // 我的收藏
        view?.findViewById<LinearLayout>(R.id.menu_favorites)?.setOnClickListener {
            Toast.makeText(requireContext(), "收藏功能开发中", Toast.LENGTH_SHORT).show()
        }

        // 历史记录
        view?.findViewById<LinearLayout>(R.id.menu_history)?.setOnClickListener {
            Toast.makeText(requireContext(), "历史记录功能开发中", Toast.LENGTH_SHORT).show()
        }

        // 修改昵称
        view?.findViewById<LinearLayout>(R.id.menu_change_nickname)?.setOnClickListener {
            showChangeNicknameDialog()
        }

        // 修改密码
        view?.findViewById<LinearLayout>(R.id.menu_change_password)?.setOnClickListener {
            showChangePasswordDialog()
        }

        // 退出登录
        view?.findViewById<LinearLayout>(R.id.menu_logout)?.setOnClickListener {
            showLogoutConfirmDialog()
        }

        // 用户协议
        view?.findViewById<LinearLayout>(R.id.menu_user_agreement)?.setOnClickListener {
            requireContext().showAgreementDialog("user_agreement.html", "用户协议")
        }

        // 隐私政策
        view?.findViewById<LinearLayout>(R.id.menu_privacy)?.setOnClickListener {
            requireContext().showAgreementDialog("privacy_policy.html", "隐私政策")
        }

        // 联系客服
        view?.findViewById<LinearLayout>(R.id.menu_customer_service)?.setOnClickListener {
            // dialPhone sends ACTION_DIAL, which opens the dialer with the number filled in and
            // places no call by itself.
            dialPhone("13800000000")
        }

        // 问题反馈
        view?.findViewById<LinearLayout>(R.id.menu_feedback)?.setOnClickListener {
            Toast.makeText(requireContext(), "问题反馈功能开发中", Toast.LENGTH_SHORT).show()
        }

        // 我的团队
        view?.findViewById<LinearLayout>(R.id.menu_my_team)?.setOnClickListener {
            if (!UserManager.isLoggedIn(requireContext())) {
                Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Reached only when logged in, because of the early return above.
            val intent = Intent(requireContext(), TeamActivity::class.java)
            startActivity(intent)
        }

        // 推广二维码 - 显示推广二维码
        view?.findViewById<LinearLayout>(R.id.menu_referral_qr)?.setOnClickListener {
            if (!UserManager.isLoggedIn(requireContext())) {
                Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showReferralQRDialog()
        }

        // 版本号 - 点击检查更新
        view?.findViewById<LinearLayout>(R.id.menu_version)?.setOnClickListener {
            Toast.makeText(requireContext(), "正在检查新版本...", Toast.LENGTH_SHORT).show()
            // This row starts the download as soon as an update is found, while checkUpdateBtn
            // first shows a confirmation dialog; both take a null UpdateInfo to mean no newer
            // version. The callback calls requireContext(), which throws IllegalStateException if
            // the fragment is no longer attached when it runs.
            AppUpdater.checkUpdate(requireContext()) { updateInfo ->
                if (updateInfo != null) {
                    Toast.makeText(requireContext(), "发现新版本 v${updateInfo.versionName}，开始下载...", Toast.LENGTH_LONG).show()
                    AppUpdater.downloadAndInstall(requireContext(), updateInfo)
                } else {
                    Toast.makeText(requireContext(), "当前已是最新版本", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // 检查更新
        checkUpdateBtn.setOnClickListener {
            AppUpdater.checkUpdate(requireContext()) { updateInfo ->
                if (updateInfo != null) {
                    // forceUpdate from the result decides whether that dialog can be cancelled;
                    // see showUpdateDialog.
                    showUpdateDialog(updateInfo)
                } else {
                    Toast.makeText(requireContext(), "当前已是最新版本", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // 退出app
        exitAppBtn.setOnClickListener {
            // finishAffinity finishes this activity and every activity below it in the task that
            // shares its affinity.
            requireActivity().finishAffinity()
        }
    }

    /**
     * Both branches set the same four views, so switching between login states leaves nothing
     * stale. When logged in, a null user info or null points shows "0"; when logged out it shows
     * "--". Setting notificationSwitch.isChecked fires its change listener whenever the value
     * differs, which writes the same value back to UserManager.
     */
    private fun updateUI() {
        val isLoggedIn = UserManager.isLoggedIn(requireContext())

        if (isLoggedIn) {
            val userInfo = UserManager.getUserInfo(requireContext())
            userNickname.text = userInfo?.nickname ?: "用户"
            pointsValue.text = userInfo?.points?.toString() ?: "0"
            pointsHint.text = "积分可以前往任务乐园参与玩法"
            accountManagementSection.visibility = View.VISIBLE
            exitAppBtn.visibility = View.VISIBLE
        } else {
            userNickname.text = "点击去登录/注册"
            pointsValue.text = "--"
            pointsHint.text = "请先登录查看你的积分"
            accountManagementSection.visibility = View.GONE
            exitAppBtn.visibility = View.GONE
        }

        // 通知开关状态
        notificationSwitch.isChecked = UserManager.isNotificationEnabled(requireContext())

    }

    /**
     * Login and register share one dialog and its two inputs. Both trim and reject empty fields,
     * then look the account up with getUserByAccount. Login needs an existing user whose stored
     * password passes checkPassword; register needs no existing user. On success each saves
     * through UserManager, starts the server sync, dismisses the dialog and calls updateUI.
     */
    private fun showLoginDialog() {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_login, null)

        val accountInput = dialogView.findViewById<TextInputEditText>(R.id.et_account)
        val passwordInput = dialogView.findViewById<TextInputEditText>(R.id.et_password)
        val btnClose = dialogView.findViewById<Button>(R.id.btn_close)
        val btnLogin = dialogView.findViewById<Button>(R.id.btn_login)
        val btnRegister = dialogView.findViewById<Button>(R.id.btn_register)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setCancelable(true)
            .create()

        // 关闭按钮
        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        // 登录按钮
        btnLogin.setOnClickListener {
            // Trimming means " bob " and "bob" are the same account, and leading or trailing
            // spaces in a password are dropped.
            val account = accountInput.text.toString().trim()
            val password = passwordInput.text.toString().trim()

            if (account.isEmpty() || password.isEmpty()) {
                Toast.makeText(requireContext(), "请填写账号和密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // 检查账号是否存在
            val existingUser = UserManager.getUserByAccount(requireContext(), account)
            // There are three outcomes: the account exists and the password matches (log in), the
            // account exists but the password does not match (error toast, dialog stays open), or
            // there is no such account (hint to register).
            if (existingUser != null) {
                // 验证密码
                if (UserManager.checkPassword(existingUser.password, password)) {
                    // 登录成功
                    UserManager.login(requireContext(), existingUser.nickname, account, password)
                    // 同步到服务器
                    requireContext().syncUserToServer(account, existingUser.nickname)
                    // The sync runs on its own thread, so this toast and the dismiss do not wait
                    // for the server.
                    Toast.makeText(requireContext(), "登录成功", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                    updateUI()
                } else {
                    Toast.makeText(requireContext(), "密码错误", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(requireContext(), "账号不存在，请先注册", Toast.LENGTH_SHORT).show()
            }
        }

        // 注册按钮
        btnRegister.setOnClickListener {
            val account = accountInput.text.toString().trim()
            val password = passwordInput.text.toString().trim()

            if (account.isEmpty() || password.isEmpty()) {
                Toast.makeText(requireContext(), "请填写账号和密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // 检查账号是否已存在
            val existingUser = UserManager.getUserByAccount(requireContext(), account)
            if (existingUser != null) {
                Toast.makeText(requireContext(), "账号已存在，请直接登录", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The account doubles as the initial nickname; the change-nickname dialog can replace
            // it later.
            val nickname = account
            // 注册新账号
            val success = UserManager.register(requireContext(), nickname, account, password)
            if (success) {
                // 同步到服务器
                requireContext().syncUserToServer(account, nickname)
                // The sync starts only after register returns true, so a failed registration sends
                // nothing to the server.
                Toast.makeText(requireContext(), "注册成功", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
                updateUI()
            } else {
                Toast.makeText(requireContext(), "注册失败", Toast.LENGTH_SHORT).show()
            }
        }

        dialog.show()
    }

    /**
     * On confirm, every entry inside cacheDir is deleted recursively but the directory itself is
     * kept; if listFiles returns null, nothing is deleted and the success toast still shows.
     */
    private fun showClearCacheDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle("清除缓存")
            .setMessage("确定要清除缓存吗？")
            .setPositiveButton("确定") { _, _ ->
                requireContext().cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                Toast.makeText(requireContext(), "缓存已清除", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * currentMode pre-selects its row. A pick stores the index, updates the label and dismisses,
     * and only then calls applyDarkMode, which receives only a context.
     */
    private fun showDarkModeDialog() {
        val currentMode = UserManager.getDarkMode(requireContext())

        AlertDialog.Builder(requireContext())
            .setTitle("深色模式")
            .setSingleChoiceItems(DARK_MODE_OPTIONS, currentMode) { dialog, which ->
                UserManager.setDarkMode(requireContext(), which)
                darkModeStatus.text = DARK_MODE_OPTIONS[which]
                dialog.dismiss()
                UserManager.applyDarkMode(requireContext())
            }
            .show()
    }

    private fun showChangeNicknameDialog() {
        val input = EditText(requireContext())
        input.hint = "请输入新昵称"
        // setPadding takes raw pixels, so the visual inset varies with screen density.
        input.setPadding(48, 32, 48, 32)

        AlertDialog.Builder(requireContext())
            .setTitle("修改昵称")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                val newNickname = input.text.toString().trim()
                // A blank or whitespace-only entry closes the dialog with no change and no
                // message.
                if (newNickname.isNotEmpty()) {
                    UserManager.updateNickname(requireContext(), newNickname)
                    updateUI()
                    Toast.makeText(requireContext(), "昵称已修改", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showChangePasswordDialog() {
        val input = EditText(requireContext())
        input.hint = "请输入新密码"
        // TYPE_TEXT_VARIATION_PASSWORD must be combined with TYPE_CLASS_TEXT to take effect; it
        // masks the typed characters.
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        input.setPadding(48, 32, 48, 32)

        AlertDialog.Builder(requireContext())
            .setTitle("修改密码")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                val newPassword = input.text.toString().trim()
                if (newPassword.isNotEmpty()) {
                    // The new password is trimmed just as login trims the entered one, so the
                    // stored and later entered values are compared in the same form.
                    UserManager.updatePassword(requireContext(), newPassword)
                    Toast.makeText(requireContext(), "密码已修改", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showLogoutConfirmDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle("退出登录")
            .setMessage("确定要退出登录吗？退出后本地收藏和历史记录将保留。")
            .setPositiveButton("确定") { _, _ ->
                UserManager.logout(requireContext())
                // Redrawing after logout hides the account section and the exit button and resets
                // the nickname and points text.
                updateUI()
                Toast.makeText(requireContext(), "已退出登录", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // 显示更新对话框
    private fun showUpdateDialog(updateInfo: AppUpdater.UpdateInfo) {
        // The message joins the update text and file size with a blank line between them.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(updateInfo.updateTitle)
            .setMessage("${updateInfo.updateContent}\n\n文件大小: ${updateInfo.fileSize}")
            .setPositiveButton("立即更新") { _, _ ->
                Toast.makeText(requireContext(), "开始下载...", Toast.LENGTH_SHORT).show()
                AppUpdater.downloadAndInstall(requireContext(), updateInfo)
            }
            .setNegativeButton("稍后再说", null)
            .create()

        // When forceUpdate is true, back presses and taps outside do not close the dialog, but
        // either button still dismisses it, as AlertDialog buttons do by default.
        dialog.setCancelable(!updateInfo.forceUpdate)

        dialog.show()
    }

    // 拨打电话
    private fun dialPhone(phone: String) {
        // The tel: scheme makes the dialer treat the rest of the string as the number.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        startActivity(intent)
    }

    // 显示邀请二维码对话框
    private fun showReferralQRDialog() {
        val deviceId = UserManager.getDeviceId(requireContext())
        // The device ID goes into the ref query parameter and is also shown as the referral code
        // and used in the saved file name, so all three match.
        val downloadUrl = "${ServerConfig.userServer}/apk/latest.apk?ref=$deviceId"

        // 生成二维码
        val qrBitmap = generateQRCode(downloadUrl, 512)

        // 创建自定义布局
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_referral_qr, null)
        val qrImage = dialogView.findViewById<ImageView>(R.id.qr_image)
        val referralCode = dialogView.findViewById<TextView>(R.id.referral_code)
        val copyBtn = dialogView.findViewById<Button>(R.id.copy_referral_code)
        val saveBtn = dialogView.findViewById<Button>(R.id.save_qr_code)
        // The bitmap is 512 by 512 pixels, drawn by generateQRCode before the dialog is built; the
        // image view scales it to the layout.
        qrImage.setImageBitmap(qrBitmap)
        referralCode.text = "推广码: $deviceId"
        copyBtn.setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("推广码", deviceId)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireContext(), "推广码已复制", Toast.LENGTH_SHORT).show()
        }

        saveBtn.setOnClickListener {
            // Saves the same bitmap shown in the dialog; nothing is re-encoded.
            saveQRCodeToGallery(qrBitmap, deviceId)
        }

        AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setPositiveButton("关闭", null)
            .show()
    }

    // 保存二维码到相册
    private fun saveQRCodeToGallery(bitmap: Bitmap, deviceId: String) {
        // It inserts a MediaStore row with a name, MIME type and folder, then writes PNG bytes to
        // the returned URI. A null URI from insert shows the failure toast. PNG is lossless, so
        // the quality argument of 100 has no effect.
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "示例应用_推广码_${deviceId}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // RELATIVE_PATH puts the image in an app-named subfolder of Pictures inside shared
            // storage.
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/示例应用")
        }

        val resolver = requireContext().contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

        uri?.let {
            // use closes the stream even if compress throws; if openOutputStream returns null, no
            // toast is shown.
            resolver.openOutputStream(it)?.use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                Toast.makeText(requireContext(), "二维码已保存到相册", Toast.LENGTH_SHORT).show()
            }
        } ?: run {
            Toast.makeText(requireContext(), "保存失败", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * The array order is the stored index: 0 follows the system, 1 turns dark mode on, 2 turns
         * it off. Both initViews and showDarkModeDialog index into it.
         */
        private val DARK_MODE_OPTIONS = arrayOf("跟随系统", "开启", "关闭")
    }
}

// 显示协议对话框（“我的”页面和首次启动的隐私政策对话框共用）
internal fun Context.showAgreementDialog(fileName: String, title: String) {
    // JavaScript is turned off, so the asset pages render as static HTML only.
    val webView = WebView(this)
    webView.settings.javaScriptEnabled = false
    webView.loadUrl("file:///android_asset/$fileName")

    AlertDialog.Builder(this)
        .setTitle(title)
        .setView(webView)
        .setPositiveButton("关闭", null)
        .show()
}

// 生成二维码（推广二维码和邀请好友对话框共用）
internal fun generateQRCode(content: String, size: Int): Bitmap {
    // It encodes content into a size by size bit matrix, then paints each cell black or white into
    // a bitmap.
    val qrCodeWriter = QRCodeWriter()
    // UTF-8 lets non-ASCII text be encoded, and MARGIN 1 keeps a one-module quiet zone instead of
    // the library's wider default.
    val bitMatrix = qrCodeWriter.encode(
        content,
        BarcodeFormat.QR_CODE,
        size,
        size,
        hashMapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.MARGIN to 1
        )
    )

    // RGB_565 has no alpha and uses two bytes per pixel, which is enough for pure black and white;
    // at 512 it is 512 by 512 pixels, about 512 KB.
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
    for (x in 0 until size) {
        for (y in 0 until size) {
            // The loop sets one pixel per call, so 512 means 262,144 setPixel calls on the calling
            // thread.
            bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
        }
    }
    return bitmap
}

// 同步用户信息到服务器（“我的”页面和各标签页的登录对话框共用）
internal fun Context.syncUserToServer(account: String, nickname: String) {
    // Fire-and-forget: a new thread posts the user to the server, and any exception, network ones
    // included, is only printed. Callers neither wait for it nor get a result.
    Thread {
        try {
            val client = OkHttpClient()
            val deviceId = UserManager.getDeviceId(this)

            // userId carries the login account, and deviceId is the same value used for the
            // referral code.
            val json = JSONObject().apply {
                put("userId", account)
                put("deviceId", deviceId)
                put("nickname", nickname)
            }

            val body = json.toString().toRequestBody(
                "application/json".toMediaType()
            )

            val request = Request.Builder()
                .url("${ServerConfig.userServer}/api/user/init")
                .post(body)
                .build()

            // execute blocks until the response arrives, which is why the request runs on its own
            // thread. The response is closed to release the connection, and its status is not
            // checked.
            val response = client.newCall(request).execute()
            response.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }.start()
}
