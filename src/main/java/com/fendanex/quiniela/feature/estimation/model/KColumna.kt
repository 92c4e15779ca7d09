/*
 * Represents a 14-sign column of 1, X or 2 as a base-3 number whose digit j is sign j, also split
 * into three base-243 blocks. Columns come from that number, from a 14-character string or at
 * random. They are compared sign by sign or through a 243x243 table of per-block differences that
 * the companion fills once at class load.
 */
package com.fendanex.quiniela.feature.estimation.model

import kotlin.random.Random

class KColumna() {
    val S = arrayOf("1", "X", "2")
    val signs = Array(14) { 0 }
    val blocs = Array(3) { 0 }
    var profitability: Double = 0.0
    var played: Double = 0.0
    var probability: Double = 0.0
    constructor(id: Int) : this() {
        var code = id
        // Peels base-3 digits least significant first: id 5 gives signs 2, 1, then 0s, so the
        // string is "2X111111111111".
        for (j in 0..13) {
            signs[j] = code % 3
            code /= 3
        }
        code = id
        // Block 0 holds signs 0-4 and block 1 signs 5-9; block 2 holds only signs 10-13, so its
        // value stays below 81.
        for (b in 0..2) {
            blocs[b] = code % (3*3*3*3*3)
            code /= (3*3*3*3*3)
        }
    }
    constructor(data: String) : this() {
        var code = 0
        for (j in 0..13) {
            // Characters other than 1, X or 2 leave the sign at 0, which reads as "1".
            if (data[j] == '1') signs[j] = 0
            if (data[j] == 'X') signs[j] = 1
            if (data[j] == '2') signs[j] = 2
        }
        // Horner's rule from the last sign down rebuilds the same number the id constructor
        // decodes.
        for (j in 13 downTo 0) {
            code = 3*code + signs[j]
        }
        var rest = code
        for (b in 0..2) {
            blocs[b] = rest % (3*3*3*3*3)
            rest /= (3*3*3*3*3)
        }
        val c = KColumna(code)
        print ("Input: " + data);
        print ("Calc : " + c);
    }
    override fun toString() : String {
        var res = ""
        for (j in 0..13) {
            res += S[signs[j]]
        }
        return res
    }
    fun distance(c: KColumna): Int {
        var diff = 0
        for (i in 0..13) {
            if (signs[i] != c.signs[i]) diff++
        }
        return diff
    }
    /**
     * Gives the same count as distance, using three table lookups instead of 14 comparisons.
     */
    fun distanceByBlocs(c: KColumna): Int {
        var diff = 0
        for (b in 0..2) {
            diff += blocDif[blocs[b]][c.blocs[b]]
        }
        return diff
    }
    companion object {
        // Precomputed number of differing signs between any two 5-match blocks
        var blocDif: Array<Array<Int>> = arrayOf<Array<Int>>()
        const val MAX_COLS = (3*3*3*3*3*3*3*3*3*3*3*3*3*3)
        @JvmStatic
        fun random() : KColumna {
            val id = Random.nextInt(
                MAX_COLS
            )
            return KColumna(id)
        }
        private fun blocDistance(b1: Int, b2: Int) : Int {
            var c1 = b1
            var c2 = b2
            var dif = 0
            // Compares the five base-3 digits: blocDistance(1, 3) compares 1,0,0,0,0 with
            // 0,1,0,0,0 and returns 2.
            for (i in 0..4) {
                val v1 = c1 % 3
                c1 /= 3
                val v2 = c2 % 3
                c2 /= 3
                if (v1 != v2) {
                    dif ++
                }
            }
            return dif
        }
        /**
         * Fills the 243x243 table once when the class loads, so it is ready before any distanceByBlocs
         * call.
         */
        init {
            for (i in 0 until (3*3*3*3*3)) {
                blocDif += arrayOf<Int>()
                for (j in 0 until (3*3*3*3*3)) {
                    blocDif[i] += 0
                }
            }
            for (i in 0 until (3*3*3*3*3)) {
                for (j in 0 until (3*3*3*3*3)) {
                    blocDif[i][j] = blocDistance(i, j)
                }
            }
        }
    }
}
