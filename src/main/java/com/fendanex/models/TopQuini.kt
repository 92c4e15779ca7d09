/*
 * Holds one ranking entry for a quiniela player, with hit counts, best columns and a packed
 * hitsext string of 6-digit records (2-digit hit count, then 4-digit number of columns). The
 * getters decode hitsext in different shapes, and hitsExtPrice prices the decoded counts through
 * Data.qdDisp. merge overlays another entry's filled-in fields onto this one.
 */
package com.fendanex.models

import androidx.compose.ui.graphics.Color
import com.fendanex.quiniela.data.Columna
import com.fendanex.quiniela.data.Data
import java.io.Serializable

data class TopQuini(
    val uid: String,
    val name: String,
    val qname: String,
    val type: String,
    var columns: Int,
    var published: Boolean,
    var hits: Int,
    var total: Int,
    var hitsext: String?,
    var bestCol: String?,
    var bestCols : MutableList<String>? = mutableListOf(),
    var bestColsAc: MutableList<Int>? = mutableListOf()
) : Serializable {

    val columnas: Array<Columna>
        get() {
            val list = mutableListOf<Columna>()
            // Pairs bestColsAc[i] with bestCols[i] for at most 8 columns; an index is skipped once
            // either list is null or too short.
            for (i in 0 until 8) {
                if (bestCols != null && bestCols!!.size > i &&
                    bestColsAc != null && bestColsAc!!.size > i) {
                    list.add(Columna(bestColsAc!![i], bestCols!![i], false))
                }
            }
            return list.toTypedArray()
        }

    /**
     *  Devuelve un map con (aciertos, número de columnas)
     */
    fun getPrizes(): HashMap<Int, Int> {
        val hit = HashMap<Int, Int>()
        // Each record maps hits to columns, so "120003" gives hit[12] = 3; a repeated hit count
        // keeps the later record.
        hitsext?.chunked(6)?.forEach {
            val integer = it.substring(0,2).toInt()
            val integer1 = it.substring(2,6).toInt()
            hit[integer] = integer1
        }
        return hit
    }

    fun getHitsExtDesc() : String  {
        var res = ""
        var cad = hitsext ?: return ""
        // Reads at most three records, one per line, so "140002" gives "2 de 14".
        if (cad.length > 5) {
            res += "${cad.substring(2,6).toInt()} de ${cad.substring(0,2).toInt()}"
            cad = cad.substring(6)
        }
        if (cad.length > 5) {
            res += "\n${cad.substring(2,6).toInt()} de ${cad.substring(0,2).toInt()}"
            cad = cad.substring(6)
        }
        if (cad.length > 5) {
            res += "\n${cad.substring(2,6).toInt()} de ${cad.substring(0,2).toInt()}"
        }
        return res
    }

    val hitsExtIntArray :  Array< Int> get () {
       // Indexed by hit count, 0 to 15, and rebuilt on every access.
       val res = Array<Int> (16) { 0 }
        var cad = hitsext
        if (cad != null) {
            while (cad?.length!! > 5) {
                val est = cad.substring(2, 6).toInt()
                val idx = cad.substring(0, 2).toInt()
                res[idx] = est
                cad = cad.substring(6)
            }
        }
        return res
    }

    val hitsExtPrice : Double get() {
        if (Data.qdDisp == null) return 0.0
        var dinero = 0.0
        // Sums columns times prize for each category from 15 down to 10 hits, giving 0.0 with no
        // prize data.
        for (idx in intArrayOf(15,14,13,12,11,10)) {
            val numAc = hitsExtIntArray[idx]
            if (numAc > 0) {
                val euros = Data.qdDisp !!.getPremio(idx)
                dinero += numAc * euros
            }
        }
        return dinero
    }

    val color : Color get () {
        // Shade depends on misses: 0 is the strongest green, and 5 or more is white.
        return when (total - hits) {
            0 -> Color(0xFF59CB4F)
            1 -> Color(0xFF89D981)
            2 -> Color(0xFFFBCD37)
            3 -> Color(0xFFFCD75F)
            4 -> Color(0xFFFDE69B)
            else -> Color(0xFFFFFFFF)
        }
    }

    fun merge(tq: TopQuini) {
        // Only positive or non-empty values overwrite, and published can only turn true.
        if (tq.columns > 0) columns = tq.columns
        if (tq.hits > 0) hits = tq.hits
        if ((tq.hitsext ?: "").isNotEmpty()) hitsext = tq.hitsext
        if (tq.total > 0) total = tq.total
        if (tq.bestCols != null && tq.bestCols!!.isNotEmpty()) {
            // bestColsAc is copied together with bestCols so the two lists stay paired.
            bestCols = tq.bestCols
            bestColsAc = tq.bestColsAc
        }
        if (tq.published) published = true
    }


}
