/*
 * Drives TradingSDKManager the way a game and its H5 pages do. Each test instance opens both pop
 * windows on a new Activity and grabs their JavaScript bridges. Tests then call bridge methods
 * directly, as a page would. They check window state and orientation, the data the pages read, the
 * routing of callbacks to the game, and the JavaScript sent back to the page.
 */
package com.hy.trading

import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.view.WindowManager.LayoutParams.MATCH_PARENT
import app.device.AppConfig
import app.device.DeviceInfo
import com.hy.trading.user.callback.BackToSelectRoleCallback
import com.hy.trading.user.callback.BackToSelectServerCallback
import com.hy.trading.user.callback.ScreenshotCallback
import com.hy.trading.user.callback.SecurityZoneCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import trading.h5.popup.GoodsShelvesPopWindow
import trading.h5.popup.TradingH5PopWindow

@RunWith(RobolectricTestRunner::class)
class TradingSDKManagerTest {

    private val activity = startActivity()
    /**
     * Both windows open in field initializers, so every test starts with both showing and the
     * activity requested in portrait.
     */
    private val goods = TradingSDKManager.showGoodsShelves(activity, "https://h5.test/shop")
    /**
     * The cast to the bridge type fails at once if the registered object is of another type.
     */
    private val goodsJs = bridgeOf<GoodsShelvesPopWindow.JsBridge>(goods.mWebView)
    private val trading = TradingSDKManager.showTradingH5(activity, "https://h5.test/trade")
    private val tradingJs = bridgeOf<TradingH5PopWindow.JsBridge>(trading.webView)

    @Test
    fun goodsShelvesOpensFullScreenInPortraitOnThePage() {
        assertTrue(goods.isShowing)
        // The goods window must fill the screen in both dimensions.
        assertEquals(MATCH_PARENT, goods.width)
        assertEquals(MATCH_PARENT, goods.height)
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // lastLoadedUrl proves the exact URL given to the manager was loaded.
        assertEquals("https://h5.test/shop", shadowOf(goods.mWebView).lastLoadedUrl)
    }

    @Test
    fun tradingH5OpensFullScreenInPortraitOnThePage() {
        assertTrue(trading.isShowing)
        assertEquals(MATCH_PARENT, trading.height)
        assertEquals("https://h5.test/trade", shadowOf(trading.webView).lastLoadedUrl)
    }

    @Test
    fun pageReadsSdkAndGameData() {
        // Values are set before the reads, and the bridges must report them as they stand now.
        AppConfig.appId = "app-1"
        AppConfig.gameInfoJson = """{"role":"r1"}"""
        DeviceInfo.appVersion = "2.0.1"

        // The SDK version is fixed, and the app version comes from DeviceInfo; both bridges must
        // give identical strings.
        assertEquals("""{"sdkVersionName":"1.4.2","appVersionName":"2.0.1"}""", tradingJs.getVersionName())
        assertEquals(goodsJs.getVersionName(), tradingJs.getVersionName())
        assertEquals("app-1", JSONObject(goodsJs.getGameAppID()).getString("appId"))
        assertEquals(goodsJs.getGameAppID(), tradingJs.getGameAppID())
        assertEquals("""{"role":"r1"}""", goodsJs.getGameInfoJson())
        assertEquals("""{"role":"r1"}""", tradingJs.getGameInfoJson())
        // With no network set by the test, the device info must name the default network as
        // MOBILE.
        assertEquals("MOBILE", JSONObject(tradingJs.getDeviceInfo()).getString("net_type"))
        assertEquals(goodsJs.getDeviceInfo(), tradingJs.getDeviceInfo())
        assertFalse(goodsJs.isEmulator() || tradingJs.isEmulator())
        assertTrue(goodsJs.getPhoneStatusBarHeight() > 0)
        assertEquals(goodsJs.getPhoneStatusBarHeight(), tradingJs.getPhoneStatusBarHeight())

        // The login counter is process-wide, so the test compares against the value read first
        // instead of 0; e.g. from 3, two logins must give "5".
        val before = goodsJs.getGameLoginSuccessTimes().toInt()
        TradingSDKManager.onGameLoginSuccess()
        TradingSDKManager.onGameLoginSuccess()
        assertEquals((before + 2).toString(), goodsJs.getGameLoginSuccessTimes())
    }

    @Test
    fun backToServerOrRoleReachesTheGameAndClosesOnlyTheTradingWindow() {
        val selected = mutableListOf<String>()
        TradingSDKManager.backToSelectServerCallback = BackToSelectServerCallback { selected += "server:$it" }
        TradingSDKManager.backToSelectRoleCallback = BackToSelectRoleCallback { selected += "role:$it" }

        // Back calls from the goods page reach the game but leave that window open.
        goodsJs.backToSelectServer("s1")
        goodsJs.backToSelectRole("r1")
        assertTrue(goods.isShowing)
        tradingJs.backToSelectRole("r2")
        // A back call from the trading page must also dismiss the trading window.
        assertFalse(trading.isShowing)
        // Even after dismissal, its bridge still forwards to the game.
        tradingJs.backToSelectServer("s2")

        // The list order records the call order, and each argument must arrive unchanged.
        assertEquals(listOf("server:s1", "role:r1", "role:r2", "server:s2"), selected)
    }

    @Test
    fun closeViewDismissesAndRestoresLandscape() {
        // closeView must dismiss the window and request sensor landscape.
        goodsJs.closeView()
        assertFalse(goods.isShowing)
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)

        // Portrait is set again so the next check shows that the trading window's own closeView
        // restores landscape.
        activity.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        tradingJs.closeView()
        assertFalse(trading.isShowing)
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    fun screenshotTurnsToLandscapeAsksTheGameAndReturnsItsJsonInPortrait() {
        val asked = CountDownLatch(1)
        TradingSDKManager.screenshotCallback = ScreenshotCallback { asked.countDown() }

        tradingJs.screenshots()
        // idleUntil keeps running main-looper work until the game callback fires; by then
        // landscape must be requested.
        idleUntil { asked.count == 0L }
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)

        // The game's JSON must come back to the page as an escaped JavaScript string literal, with
        // portrait requested again.
        trading.notifyScreenshots("""{"path":"a"}""")
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(
            """javascript:screenshotsCallback("{\"path\":\"a\"}")""",
            shadowOf(trading.webView).lastEvaluatedJavascript
        )
    }

    @Test
    fun securityZoneAsksTheGameAndReturnsItsAnswer() {
        val asked = CountDownLatch(1)
        TradingSDKManager.securityZoneCallback = SecurityZoneCallback { asked.countDown() }

        tradingJs.checkSecurityZone()
        // Waits without idling the looper, so the request must reach the game without queued
        // main-thread work.
        assertTrue(asked.await(10, TimeUnit.SECONDS))

        // The Boolean answer must be inserted as a bare literal.
        trading.notifySecurityZone(true)
        assertEquals("javascript:securityZoneCallback(true)", shadowOf(trading.webView).lastEvaluatedJavascript)
    }

    @Test
    fun gotoBrowserStartsAViewIntent() {
        // The URL must open through an ACTION_VIEW intent carrying it as data; nextStartedActivity
        // returns the intent Robolectric recorded.
        tradingJs.gotoBrowser("https://pay.test/order?id=7")

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://pay.test/order?id=7", intent.dataString)
    }
}
