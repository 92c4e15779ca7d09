/*
 * Holds one Quiniela round's results, per-match data and prize table, and uses them to value
 * ticket columns. played multiplies the public percentages of the chosen signs, and probability
 * multiplies the p1/pX/p2 values. escruta builds the winning column from the match signs, measures
 * each ticket column's distance to it and sums the prizes getPremio assigns per distance.
 * getPremio reads the acertantes table by hit count and, when a category has no winners, estimates
 * a prize from recaudacion. Matches numbered 15 or above are skipped throughout, so only the first
 * fourteen signs count.
 */
package com.fendanex.quiniela.feature.estimation.model

data class KQuiniela(
    val acertantes: List<Acertante>,
    val bote: String,
    val caducidad: Int,
    val cantidadLibreImpuestos: Int,
    val esPleno15Viejo: Boolean,
    val escrutinio: Boolean,
    val estado: String,
    val fecha_jornada: Int,
    val jornada: String,
    val partidos: List<Partido>,
    val recaudacion: String,
    val recaudacionReal: Int,
    val temporada: Int
) : java.io.Serializable {

    fun getPrimerpartido(): String{
        // Uses only the first listed match; an empty partidos list throws here.
        return partidos[0].local + "-" + partidos[0].visitante
    }

    fun getFecha(): Int{
        // Integer division by 86400 turns a seconds count into whole days, e.g. 172800 gives 2.
        return fecha_jornada / 86400
    }

    fun played(c: KColumna): Double {
        var p = 1.0
        for (partido in this.partidos) {
            if (partido.num < 15) {
                // Sign codes 0, 1 and 2 pick the 1, X and 2 percentage; any other code skips the
                // match, leaving p unchanged. With chosen percentages 50 and 40 the result is 0.5
                // * 0.4 = 0.2.
                val porcentaje = when (c.signs[partido.num - 1]) {
                    0 -> partido.porcentaje1
                    1 -> partido.porcentajeX
                    2 -> partido.porcentaje2
                    else -> continue
                }
                p *= porcentaje!! / 100.0
            }
        }
        return p
    }

    fun probability(c: KColumna): Double {
        var p = 1.0
        for (partido in this.partidos) {
            if (partido.num < 15) {
                val probabilidad = when (c.signs[partido.num - 1]) {
                    0 -> partido.p1
                    1 -> partido.pX
                    2 -> partido.p2
                    else -> continue
                }
                // Unlike played, these values are multiplied as they are, without dividing by 100.
                p *= probabilidad!!
            }
        }

        return p
    }


    fun escruta(boleto: KBoleto, hasToPrint: Boolean = false): Double {
        var premio = 0.0

        val columnaGanadora = this.getColumnaGanadora()

        var hasAcertantes = false
        // Slot i counts columns with 14 - i hits, so only 10 to 14 hits are tracked.
        val aciertos = mutableListOf(0,0,0,0,0)
        var minDistance = 15
        for (columna in boleto.columnas) {
            val distance = columna.distance(columnaGanadora)
            // Each column adds its own prize, so several winning columns on one ticket add up.
            premio += getPremio(distance)
            if(distance< minDistance){
                minDistance = distance
            }
            if (distance < 5) {
                aciertos[distance] = aciertos[distance] + 1
            }
        }

        if(hasToPrint){
            for (index in aciertos.withIndex()) {
                val valor = index.value
                if (valor > 0) {
                    println((14 - index.index).toString() + " aciertos: " + valor.toString())
                    hasAcertantes = true
                }
            }

            if(!hasAcertantes){
                // Reached only when no column had 10 or more hits, e.g. minDistance 6 prints "8
                // aciertos".
                println((14 - minDistance).toString() + " aciertos")
            }

        }

        return premio
    }

    private fun getPremio(distance: Int): Double {
        // Distance d maps to the table row with 14 - d hits; first throws if that row is missing.
        var premio = when (distance) {
            0 -> {
                this.acertantes.first { it.acierto == 14 }.premio
            }
            1 -> {
                this.acertantes.first { it.acierto == 13 }.premio
            }
            2 -> {
                this.acertantes.first { it.acierto == 12 }.premio
            }
            3 -> {
                this.acertantes.first { it.acierto == 11 }.premio
            }
            4 -> {
                this.acertantes.first { it.acierto == 10 }.premio
            }
            else -> {
                0.0
            }
        }
        val acertantes = when (distance) {
            0 -> this.acertantes.first { it.acierto == 14 }.acertantes
            1 -> this.acertantes.first { it.acierto == 13 }.acertantes
            2 -> this.acertantes.first { it.acierto == 12 }.acertantes
            3 -> this.acertantes.first { it.acierto == 11 }.acertantes
            4 -> this.acertantes.first { it.acierto == 10 }.acertantes
            else -> {
                // Keeps the count nonzero for distances of 5 or more, so the estimate branch below
                // is skipped.
                Int.MAX_VALUE
            }
        }
        // A listed prize of 100.0 with 3 winners gives 100 * 3 / 4 = 75.0.
        if (premio > 0.0) {
            // Prize shared with one more winner, rounded to cents
            return Math.rint(premio * acertantes / (acertantes + 1) * 100.0) / 100.0
        } else if (acertantes == 0) {
            println("===============================")
            if (distance == 0) {
                // recaudacion uses "." for thousands and "," for decimals, so "1.234,56" becomes
                // 1234.56. A sole 10-hit winner gets no estimate and keeps 0.0.
                premio = this.recaudacion.replace(".", "").replace(",", ".").toDouble() * 0.16
                println(" UNICO ACERTANTE DE 14 ")
                println(" PREMIO: " + premio.toString() + " ")
            }

            if (1 <= distance && distance < 4) {
                premio = this.recaudacion.replace(".", "").replace(",", ".").toDouble() * 0.075
                println(" UNICO ACERTANTE DE " + (14 - distance).toString())
                println(" PREMIO: " + premio.toString() + " ")
            }

            println("===============================")
        }

        return premio
    }




    private fun getColumnaGanadora(): KColumna {
        val columna = KColumna()

        for (partido in this.partidos) {
            if (partido.num < 15) {
                // Signs are stored as 1 -> 0, X -> 1, 2 -> 2
                columna.signs[partido.num - 1] = when (partido.signo) {
                    "1" -> 0
                    "2" -> 2
                    "X" -> 1
                    else -> Int.MAX_VALUE
                }
            }
        }
        // Matches with a sign other than 1, X or 2 hold Int.MAX_VALUE in the returned column.
        return columna
    }
}
