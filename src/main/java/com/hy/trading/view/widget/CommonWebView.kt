/*
 * WebView that turns on JavaScript when it is constructed; its (Context, AttributeSet) constructor
 * lets layout inflation create it directly.
 */
package com.hy.trading.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

@SuppressLint("SetJavaScriptEnabled")
class CommonWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
    }
}
