package com.fendanex.models

import java.io.Serializable
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

data class Match(
    val home: String,
    val away: String,
    val goalsHome: Long,
    val goalsAway: Long,
    val dateTime: String,
    val competition: String,
    val venue: String,
    val referee: String
) : Serializable {

    /**
     * Recomputed on every read. It throws DateTimeParseException unless dateTime matches the input
     * pattern exactly, milliseconds included.
     */
    val displayDateTime: String
        get() {
            // Define la entrada
            val entrada = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            // The trailing 'Z' is matched as literal text, so no zone shift happens. "MMM" follows
            // the default locale.
            val salida = DateTimeFormatter.ofPattern("MMM yyyy")

            // Convierte el String a un objeto LocalDateTime
            val localDateTime: LocalDateTime = LocalDateTime.parse(dateTime, entrada)

            // Formatea el objeto localDateTime a la nueva cadena
            return localDateTime.format(salida)
        }


}
