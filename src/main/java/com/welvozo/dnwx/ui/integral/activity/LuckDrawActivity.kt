/*
 * Hosts a spinning prize panel. The start button spins the panel view and posts a stop at slot 0
 * three seconds later. The panel's game listener then shows a toast and resets the panel when the
 * spin ends. The toolbar's right text opens WinningRecordActivity. The rl_explain list below is
 * filled by LuckDrawExplainAdapter.
 */
package com.welvozo.dnwx.ui.integral.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.integral.adapter.LuckDrawExplainAdapter
import com.welvozo.dnwx.view.luckyturntable.LuckyMonkeyPanelView
import kotlinx.android.synthetic.main.activity_luck_draw.*

class LuckDrawActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_luck_draw
    }

    companion object {
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, LuckDrawActivity::class.java))
        }
    }

    private val mAdapter by lazy { LuckDrawExplainAdapter(this) }

    override fun start() {
    }

    override fun initToolBar() {
        titleName.text = "每日抽奖"
        titleRight.text = "中奖记录"
        titleRight.setOnClickListener {
            WinningRecordActivity.launch(this)
        }
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.Config.setStatusBar(this)
        StatusBarHelper.Config.setToolbar(this, toolbar)
    }

    override fun initView() {
        rl_explain.layoutManager = LinearLayoutManager(this)
        rl_explain.adapter = mAdapter
    }

    override fun initData() {

    }

    override fun initEvent() {
        // The listener is set once, when initEvent runs, so every finished spin goes through the
        // same toast-then-reset sequence.
        luck_draw_view.setGameListener(object : LuckyMonkeyPanelView.GameListener {
            override fun onSpinFinished() {
                ToastUtils.show("结束回调")
                luck_draw_view.reset()
            }
        })
        btn_start.setOnClickListener {
            // The guard keeps a second tap from restarting a spin that is already running, but the
            // delayed stop below is still posted on every tap.
            if (!luck_draw_view.isSpinning()) {
                luck_draw_view.startSpin()
            }
            // stop the spin on the first slot after three seconds
            Handler().postDelayed({
                luck_draw_view.stopAt(0)

            }, 3000)
        }
    }
}
