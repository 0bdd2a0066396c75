/*
 * Runs once per tick on the activity's handler and reposts itself every second to follow playback
 * of the product video. While the video plays and trialFlag is 0, it pushes a learning record with
 * the current position. Any other trialFlag does the same until the position reaches the preview
 * limit, and then it pauses and offers the purchase. It reads and writes state kept on the
 * activity, such as learnStartTime and learnRecordKey.
 */
package com.welvozo.dnwx.ui.product.activity

import android.view.View
import com.welletec.baselibs.bean.LearnRecordsInfo
import com.easefun.polyvsdk.video.PolyvVideoView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.order.activity.ConfirmOrderActivity
import com.app.utils.TimeUtils
import com.welvozo.dnwx.view.dialog.ProductBuyTipDialog

internal class PlaybackTimerRunnable(private val activity: ProductDetailActivity) : Runnable {
    override fun run() {
        // A stored start time in seconds moves forward by one each tick. Zero means unset and
        // stays zero.
        if (activity.learnStartTime != 0L) {
            ++activity.learnStartTime
        }
        val playRecord = activity.findViewById<View>(R.id.videoView) as PolyvVideoView
        if (playRecord.isPlaying) {
            if (activity.trialFlag == 0) {
                // Records are saved only once a record id exists.
                if (activity.lastRecordId.isNotEmpty()) {
                    // The key is the formatted start time, or the current time in seconds when no
                    // start time is set.
                    activity.learnRecordKey = if (activity.learnStartTime != 0L) TimeUtils.formatDateTime(activity.learnStartTime) else TimeUtils.formatDateTime(System.currentTimeMillis() / 1000)
                    val info: LearnRecordsInfo = LearnRecordsInfo(activity.userCode, activity.mNodeId, activity.lastRecordId,
                        activity.findViewById<PolyvVideoView>(R.id.videoView).speed, activity.productTab, activity.learnType)
                    // The position is converted from milliseconds to whole seconds. For example,
                    // 95400 ms is sent as 95.
                    activity.learnRecorder?.updateRecord(info, activity.learnRecordKey, activity.findViewById<PolyvVideoView>(R.id.videoView).currentPosition / 1000)
                }
            } else {
                // Preview limit: pause after three minutes and offer the purchase
                if ((activity.findViewById<View>(R.id.videoView) as PolyvVideoView).currentPosition >= 3 * 60 * 1000) {
                    (activity.findViewById<View>(R.id.videoView) as PolyvVideoView).pause()
                    // Pausing makes isPlaying false, so later ticks skip this branch and the
                    // dialog is not shown again until playback resumes.
                    ProductBuyTipDialog.show(activity.supportFragmentManager, "该功能仅供已购学员享有，立即去抢购体验吧！\n如您已购买，请在个人中心里学习~")
                            .callback = { ConfirmOrderActivity.startWithProducts(activity, arrayListOf(activity.productId)) }
                } else {
                    if (activity.lastRecordId.isNotEmpty()) {
                        activity.learnRecordKey = if (activity.learnStartTime != 0L) TimeUtils.formatDateTime(activity.learnStartTime) else TimeUtils.formatDateTime(System.currentTimeMillis() / 1000)
                        val info: LearnRecordsInfo = LearnRecordsInfo(activity.userCode, activity.mNodeId, activity.lastRecordId,
                            activity.findViewById<PolyvVideoView>(R.id.videoView).speed, activity.productTab, activity.learnType)
                        activity.learnRecorder?.updateRecord(info, activity.learnRecordKey, activity.findViewById<PolyvVideoView>(R.id.videoView).currentPosition / 1000)
                    }
                }
            }
        }
        // Reposts whatever the playback state is, so the loop keeps running until its callbacks
        // are removed from the handler.
        activity.handler.postDelayed(this, 1000L)
    }

}
