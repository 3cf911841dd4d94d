/*
 * Sends form fields by HTTP POST to serverUrl + PATH and reports the outcome through callback.
 * post does the network work on the IO dispatcher and wraps any throw in a Result. It then
 * switches to Main for exactly one callback call. callback is read only at that point, and when it
 * is null the outcome is dropped.
 */
package app.idcard.e

import app.device.AppConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Posts the fields as a form to the ID-card endpoint; the callback hears the result on the main thread. */
open class IdCardUploadRequest {

    var callback: IdCardUploadCallback? = null

    suspend fun post(params: Map<String, String>) {
        // runCatching turns every throw from send into a failure, including the IOException for a
        // non-2xx status; a 500 response reaches the callback as "HTTP 500".
        val result = withContext(Dispatchers.IO) { runCatching { send(params) } }
        withContext(Dispatchers.Main) {
            result.fold(
                { callback?.onSuccess(it) },
                { callback?.onFailure(it.message ?: it.toString()) }
            )
        }
    }

    private fun send(params: Map<String, String>): String {
        // Keys and values are URL-encoded as UTF-8 and joined in map iteration order, e.g. {a: "x
        // y", b: "1"} becomes a=x+y&b=1.
        val form = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }.toByteArray()
        val connection = URL(AppConfig.serverUrl + PATH).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // Fixed-length mode needs the byte count, which is why the form is converted to bytes
            // first; writing a different number of bytes fails.
            connection.setFixedLengthStreamingMode(form.size)
            connection.outputStream.use { it.write(form) }
            val code = connection.responseCode
            if (code !in 200..299) {
                throw IOException("HTTP $code")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs on both the success path and the error path, so the connection is released
            // either way.
            connection.disconnect()
        }
    }

    companion object {
        const val PATH = "/user/idcard/upload"
    }
}
