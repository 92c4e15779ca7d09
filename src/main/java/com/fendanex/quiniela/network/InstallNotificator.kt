/*
 * Reports an installation by firing a GET, carrying the Android id and app version, through the
 * shared Net client; no callback is passed, so the outcome is ignored.
 */
package com.fendanex.quiniela.network

import android.util.Log

import com.fendanex.quiniela.QuinielaApp
import com.fendanex.quiniela.data.Data

class InstallNotificator {
    companion object {
        const val TAG = "InstallNotificator"

        fun notifyNewVersion() {
            val appVersionInfo = "&version=" + QuinielaApp.versionName

            Log.d(TAG, "[INSTALL] Notifying new Installation")
            val url = "https://titan.examplesoft.example/q/newinstall.php?aid=" +
                    Data.getAndroidId() + appVersionInfo
            Net.getInstance().getAsync(url)
        }
    }
}
