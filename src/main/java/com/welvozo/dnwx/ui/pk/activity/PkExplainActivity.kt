/*
 * Explains the rules of an every-day or two-player PK challenge for one subject, and controls
 * entry to it. The Intent carries either a whole StudentPkInfoBean or only a subject id; with only
 * an id, start() asks the presenter for the info, which comes back through showStudentPkInfo and
 * is drawn by initView. Pressing start asks for the PK count, and showPkCount then shows a dialog,
 * requests the subject list for the every-day type, or opens matching for the double type. The
 * energyDeducted flag is set in showPkCount and read in showSubjectList, so it carries the fee
 * decision from one callback to the next.
 */
package com.welvozo.dnwx.ui.pk.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.RatingBar
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.StudentPkInfoBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.pk.contract.StudentPkInfoContract
import com.welvozo.dnwx.ui.pk.mvp.presenter.PkExplainPresenter
import com.app.utils.ImageLoader

class PkExplainActivity : BaseActivity(), StudentPkInfoContract.View2 {

    /**
     * Created on first access; attachView in initData and detachView in onDestroy bracket its use.
     */
    private val presenter by lazy { PkExplainPresenter() }

    /**
     * Null until it comes from the Intent or from showStudentPkInfo; every subject_id read falls
     * back to an empty string while it is null.
     */
    private var studentPkInfo: StudentPkInfoBean? = null

    /**
     * Chooses the rule text in initView and whether a passed count leads to the subject list or
     * straight to matching.
     */
    private var type = TYPE_EVERY_DAY

    private var subjectId: String? = null

    companion object {
        const val TYPE_EVERY_DAY = 809
        const val TYPE_DOUBLE_PK = 810

        /**
         * Sends the whole bean, so start() fetches nothing, because SubjectId is absent.
         */
        fun launch(context: Context?, bean: StudentPkInfoBean?, type: Int) {
            val intent = Intent(context, PkExplainActivity::class.java)
            intent.putExtra("Data", bean)
            intent.putExtra("Type", type)
            context?.startActivity(intent)
        }

        /**
         * Sends only the id, so initView has nothing to draw until showStudentPkInfo delivers the
         * info.
         */
        fun launchBySubject(context: Context?, subjectId: String, type: Int) {
            val intent = Intent(context, PkExplainActivity::class.java)
            intent.putExtra("SubjectId", subjectId)
            intent.putExtra("Type", type)
            context?.startActivity(intent)
        }
    }

    override fun initData() {
        // The cast runs only when the extra exists, so a launchBySubject start leaves
        // studentPkInfo null.
        if (intent.getSerializableExtra("Data") != null) {
            studentPkInfo = intent.getSerializableExtra("Data") as StudentPkInfoBean
        }
        type = intent.getIntExtra("Type", TYPE_EVERY_DAY)
        subjectId = intent.getStringExtra("SubjectId")
        presenter.attachView(this)
    }

    override fun initEvent() {
        findViewById<AppCompatButton>(R.id.btn_start).setOnClickListener {
            showLoadingDialog()
            // The reply arrives in showPkCount.
            presenter.requestPkCount(studentPkInfo?.subject_id ?: "")
        }
    }

    override fun initToolBar() {
        findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener { finish() }
        }
        StatusBarHelper.setup(this@PkExplainActivity)
        StatusBarHelper.setLightMode(this@PkExplainActivity, false)

