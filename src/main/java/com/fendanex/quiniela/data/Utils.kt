/*
 * Reports the current user and app state to a remote log endpoint by building a parameter map and
 * posting it asynchronously, so the server reply reaches the caller only through onStatus.
 */
package com.fendanex.quiniela.data

import com.fendanex.quiniela.QuinielaApp
import com.fendanex.quiniela.network.Net
import com.fendanex.quiniela.network.NetCallback
import com.fendanex.quiniela.network.NetStatus
import com.fendanex.utils.Authentication

fun userLogAsync(from: String, onStatus :(String?) -> Unit) : String? {
    val args = mapOf(
        "from" to from,
        "premium" to (if (QuinielaApp.isPremium()) "true" else "false"),
        "aid" to Data.getAndroidId(),
        "userId" to Authentication.getUserId(),
        "email" to Authentication.getUserEmail(),
        "userName" to Authentication.getUserName(),
        "version" to Data.getAppVersionBuild()
    )
    println("[USER_LOG] Checking Server $args")
    Net.getInstance().postAsync("https://server.example/q/user_log.php", args, object : NetCallback<String> {
        override fun callback(url: String, data: String?, status: NetStatus) {
            println("[USER_LOG] Server response: $data")
            // On success onStatus gets the response body, which may itself be null; any other
            // status also gives null, so the caller cannot tell the two apart.
            if (status.status == NetStatus.SUCCESS) {
                onStatus( data)
            } else {
                onStatus(null)
            }
        }
    })
    // Always null; the real result arrives later through onStatus.
    return null
}
