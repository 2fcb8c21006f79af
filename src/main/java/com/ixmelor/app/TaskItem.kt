/*
 * Immutable task record whose equality and hashing use all eight fields.
 */
package com.ixmelor.app

/**
 * Only actionText is optional; every other field must be supplied.
 */
data class TaskItem(
    val id: String,
    val title: String,
    val desc: String,
    val reward: Int,
    val icon: Int,
    val iconBg: Int,
    val type: String,
    val actionText: String = "去完成"
)
