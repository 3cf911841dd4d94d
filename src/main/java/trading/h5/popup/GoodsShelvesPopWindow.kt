/*
 * Shows a full-screen, focusable popup whose content is a web view, and exposes a JsBridge object
 * to that page's JavaScript. The constructor first sizes the window and then inflates the layout,
 * so the bridge is attached to the web view before anything can load into it. Bridge methods that
 * close the popup or call TradingSDKManager callbacks post their work to the activity's UI thread.
 * The getters answer on the calling thread, returning device, app and game data as JSON strings or
 * plain values.
 */
package trading.h5.popup

import android.app.Activity
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import com.hy.trading.R
import com.hy.trading.TradingSDKManager
import com.hy.trading.view.widget.CommonWebView
import app.device.AppConfig
import app.device.DeviceInfo
import app.device.DeviceUtils
import org.json.JSONObject

/**
 * 选择商品货架（商店）
 */

class GoodsShelvesPopWindow(var mContext: Activity) : BasePopWindow(), View.OnClickListener {

    lateinit var mWebView: CommonWebView
    val logTag = "GoodsShelvesPopWindow"

    /**
     * Window settings are applied before inflation, and both run once per instance.
     */
    init {
        //配置 showWindow
        configureWindow()
        // 初始化控件
        initView()
    }

    /**
     * @function 初始化控件
     */
    fun initView() {
        // Inflated with a null parent, so the root view's layout params are not applied and the
        // popup's MATCH_PARENT size governs.
        contentView = LayoutInflater.from(mContext)
            .inflate(R.layout.pop_window_goods_shelves, null)
        mWebView = contentView.findViewById(R.id.mWebView)
        mWebView.requestFocus()
        mWebView.isEnabled = true
        // Pages reach the bridge as window.TradingSDKMainPageJs, and only @JavascriptInterface
        // methods are callable, so the private helpers stay hidden from JavaScript.
        mWebView.addJavascriptInterface(JsBridge(), "TradingSDKMainPageJs")
    }

    /**
     * 配置windows
     */
    fun configureWindow() {
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        // Focus lets the web view take key and text input.
        isFocusable = true
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }


    /**
     * 与 WebView 交互的原生方法
     * 所有 JS 调用的方法都通过这个类中的 @JavascriptInterface 注解方法进行调用
     */
    inner class JsBridge {

        /**
         * The callback is nullable, so if none has been registered the params string is silently
         * dropped.
         */
        private fun notifyServerSelected(params: String) {
            TradingSDKManager.backToSelectServerCallback?.selectGameServer(params)
        }

        private fun notifyRoleSelected(params: String) {
            TradingSDKManager.backToSelectRoleCallback?.selectGameRole(params)
        }

        /**
         * WebView 返回到选服界面
         */
        @JavascriptInterface
        fun backToSelectServer(params: String) {
            // JavaScript calls arrive on a WebView worker thread, so the callback is posted to the
            // UI thread.
            mContext.runOnUiThread {
                notifyServerSelected(params)
            }
        }

        /**
         * WebView 返回到选择角色界面
         */
        @JavascriptInterface
        fun backToSelectRole(params: String) {
            mContext.runOnUiThread {
                notifyRoleSelected(params)
            }
        }

        /**
         * WebView 隐藏窗口，并恢复横屏
         */
        private fun dismissWindow(goodsShelvesPopWindow: GoodsShelvesPopWindow) {
            // Calling closeView again after the popup is gone does nothing, and the orientation is
            // reset only when the window was actually showing.
            if (goodsShelvesPopWindow.isShowing) {
                goodsShelvesPopWindow.mContext.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                goodsShelvesPopWindow.dismiss()
            }
        }

        /**
         * 关闭WebView
         */
        @JavascriptInterface
        fun closeView() {
            mContext.runOnUiThread { dismissWindow(this@GoodsShelvesPopWindow) }
        }

        /**
         * 获取版本号
         * param：
         * sdkVersionName：本版 SDK 版本号
         * appVersionName：App 版本号
         */
        @JavascriptInterface
        fun getVersionName(): String {
            // A new object is built on each call, with a fixed SDK version literal and the app
            // version read from DeviceInfo.
            val version = JSONObject()
            version.put("sdkVersionName", "1.4.2")
            version.put("appVersionName", DeviceInfo.appVersion)
            return version.toString()
        }

        /**
         * 获取设备信息
         */
        @JavascriptInterface
        fun getDeviceInfo(): String {
            return DeviceInfo.toJson(mContext)
        }

        /**
         * 获取 App ID
         */
        @JavascriptInterface
        fun getGameAppID(): String {
            val appId = JSONObject()
            appId.put("appId", AppConfig.appId)
            appId.put("appKey", AppConfig.appKey)
            return appId.toString()
        }

        /**
         * 判断设备是否是模拟器
         */
        @JavascriptInterface
        fun isEmulator(): Boolean {
            return DeviceUtils.isEmulator()
        }


        /**
         * 获取游戏信息
         */
        @JavascriptInterface
        fun getGameInfoJson(): String {
            // A null config becomes an empty string, so JavaScript always receives a string.
            val gameInfoJson = AppConfig.gameInfoJson ?: ""
            Log.d(logTag, gameInfoJson)
            return gameInfoJson
        }


        /**
         * 获取登录成功次数
         */
        @JavascriptInterface
        fun getGameLoginSuccessTimes(): String {
            return TradingSDKManager.getGameLoginSuccessTimes()
        }


        /**
         * 获取手机状态栏高度
         */
        @JavascriptInterface
        fun getPhoneStatusBarHeight(): Int {
            return try {
                // A missing resource gives id 0, and getDimensionPixelSize(0) then throws
                // Resources.NotFoundException, so the catch block returns 25 dp converted to
                // pixels.
                val resourceId = mContext.resources
                    .getIdentifier("status_bar_height", "dimen", "android")
                mContext.resources.getDimensionPixelSize(resourceId)
            } catch (e: Exception) {
                e.printStackTrace()
                DeviceUtils.dp2px(25f)
            }
        }


    }


}
