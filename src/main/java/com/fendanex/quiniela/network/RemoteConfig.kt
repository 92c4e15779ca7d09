/*
 * Wraps Firebase Remote Config in a lazily built singleton. getInstance creates the object once
 * under a lock, runs init, then publishes it through a volatile field. init sets a one-hour fetch
 * interval, registers the in-code defaults and starts an asynchronous fetch-and-activate whose
 * outcome is only logged. The typed getters read whatever values are active at call time, so early
 * reads may see defaults or earlier activated values rather than freshly fetched ones.
 */
package com.fendanex.quiniela.network

import android.util.Log
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

class RemoteConfig private constructor() {

    /**
     * Fallback values for keys with no active fetched value; strings, booleans and integers are
     * mixed, so each key must be read with the getter matching its type.
     */
    private val defaultValues: Map<String, Any> = mapOf(
        CLASIF_PRIMERA   to "https://www.betexplorer.com/football/spain/laliga/standings/?table=table&ts=COQ6iu30",
        CLASIF_SEGUNDA   to "https://www.betexplorer.com/football/spain/laliga2/standings/?table=table&ts=QRUAjaI6",
        CLASIF_ITALIA    to "https://www.betexplorer.com/football/italy/serie-a/standings/?table=table&ts=UcnjEEGS",
        CLASIF_FRANCIA   to "https://www.betexplorer.com/football/france/ligue-1/standings/?table=table&ts=zmkW5aIi",
        CLASIF_INGLATERRA to "https://www.betexplorer.com/football/england/premier-league/standings/?table=table&ts=nunhS7Vn",
        CLASIF_ALEMANIA  to "https://www.betexplorer.com/football/germany/bundesliga/standings/?table=table&ts=OIbxfZZI",
        CLASIF_PORTUGAL  to "https://www.betexplorer.com/football/portugal/liga-portugal/standings/?table=table&ts=0npsaei3",
        CLASIF_RUSIA     to "https://www.betexplorer.com/football/russia/premier-league/standings/?table=table&ts=xxVWw0wo",
        CLASIF_SUIZA     to "https://www.betexplorer.com/football/switzerland/super-league/standings/?table=table&ts=M5SIOI9D",
        CLASIF_BELGICA   to "https://www.betexplorer.com/football/belgium/jupiler-pro-league/standings/?table=table&ts=v3vlzrwf",
        CLASIF_NORWAY   to "https://www.betexplorer.com/football/norway/eliteserien/standings/?table=table&ts=SQMC5hkD",
        CLASIF_HOLLAND   to "https://www.betexplorer.com/football/netherlands/eredivisie/standings/?table=table&ts=CfNLdj8j",
        CLASIF_SWEDEN    to "https://www.betexplorer.com/football/sweden/allsvenskan/standings/?table=table&ts=C4LC0aVr",
        CLASIF_USA       to "https://www.betexplorer.com/football/usa/mls/standings/?table=table&ts=tfSraI80",
        CLASIF_BRASIL    to "https://www.betexplorer.com/football/brazil/serie-a/standings/?table=table&ts=Aa5ONSG5",
        CLASIF_CHAMPIONS to "https://www.betexplorer.com/football/europe/champions-league/standings/?table=table&ts=CzMyLBUf",
        CLASIF_EUROPA_LEAGUE to "https://www.betexplorer.com/football/europe/europa-league/standings/?table=table&ts=ngElI9ED",
        CLASIF_CONFERENCE_LEAGUE to "https://www.betexplorer.com/football/europe/conference-league/standings/?table=table&ts=buJuHfwh",
        SHOW_PENYAS      to true,
        SHOW_PENYA_PRIZES to false,
        RELOAD_RATIO     to 500,
        MESSAGE_RELOAD   to 15000,
    )

    /**
     * Returns the stored map itself rather than a copy.
     */
    fun getDefaultValues(): Map<String, Any> {
        return defaultValues
    }

