/*
 * Shows a student's PK home screen for one subject: a profile and stats header, plus three ranking
 * pages (grade, daily, monthly) in a ViewPager2 with matching tabs. initData attaches the
 * presenter and reads subjectId from the launch intent. start() asks the presenter for the
 * student's PK info, and the reply arrives in showStudentPkInfo, which fills the header and
 * rebuilds the three pages. start() runs again on onNewIntent and onRestart, so the screen reloads
 * whenever it is relaunched or comes back into view. Loading, error and content states are shown
 * through mLayoutStatusView.
 */
package com.welvozo.dnwx.ui.pk.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.StudentPkInfoBean
import com.welvozo.dnwx.pk.contract.SubjectPkContract
import com.welvozo.dnwx.ui.pk.fragment.RankingListFragment
import com.welvozo.dnwx.ui.pk.mvp.presenter.PracticePkHomePresenter
import com.welvozo.dnwx.ui.practice.activity.PracticeClassifyActivity
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.activity_practice_pk_home.*

/**
 * PK模式
 */
class PracticePkHomeActivity : BaseActivity(), SubjectPkContract.View2 {

    // Empty when the extra is missing. It is passed to the presenter, the record and classify
    // screens, and every ranking page.
    private var subjectId: String = ""

    // Null until the first showStudentPkInfo, so the two PK-mode buttons pass null if tapped
    // before data arrives.
    private var studentPkInfo: StudentPkInfoBean? = null

    // The same list instance is held by the adapter, so pages are replaced by refilling this list
    // rather than by creating a new adapter.
    private val fragments: ArrayList<Fragment> = ArrayList()
    // Created lazily on first use in showStudentPkInfo, and reused after that with the shared
    // fragments list.
    private val mAdapter: BaseFragmentAdapter2 by lazy { BaseFragmentAdapter2(this, fragments) }

    private val presenter:PracticePkHomePresenter by lazy {
        PracticePkHomePresenter()
    }

    override fun layoutId(): Int {
        return R.layout.activity_practice_pk_home
    }

    override fun initEvent() {
        right_title.setOnClickListener {
            RankExplainActivity.start(this)
        }
        btn_record.setOnClickListener {
            PracticePkRecordActivity.start(this, subjectId)
        }
        btn_every_day.setOnClickListener {
            PkExplainActivity.launch(this, studentPkInfo, 809)
        }
        btn_double_pk.setOnClickListener {
            PkExplainActivity.launch(this, studentPkInfo, 810)
        }
        btn_switch.setOnClickListener {
            PracticeClassifyActivity.launch(this, subjectId, "pk")
        }

        tab_grade.setOnClickListener { selectTab(0) }//段位
        tab_day.setOnClickListener { selectTab(1) }//日
        tab_month.setOnClickListener { selectTab(2) }//月
        // Keeps the tab highlight in step when the user swipes; selectTab then sets currentItem to
        // the page already shown.
        pk_home_vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectTab(position)
            }
        })
    }

    override fun initToolBar() {
        btn_close.setOnClickListener { finish() }

        StatusBarHelper.setup(this)
        StatusBarHelper.setLightStatusBar(this, false)
        StatusBarHelper.setToolbar(this, toolbar);
    }

    override fun initView() {
        // Points the base class's status view at the multiple layout, so showLoading, showError
        // and showContent act on it.
        mLayoutStatusView = multiple

        // Keeps all three ranking pages alive at once.
        pk_home_vp.offscreenPageLimit = 3
        // Matches the pager's default page 0, so the grade tab starts highlighted.
        tab_grade.isSelected = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initData.
        presenter.detachView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Kept as the activity's intent, so a recreated screen reads this one.
        setIntent(intent)
        // A relaunch of the running activity can switch subject, and start() then reloads for the
        // new one.
        subjectId = intent?.getStringExtra("subjectId") ?: ""

        start()
    }

    override fun onRestart() {
        super.onRestart()
        // Refreshes the data each time the activity returns from the stopped state.
        start()
    }

    override fun initData() {
        // Attached before any request, so start() has a view to report to.
        presenter.attachView(this)

        subjectId = intent.getStringExtra("subjectId") ?: ""
    }

    // Grade and month use isSelected, but day uses a background colour. For example, position 1
    // turns the day tab white and clears the other two. Any position outside 0..2 only moves the
    // pager.
    private fun selectTab(position: Int) {
        pk_home_vp.currentItem = position
        when (position) {
            0 -> {
                tab_grade.isSelected = true
                tab_day.setBackgroundColor(Color.parseColor("#cddafd"))
                tab_month.isSelected = false
            }
            1 -> {
                tab_grade.isSelected = false
                tab_day.setBackgroundColor(Color.parseColor("#ffffff"))
                tab_month.isSelected = false
            }
            2 -> {
                tab_grade.isSelected = false
                tab_day.setBackgroundColor(Color.parseColor("#cddafd"))
                tab_month.isSelected = true
            }
        }
    }


    @SuppressLint("SetTextI18n")
    fun updateRankTitle(gradeType: Int, rank: Int) {
        // Only the page on screen may set the title; the others report again when shown.
        if (gradeType != pk_home_vp.currentItem) return
        // Any type outside 0..2 falls back to the monthly label.
        tv_user_ranking.text = "我的${
            when (gradeType) {
                0 -> "段位"
                1 -> "日胜率"
                2 -> "月胜率"
                else -> "月胜率"
            }
        }排名${rank}位"
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 shows the no-network view without a toast. Any other code shows the error
        // view and toasts the message.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }
    }

    override fun start() {
        presenter.requestStudentPkInfo(subjectId)
    }

    @SuppressLint("SetTextI18n")
    override fun showStudentPkInfo(bean: StudentPkInfoBean) {
        this.studentPkInfo = bean

        ImageLoader.loadHeadImage(this, bean.img_url, user_img)
        tv_grade.text = bean.dan_name
        tv_user_name.text = bean.nick_name
        // A count outside 0..3, such as 4.5, is drawn as 0 stars.
        img_stars.setStar(if (bean.star_count in 0.0f..3.0f) bean.star_count else 0.0f)
        tv_integral.text = bean.energy.toString()
        tv_total_count.text = "${bean.total_count}场"
        tv_win_count.text = "${bean.win_count}场"
        tv_win_rate.text = bean.win_rate
        tv_subject_name.text = bean.subject_name

        //tab切换
        fragments.clear()
        fragments.add(RankingListFragment.newInstance(subjectId, 0))
        fragments.add(RankingListFragment.newInstance(subjectId, 1))
        fragments.add(RankingListFragment.newInstance(subjectId, 2))
        pk_home_vp.adapter = mAdapter
    }

    companion object Launcher {
        fun launch(context: Context?, subjectId: String) {
            val intent = Intent(context, PracticePkHomeActivity::class.java)
            // This is the only extra read back, in both initData and onNewIntent.
            intent.putExtra("subjectId", subjectId)
            context?.startActivity(intent)
        }
    }

}
