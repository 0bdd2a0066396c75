/*
 * Shows the winning record screen: a title bar whose back arrow finishes the activity, and a
 * vertical list filled by WinningRecordAdapter. The toolbar and the list are looked up by id each
 * time they are used, not kept in fields.
 */
package com.welvozo.dnwx.ui.integral.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.integral.adapter.WinningRecordAdapter

/**
 * 中奖记录
 */
class WinningRecordActivity : BaseActivity() {

    /**
     * Created on first use in initView, with this activity as its context.
     */
    private val mAdapter by lazy { WinningRecordAdapter(this) }

    companion object {
        /**
         * A null context starts nothing.
         */
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, WinningRecordActivity::class.java))
        }
    }

    override fun start() {}

    override fun layoutId() = R.layout.activity_winning_record

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "中奖记录"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        StatusBarHelper.immersive(this)
        StatusBarHelper.fitToolbar(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initData() {}

    override fun initView() {
        // The list gets a LinearLayoutManager, vertical by default, before its adapter is set.
        findViewById<RecyclerView>(R.id.rl_winning_record).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_winning_record).adapter = mAdapter
    }

    override fun initEvent() {}
}
