/*
 * Serializable list of match stats paired with a Long updated value.
 */
package com.fendanex.models

import java.io.Serializable

data class MatchStats(
    val stats: List<Stat>,
    val updated: Long,
) : Serializable
