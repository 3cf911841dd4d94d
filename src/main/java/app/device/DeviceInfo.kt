/*
 * Holds device and app details in one process-wide object and turns some of them into a JSON
 * string for requests. The fields start empty and can be set from outside; toJson fills model, OS
 * version, language and network type on first use and stores them back into the fields. Later
 * calls then reuse the stored values.
 */
package app.device

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import java.util.Locale
import org.json.JSONObject

object DeviceInfo {

    var deviceId: String = ""
    var deviceModel: String = ""
    var networkType: String = ""
    var osVersion: String = ""
    var language: String = ""
    var appVersion: String = ""
    var appChannel: String = ""
    var pushToken: String = ""

    @JvmStatic
    var defaultSequence: Int? = 0
    @JvmStatic
    var sequenceCounter: Int? = 0

    var regionCode: String = ""

    /**
     * Builds JSON with the keys model, id, os, lang and net_type. The model falls back to
     * "BRAND:MODEL", for example "Acme:X1". deviceId is written as it stands, even when empty.
     */
    fun toJson(activity: Activity): String {
        return JSONObject().run {
            if (TextUtils.isEmpty(deviceModel)) {
                deviceModel = "${Build.BRAND}:${Build.MODEL}"
            }
            put("model", deviceModel)
            put("id", deviceId)

            if (TextUtils.isEmpty(osVersion)) {
                osVersion = Build.VERSION.RELEASE
            }
            put("os", osVersion)
            if (TextUtils.isEmpty(language)) {
                language = Locale.getDefault().language
            }
            put("lang", language)
            if (TextUtils.isEmpty(networkType)) {
                // This reads the network type only while the stored value is empty, so it is not
                // refreshed here after the first call.
                networkType = DeviceUtils.getNetworkType(activity)
            }
            put("net_type", networkType)

            toString()
        }
    }

}
