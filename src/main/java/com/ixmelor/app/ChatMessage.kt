package com.ixmelor.app

/**
 * 聊天消息：isUser 为 true 时是用户发出的消息，否则是 AI 的回复
 */
data class ChatMessage(
    val content: String,
    val isUser: Boolean
)
