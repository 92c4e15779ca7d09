/*
 * Serializable named statistic holding separate home and away Long values.
 */
package com.fendanex.models

import java.io.Serializable

data class Stat(val type: String, val home: Long, val away: Long):Serializable
