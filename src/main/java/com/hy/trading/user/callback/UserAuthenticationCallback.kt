/*
 * Game-side outcome of identity authentication: server body on success, reason on failure.
 */
package com.hy.trading.user.callback

interface UserAuthenticationCallback {
    fun onAuthenticationSuccess(result: String)
    fun onAuthenticationFailure(reason: String)
}
