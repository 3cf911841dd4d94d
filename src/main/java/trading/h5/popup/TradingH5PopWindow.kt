/*
 * Shows a full-screen web page in a popup window and gives the page a JavaScript bridge into the
 * native app. The page calls JsBridge methods on the WebView's bridge thread. Methods that touch
 * views or the activity's orientation switch to the UI thread, and host callbacks in
 * TradingSDKManager run in coroutines. Results that arrive later, such as screenshots,
 * security-zone checks and upload status, go back to the page by evaluating named JavaScript
 * callback functions. The screenshot flow switches the activity to landscape and then back to
 * portrait when notifyScreenshots delivers the result, and closing restores sensor landscape.
 */
package trading.h5.popup

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import app.device.AppConfig
import app.device.DeviceInfo
import app.device.DeviceUtils
import com.hy.trading.R
import com.hy.trading.TradingSDKManager
import com.hy.trading.view.widget.CommonWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import trading.h5.upload.FileUploader

class TradingH5PopWindow(mContext: Activity) : BasePopWindow(), View.OnClickListener {

    val logTag: String = "TradingSDKH5PopWindow"
    /**
     * The host activity is used for inflation, UI-thread dispatch, orientation changes, resources
     * and starting intents.
     */
    var activity: Activity = mContext
    /**
     * Assigned in initView, which the init block runs, so it is set before any other member can be
     * called.
     */
    lateinit var webView: CommonWebView

    init {
        // configureWindow runs before initView, so size and focus are set before the content view
        // is attached.
        configureWindow()
        initView()
    }

    fun configureWindow() {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // A focusable window lets the WebView inside it receive key and text input.
        isFocusable = true
    }

