/*
 * Relays upload results to the page: the result arrives on a background thread, so it hops to the
 * UI thread before calling getUploadStatus.
 */
package trading.h5.popup

import trading.h5.upload.FileUploader

class UploadListener(private val window: TradingH5PopWindow) : FileUploader.Listener {

    override fun onUploadResult(success: Boolean) {
        window.activity.runOnUiThread {
            window.webView.evaluateJavascript("javascript:getUploadStatus($success)", null)
        }
    }
}