    /**
     * Assigned only in init; a getter called before init has run throws
     * UninitializedPropertyAccessException, which getInstance avoids by always running init first.
     */
    private lateinit var remoteConfig: FirebaseRemoteConfig

    fun init() {
        remoteConfig = Firebase.remoteConfig
            val configSettings = remoteConfigSettings {
            // Within 3600 seconds of the last successful fetch, further fetches are answered from
            // the local cache instead of the server.
            minimumFetchIntervalInSeconds = 3600
            }

            remoteConfig.setConfigSettingsAsync(configSettings)
            remoteConfig.setDefaultsAsync(defaultValues)

            // The fetch runs in the background, so init returns before any new values are active.
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // True when newly fetched values were activated, false when the active
                        // values were already current.
                        val updated = task.result
                        Log.d("[CLAS]", "Config params updated: $updated")
                    } else {
                        // On failure nothing is retried here; the defaults or previously activated
                        // values stay in use.
                        Log.d("[CLAS]", "Config params update error")
                    }
                }
    }

    fun get(code: String): String {
        return remoteConfig.getString(code)
    }

    fun getInt(code: String): Int {
        // The long is narrowed to Int, e.g. MESSAGE_RELOAD 15000 stays 15000, but a value outside
        // the Int range would wrap.
        return remoteConfig.getLong(code).toInt()
    }

    fun getBool(code: String): Boolean {
        return remoteConfig.getBoolean(code)
    }

    companion object {
        @Volatile
        private var singletonInstance: RemoteConfig? = null
        fun getInstance(): RemoteConfig {
            // Double-checked locking: the unlocked read serves the common case, and the recheck
            // inside synchronized stops two threads from both constructing an instance.
            return singletonInstance ?: synchronized(this) {
                singletonInstance ?: RemoteConfig().also {
                    it.init()
                    // Stored only after init returns, so another thread never receives an instance
                    // whose remoteConfig is unassigned.
                    singletonInstance = it
                }
            }
        }
        /**
         * Each constant's value equals its name and is the Remote Config parameter key passed to
         * the getters.
         */
        const val CLASIF_PRIMERA    = "CLASIF_PRIMERA"
        const val CLASIF_SEGUNDA    = "CLASIF_SEGUNDA"
        const val CLASIF_ITALIA     = "CLASIF_ITALIA"
        const val CLASIF_FRANCIA    = "CLASIF_FRANCIA"
        const val CLASIF_INGLATERRA = "CLASIF_INGLATERRA"
        const val CLASIF_ALEMANIA   = "CLASIF_ALEMANIA"
        const val CLASIF_PORTUGAL   = "CLASIF_PORTUGAL"
        const val CLASIF_RUSIA      = "CLASIF_RUSIA"
        const val CLASIF_SUIZA      = "CLASIF_SUIZA"
        const val CLASIF_BELGICA    = "CLASIF_BELGICA"
        const val CLASIF_NORWAY    = "CLASIF_NORWAY"
        const val CLASIF_HOLLAND    = "CLASIF_HOLLAND"
        const val CLASIF_SWEDEN     = "CLASIF_SWEDEN"
        const val CLASIF_USA        = "CLASIF_USA"
        const val CLASIF_BRASIL     = "CLASIF_BRASIL"
        const val CLASIF_CHAMPIONS  = "CLASIF_CHAMPIONS"
        const val CLASIF_EUROPA_LEAGUE = "CLASIF_EUROPA_LEAGUE"
        const val CLASIF_CONFERENCE_LEAGUE = "CLASIF_CONFERENCE_LEAGUE"
        const val RELOAD_RATIO      = "RELOAD_RATIO"
        const val MESSAGE_RELOAD    = "MESSAGE_RELOAD"
        const val SHOW_PENYAS       = "SHOW_PENYAS"
        const val SHOW_PENYA_PRIZES = "SHOW_PENYA_PRIZES"
        const val SHOW_HALL_OF_FAME = "SHOW_HALL_OF_FAME"
        const val SHOW_PUBLISHED_QUINIS = "SHOW_PUBLISHED_QUINIS"
    }
}
