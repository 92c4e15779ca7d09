package com.fendanex.quiniela

// Debug logging is disabled.
fun debugLog(tag: String, s: String) {
}
