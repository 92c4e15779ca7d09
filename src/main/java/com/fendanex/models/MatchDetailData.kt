/*
 * Bundles the detail sections; each is nullable, so any one can be absent independently.
 */
package com.fendanex.models

import java.io.Serializable

data class MatchDetailData(
    val headtohead: HeadToHead?,
    val stats: MatchStats?,
    val events: MatchEvents?,
    val lineups: Lineups?,
    val injuries: Injuries?
) : Serializable
