/*
 * Lambda-friendly hook without arguments; the Boolean answer is sent back separately.
 */
package com.hy.trading.user.callback

/** The game checks and answers with TradingH5PopWindow.notifySecurityZone. */
fun interface SecurityZoneCallback {
    fun isSecurityZone()
}
