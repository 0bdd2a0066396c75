/*
 * Receives seek-complete callbacks from the Polyv player and takes no action.
 */
package com.welvozo.dnwx.ui.product.activity

import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2

internal object SeekCompleteListener : IPolyvOnSeekCompleteListener2 {

    override fun onSeekComplete() {
    }

}