        StatusBarHelper.setToolbarPadding(
            this@PkExplainActivity,
            findViewById<Toolbar>(R.id.toolbar)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Nothing is filled while no info is held; showStudentPkInfo calls this again once the
        // info arrives.
        studentPkInfo?.apply {
            findViewById<TextView>(R.id.titleName)!!.text = subject_name
            ImageLoader.loadHeadImage(this@PkExplainActivity, img_url, findViewById(R.id.user_img))
            findViewById<AppCompatTextView>(R.id.tv_user_name).text = nick_name
            findViewById<AppCompatTextView>(R.id.tv_grade).text = dan_name
            findViewById<RatingBar>(R.id.img_stars).apply {
                // Values outside 0 to 3 are shown as 0; for example, 4.5 becomes 0 while 2.5 stays
                // 2.5.
                setStar(if (star_count in 0F..3F) star_count else 0F)
            }
            findViewById<AppCompatTextView>(R.id.tv_user_integral).text = energy.toString()
            findViewById<AppCompatTextView>(R.id.tv_residue_count).text = residue_count.toString()
            // Only this branch changes visibility, hiding the third tip and its separator view.
            if (type == TYPE_DOUBLE_PK) {
                findViewById<AppCompatTextView>(R.id.tip_title).text = "双人对战"
                findViewById<AppCompatTextView>(R.id.tv_tip1).text =
                    "每场PK共${topic_count}道题，与其他用户比拼正确率和答题时长，最短时间最多答对题数者挑战成功。"
                findViewById<AppCompatTextView>(R.id.tv_tip2).text = "提前中场离开即算挑战失败。"
                findViewById<AppCompatTextView>(R.id.tv_tip3).visibility = View.GONE
                findViewById<View>(R.id.tip3_view).visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.tip_title).text = "每日挑战"
                findViewById<AppCompatTextView>(R.id.tv_tip1).text =
                    "连续回答${topic_count}道题目，每道题在${answer_second}S内作答。"
                findViewById<AppCompatTextView>(R.id.tv_tip2).text = "中场离开或答错或超时未作答即算答题失败！"
                findViewById<AppCompatTextView>(R.id.tv_tip3).text = "限定时间内答对全部题目即挑战成功。"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onRestart() {
        super.onRestart()
        // Called when returning to this screen, so the PK info with the remaining count is requested
        // again.
        presenter.requestStudentPkInfo(studentPkInfo?.subject_id ?: "")
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.show(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun start() {
        // Fetches only for a launch by subject id.
        if (!subjectId.isNullOrEmpty()) {
            presenter.requestStudentPkInfo(subjectId!!)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_pk_explain
    }

    override fun showSubjectList(bean: SubjectListBean) {
        // A zero count ends here, with no navigation and no change to energy or the count.
        if (bean.count != 0) {
            // The fee is subtracted locally only after the user accepted the dialog; for example,
            // energy 50 with residue_Energy 10 becomes 40 before the every-day screen opens.
            if (energyDeducted) { //成功收取能量值
                studentPkInfo?.apply {
                    energy -= residue_Energy
                }
            }
            // Only the every-day type continues from the subject list. The double type goes from
            // showPkCount straight to matching.
            if (type == TYPE_EVERY_DAY) {//跳转到每日PK
                // The count is lowered only while it is positive, so this step never takes it
                // below zero.
                if ((studentPkInfo?.residue_count ?: 0) > 0) {//还有剩余PK次数
                    studentPkInfo?.apply {
                        residue_count -= 1
                    }
                }
                EveryDayPkActivity.start(this@PkExplainActivity, studentPkInfo, bean)
            }
        }
    }

    override fun showPkCount(code: Int) {
        // Any code other than 0, 1 or 2 leaves the screen unchanged.
        when (code) {
            1 -> {//免费次数已用完，提示收取入场能量值
                // Reset first, so a dialog that is never confirmed leaves no fee pending for
                // showSubjectList.
                energyDeducted = false
                BaseDialog.show(
                    supportFragmentManager,
                    "您今日的免费挑战次数已用完\n如继续挑战，需要收取入场\n费的能量值${studentPkInfo?.residue_Energy}哦~"
                ).setOnConfirmListener {//继续挑战，收取能量，继续挑战
                    showLoadingDialog()
                    // Set before the request so that the later showSubjectList callback subtracts
                    // the fee.
                    energyDeducted = true
                    if (type == TYPE_EVERY_DAY) {
                        presenter.requestSubjectList(studentPkInfo?.subject_id ?: "", TYPE_EVERY_DAY)
                    } else {
                        if (energyDeducted) { //成功收取能量值
                            studentPkInfo?.apply {
                                energy -= residue_Energy
                            }
                        }
                        // The double type never reaches showSubjectList, so the fee is subtracted
                        // here; true is passed on this fee path and false on the free path below.
                        DoublePkMatchIngActivity.start(this@PkExplainActivity, studentPkInfo, true)
                    }
                }
            }
            2 -> {//能量值不足提示
                BaseDialog.show(supportFragmentManager, "您的能量值不足，明日再战\n或去挑战记录分享\n赢取能量值~")
            }
            0 -> {//正常跳转
                showLoadingDialog()
                if (type == TYPE_EVERY_DAY) {
                    presenter.requestSubjectList(studentPkInfo?.subject_id ?: "", TYPE_EVERY_DAY)
                } else {
                    DoublePkMatchIngActivity.start(this@PkExplainActivity, studentPkInfo, false)
                }
            }
        }
    }

    /**
     * Only the confirm listener sets this to true.
     */
    private var energyDeducted = false

    /**
     * Replaces any bean from the Intent and redraws the screen; this is where both start() and
     * onRestart requests end up.
     */
    override fun showStudentPkInfo(bean: StudentPkInfoBean) {
        studentPkInfo = bean
        initView()
    }
}
