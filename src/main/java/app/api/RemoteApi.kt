package app.api

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** The schedule API at the address typed on the setup screen; every call is a plain GET. */
class RemoteApi(baseUrl: String) {
    private val base = baseUrl.trim().trimEnd('/')

    /** Blocking GET of base + "/" + path; returns the body as UTF-8 text. */
    fun fetchText(headers: Map<String, String>, path: String): String {
        val url = "$base/$path"
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            val status = connection.responseCode
            if (status !in 200..299) {
                throw IOException("A API respondeu HTTP $status em $url")
            }
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /** No header at all for a blank token. */
        @JvmStatic
        fun buildHeaders(token: String): Map<String, String> =
            if (token.isBlank()) emptyMap() else mapOf("Authorization" to "Bearer ${token.trim()}")
    }
}
