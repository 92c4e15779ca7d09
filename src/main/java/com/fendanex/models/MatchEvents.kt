/*
 * Serializable wrapper around a list of match events, empty by default.
 */
package com.fendanex.models

import java.io.Serializable

data class MatchEvents(
    val events: List<MatchEvent> = emptyList(),
) : Serializable
