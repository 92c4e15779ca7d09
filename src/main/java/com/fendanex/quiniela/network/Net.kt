/*
 * Wraps one shared OkHttpClient for the app's HTTP traffic, offering a blocking page fetch with
 * retries plus asynchronous GET, POST and bitmap calls that report through NetCallback. Each call
 * passes first through ServerInterceptor, which can redirect it to a server named by a system
 * property, then through UserAgentInterceptor, which sets User-Agent and Cache-Control on the
 * outgoing request. The asynchronous methods build a Request, enqueue it and hand the URL, body
 * text or decoded image and a NetStatus to the callback. Most failure paths yield the text "IO
 * Error" instead of an exception, and closeConnections cancels every call the client has in
 * flight.
 */
package com.fendanex.quiniela.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fendanex.quiniela.QuinielaApp
import com.fendanex.quiniela.data.Data
import com.fendanex.quiniela.debugLog

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class Net private constructor() {

    companion object {
        const val USER_AGENT_EXTERN_CALLS =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36"
        /**
         * Evaluated once when the companion is initialised, so the build string stays fixed for
         * the life of the process.
         */
        val USER_AGENT_INTERN_CALLS = "Quiniela v" + Data.getAppVersionBuild()

        @Volatile
        private var singletonInstance: Net? = null

        // Double-checked locking singleton
        fun getInstance() = singletonInstance ?: synchronized(this) {
            singletonInstance ?: Net().also { singletonInstance = it }
        }
    }

    /**
     * Runs as a network interceptor, so it sees the request after ServerInterceptor's rewrite and
     * after redirects. Hosts containing the internal marker get the versioned agent and all others
     * get the external agent string. header() replaces any User-Agent already set by getRequest.
     */
    class UserAgentInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originRequest = chain.request()
            val userAgent =
                if (originRequest.url().host().contains("examplesoft"))
                    USER_AGENT_INTERN_CALLS
                else
                    USER_AGENT_EXTERN_CALLS

            val requestWithUserAgent = originRequest.newBuilder()
                .header("User-Agent", userAgent)
                .header("Cache-Control", "no-cache")
                .build()
            return chain.proceed(requestWithUserAgent)
        }
    }

    /**
     * With the system property quiniela.server set (e.g. http://127.0.0.1:8080), every request goes
     * to that server instead, with the original host as the first path segment.
     */
    class ServerInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val server = System.getProperty("quiniela.server") ?: return chain.proceed(chain.request())
            val url = chain.request().url()
            // Example: with server S, a request to host h with path /a/b and query x=1 becomes
            // S/h/a/b?x=1, and the original scheme and port are dropped. The !! throws if the
            // joined string does not parse as a URL.
            val target = HttpUrl.parse(server + "/" + url.host() + url.encodedPath() + (url.encodedQuery()?.let { "?$it" } ?: ""))!!
            return chain.proceed(chain.request().newBuilder().url(target).build())
        }
    }

    /**
     * ServerInterceptor is an application interceptor, so it runs once per call before any
     * connection, while UserAgentInterceptor chooses the agent from the already rewritten host.
     * retryOnConnectionFailure lets OkHttp retry some connection failures inside a single attempt,
     * before getPage's own counting.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(ServerInterceptor())
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .addNetworkInterceptor(UserAgentInterceptor())
        .build()

    /**
     * Cancels queued and running calls. Asynchronous callers then get onFailure and so an "IO
     * Error" callback, while a blocked getPage sees an exception that counts as one failed attempt
     * and then retries with a new call.
     */
    fun closeConnections() {
        client.dispatcher().cancelAll()
    }

    /**
     * Blocks the calling thread, so it must run off the Android main thread; url and who are
     * recorded in Crashlytics so a crash report shows the last page requested. It returns the body
     * of the first successful response. Otherwise it retries immediately, up to three attempts in
     * total, then returns "IO Error", or the error body itself when that body is at least 100
     * characters.
     */
    fun getPage(url: String, who: String): String {
        FirebaseCrashlytics.getInstance().setCustomKey("url", url)
        FirebaseCrashlytics.getInstance().setCustomKey("who", who)

        var file = ""
        var resolved = false
        var counter = 0
        while (!resolved) {
            debugLog("NET", " Loading: $url from $who")
            val request = getRequest (url)
            try {
                client.newCall(request).execute().use { response ->
                    try {
                        file = response.body()?.string() ?: "IO Error"
                        if (!response.isSuccessful) {
                            counter++
                            // Short error bodies are not useful to the caller
                            if (file.length < 100) {
                                file = "IO Error"
                            }
                            // Example: three non-success responses in a row take counter to 1, 2
                            // and 3, and only at 3 does counter > 2 end the loop.
                            if (counter > 2) {
                                resolved = true
                            }
                        } else {
                            resolved = true
                        }
                    } catch (e: OutOfMemoryError) {
                        counter++
                        file = "IO Error"
                        if (counter > 2)
                            resolved = true
                    }
                }
            } catch (e: OutOfMemoryError) {
                // On the first two exceptions file keeps its previous value and the loop tries
                // again, and only the third failure sets "IO Error".
                counter++
                if (counter > 2) {
                    resolved = true
                    file = "IO Error"
                }
            } catch (e: Exception) {
                counter++
                if (counter > 2) {
                    resolved = true
                    file = "IO Error"
                }
            }
        }
        return file
    }

    /**
     * Keys and values are added with addEncoded, so they must already be form-URL-encoded. Unlike
     * the parameterised getAsync, an unparsable url makes Request.Builder.url throw here instead
     * of reaching the callback.
     */
    fun postAsync(url: String, params : Map<String,String>, callback: NetCallback<String>) {
        // Create request body as form data
        val formBodyBuilder = FormBody.Builder()
        for (param in params) {
            formBodyBuilder.addEncoded(param.key, param.value)
        }
        val formBody: RequestBody = formBodyBuilder.build()

        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .build()

        getAsync(request, callback, url)
    }

    /**
     * Adds params as encoded query parameters and forces a network fetch; the callback receives
     * the url as passed, without the added parameters. An unparsable url is reported through the
     * callback straight away, on the caller's thread.
     */
    fun getAsync(url: String, params : Map<String,String>, callback: NetCallback<String>) {
        val httpUrl = HttpUrl.parse(url)
        httpUrl?.newBuilder()?.let { httpUrlBuilder ->
            for (param in params) {
                httpUrlBuilder.addQueryParameter(param.key, param.value)
            }
            val request = Request.Builder()
                .url(httpUrlBuilder.build())
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build()
            getAsync(request, callback, url)
        } ?: run {
            callback.callback(url, "IO Error", NetStatus(NetStatus.FAILURE, "Wrong url"))
        }
    }

    /**
     * The default null callback makes this fire-and-forget, which is how InstallNotificator uses
     * it.
     */
    fun getAsync(url: String, callback: NetCallback<String>? = null) {
        FirebaseCrashlytics.getInstance().setCustomKey("url", url)
        getAsync(getRequest (url), callback, url)
    }

    /**
     * Shared completion path whose callbacks run on an OkHttp dispatcher thread, not the main
     * thread. A non-success response still delivers its body text, with the HTTP reason phrase as
     * the error, while a transport failure delivers "IO Error" and the exception message.
     */
    private fun getAsync(request:Request, callback: NetCallback<String>?, url: String) {
        client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback?.callback(
                        url,
                        "IO Error",
                        NetStatus(
                            NetStatus.FAILURE,
                            e.message ?: "Unknown Error"
                        )
                    )
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    // use closes the response and releases the connection even if the callback
                    // throws.
                    response.use {
                        val responseEx = it.body()?.string() ?: "IO Error"
                        if (it.isSuccessful) {
                            callback?.callback(url, responseEx, NetStatus(NetStatus.SUCCESS))
                        } else {
                            callback?.callback(
                                url,
                                responseEx,
                                NetStatus(NetStatus.FAILURE, it.message())
                            )
                        }
                    }
                }
            }
        )
    }

    fun getAsyncBitmap(url: String, callback: NetCallback<Bitmap>) {
        val request = getRequest (url)
        client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                     callback.callback(url, null, NetStatus(NetStatus.FAILURE, e.message ?: "Unknown Error"))
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        // The stream is decoded before the status is checked, so a failed response
                        // still passes whatever was decoded, which may be null; callers must check
                        // both status and null.
                        val bitmap = BitmapFactory.decodeStream(it.body()?.byteStream())
                        if (it.isSuccessful) {
                            callback.callback(url, bitmap, NetStatus(NetStatus.SUCCESS))
                        } else {
                            callback.callback(url, bitmap, NetStatus(NetStatus.FAILURE, it.message()))
                        }
                    }
                }
            }
        )
    }

    private fun getRequest (url:String):Request {
        val originalRequest = Request.Builder()
            .url(url)
            .cacheControl(CacheControl.FORCE_NETWORK)
        // The marker test looks at the whole URL string rather than only the host as
        // UserAgentInterceptor does.
        return if (url.contains("examplesoft"))
            originalRequest.addHeader("User-Agent", "Quiniela " + QuinielaApp.versionName).build()
        else
            originalRequest.build()
    }
}
