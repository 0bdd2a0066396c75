/*
 * Shows one community section: a header with the section's image, name and counts, above a
 * two-page ViewPager2 of InvitationFragment lists built for the same section id. initData reads
 * the "ID" extra, builds both pages and attaches the presenter. start asks SectionPresenter for
 * the section, which answers through showSection, while showLoading, dismissLoading and showError
 * drive the MultipleStatusView. The needReload flag ties the post button to onRestart, so the
 * second page is refreshed on return.
 */
package com.welvozo.dnwx.ui.community.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SectionBean
import com.welvozo.dnwx.ui.community.contract.SectionDetailContract
import com.welvozo.dnwx.ui.community.fragment.InvitationFragment
import com.welvozo.dnwx.ui.community.mvp.presenter.SectionPresenter
import com.app.utils.ImageLoader
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.activity_section.*
import kotlin.math.abs

class SectionActivity : BaseActivity(), SectionDetailContract.View2 {

    override fun layoutId() = R.layout.activity_section

    /**
     * Read from the "ID" extra, or empty when that extra is absent, and handed unchanged to both
     * pages and to the section request.
     */
    private var sectionId = ""

    private val fragments = arrayListOf<Fragment>()

    /**
     * Lazy, so it wraps the same fragments list, which has to be filled before the adapter is
     * first used in initView.
     */
    private val mAdapter by lazy {
        BaseFragmentAdapter2(this, fragments)
    }

    private val presenter by lazy { SectionPresenter() }

    /**
     * Cached by showSection for the collapsed toolbar title, so the title stays blank until the
     * section has loaded.
     */
    private var sectionName = ""

    /**
     * Set when the post screen is opened and cleared in onRestart, so the reload happens once per
     * trip to that screen.
     */
    private var needReload = false

    override fun initData() {
        sectionId = intent.getStringExtra("ID").orEmpty()

        // Cleared first so a repeated call does not stack extra pages; index 0 backs hot_tab and
        // index 1 backs new_tab.
        fragments.clear()
        fragments.add(InvitationFragment.create(sectionId, "section_hot"))
        fragments.add(InvitationFragment.create(sectionId, "section_new"))

        presenter.attachView(this)
    }

    override fun initEvent() {

        // verticalOffset is zero or negative as the bar collapses, hence abs. With a
        // totalScrollRange of 600 the cut-off is 500, so an offset of -501 shows the name and the
        // section background, while -500 clears both.
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            //滑动超过可滚动范围的 1/1.2 时在标题栏显示版块名
            if (abs(verticalOffset) > appbar.totalScrollRange / 1.2) {
                titleName.text = sectionName
                toolbar.background = ContextCompat.getDrawable(this, R.drawable.ic_section_bg)
            } else {
                titleName.text = ""
                toolbar.background = null
            }
        })

        hot_tab.setOnClickListener {
            section_vp.setCurrentItem(0)
        }

        new_tab.setOnClickListener {
            section_vp.setCurrentItem(1)
        }

        // Styling follows the selected page, not the clicks, so both swipes and tab taps leave the
        // active tab at 18sp bold in the primary colour and the other at 16sp normal in the third
        // colour.
        section_vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    0 -> {
                        hot_tab.textSize = 18f
                        hot_tab.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        hot_tab.setTextColor(ContextCompat.getColor(this@SectionActivity, R.color.colorPrimaryText))

                        new_tab.textSize = 16f
                        new_tab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        new_tab.setTextColor(ContextCompat.getColor(this@SectionActivity, R.color.colorThirdText))
                    }
                    1 -> {
                        hot_tab.textSize = 16f
                        hot_tab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        hot_tab.setTextColor(ContextCompat.getColor(this@SectionActivity, R.color.colorThirdText))

                        new_tab.textSize = 18f
                        new_tab.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        new_tab.setTextColor(ContextCompat.getColor(this@SectionActivity, R.color.colorPrimaryText))
                    }
                }
            }
        })

        btn_post.setOnClickListener {
            needReload = true
            // Passes the name shown in the header, so it is whatever showSection last set.
            PostInvitationActivity.startWithSection(this@SectionActivity, section_name.text.toString(), sectionId, 0)
        }
    }

    override fun initToolBar() {
        titleName.text = "版块"
        toolbar.setNavigationOnClickListener { finish() }

        StatusBarHelper.transparent(this)
        StatusBarHelper.setTitleBar(this, toolbar)
    }

    override fun initView() {
        mLayoutStatusView = multiple as MultipleStatusView
        // Keeps every page alive; it needs fragments already filled, since ViewPager2 rejects a
        // limit of zero.
        section_vp.offscreenPageLimit = fragments.size
        section_vp.adapter = mAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun showError(msg: String, errorCode: Int) {
        when (errorCode) {
            // A network failure shows only the no-network view, and every other code shows the
            // error view and toasts the message.
            ErrorCode.NETWORK_ERROR -> mLayoutStatusView?.showNoNetwork()
            else -> {
                mLayoutStatusView?.showError()
                ToastUtils.showToast(msg)
            }
        }
    }

    override fun start() {
        presenter.requestSection(sectionId)
    }

    override fun showSection(bean: SectionBean) {
        ImageLoader.loadRoundedImage(this, bean.img, section_img, 8)
        section_name.text = bean.name
        sectionName = bean.name
        tv_content_num.text = bean.post_count
        tv_concern_num.text = bean.comment_student_count
    }

    override fun onRestart() {
        super.onRestart()
        if (needReload) {
            (fragments[1] as InvitationFragment).reloadCurrent()
            needReload = false
        }
    }

    companion object {
        /**
         * The id goes under the "ID" key that initData reads back.
         */
        fun launch(context: Context?, plate_id: String) {
            val intent = Intent(context, SectionActivity::class.java).apply {
                putExtra("ID", plate_id)
            }
            context?.startActivity(intent)
        }
    }
}
