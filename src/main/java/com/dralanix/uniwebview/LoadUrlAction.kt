/*
 * Holds a URL as a callable action that loads it into a container's web view, then passes the same
 * view and URL to JSHookAop.
 */
package com.dralanix.uniwebview

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

private class LoadUrlAction(val url: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.apply {
            loadUrl(url)
            JSHookAop.loadUrl(this, url)
        }
    }
}
