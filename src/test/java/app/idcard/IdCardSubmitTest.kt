/*
 * Runs both ID-card submit entry points against a local MockWebServer. It checks what reaches the
 * server and what the game's authentication callback hears. The server URL is written into
 * AppConfig when the test instance is built, so every request goes there. Each submission starts
 * from a coroutine on the IO dispatcher, and the test then waits on the main looper for the single
 * result.
 */
package app.idcard

import android.graphics.Bitmap
import android.util.Base64
import app.device.AppConfig
import com.hy.trading.idleUntil
import com.hy.trading.user.callback.UserAuthenticationCallback
import java.io.File
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdCardSubmitTest {

    /**
     * trimEnd drops the root URL's trailing slash, because request paths begin with '/'.
     */
    private val server = MockWebServer().also { AppConfig.serverUrl = it.url("/").toString().trimEnd('/') }
    /**
     * Records "success:body" or "failure:reason" in the order the callbacks arrive.
     */
    private val results = mutableListOf<String>()
    private val callback = object : UserAuthenticationCallback {
        override fun onAuthenticationSuccess(result: String) {
            results += "success:$result"
        }

        override fun onAuthenticationFailure(reason: String) {
            results += "failure:$reason"
        }
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Writes a 64×40 single-colour PNG to a temp file, to be submitted as a card photo.
     */
    private fun photo(color: Int) = File.createTempFile("card", ".png").apply {
        val bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Submits as a game does, from a coroutine, and returns what the game's callback heard. */
    private fun submit(send: suspend (File, File, UserAuthenticationCallback) -> Unit): String {
        val behind = photo(0xFFFF0000.toInt())
        val front = photo(0xFF0000FF.toInt())
        results.clear()
        GlobalScope.launch(Dispatchers.IO) { send(behind, front, callback) }
        // The result is delivered through the main thread, which runs only while the looper is
        // idled; single() also fails if more than one result arrived.
        idleUntil { results.isNotEmpty() }
        return results.single()
    }

    @Test
    fun photosReachTheServerInOrderAndTheGameHearsSuccess() {
        // Both entry points must behave alike; each gets its own queued "ok" response.
        for (send in listOf(::IdCardSubmit, ::IdCardSubmitAlt)) {
            server.enqueue(MockResponse().setBody("ok"))
            assertEquals("success:ok", submit(send))

            // The body is split into name=value pairs; the back photo field must come before the
            // front one.
            val fields = server.takeRequest().body.readUtf8().split("&").map { it.split("=") }
            assertEquals(listOf("idCardBehind", "idCardFront"), fields.map { it[0] })
            for ((_, value) in fields) {
                val base64 = URLDecoder.decode(value, "UTF-8")
                val jpeg = Base64.decode(base64, Base64.DEFAULT)
                // Each value must URL-decode to Base64 without line breaks, decoding to at most 1
                // MiB and beginning with the two bytes every JPEG starts with.
                assertTrue(!base64.contains('\n') && jpeg.size <= 1024 * 1024)
                assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.take(2))
            }
        }
    }

    @Test
    fun serverErrorReachesTheGameAsFailure() {
        // A 500 response must reach the game as "failure:HTTP 500".
        server.enqueue(MockResponse().setResponseCode(500))

        assertEquals("failure:HTTP 500", submit(::IdCardSubmit))
    }
}
