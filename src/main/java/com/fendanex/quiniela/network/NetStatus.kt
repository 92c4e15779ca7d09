/*
 * Carries a request outcome as SUCCESS or FAILURE plus an error message.
 */
package com.fendanex.quiniela.network

data class NetStatus (val status: Int, val error: String = ""){
    companion object {
        const val SUCCESS = 0
        const val FAILURE = 1
        const val NO_ERROR = ""
    }
}
