/*
 * Runs ad setup once consent is stored: init returns early without consent, then marks itself
 * initialized so later calls do nothing.
 */
package com.ixmelor.app

import android.content.Context

/**
 * 广告 SDK 管理器
 */
object AdSdkManager {
    @Volatile
    private var initialized = false

    // 渠道标识
    const val CHANNEL = "official"

    // 广告平台 AppID 及各广告位 ID（占位符）
    const val APP_ID = "__MG_APP_ID__"
    const val SPLASH_ID = "__MG_SPLASH_ID__"
    const val BANNER_ID = "__MG_BANNER_ID__"
    const val INTERSTITIAL_ID = "__MG_INTERSTITIAL_ID__"
    const val REWARD_VIDEO_ID = "__MG_REWARD_ID__"
    const val NATIVE_ID = "__MG_NATIVE_ID__"

    fun init(context: Context) {
        if (initialized) return

        // Checked before the flag is set, so a call made before consent still allows a later call
        // to succeed.
        if (!PrivacyManager.hasAgreed(context)) return

        initialized = true
    }
}
