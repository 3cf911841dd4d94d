/*
 * Game hook for returning to role selection; receives the page's argument.
 */
package com.hy.trading.user.callback

fun interface BackToSelectRoleCallback {
    fun selectGameRole(params: String)
}
