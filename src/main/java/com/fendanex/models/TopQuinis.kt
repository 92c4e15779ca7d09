/*
 * Groups four category lists of TopQuini values; each list has its own limit and total, which stay
 * mutable after construction while the lists themselves cannot be reassigned.
 */
package com.fendanex.models

data class TopQuinis(
    val cat1: List<TopQuini>,
    val cat2: List<TopQuini>,
    val cat3: List<TopQuini>,
    val cat4: List<TopQuini>,
    var cat1Limit: Int = 16,
    var cat2Limit: Int = 64,
    var cat3Limit: Int = 128,
    var cat4Limit: Int = 512,
    var cat1Total: Int = 0,
    var cat2Total: Int = 0,
    var cat3Total: Int = 0,
    var cat4Total: Int = 0
) {
    companion object {
        fun empty(): TopQuinis {
            // Only the lists are given, so the limits keep their defaults of 16, 64, 128 and 512,
            // and all four totals start at zero.
            return TopQuinis(emptyList(), emptyList(), emptyList(), emptyList())
        }
    }
}
