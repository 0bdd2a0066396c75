/*
 * Runs a two-player quiz match over a WebSocket. The connection is opened on a background thread;
 * onOpen sends a join request (event 11) carrying the user and subject, and each server message is
 * parsed into DoublePkBean and handled on the UI thread by its event code. Handlers share fields
 * such as gameStarted, roomId, topicIndex, totalSteps, maxScore and matchingUser, which the
 * Handler timers and the animations then read. When the match-success animation ends, the content
 * view is swapped to activity_double_pk and the option list is bound to the adapter. Later
 * question, round-end and feedback events drive that second layout.
 */
package com.welvozo.dnwx.ui.pk.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.api.Constants
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.DoublePkBean
import com.welvozo.dnwx.bean.EveryDayPkBean
import com.welvozo.dnwx.bean.MatchingUser
import com.welvozo.dnwx.bean.StudentPkInfoBean
import com.welvozo.dnwx.ui.home.websocket.JWebSocketClient
import com.welvozo.dnwx.ui.pk.adapter.DoublePkAdapter
import com.app.utils.HtmlUtils
import com.app.utils.ImageLoader
import com.welvozo.dnwx.view.dialog.PracticeHandlerDialog
import com.google.gson.Gson
import com.zzhoujay.richtext.RichText
import org.java_websocket.handshake.ServerHandshake
import kotlinx.android.synthetic.main.activity_double_pk.*
import kotlinx.android.synthetic.main.activity_double_pk_matching.*
import java.net.URI
import javax.net.ssl.SSLHandshakeException

class DoublePkMatchIngActivity : BaseActivity() {
    companion object {
        const val DEBUG_MODE = false
        const val TEST_MODE = true

        /**
         * Packs the bean under "DATA" and the mode flag under "MODEL"; initData reads both keys
         * back. A null context only skips the launch.
         */
        fun start(context: Context?, bean: StudentPkInfoBean?, model: Boolean) {
            val intent = Intent(context, DoublePkMatchIngActivity::class.java)
            intent.putExtra("DATA", bean)
            intent.putExtra("MODEL", model)
            context?.startActivity(intent)
        }
    }

    /**
     * Set only when the "DATA" extra is present. Any later read without it throws, so callers must
     * pass a non-null bean.
     */
    private lateinit var pkInfo: StudentPkInfoBean

    // 是否是答题入场
    private var model = false

    private var socketClient: JWebSocketClient? = null
    /**
     * One adapter instance serves the whole match. It is created lazily and attached to the list
     * only after the layout swap in animateMatchSuccess.
     */
    private val adapter by lazy { DoublePkAdapter(this) }

    // 是否进入对战
    private var gameStarted = false

    private var answerCountdown = 0 // 总答题时间
    private var maxScore = 0 // 最大分数
    private lateinit var matchingUser: MatchingUser // 匹配的对手

    /**
     * Read from stored preferences, with an empty default. It identifies this player in outgoing
     * requests and separates own answer feedback from the opponent's in event 15.
     */
    private val userId: String by Preference("user_id", "")
    /**
     * Created on the thread that builds the activity, the main thread. Runnables posted here can
     * therefore touch views even when they are posted from socket callbacks.
     */
    private val handler = Handler()

    /**
     * Each task is a single shared instance, so removeCallbacks with the same object cancels
     * whatever copy is pending.
     */
    private val answerCountdownTask = AnswerCountdownTask()
    private val matchCountdownTask = MatchCountdownTask()
    private val roundTimerTask = RoundTimerTask()

    private var roomId = ""
    /**
     * Starts at 1 and is raised on every event 12, so after question k arrives it holds k+1, the
     * label of the next question. With topic_num 5, the fifth question makes it 6, which exceeds
     * totalSteps and suppresses the transition after the last round.
     */
    private var topicIndex = 1 // 答题序号 - 1为起始值，根据服务器传来的topic_num确定是否结束
    private var totalSteps = 1 // 总答题题数， topic_num 传值
    /**
     * Filled from event 13 as wait_interval seconds. RoundTimerTask then counts it down in 500 ms
     * steps.
     */
    private var remainingMs = 3000L // 本轮动画剩余时间
    /**
     * Total length of the topic-change animation. The same value is subtracted in
     * animateMatchSuccess and is the point at which RoundTimerTask stops.
     */
    private var animDuration: Long = 1500

