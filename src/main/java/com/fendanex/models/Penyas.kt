/*
 * Holds TopQuini entries and serves them ranked, looked up by qname, or merged by uid from another
 * Penyas. getPenyasPublished builds a new list and leaves penyas unchanged.
 */
package com.fendanex.models

import com.fendanex.quiniela.data.Data

data class Penyas(val penyas : MutableList<TopQuini> = mutableListOf(), var penyasTotal: Int = 0){
    fun getPenyasPublished(): List<TopQuini> {
        val penyasInverted= penyas.filter { it.published }.toMutableList()
        val penyasFalse = penyas.filter { !it.published }.toMutableList()
        // Admins also see unpublished entries, marked with " [D]"
        if(Data.isAdmin()) {
            penyasFalse.forEach {
                penyasInverted.add(
                    it.copy(
                        qname = it.qname + " [D]",
                        name = it.name + " [D]",
                        published = true
                    )
                )
            }
        }
        // Sorts ascending by hitsext, then reverses so the highest hitsext comes first.
        if(penyasInverted.size > 1) penyasInverted.sortBy { it.hitsext }
        penyasInverted.reverse()
        return penyasInverted
    }

    fun getPenyaByName(q: String): TopQuini? {
        penyas.forEach {
            // Also accepts the " [D]" name shown to admins, but returns the original unsuffixed
            // entry.
            if(it.qname == q || (it.qname+" [D]") == q) return it
        }
        return null
    }

    private fun getPenyaById(id: String): TopQuini? {
        penyas.forEach {
            if(it.uid == id) return it
        }
        return null
    }

    fun merge(penyas : Penyas){
        penyas.penyas.forEach {
            val pe = getPenyaById(it.uid)
            // Entries with a matching uid are merged in place, and unknown uids are appended.
            if(pe != null)pe.merge(it)
            else this.penyas.add(it)
        }
    }

    companion object {
        fun empty(): Penyas {
            return Penyas()
        }
    }
}
