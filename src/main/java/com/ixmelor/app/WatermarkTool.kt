/*
 * Describes one tool entry: display text, emoji, routing type and two flags.
 */
package com.ixmelor.app

data class WatermarkTool(
    val name: String,
    val description: String,
    val emoji: String,
    val type: String,
    val isFree: Boolean = false,
    val isHot: Boolean = false
)
