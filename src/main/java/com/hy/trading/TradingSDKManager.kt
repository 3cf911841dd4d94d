/*
 * Entry point the game uses to open the two H5 pop windows and to register the callbacks that the
 * pages' actions reach. Both show methods load the URL, request portrait orientation, and show the
 * window over the activity's decor view at offset 0,0. Each returns its window so the game can
 * answer on it later. The manager also counts successful game logins, which it hands out as a
 * decimal string.
 */
package com.hy.trading

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Gravity
import android.webkit.WebView
import android.widget.PopupWindow
import com.hy.trading.user.callback.BackToSelectRoleCallback
import com.hy.trading.user.callback.BackToSelectServerCallback
import com.hy.trading.user.callback.ScreenshotCallback
import com.hy.trading.user.callback.SecurityZoneCallback
import trading.h5.popup.GoodsShelvesPopWindow
import trading.h5.popup.TradingH5PopWindow

object TradingSDKManager {

    var backToSelectServerCallback: BackToSelectServerCallback? = null
    var backToSelectRoleCallback: BackToSelectRoleCallback? = null
    var screenshotCallback: ScreenshotCallback? = null
    var securityZoneCallback: SecurityZoneCallback? = null

    /**
     * Starts at 0 and only grows: after two calls to onGameLoginSuccess from a fresh start,
     * getGameLoginSuccessTimes returns "2".
     */
    private var gameLoginSuccessTimes = 0

    /** The game calls this after each successful login. */
    fun onGameLoginSuccess() {
        gameLoginSuccessTimes++
    }

    fun getGameLoginSuccessTimes(): String {
        return gameLoginSuccessTimes.toString()
    }

    fun showGoodsShelves(activity: Activity, url: String): GoodsShelvesPopWindow {
        return GoodsShelvesPopWindow(activity).also { show(activity, it, it.mWebView, url) }
    }

    /** The game answers screenshot and security-zone requests on the returned window. */
    fun showTradingH5(activity: Activity, url: String): TradingH5PopWindow {
        return TradingH5PopWindow(activity).also { show(activity, it, it.webView, url) }
    }

    private fun show(activity: Activity, window: PopupWindow, webView: WebView, url: String) {
        webView.loadUrl(url)
        // Portrait is requested on every show, whatever orientation the activity had before.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.showAtLocation(activity.window.decorView, Gravity.NO_GRAVITY, 0, 0)
    }
}
