/*
 * Records one event: Long minute and extra, plus team, player, assist and type strings.
 */
package com.fendanex.models

import java.io.Serializable

data class MatchEvent(
    val minute: Long,
    val extra: Long,
    val team: String,
    val player: String,
    val assist: String,
    val type: String
) : Serializable
