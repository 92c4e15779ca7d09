/*
 * Serializable player entry with optional position, grid and substitution details.
 */
package com.fendanex.models

import java.io.Serializable

data class Player(
    val id: Long,
    val name: String,
    val number: Int,
    val pos: String?,
    val grid: String?,
    val substitutedMinute:String?,
    val substitutedFor:String?,
):Serializable
