/*
 * Follows the same path as IdCardSubmit but sends through AltIdCardUploadRequest and wraps the
 * caller's callback in AltAuthenticationCallbackAdapter. Both files are decoded, compressed and
 * Base64-encoded in turn on the IO dispatcher, back image first. The two strings are then posted
 * together as an ordered map.
 */
package app.idcard

import android.util.Base64
import app.device.DeviceUtils
import app.idcard.e.AltIdCardUploadRequest
import com.hy.trading.user.callback.UserAuthenticationCallback
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun IdCardSubmitAlt(
    cardBehind: File,
    cardFront: File,
    authenticationCallback: UserAuthenticationCallback
) {
    val idCardBehindStr = withContext(Dispatchers.IO) {
        DeviceUtils.getBitmap(cardBehind).let {
            // Same 1,048,576 compression limit and line-break-free encoding as the front image
            // below.
            Base64.encode(DeviceUtils.compressBitmap(it, 1024 * 1024L, true), Base64.NO_WRAP)
                .toString(Charsets.UTF_8)
        }
    }

    val idCardFrontStr = withContext(Dispatchers.IO) {
        DeviceUtils.getBitmap(cardFront).let {
            Base64.encode(DeviceUtils.compressBitmap(it, 1024 * 1024L, true), Base64.NO_WRAP)
                .toString(Charsets.UTF_8)
        }
    }

    LinkedHashMap<String, String>().apply {
        put("idCardBehind", idCardBehindStr)
        put("idCardFront", idCardFrontStr)
    }.apply {
        // The callback must be set before post runs, so that the adapter receives the outcome.
        AltIdCardUploadRequest().apply {
            callback = AltAuthenticationCallbackAdapter(authenticationCallback)
        }.post(this)
    }
}
