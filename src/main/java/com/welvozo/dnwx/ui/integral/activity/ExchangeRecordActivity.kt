/*
 * Screen that shows exchange records in a vertical list under a titled toolbar, where the
 * navigation button closes the screen.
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
import com.welvozo.dnwx.ui.integral.adapter.ExchangeRecordAdapter

class ExchangeRecordActivity : BaseActivity() {

    /**
     * The adapter is only built the first time mAdapter is read, which happens in initView, with
     * this activity as its context.
     */
    private val mAdapterDelegate = lazy { ExchangeRecordAdapter(this) }
    private val mAdapter by mAdapterDelegate


    companion object {
        /**
         * A null context does nothing; otherwise the screen is opened with a plain Intent carrying
         * no extras.
         */
        fun start(context: Context?) {
            context?.let {
                it.startActivity(Intent(context, ExchangeRecordActivity::class.java))
            }
        }
    }

    override fun start() {}

    override fun layoutId() = R.layout.activity_exchange_record

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "兑换记录"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            this.finish()
        }
        StatusBarHelper.immersive(this)
        StatusBarHelper.fitToolbar(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initData() {}

    override fun initView() {
        // The same RecyclerView is looked up twice, and it gets its single-column layout manager
        // before the adapter is set.
        findViewById<RecyclerView>(R.id.rl_exchange_record).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_exchange_record).adapter = mAdapter
    }

    override fun initEvent() {}
}
