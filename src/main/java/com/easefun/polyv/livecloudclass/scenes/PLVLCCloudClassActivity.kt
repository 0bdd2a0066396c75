/*
 * Builds the room from the extras that launchLive puts on the intent, shows the note fragment for
 * the node and inserts one learning record. A main-thread ticker then advances the clock and the
 * elapsed seconds once a second and writes both into that record. The ticker runs until onDestroy
 * removes it.
 */
package com.easefun.polyv.livecloudclass.scenes

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.app.utils.TimeUtils
import com.easefun.polyv.livecloudclass.R
import com.easefun.polyv.livecloudclass.modules.note.PolyvNoteFragment
import com.easefun.polyv.livecommon.module.utils.result.PLVLaunchResult
import com.easefun.polyv.livescenes.config.PolyvLiveChannelType
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.bean.LearnRecordsInfo
import com.welletec.baselibs.learnrecord.LearnRecordsHelper
import com.welletec.baselibs.utils.Preference
import kotlinx.android.synthetic.main.plvlc_cloudclass_activity.*

/**
 * The live class room of a live chapter: the channel's stage and the chapter's notes. The time
 * spent here is kept as a learning record of node type 1, on the server clock passed in (seconds).
 */
class PLVLCCloudClassActivity : BaseActivity() {
    private val userCode by Preference("user_code", "")
    // Current time in epoch seconds. It starts from the play time passed in and grows by one on
    // each tick.
    private var clock = 0L
    // Whole seconds spent in the room since it opened, written as the record's duration.
    private var seconds = 0
    private var record: LearnRecordsInfo? = null
    private val handler = Handler(Looper.getMainLooper())
    // Each run reposts itself 1000 ms later on the main looper, so the chain continues until
    // removeCallbacks stops it.
    private val ticker = object : Runnable {
        override fun run() {
            clock++
            seconds++
            record?.let {
                // Rewrites the same record object. After 90 ticks from a start time c, its time
                // formats c + 90 and its seconds are 90.
                LearnRecordsHelper.getInstance(this@PLVLCCloudClassActivity)
                    .updateRecord(it, TimeUtils.formatDateTime(clock), seconds)
            }
            handler.postDelayed(this, 1000)
        }
    }

    override fun layoutId() = R.layout.plvlc_cloudclass_activity

    override fun initView() {
        val nodeId = intent.getStringExtra(NODE_ID) ?: ""
        tv_title.text = intent.getStringExtra(NODE_NAME)
        tv_channel.text = "直播频道 ${intent.getStringExtra(CHANNEL_ID)} · ${intent.getStringExtra(VIEWER_NAME)}"
        iv_back.setOnClickListener { finish() }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_note, PolyvNoteFragment.getInstance(nodeId)).commit()
        // A missing, zero or negative play time falls back to the device clock in seconds, so 0
        // and -5 both use the current time.
        clock = intent.getLongExtra(PLAY_TIME, 0L).takeIf { it > 0 } ?: (System.currentTimeMillis() / 1000)
        // The record is inserted once here with the start time, and every later tick updates this
        // same object.
        record = LearnRecordsInfo(userCode, nodeId, TimeUtils.formatDateTime(clock), 1f, 1, 1).also {
            LearnRecordsHelper.getInstance(this).insertRecord(it)
        }
        // The first tick comes a full second after opening, so seconds counts only completed
        // seconds.
        handler.postDelayed(ticker, 1000)
    }

    override fun onDestroy() {
        // Removing the ticker stops both the count and the record writes. Without this, the
        // handler would keep running and keep the activity alive after it is gone.
        handler.removeCallbacks(ticker)
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "channel_id"
        private const val VIEWER_NAME = "viewer_name"
        private const val NODE_ID = "node_id"
        private const val NODE_NAME = "node_name"
        private const val PLAY_TIME = "play_time"

        /** Opens the room; playTime is the server time in seconds when the chapter was opened. */
        @JvmStatic
        fun launchLive(
            activity: Activity, channelId: String, channelType: PolyvLiveChannelType, viewerId: String,
            viewerName: String, nodeId: String, playTime: Long, nodeName: String
        ): PLVLaunchResult {
            // An empty channel or viewer id returns an error result and starts nothing.
            if (channelId.isEmpty()) return PLVLaunchResult.error("频道号不能为空")
            if (viewerId.isEmpty()) return PLVLaunchResult.error("观看者ID不能为空")
            activity.startActivity(Intent(activity, PLVLCCloudClassActivity::class.java).apply {
                putExtra(CHANNEL_ID, channelId)
                putExtra(VIEWER_NAME, viewerName)
                putExtra(NODE_ID, nodeId)
                putExtra(NODE_NAME, nodeName)
                putExtra(PLAY_TIME, playTime)
            })
            return PLVLaunchResult.success()
        }
    }
}
