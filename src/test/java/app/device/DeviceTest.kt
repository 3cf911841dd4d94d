/*
 * Robolectric tests for the device helpers: the device-info JSON, emulator detection, network-type
 * naming and JPEG compression. Each test works against a freshly set-up Activity. Platform values
 * are swapped in through Robolectric shadows.
 */
package app.device

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import com.hy.trading.startActivity
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlin.random.Random
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    private val activity = startActivity()

    @Test
    fun toJsonFillsEmptyFieldsFromThePlatformAndKeepsThem() {
        // An empty model must be filled from Build as "brand:model", while a preset id must pass
        // through unchanged.
        DeviceInfo.deviceModel = ""
        DeviceInfo.deviceId = "device-9"
        ShadowBuild.setBrand("brandA")
        ShadowBuild.setModel("modelA")

        val json = JSONObject(DeviceInfo.toJson(activity))
        assertEquals("brandA:modelA", json.getString("model"))
        assertEquals("device-9", json.getString("id"))
        assertEquals(Build.VERSION.RELEASE, json.getString("os"))
        assertEquals(Locale.getDefault().language, json.getString("lang"))
        // The test sets no network, so the default active network must read as "MOBILE".
        assertEquals("MOBILE", json.getString("net_type"))

        // Changing Build afterwards must not alter the model: the first filled value is kept.
        ShadowBuild.setModel("modelB")
        assertEquals("brandA:modelA", JSONObject(DeviceInfo.toJson(activity)).getString("model"))
    }

    @Test
    fun isEmulatorFollowsBuild() {
        // Default test Build values must not look like an emulator; a fingerprint starting with
        // "generic" must.
        assertFalse(DeviceUtils.isEmulator())
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys")
        assertTrue(DeviceUtils.isEmulator())
    }

    @Test
    fun networkTypeNamesTheActiveNetwork() {
        // The shadow lets the test set the active NetworkInfo directly; null stands for no network
        // and must give "NONE".
        val manager = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        manager.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        assertEquals("WIFI", DeviceUtils.getNetworkType(activity))

        manager.setActiveNetworkInfo(null)
        assertEquals("NONE", DeviceUtils.getNetworkType(activity))
    }

    @Test
    fun compressLowersQualityUntilItFitsAndRecycles() {
        val random = Random(1)
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // Random pixels with alpha forced fully opaque compress poorly, so a cap of half the
        // quality-100 size forces lower quality.
        for (x in 0 until 200) for (y in 0 until 200) bitmap.setPixel(x, y, random.nextInt() or (0xFF shl 24))
        val full = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }.size()

        // E.g. a 60000-byte encoding at quality 100 sets a 30000-byte cap.
        val jpeg = DeviceUtils.compressBitmap(bitmap, full / 2L, true)

        assertTrue(jpeg.isNotEmpty() && jpeg.size <= full / 2)
        // With recycle true, the source bitmap must end up recycled.
        assertTrue(bitmap.isRecycled)
    }
}
