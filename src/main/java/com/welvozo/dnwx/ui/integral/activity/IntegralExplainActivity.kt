/*
 * Shows a fixed list of points questions and answers. initData fills explainItems with seven
 * ExplainBean entries, and initView hands that list to an ExplainAdapter on a vertical
 * RecyclerView. The text is written in code, so changing a question means editing initData.
 */
package com.welvozo.dnwx.ui.integral.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.integral.adapter.ExplainAdapter

/**
 * 积分说明
 */
class IntegralExplainActivity : BaseActivity() {

    /**
     * One question entry. tip is optional and stays null unless passed, which in initData happens
     * only for the second entry.
     */
    data class ExplainBean(
        val title: String,
        val content: String,
        val tip: String? = null
    )
    companion object {
        /**
         * With a null context the safe call skips startActivity, so nothing opens and no error is
         * raised.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, IntegralExplainActivity::class.java))
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_integral_explain
    }

    override fun initToolBar() {
        findViewById<AppCompatTextView>(R.id.titleName).text = "积分说明"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        StatusBarHelper.setStatusBarColor(this)
        StatusBarHelper
            .fitToolbar(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun start() {

    }

    /**
     * Filled only by initData. Each call appends seven more entries and nothing clears the list,
     * so a second call would show every question twice.
     */
    private val explainItems = ArrayList<ExplainBean>()

    override fun initData() {
        explainItems.add(
            ExplainBean(
                "什么是积分？",
                "所有示例学院的登录用户在各种活动中都有机会获得积分，积分是一种荣誉的体现。在示例学院体系下流通的虚拟奖励。积分可以购买礼品或者抽奖，以后会逐步推出各类积分兑换内容，敬请期待。"
            )
        )

        explainItems.add(
            ExplainBean(
                "如何获取积分？",
                "目前通过签到、学习、做题、社区互动等各种途径都可以获取相应数量的积分，具体可以查看积分任务。",
                "*注意：如果恶意刷积分，比如发表无意义的内容，或者自问自答等其他无关内容，如果被查出来，则取消所有积分，更有可能封号处理。"
            )
        )

        explainItems.add(
            ExplainBean(
                "如何查看我的积分？",
                "PC端“个人中心-》我的积分”中可查看已获得的积分和明细。\n" +
                        "APP端在“我的-》当前积分”可查看已获得的积分和明细。"
            )
        )

        explainItems.add(
            ExplainBean(
                "积分的用途？",
                "可以在积分商城中，根据不同积分数额兑换不同的产品，积分也可以用于抽奖礼品，积分一旦兑换或使用成功无法退回。"
            )
        )

        explainItems.add(
            ExplainBean(
                "积分可以提现吗?",
                "积分是为了鼓励用户在网校学习额外发放的虚拟奖励，仅限于在网校内兑换礼品、抽奖等用途，不可兑换现金。"
            )
        )

        explainItems.add(
            ExplainBean(
                "积分怎么到账?",
                "任务完成后，积分自动到账，无需领取。"
            )
        )

        explainItems.add(
            ExplainBean(
                "积分的有效期",
                "积分有效期为1个自然年。每一年的12月31号将会对上一年获取的积分值进行到期清零。为了您能充分享受权益，请在指定时间内尽快完成您的积分使用。"
            )
        )
    }

    /**
     * Built on first read from explainItems, so it is created with whatever that list holds at
     * that moment. initView is where it is first read here.
     */
    private val mAdapter by lazy {
        ExplainAdapter(this, explainItems)
    }

    override fun initView() {
        // A LinearLayoutManager with default settings stacks the items vertically, one per row.
        findViewById<RecyclerView>(R.id.rl_explain).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_explain).adapter = mAdapter
    }

    override fun initEvent() {

    }
}
