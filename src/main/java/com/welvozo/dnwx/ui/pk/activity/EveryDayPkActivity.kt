/*
 * A timed daily PK quiz screen: it takes the student profile and the question set from intent
 * extras, builds one fragment per question in a ViewPager2, and runs a per-question countdown with
 * a self-reposting Runnable on a Handler. Each page selection resets and restarts the countdown.
 * Picking an answer or reaching zero shows a result icon and, after the paper's stay delay, moves
 * to the next page or submits. Submission sends every question's recorded answer plus the total
 * elapsed seconds as JSON through the presenter, and the showEveryDayPk callback opens the result
 * screen and finishes this one.
 */
package com.welvozo.dnwx.ui.pk.activity

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.EveryDayPkBean
import com.welvozo.dnwx.bean.StudentPkInfoBean
import com.welvozo.dnwx.bean.SubjectItemList
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.pk.contract.EveryDayPkContract
import com.welvozo.dnwx.ui.pk.fragment.EveryDayPkFragment
import com.welvozo.dnwx.ui.pk.mvp.presenter.EveryDayPkPresenter
import com.app.utils.ImageLoader
import com.welvozo.dnwx.view.dialog.PracticeHandlerDialog
import kotlinx.android.synthetic.main.activity_everyday_pk.*

class EveryDayPkActivity : BaseActivity(), EveryDayPkContract.View2 {

