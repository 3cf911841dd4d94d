/*
 * Runs one PUT per upload call on a coroutine on the IO dispatcher. Set signedUrl and listener
 * before calling; the coroutine reads both only when it runs.
 */
package trading.h5.upload

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** PUTs a file to a signed URL and tells the listener whether it succeeded. */
class FileUploader {

    fun interface Listener {
        fun onUploadResult(success: Boolean)
    }

    var signedUrl: String = ""
    var listener: Listener? = null

    fun upload(file: File) {
        GlobalScope.launch(Dispatchers.IO) {
            val success = try {
                val connection = URL(signedUrl).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "PUT"
                    connection.doOutput = true
                    // The body length comes from file.length() so bytes stream without buffering;
                    // for a missing file this is 0 and the inputStream call then throws.
                    connection.setFixedLengthStreamingMode(file.length())
                    file.inputStream().use { input ->
                        connection.outputStream.use { input.copyTo(it) }
                    }
                    connection.responseCode in 200..299
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            // The listener is called on the IO thread, not on the main thread.
            listener?.onUploadResult(success)
        }
    }
}
