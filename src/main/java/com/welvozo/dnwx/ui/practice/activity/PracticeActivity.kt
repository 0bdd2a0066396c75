/*
 * Shows a practice home screen for one subject: totals of practice days and questions, the user's
 * own rank, a ranking list, and buttons that open other practice screens for the current subject.
 * Loading happens in two steps. start, onRestart and pull-to-refresh call
 * presenter.requestDayCount, and showDayCount then asks for the ranking, which arrives in
 * showPracticeRanking. subjectId is the shared state handed to every launched screen, and it is
 * read and written through a Preference delegate. The presenter is attached in initData and
 * detached in onDestroy.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.style.AbsoluteSizeSpan
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.DayCountBean
import com.welvozo.dnwx.bean.PracticeRankingBean
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.bean.RankingBean
import com.welvozo.dnwx.practice.contract.PracticeRankingContract
import com.welvozo.dnwx.ui.pk.activity.PracticePkHomeActivity
import com.welvozo.dnwx.ui.practice.adapter.PracticeRankingAdapter
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticePresenter
import com.app.utils.ImageLoader
import com.welvozo.dnwx.view.dialog.PracticeLoadingDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zzhoujay.richtext.RichText

class PracticeActivity : BaseActivity(), PracticeRankingContract.View2 {

    companion object{

        /**
         * Puts the subject id under the "ID" extra that initData and onNewIntent read back; a null
         * context means nothing is started.
         */
        fun start(context: Context?, id: String) {
            context?.startActivity(Intent(context,PracticeActivity::class.java).apply { putExtra("ID",id) })
        }
    }

    /**
     * At most one dialog is referenced; both helpers dismiss and clear the current one first, so
     * an older dialog is not left on screen.
     */
    private var loadingDialog: PracticeLoadingDialog? = null

    /**
     * Filled only from the "Data" extra returned by the subject picker, so it starts empty and
     * openClassifyPage shows the toast until a result arrives.
     */
    private val classifyList = arrayListOf<ProductTypeBean>()

    private val rankingList = arrayListOf<RankingBean>()

    private val presenter by lazy { PracticePresenter() }

    /**
     * The adapter holds this same rankingList instance, so showPracticeRanking changes the list in
     * place and calls notifyDataSetChanged rather than replacing it.
     */
    private val rankingAdapter by lazy { PracticeRankingAdapter(this, rankingList) }

    /**
     * Reads and writes go through a Preference delegate keyed "practice" with "" as its default,
     * not through a plain field.
     */
    private var subjectId: String by Preference("practice", "")

    private fun dismissLoadingDialog() {
        loadingDialog?.dismissDialog()
        loadingDialog = null
    }

    private fun showLoadingDialog() {
        loadingDialog?.dismissDialog()
        loadingDialog = null
        loadingDialog = PracticeLoadingDialog(this)
        loadingDialog?.showDialog()
    }

    // Opens the subject picker with the known subjects; the choice comes back in onActivityResult
    private fun openClassifyPage() {
        if (classifyList.isNotEmpty()) {
            val intent = Intent(this, PracticeClassifyActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("DATA", classifyList)
            intent.putExtras(bundle)
            startActivityForResult(intent, 1)
        } else {
            ToastUtils.showToast("暂无科目可练习")
        }
    }

    override fun initData() {
        presenter.attachView(this)
        // A missing "ID" extra sets the subject to "" rather than keeping the value held by the
        // delegate.
        subjectId = intent.getStringExtra("ID") ?: ""
    }


    override fun initEvent() {

        findViewById<TextView>(R.id.titleName).setOnClickListener {

            // The title and the right icon open the same picker, passing the current subject and
            // the "practice" tag.
            PracticeClassifyActivity.launch(this,
                subjectId,
                "practice"
            )
        }
        findViewById<ImageView>(R.id.rightImg).setOnClickListener {
            PracticeClassifyActivity.launch(this, subjectId, "practice")
        }

        findViewById<TextView>(R.id.btn_assess_report).setOnClickListener {

            AssessReportActivity.launch(this, subjectId)
        }

        findViewById<TextView>(R.id.btn_record).setOnClickListener {

            PracticeRecordActivity.launch(this, subjectId)
        }

        findViewById<TextView>(R.id.btn_error).setOnClickListener {

            PracticeErrorActivity.launch(this, subjectId)
        }

        findViewById<TextView>(R.id.btn_note).setOnClickListener {

            PracticeNoteActivity.launch(this, subjectId)
        }

        findViewById<TextView>(R.id.btn_collect).setOnClickListener {

            PracticeCollectActivity.launch(this, subjectId)
        }

        findViewById<ConstraintLayout>(R.id.btn_zj_test).setOnClickListener {

            // The three test cards open the same screen and differ only in the type code passed
            // for the card that was tapped.
            ZLMPracticeActivity.launch(this, subjectId, "801")
        }

        findViewById<ConstraintLayout>(R.id.btn_ln_test).setOnClickListener {

            ZLMPracticeActivity.launch(this, subjectId, "802")
        }

        findViewById<ConstraintLayout>(R.id.btn_mn_test).setOnClickListener {

            ZLMPracticeActivity.launch(this, subjectId, "804")
        }

        findViewById<ConstraintLayout>(R.id.btn_intellect).setOnClickListener {

            // The intelligent and discussion cards share IntellectPracticeActivity and are told
            // apart only by their code strings.
            IntellectPracticeActivity.start(this, subjectId, "1201")
        }

        findViewById<ConstraintLayout>(R.id.btn_ct_test).setOnClickListener {

            ErrorPracticeActivity.launch(this, subjectId)
        }

        findViewById<ConstraintLayout>(R.id.btn_discuss_test).setOnClickListener {

            IntellectPracticeActivity.start(this, subjectId, "1202")
        }

        findViewById<AppCompatImageButton>(R.id.btn_pk).setOnClickListener {

            PracticePkHomeActivity.launch(this, subjectId)
        }

        // Pull-to-refresh reruns the whole chain from requestDayCount; the spinner is stopped in
        // dismissLoading.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                presenter.requestDayCount(subjectId)
            }
        })
    }


    override fun initToolBar() {
        val drawable =
            ContextCompat.getDrawable(this, R.drawable.ic_practice)
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to its
        // minimum width and height here.
        drawable?.setBounds(
            0,
            0,
            drawable.minimumWidth,
            drawable.minimumHeight
        )
        findViewById<TextView>(R.id.titleName).setCompoundDrawables(null, null, drawable, null)
        findViewById<TextView>(R.id.titleName).compoundDrawablePadding = 24

        findViewById<ImageView>(R.id.rightImg).setImageResource(R.drawable.ic_practice_more)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            this.finish()
        }


        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setStatusBarPadding(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initView() {

        // The base class uses mLayoutStatusView to switch between the loading, content, error and
        // no-network states shown by start, dismissLoading and showError.
        mLayoutStatusView = findViewById(R.id.multiply)

        findViewById<RecyclerView>(R.id.ranking_rl).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.ranking_rl).adapter = rankingAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1, the one openClassifyPage uses, with RESULT_OK is handled; a
        // cancelled pick leaves the subject and title unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            data?.let {

                // A result without "ID" clears the subject to "", and the next request then uses
                // that empty id.
                subjectId = data.extras?.getString("ID") ?: ""
                findViewById<TextView>(R.id.titleName).text = data.extras?.getString("NAME")
                data.extras?.getSerializable("Data")?.let {

                    (it as List<ProductTypeBean>).let {

                        classifyList.clear()
                        classifyList.addAll(it)
                    }
                }
            }
        }
    }

    override fun layoutId(): Int = R.layout.activity_practice

    override fun showLoading() {
    }

    override fun dismissLoading() {

        dismissLoadingDialog()
        // Both refresh and load-more are finished, so whichever gesture is in progress is stopped.
        mLayoutStatusView?.showContent()

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 shows only the no-network view; any other code shows the error view and a
        // toast with msg.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Releases the RichText library's state when this screen is destroyed.
        RichText.recycle()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        subjectId = intent?.getStringExtra("ID") ?: ""
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads whenever the user comes back from a launched screen, using the current
        // subjectId, including one changed by the picker.
        subjectId.let {
            presenter.requestDayCount(it)
        }
    }

    override fun start() {
        // The loading state stays visible until dismissLoading or showError switches it.
        mLayoutStatusView?.showLoading()
        presenter.requestDayCount(subjectId)
    }

    override fun showDayCount(bean: DayCountBean) {

        findViewById<TextView>(R.id.titleName).text = bean.subject_name

        // The ranking is requested only after the day count succeeds, so if the day count fails,
        // the previous ranking list stays on screen.
        presenter.requestPracticeRanking(subjectId)

        // Only the number gets the 80 px span. For example, total_days "12" becomes "12天" with the
        // span on indexes 0 to 2, so "天" keeps the TextView's normal size.
        var spannable = SpannableString(bean.total_days + "天")
        spannable.setSpan(AbsoluteSizeSpan(80), 0, bean.total_days.length, SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_day_sum).text = spannable

        // The same layout is used for the question total; "345" becomes "345题" with only the three
        // digits enlarged.
        spannable = SpannableString(bean.total_count + "题")
        spannable.setSpan(AbsoluteSizeSpan(80), 0, bean.total_count.length, SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_num).text = spannable

    }

    override fun showPracticeRanking(bean: PracticeRankingBean) {


        // The rank is shown with a "NO." prefix, so a grade_no of 3 reads "NO.3".
        findViewById<AppCompatTextView>(R.id.tv_ranking).text = "NO." + bean.my_grade.grade_no

        ImageLoader
            .loadHeadImage(this,
                bean.my_grade.img_url,
                findViewById<AppCompatImageView>(R.id.user_img))

        findViewById<AppCompatTextView>(R.id.tv_nickName).text = bean.my_grade.nick_name
        findViewById<AppCompatTextView>(R.id.tv_count).text = bean.my_grade.topic_count

        // Clearing before adding replaces the old rows instead of appending to them; an empty
        // grade_list leaves the ranking empty.
        rankingList.clear()
        rankingList.addAll(bean.grade_list)
        rankingAdapter.notifyDataSetChanged()

    }
}