    override fun layoutId(): Int {
        return R.layout.activity_double_pk_matching
    }

    /**
     * Reads pkInfo, so it relies on initData having already run.
     */
    override fun initView() {
        ImageLoader.loadHeadImage(this, pkInfo.img_url, user_img)
        tv_user_name.text = pkInfo.nick_name
    }

    override fun initData() {
        val data = intent.getSerializableExtra("DATA")
        if (data != null) {
            pkInfo = data as StudentPkInfoBean
        }
        model = intent.getBooleanExtra("MODEL", false)
        // Opening the socket here means the join request is sent as soon as the handshake
        // completes.
        initSocket()
    }

    override fun start() {}

    override fun initToolBar() {
        // Back on the toolbar goes through onBackPressed, so the mid-match confirmation applies
        // here too.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        titleName.text = "匹配对手中"
        StatusBarHelper.setStatusBarColor(this)
        StatusBarHelper.setStatusBarDarkFont(this, false)
        StatusBarHelper.fitToolbar(this, toolbar)
    }

    override fun initEvent() {
        matching_success_img.setOnClickListener {
            DoublePkActivity.launch(this)
        }
        btn_cancel_matching.setOnClickListener {
            // The socket is closed before finishing so no further events reach this activity.
            closeSocket()
            finish()
        }
    }

