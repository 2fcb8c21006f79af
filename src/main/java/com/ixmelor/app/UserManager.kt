/*
 * Stores one local account, its login flag, points, a device code and two display settings in a
 * single private SharedPreferences file, using stateless functions that each take a Context.
 * register and login write the account and set the flag. getUserInfo returns data only while the
 * flag is set, and logout clears just the flag and points so the same account can log in again.
 * Passwords are saved as salted PBKDF2 strings and verified by checkPassword. Writes use apply, so
 * later reads see the new values at once.
 */
package com.ixmelor.app

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object UserManager {

    private const val PREF_NAME = "user_prefs"
    private const val KEY_IS_LOGGED_IN = "is_logged_in"
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_ACCOUNT = "account"
    private const val KEY_PASSWORD = "password"
    private const val KEY_POINTS = "points"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_NOTIFICATION_ENABLED = "notification_enabled"
    private const val KEY_DARK_MODE = "dark_mode"

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 获取设备唯一识别码（生成并存储，不再变化）
     */
    fun getDeviceId(context: Context): String {
        val prefs = getPrefs(context)
        var deviceId = prefs.getString(KEY_DEVICE_ID, null)
        // The first call stores a code and later calls return that stored code. The first 8
        // characters of a UUID string are hex digits, so the code is always 8 uppercase hex
        // characters.
        if (deviceId == null) {
            // 生成新的设备 ID（取随机 UUID 前 8 位并转大写）
            deviceId = UUID.randomUUID().toString().substring(0, 8).uppercase()
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply()
        }
        return deviceId
    }

    /**
     * 检查用户是否已登录
     */
    fun isLoggedIn(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_IS_LOGGED_IN, false)
    }

    /**
     * 获取当前用户信息
     */
    fun getUserInfo(context: Context): UserInfo? {
        val prefs = getPrefs(context)
        // Returns null while the flag is unset, even though the account fields survive logout.
        // Missing strings read as empty and missing points as 0.
        if (!prefs.getBoolean(KEY_IS_LOGGED_IN, false)) return null
        return UserInfo(
            nickname = prefs.getString(KEY_NICKNAME, "") ?: "",
            account = prefs.getString(KEY_ACCOUNT, "") ?: "",
            password = prefs.getString(KEY_PASSWORD, "") ?: "",
            points = prefs.getInt(KEY_POINTS, 0),
            deviceId = getDeviceId(context)
        )
    }

    /**
     * 用户登录
     */
    fun login(context: Context, nickname: String, account: String, password: String): Boolean {
        val prefs = getPrefs(context)
        // Writes without checking any credential and always returns true. Points are left as they
        // are stored.
        prefs.edit()
            .putBoolean(KEY_IS_LOGGED_IN, true)
            .putString(KEY_NICKNAME, nickname)
            .putString(KEY_ACCOUNT, account)
            .putString(KEY_PASSWORD, hashPassword(password))
            .apply()
        return true
    }

    /**
     * 通过账号获取用户信息
     */
    fun getUserByAccount(context: Context, account: String): UserInfo? {
        val prefs = getPrefs(context)
        val savedAccount = prefs.getString(KEY_ACCOUNT, null)
        // Only one account is kept, so this matches just the last account written. The password
        // field holds the stored string, which checkPassword takes.
        if (savedAccount == account) {
            return UserInfo(
                nickname = prefs.getString(KEY_NICKNAME, "") ?: "",
                account = account,
                password = prefs.getString(KEY_PASSWORD, "") ?: "",
                points = prefs.getInt(KEY_POINTS, 0),
                deviceId = getDeviceId(context)
            )
        }
        return null
    }

    /**
     * 用户注册
     */
    fun register(context: Context, nickname: String, account: String, password: String): Boolean {
        val prefs = getPrefs(context)
        // 检查账号是否已存在
        val savedAccount = prefs.getString(KEY_ACCOUNT, null)
        // Only an exact match is rejected. A different account replaces the stored account,
        // nickname and password, and resets points to 0.
        if (savedAccount != null && savedAccount == account) {
            return false // 账号已存在
        }
        // 保存新用户信息
        prefs.edit()
            .putBoolean(KEY_IS_LOGGED_IN, true)
            .putString(KEY_NICKNAME, nickname)
            .putString(KEY_ACCOUNT, account)
            .putString(KEY_PASSWORD, hashPassword(password))
            .putInt(KEY_POINTS, 0)
            .apply()
        return true
    }

    /**
     * 用户登出（本机注册的账号、密码和昵称保留，用于再次登录）
     */
    fun logout(context: Context) {
        val prefs = getPrefs(context)
        // The device code and both settings are read, then written back in the same edit.
        // Nickname, account and password are not touched.
        val deviceId = prefs.getString(KEY_DEVICE_ID, null)
        val notificationEnabled = prefs.getBoolean(KEY_NOTIFICATION_ENABLED, true)
        val darkMode = prefs.getInt(KEY_DARK_MODE, 0)
        
        prefs.edit()
            .remove(KEY_IS_LOGGED_IN)
            .remove(KEY_POINTS)
            .putString(KEY_DEVICE_ID, deviceId)
            .putBoolean(KEY_NOTIFICATION_ENABLED, notificationEnabled)
            .putInt(KEY_DARK_MODE, darkMode)
            .apply()
    }

    /**
     * 更新用户昵称
     */
    fun updateNickname(context: Context, nickname: String) {
        getPrefs(context).edit().putString(KEY_NICKNAME, nickname).apply()
    }

    /**
     * 更新密码
     */
    fun updatePassword(context: Context, password: String) {
        getPrefs(context).edit().putString(KEY_PASSWORD, hashPassword(password)).apply()
    }

    /**
     * 密码只保存加盐哈希，格式为 pbkdf2:盐:哈希
     */
    private fun hashPassword(password: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
        // Each call draws a fresh 16-byte salt unless one is passed in, so two hashes of the same
        // password differ. With a given salt, the result is repeatable.
        val spec = PBEKeySpec(password.toCharArray(), salt, 10000, 256)
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        val encoder = Base64.getEncoder()
        // Standard Base64 contains no ':', so the result always splits into exactly three parts.
        return "pbkdf2:${encoder.encodeToString(salt)}:${encoder.encodeToString(hash)}"
    }

    /**
     * 校验密码；旧版本保存的明文密码照旧比较，登录后即改存哈希
     */
    fun checkPassword(stored: String, password: String): Boolean {
        val parts = stored.split(":")
        // A value without the pbkdf2 form is compared as plain text, e.g. a stored "abc123"
        // matches only the input "abc123".
        if (parts.size != 3 || parts[0] != "pbkdf2") return stored == password
        // Re-hashes the input with the stored salt and compares the whole strings. A salt part
        // that is not valid Base64 makes decode throw.
        return hashPassword(password, Base64.getDecoder().decode(parts[1])) == stored
    }

    /**
     * 增加积分
     */
    fun addPoints(context: Context, points: Int) {
        val prefs = getPrefs(context)
        val current = prefs.getInt(KEY_POINTS, 0)
        // e.g. a stored 30 plus 5 saves 35. Negative points subtract, and the Int sum wraps on
        // overflow.
        prefs.edit().putInt(KEY_POINTS, current + points).apply()
    }

    /**
     * 获取积分
     */
    fun getPoints(context: Context): Int {
        return getPrefs(context).getInt(KEY_POINTS, 0)
    }

    /**
     * 获取通知开关状态
     */
    fun isNotificationEnabled(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_NOTIFICATION_ENABLED, true)
    }

    /**
     * 设置通知开关
     */
    fun setNotificationEnabled(context: Context, enabled: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_NOTIFICATION_ENABLED, enabled).apply()
    }

    /**
     * 获取深色模式
     */
    fun getDarkMode(context: Context): Int {
        return getPrefs(context).getInt(KEY_DARK_MODE, 0)
    }

    /**
     * 设置深色模式
     */
    fun setDarkMode(context: Context, mode: Int) {
        getPrefs(context).edit().putInt(KEY_DARK_MODE, mode).apply()
    }

    /**
     * 应用深色模式：0 跟随系统，1 开启，2 关闭
     */
    fun applyDarkMode(context: Context) {
        // Any stored value other than 1 or 2 follows the system, and the mode applies to the whole
        // process.
        AppCompatDelegate.setDefaultNightMode(
            when (getDarkMode(context)) {
                1 -> AppCompatDelegate.MODE_NIGHT_YES
                2 -> AppCompatDelegate.MODE_NIGHT_NO
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }

    /**
     * 获取应用版本
     */
    fun getAppVersion(context: Context): String {
        // Any failure while reading the package info yields "v1.0".
        return try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            "v${pInfo.versionName}"
        } catch (e: Exception) {
            "v1.0"
        }
    }
}
