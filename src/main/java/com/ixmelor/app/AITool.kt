package com.ixmelor.app

/**
 * AI 工具数据模型
 */
data class AITool(
    val name: String,
    val description: String,
    val category: String,
    val iconRes: Int,
    val url: String,
    val isHot: Boolean = false,
    val isNew: Boolean = false
)
