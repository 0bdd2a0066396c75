/*
 * Plays a course video through the Polyv player and keeps learning records for it, with a tabbed
 * set of course fragments shown below the player. initData reads the launch extras and starts a
 * one-second ticker. initView builds the tabs and binds the player views. It then installs the
 * gesture, network, finish, error and route listeners, wires up screencasting, binds the
 * background play service and starts playback. Each record runs as a segment: setting recordTime
 * and calling insertRecord opens one, and updateRecord with a position extends or closes it.
 * Chapter switches arrive as ChapterList events on the "lb_detail" RxBus tag, including those
 * posted by switchChapter, and lifecycle callbacks hand playback to a background notification or
 * picture-in-picture controls.
 */
package com.welvozo.dnwx.ui.study.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter
import com.welletec.baselibs.bean.LearnRecordsInfo
import com.welletec.baselibs.learnrecord.LearnRecordsHelper
import com.welletec.baselibs.utils.JsonUtils as EncodeUtils
import com.welletec.baselibs.utils.ToastUtils as MessageToaster
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.rxbus.RxBus
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.note.PolyvNoteFragment
import com.easefun.polyvsdk.PolyvBitRate
import com.easefun.polyvsdk.PolyvDownloader
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem
import com.easefun.polyvsdk.marquee.PolyvMarqueeView
import com.easefun.polyvsdk.screencast.PolyvScreencastHelper
import com.easefun.polyvsdk.video.PolyvVideoUtil
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView
import com.easefun.polyvsdk.video.listener.IPolyvOnChangeModeListener
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureDoubleClickListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLongTouchListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoTimeoutListener
import com.example.polyv_sdk.PolyvHelper
import com.example.polyv_sdk.player.PolyvPlayerAudioCoverView
import com.example.polyv_sdk.player.PolyvPlayerLightView
import com.example.polyv_sdk.player.PolyvPlayerMediaController
import com.example.polyv_sdk.player.PolyvPlayerPlayErrorView
import com.example.polyv_sdk.player.PolyvPlayerPlayFinishView
import com.example.polyv_sdk.player.PolyvPlayerPlayRouteView
import com.example.polyv_sdk.player.PolyvPlayerProgressView
import com.example.polyv_sdk.player.PolyvPlayerVolumeView
import com.example.polyv_sdk.service.PolyvBackgroundPlayService
import com.example.polyv_sdk.util.PolyvNetworkDetection
import com.example.polyv_sdk.util.ScreenUtils
import com.example.polyv_sdk.view.PolyvLoadingLayout
import com.example.polyv_sdk.view.PolyvScreencastSearchLayout
import com.example.polyv_sdk.view.PolyvScreencastStatusLayout
import com.example.polyv_sdk.view.PolyvTouchSpeedLayout
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.ui.login.LoginActivity
import com.welvozo.dnwx.ui.study.contract.LookRecordContract
import com.welvozo.dnwx.ui.study.fragment.DetailFragment
import com.welvozo.dnwx.ui.study.fragment.LBChapterFragment
import com.welvozo.dnwx.ui.study.fragment.PlayBackCommentFragment
import com.welvozo.dnwx.ui.study.fragment.PlayBackQuizFragment
import com.welvozo.dnwx.ui.study.mvp.presenter.StudyLBDetailPresenter
import com.app.utils.NetworkUtils
import com.app.utils.TimeUtils
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsDownloader

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_study_lb_detail.*

