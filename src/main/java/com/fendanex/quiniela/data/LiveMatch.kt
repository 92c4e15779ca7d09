/*
 * Models a live football match as a current snapshot of goals, progress and status plus the
 * previous snapshot in the *Prev fields. Display strings, elapsed minutes and a numeric change
 * code are all derived from these fields. The change methods compare each current field with its
 * previous counterpart, so they only describe a change once both snapshots have been filled.
 * Matches sort by dateTime.
 */
package com.fendanex.quiniela.data

import java.time.Instant
import java.util.Date

data class LiveMatch(
    var competition: String? = null,
    var date: String? = null,
    var sportsApiId: Int? = null,
    var sportsApiHome: Int? = null,
    var sportsApiAway: Int? = null,
    var venue: String? = null,
    var url: String? = null,
    var tv: String? = null,
    var time: String? = null,
    var home: String? = null,
    var away: String? = null,
    var dateTime: Long? = null,
    var goalsHome: Int? = null,
    var goalsAway: Int? = null,
    var goalsHomePrev: Int? = null,
    var goalsAwayPrev: Int? = null,
    var progress: Int = 0,
    var progressPrev: Int = 0,
    var status: String? = null,
    var statusSimplified: String? = null,
    var statusSimplifiedPrev: String? = null
) : Comparable<LiveMatch> {

    /**
     * Treats progress as encoded: 1..99 are minutes as they stand, 100s subtract 55 and 200s
     * subtract 110. For example, 150 gives 95 and 230 gives 120; zero, negatives and 300 or more
     * all give 120.
     */
    val minutes: Int
        get() = when (progress) {
            in 1..99 -> progress
            in 100..199 -> progress - 55
            in 200..299 -> progress - 110
            else -> 120
        }

    fun getChange(): String {
        var value = ""
        // A null result never equals the non-null resultPrevious, so it is reported as a change.
        // Previous 0-0 and current 1-0 gives "[0 - 0 -> 1 - 0] ".
        if (result != resultPrevious) value = "[$resultPrevious -> $result] "
        if (statusSimplified != statusSimplifiedPrev) value += "[$statusSimplifiedPrev -> $statusSimplified]"
        return value
    }

    val match: String
        get() = "$home - $away"

    /**
     * Maps known status codes to short labels, turns NS into an empty string and passes any other
     * code through unchanged.
     */
    val statusStandard: String
        get() = when (statusSimplified) {
            "1H" -> "1P"
            "2H" -> "2P"
            "HT" -> "D"
            "FT" -> "F"
            "ET" -> "Pr"
            "NS" -> ""
            else -> statusSimplified ?: ""
        }

    /**
     * Names the scoring side only when exactly one side's count differs and all four counts are
     * known. When both sides change, the result is "".
     */
    fun getChangeTypeTeam(): String {
        return when {
            goalsHomePrev == goalsHome && goalsAwayPrev == goalsAway -> ""
            goalsHomePrev != null && goalsAwayPrev != null && goalsHome != null && goalsAway != null -> when {
                goalsHomePrev != goalsHome && goalsAwayPrev == goalsAway -> home ?: ""
                goalsHomePrev == goalsHome && goalsAwayPrev != goalsAway -> away ?: ""
                else -> ""
            }
            else -> ""
        }
    }

    /**
     * FT is checked before goals, so an update that both adds a goal and ends the match yields 5,
     * not 1.
     */
    val changeType: Int
        get() {
            // Match over
            if (statusSimplified == "FT") return 5

            // First half started
            if (statusSimplifiedPrev == "" && statusSimplified == "1H") return 2

            // No goals changed
            if (goalsHomePrev == goalsHome && goalsAwayPrev == goalsAway) {
                // No stage changed
                if (statusSimplifiedPrev == statusSimplified) return 0

                // Half time started
                if (statusSimplified == "HT") return 3

                // Second half started
                if (statusSimplified == "2H") return 4

                // Overtime started
                if (statusSimplified == "ET") return 6

                // Penalties started
                if (statusSimplified == "Pen") return 7

                // First half started
                if (statusSimplified == "1H") return 2

                return 0
            }

            // Cancel goal last period
            if (goalsHomePrev != null && goalsAwayPrev != null && goalsHome != null && goalsAway != null) {
                // Reached only when some count differs. If neither side rose, for example 2-1
                // becoming 1-1, this is 11; if any count is null, the code falls through to 1.
                if (goalsHomePrev!! >= goalsHome!! && goalsAwayPrev!! >= goalsAway!!) return 11
            }

            // New goal
            return 1
        }

    /**
     * Uses the same progress encoding as minutes, so 0 means not started.
     */
    val isLive: Boolean
        get() = progress in 1..499

    val result: String?
        get() = when {
            // Empty status or a cancelled or postponed 0-0 gives no score; otherwise null goals
            // print as "null - null".
            status == "" -> null
            statusSimplified == "Canc." && goalsHome == 0 && goalsAway == 0 -> null
            statusSimplified == "Postp." && goalsHome == 0 && goalsAway == 0 -> null
            else -> "$goalsHome - $goalsAway"
        }

    val resultPrevious: String
        get() = "$goalsHomePrev - $goalsAwayPrev"

    val statusEsp: String
        get() = when (status) {
            "1H" -> "1P"
            "2H" -> "2P"
            "HT" -> "D"
            "FT" -> "F"
            "ET" -> "Pr"
            else -> status ?: ""
        }

    /**
     * A missing dateTime becomes the epoch.
     */
    val dateTimeObject: Date
        get() = Date.from(Instant.ofEpochMilli(dateTime ?: 0))

    /**
     * If either dateTime is null, the two matches compare as equal.
     */
    override fun compareTo(other: LiveMatch): Int {
        if (dateTime != null && other.dateTime != null) {
            return dateTime!!.compareTo(other.dateTime!!)
        }
        return 0
    }
}
