/*
 * Runs the study screen: a product header with a dropdown, a horizontal strip of that product's
 * course tabs, and a ViewPager2 with one page per course. Loading goes through the presenter in a
 * chain. lazyLoad or pull-to-refresh asks for products, showStudyProducts picks the current
 * product and requests its courses, and showStudyCourses rebuilds the tabs and pages and chooses
 * the selected index. Selection first uses a pending ToStudyBean target, then the ids kept in
 * mProductId and mCourseId, then the first entry. initView must run before the listeners and
 * callbacks, because it attaches the presenter and assigns centerLayoutManager.
 */
package com.welvozo.dnwx.ui.study

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.bean.LearnRecordsInfo
import com.welletec.baselibs.learnrecord.LearnRecordsHelper
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.showToast
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.rxbus.RxBus
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.OnLineAskInfoBean
import com.welvozo.dnwx.bean.StudyCourseBean
import com.welvozo.dnwx.bean.StudyCourseIfyBean
import com.welvozo.dnwx.bean.StudyProductBean
import com.welvozo.dnwx.bean.TargetRemindBean
import com.welvozo.dnwx.bean.ToStudyBean
import com.welvozo.dnwx.service.GeTuiIntentService
import com.welvozo.dnwx.ui.home.activity.ChatActivity
import com.welvozo.dnwx.ui.study.adapter.StudyTabAdapter
import com.welvozo.dnwx.ui.study.contract.CourseStudyContract
import com.welvozo.dnwx.ui.study.fragment.LbStudyFragment
import com.welvozo.dnwx.ui.study.fragment.MsStudyFragment
import com.welvozo.dnwx.ui.study.fragment.ZbStudyFragment
import com.welvozo.dnwx.ui.study.mvp.presenter.StudyPresenter
import com.app.utils.CourseLauncher
import com.app.utils.DensityUtils
import com.app.utils.NetworkUtils
import com.welvozo.dnwx.view.dialog.WelcomeDialog
import com.welvozo.dnwx.view.popwindow.StudyCoursePopup
import com.welvozo.dnwx.view.popwindow.StudyPopupWindow
import com.welvozo.dnwx.view.recyclerView.CenterLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The presenter delivers its results through the show* callbacks below. Most of them use
 * requireView(), which throws if the view is gone, so they must arrive while the view exists.
 */
class StudyFragment : BaseFragment(), CourseStudyContract.CourseStudyView {

    companion object {
        /**
         * Puts the optional jump target straight on the new instance, where the first product and
         * course loads consume it.
         */
        fun newInstance(toStudyBean: ToStudyBean?): StudyFragment {
            val fragment = StudyFragment()
            fragment.toStudy = toStudyBean
            return fragment
        }
    }


    /**
     * Created on first use with the courseList reference, which showStudyCourses clears and
     * refills in place.
     */
    private val mTabAdapter by lazy {
        StudyTabAdapter(context, courseList)
    }

    /**
     * Cleared once used. showStudyCourses clears it after a course pass, and showStudyProducts
     * clears it when the target names no course.
     */
    private var toStudy: ToStudyBean? = null   //跳转到指定页面的数据
    private var popupWindow: StudyPopupWindow? = null
    private var courseIfyPopup: StudyCoursePopup? = null
    /**
     * Assigned in initView, and every tab-centering scroll goes through it. Reading it before
     * initView throws, because it is lateinit.
     */
    private lateinit var centerLayoutManager: CenterLayoutManager
    private var polyvHelper: DownloadChecker? = null
    private var learnRecordsSQLiteHelper: LearnRecordsHelper? = null

    /**
     * Backs the product popup and the matching in applyStudyData.
     */
    private var productList: ArrayList<StudyProductBean> = arrayListOf()
    /**
     * Index-aligned with fragments, because both are rebuilt from the same list in
     * showStudyCourses. The tab listener's casts rely on that alignment.
     */
    private var courseList: ArrayList<StudyCourseBean> = arrayListOf()


    /**
     * All three go through the Preference delegate under the shown keys and defaults. An empty
     * mProductId is read as "no product chosen yet" in onHiddenChanged.
     */
    private var mCourseId by Preference("study_course", "")   //当前课程id
    private var mProductId by Preference("study_product", "")   //当前商品id
    private var studyWelcome by Preference("study_welcome", true)   //是否显示引导弹窗


    private val presenter by lazy { StudyPresenter() }

