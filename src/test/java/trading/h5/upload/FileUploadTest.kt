/*
 * Checks the page's file-upload path from end to end. The bridge is called from a worker thread,
 * as a page calls it, and the file is PUT to a MockWebServer URL. The result must come back to the
 * page as getUploadStatus(true) or getUploadStatus(false), evaluated on the main thread.
 */
package trading.h5.upload

import com.hy.trading.TradingSDKManager
import com.hy.trading.bridgeOf
import com.hy.trading.idleUntil
import com.hy.trading.startActivity
import java.io.File
import kotlin.concurrent.thread
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import trading.h5.popup.TradingH5PopWindow

@RunWith(RobolectricTestRunner::class)
class FileUploadTest {

    private val server = MockWebServer()
    private val webView = TradingSDKManager.showTradingH5(startActivity(), "https://h5.test/trade").webView
    /**
     * Three known bytes let the server body be compared exactly.
     */
    private val file = File.createTempFile("upload", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }

    @After
    fun tearDown() = server.shutdown()

    /** Calls the bridge from its own thread as the page does; returns the status the page hears on the main thread. */
    private fun putFile(path: String, signedUrl: String): String? {
        // Marks the last evaluated script as "pending" so that any later change shows the status
        // has arrived.
        webView.evaluateJavascript("pending", null)
        thread { bridgeOf<TradingH5PopWindow.JsBridge>(webView).putFileToAliYun(path, signedUrl) }.join()
        // Right after the bridge call returns nothing new has been evaluated, so the status must
        // come later.
        assertEquals("pending", shadowOf(webView).lastEvaluatedJavascript)
        idleUntil { shadowOf(webView).lastEvaluatedJavascript != "pending" }
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun fileBytesArePutToTheSignedUrl() {
        server.enqueue(MockResponse())

        // The path and query must reach the server unchanged, and the empty 200 response must give
        // true.
        assertEquals("javascript:getUploadStatus(true)", putFile(file.path, server.url("/a.png?Signature=s").toString()))
        val request = server.takeRequest()
        assertEquals("PUT /a.png?Signature=s HTTP/1.1", request.requestLine)
        assertArrayEquals(byteArrayOf(1, 2, 3), request.body.readByteArray())
    }

    @Test
    fun refusalMissingFileOrEmptyUrlReportFalse() {
        server.enqueue(MockResponse().setResponseCode(403))
        val url = server.url("/a.png").toString()

        // A 403 refusal must give false.
        assertEquals("javascript:getUploadStatus(false)", putFile(file.path, url))
        // An empty URL must give false.
        assertEquals("javascript:getUploadStatus(false)", putFile(file.path, ""))
        file.delete()
        // A deleted file must give false as well; a request count of 1 shows that only the 403
        // attempt reached the server.
        assertEquals("javascript:getUploadStatus(false)", putFile(file.path, url))
        assertEquals(1, server.requestCount)
    }
}
