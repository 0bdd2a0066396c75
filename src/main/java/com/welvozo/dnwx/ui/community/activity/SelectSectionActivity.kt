/*
 * Lets the user pick a community section from a list the caller passes in. launch stores the list
 * under "DATA", and initData reads it back into plates. initView then either shows the empty state
 * or binds the list to SelectSectionAdapter.
 */
package com.welvozo.dnwx.ui.community.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CommunityPlateBean
import com.welvozo.dnwx.ui.community.adapter.SelectSectionAdapter
import kotlinx.android.synthetic.main.activity_select_section.*

class SelectSectionActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_select_section

    private var plates: ArrayList<CommunityPlateBean>? = null

    override fun initData() {
        // A missing extra leaves plates null, and initView treats that the same as an empty list.
        intent.getSerializableExtra("DATA")?.let {
            plates = it as ArrayList<CommunityPlateBean>
        }
    }

    override fun initEvent() {}

    override fun initToolBar() {
        titleName.text = "选择版块"
        toolbar.setNavigationOnClickListener { finish() }

        StatusBarHelper.immersive(this)
        StatusBarHelper.setTitleBar(this, toolbar)
    }

    override fun initView() {
        mLayoutStatusView = multiple as MultipleStatusView

        // Covers both a null and an empty list, so the non-null assertion below only runs when
        // there is at least one plate.
        if (plates.isNullOrEmpty()) {
            mLayoutStatusView?.showEmpty()
        } else {
            rl_content.run {
                layoutManager = LinearLayoutManager(this@SelectSectionActivity)
                adapter = SelectSectionAdapter(this@SelectSectionActivity, plates!!)
            }
        }

    }

    override fun start() {}

    companion object {
        fun launch(context: Context?, data: ArrayList<CommunityPlateBean>) {
            val intent = Intent(context, SelectSectionActivity::class.java)
            // The list goes in as a Serializable extra under the "DATA" key that initData reads.
            intent.putExtra("DATA", data)
            context?.startActivity(intent)
        }
    }
}
