/*
 * Single-method hook the game can pass as a lambda; takes no arguments.
 */
package com.hy.trading.user.callback

/** The game takes a screenshot and answers with TradingH5PopWindow.notifyScreenshots. */
fun interface ScreenshotCallback {
    fun screenshotSuccess()
}
