/*
 * Keeps privacy consent in a private preferences file: saveAgreement stores the flag with a
 * millisecond timestamp, hasAgreed reads it with false as the default, and revoke erases every
 * stored key.
 */
package com.ixmelor.app

import android.content.Context
import android.content.SharedPreferences

/**
 * 隐私政策同意管理器
 */
object PrivacyManager {
    private const val PREF_NAME = "privacy_consent"
    private const val KEY_AGREED = "privacy_agreed"
    private const val KEY_AGREE_TIME = "privacy_agree_time"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun hasAgreed(context: Context): Boolean =
        prefs(context).getBoolean(KEY_AGREED, false)

    fun saveAgreement(context: Context) {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs(context)
            .edit()
            .putBoolean(KEY_AGREED, true)
            .putLong(KEY_AGREE_TIME, System.currentTimeMillis())
            .apply()
    }

    fun revoke(context: Context) {
        prefs(context).edit().clear().apply()
    }
}
