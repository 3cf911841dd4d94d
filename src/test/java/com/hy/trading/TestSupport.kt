/*
 * Shared Robolectric helpers: start a set-up Activity, fetch the JavaScript interface a WebView
 * registered under a fixed name, and run the main looper until a condition holds.
 */
package com.hy.trading

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

fun startActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** The bridge object that the window registered, as the H5 page sees it. */
inline fun <reified T> bridgeOf(webView: WebView) =
    shadowOf(webView).getJavascriptInterface("TradingSDKMainPageJs") as T

/** Runs the main looper until [done] holds, for work that comes back to it from another thread. */
fun idleUntil(done: () -> Boolean) {
    // Gives up after ten seconds; each 10 ms round idles the looper so that posted main-thread
    // work runs.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
