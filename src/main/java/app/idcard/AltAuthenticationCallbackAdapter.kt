/*
 * Forwards exactly as AuthenticationCallbackAdapter does, adding no behavior of its own.
 */
package app.idcard

import com.hy.trading.user.callback.UserAuthenticationCallback

class AltAuthenticationCallbackAdapter(authenticationCallback: UserAuthenticationCallback) :
    AuthenticationCallbackAdapter(authenticationCallback)
