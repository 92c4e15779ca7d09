/*
 * Holds one player's injury as three strings: name, type and reason.
 */
package com.fendanex.models

import java.io.Serializable

data class Injury(
    val playerName: String,
    val type: String,
    val reason: String,
) : Serializable
