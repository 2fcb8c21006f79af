package com.ixmelor.app

/**
 * 素材数据模型
 */
data class MaterialItem(
    val name: String,
    val category: String,
    val emoji: String,
    val count: String,
    val isHot: Boolean = false,
    val isNew: Boolean = false
)
