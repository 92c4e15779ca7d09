/*
 * Holds one Partido record with team names, division, day and time, optional integer percentages,
 * result strings and an optional id, made Serializable so it can go through Java serialization.
 */
package com.fendanex.quiniela.feature.estimation.model

import java.io.Serializable

/**
 * Generated equals, hashCode and copy use every constructor property, including the mutable p1, pX
 * and p2, so reassigning those changes the hash of an instance already stored in a hash-based
 * collection.
 */
data class Partido(
    val num: Int,
    val local: String,
    val local_corto: String,
    val visitante: String,
    val visitante_corto: String,
    val division: Int,
    val dia: String,
    val hora: String,
    val porcentaje1: Int? = null,
    val porcentajeX: Int? = null,
    val porcentaje2: Int? = null,
    val porcentaje15L0: Int? = null,
    val porcentaje15L1: Int? = null,
    val porcentaje15L2: Int? = null,
    val porcentaje15LM: Int? = null,
    val porcentaje15V0: Int? = null,
    val porcentaje15V1: Int? = null,
    val porcentaje15V2: Int? = null,
    val porcentaje15VM: Int? = null,
    var p1: Double? = null,
    var pX: Double? = null,
    var p2: Double? = null,
    val resultado: String,
    val signo: String,
    val signo_goles: String,
    val id_match: Int? = null
    ) : Serializable {

    }
