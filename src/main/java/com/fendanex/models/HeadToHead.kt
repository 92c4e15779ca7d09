/*
 * Wraps a list of Match records in one serializable value.
 */
package com.fendanex.models

import java.io.Serializable

data class HeadToHead(
    val matches: List<Match>
) : Serializable
