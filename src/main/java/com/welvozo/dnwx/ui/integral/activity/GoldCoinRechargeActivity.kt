/*
 * Recharge screen that shows RechargeAdapter items in a three-column grid; it sets up no toolbar,
 * data or events.
 */
package com.welvozo.dnwx.ui.integral.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseActivity
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.integral.adapter.RechargeAdapter

class GoldCoinRechargeActivity : BaseActivity() {

    /**
     * The adapter is built lazily on the first read of mAdapter in initView.
     */
    private val mAdapterDelegate = lazy { RechargeAdapter(this) }
    private val mAdapter by mAdapterDelegate

    companion object {
        /**
         * Passing null skips the launch silently.
         */
        fun start(context: Context?) {
            context?.let {
                it.startActivity(Intent(context, GoldCoinRechargeActivity::class.java))
            }
        }
    }

    override fun start() {}

    override fun layoutId() = R.layout.activity_gold_coin_recharge

    override fun initToolBar() {}

    override fun initData() {}

    override fun initView() {
        // With span count 3 and no span lookup, each item takes one cell, so seven items fill rows
        // of 3, 3 and 1.
        findViewById<RecyclerView>(R.id.rl_recharge).layoutManager = GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.rl_recharge).adapter = mAdapter
    }

    override fun initEvent() {}
}
