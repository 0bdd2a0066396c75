/*
 * Receives completion callbacks from the Polyv player and takes no action.
 */
package com.welvozo.dnwx.ui.product.activity

import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2

internal object CompletionListener : IPolyvOnCompletionListener2 {

    override fun onCompletion() {
    }

}
