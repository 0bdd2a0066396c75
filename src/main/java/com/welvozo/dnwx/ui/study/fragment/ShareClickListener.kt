/*
 * Opens a share popup anchored below the clicked view and, for the one position it handles, shares
 * the course as a WeChat mini-program page whose path carries the fragment's course and node ids.
 */
package com.welvozo.dnwx.ui.study.fragment

import android.app.Activity
import android.view.Gravity
import android.view.View
import com.welvozo.dnwx.view.popwindow.SharePopup
import com.welvozo.dnwx.wxapi.WeChatHelper

internal class ShareClickListener(val enclosingInst: DetailFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val popup = SharePopup.create(enclosingInst.activity as Activity, 2)
        popup.clickListener = { position: Int ->
            when (position) {
                // Only position 8 is handled, and any other selection does nothing. A missing name
                // or intro becomes an empty string.
                8 -> WeChatHelper.shareMiniProgram(enclosingInst.activity as Activity,
                        enclosingInst.courseDetail?.course_name ?: "",
                        enclosingInst.courseDetail?.intro ?: "", enclosingInst.courseImage,
                        "/pages/live/liveDetails/freenLiveDetails?course_id=${enclosingInst.courseId}&node_id=${enclosingInst.nodeId}&liveType=3", false)
            }
        }
        popup.show(v, Gravity.BOTTOM, 0, 0)
    }
}
