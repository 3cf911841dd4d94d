/*
 * Game hook for returning to server selection; receives the page's argument.
 */
package com.hy.trading.user.callback

fun interface BackToSelectServerCallback {
    fun selectGameServer(params: String)
}
