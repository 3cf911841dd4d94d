/*
 * Turns ID-card upload results into the game's authentication callback. A success passes the
 * response body through unchanged, and a failure passes the reason string.
 */
package app.idcard

import app.idcard.e.IdCardUploadCallback
import com.hy.trading.user.callback.UserAuthenticationCallback

open class AuthenticationCallbackAdapter(
    private val authenticationCallback: UserAuthenticationCallback
) : IdCardUploadCallback {

    override fun onSuccess(body: String) = authenticationCallback.onAuthenticationSuccess(body)

    override fun onFailure(reason: String) = authenticationCallback.onAuthenticationFailure(reason)
}
