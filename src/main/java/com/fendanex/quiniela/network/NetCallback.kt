/*
 * Receives the URL, the result or null, and a NetStatus when a Net call completes.
 */
package com.fendanex.quiniela.network

interface NetCallback<T> {
    fun callback(url: String, data: T?, status: NetStatus)
}
