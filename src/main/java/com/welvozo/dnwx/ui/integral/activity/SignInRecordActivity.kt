/*
 * Shows a month calendar of sign-in records, marking the days held in schemeDates and letting the
 * user page months or pick a year. initData builds the marked days and hands the map to
 * mCalendarView, and initView registers this activity for day selection and year changes. The
 * title shows a year-month label after a day is selected and only the year while the year picker
 * is open.
 */
package com.welvozo.dnwx.ui.integral.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.activity_sign_in_record.*

/**
 *@desc 签到记录日历
 */
class SignInRecordActivity : BaseActivity(), CalendarView.OnCalendarSelectListener,CalendarView.OnYearChangeListener {
    override fun layoutId(): Int {
        return R.layout.activity_sign_in_record
    }

    //假数据
    private val schemeDates: HashMap<String, Calendar> = HashMap()

    override fun initData() {
        var calendar: Calendar = getSchemeCalendar(2021, 4, 2)
        schemeDates[calendar.toString()] = calendar
        calendar = getSchemeCalendar(2021, 4, 3)
        schemeDates[calendar.toString()] = calendar
        calendar = getSchemeCalendar(2021, 4, 4)
        schemeDates[calendar.toString()] = calendar
        calendar = getSchemeCalendar(2021, 4, 5)
        schemeDates[calendar.toString()] = calendar

        mCalendarView.setSchemeDate(schemeDates)
    }

    override fun initEvent() {
        btn_top_month.setOnClickListener {
            mCalendarView.scrollToPre(true)

        }

        btn_below_month.setOnClickListener {
            mCalendarView.scrollToNext(true)

        }

        // The month arrows are hidden while the year picker is open, and onCalendarSelect shows
        // them again once a day is picked.
        tv_year_month.setOnClickListener {
            mCalendarView.showYearSelectLayout(mCalendarView.curYear)
            btn_top_month.visibility = View.GONE
            btn_below_month.visibility = View.GONE
            tv_year_month.text = mCalendarView.curYear.toString()
        }
    }


    override fun initToolBar() {
        titleName.text = "签到记录"
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.setColor(this)
        StatusBarHelper.setStatusBarColor(this, false)
        StatusBarHelper.setStatusBarLightModebyToolbar(this, toolbar)
    }

    override fun initView() {
        mCalendarView.setOnCalendarSelectListener(this)
        mCalendarView.setOnYearChangeListener(this)
    }

    override fun onYearChange(year: Int) {
        tv_year_month.text = year.toString()
    }

    @SuppressLint("SetTextI18n")
    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        btn_top_month.visibility = View.VISIBLE
        btn_below_month.visibility = View.VISIBLE
        // Months below 10 get a leading zero, so month 4 shows as 04 and month 11 stays 11, with 年
        // after the year and 月 after the month.
        tv_year_month.text = "${calendar.year.toString()}年" + (if (calendar.month < 10) "0${calendar.month}" else "${calendar.month.toString()}") + "月"
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {
    }


    override fun start() {
    }


    /**
     * 生成带标记颜色的日期
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        // Every marked day gets the same white scheme color from resources.
        calendar.setSchemeColor(ContextCompat.getColor(this, R.color.color_white))
        return calendar
    }


    companion object Starter {
        fun launch(context: Context?) {
            context?.let {
                it.startActivity(Intent(it, SignInRecordActivity::class.java))
            }
        }
    }
}
