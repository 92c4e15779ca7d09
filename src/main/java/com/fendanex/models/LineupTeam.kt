/*
 * Describes one side's lineup: team, formation, coach, plus starters and substitutes as Player
 * lists.
 */
package com.fendanex.models

import java.io.Serializable

data class LineupTeam(
    val team: String,
    val formation: String,
    val coach: String,
    val startXI: List<Player>,
    val substitutes: List<Player>
) : Serializable