    /**
     * 初始化元素
     */
    fun initView() {
        // Inflated with a null parent, so the window size set in configureWindow governs the
        // layout.
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_window_sdkh5, null)
        webView = contentView.findViewById(R.id.mWebView)
        webView.run {
            requestFocus()
            isEnabled = true
            // Page scripts reach the JsBridge methods through the global object named
            // TradingSDKMainPageJs.
            addJavascriptInterface(JsBridge(), "TradingSDKMainPageJs")
        }
    }

    /**
     * Every id falls into the empty else branch, so clicks have no effect.
     */
    override fun onClick(v: View) {
        when (v.id) {
            else -> {
            }
        }
    }

    fun close() {
        // This guard makes repeated close calls harmless, and a window that is not showing leaves
        // the orientation unchanged.
        if (isShowing) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            dismiss()
        }
    }

    fun notifyScreenshots(screenshotJson: String) {
        activity.runOnUiThread {
            // The page is returned to portrait at the same time the screenshot result is delivered
            // to it.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // Pass the JSON as a properly escaped JS string literal
            webView.evaluateJavascript("javascript:screenshotsCallback(${JSONObject.quote(screenshotJson)})", null)
        }
    }

    fun notifySecurityZone(output: Boolean) {
        activity.runOnUiThread {
            // The Boolean is interpolated as the bare literal true or false, so no quoting is
            // needed.
            webView.evaluateJavascript("javascript:securityZoneCallback($output)", null)
        }
    }

    inner class JsBridge {

        @JavascriptInterface
        fun putFileToAliYun(filePathStr: String, signedUrlStr: String) {
            try {
                Log.d(logTag, "filePathStr=$filePathStr")
                if (TextUtils.isEmpty(filePathStr) || TextUtils.isEmpty(signedUrlStr)) {
                    // Bridge methods run off the UI thread, but evaluateJavascript has to be
                    // called on it, so the callback is posted there.
                    activity.runOnUiThread { webView.evaluateJavascript("javascript:getUploadStatus(false)", null) }
                } else {
                    val file = File(filePathStr)
                    val fileUploader = FileUploader().apply {
                        signedUrl = signedUrlStr
                        listener = UploadListener(this@TradingH5PopWindow)
                    }

                    fileUploader.upload(file)
                }

            } catch (e: Exception) {
                activity.runOnUiThread { webView.evaluateJavascript("javascript:getUploadStatus(false)", null) }
                e.printStackTrace()
            }

        }

        /**
         * 获取app版本号
         */
        @JavascriptInterface
        fun getVersionName(): String {
            val result = JSONObject()
            result.put("sdkVersionName", "1.4.2")
            result.put("appVersionName", DeviceInfo.appVersion)
            return result.toString()
        }

        /**
         * 截屏
         */
        @JavascriptInterface
        fun screenshots() {
            // The orientation is set on Main first, and then the host callback runs on IO. The
            // result arrives later through notifyScreenshots, and with no callback registered the
            // page gets nothing back.
            GlobalScope.launch {
                withContext(Dispatchers.Main) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
                withContext(Dispatchers.IO) {
                    TradingSDKManager.screenshotCallback?.screenshotSuccess()
                }
            }
        }

        /**
         * 是否是模拟器
         */
        @JavascriptInterface
        fun isEmulator(): Boolean {
            return DeviceUtils.isEmulator()
        }

        /**
         * 检测安全区结果
         */
        @JavascriptInterface
        fun checkSecurityZone() {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    // With no registered callback nothing runs, and the page never receives
                    // securityZoneCallback.
                    TradingSDKManager.securityZoneCallback?.isSecurityZone()
                }
            }
        }


        /**
         * 获取通知栏高度
         */
        @JavascriptInterface
        fun getPhoneStatusBarHeight(): Int {
            var result = 0
            try {
                // getIdentifier returns 0 when the dimen is absent, and getDimensionPixelSize then
                // throws. The catch then falls back to 25 dp converted to pixels.
                val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
                result = activity.resources.getDimensionPixelSize(resourceId)
            } catch (e: Exception) {
                e.printStackTrace()
                result = DeviceUtils.dp2px(25.0f)
            }
            return result
        }

        /**
         * 关闭H5
         */
        @JavascriptInterface
        fun closeView() {
            activity.runOnUiThread {
                // Closing is posted to the UI thread because dismiss and orientation changes must
                // happen there.
                this@TradingH5PopWindow.close()
            }
        }

        /**
         * 游戏根据url打开URL
         */
        @JavascriptInterface
        fun gotoBrowser(payUrl: String) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(payUrl)
            // ACTION_VIEW lets the system pick the app that handles the parsed URI.
            activity.startActivity(intent)
        }

        /**
         * 获取游戏Id
         */
        @JavascriptInterface
        fun getGameAppID(): String {
            val result = JSONObject()
            result.put("appId", AppConfig.appId)
            result.put("appKey", AppConfig.appKey)
            return result.toString()
        }

        /**
         * 获取游戏信息
         * @return result
         */
        @JavascriptInterface
        fun getGameInfoJson(): String {
            // A null gameInfoJson becomes an empty string, so the page always receives a String.
            val result = AppConfig.gameInfoJson ?: ""
            Log.d(logTag, result)
            return result
        }

        /**
         * 返回选择区服
         */
        @JavascriptInterface
        fun backToSelectServer(orderInfo: String) {
            activity.runOnUiThread {
                // The popup is closed before the host callback runs, and orderInfo is passed
                // through unchanged.
                this@TradingH5PopWindow.close()
                TradingSDKManager.backToSelectServerCallback?.selectGameServer(orderInfo)
            }
        }

        /**
         * 返回选择角色
         */
        @JavascriptInterface
        fun backToSelectRole(orderInfo: String) {
            activity.runOnUiThread {
                this@TradingH5PopWindow.close()
                // Follows the same order as backToSelectServer: close first, then the role
                // callback with the unchanged orderInfo.
                TradingSDKManager.backToSelectRoleCallback?.selectGameRole(orderInfo)
            }
        }

        /**
         * 获取设备信息
         */
        @JavascriptInterface
        fun getDeviceInfo(): String {
            // The device details are serialized to a JSON string by DeviceInfo using the host
            // activity.
            return DeviceInfo.toJson(activity)
        }
    }
}
