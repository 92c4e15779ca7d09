/*
 * Serializable data holder pairing the counts acertantes and acierto with a premio amount.
 */
package com.fendanex.quiniela.feature.estimation.model

import java.io.Serializable

data class Acertante(
    val acertantes: Int,
    val acierto: Int,
    val premio: Double
) : Serializable
