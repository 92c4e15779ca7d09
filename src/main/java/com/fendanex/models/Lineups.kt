/*
 * Pairs the home and away LineupTeam values with an updated value stored as a Long.
 */
package com.fendanex.models

import java.io.Serializable

data class Lineups(
    val home: LineupTeam,
    val away: LineupTeam,
    val updated: Long
) : Serializable