    /**
     * One page per course, in the same order as courseList.
     */
    private val fragments = arrayListOf<Fragment>()

    private val mAdapter: BaseFragmentAdapter2 by lazy {
        BaseFragmentAdapter2(
            this, fragments
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_study
    }

    /**
     * 过滤出已有结束时间的记录
     */
    private fun filterEndTimed(datas: List<LearnRecordsInfo>): ArrayList<LearnRecordsInfo> {
        // Keeps records with a non-empty endTime, in their original order. For example, endTimes
        // "", "12:00", "" yield a one-element list.
        val endTimed = ArrayList<LearnRecordsInfo>()
        if (datas.isEmpty()) {
            return endTimed
        }
        for (bean in datas) {
            val endTime: String = bean.endTime
            val length = endTime.length
            if (length > 0) {
                endTimed.add(bean)
            }
        }
        return endTimed
    }


    /**
     * Runs only when a network is available, checked with the fragment context or, if that is
     * null, the application context.
     */
    private fun uploadLearnRecords() {
        if (context?.let { NetworkUtils.isNetworkAvailable(it) } ?: NetworkUtils.isNetworkAvailable(
                BaseApplication.context
            )
        ) {
            learnRecordsSQLiteHelper = LearnRecordsHelper.getInstance(context)
            val data = learnRecordsSQLiteHelper!!.queryAll()
            data.let {
                val filterData = filterEndTimed(it)
                if (filterData.isNotEmpty()) {
                    val map = HashMap<String, Any>()
                    val list = ArrayList<Any>()
                    // A record with both study_way and study_long_second at 0 is left out of the
                    // payload. Every filtered record is still deleted from the local store,
                    // whether it was sent or not.
                    filterData.forEach { bean ->
                        if (bean.study_way != 0 || bean.study_long_second != 0) {
                            list.add(HashMap<String, Any>().apply {
                                put("node_id", bean.nodeId)
                                put("start", bean.startTime)
                                put("end", bean.endTime)
                                put("study_long_second", bean.study_long_second)
                                put("study_way", bean.study_way)
                                put("multiplying_power", bean.speed)
                            })
                        }
                        learnRecordsSQLiteHelper?.deleteRecord(bean)
                    }
                    // The payload has the shape {"param": [record maps], "source": 2} and is
                    // JSON-encoded. If every record was skipped, an empty param list is still
                    // sent.
                    map["param"] = list
                    map["source"] = 2
                    presenter.requestUploadStudyRecords(JsonUtils.encode(map))
                }
            }
        }

    }

    @SuppressLint("SetTextI18n")
    override fun showStudyCourses(bean: List<StudyCourseBean>) {
        if (bean.isNotEmpty()) {
            // More than three courses show the outline button, so the tab strip gets a 50dp right
            // margin to make room. For example, 5 courses give the margin and the button, while 3
            // courses give no margin and hide the button.
            if (bean.size > 3) {
                //课纲按钮显示
                val param = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(50f)
                )
                param.setMargins(0, DensityUtils.dpToPx(10f), DensityUtils.dpToPx(50f), 0)
                val tabLayout = requireView().findViewById<RecyclerView>(R.id.rl_study_tabLayout)
                tabLayout.layoutParams = param
                requireView().findViewById<AppCompatImageView>(R.id.btn_course_ify).visibility = View.VISIBLE
            } else {
                //课纲按钮隐藏
                val param = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(50f)
                )
                param.setMargins(0, DensityUtils.dpToPx(10f), 0, 0)
                val tabLayout = requireView().findViewById<RecyclerView>(R.id.rl_study_tabLayout)
                tabLayout.layoutParams = param
                requireView().findViewById<AppCompatImageView>(R.id.btn_course_ify).visibility = View.GONE
            }
            // Refills the list in place, so the tab adapter sees the new courses.
            courseList.clear()
            courseList.addAll(bean)

            // Keeps the previously stored course id before it is overwritten with the first
            // course's id, so it can be restored below.
            val savedCourseId = mCourseId
            mCourseId = bean[0].course_id
            var scrollIndex = 0

            // A pending target takes priority, and its first matching course is selected. For
            // example, a target whose course_id equals the third course's gives scrollIndex 2.
            // With no match, index 0 stays selected. The target is cleared in both cases.
            toStudy?.let { target ->
                run outside@{
                    bean.forEachIndexed { index, courseBean ->
                        val cid = courseBean.course_id
                        if (cid == target.course_id) {
                            scrollIndex = index
                            //重复设置课程id
                            mCourseId = bean[index].course_id
                            return@outside
                        }
                    }
                }
                //用完之后置空
                toStudy = null
            } ?: run {
                // With no target, the stored course is reselected if it is still in the new list.
                // Otherwise the first course stays selected.
                savedCourseId.takeIf { it.isNotEmpty() }?.let {
                    bean.forEachIndexed { index, courseBean ->
                        if (courseBean.course_id == it) {
                            scrollIndex = index
                            //重复设置课程id
                            mCourseId = bean[index].course_id
                            return@let
                        }
                    }
                }
            }

            // Highlights the chosen tab and jumps straight to it, so the delayed smooth scroll
            // only has to center it.
            mTabAdapter.setSelectedPosition(scrollIndex)

            requireView().findViewById<RecyclerView>(R.id.rl_study_tabLayout)
                .scrollToPosition(scrollIndex)

            // Centering waits 300 ms. The view? lookup skips the scroll if the view is gone by
            // then.
            Handler().postDelayed({
                view?.findViewById<RecyclerView>(R.id.rl_study_tabLayout)?.let { tabLayout ->
                    centerLayoutManager.smoothScrollToPosition(
                        tabLayout,
                        RecyclerView.State(),
                        scrollIndex
                    )
                }
            }, 300)

            // Pages are rebuilt from scratch for each new course list.
            fragments.clear()

            bean.forEach { courseBean ->
                fragments.add(
                    when (courseBean.cours_type) {
                        1 -> MsStudyFragment.newInstance(
                            mProductId,
                            courseBean.course_id,
                            courseBean.cours_name,
                            courseBean.course_img ?: "",
                            courseBean.cours_state,
                            courseBean.subject_id ?: "",
                            courseBean.expire_time,
                            courseBean.course_data
                        )

                        0 -> ZbStudyFragment.newInstance(
                            mProductId,
                            courseBean.course_id,
                            courseBean.cours_name,
                            courseBean.course_img ?: "",
                            courseBean.cours_state,
                            courseBean.subject_id ?: "",
                            courseBean.expire_time,
                            courseBean.course_data
                        )

                        else -> LbStudyFragment.newInstance(
                            mProductId,
                            courseBean.course_id,
                            courseBean.cours_name,
                            courseBean.course_img ?: "",
                            courseBean.cours_state,
                            courseBean.subject_id ?: "",
                            courseBean.expire_time,
                            courseBean.course_data
                        )

                    }
                )
            }
            // A limit equal to the course count keeps every page alive once it has been created.
            requireView().findViewById<ViewPager2>(R.id.vp_study).offscreenPageLimit = bean.size
            requireView().findViewById<ViewPager2>(R.id.vp_study).adapter = mAdapter
            // Set after the adapter, so the pager opens on the chosen course.
            requireView().findViewById<ViewPager2>(R.id.vp_study).setCurrentItem(scrollIndex)
        } else {
            // An empty list shows the empty state in the tab area only. The previous pages are not
            // cleared.
            requireView().findViewById<MultipleStatusView>(R.id.tab_multiple).showEmpty()
        }

    }

    /**
     * Does nothing. Callers switch the status views directly.
     */
    override fun showLoading() {
    }

    /**
     * Ends every loading indicator this screen uses in one call: the tab status view,
     * pull-to-refresh and the loading dialog opened by the chat button.
     */
    override fun dismissLoading() {
        requireView().findViewById<MultipleStatusView>(R.id.tab_multiple).showContent()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        dismissLoadingDialog()
    }


    /**
     * Chooses the current product, rebuilds the product popup, then requests that product's
     * courses.
     */
    override fun showStudyProducts(bean: List<StudyProductBean>) {
        if (bean.isNotEmpty()) {
            mLayoutStatusView?.showContent()
            productList.clear()
            productList.addAll(bean)
            requireView().findViewById<TextView>(R.id.tv_product_name).text = bean[0].product_Name
            // Keeps the previously stored product id before it is overwritten with the first
            // product's id, so it can be restored below.
            val savedProductId = mProductId
            mProductId = bean[0].product_id
            // With a pending target, a product matches if its product_id or pid equals the
            // target's product_id. If several match, the last one wins. The target is kept when it
            // names a course, so showStudyCourses can use it.
            toStudy?.let {
                productList.forEach { product ->
                    //正常商品
                    val pid = product.product_id
                    //赠品等
                    val realPid = product.pid
                    //跳转的信息id
                    val toCid = toStudy?.product_id
                    if (pid == toCid || realPid == toCid) {
                        requireView().findViewById<TextView>(R.id.tv_product_name).text =
                            product.product_Name
                        mProductId = product.product_id
                        if (toStudy?.course_id == "") {
                            //没有指定课程时置空
                            toStudy = null
                        }
                    }
                }
            } ?: run {
                // With no target, the stored product is restored if it is still in the list.
                // Otherwise the first product stays.
                savedProductId.takeIf { it.isNotEmpty() }?.let { s ->
                    bean.find {
                        it.product_id == s
                    }?.let {
                        requireView().findViewById<TextView>(R.id.tv_product_name).text =
                            it.product_Name
                        mProductId = it.product_id
                    }
                }
            }

            // Recreated on every load so it reflects the current list and selected id.
            popupWindow = StudyPopupWindow.create(
                context as Activity,
                productList,
                mProductId
            )
            requireView().findViewById<MultipleStatusView>(R.id.tab_multiple).showLoading()
            // The result arrives in showStudyCourses.
            presenter.requestCourseDetailById(mProductId)
        } else {
            // No products shows the empty state on the whole page.
            mLayoutStatusView?.showEmpty()
        }

    }


    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        // Pull-to-refresh restarts the whole chain from the product list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            presenter.requestStudyProducts()
        }
        //聊天
        requireView().findViewById<AppCompatImageButton>(R.id.btn_chat).setOnClickListener {
            // Opens the loading dialog that dismissLoading closes.
            showLoadingDialog()
            presenter.requestCourseStatus(mProductId)
            val notificationManager =
                activity?.let { act -> act.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
            //根据商品取消通知
            GeTuiIntentService.getNotificationIds().forEach {
                if (it.key == mProductId) {
                    notificationManager?.cancel(it.value)
                    GeTuiIntentService.getNotificationIds().remove(mProductId)
                    return@setOnClickListener
                }
            }
        }


        //更多商品列表
        requireView().findViewById<TextView>(R.id.tv_product_name)?.apply {
            // Opening the popup marks btn_more selected and shows the cover view. The
            // dismissListener undoes both once the popup reports it is hidden. Both listeners are
            // reassigned on every click.
            setOnClickListener {
                requireView().findViewById<TextView>(R.id.btn_more)?.isSelected = true
                requireView().findViewById<View>(R.id.view_cover)?.visibility =
                    View.VISIBLE
                popupWindow?.show(requireView().findViewById<LinearLayout>(R.id.toolbar))

                popupWindow?.dismissListener = { isShow ->
                    if (!isShow) {
                        view?.findViewById<TextView>(R.id.btn_more)?.isSelected = false
                        view?.findViewById<View>(R.id.view_cover)?.visibility =
                            View.GONE
                    }
                }

                //产品回调
                popupWindow?.apply {
                    // Picking a product updates the header and the id, then reloads only that
                    // product's courses, not the product list.
                    itemListener = {
                        requireView().findViewById<TextView>(R.id.tv_product_name).text =
                            it.product_Name
                        mProductId = it.product_id

                        requireView().findViewById<MultipleStatusView>(R.id.tab_multiple).showLoading()
                        presenter.requestCourseDetailById(it.product_id)

                    }
                }
            }
        }

        //更多商品列表
        requireView().findViewById<TextView>(R.id.btn_more)?.apply {
            // Same behavior as the product-name click, so either view opens the popup.
            setOnClickListener {
                requireView().findViewById<TextView>(R.id.btn_more)?.isSelected = true
                requireView().findViewById<View>(R.id.view_cover)?.visibility =
                    View.VISIBLE
                popupWindow?.show(requireView().findViewById<LinearLayout>(R.id.toolbar))

                popupWindow?.dismissListener = { isShow ->
                    if (!isShow) {
                        view?.findViewById<TextView>(R.id.btn_more)?.isSelected = false
                        view?.findViewById<View>(R.id.view_cover)?.visibility =
                            View.GONE
                    }
                }

                //产品回调
                popupWindow?.apply {
                    itemListener = {
                        requireView().findViewById<TextView>(R.id.tv_product_name).text =
                            it.product_Name
                        mProductId = it.product_id

                        requireView().findViewById<MultipleStatusView>(R.id.tab_multiple).showLoading()
                        presenter.requestCourseDetailById(it.product_id)

                    }
                }
            }
        }

        // Tapping the already-selected tab reloads that page. Tapping another tab centers it and
        // moves the pager, whose onPageSelected then updates the highlight and mCourseId.
        mTabAdapter.tabSelectedListener = { pos, isCurrent ->
            if (isCurrent) {

                // The cast relies on fragments[pos] having been built from courseList[pos] with
                // the same type mapping.
                when (courseList[pos].cours_type) {
                    0 -> {
                        (fragments[pos] as ZbStudyFragment).lazyLoad()
                    }

                    1 -> {
                        (fragments[pos] as MsStudyFragment).lazyLoad()
                    }

                    else -> {
                        (fragments[pos] as LbStudyFragment).lazyLoad()
                    }
                }


            } else {
                centerLayoutManager.smoothScrollToPosition(
                    requireView().findViewById<RecyclerView>(R.id.rl_study_tabLayout),
                    RecyclerView.State(), pos
                )

                requireView().findViewById<ViewPager2>(R.id.vp_study).setCurrentItem(pos)
            }

        }

        //更多课程列表
        requireView().findViewById<AppCompatImageView>(R.id.btn_course_ify).apply {
            setOnClickListener {
                if (courseList.isNotEmpty()) {
                    // Groups courses by type for the popup: 0 goes to zb, 1 to ms and any other
                    // value to lb.
                    val zb = arrayListOf<StudyCourseBean>()
                    val lb = arrayListOf<StudyCourseBean>()
                    val ms = arrayListOf<StudyCourseBean>()
                    courseList.forEach {
                        when (it.cours_type) {
                            0 -> {
                                zb.add(it)
                            }

                            1 -> {
                                ms.add(it)
                            }

                            else -> {
                                lb.add(it)
                            }
                        }
                    }
                    // The popup is created once. Later clicks update it with the current grouping
                    // and the selected course.
                    if (courseIfyPopup == null) {
                        courseIfyPopup = StudyCoursePopup.create(
                            this@StudyFragment.context as Activity,
                            StudyCourseIfyBean(zb, lb, ms),
                            mCourseId
                        )
                    } else {
                        courseIfyPopup?.update(StudyCourseIfyBean(zb, lb, ms), mCourseId)
                    }
                }

                // Shown whenever the popup exists, even if courseList is empty now.
                courseIfyPopup?.showAsDropDown(
                    requireView().findViewById<LinearLayout>(R.id.toolbar)
                )

                // Moves the tabs and pager to every index whose course id matches the pick.
                // mCourseId is set to the picked id in all cases.
                courseIfyPopup?.listener = {
                    //相应课程跳转
                    for (i in 0 until courseList.size) {
                        if (courseList[i].course_id == it.course_id) {
                            mTabAdapter.setSelectedPosition(i)
                            requireView().findViewById<RecyclerView>(R.id.rl_study_tabLayout)
                                .scrollToPosition(i)
                            centerLayoutManager.smoothScrollToPosition(
                                requireView().findViewById<RecyclerView>(R.id.rl_study_tabLayout),
                                RecyclerView.State(), i
                            )
                            requireView().findViewById<ViewPager2>(R.id.vp_study)
                                .setCurrentItem(i)
                        }
                    }
                    mCourseId = it.course_id
                }
            }
        }

        requireView().findViewById<ViewPager2>(R.id.vp_study)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Handles swipes and programmatic page changes alike. It stores the page's course
                // id, then highlights and centers the matching tab.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mCourseId = mTabAdapter.data[position].course_id
                    mTabAdapter.setSelectedPosition(position)
                    centerLayoutManager.smoothScrollToPosition(
                        requireView().findViewById<RecyclerView>(R.id.rl_study_tabLayout),
                        RecyclerView.State(), position
                    )
                }

            })

        // Retry reloads the courses for the current product.
        requireView().findViewById<MultipleStatusView>(R.id.tab_multiple)
            .setOnRetryClickListener {
                requireView().findViewById<MultipleStatusView>(R.id.tab_multiple).showLoading()
                presenter.requestCourseDetailById(mProductId)
            }

    }

    override fun initView() {
        activity?.let {
            StatusBarHelper.setupStatusBar(it)
        }
        activity?.let { fragmentActivity ->
            StatusBarHelper.setupToolbar(
                fragmentActivity,
                requireView().findViewById<LinearLayout>(R.id.toolbar)
            )
        }

        // Attached before any request is made, because lazyLoad and every listener go through the
        // presenter.
        presenter.attachView(this)
        // The whole-page status view holds product-level states. tab_multiple holds course-level
        // states.
        mLayoutStatusView = requireView().findViewById(R.id.total_multiple)

        // A single horizontal layout manager serves every tab-centering call.
        centerLayoutManager = CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rl_study_tabLayout).layoutManager =
            centerLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rl_study_tabLayout).adapter = mTabAdapter

        polyvHelper = DownloadChecker.getInstance(context)

        // The guide is built only while studyWelcome is true. Dismissing it turns the flag off for
        // later visits.
        if (studyWelcome){
            val dialog: WelcomeDialog = WelcomeDialog.newInstance(
                childFragmentManager,
                arrayListOf(R.drawable.ic_welcome_chat2,R.drawable.ic_welcome_product,R.drawable.ic_welcome_course2,R.drawable.ic_welcome_courseify),
                arrayListOf(0f,10f,50f,50f)
            )
            dialog.dismissListener = {
                studyWelcome = false
            }
        }

    }


    /**
     * First load: shows whole-page loading, then requests the products.
     */
    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.requestStudyProducts()
    }

    /**
     * Tears down the bus registration, presenter link, launcher manager and product popup.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
        presenter.detachView()
        CourseLauncher.releaseLoginManager()
        popupWindow?.run {
            dismiss()
            popupWindow = null
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the screen is shown again, the status bar is restored. Products are refetched only
        // if none has been chosen yet.
        if (!hidden) {
            activity?.let {
                StatusBarHelper.setupStatusBar(it)
            }
            if (mProductId.isEmpty()) {
                presenter.requestStudyProducts()
            }
        }


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the permission result to CourseLauncher along with this fragment.
        CourseLauncher.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    @SuppressLint("SetTextI18n")
    override fun showTargetRemind(bean: TargetRemindBean) {

    }

    override fun showError(msg: String, errorCode: Int) {
        // A network error shows the no-network page with no toast. Any other error shows the error
        // page and toasts msg.
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            showToast(msg)
        }
    }

    override fun showNotice(msg: String) {
    }


    fun finishRefresh() {
        // Starts a pull-to-refresh in code, which runs the refresh listener and reloads products.
        // Does nothing if the view is gone.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }


    override fun showCourseStudyProgress(bean: CourseDetailBean?, courseId: Long) {
        // A non-null bean opens the course through CourseLauncher. A null bean shows a fixed toast
        // instead.
        bean?.let {
            CourseLauncher.openCourse(
                this, it,
                courseId
            )
        } ?: ToastUtils.showShort(
            "还未观看过视频哦，快去学习吧"
        )
    }

    override fun showOnLineAskInfo(bean: OnLineAskInfoBean?, msg: String) {
        // A non-null bean opens the chat. A null bean toasts the given msg.
        bean?.let {
            //打开聊天
            ChatActivity.startChat(context, it)
        } ?: ToastUtils.showShort(msg)
    }


    /**
     * 跳转学习
     */
    fun applyStudyData(toStudyData: ToStudyBean, refresh: Boolean) {
        // Stores the target first, so a later load can consume it. If productList is empty, it
        // waits for the first load. If refresh is false, a matching product is switched in at once
        // and its courses reloaded. If refresh is true, the refreshed product list applies the
        // target in showStudyProducts.
        toStudy = toStudyData
        if (productList.isNotEmpty()) {
            if (!refresh) {
                productList.forEach current@{ product ->
                    //正常商品
                    val pid = product.product_id
                    //赠品等
                    val realPid = product.pid
                    //跳转的信息id
                    val toCid = toStudyData.product_id
                    // A product matches if its product_id or pid equals the target's product_id.
                    // On a match the header, id and popup are updated and that product's courses
                    // are requested.
                    if (pid == toCid || realPid == toCid) {
                        requireView().findViewById<TextView>(R.id.tv_product_name).text =
                            product.product_Name
                        mProductId = product.product_id
                        requireView().findViewById<MultipleStatusView>(R.id.tab_multiple).showLoading()
                        presenter.requestCourseDetailById(mProductId)
                        popupWindow = StudyPopupWindow.create(
                            context as Activity, productList, mProductId
                        )
                        return@current
                    }
                }
            } else {
                //刷新数据
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()

            }
        }
    }

}