    private fun initSocket() {
        val uri = URI.create(Constants.PK_WEBSOCKET_URL)
        try {
            socketClient = object : JWebSocketClient(uri) {
                // Runs on the socket's thread. The countdown is posted to the main-thread handler,
                // and the join request (event 11) carries the id, name, avatar and subject of this
                // player.
                override fun onOpen(serverHandshake: ServerHandshake?) {
                    super.onOpen(serverHandshake)
                    handler.post(matchCountdownTask)

                    val request = HashMap<String, Any?>()
                    // The current time in milliseconds serves as the request id.
                    request["request_id"] = System.currentTimeMillis()
                    request["event"] = 11

                    val user = HashMap<String, Any?>()
                    user["user_id"] = userId
                    user["user_name"] = pkInfo.nick_name
                    user["head_img"] = pkInfo.img_url

                    request["user"] = user
                    request["topic_subject"] = pkInfo.subject_id
                    socketClient?.send(Gson().toJson(request))
                }

                // Every frame is decoded with Gson and dispatched on the UI thread by event code:
                // 3 toast, 4 opponent left, 5 matching, 6 echo, 11 matched, 12 question, 13 round
                // end, 14 match end, 15 answer feedback. Codes not listed here are ignored.
                override fun onMessage(msg: String?) {
                    super.onMessage(msg)
                    // Only parsing and the posting fall under this try. The posted block runs
                    // later on the UI thread, outside it.
                    try {
                        val doublePkBean = Gson().fromJson(msg, DoublePkBean::class.java)
                        runOnUiThread {
                            when (doublePkBean.event) {
                                3 -> ToastUtils.showToast(doublePkBean.msg)
                                4 -> {
                                    // The dialog text embeds the server's wait_interval seconds.
                                    // The callback's boolean is inverted into is_continue and sent
                                    // as event 7 with the room and user, echoing the message's
                                    // response_id.
                                    PracticeHandlerDialog.create(
                                        supportFragmentManager, "对方玩家已退出，是否继续比赛\n(" + doublePkBean.wait_interval + "秒后退出比赛)", "退出", "继续答题"
                                    ).setCallback {
                                        val request = HashMap<String, Any?>()
                                        request["request_id"] = doublePkBean.response_id
                                        request["event"] = 7
                                        request["room_id"] = roomId
                                        request["user_id"] = userId
                                        request["is_continue"] = !it

                                        socketClient?.send(Gson().toJson(request))
                                    }
                                }
                                5 -> {
                                    // Once event 11 has set gameStarted, late matching notices are
                                    // dropped.
                                    if (gameStarted) return@runOnUiThread

                                    matching_view.visibility = View.VISIBLE
                                    // Pops the matching view from nothing to full size on both
                                    // axes together over 500 ms.
                                    val animatorOy: ObjectAnimator = ObjectAnimator.ofFloat(matching_view, "scaleY", 0f, 1f)
                                    animatorOy.duration = 500
                                    val animatorOx: ObjectAnimator = ObjectAnimator.ofFloat(matching_view, "scaleX", 0f, 1f)
                                    animatorOx.duration = 500
                                    val animatorSet = AnimatorSet()
                                    animatorSet.play(animatorOy).with(animatorOx)
                                    animatorSet.start()
                                }
                                6 -> {
                                    // Answers event 6 with the same event code and the server's
                                    // response_id, and nothing else.
                                    val request = HashMap<String, Any?>()
                                    request["request_id"] = doublePkBean.response_id
                                    request["event"] = 6
                                    socketClient?.send(Gson().toJson(request))
                                }
                                11 -> {
                                    // Setting this makes later event 5 messages no-ops and makes
                                    // back presses ask for confirmation.
                                    gameStarted = true
                                    // Stops the "waiting" countdown, and tv_time is hidden just
                                    // below.
                                    handler.removeCallbacks(matchCountdownTask)

                                    matching_view.visibility = View.GONE
                                    user_img.visibility = View.GONE
                                    tv_user_name.visibility = View.GONE
                                    btn_cancel_matching.visibility = View.GONE

                                    // 是否是PK入场
                                    if (model) {
                                        integral_ly.visibility = View.VISIBLE
                                        // In answer-entry mode the entry fee shows as
                                        // residue_Energy; otherwise the fee row is hidden.
                                        tv_integral.text = "入场费-" + pkInfo.residue_Energy
                                    } else {
                                        integral_ly.visibility = View.GONE
                                    }

                                    tv_time.visibility = View.GONE

                                    ImageLoader.loadHeadImage(this@DoublePkMatchIngActivity, pkInfo.img_url, left_user_img)
                                    tv_left_user_name.text = pkInfo.nick_name
                                    // Must be stored before the animation ends, because the end
                                    // listener fills the opponent avatar and name from it.
                                    matchingUser = doublePkBean.matching_user
                                    tv_right_user_name.text = doublePkBean.matching_user.user_name
                                    ImageLoader.loadHeadImage(this@DoublePkMatchIngActivity, doublePkBean.matching_user.head_img, right_user_img)

                                    // topic_score becomes the 100 % mark for both progress bars in
                                    // animateScore, and topic_num caps topicIndex for topic
                                    // transitions.
                                    maxScore = doublePkBean.topic_score
                                    totalSteps = doublePkBean.topic_num
                                    animateMatchSuccess(doublePkBean.wait_interval)

                                    // Assigned after the animation starts, which is enough because
                                    // roomId is only read by later replies (events 7 and 13).
                                    roomId = doublePkBean.room_id
                                }
                                12 -> {
                                    // Raised before the transition that event 13 later triggers,
                                    // so that animation labels the following question.
                                    topicIndex++

                                    if (tv_speed != null) {
                                        tv_speed.text = """${doublePkBean.step}/$totalSteps"""
                                    }

                                    // wait_interval here is the answering time in seconds. The
                                    // panel animation shows it in full, then AnswerCountdownTask
                                    // decrements it once per second.
                                    answerCountdown = doublePkBean.wait_interval

                                    animateCountdownIn()
                                    handler.post(answerCountdownTask)

                                    // HTML tags are stripped from the title before RichText
                                    // renders it, with loading and clicks disabled.
                                    RichText.from(HtmlUtils.removeAllTags(doublePkBean.title)).singleLoad(false)
                                        .clickable(false).into(double_tv_subject_title)

                                    adapter.setData(doublePkBean.options)
                                    // The listener captures this message, so a tap sends event 13
                                    // with this question's response_id and topic_id plus the
                                    // chosen option. Each new question replaces it.
                                    adapter.setOnItemClick {
                                        val request = HashMap<String, Any?>()
                                        request["request_id"] = doublePkBean.response_id
                                        request["room_id"] = roomId
                                        request["topic_id"] = doublePkBean.topic_id
                                        request["event"] = 13
                                        request["answer_option"] = it.option
                                        socketClient?.send(Gson().toJson(request))
                                    }
                                }
                                13 -> {
                                    // 题目结束
                                    remainingMs = doublePkBean.wait_interval * 1000L

                                    // With wait_interval 3, remainingMs is 3000. Ticks at 0, 500
                                    // and 1000 ms give 2500, 2000 and 1500, so the transition
                                    // starts about 1 s after this event with 1500 ms to go.
                                    handler.post(roundTimerTask)
                                    adapter.setAnswered(true)
                                    // If the player picked nothing, the option in the message's
                                    // answer field is marked instead, so the locked list still
                                    // highlights something.
                                    if (adapter.selectedOption == null) adapter.setSelectedOption(doublePkBean.answer)

                                    handler.removeCallbacks(answerCountdownTask)
                                }
                                14 -> {
                                    // 比赛结束
                                    DoublePkResultActivity.start(this@DoublePkMatchIngActivity,
                                            EveryDayPkBean(doublePkBean.pk_id, doublePkBean.sheet_id, true)
                                    )
                                    finish()
                                }
                                15 -> {
                                    // 答题反馈
                                    adapter.setSelectedOption(doublePkBean.answer_option)

                                    // Own feedback fills the left side and the opponent's fills
                                    // the right side, each with its own score label and bar.
                                    if (doublePkBean.user_id == userId) {
                                        // When answer_option and option differ, error_view is
                                        // shown (scaleX 1) while the root jitters 5 px diagonally,
                                        // twice over 250 ms via CycleInterpolator. It is hidden
                                        // again when the jitter ends.
                                        if (doublePkBean.answer_option != doublePkBean.option) {
                                            error_view.scaleX = 1f
                                            val translateAnimation = TranslateAnimation(0f, 5f, 0f, 5f)
                                            translateAnimation.interpolator = CycleInterpolator(2f)
                                            translateAnimation.duration = 250
                                            translateAnimation.setAnimationListener(
                                                object : Animation.AnimationListener {
                                                    override fun onAnimationStart(animation: Animation?) {
                                                    }

                                                    override fun onAnimationEnd(animation: Animation?) {
                                                        error_view.scaleX = 0f
                                                    }

                                                    override fun onAnimationRepeat(animation: Animation?) {
                                                    }
                                                }
                                            )
                                            root.startAnimation(translateAnimation)
                                        }
                                        adapter.setLeftAnswer(doublePkBean.option)
                                        animateScore(double_tv_user_score, doublePkBean.score)
                                    } else {
                                        adapter.setRightAnswer(doublePkBean.option)
                                        animateScore(double_tv_other_score, doublePkBean.score)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }

                override fun onError(ex: Exception?) {
                    super.onError(ex)

                    // Socket errors arrive off the main thread, so the toast and finish are posted
                    // to the UI thread. Any error ends the screen.
                    runOnUiThread {
                        ToastUtils.showToast("连接出错,可能手机系统版本过低，请升级手机系统版本。")
                        finish()
                    }
                }
            }

            // connectBlocking waits for the handshake, so it runs on its own thread rather than
            // the main thread.
            connectSocketAsync()
        } catch (e: SSLHandshakeException) {
            socketClient?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 在子线程中连接Socket
     */
    private fun connectSocketAsync() {
        // 连接SOCKET
        object : Thread() {
            override fun run() {
                try {
                    // Blocks this worker thread until the connection opens or fails. onOpen or
                    // onError then fires on the socket's thread.
                    socketClient?.connectBlocking()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    /**
     * 在子线程中执行Socket的阻塞调用
     */
    private fun closeSocketAsync() {
        object : Thread() {
            override fun run() {
                try {
                    socketClient?.reconnectBlocking()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    /**
     * 关闭Socket
     */
    private fun closeSocket() {
        // Nulling in finally turns every later socketClient?.send into a no-op, and a second call
        // does nothing.
        try {
            if (socketClient != null) {
                socketClient?.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            socketClient = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closing here covers every exit path, including finishes triggered by events 14 and
        // onError.
        closeSocket()
        handler.removeCallbacks(answerCountdownTask)
    }

    /**
     * 答题时间倒计时任务
     */
    inner class AnswerCountdownTask : Runnable {
        override fun run() {
            // Decrements before displaying, and the first run comes straight from event 12's post.
            // A 10 s question shows 10 from the panel animation, then 9 at once, reaching 0 after
            // about 9 s.
            answerCountdown--
            double_tv_answer_time.text = answerCountdown.toString()

            // Reaching zero stops the chain; otherwise it reposts itself one second later.
            if (answerCountdown == 0) {
                handler.removeCallbacks(this)
            } else handler.postDelayed(this, 1000)
        }
    }

    /**
     * 随机答题PK匹配时间定时任务
     * 10秒倒计时，预计时间减去已等待时间则为剩余时间
     */
    inner class MatchCountdownTask : Runnable {
        /**
         * Not reset anywhere, so the estimate counts down once per activity instance.
         */
        var countdown = 10

        @SuppressLint("SetTextI18n")
        override fun run() {
            // The first run comes straight from onOpen, so the label reads 9 s immediately and
            // reaches 0 about 9 s later.
            countdown--
            tv_time.text = "已连接，等待匹配...\n预计" + countdown.toString() + "s"

            if (countdown == 0) {
                handler.removeCallbacks(this)
            } else handler.postDelayed(this, 1000)
        }
    }

    inner class RoundTimerTask : Runnable {
        override fun run() {
            // Stops only when remainingMs equals animDuration exactly. The topic change is
            // therefore timed to finish as the next question is due.
            remainingMs -= 500
            if (remainingMs == animDuration) {
                handler.removeCallbacks(this)
                // After the last question topicIndex exceeds totalSteps, so no transition is
                // played.
                if (topicIndex <= totalSteps) {
                    animateTopicChange()
                }
            } else handler.postDelayed(this, 500)
        }
    }

    override fun onBackPressed() {
        // Before a match starts, leaving needs no confirmation. Afterwards a dialog warns that the
        // challenge is settled on the answers so far, and finish runs only on confirm.
        if (!gameStarted) {
            finish()
            return
        }
        BaseDialog.show(supportFragmentManager, "中途退出则挑战失败，系统将\n根据当前已答题情况结算本\n次挑战，是否继续退出？")
            .setOnConfirmListener { finish() }
    }

    /**
     * 匹配成功动画
     * 总时长为服务器给出的等待时间减去1秒和切题动画时长
     */
    private fun animateMatchSuccess(waitInterval: Int) {
        // With wait_interval 10, needWaitTime = 10000 − 1000 − 1500 = 7500. A fifth is 1500 ms and
        // two fifths are 3000 ms.
        val needWaitTime = waitInterval * 1000L - 1000 - animDuration
        // Moves the left block by its own width to the right. A width of 0 at call time means no
        // visible slide.
        val leftImgAnimator: ObjectAnimator = ObjectAnimator.ofFloat(left_ly, "translationX", left_ly.width.toFloat()).apply {
            interpolator = AccelerateInterpolator()
            duration = needWaitTime / 5
        }
        val rightImgAnimator = ObjectAnimator.ofFloat(right_ly, "translationX", -right_ly.width.toFloat()).apply {
            interpolator = AccelerateInterpolator()
            duration = needWaitTime / 5
        }

        val matchingSuccessOutAnimatorY = ObjectAnimator.ofFloat(matching_success_img, "scaleY", 5f, 1f).apply {
            interpolator = OvershootInterpolator()
            duration = needWaitTime / 5 * 2
        }
        val matchingSuccessOutAnimatorX = ObjectAnimator.ofFloat(matching_success_img, "scaleX", 5f, 1f).apply {
            interpolator = OvershootInterpolator()
            duration = needWaitTime / 5 * 2
        }
        val matchingSuccessOutAnimatorAlpha = ObjectAnimator.ofFloat(matching_success_img, "alpha", 1f, 1f).apply {
            interpolator = AccelerateInterpolator()
            duration = needWaitTime / 5 * 2
        }
        val matchingSuccessInAnimatorY = ObjectAnimator.ofFloat(matching_success_img, "scaleY", 1f, 5f).apply {
            interpolator = AccelerateInterpolator()
            startDelay = 1000
            duration = needWaitTime / 5 * 2
        }
        val matchingSuccessInAnimatorX = ObjectAnimator.ofFloat(matching_success_img, "scaleX", 1f, 5f).apply {
            interpolator = AccelerateInterpolator()
            startDelay = 1000
            duration = needWaitTime / 5 * 2
        }
        val matchingSuccessInAnimatorAlpha = ObjectAnimator.ofFloat(matching_success_img, "alpha", 1f, 0f).apply {
            interpolator = AccelerateInterpolator()
            startDelay = 1000
            duration = needWaitTime / 5 * 2
        }

        val leftImgAnimator2 = ObjectAnimator.ofFloat(left_ly, "translationX", -left_ly.width.toFloat()).apply {
            startDelay = needWaitTime / 5 + 1000
            duration = needWaitTime / 5
            interpolator = AccelerateInterpolator()
        }
        val rightImgAnimator2 = ObjectAnimator.ofFloat(right_ly, "translationX", right_ly.width.toFloat()).apply {
            startDelay = needWaitTime / 5 + 1000
            duration = needWaitTime / 5
            interpolator = AccelerateInterpolator()
        }

        val animatorSet = AnimatorSet()
        // Builds a chain: left slides 0–1500 ms, right slides 1500–3000, then the badge shrinks
        // from 5× to 1× with overshoot from 3000 to 6000 for the 7500 example.
        animatorSet.play(rightImgAnimator).before(matchingSuccessOutAnimatorY).before(matchingSuccessOutAnimatorX).before(matchingSuccessOutAnimatorAlpha).after(leftImgAnimator)
        // After the shrink ends at 6000, the badge grows back to 5× and fades out from 7000 to
        // 10000 because of its 1000 ms delay. Both side blocks slide away from 8500 to 10000, so
        // the end listener fires at about 10000 ms.
        animatorSet.play(matchingSuccessInAnimatorY).with(matchingSuccessInAnimatorX).with(matchingSuccessInAnimatorAlpha).with(leftImgAnimator2).with(rightImgAnimator2).after(matchingSuccessOutAnimatorY)
        animatorSet.start()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                // Replaces the whole matching layout. Views from activity_double_pk_matching are
                // gone from screen after this, and the double_* views take over.
                setContentView(R.layout.activity_double_pk)

                double_toolbar.setNavigationOnClickListener {
                    onBackPressed()
                }
                double_titleName.text = pkInfo.subject_name
                StatusBarHelper.setStatusBarColor(this@DoublePkMatchIngActivity)
                StatusBarHelper.setStatusBarDarkFont(this@DoublePkMatchIngActivity, false)
                StatusBarHelper.fitToolbar(this@DoublePkMatchIngActivity, double_toolbar)

                ImageLoader.loadHeadImage(this@DoublePkMatchIngActivity, pkInfo.img_url, double_user_img)
                double_tv_user_name.text = pkInfo.nick_name
                ImageLoader.loadHeadImage(this@DoublePkMatchIngActivity, matchingUser.head_img, double_other_user_img)
                double_tv_other_user_name.text = matchingUser.user_name

                // The list is attached only now because its RecyclerView exists only in the new
                // layout.
                double_pk_rl.layoutManager = LinearLayoutManager(this@DoublePkMatchIngActivity)
                double_pk_rl.adapter = adapter

                // Collapsing the panel means the first animateTopicChange, with topicIndex 1, only
                // pops in the "question 1" label.
                double_center_ly.scaleX = 0f
                double_center_ly.scaleY = 0f
                animateTopicChange()
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}
        })
    }

    /**
     * 答题消息进入动画
     */
    private fun animateCountdownIn() {
        // Grows the question panel from nothing over 250 ms on both axes.
        val leftAnimatorOx: ObjectAnimator = ObjectAnimator.ofFloat(double_center_ly, "scaleX", 0f, 1f).apply {
            duration = 250
            interpolator = AccelerateInterpolator()
        }
        val leftAnimatorOy: ObjectAnimator = ObjectAnimator.ofFloat(double_center_ly, "scaleY", 0f, 1f).apply {
            duration = 250
            interpolator = AccelerateInterpolator()
        }

        AnimatorSet().apply {
            play(leftAnimatorOx).with(leftAnimatorOy)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    // As the panel appears, the topic label collapses and the full answer time is
                    // shown, so label and panel alternate.
                    tv_topic_number.scaleY = 0f
                    tv_topic_number.scaleX = 0f
                    double_tv_answer_time.text = "$answerCountdown"
                }
            })
            start()
        }
    }

    /**
     * 切换题目动画
     */
    private fun animateTopicChange() {
        // Shrink-out takes two fifths of animDuration (600 ms) and pop-in takes three fifths (900
        // ms), so the sequenced version lasts exactly animDuration.
        val animOut1: ObjectAnimator = ObjectAnimator.ofFloat(double_center_ly, "scaleX", 1f, 0f).apply {
            duration = animDuration / 5 * 2
            interpolator = AccelerateInterpolator()
        }
        val animOut2: ObjectAnimator = ObjectAnimator.ofFloat(double_center_ly, "scaleY", 1f, 0f).apply {
            duration = animDuration / 5 * 2
            interpolator = AccelerateInterpolator()
        }
        val animIn1: ObjectAnimator = ObjectAnimator.ofFloat(tv_topic_number, "scaleY", 0f, 1f).apply {
            duration = animDuration / 5 * 3
            interpolator = OvershootInterpolator()
        }
        val animIn2: ObjectAnimator = ObjectAnimator.ofFloat(tv_topic_number, "scaleX", 0f, 1f).apply {
            duration = animDuration / 5 * 3
            interpolator = OvershootInterpolator()
        }

        AnimatorSet().apply {
            // For the first question there is no panel to remove yet, so only the label pops in.
            // Later rounds shrink the panel first and then pop the label.
            if (topicIndex == 1) {
                play(animIn1).with(animIn2)
            } else {
                play(animOut1).with(animOut2)
                play(animIn1).with(animIn2).after(animOut2)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                @SuppressLint("SetTextI18n")
                override fun onAnimationStart(animation: Animator?) {
                    // The label uses topicIndex as it stands now. Stale title and options are
                    // cleared so the next event 12 fills a blank panel.
                    tv_topic_number.text = "第" + topicIndex + "道题"
                    double_tv_subject_title.text = ""
                    adapter.setData(mutableListOf())
                }
            })
            start()
        }
    }

    /**
     * 答案解析出的分数动画
     */
    private fun animateScore(tv: TextView, score: Int) {
        // Zero or negative scores leave the label and bar untouched.
        if (score <= 0) return

        // The label must hold a plain integer, because its current text is the animation's
        // starting value.
        val text = tv.text.toString().toInt()
        val valueAnimator = ObjectAnimator.ofInt(text, text + score)
        valueAnimator.addUpdateListener {
            tv.text = "" + it.animatedValue
            if (tv == double_tv_user_score) {
                // The bar shows the running score as a percentage of maxScore. With maxScore 100
                // and the label at 20, a score of 30 animates the text to 50 and the bar to 50
                // over one second.
                double_user_progress.setProgress(
                        ((it.animatedValue.toString().toInt().toDouble() / maxScore) * 100).toInt()
                )
            } else {
                double_other_progress.setProgress(
                        ((it.animatedValue.toString().toInt().toDouble() / maxScore) * 100).toInt()
                )
            }
        }
        valueAnimator.duration = 1000
        valueAnimator.start()
    }
}
