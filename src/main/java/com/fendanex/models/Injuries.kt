/*
 * Keeps injury records in separate home and away lists, serialized together.
 */
package com.fendanex.models

import java.io.Serializable

data class Injuries(
    val homeInjuries: List<Injury>,
    val awayInjuries: List<Injury>
) : Serializable
