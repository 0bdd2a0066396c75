/*
 * Shows learning-time statistics: a chart comparing this week with last week, plus study hours,
 * last study time and practice count, filterable by course through a row of tags. start loads the
 * course list, and showWeeklyCourses builds the tags from it and then requests the figures with an
 * empty course id. showWeeklyLearn fills the chart and the text views. Picking a tag requests that
 * course's figures. Clearing a tag waits 200 ms and then falls back to the empty-id request unless
 * a new tag was picked in the meantime, which is tracked through a shared boolean flag.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.LearnWeeklyBean
import com.welvozo.dnwx.bean.WeeklyCourseBean
import com.welvozo.dnwx.ui.mine.contract.WeeklyLearnContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.LearnWeeklyPresenter
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_learn_weekly.*

class LearnWeeklyActivity : BaseActivity(), WeeklyLearnContract.View2 {


    companion object {

        fun start(context: Context?) {
            context?.startActivity(Intent(context, LearnWeeklyActivity::class.java))
        }
    }

    override fun layoutId(): Int = R.layout.activity_learn_weekly
    private val presenter: LearnWeeklyPresenter by lazy {
        LearnWeeklyPresenter()
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {
        dismissLoadingDialog()
        mLayoutStatusView?.showContent()
    }


    override fun initData() {
        presenter.attachView(this)
        // The status view used by start, dismissLoading and showError comes from the layout's
        // multiple view.
        mLayoutStatusView = multiple
    }

    override fun initEvent() {
    }

    override fun initToolBar() {
        titleName.text = "学习时长"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.applyStatusBar(this)
        StatusBarHelper.fitStatusBar(this, toolbar)
    }

    override fun initView() {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestWeeklyCourses()
    }

    override fun showWeeklyCourses(bean: List<WeeklyCourseBean>) {
        setupTags(bean)
        // An empty course id is the same request the adapter makes when no tag is left selected.
        presenter.requestWeeklyLearn("")
    }

    override fun showWeeklyLearn(bean: LearnWeeklyBean) {
        broken_line_view.setNewValues(bean.this_week)
        broken_line_view.setOldValues(bean.last_week)

        tv_time.text = bean.hour
        tv_last_time.text = bean.last_study_time
        tv_practice_num.text = bean.done_topic_count
    }


    private fun setupTags(list: List<WeeklyCourseBean>) {
        // One flag is shared by the adapter and every runnable it posts. True means a fall-back
        // load with an empty course id is still wanted, and it starts out true.
        val pendingLoad = Ref.BooleanRef()
        pendingLoad.element = true
        tagLayout.adapter = WeeklyTagAdapter(
            this,
            pendingLoad,
            list,
            list
        )
    }

    class WeeklyTagAdapter(
        private val activity: LearnWeeklyActivity,
        private val pendingLoad: Ref.BooleanRef,
        private val courses: List<WeeklyCourseBean>,
        items: List<WeeklyCourseBean>
    ) : TagAdapter<WeeklyCourseBean>(
            items
    ) {
        override fun getView(
            flowLayout: FlowLayout?,
            i: Int,
            weeklyCourseBean: WeeklyCourseBean
        ): View {
            val tv = LayoutInflater.from(activity).inflate(
                R.layout.item_learn_weekly,
                activity.tagLayout,
                false
            ) as TextView
            tv.text = weeklyCourseBean.course_name
            return tv
        }

        override fun onSelected(position: Int, view: View?) {
            super.onSelected(position, view)
            // Clearing the flag cancels any fall-back load that unSelected has posted within the
            // last 200 ms.
            pendingLoad.element = false
            activity.showLoadingDialog()
            activity.presenter.requestWeeklyLearn(courses[position].course_id)

        }

        override fun unSelected(position: Int, view: View?) {
            super.unSelected(position, view)
            pendingLoad.element = true
            // Reloads the overall data unless another tag gets picked within the delay
            Handler().postDelayed(
                ShowLoadingRunnable(
                    this
                ), 200)
        }

        /**
         * Reads the flag only when it runs, so whichever of onSelected or unSelected changed it
         * last decides whether the empty-id request is made.
         */
        internal class ShowLoadingRunnable(private val adapter: WeeklyTagAdapter) :
            Runnable {
            override fun run() {
                if (adapter.pendingLoad.element) {
                    adapter.activity.showLoadingDialog()
                    adapter.activity.presenter.requestWeeklyLearn("")
                }
            }
        }
    }

}
