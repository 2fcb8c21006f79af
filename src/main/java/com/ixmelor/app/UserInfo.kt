package com.ixmelor.app

// 用户信息数据类
data class UserInfo(
    val nickname: String,
    val account: String,
    val password: String,
    val points: Int = 0,
    val deviceId: String
)
