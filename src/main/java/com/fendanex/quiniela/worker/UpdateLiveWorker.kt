/*
 * Runs periodically under WorkManager and refreshes the shared quiniela state held in Data. Each
 * run first calls loadLiveData, which reloads data if needed and picks the next delay. That delay
 * is stored in the companion field interval. doWork then may send a one-time reminder before the
 * first match. Finally it re-enqueues itself as unique work under TAG. start() begins the chain
 * and stop() cancels it, and both share the companion state with every run.
 */
package com.fendanex.quiniela.worker

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fendanex.quiniela.LoadTask
import com.fendanex.quiniela.R
import com.fendanex.quiniela.data.Cache
import com.fendanex.quiniela.data.Competition
import com.fendanex.quiniela.data.Data
import com.fendanex.quiniela.data.Repository
import com.fendanex.quiniela.network.Net
import com.fendanex.utils.MyPreferences
import com.fendanex.utils.TimeUtils
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit

class UpdateLiveWorker(private val appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        // Loads the live data and adapts the interval before the next run is planned.
        loadLiveData(appContext)
        // Vamos a reprogramar una nueva

        val dateNow = DateTime.now()
        // intervalo de tiempo para la ejecución actual
        val dateRealExecute = dateNow.withDurationAdded(interval.toLong(), 1)
        // Holds an empty string when there is no live quiniela; in that case the reminder below is
        // never reached, because miliStart is then 0.
        val timeStartNextFormatted = if (Data.qdLive == null) "" else TimeUtils.HoraMinuto(Data.qdLive.startTimestamp)

        val miliStart = if (Data.qdLive == null) 0L else Data.qdLive.startTimestamp - System.currentTimeMillis()
        // The reminder fires only when the first match is still ahead but less than 3 hours away
        // (10,800,000 ms).
        if (miliStart >= 1 && miliStart < 3 * 60 * 60 * 1000L) {
            // The stored jornada is written just below, so each jornada is notified at most once,
            // however many runs fall inside the 3-hour window.
            if (MyPreferences.getValue(appContext, "lastQuiniNotified", "") != Data.qdLive.jornada) {
                val newTitle = "Jornada " + Data.qdLive.j
                val title = if (Data.qdLive.j == null) "Quiniela" else newTitle

                MyPreferences.setValue(appContext,"lastQuiniNotified", Data.qdLive.jornada)
                Data.notify(
                    applicationContext,
                    12, Data.getHash(Data.qdLive.jornada, Data.qdLive.jornada), title,
                    "¿Has sellado ya tu quiniela? El primer partido comienza a las $timeStartNextFormatted", null, R.drawable.i_quiniela_notif, R.drawable.i_quiniela_notif)
            }
        }

        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // This text is added as a tag so the planned run time can be seen on the queued request.
        val plannedRunTime = dateRealExecute.toLocalDateTime().toString("YYYY-MM-dd HH:mm:ss")

        // The delay is the interval that loadLiveData just chose, and the request needs a
        // connected network before it runs.
        workRequest = OneTimeWorkRequest.Builder(UpdateLiveWorker::class.java)
            .setInitialDelay(interval.toLong(), TimeUnit.MILLISECONDS)
            .addTag(TAG)
            .addTag(plannedRunTime)
            .setConstraints(constraints)
            .build()
        val workManager = WorkManager.getInstance(appContext)
        // REPLACE under the fixed unique name keeps a single pending run in this chain instead of
        // piling up requests.
        workManager.enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, workRequest)

        Log.i(TAG, "[WORKER] Enqueued at $plannedRunTime")
        return Result.success()
    }

    private fun enqueue() {
        workRequest = OneTimeWorkRequest.Builder(UpdateLiveWorker::class.java).build()
        val workManager = WorkManager.getInstance(appContext)
        workManager.cancelAllWork()
        workManager.enqueue(workRequest)
    }

    /**
     * Always returns success. Its real output is the side effect on interval and on the Data
     * state.
     */
    private fun loadLiveData(context: Context): Result {
        // TASK Carga dinamica de datos de quiniela

        if (Data.qdLive != null) {
            Log.i(TAG, "[WORKER] is Live=" + Data.qdLive.isLive)
            Log.i(TAG, "[WORKER] has Finished=" + Data.hasFinished(Data.qdLive))
            Log.i(TAG, "[WORKER] has Premios=" + Data.hasPremios(Data.qdLive))
        } else {
            // Runs when the process has no live quiniela in memory, such as after a cold start, so
            // the state is rebuilt from stored data.
            Log.i(TAG, "[WORKER] Recargando datos")
            Data.readParams(context)
            Data.readData(context)

            if (Data.qdLive != null) Data.qdLive.isFirstTime = false
            if (Data.qdNoQuini != null) Data.qdNoQuini.isFirstTime = false
            Repository.loadDictionaries(context, false)
        }

        // Test mode loads a test clock and a test list from the server. It forces the shortest
        // interval and returns before any of the live or idle logic below.
        if (Data.isTest) {
            Log.i(TAG, "[WORKER][TEST] Modo TEST detectado")
            loadTime(context)
            loadTestJson(context)

            Log.i(TAG, "[WORKER][TEST] Modificando intervalo")
            interval = INTERVALS[0]

            return Result.success()
        }

        // Counts as live if either the quiniela or the non-quiniela matchday reports live.
        val isLive = (Data.qdLive != null && Data.qdLive.isLive || Data.qdNoQuini != null && Data.qdNoQuini.isLive)


        // Int.MAX_VALUE in ms is about 24.8 days. If neither matchday exists, the loop below keeps
        // the largest interval, one day, because 2,147,483,647 > 172,800,000.
        var minimoLive = Integer.MAX_VALUE.toLong()

        var nuevoIntervalo: Int

        val liveInfoQuini = if (Data.qdLive != null) Data.qdLive.liveInfo else ""
        val liveInfoNoQuini = if (Data.qdNoQuini != null) Data.qdNoQuini.liveInfo else ""

        if (isLive) {
            Log.i(TAG, "[WORKER] Refresh " + TimeUtils.HoraMinuto())
            var feeds = ""
            // Builds a space-separated list of feed names, used only in the log line.
            for (feed in Data.getLiveFeeds(context, Data.qdLive, true)) {
                feeds += if ("" != feeds) " " else ""
                feeds += Competition.getNameFromLiveFeed(feed)
            }

            Data.addLastUpdate(context, "[WORKER] [$liveInfoQuini] [$liveInfoNoQuini]", "WORKER")
            Log.d(TAG,"[WORKER] Live! [$liveInfoQuini] [$liveInfoNoQuini] ($feeds)")

            val hasToNotify = hasToNotifyGoals(context)
            if (hasToNotify) {
                nuevoIntervalo = INTERVALS[0]
                Log.i(TAG,"[WORKER] 1 min - hasToNotifyGoals() = true")
            } else {
                // INTERVALS[0] is five minutes, so this gives 1,500,000 ms, or 25 minutes.
                nuevoIntervalo = INTERVALS[0] * 5
                Log.i(TAG,"[WORKER] 5 min - hasToNotifyGoals() = false")
            }

            Data.checkTTSMotor(context)

            refreshLive(context)
            Log.i(TAG, "[WORKER] refreshLive done")
        } else {
            Log.d(TAG, "[WORKER] Not Live")
            val timeToNextStart = Integer.MAX_VALUE.toLong()

            var strLocalizado = "[WORKER] "

            if (Data.qdLive != null) {
                strLocalizado += Data.qdLive.nextDate()
                val milisQuini = Data.qdLive.timeToLive()
                // After this step and the one at 153, minimoLive holds the smaller time-to-live of
                // the two matchdays.
                if (milisQuini < timeToNextStart) minimoLive = milisQuini
            }
            if (Data.qdNoQuini != null) {
                strLocalizado += " / " + Data.qdNoQuini.nextDate()
                val milisRestantes = Data.qdNoQuini.timeToLive()

                Log.d(TAG,"[WORKER] Data.qdNoQuini.timeToLive() = $milisRestantes")

                if (milisRestantes < minimoLive) minimoLive = milisRestantes
            }
            // Mayor intervalo que quepa dos veces antes del próximo directo
            nuevoIntervalo = INTERVALS[0]
            // INTERVALS is ascending, so the last interval that passes wins. Example: with
            // minimoLive of 2 h (7,200,000), 20 min passes (7,200,000 > 2,400,000) but 1 h fails
            // (not > 7,200,000), so the result is 20 minutes.
            for (i in 1 until INTERVALS.size) {
                if (minimoLive > 2 * INTERVALS[i]) nuevoIntervalo = INTERVALS[i]
            }


            val lastInfo = "$strLocalizado [" + TimeUtils.millisToLongDHM(
                nuevoIntervalo.toLong()
            ) + "]"
            Data.addLastUpdate(context, lastInfo, "WORKER")
            Log.d(TAG, "[WORKER] $lastInfo")

            Data.checkBote(context)
        }


        // This check runs after both branches and overrides their choice. It polls every five
        // minutes and reloads the list until the prizes appear.
        if (Data.hasFinished(Data.qdLive) && !Data.hasPremios(Data.qdLive)) {

            Log.i(TAG, "[WORKER] Data.hasFinished(Data.qdLive)=" + Data.hasFinished(Data.qdLive))
            Data.addLastUpdate(context, "Esperando Escrutinio", "WORKER")

            nuevoIntervalo = INTERVALS[0]

            refreshJson(context)
        }


        // A zero interval is ignored, so the previous interval stays in effect.
        if (nuevoIntervalo > 0 && nuevoIntervalo != interval) {
            Log.i(TAG, "[WORKER] Modificando intervalo")
            interval = nuevoIntervalo
        }


        return Result.success()
    }

    private fun loadTime(context: Context) {
        Log.d(TAG, "[TEST] loadTime")
        if (Data.qdLive == null) return

        val pagina = Net.getInstance().getPage("http://server.example/q/test/datetime.php", TAG)
        Data.setTestDate(pagina, context)
    }

    private fun loadTestJson(context: Context) {
        Log.d(TAG, "[TEST] loadTestJson")

        if (Data.qdLive == null) return

        val pagina = Net.getInstance().getPage("http://server.example/q/test/qlist.json", TAG)
        Data.setListQuinielasLoadedJson(pagina, context)
    }


    private fun hasToNotifyGoals(context: Context): Boolean {
        return MyPreferences.getBoolean(context, "checkboxChangeSign")
    }

    companion object {

        /**
         * Shared across all runs and written by start(), by enqueue() and by doWork().
         */
        private lateinit var workRequest: OneTimeWorkRequest

        const val TAG = "UpdateLiveWorker"

        val INTERVALS = intArrayOf(
            60 * 5 * 1000, // 5 min
            60 * 20 * 1000, // 20 min
            60 * 60 * 1000, // 1 hora
            24 * 60 * 60 * 1000 // 1 dia
        )

        /**
         * Lives in the companion, so it survives between runs only while the process lives and
         * starts again at five minutes in a new process.
         */
        var interval = INTERVALS[0]

        fun start(appContext: Context) {
            // This first request has no delay and no network constraint. Later runs add both when
            // doWork re-enqueues.
            workRequest = OneTimeWorkRequest.Builder(UpdateLiveWorker::class.java).build()
            val workManager = WorkManager.getInstance(appContext)
            // cancelAllWork removes every WorkManager request of the app, not only this chain.
            workManager.cancelAllWork()
            workManager.enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, workRequest)
        }

        fun stop(appContext: Context) {
            val workManager = WorkManager.getInstance(appContext)
            workManager.cancelAllWork()
        }
    }

    private fun refreshLive(context: Context) {
        Log.d(TAG, "[LIVE] refreshLive")

        // Without a live quiniela there is nothing to refresh, so neither the live JSON nor the
        // external data is loaded.
        if (Data.qdLive == null) return

        LoadTask.getLiveDataJson(context)

        Data.checkToLoadExternalData(context)
    }

    private fun refreshJson(context: Context) {
        if (Data.qdLive == null) return

        val pagina = Net.getInstance().getPage("http://server.example/q/datav2/qlist.json", TAG)
        val resultado = Data.setListQuinielasLoadedJson(pagina, context)
        // The timestamp and the cache are updated only when the downloaded list was accepted. The
        // raw page is cached only when it is non-null.
        if (resultado) {
            MyPreferences.setTimestampValue(context, "qjson_update")
            if (pagina != null) Cache.addToCache("qlist.json", pagina)
        }
    }

}
