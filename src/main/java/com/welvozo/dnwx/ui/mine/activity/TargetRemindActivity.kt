/*
 * Edits two daily settings for a goal reminder: a duration, picked as hours plus minutes on the
 * top wheels, and a time of day, picked on the bottom hour and minute wheels with a
 * morning/afternoon wheel beside them. The presenter is attached in initData, and start() asks it
 * for the saved values, which come back through showTargetRemind and are copied onto the wheels.
 * Pressing the confirm button sends the edited values back through the presenter. A successful
 * save arrives in showRemindResult, which closes the screen; failures arrive in showError.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import com.welletec.baselibs.toast
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.TargetRemindBean
import com.welvozo.dnwx.ui.mine.contract.TargetRemindContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.TargetRemindPresenter
import kotlinx.android.synthetic.main.activity_target_remind.*

class TargetRemindActivity : BaseActivity(), TargetRemindContract.View2 {

    private val presenter: TargetRemindPresenter by lazy { TargetRemindPresenter() }
    // Holds "00" to "23", so a wheel position equals the hour it shows; showTargetRemind and the
    // period sync rely on that.
    private val hours = arrayListOf<String>()
    // Holds "00" to "59", so position equals minute value.
    private val minutes = arrayListOf<String>()

    companion object {

        fun start(context: Context?) {
            context?.let {
                context.startActivity(Intent(context, TargetRemindActivity::class.java))
            }
        }
    }

    override fun showRemindResult(msg: String) {
        ToastUtils.showMessage()

        finish()
    }

    override fun layoutId(): Int {
        return R.layout.activity_target_remind
    }

    override fun initData() {

        presenter.attachView(this)

        mLayoutStatusView = multiple
    }

    override fun initEvent() {

        // The period wheel has position 0 for morning and 1 for afternoon. Each listener moves the
        // other wheel only when the two disagree, so the pair settles after one correction instead
        // of overriding a consistent choice.
        timeView.setOnItemSelectedListener { view, o, position ->

            if (position == 0) {

                // Choosing morning while the hour shows 12 to 23 jumps the hour to 00.
                if (belowHourView.selectedItemPosition >= 12) {

                    belowHourView.setSelectedItemPosition(0, true)

                }

            } else {

                // Choosing afternoon while the hour shows 00 to 11 jumps the hour to 12.
                if (belowHourView.selectedItemPosition < 12) {

                    belowHourView.setSelectedItemPosition(12, true)

                }

            }
        }

        belowHourView.setOnItemSelectedListener { view, o, position ->

            if (position >= 12) {

                timeView.setSelectedItemPosition(1, true)

            } else {

                timeView.setSelectedItemPosition(0, true)

            }

        }

        btn_define.setOnClickListener {

            showLoadingDialog()

            // The reminder time is sent as "HH:MM" text and the duration as total minutes. For
            // example, top wheels at 01 and 30 give 1*60+30 = "90", and bottom wheels at 08 and 05
            // give "08:05".
            presenter.saveTargetRemind(belowHourView.selectedItemData.toString() + ":" + belowMinuteView.selectedItemData.toString(), (topHourView.selectedItemData.toString().toInt() * 60 + topMinuteView.selectedItemData.toString().toInt()).toString())

        }
    }

    override fun initToolBar() {

        toolbar.setNavigationOnClickListener {
            finish()
        }

        StatusBarHelper.applyStatusBar(this)
        StatusBarHelper.addStatusBarPadding(this, toolbar)
    }

    override fun initView() {

        //hours
        for (i in 0..23) {

            if (i < 10) {

                hours.add("0$i")

            } else {

                hours.add(i.toString())

            }
        }

        //minutes
        for (i in 0..59) {

            if (i < 10) {

                minutes.add("0$i")

            } else {

                minutes.add(i.toString())

            }
        }

        topHourView.data = hours

        // The true flag is passed to the wheel library along with the 23 text size.
        topHourView.setTextSize(23.0f, true)

        topHourView.visibleItems = 3

        topHourView.isCyclic = true

        topMinuteView.data = minutes

        topMinuteView.setTextSize(23.0f, true)

        topMinuteView.visibleItems = 3

        topMinuteView.isCyclic = true

        // The period wheel has only two entries, so it is left non-cyclic, unlike the hour and
        // minute wheels.
        timeView.data = listOf("上午", "下午")

        timeView.setTextSize(23.0f, true)

        timeView.visibleItems = 3

        belowHourView.data = hours

        belowHourView.setTextSize(23.0f, true)

        belowHourView.visibleItems = 3

        belowHourView.isCyclic = true

        belowMinuteView.data = minutes

        belowMinuteView.setTextSize(23.0f, true)

        belowMinuteView.visibleItems = 3

        belowMinuteView.isCyclic = true


    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.detachView()

    }

    override fun showError(msg: String, errorCode: Int) {

        // ERROR_1004 switches to the status view's no-network page without a toast; any other code
        // shows the generic error page and toasts the message.
        if (errorCode == ErrorCode.ERROR_1004) {

            mLayoutStatusView?.showNoNetwork()

        } else {

            mLayoutStatusView?.showError()

            toast(msg)

        }
    }

    override fun showLoading() {
    }

    override fun start() {

        mLayoutStatusView?.showLoading()

        presenter.requestTargetRemind()
    }

    // This handles both the status view loading started in start() and the dialog shown by the
    // confirm button.
    override fun dismissLoading() {

        mLayoutStatusView?.showContent()

        dismissLoadingDialog()
    }

    override fun showTargetRemind(bean: TargetRemindBean) {

        // The stored duration is split back into wheel positions. For example, 90 minutes selects
        // hour index 1 and minute index 30.
        topHourView.setSelectedItemPosition(bean.total_minutes_long / 60, true)

        topMinuteView.setSelectedItemPosition(bean.total_minutes_long % 60, true)

        // A reminder such as "08:05" splits into "08" and "05", which parse to positions 8 and 5.
        // An empty string or one without exactly one colon leaves the bottom wheels unchanged.
        if (bean.reminder_time.isNotEmpty()) {

            var times = bean.reminder_time.split(":")

            if (times.size == 2) {

                belowHourView.setSelectedItemPosition(times[0].toInt(), true)

                belowMinuteView.setSelectedItemPosition(times[1].toInt(), true)
            }
        }
    }
}
