/*
 * Collects KColumna entries and measures how close a candidate column is to the nearest one
 * already held.
 */
package com.fendanex.quiniela.feature.estimation.model

class KBoleto {
    var columnas = mutableListOf<KColumna>()
    fun add(c: KColumna) : Boolean {
        return columnas.add(c)
    }
    fun distance(c: KColumna) : Int {
        // Starts at 15, one above the 14-sign maximum, so an empty list returns 15.
        var min = 15
        for (col in columnas) {
            val diff = c.distanceByBlocs(col)
            if (diff < min) min = diff
        }
        return min
    }
    override fun toString() : String {
        return columnas.joinToString ( separator = "\n")
    }
}