    // One fragment per entry of mData.list, in the same order, so a ViewPager2 position indexes
    // both this list and mData.list.
    private val fragments = arrayListOf<EveryDayPkFragment>()
    private lateinit var userInfo: StudentPkInfoBean
    private lateinit var mData: SubjectListBean
    private val mAdapter: BaseFragmentAdapter2 by lazy { BaseFragmentAdapter2(this, fragments) }
    // Seconds left on the current question; reset to paper.answer_second on every page selection.
    private var remainingSeconds: Int = 0
    // Never reset, so it adds up the ticks across all questions and is sent as expand_second on
    // submit.
    private var elapsedSeconds: Int = 0
    private val handler: Handler = Handler()
    // Each run counts one second and re-posts itself after 1000 ms. At zero it stops, marks the
    // current fragment overtime and schedules the same advance-or-submit step that
    // onAnswerSelected uses. Example: answer_second 10 makes tv_time show 9, 8, … 0.
    private val timerTask = object : Runnable {
        override fun run() {
            runOnUiThread {
                remainingSeconds--
                elapsedSeconds++
                findViewById<AppCompatTextView>(R.id.tv_time).text = remainingSeconds.toString()
                if (remainingSeconds == 0) {
                    handler.removeCallbacks(this)
                    findViewById<AppCompatImageView>(R.id.tv_result).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.tv_result).setImageDrawable(
                        //结果标识
                        ContextCompat.getDrawable(
                            this@EveryDayPkActivity,
                            R.drawable.ic_pk_overtime
                        )
                    )
                    // Tells the current question's adapter that time ran out.
                    fragments[findViewById<ViewPager2>(R.id.everyday_vp).currentItem].mAdapter.setOvertime(
                        true
                    )
                    // stay_second * 1000L turns the stay into milliseconds, so a stay_second of 2
                    // waits 2000 ms before moving on.
                    handler.postDelayed({
                        // 跳转下一题或提交答案
                        if (findViewById<ViewPager2>(R.id.everyday_vp).currentItem == fragments.size - 1) {
                            // On the last page the whole paper is submitted instead of paging
                            // forward.
                            submitAnswers()
                        } else {
                            findViewById<ViewPager2>(R.id.everyday_vp).currentItem =
                                findViewById<ViewPager2>(R.id.everyday_vp).currentItem + 1
                        }
                    }, mData.paper.stay_second * 1000L)
                } else {
                    // Not yet zero, so the next tick is scheduled one second later.
                    handler.postDelayed(this, 1000)
                }
            }
        }
    }

    private val presenter: EveryDayPkPresenter by lazy { EveryDayPkPresenter() }


    override fun layoutId(): Int {
        return R.layout.activity_everyday_pk
    }

    override fun start() {
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        presenter.attachView(this)
        // Both extras are required; if either is missing the screen closes before the lateinit
        // fields are read.
        if (intent.getSerializableExtra("Data") == null || intent.getSerializableExtra("UserInfo") == null) {
            finish()
            return
        } else {
            mData = intent.getSerializableExtra("Data") as SubjectListBean
            userInfo = intent.getSerializableExtra("UserInfo") as StudentPkInfoBean
            // The first question's countdown starts from the paper's per-question limit.
            remainingSeconds = mData.paper.answer_second
        }
        findViewById<TextView>(R.id.titleName).text = userInfo.subject_name
        // Builds the pages from the question list in order; the adapter is attached later, in
        // initView.
        mData.list.forEach {
            fragments.add(EveryDayPkFragment.newInstance(it))
        }

    }

    override fun initEvent() {
        findViewById<ViewPager2>(R.id.everyday_vp).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                findViewById<AppCompatImageView>(R.id.tv_result).visibility =
                    View.GONE // 默认隐藏结果图标
                // Shows 1-based progress against mData.count, e.g. position 2 of 5 shows "3/5".
                findViewById<AppCompatTextView>(R.id.tv_speed).text = "${position + 1}/${mData.count}"
                remainingSeconds = mData.paper.answer_second
                findViewById<AppCompatTextView>(R.id.tv_time).text = remainingSeconds.toString()
                // post runs the first tick without delay, so the display drops by one as soon as
                // the page appears.
                handler.post(timerTask)
            }
        })
    }

    override fun initToolBar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setLightMode(this, false)
        StatusBarHelper.applyToolbar(this, findViewById(R.id.toolbar))
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Returns early when initData finished the activity because extras were missing, which
        // leaves the lateinit fields unset.
        if (!::userInfo.isInitialized) return
        ImageLoader.loadHeadImage(this, userInfo.img_url, user_img)
        tv_user_name.text = userInfo.nick_name
        tv_grade.text = userInfo.dan_name
        // A star_count outside 0..3 is shown as zero stars.
        img_stars.setStar(if (userInfo.star_count in 0.0f..3.0f) userInfo.star_count else 0.0f)
        tv_user_integral.text = userInfo.energy.toString()
        tv_residue_count.text = userInfo.residue_count.toString()
        tv_energy.text = "能量值+${mData.paper.topic_energy}"
        tv_time.text = remainingSeconds.toString()
        everyday_vp.adapter = mAdapter
        // An offscreen limit equal to the question count keeps every page retained.
        everyday_vp.offscreenPageLimit = fragments.size
        // Swiping is off, so pages change only through the timer or the answer path.
        everyday_vp.isUserInputEnabled = false
    }

    // Stores the chosen item_no as the only answer for the current question and shows the correct
    // or error icon. A correct answer also plays the energy animation and credits topic_energy
    // when it ends. The countdown then stops, and the advance-or-submit step is scheduled after
    // stay_second.
    fun onAnswerSelected(item: SubjectItemList) {
        mData.list[everyday_vp.currentItem].stu_answer = listOf(item.item_no)
        findViewById<AppCompatImageView>(R.id.tv_result).visibility = View.VISIBLE
        if (item.is_answer) {
            findViewById<AppCompatTextView>(R.id.tv_energy).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_energy).animate()
                .setDuration(1000)  // 动画时长 1 秒
                .translationY(-40f)  // 同时上移
                .alpha(0f)  // 同时渐变透明
                .scaleX(0.8f)  // 水平方向缩小到 80%
                .scaleY(0.8f)  // 垂直方向缩小到 80%
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator?) {}
                    // Restores the label's transform so a later correct answer can animate again.
                    // The energy gain is added only here, after the animation finishes.
                    override fun onAnimationEnd(p0: Animator?) {
                        findViewById<AppCompatTextView>(R.id.tv_energy).translationY = 0f
                        findViewById<AppCompatTextView>(R.id.tv_energy).alpha = 1f
                        findViewById<AppCompatTextView>(R.id.tv_energy).scaleX = 1f
                        findViewById<AppCompatTextView>(R.id.tv_energy).scaleY = 1f
                        findViewById<AppCompatTextView>(R.id.tv_energy).visibility = View.GONE
                        userInfo.energy += mData.paper.topic_energy
                        findViewById<AppCompatTextView>(R.id.tv_user_integral).text =
                            userInfo.energy.toString()
                    }

                    override fun onAnimationCancel(p0: Animator?) {}
                    override fun onAnimationRepeat(p0: Animator?) {}
                }).start()
            //结果标识
            findViewById<AppCompatImageView>(R.id.tv_result).setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_pk_correct)
            )
        } else {
            //结果标识
            findViewById<AppCompatImageView>(R.id.tv_result).setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_pk_error)
            )
        }
        // Stops the countdown so it cannot also time out a question that is already answered.
        handler.removeCallbacks(timerTask)
        handler.postDelayed({
            // 跳转下一题或提交答案
            if (findViewById<ViewPager2>(R.id.everyday_vp).currentItem == fragments.size - 1) {
                submitAnswers()
            } else {
                findViewById<ViewPager2>(R.id.everyday_vp).currentItem =
                    findViewById<ViewPager2>(R.id.everyday_vp).currentItem + 1
            }
        }, mData.paper.stay_second * 1000L) // 延迟跳转
    }

    // Pauses the countdown while the exit confirmation is shown.
    override fun onBackPressed() {
        handler.removeCallbacks(timerTask)
        PracticeHandlerDialog.create(
            supportFragmentManager,
            "中途退出则挑战失败，系统将根据当前已答题情况结算本次挑战，是否继续退出？",
            "退出",
            "继续答题"
        ).setCallback {
            if (it){
                // Clears every pending post, including any scheduled advance, so the only
                // submission comes from here.
                handler.removeCallbacksAndMessages(null)
                submitAnswers()
            }else{
               handler.removeCallbacks(timerTask)
               // A visible result icon means the question is already answered or timed out and its
               // advance is pending, so the countdown resumes only for an open question. It
               // continues from the current remainingSeconds.
               if (findViewById<AppCompatImageView>(R.id.tv_result).visibility != View.VISIBLE) {
                   handler.post(timerTask)
               }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Drops the timer and any pending advance so neither runs after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }


    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.show(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }


    /**
     * 提交答案
     */
    private fun submitAnswers() {
        // Request body: paper id, state, total elapsed seconds, the 1-based last question shown
        // and one entry per question.
        val map: HashMap<String, Any?> = HashMap()
        // The paper id is taken from the first question, so this expects a non-empty list.
        map["paper_id"] = mData.list[0].paper_id
        map["state"] = 1
        map["expand_second"] = elapsedSeconds
        map["last_topic_no"] = findViewById<ViewPager2>(R.id.everyday_vp).currentItem + 1
        val list: MutableList<MutableMap<String, Any?>> = mutableListOf()
        mData.list.forEach {
            val item = hashMapOf<String, Any?>().apply {
                put("exam_topic_id", it.exam_topic_id)
                put("paper_topic_id", it.paper_topic_id)
                // An unanswered question is sent with an empty answer list.
                put("stu_answer", it.stu_answer ?: arrayListOf<String>())
            }
            list.add(item)
        }
        map["item_list"] = list
        presenter.requestEveryDayPk(JsonUtils.toJson(map))

    }

    override fun showEveryDayPk(bean: EveryDayPkBean) {
        // Flags the result before it is passed to the result screen, and this screen closes so the
        // quiz cannot be resumed.
        bean.isUpShow = true
        PracticePkResultActivity.launch(this, bean)
        finish()
    }

    companion object {
        fun start(context: Context?, bean: StudentPkInfoBean?, data: SubjectListBean) {
            // With a null context the method returns without starting anything.
            val intent = Intent(context ?: return, EveryDayPkActivity::class.java)
            intent.putExtra("UserInfo", bean)
            intent.putExtra("Data", data)
            context?.startActivity(intent)
        }
    }

}
