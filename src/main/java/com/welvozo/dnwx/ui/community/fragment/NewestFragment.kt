/*
 * Shows community plates as swipeable tabs, with one InvitationFragment page for each plate whose
 * is_show flag is set. lazyLoad asks HotPresenter for plates, and showPlates refills the shared
 * plateBeans, tabTitles and fragments lists, then binds the ViewPager2 and TabLayout through a
 * TabLayoutMediator. currentPosition follows swipes and is moved to the plate in selectedPlateId,
 * which the activity-result callback sets before asking for plates again. The presenter must be
 * attached in initView before any load, and onDestroy releases both the mediator and the
 * presenter.
 */
package com.welvozo.dnwx.ui.community.fragment

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CommunityPlateBean
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.ui.community.activity.SelectSectionActivity
import com.welvozo.dnwx.ui.community.contract.CommunityPlateContract
import com.welvozo.dnwx.ui.community.mvp.presenter.HotPresenter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class NewestFragment : BaseFragment2(),CommunityPlateContract.View2 {

    private var tabMediator: TabLayoutMediator? = null

    /**
     * Indexes shown plates only, not plateBeans, so tab positions and getCurrentPlate agree.
     */
    private var currentPosition = 0

    var sectionLauncher : ActivityResultLauncher<Intent>? =  null

    private val plateBeans: ArrayList<CommunityPlateBean> = arrayListOf()

    private var tabTitles: ArrayList<String> = arrayListOf()

    private val fragments: ArrayList<Fragment> = arrayListOf()

    /**
     * The adapter wraps the same fragments list that showPlates clears and refills.
     */
    private val mAdapter by lazy {
        BaseFragmentAdapter2(
            this,
            fragments
        )
    }

    private val presenter by lazy { HotPresenter() }

    /**
     * Set from the section picker's result; showPlates moves the current tab to the shown plate
     * with this plate_id.
     */
    private var selectedPlateId: String = ""


    companion object {
        fun create() = NewestFragment()
    }

    /**
     * 获取当前版块
     */
    fun getCurrentPlate() : CommunityPlateBean?{
        // Tabs are made only for shown plates, so the tab position indexes those.
        return plateBeans.filter { it.is_show }.getOrNull(currentPosition)
    }

    override fun getLayoutId(): Int = R.layout.fragment_newest

    override fun showLoading() {

    }

    /**
     * This loading state stays until dismissLoading or showError replaces it.
     */
    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.loadPlates()
    }

    override fun initEvent() {
        requireView().findViewById<TabLayout>(R.id.newest_tab).addOnTabSelectedListener(TabStyleListener())

        requireView().findViewById<ViewPager2>(R.id.newest_vp).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps getCurrentPlate pointed at the page on screen.
                currentPosition = position
            }
        })

        requireView().findViewById<AppCompatImageButton>(R.id.btn_section).setOnClickListener {
            SelectSectionActivity.launch(context,plateBeans)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity result launchers must be registered before the fragment starts, hence onCreate.
        sectionLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // 在这里处理接收到的返回结果
            if (result.resultCode == 105) {
                // A result without data still reloads and keeps the previous selection, while a
                // missing extra clears it.
                result.data?.let {
                    val resultFromActivity = it.getStringExtra("SECTION_ID")
                    selectedPlateId = resultFromActivity ?: ""
                }
                presenter.loadPlates()
            }

        }
    }

    override fun initView() {
        // Must come before loadPlates so that results have a view to reach.
        presenter.attachView(this)

        mLayoutStatusView = requireView().findViewById(R.id.multiple)
        requireView().findViewById<ViewPager2>(R.id.newest_vp).isUserInputEnabled = true
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
        tabMediator?.detach()
        presenter.detachView()
    }

    /**
     * Rebuilds every tab on each load; with plates A (shown), B (hidden) and C (shown) and
     * selectedPlateId equal to C's id, the tabs are [A, C] and currentPosition is 1, because
     * tabTitles.size is read before C is added.
     */
    override fun showPlates(bean: List<CommunityPlateBean>) {
        plateBeans.clear()
        plateBeans.addAll(bean)
        tabTitles.clear()
        fragments.clear()
        for (i in bean.indices){
            if(bean[i].is_show){
                if(bean[i].plate_id == selectedPlateId){
                    currentPosition = tabTitles.size
                }
                tabTitles.add(bean[i].name)
                fragments.add(InvitationFragment.create(bean[i].plate_id, InvitationFragment.NEW))
            }
        }
        // Reassigning the adapter makes ViewPager2 rebuild its pages from the refilled list.
        requireView().findViewById<ViewPager2>(R.id.newest_vp).adapter = mAdapter
        tabMediator = TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.newest_tab),
            requireView().findViewById<ViewPager2>(R.id.newest_vp)
        ) { tab: TabLayout.Tab, position: Int ->
            tab.text = tabTitles[position]
        }
        tabMediator?.attach()

        // Keeps every plate page alive off screen, so swiping back does not recreate it.
        requireView().findViewById<ViewPager2>(R.id.newest_vp).offscreenPageLimit = fragments.size

        // Falls back to the first tab when the old position is past the new tab count, e.g.
        // position 3 after a reload that yields two shown plates.
        if(currentPosition > fragments.size - 1){
            currentPosition = 0
        }
        requireView().findViewById<ViewPager2>(R.id.newest_vp).setCurrentItem(currentPosition)
    }

    override fun showHotTopics(bean: List<HotTopicList>) {

    }


    override fun showError(msg: String, errorCode: Int) {
        // Network failures show the no-network view without a toast; other errors show the error
        // view and toast msg.
        if(errorCode == ErrorCode.NETWORK_ERROR){
            mLayoutStatusView?.showNoNetwork()
        }else{
            mLayoutStatusView?.showError()
            ToastUtils.MessageToaster.showToast(msg)
        }
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }
}