class StudyLBDetailActivity : BaseActivity(), LookRecordContract.LookRecordView,
    PolyvScreencastSearchLayout.OnPlayChangeListener {

    /**
     * 点击返回键退出
     */
    private var backPressed: Boolean = false

    /**
     * 快进位置
     */
    private var seekPosition: Int = 0

    /**
     * 视频上次倍速
     */
    private var lastSpeed: Float = 0.toFloat()

    /**
     * 获得后台播放服务的服务连接
     */
    private var serviceConnection: ServiceConnection? = null

    /**
     * 获得后台播放服务的binder
     */
    private var backgroundBinder: PolyvBackgroundPlayService.PlayBinder? = null

    /**
     * 当前Activity是否在显示
     */
    private var visible = true

    /**
     * 是否需要恢复播放
     */
    private var needResumeVideo = false

    /**
     * 网络检测工具
     */
    private var networkDetection: PolyvNetworkDetection? = null

    /**
     * 播放优先模式，0:视频，1:音频
     */
    private var priorityMode = 0
    // Passed to every startPlayback call in this class; the prepared listener treats a nonzero
    // value as a specific rate when it checks for a locally cached copy, and zero as "any rate".
    private var bitRate = PolyvBitRate.ziDong.num

    // Play code handed to videoView.setVid; it is replaced by a chapter event (an absent play_code
    // becomes "") and by onNewIntent when that intent carries a VID.
    private var vid = ""
    private var courseName = ""
    private var courseId = ""
    private var courseImg = ""

    // Delegated to Preference under "node_id", so every assignment here is persisted and reads
    // return the stored value. An empty value makes initView, onPlay and the controller's onStart
    // finish the activity instead of recording.
    private var nodeId: String by Preference("node_id", "")
    // Chooses the tab set, the finish-view next/previous behaviour and the last LearnRecordsInfo
    // argument, which is 2 for LIVE and 0 for any other value.
    private var playType = ""
    // Start offset in seconds; the prepared listener seeks to it and may overwrite it with a
    // clamped value.
    private var startTime: Int = 0
    // Seconds value compared against System.currentTimeMillis() / 1000. When nonzero the ticker
    // adds one each second and every record timestamp is built from it instead of the device
    // clock. For example, launched with 1000, the timestamps use 1003 after three ticks; zero
    // stays zero, so the device clock is used.
    private var systemTime: Long = 0L
    // Stays null when courseId is empty, because initTabs only builds the adapter for course
    // playback; finish-view navigation in PLAY_VID mode reads its item 0.
    private var pagerAdapter: BaseFragmentAdapter? = null

    // Start timestamp of the open learning segment. A non-empty value means a segment is open and
    // updates may be written; clearing it ends the segment, so the next play opens a fresh one
    // with insertRecord.
    private var recordTime: String = ""
    // End timestamp handed to updateRecord; it is recomputed just before each update.
    private var lastRecordTime: String = ""
    // Starts at 1. initTabs sets it to 0 when there is no courseId, and initView then hides the
    // controller's course views, so initTabs must run before that check.
    private var recordType = 1

    // Read from Preference; written into every record and shown as the marquee text over the
    // video.
    private val userCode by Preference("user_code", "")
    // An empty token makes a rating tap open the login screen instead of sending the evaluation.
    private val accessToken by Preference("access_token", "")

    // Bound to view_layout. initView sets its height to the screen height, and relayoutVideo
    // switches it to MATCH_PARENT while in picture-in-picture.
    private var videoContainer: RelativeLayout? = null
    private var marqueeView: PolyvMarqueeView? = null//跑马灯
    private var mediaController: PolyvPlayerMediaController? = null//控制器
    private var auxiliaryVideoView: PolyvAuxiliaryVideoView? = null
    private var auxiliaryLoadingProgress: ProgressBar? = null
    private var lightView: PolyvPlayerLightView? = null
    private var volumeView: PolyvPlayerVolumeView? = null
    private var progressView: PolyvPlayerProgressView? = null
    // Shared helper from LearnRecordsHelper.getInstance; every record call goes through ?. so
    // nothing is written before initData has set it.
    private var learnRecordManager: LearnRecordsHelper? = null
    private var touchSpeedLayout: PolyvTouchSpeedLayout? = null
    private var polyvHelper: PolyvHelper? = null

    /*** 音频封面 */
    private var coverView: PolyvPlayerAudioCoverView? = null
    private var downloader: PolyvDownloader? = null

    /*** 源生音频封面 */
    private var sourceCoverView: PolyvPlayerAudioCoverView? = null
    // 加载动画所在布局。
    private var loadingLayout: PolyvLoadingLayout? = null
    // Mobile-data prompt shown over the player while playback is held paused; the prepared
    // listener, the network listener and the media controller all toggle it.
    private var flowPlayLayout: LinearLayout? = null

    // Exists only while the activity is in picture-in-picture; it is created on entry and
    // unregistered and cleared on exit.
    private var mediaControlReceiver: BroadcastReceiver? = null
    private var flowPlayButton: TextView? = null
    private var cancelFlowPlayButton: TextView? = null
    /*** 是否在小窗口中 */
    private var inPictureInPicture: Boolean = false
    // Created at the end of initVideoListeners and attached again by the prepared listener each
    // time the mobile-data prompt is shown.
    private var flowPlayClickListener: View.OnClickListener? = null
    // Created by initTabs for any course playback, but it only appears as a page in the PLAY_VID
    // and LIVE tab sets. The setOnGetImg call in initEvent only takes effect if this field is
    // already set when that call runs.
    private var noteFragment: PolyvNoteFragment? = null
    private var playErrorView: PolyvPlayerPlayErrorView? = null
    private var playFinishView: PolyvPlayerPlayFinishView? = null
    private var playRouteView: PolyvPlayerPlayRouteView? = null
    private var screencastHelper: PolyvScreencastHelper? = null
    private var screencastStatusLayout: PolyvScreencastStatusLayout? = null
    // Portrait and landscape screencast device-search panels; both report playback changes to this
    // activity and share one status layout and helper.
    private var screencastSearchLayout: PolyvScreencastSearchLayout? = null
    private var landScreencastSearchLayout: PolyvScreencastSearchLayout? = null

    /***竖屏投屏搜索 */
    private var screencastIcon: ImageView? = null

    /***横屏投屏搜索 */
    private var landScreencastIcon: ImageView? = null
    // Replay chapter list filled by showZBCourse after start() requests it for LIVE; switchChapter
    // reads it to find the neighbouring chapter.
    private val chapterList = ArrayList<ChapterList>()

    // Created on first use; initData attaches this activity as its view and onDestroy detaches it.
    private val presenter by lazy { StudyLBDetailPresenter() }

    // Built with no looper argument, so it posts to the looper of the thread that creates the
    // activity.
    private val handler = Handler()

    // Reschedules itself every second until onDestroy removes it. While the video is playing and a
    // segment is open, it rewrites the segment end with the current time and position. For
    // example, a currentPosition of 65400 ms is stored as 65 seconds.
    private val progressRunnable = object : Runnable {
        override fun run() {
            // Moves the supplied clock forward in step with real time; a zero clock is left alone
            // so the device time is used instead.
            if (systemTime != 0L) {
                systemTime++
            }

            if (videoView.isPlaying && recordTime.isNotEmpty()) {
                lastRecordTime = TimeUtils.formatDateTime(if (systemTime != 0L) systemTime else System.currentTimeMillis() / 1000)
                val info = LearnRecordsInfo(
                    userCode,
                    nodeId,
                    recordTime,
                    videoView.speed,
                    recordType, if (playType == LIVE) 2 else 0
                )
                learnRecordManager?.updateRecord(
                    info, lastRecordTime, videoView.currentPosition / 1000
                )
            }
            // Reposting at the end of each run keeps exactly one pending tick, since initData
            // posts the first run once.
            handler.postDelayed(this, 1000)
        }
    }


    // Intent keys and play-type values shared by the launchers, initData, onNewIntent and the
    // playType checks.
    companion object Launcher {
        const val VID = "vid"
        const val COURSE_ID = "course_id"
        const val COURSE_NAME = "course_name"
        const val COURSE_IMG = "course_img"
        const val NODE_ID = "node_id"
        const val PLAY_TYPE = "play_type"
        const val LIVE = "live"
        const val FREE = "free"
        const val PLAY_VID = "play_vid"
        const val START_TIME = "start_time"
        const val SYSTEM_TIME = "system_time"

        /**
         * Passing systemTime 0 makes the record timestamps use the device clock.
         */
        fun launch(
            context: Context?, vid: String,
            course_name: String, course_id: String, courseImg: String?, node_id: String,
            play_type: String, startTime: Int = 0, systemTime: Long
        ) {
            // Every argument becomes an extra; initData later turns absent strings into "" and
            // absent numbers into 0.
            val intent = Intent(
                context,
                StudyLBDetailActivity::class.java
            ).apply {
                putExtra(VID, vid)
                putExtra(COURSE_NAME, course_name)
                putExtra(COURSE_ID, course_id)
                putExtra(COURSE_IMG, courseImg)
                putExtra(NODE_ID, node_id)
                putExtra(PLAY_TYPE, play_type)
                putExtra(START_TIME, startTime)
                putExtra(SYSTEM_TIME, systemTime)
            }
            context?.startActivity(intent)
        }

        /**
         * Carries only vid and node id. courseId therefore reads as "", so initTabs hides the tabs
         * and sets recordType 0, and playType is "".
         */
        fun launch(
            context: Context?, vid: String, node_id: String
        ) {
            val intent = Intent(
                context,
                StudyLBDetailActivity::class.java
            ).apply {
                putExtra(VID, vid)
                putExtra(NODE_ID, node_id)
            }
            context?.startActivity(intent)
        }

    }


    // Layout whose synthetic view ids, such as videoView and view_layout, are used directly
    // throughout this class.
    override fun layoutId() = R.layout.activity_study_lb_detail

    // Missing string extras become "" and missing numbers 0, so later code only ever checks for
    // emptiness or zero.
    override fun initData() {
        presenter.attachView(this)
        // Starts the X5 web kernel download only when the kernel can't be loaded and no download
        // is already running.
        if (!QbSdk.canLoadX5(this) && !TbsDownloader.isDownloading())
            TbsDownloader.startDownload(this)
        vid = intent.getStringExtra(VID) ?: ""
        courseName = intent.getStringExtra(COURSE_NAME) ?: ""
        courseId = intent.getStringExtra(COURSE_ID) ?: ""
        courseImg = intent.getStringExtra(COURSE_IMG) ?: ""
        // Writing nodeId goes through Preference, so an intent without NODE_ID stores "" and
        // initView then finishes the activity.
        nodeId = intent.getStringExtra(NODE_ID) ?: ""
        playType = intent.getStringExtra(PLAY_TYPE) ?: ""
        startTime = intent.getIntExtra(START_TIME, 0)
        systemTime = intent.getLongExtra(SYSTEM_TIME, 0L)

        polyvHelper = PolyvHelper.getInstance(this)
        learnRecordManager = LearnRecordsHelper.getInstance(this)
        // The first tick runs one second after initData; from then on the runnable reposts itself.
        handler.postDelayed(progressRunnable, 1000)

    }


    // Registers the chapter-switch handler and the note fragment callbacks.
    override fun initEvent() {

        RxBus.getInstance().register(this, "lb_detail", object : RxBus.EventListener<ChapterList> {
            override fun onEvent(data: ChapterList) {
                // Closes the open segment at the current position before nodeId changes; otherwise
                // the final update would be written under the new node.
                if (recordTime.isNotEmpty()) {
                    var record = 0L
                    if (systemTime != 0L) {
                        record = systemTime
                    } else {
                        record = System.currentTimeMillis() / 1000
                    }
                    lastRecordTime = TimeUtils.formatDateTime(record)
                    val info =
                        LearnRecordsInfo(
                            userCode,
                            nodeId,
                            recordTime,
                            videoView.speed,
                            recordType,
                            if (playType == LIVE) 2 else 0

                        )
                    learnRecordManager?.updateRecord(
                        info, lastRecordTime, videoView.currentPosition / 1000
                    )
                    recordTime = ""
                }
                // Switches to the chosen chapter; a null play_code leaves vid empty.
                nodeId = data.node_id
                vid = data.play_code ?: ""
                val map = HashMap<String, Any>()
                map["guid"] = nodeId
                // Reports a new view of this node to the server, with the node id under "guid"
                // encoded by JsonUtils.
                presenter.requestAddLookRecord(EncodeUtils.encode(map))
                // Reloads at the current bitRate; if a screencast status layout is visible,
                // startPlayback asks for confirmation first.
                startPlayback(vid, bitRate, true, false)
            }
        })

        noteFragment?.setOnGetImg(object : PolyvNoteFragment.OnInterFace {
            override fun onGetImg(isHead: Boolean) {
                // Only a head request gets a screenshot together with the current position in
                // seconds.
                if (isHead) {
                    noteFragment?.let {
                        it.getImgOrTime(videoView.screenshot(), videoView.currentPosition / 1000)
                    }
                }
            }

            // The note gives a time in seconds, so 90 seeks to 90000 ms. Playback is paused before
            // the seek, the mobile-data prompt and finish view are hidden, and then playback
            // starts again.
            override fun onPlayTime(time: Int) {
                if (videoView.isPlaying())
                    videoView.pause()
                videoView.seekTo(time * 1000)
                flowPlayLayout?.visibility = View.GONE
                playFinishView?.hide()
                videoView.start()
            }

        })
    }

    // Applies the status bar style and sets up view_layout as the status bar view.
    override fun initToolBar() {
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setStatusBarView(this, view_layout)
    }

    // Order matters: initTabs sets recordType and noteFragment, bindViews fills the view fields
    // the listeners use through ?., and initNetworkDetection must come before playback because the
    // prepared listener dereferences networkDetection with !!.
    override fun initView() {
        initTabs()
        bindViews()
        initVideoListeners()
        initNetworkDetection(priorityMode)
        initFinishListeners()
        initErrorListeners()
        initRouteListener()
        bindScreencast()
        ScreenUtils.init(this)
        // The player container starts at full screen height; relayoutVideo changes it only in
        // picture-in-picture.
        val lp = videoContainer?.layoutParams
        lp?.height = ScreenUtils.getScreenHeight()
        videoContainer?.layoutParams = lp

        // recordType is 0 only after initTabs saw no courseId, so the course-only controls are
        // hidden for such playback.
        if (recordType == 0) {
            mediaController?.hideCourseViews()
        }

        // Keeps the binder once the service connects; until then backgroundBinder is null and
        // every notification call on it is skipped. Disconnection leaves the last binder in place.
        val connection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                backgroundBinder = iBinder as PolyvBackgroundPlayService.PlayBinder
            }

            override fun onServiceDisconnected(componentName: ComponentName) {

            }
        }
        serviceConnection = connection
        // The service is bound before playback starts so the notification binder can arrive while
        // the video loads.
        PolyvBackgroundPlayService.bindPlayService(this, connection)
        // Playback needs a node id to record against; without one the activity closes.
        if (nodeId.isNotEmpty()) {
            startPlayback(vid, bitRate, true, false)
        } else {
            finish()
        }
        // Controller play/pause/speed callbacks keep the learning segment in step with user
        // actions on the controller.
        mediaController?.setPlayChangeListener(object : PolyvPlayerMediaController.OnPlayChangeListener {
            override fun onStart(index: Int) {
                if (videoView.isPlaying()) {
                    // Opens a segment only if the player is already playing, stamped with the
                    // supplied clock or device time.
                    recordTime = TimeUtils.formatDateTime(if (systemTime != 0L) systemTime else System.currentTimeMillis() / 1000)
                    if (nodeId.isNotEmpty()) {
                        val info = LearnRecordsInfo(
                            userCode, nodeId, recordTime,
                            videoView.speed, recordType, if (playType == LIVE) 2 else 0
                        )
                        learnRecordManager?.insertRecord(info)
                    } else {
                        finish()
                    }
                }
            }

            // Closes the open segment with the controller's reported position, which is in
            // milliseconds; 125000 is stored as 125.
            override fun onPause(position: Int) {
                if (videoView.isPlaying()) {
                    if (recordTime.isNotEmpty()) {
                        lastRecordTime =
                            TimeUtils.formatDateTime(if (systemTime != 0L) systemTime else System.currentTimeMillis() / 1000)
                        val info = LearnRecordsInfo(
                            userCode,
                            nodeId,
                            recordTime,
                            videoView.speed,
                            recordType,
                            if (playType == LIVE) 2 else 0

                        )
                        learnRecordManager?.updateRecord(
                            info, lastRecordTime, position / 1000
                        )
                        recordTime = ""
                    }
                }
            }

            override fun onStop() {

            }

            // A speed change splits the segment: the open one is closed with the new rate, then a
            // new one is opened at the same moment with the player's current speed.
            override fun onSpeedChanged(rate: Float) {
                if (videoView.isPlaying()) {
                    if (recordTime.isNotEmpty()) {
                        lastRecordTime =
                            TimeUtils.formatDateTime(if (systemTime != 0L) systemTime else System.currentTimeMillis() / 1000)
                        val info = LearnRecordsInfo(
                            userCode,
                            nodeId,
                            recordTime,
                            rate,
                            recordType,
                            if (playType == LIVE) 2 else 0
                        )
                        learnRecordManager?.updateRecord(
                            info, lastRecordTime, videoView.currentPosition / 1000
                        )
                    }

                    recordTime = TimeUtils.formatDateTime(if (systemTime != 0L) systemTime else System.currentTimeMillis() / 1000)
                    if (nodeId.isNotEmpty()) {
                        val info = LearnRecordsInfo(
                            userCode, nodeId, recordTime, videoView.speed,
                            recordType, if (playType == LIVE) 2 else 0
                        )
                        learnRecordManager?.insertRecord(info)
                    } else {
                        finish()
                    }

                }
            }

        })

    }

    // Presenter errors are shown as a toast; errorCode is not used.
    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.show(this, msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    // Posts the "comment" tag on RxBus so listeners for that tag can react to the new rating.
    override fun evaluateCourseSuccess(msg: String) {
        MessageToaster.showSuccess("感谢您的评分~")
        RxBus.getInstance().postTag("comment")
    }


    // Only extras present in the new intent replace the current values. Playback restarts only
    // when both VID and NODE_ID are non-empty, in which case initView runs again and start()
    // reports the view.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.getStringExtra(VID)?.let {
            vid = it
        }
        intent?.getStringExtra(COURSE_ID)?.let {
            courseId = it
        }

        intent?.getStringExtra(NODE_ID)?.let {
            nodeId = it
        }

        intent?.getStringExtra(PLAY_TYPE)?.let {
            playType = it
        }
        if (intent?.getStringExtra(VID).isNullOrEmpty() || intent?.getStringExtra(NODE_ID)
                .isNullOrEmpty()
        ) {
        } else {
            initView()
            start()
        }
    }

    // Both branches clear the fullscreen flag; API 16 and above also resets systemUiVisibility to
    // 0 before the status bar style is applied again.
    @SuppressLint("ObsoleteSdkInt")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (Build.VERSION.SDK_INT < 16) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            val decorView = window.decorView
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            decorView.systemUiVisibility = 0
        }
        StatusBarHelper.setStatusBar(this)
    }


    // Outside picture-in-picture, a visible activity left by anything other than the back key
    // shows the background playback notification. Otherwise the player is told of the stop and
    // whether to resume is remembered for onResume.
    @RequiresApi(24)
    override fun onStop() {
        super.onStop()
        mediaController!!.onActivityStop()
        if (!isInPipMode) {
            if (visible && !inPictureInPicture) {
                // 退到后台时显示后台播放通知
                if (backgroundBinder != null && !backPressed) {
                    backgroundBinder!!.start(
                        "正在后台播放视频",
                        "点击进入播放页面",
                        R.mipmap.ic_launcher,
                        StudyLBDetailActivity::class.java
                    )
                }
            } else {
                needResumeVideo = videoView.onActivityStop()
            }
        }
        ScreenUtils.onStop(this, StudyLBDetailActivity::class.java.name, isInPipMode)
    }

    // Entering picture-in-picture registers a receiver for "media_control" broadcasts, watches the
    // container layout and shows the small-window notification. Leaving undoes all three.
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration?
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        inPictureInPicture = isInPictureInPictureMode
        if (isInPictureInPictureMode) {
            mediaControlReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    // Broadcasts are ignored unless the player is in a playback state or completed
                    // with an exception; control_type 1 starts, 2 pauses and any other value does
                    // nothing.
                    if (intent == null || intent.action != "media_control")
                        return
                    if (!videoView.isInPlaybackState && !videoView.isExceptionCompleted) {
                        return
                    }
                    when (intent.getIntExtra("control_type", 0)) {
                        1 -> videoView.start()
                        2 -> videoView.pause()
                        else -> {
                        }
                    }
                }
            }

            videoContainer?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
            registerReceiver(mediaControlReceiver, IntentFilter("media_control"))
            backgroundBinder?.start(
                "正在小窗播放视频",
                "点击进入播放页面",
                R.mipmap.ic_launcher,
                StudyLBDetailActivity::class.java
            )
        } else {
            mediaControlReceiver?.let {
                unregisterReceiver(it)
                mediaControlReceiver = null
            }
            backgroundBinder?.stop()
            videoContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    // Kept in a field so the same instance can be both added and removed from the container's view
    // tree observer.
    private var globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { relayoutVideo() }

    // Runs on each global layout while registered. It only acts when the container is exactly
    // screen height and the activity is in picture-in-picture, and then sets the height to
    // MATCH_PARENT so the video fills the small window. The cast requires the container's parent
    // to be a LinearLayout.
    @SuppressLint("NewApi")
    private fun relayoutVideo() {
        if (videoContainer?.height != ScreenUtils.getScreenHeight() || !isInPipMode) {
            return
        }
        val lp = videoContainer?.layoutParams as LinearLayout.LayoutParams
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        videoContainer?.layoutParams = lp
    }

    // Always false below API 26, where isInPictureInPictureMode is not called.
    private val isInPipMode: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isInPictureInPictureMode
        } else false

    // Outside picture-in-picture, a hidden activity resumes the player only if onStop recorded the
    // need, while a visible one removes the background notification. The controller is resumed in
    // every case.
    override fun onResume() {
        super.onResume()
        if (!isInPipMode) {
            if (!visible) {
                if (needResumeVideo) {
                    videoView.onActivityResume()
                }
            } else {
                backgroundBinder?.stop()
            }
        }
        mediaController?.resume()
    }

    // Only onRestart and setActivityVisible change the visible flag.
    override fun onRestart() {
        super.onRestart()
        visible = true
    }

    // The bus listener and the ticker go first so no record update runs against a destroyed
    // player. unbindService needs serviceConnection set, which only initView does.
    override fun onDestroy() {
        RxBus.getInstance().unregister(this)
        handler.removeCallbacks(progressRunnable)
        super.onDestroy()
        presenter.detachView()
        videoView.destroy()
        coverView?.hide()
        mediaController?.release()
        screencastSearchLayout?.setPlayChangeListener(null)
        landScreencastSearchLayout?.setPlayChangeListener(null)
        screencastSearchLayout?.destroy()
        landScreencastSearchLayout?.destroy()
        screencastHelper?.release()
        screencastHelper = null
        networkDetection?.destroy()
        backgroundBinder?.stop()
        unbindService(serviceConnection!!)
        downloader?.setPolyvDownloadProressListener2(null)
    }

    // The back key first closes an open search panel, is swallowed while the controller is locked,
    // then leaves fullscreen; only after all three may it close the activity.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (screencastSearchLayout?.visibility == View.VISIBLE) {
                screencastSearchLayout?.hide(true)
                return true
            } else if (landScreencastSearchLayout?.visibility == View.VISIBLE) {
                landScreencastSearchLayout?.hide(true)
                return true
            }
            if (mediaController != null) {
                if (mediaController!!.isLocked()) {
                    return true
                }
            }
            if (mediaController != null) {
                if (mediaController!!.isFullScreen()) {
                    mediaController!!.exitFullScreen()
                    return true
                }
            }
            // Marks an exit by back key so onStop doesn't show the background playback
            // notification.
            backPressed = true
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && screencastStatusLayout != null && screencastStatusLayout?.visibility == View.VISIBLE) {
            // While screencasting, the volume keys adjust the receiving device through the helper
            // instead of the phone.
            screencastHelper?.voulumeDown()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && screencastStatusLayout != null && screencastStatusLayout?.visibility == View.VISIBLE) {
            screencastHelper?.voulumeUp()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * 开始播放
     *
     * @param vid        要播放的vid
     * @param bitrate    播放的码率
     * @param playImmediately 是否立即播放
     */
    private fun startPlayback(
        vid: String,
        bitrate: Int,
        playImmediately: Boolean,
        playNext: Boolean
    ) {
        // While screencasting, switching videos needs confirmation; showSwitchDialog calls back
        // into this method once the user accepts.
        if (screencastStatusLayout != null && screencastStatusLayout?.visibility == View.VISIBLE) {
            showSwitchDialog(vid, bitrate, playImmediately, playNext)
            return
        }
        // Casting controls are hidden when the player disallows screen capture.
        if (videoView.isDisableScreenCAP) {
            screencastIcon?.visibility = View.GONE
            landScreencastIcon?.visibility = View.GONE
        }
        // Releases the previous video and hides every overlay so nothing from it stays on screen
        // during loading.
        videoView.release()
        mediaController?.hide()
        playFinishView?.hide()
        playErrorView?.hide()
        mediaController?.reset()
        auxiliaryVideoView?.hide()
        loadingLayout?.visibility = View.GONE
        flowPlayLayout?.visibility = View.GONE
        auxiliaryLoadingProgress?.visibility = View.GONE
        progressView?.hide()
        sourceCoverView?.hide()

        // 0 selects video and 1 audio; any other value leaves the player's mode unchanged.
        if (this.priorityMode == 0) {
            videoView.setPriorityMode("video")
        } else if (1 == priorityMode) {
            videoView.setPriorityMode("audio")
        }
        // With playImmediately false, only the reset and mode change happen and no video is
        // loaded.
        if (playImmediately) {
            videoView.setVid(vid, bitrate, playNext)
        }
        // The audio cover is hidden only when the player ends up in video mode.
        if ("video" == videoView.priorityMode) {
            coverView?.hide()
        }
    }

    /**
     * 初始化绑定视频播放器
     */
    private fun bindViews() {
        // Copies the synthetic layout views into fields so later code can use them through ?.; the
        // finish view is only bound for course playback, so its listeners and show calls do
        // nothing without a courseId.
        videoContainer = view_layout
        mediaController = polyv_player_media_controller
        auxiliaryVideoView = polyv_auxiliary_video_view
        auxiliaryLoadingProgress = auxiliary_loading_progress
        progressView = polyv_player_progress_view
        loadingLayout = loading_layout
        lightView = polyv_player_light_view
        volumeView = polyv_player_volume_view
        touchSpeedLayout = polyv_player_touch_speed_layout
        flowPlayLayout = flow_play_layout
        flowPlayButton = flow_play_button
        cancelFlowPlayButton = cancel_flow_play_button
        marqueeView = polyv_marquee_view
        playErrorView = polyv_player_play_error_view
        if (courseId.isNotEmpty()) {
            playFinishView = polyv_player_play_finish_view
        }
        playRouteView = polyv_player_play_route_view
        coverView = polyv_cover_view
        sourceCoverView = polyv_source_audio_cover
        screencastSearchLayout = polyv_fl_screencast_search
        landScreencastSearchLayout = polyv_fl_screencast_search_land
        screencastStatusLayout = polyv_fl_screencast_status
        screencastIcon = mediaController?.findViewById(R.id.iv_screencast_search)
        landScreencastIcon = mediaController?.findViewById(R.id.iv_screencast_search_land)
        mediaController?.setParentView(videoContainer)
        mediaController?.setAudioCoverView(coverView)
        // The buffering indicators are dereferenced with !!, so both views must be present in the
        // layout.
        auxiliaryVideoView?.setPlayerBufferingIndicator(auxiliaryLoadingProgress!!)
        videoView.setMediaController(mediaController)
        videoView.setAuxiliaryVideoView(auxiliaryVideoView)
        videoView.setPlayerBufferingIndicator(loadingLayout!!)
        loadingLayout?.bindVideoView(videoView)
        progressView?.hide()
        // Overlays userCode on the video as a marquee; the builder values are passed as they
        // stand.
        videoView.setMarqueeView(
            marqueeView, PolyvMarqueeItem()
                .setStyle(1)
                .setDuration(20000)
                .setText(userCode)
                .setSize(14)
                .setColor(Color.WHITE)
                .setTextAlpha(50)
                .setInterval(1000)
                .setLifeTime(1000)
                .setTweenTime(1000)
                .setHasStroke(false)
                .setBlurStroke(false)
                .setStrokeWidth(0)
                .setStrokeColor(Color.MAGENTA)
                .setReappearTime(3000)
                .setStrokeAlpha(70)
        )
    }

    // Reports the visible flag used by onStop and onResume to choose between notification and
    // player stop.
    fun isActivityVisible(): Boolean {
        return visible
    }

    // Outside callers flip the visible flag that onStop and onResume read.
    fun setActivityVisible(visible: Boolean) {
        this.visible = visible
    }


    // Retry reloads the same vid at the current bitRate; the route button opens the route picker
    // for this player.
    private fun initErrorListeners() {
        playErrorView?.setRetryPlayListener(object : PolyvPlayerPlayErrorView.RetryPlayListener {
            override fun onRetry() {
                startPlayback(vid, bitRate, true, false)
            }
        })
        playErrorView?.setShowRouteViewListener(object : PolyvPlayerPlayErrorView.ShowRouteViewListener {
            override fun onShow() {
                playRouteView?.show(videoView)
            }
        })
    }

    // Finish-view buttons act on playType: PLAY_VID delegates to the chapter fragment at page 0,
    // LIVE calls switchChapter, FREE shows a toast, and any other playType does nothing.
    private fun initFinishListeners() {
        playFinishView?.setFinishPlayListener(object : PolyvPlayerPlayFinishView.FinishPlayListener {

            override fun onNext() {

                when (playType) {
                    PLAY_VID -> {
                        pagerAdapter?.let {
                            val fragment = it.getItem(0)
                            if (fragment is LBChapterFragment) {
                                fragment.navigate("next")
                            }
                        }
                    }
                    LIVE -> {
                        switchChapter("prev")
                    }
                    FREE -> {
                        MessageToaster.show("已经是最后一集啦")
                    }
                }
            }

            override fun onPrevious() {
                when (playType) {
                    PLAY_VID -> {
                        pagerAdapter?.let {
                            val fragment = it.getItem(0)
                            if (fragment is LBChapterFragment) {
                                fragment.navigate("prev")
                            }
                        }
                    }
                    LIVE -> {
                        switchChapter("next")
                    }

                    FREE -> {
                        MessageToaster.show("已经是第一集啦")
                    }

                }
            }

            // Replaying counts as a new view, so the look record is reported again.
            override fun onReplay() {
                videoView.start()
                playFinishView?.hide()
                val map = HashMap<String, Any>()
                map["guid"] = nodeId
                presenter.requestAddLookRecord(EncodeUtils.encode(map))
            }

            // In fullscreen, close only leaves fullscreen; a second tap finishes the activity.
            override fun onClose() {
                if (mediaController != null) {
                    if (mediaController!!.isFullScreen()) {
                        mediaController!!.exitFullScreen()
                        return
                    }
                }
                finish()
            }

            // Without a token, the user is sent to log in and this screen closes. Otherwise level
            // 1 and level 3 each get their own label and every other level gets the third label,
            // with the numeric level sent alongside.
            override fun onEvaluate(level: Int) {
                if (accessToken.isEmpty()) {
                    LoginActivity.start(this@StudyLBDetailActivity)
                    finish()
                } else {
                    presenter.requestEvaluate(
                        nodeId,
                        if (level == 1) "很差" else if (level == 3) "一般" else "很好", level
                    )
                }
            }
        })
    }

    // Configures the player and installs every playback and gesture callback; it must run after
    // bindViews because the callbacks use the bound views.
    @SuppressLint("SetTextI18n")
    private fun initVideoListeners() {
        videoView.setOpenTeaser(true)
        videoView.isOpenTeaserWhenLocalPlay = true

        videoView.isOpenQuestion = true
        videoView.isOpenMarquee = true
        videoView.setOpenPreload(true, 2)
        videoView.setAutoContinue(true)
        videoView.setNeedGestureDetector(true)

        videoView.setSeekType(0)

        videoView.setLoadTimeoutSecond(false, 60)//加载超时
        videoView.setBufferTimeoutSecond(false, 30)
        videoView.disableScreenCAP(this, false)
        // A start time at or past the end is clamped to five seconds before the end. For example,
        // startTime 700 with a duration of 600000 ms gives 700000 >= 600000, so startTime becomes
        // 595 and the seek goes to 595000.
        videoView.setOnPreparedListener(IPolyvOnPreparedListener2 {
            if (startTime > 0) {
                if (startTime * 1000 >= videoView.duration) {
                    //如果起始时间不小于视频总时长，则拖到末尾前5秒的地方
                    startTime = videoView.duration / 1000 - 5
                }
                videoView.seekTo(startTime * 1000)
            }

            // 按码率估算流量播放的大小
            val bitRate = videoView.bitRate
            // Estimates the size shown on the mobile-data button from the rate tier: tier 1 uses
            // 400, tier 2 900 and any other tier 1500. For a 600-second video at tier 2 that is
            // 600 * 900 / 8 = 67500, and integer division by 1024 gives 65.
            val bitrateBps = if (bitRate == 1) {
                400
            } else if (bitRate == 2) {
                900
            } else {
                1500
            }
            val fileSizeByte = videoView.duration / 1000 * bitrateBps / 8
            val fileSizeMegaByte = fileSizeByte / 1024
            // networkDetection is dereferenced with !!, so initNetworkDetection must have run
            // before any video is prepared.
            if (networkDetection!!.isMobileType()) {
                if (!networkDetection!!.isAllowMobile()) {
                    // 没有本地缓存时提示流量播放
                    var flag = false
                    if (this.priorityMode == 0) {
                        if (this@StudyLBDetailActivity.bitRate != 0) {
                            if (!PolyvVideoUtil.validateLocalVideo(vid, this@StudyLBDetailActivity.bitRate).hasLocalVideo()) {
                                flag = true
                            }
                        } else if (!PolyvVideoUtil.validateLocalVideo(vid).hasLocalVideo()) {
                            flag = true
                        }
                    } else {
                        if (this@StudyLBDetailActivity.bitRate != 0) {
                            if (PolyvVideoUtil.validateMP3Audio(
                                    vid,
                                    this@StudyLBDetailActivity.bitRate
                                ) == null && !PolyvVideoUtil.validateLocalVideo(vid, this@StudyLBDetailActivity.bitRate)
                                    .hasLocalVideo()
                            ) {
                                flag = true
                            }
                        } else {
                            if (PolyvVideoUtil.validateMP3Audio(vid)!!.size() == 0 && !PolyvVideoUtil.validateLocalVideo(
                                    vid
                                ).hasLocalVideo()
                            ) {
                                flag = true
                            }
                        }
                    }
                    // Holds playback paused behind the prompt with the cancel button hidden, so
                    // the user must accept mobile data to continue.
                    if (flag) {
                        flowPlayButton?.text = "流量播放(" + fileSizeMegaByte.toString() + "MB)"
                        flowPlayButton?.setOnClickListener(flowPlayClickListener)
                        flowPlayLayout?.visibility = View.VISIBLE
                        cancelFlowPlayButton?.visibility = View.GONE
                        videoView.pause()
                    }
                }
            }
            // An MP3 source gets the audio cover; any other source hides it.
            if (videoView.video != null && videoView.video!!.isMp3Source) {
                sourceCoverView?.show(videoView)
            } else {
                sourceCoverView?.hide()
            }
            mediaController?.onPrepared()
            progressView?.setViewMaxValue(videoView.duration)
        })
        videoView.setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 { errorReason ->
            playErrorView?.show(errorReason, videoView)
            true
        })
        videoView.setOnCompletionListener(IPolyvOnCompletionListener2 {

        })
        videoView.setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 {

        })
        // Code 701 turns on the loading state of the touch speed overlay and 702 turns it off.
        videoView.setOnInfoListener(IPolyvOnInfoListener2 { what, extra ->
            if (what == 701) {
                touchSpeedLayout?.setLoading(true)
            } else if (what == 702) {
                touchSpeedLayout?.setLoading(false)
            }
            true
        })
        videoView.setOnPlayPauseListener(object : IPolyvOnPlayPauseListener {

            // Completion closes the segment at the full duration in seconds. Unlike the other
            // closers it doesn't check for an open segment first, then clears it and shows the
            // finish view.
            override fun onCompletion() {
                coverView?.stopAnim()
                mediaController?.updatePlayButton(R.drawable.polyv_btn_play_port, "pause", 1, 1)
                lastRecordTime = TimeUtils.formatDateTime(if (systemTime != 0L) systemTime else System.currentTimeMillis() / 1000)
                val detail =
                    LearnRecordsInfo(
                        userCode,
                        nodeId,
                        recordTime,
                        videoView.speed,
                        recordType,
                        if (playType == LIVE) 2 else 0
                    )

                learnRecordManager?.updateRecord(
                    detail, lastRecordTime, videoView.duration / 1000
                )
                recordTime = ""
                playFinishView?.show()
            }

            // Pausing closes the open segment at the current position, so the ticker stops writing
            // until the next play opens another.
            override fun onPause() {
                coverView?.stopAnim()
                mediaController?.updatePlayButton(R.drawable.polyv_btn_play_port, "pause", 1, 1)

                if (recordTime.isNotEmpty()) {
                    var record = 0L
                    if (systemTime != 0L) {
                        record = systemTime
                    } else {
                        record = System.currentTimeMillis() / 1000
                    }
                    lastRecordTime = TimeUtils.formatDateTime(record)
                    val info =
                        LearnRecordsInfo(
                            userCode,
                            nodeId,
                            recordTime,
                            videoView.speed,
                            recordType, if (playType == LIVE) 2 else 0
                        )
                    learnRecordManager?.updateRecord(
                        info,
                        lastRecordTime,
                        videoView.currentPosition / 1000
                    )
                    recordTime = ""
                }
            }

            // Each play drops any open segment and opens a fresh one with insertRecord, but only
            // if the player reports it is playing; an empty nodeId finishes the activity instead.
            override fun onPlay() {
                coverView?.startAnim()
                mediaController?.updatePlayButton(R.drawable.polyv_btn_pause_port, "start", 2, 2)
                recordTime = ""
                if (nodeId.isNotEmpty()) {
                    if (videoView.isPlaying) {
                        recordTime = TimeUtils.formatDateTime(if (systemTime != 0L) systemTime else System.currentTimeMillis() / 1000)
                        val info = LearnRecordsInfo(
                            userCode, nodeId, recordTime,
                            videoView.speed,
                            recordType, if (playType == LIVE) 2 else 0
                        )
                        learnRecordManager?.insertRecord(info)
                    }
                } else {
                    finish()
                }
            }
        })
        // Passes player mode changes to the audio cover so it can match the current mode.
        videoView.setOnChangeModeListener(IPolyvOnChangeModeListener { mode -> coverView?.onChangeMode(videoView, mode) })
        videoView.setOnVideoTimeoutListener(IPolyvOnVideoTimeoutListener { _, _ ->
        })
        videoView.setOnVideoStatusListener(IPolyvOnVideoStatusListener { _ ->
        })


        // Left-side gestures step brightness by 5 within 0 to 100, and right-side gestures step
        // volume by 10 within the same range; brightness 97 plus 5 gives 100. Every gesture is
        // ignored while the controller is locked.
        videoView.setOnGestureLeftUpListener(object : IPolyvOnGestureLeftUpListener {
            override fun callback(viewWidth: Boolean, slideLength: Boolean) {
                if (mediaController!!.isLocked()) {
                    return
                }
                var newProgress = videoView.getBrightness(this@StudyLBDetailActivity) + 5
                if (newProgress > 100) newProgress = 100
                videoView.setBrightness(this@StudyLBDetailActivity, newProgress)
                lightView?.setLightValue(newProgress, slideLength)
            }
        })
        videoView.setOnGestureLeftDownListener(object : IPolyvOnGestureLeftDownListener {
            override fun callback(viewWidth: Boolean, slideLength: Boolean) {
                if (mediaController!!.isLocked()) {
                    return
                }
                var newProgress = videoView.getBrightness(this@StudyLBDetailActivity) - 5
                if (newProgress < 0) newProgress = 0
                videoView.setBrightness(this@StudyLBDetailActivity, newProgress)
                lightView?.setLightValue(newProgress, slideLength)
            }
        })
        videoView.setOnGestureRightUpListener(object : IPolyvOnGestureRightUpListener {
            override fun callback(viewWidth: Boolean, slideLength: Boolean) {
                if (mediaController!!.isLocked()) {
                    return
                }
                var newProgress = videoView.getVolume() + 10
                if (newProgress > 100) newProgress = 100
                videoView.setVolume(newProgress)
                volumeView?.setVolumeValue(newProgress, slideLength)
            }
        })
        videoView.setOnGestureRightDownListener(object : IPolyvOnGestureRightDownListener {
            override fun callback(viewWidth: Boolean, slideLength: Boolean) {
                if (mediaController!!.isLocked()) {
                    return
                }
                var newProgress = videoView.getVolume() - 10
                if (newProgress < 0) newProgress = 0
                videoView.setVolume(newProgress)
                volumeView?.setVolumeValue(newProgress, slideLength)
            }
        })
        // seekPosition 0 means no swipe is in progress, so the first callback captures the current
        // position. Each callback moves it back effectiveWidth * 1000 ms and pins it at -1 rather
        // than 0 so it isn't captured again. For example, starting at 30000, widths 10 and 25 give
        // 20000 and then -1. At the end a negative value seeks to 0.
        videoView.setOnGestureSwipeLeftListener(object : IPolyvOnGestureSwipeLeftListener {
            override fun callback(
                fromStart: Boolean,
                effectiveWidth: Int,
                swipeEnd: Boolean
            ) {
                if (mediaController!!.isLocked()) {
                    return
                }
                mediaController!!.onSwipe()
                if (seekPosition == 0) {
                    seekPosition = videoView.currentPosition//记录起始位置
                }
                if (swipeEnd) {
                    //滑动结束跳转到指定位置
                    if (seekPosition < 0) seekPosition = 0
                    // The seek happens only if the controller allows a drag to that position; a
                    // completed video is started again after the seek.
                    if (mediaController!!.canDragSeek(seekPosition)) {
                        videoView.seekTo(seekPosition)
                        if (videoView.isCompletedState) {
                            videoView.start()
                        }
                    }

                    // Reset so the next swipe captures a fresh starting position.
                    seekPosition = 0
                } else {
                    //滑动中
                    val swipePer = 1000
                    seekPosition -= effectiveWidth * swipePer
                    if (seekPosition <= 0) seekPosition = -1
                }
                //滑动提示
                progressView!!.setProgress(
                    seekPosition,
                    videoView.duration,
                    swipeEnd,
                    false
                )
            }
        })

        // Mirrors the left swipe but moves forward and clamps to the duration. A completed video
        // is only sought and restarted when the target is short of the end, so a swipe to the very
        // end leaves it finished.
        videoView.setOnGestureSwipeRightListener(object : IPolyvOnGestureSwipeRightListener {
            override fun callback(
                fromStart: Boolean,
                effectiveWidth: Int,
                swipeEnd: Boolean
            ) {
                if (mediaController!!.isLocked()) {
                    return
                }
                mediaController?.onSwipe()
                if (seekPosition == 0) {
                    seekPosition = videoView.currentPosition//记录起始位置
                }
                if (swipeEnd) {
                    //滑动结束跳转到指定位置
                    if (seekPosition > videoView.duration) seekPosition = videoView.duration
                    if (mediaController!!.canDragSeek(seekPosition)) {
                        if (!videoView.isCompletedState) {
                            videoView.seekTo(seekPosition)
                        } else if (videoView.isCompletedState && seekPosition != videoView.duration) {
                            videoView.seekTo(seekPosition)
                            videoView.start()
                        }
                    }

                    seekPosition = 0
                } else {
                    //滑动中
                    val swipePer = 1000
                    seekPosition += effectiveWidth * swipePer
                    if (seekPosition > videoView.duration) seekPosition = videoView.duration
                }
                //滑动提示
                progressView?.setProgress(seekPosition, videoView.duration, swipeEnd, true)
            }
        })
        //设置单击手势触发事件
        videoView.setOnGestureClickListener(object : IPolyvOnGestureClickListener {
            // A single tap toggles the controller, but only while a video is loaded or has ended
            // with an exception.
            override fun callback(playerStatus: Boolean, function: Boolean) {
                if (videoView.isInPlaybackState || videoView.isExceptionCompleted) {
                    if (mediaController != null) {
                        if (mediaController!!.isShowing()) {
                            mediaController?.hide()
                        } else {
                            mediaController?.show()
                        }
                    }
                }
            }
        })
        //设置双击手势触发事件
        videoView.setOnGestureDoubleClickListener(object : IPolyvOnGestureDoubleClickListener {
            // A double tap toggles play and pause under the same state check, unless the
            // controller is locked.
            override fun callback() {
                if (videoView.isInPlaybackState || videoView.isExceptionCompleted) {
                    if (mediaController != null) {
                        if (!mediaController!!.isLocked()) {
                            mediaController!!.playOrPause()
                        }
                    }
                }
            }
        })
        //设置长按手势事件
        videoView.setOnGestureLongTouchListener(object : IPolyvOnGestureLongTouchListener {
            // Holding doubles the speed when the current speed is below 2, the video is playing
            // and the controller is unlocked. Releasing always restores the speed saved at press
            // time and passes it to the speed view times ten, so 1.5 becomes 15.
            override fun callback(
                inLeft: Boolean,
                fingerDown: Boolean,
                playerStatusNeedRecover: Boolean
            ) {
                if (fingerDown) {
                    //长按2倍速播放
                    lastSpeed = videoView.speed
                    if (lastSpeed < 2 && videoView.isPlaying && !mediaController!!.isLocked()) {
                        videoView.speed = 2f
                        touchSpeedLayout?.show()
                    }
                } else {
                    //松手恢复倍速播放
                    videoView.speed = lastSpeed
                    mediaController?.updateSpeedView((lastSpeed * 10).toInt())
                    touchSpeedLayout?.hide()
                }
            }
        })

        // Accepting mobile data tells the detector it is allowed, so later network changes don't
        // pause again. Cancel only hides the prompt and plays without recording that choice.
        flowPlayClickListener = View.OnClickListener {
            networkDetection?.allowMobile()
            flowPlayLayout?.visibility = View.GONE
            videoView.start()
        }
        flowPlayButton?.setOnClickListener(flowPlayClickListener)
        cancelFlowPlayButton?.setOnClickListener {
            flowPlayLayout?.visibility = View.GONE
            videoView.start()
        }
    }


    /**
     * 初始化检查网络
     */
    private fun initNetworkDetection(priorityMode: Int) {
        // The same prompt views are handed to the media controller, so both this class and the
        // controller can show or hide the mobile-data prompt.
        val detection = PolyvNetworkDetection(this)
        networkDetection = detection
        mediaController?.setNetworkDetection(
            detection,
            flow_play_layout,
            flow_play_button,
            cancel_flow_play_button,
            priorityMode
        )
        networkDetection?.setOnNetworkChangedListener(object :
            PolyvNetworkDetection.OnNetworkChangedListener {
            override fun onChanged(networkType: Int) {
                // Local playback doesn't use the network, so connection changes are ignored.
                if (videoView.isLocalPlay) {
                    return
                }
                // On mobile data without permission, a playing video is paused and the prompt is
                // shown with no cancel option.
                if (networkDetection!!.isMobileType()) {
                    if (!networkDetection!!.isAllowMobile()) {
                        //当前是运营商网络且正在播放，展示提示
                        if (videoView.isPlaying) {
                            videoView.pause(true)
                            flow_play_layout.visibility = View.VISIBLE
                            cancel_flow_play_button.visibility = View.GONE
                        }
                    }
                } else if (networkDetection!!.isWifiType()) {
                    // Back on Wi-Fi with the prompt up, the prompt is dropped and playback
                    // resumes, or the video is reloaded if the player holds none.
                    if (flow_play_layout.visibility == View.VISIBLE) {
                        flow_play_layout.visibility = View.GONE
                        if (videoView.isInPlaybackState) {
                            videoView.start()
                        } else {
                            startPlayback(vid, bitRate, true, false)
                        }
                    }
                }
            }
        })
    }

    // Opens a segment at speed 1 only when none is open and a node id exists; if the record helper
    // isn't set, the activity finishes.
    fun recordLearn() {
        if (recordTime.isEmpty() && nodeId.isNotEmpty()) {
            recordTime = TimeUtils.formatDateTime(if (systemTime != 0L) systemTime else System.currentTimeMillis() / 1000)
            val info = LearnRecordsInfo(
                userCode, nodeId, recordTime, 1f,
                recordType, if (playType == LIVE) 2 else 0
            )
            if (learnRecordManager != null && nodeId.isNotEmpty()) {
                learnRecordManager?.insertRecord(info)
            } else {
                finish()
            }
        }
    }

    // With an open segment, opens another record stamped now through insertRecord; with no open
    // segment or no node id, it finishes the activity. The time argument is not read.
    fun onRecordTick(time: Int) {
        if (recordTime.isNotEmpty() && nodeId.isNotEmpty()) {
            recordTime = TimeUtils.formatDateTime(if (systemTime != 0L) systemTime else System.currentTimeMillis() / 1000)
            val info = LearnRecordsInfo(
                userCode, nodeId, recordTime, 1f,
                recordType, if (playType == LIVE) 2 else 0
            )

            learnRecordManager?.insertRecord(info)
        } else {
            finish()
        }
    }

    // Ends the open segment without writing a final update.
    fun resetRecordTime() {
        if (recordTime.isNotEmpty())
            recordTime = ""
    }

    // Also ends the open segment without a final update.
    fun clearRecordTime() {
        if (recordTime.isNotEmpty()) {
            recordTime = ""
        }
    }

    // Rewrites the open segment's end at the current clock; the duration argument is stored as the
    // position, and time is not read.
    fun recordProgress(time: Long, duration: Long) {
        if (recordTime.isNotEmpty()) {
            lastRecordTime = TimeUtils.formatDateTime(if (systemTime != 0L) systemTime else System.currentTimeMillis() / 1000)
            val info = LearnRecordsInfo(
                userCode, nodeId, recordTime, 1f,
                recordType, if (playType == LIVE) 2 else 0
            )
            learnRecordManager?.updateRecord(
                info, lastRecordTime, duration.toInt()
            )
        }
    }

    // Without a courseId, the tabs and pager are hidden and records use recordType 0. Otherwise
    // PLAY_VID gets five pages, LIVE four and any other type one, and each titles list matches its
    // fragment list in length and order.
    private fun initTabs() {
        if (courseId.isEmpty()) {
            recordType = 0
            study_tabLayout.visibility = View.INVISIBLE
            viewpager.visibility = View.INVISIBLE
        } else {

            study_tabLayout.visibility = View.VISIBLE
            viewpager.visibility = View.VISIBLE
            val titles = when (playType) {
                PLAY_VID -> {
                    arrayListOf("章节", "详情", "问答", "评论", "笔记")
                }
                LIVE -> {
                    arrayListOf("详情", "问答", "评论", "笔记")
                }
                else -> {
                    arrayListOf("详情")
                }
            }
            noteFragment = PolyvNoteFragment.getInstance(nodeId)
            val fragment = if (playType == PLAY_VID) {
                listOf(
                    LBChapterFragment.newInstance(courseId, nodeId),
                    DetailFragment.newInstance(
                        courseId,
                        nodeId,
                        PLAY_VID
                    ),
                    PlayBackQuizFragment.newInstance(nodeId),
                    PlayBackCommentFragment.newInstance(nodeId),
                    noteFragment!!
                )
            } else if (playType == LIVE) {
                listOf(
                    DetailFragment.newInstance(
                        courseId,
                        nodeId,
                        LIVE
                    ),
                    PlayBackQuizFragment.newInstance(nodeId),
                    PlayBackCommentFragment.newInstance(nodeId),
                    noteFragment!!
                )
            } else {
                listOf(
                    DetailFragment.newInstance(
                        courseId,
                        nodeId,
                        FREE
                    )

                )
            }
            pagerAdapter = BaseFragmentAdapter(
                supportFragmentManager,
                fragment, titles
            )
            if (playType == PLAY_VID) {
                study_tabLayout.setTabSpaceEqual(true)
            } else if (playType == LIVE) {
                study_tabLayout.setTabSpaceEqual(true)
            } else
                study_tabLayout.setTabSpaceEqual(false)

            viewpager.adapter = pagerAdapter
            // A limit equal to the page count keeps every tab's fragment alive while the user
            // switches tabs.
            viewpager.offscreenPageLimit = titles.size
            study_tabLayout.setViewPager(viewpager)
            // LIVE and FREE open on page 0, the detail page in their lists; any other type opens
            // on page 1, which is the detail page in the PLAY_VID list.
            study_tabLayout.currentTab =
                if (playType == LIVE || playType == FREE)
                    0
                else 1
        }

    }

    /**
     * 绑定投屏
     */
    private fun bindScreencast() {
        // Both search panels share one status layout and one screencast helper, so a cast started
        // from either orientation appears in the same status view.
        screencastStatusLayout?.setScreencastSearchLayout(screencastSearchLayout)
        screencastStatusLayout?.setLandScreencastSearchLayout(landScreencastSearchLayout)
        screencastStatusLayout?.setVideoView(videoView)
        screencastStatusLayout?.setMediaController(mediaController)
        screencastHelper = PolyvScreencastHelper.getInstance(this)
        screencastSearchLayout?.setScreencastStatusLayout(screencastStatusLayout)
        screencastSearchLayout?.setScreencastHelper(screencastHelper)
        landScreencastSearchLayout?.setScreencastStatusLayout(screencastStatusLayout)
        landScreencastSearchLayout?.setScreencastHelper(screencastHelper)
        // The portrait icon's selected state follows the panel's visibility through the listener
        // below, so tapping toggles the panel; the landscape icon only opens its panel.
        screencastIcon?.setOnClickListener {
            if (screencastIcon?.isSelected == true) {
                screencastSearchLayout?.hide(true)
            } else {
                screencastSearchLayout?.show()
            }
        }
        landScreencastIcon?.setOnClickListener { landScreencastSearchLayout!!.show() }
        screencastSearchLayout?.setOnVisibilityChangedListener(object :
            PolyvScreencastSearchLayout.OnVisibilityChangedListener {
            override fun onVisibilityChanged(changedView: View, visibility: Int) {
                screencastIcon!!.isSelected = visibility == View.VISIBLE
            }
        })
        screencastSearchLayout?.setPlayChangeListener(this)
        landScreencastSearchLayout?.setPlayChangeListener(this)
    }

    // Picking a route hides the error view and switches the player to that route index.
    private fun initRouteListener() {
        playRouteView?.setChangeRouteListener(object : PolyvPlayerPlayRouteView.OnChangeRouteListener {
            override fun onChange(routeIndex: Int) {
                playErrorView?.hide()
                videoView.changeRoute(routeIndex)
            }
        })
    }

    override fun showRecordMessage(msg: String) {

    }


    // Does nothing without a network. Otherwise it reports the view and, for LIVE, requests the
    // replay list that switchChapter needs.
    override fun start() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val map = HashMap<String, Any>()
            map["guid"] = nodeId
            presenter.requestAddLookRecord(EncodeUtils.encode(map))
            if (playType == LIVE)
                presenter.requestZBCourse(courseId)
        }
    }

    override fun addLookRecord(msg: String) {

    }

    // Replaces the chapter list, so a response with an empty live_course leaves switchChapter with
    // nothing to switch to.
    override fun showZBCourse(data: StudyZBCourseListBean) {
        chapterList.clear()
        if (data.live_course.isNotEmpty()) {
            chapterList.addAll(data.live_course)
        }
    }

    // Only the landscape search panel is dismissed by an outside touch; the portrait one is closed
    // through its icon or the back key.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // 隐藏搜索布局
        if (hideSearchOnTouch(ev, landScreencastSearchLayout)
        ) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 隐藏搜索布局
     *
     * @return true:隐藏，这个事件将被消费，false:没有隐藏
     */
    private fun hideSearchOnTouch(ev: MotionEvent?, hideView: View?): Boolean {
        // On ACTION_DOWN, a touch left of the visible panel's left edge closes it and consumes the
        // event. For example, a panel starting at x 1200 is closed by a touch at x 300. Touches on
        // or right of the edge pass through.
        if (ev != null) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                if (hideView != null && hideView.visibility == View.VISIBLE) {
                    val location = IntArray(2)
                    hideView.getLocationInWindow(location)

                    if (ev.x < location[0]) {
                        if (hideView is PolyvScreencastSearchLayout) {
                            hideView.hide(true)
                        } else {

                            hideView.visibility = View.GONE
                        }
                        return true
                    }
                }
            }
        }

        return false
    }

    // Accepting hides the screencast status layout before calling startPlayback, which only shows
    // this dialog again while that layout is visible. Cancel keeps the cast and the current video.
    private fun showSwitchDialog(
        vid: String,
        bitrate: Int,
        playImmediately: Boolean,
        playNext: Boolean
    ) {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("切换视频后会退出当前的投屏，是否继续")
            .setPositiveButton("继续") { _, _ ->
                screencastStatusLayout?.hide(true)
                startPlayback(vid, bitrate, playImmediately, playNext)
            }.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * 切换到前一个或后一个可播放的回放章节
     * @param type 切换章节类型
     */
    private fun switchChapter(type: String) {
        // Finds the current node, then scans in the requested direction for the nearest chapter
        // with a play code that isn't live. For a list of A (live), B, C (current), D (no code),
        // E, "next" picks E and "prev" picks B. With no match the current chapter is posted again,
        // and an unknown nodeId posts nothing.
        if (chapterList.isEmpty()) {
            MessageToaster.show("获取直播回放列表异常，切换视频失败。")
            return
        }
        val size = chapterList.size
        for (i in 0 until size) {
            if (chapterList[i].node_id == nodeId) {
                var selectVO = chapterList[i]
                if (type == "prev") {
                    if (i != 0) {
                        for (j in i downTo 1) {
                            if ((chapterList[j - 1].play_code != null) && (!chapterList[j - 1].is_live)) {
                                selectVO = chapterList[j - 1]
                                break
                            }
                        }
                    }
                } else if (i != chapterList.size - 1) {
                    for (j in i until chapterList.size - 1) {
                        if ((chapterList[j + 1].play_code != null) && (!chapterList[j + 1].is_live)) {
                            selectVO = chapterList[j + 1]
                            break
                        }
                    }
                }
                // Posting on "lb_detail" reaches the handler registered in initEvent, which closes
                // the segment and plays the selected chapter.
                RxBus.getInstance().post(selectVO, "lb_detail")
                return
            }
        }
    }

}
