/*
 * Holds one penya's display settings and derives an HTML copy of its message in which each matched
 * http or https URL becomes a link.
 */
package com.fendanex.models

import java.util.regex.Pattern

data class PenyaConfig(
    val uid: String,
    val penyaName: String,
    val messageToDisplay: String,
    val linkButton: String,
    val textButton : String,
) {
    // Message text with every http(s) URL wrapped in an <a> link
    val messageToDisplayHtml: String
        get() {
            val regex = "(https?://[\\w-]+(\\.[\\w-]+)+([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?)"
            val pattern = Pattern.compile(regex)
            val matcher = pattern.matcher(messageToDisplay)
            val stringBuffer = StringBuffer()

            while (matcher.find()) {
                val url = matcher.group(1)
                val html = "<a href=\"$url\">$url</a>"
                matcher.appendReplacement(stringBuffer, html)
            }
            // Keeps the text after the last URL, which would otherwise be dropped.
            matcher.appendTail(stringBuffer)
            return stringBuffer.toString()
        }
}
