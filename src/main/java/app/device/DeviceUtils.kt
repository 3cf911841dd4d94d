/*
 * Reads device facts from the platform: the kind of active network and emulator hints from Build
 * values. It also holds small image helpers for dp-to-pixel rounding, decoding a file into a
 * Bitmap, and shrinking a JPEG below a byte cap. No member keeps state.
 */
package app.device

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Build
import java.io.ByteArrayOutputStream
import java.io.File

object DeviceUtils {

    /** WIFI, MOBILE, another network's type name, or NONE */
    @Suppress("DEPRECATION")
    fun getNetworkType(activity: Activity): String {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return when {
            // With no active network, or one that is not connected, the result is "NONE" before
            // the type is looked at.
            info == null || !info.isConnected -> "NONE"
            info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            info.type == ConnectivityManager.TYPE_MOBILE -> "MOBILE"
            else -> info.typeName ?: "UNKNOWN"
        }
    }

    fun isEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE == "goldfish"
                || Build.HARDWARE == "ranchu"
    }

    fun dp2px(dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10dp gives
        // 27.5 + 0.5, which becomes 28px.
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    fun getBitmap(file: File): Bitmap {
        return BitmapFactory.decodeFile(file.absolutePath)
    }

    /** JPEG, with the quality lowered until it fits maxBytes */
    fun compressBitmap(bitmap: Bitmap, maxBytes: Long, recycle: Boolean): ByteArray {
        val out = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        // Quality steps through 100, 90 … 0, so there are at most eleven encodings; if even
        // quality 0 is over maxBytes, those bytes are returned anyway.
        while (out.size() > maxBytes && quality > 0) {
            quality -= 10
            // The reset drops the previous attempt so that size() measures only the new encoding.
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        // The bitmap is recycled only after the last encoding; with recycle true the caller must
        // not use it again.
        if (recycle) {
            bitmap.recycle()
        }
        return out.toByteArray()
    }
}
