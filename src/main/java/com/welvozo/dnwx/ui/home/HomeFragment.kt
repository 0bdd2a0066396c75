/*
 * Builds the home tab: HomePresenter fetches banners, user info, notices, courses, product types,
 * learn records and live chapters, and the view callbacks copy each result into a list shared with
 * its RecyclerView adapter or hide an empty section. Control starts in lazyLoad, which splits on
 * the stored access token: signed-in users go through requestUserInfo, then showUserInfo, which
 * fans out to the list requests, and showNoticeCount, which then asks for learn records and
 * chapters. Signed-out users get the course lists requested directly. Product types are loaded one
 * at a time, chained through selectedProductTypeIndex. The presenter is attached in initView
 * before any request and detached in onDestroy.
 */
package com.welvozo.dnwx.ui.home

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.bean.UserInfoBean
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils as ToastHelper
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyvsdk.PolyvSDKClient
import com.example.polyv_sdk.PolyvHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.BannerBean
import com.welvozo.dnwx.bean.CourseInteractBean
import com.welvozo.dnwx.bean.FreeCourseList
import com.welvozo.dnwx.bean.HotCourseBean
import com.welvozo.dnwx.bean.LearnRecordBean
import com.welvozo.dnwx.bean.MyCourseBean
import com.welvozo.dnwx.bean.ProductList
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.ui.home.adapter.FreeCourseAdapter
import com.welvozo.dnwx.ui.home.adapter.HomeBannerAdapter
import com.welvozo.dnwx.ui.home.adapter.HomeHotCourseAdapter
import com.welvozo.dnwx.ui.home.adapter.HomeInteractAdapter
import com.welvozo.dnwx.ui.home.adapter.HomeLearnRecordAdapter
import com.welvozo.dnwx.ui.home.adapter.HomeZBAdapter
import com.welvozo.dnwx.ui.home.adapter.ProductTypeAdapter
import com.welvozo.dnwx.ui.home.activity.NoticeActivity
import com.welvozo.dnwx.ui.home.activity.OnLineAskActivity
import com.welvozo.dnwx.ui.home.activity.ProductClassIfyActivity
import com.welvozo.dnwx.ui.home.activity.SearchActivity
import com.welvozo.dnwx.ui.home.contract.HomeContract
import com.welvozo.dnwx.ui.home.mvp.presenter.HomePresenter
import com.welvozo.dnwx.ui.login.LoginActivity
import com.welvozo.dnwx.ui.main.MainActivity
import com.welvozo.dnwx.ui.mine.activity.LearnRecordActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeClassifyActivity
import com.welvozo.dnwx.ui.study.activity.StudyCalendarActivity
import com.welvozo.dnwx.view.dialog.WelcomeDialog
import com.app.utils.AppUtils
import com.app.utils.CourseLauncher
import com.igexin.sdk.PushManager
import com.ta.utdid2.device.UTDevice
import com.zhpan.bannerview.BannerViewPager
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(), HomeContract.HomeView, View.OnClickListener {

    // Assigned in initView only when both the view and the synthetic banner exist; every later use
    // goes through ?. so banner setup and data refresh are skipped while it is null.
    private var bannerView: BannerViewPager<BannerBean>? = null
    // Set when the notice screen is opened and consumed by onResume, so the notice count is
    // re-requested exactly once on return.
    private var needRefresh = false
    // Cursor into productTypes for the sequential product requests: reset to 0 in
    // showProductTypes, advanced by each showHomeProducts, and equal to productTypes.size once
    // every type has its products.
    private var selectedProductTypeIndex = 0

    // Each list below is owned by the fragment and handed to its adapter; the show callbacks
    // change the list in place and then notify, so the adapter keeps the same list for its whole
    // life.
    private val hotCourses = ArrayList<HotCourseBean>()
    private val hotCourseAdapter by lazy { HomeHotCourseAdapter(context, hotCourses) }

    private val learnRecords = ArrayList<LearnRecordBean>()
    private val learnRecordAdapter by lazy { HomeLearnRecordAdapter(context, learnRecords) }

    private val recentLives = ArrayList<ChapterList>()
    private val liveAdapter by lazy { HomeZBAdapter(context, recentLives) }

    private val freeCourses = ArrayList<FreeCourseList>()
    private val freeCourseAdapter by lazy { FreeCourseAdapter(context, freeCourses) }

    private val productTypes = ArrayList<ProductTypeBean>()
    private val productTypeAdapter by lazy { ProductTypeAdapter(context, productTypes) }
    private val interacts = ArrayList<CourseInteractBean>()
    private val interactAdapter by lazy { HomeInteractAdapter(context, interacts) }

    // Persisted flag that starts true, so the welcome dialog keeps appearing on each initView
    // until it has been dismissed once.
    private var homeWelcome by Preference("home_welcome", true)

    // userId and userCode are written from showUserInfo. subjectId picks the practice route. An
    // empty accessToken counts as signed out in lazyLoad, onClick and onHiddenChanged.
    private var userId by Preference("user_id", "")
    private var userCode by Preference("user_code", "")
    private var subjectId by Preference("practice", "")
    private val accessToken by Preference("access_token", "")


    private val presenter: HomePresenter by lazy {
        HomePresenter()
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initView() {
        activity?.let { StatusBarHelper.config.setup(it) }
        activity?.let {
            StatusBarHelper.config.setupWithToolbar(
                it,
                toolbar
            )
        }
        // Attaching here, before lazyLoad can run, lets the presenter deliver results to this
        // view.
        presenter.attachView(this)
        if (view != null && banner != null) {
            bannerView = requireView().findViewById(R.id.banner)
        }
        bannerView?.apply {
            setAdapter(HomeBannerAdapter())
            setAutoPlay(true)
            setIndicatorSlideMode(3)
            // Only the bottom indicator margin is set, taken from the mdp10 dimension.
            setIndicatorMargin(0, 0, 0, this.resources.getDimensionPixelOffset(R.dimen.mdp10))
            setIndicatorGravity(0)
            setLifecycleRegistry(lifecycle)
            create()
        }

        rl_hot_course.adapter = hotCourseAdapter
        rl_learn_record.adapter = learnRecordAdapter
        rl_home_zb.apply {
            layoutManager = LinearLayoutManager(this@HomeFragment.context)
            adapter = liveAdapter
        }
        rl_free_course.apply {
            // Free courses are shown two per row.
            layoutManager = GridLayoutManager(this@HomeFragment.context, 2)
            adapter = freeCourseAdapter
        }

        rl_course_classify.apply {
            layoutManager = LinearLayoutManager(this@HomeFragment.context)
            adapter = productTypeAdapter
        }
        rl_home_interact.apply {
            layoutManager = LinearLayoutManager(this@HomeFragment.context)
            adapter = interactAdapter
        }
        // The dismiss listener clears homeWelcome, so after the first dismissal the dialog is not
        // created again.
        if (homeWelcome) {
            WelcomeDialog.newInstance(
                childFragmentManager,
                arrayListOf(
                    R.drawable.ic_welcome_chat,
                    R.drawable.ic_welcome_notice,
                    R.drawable.ic_welcome_course
                ),
                arrayListOf(
                    0f,
                    0f,
                    285f
                )
            ).dismissListener = {
                homeWelcome = false
            }
        }
    }

    // Also the pull-to-refresh handler, so a refresh reruns the full token check and every request
    // below.
    override fun lazyLoad() {
        presenter.requestBanners()
        // An empty access token is treated as signed out. Only signed-in users see the
        // recent-watch and live sections and request user info.
        if (accessToken.isNotEmpty()) {
            watch_recently_ly.visibility = View.VISIBLE
            watch_recently_content_ly.visibility = View.VISIBLE
            recently_live_ly.visibility = View.VISIBLE
            rl_home_zb.visibility = View.VISIBLE
            // Only the user info request is made here. The hot, free, interact and product type
            // requests come from showUserInfo, so they stay unloaded if user info never arrives.
            presenter.requestUserInfo()

        } else {
            watch_recently_ly.visibility = View.GONE
            watch_recently_content_ly.visibility = View.GONE
            recently_live_ly.visibility = View.GONE
            rl_home_zb.visibility = View.GONE
            presenter.requestInteractCourses()
            presenter.requestHotCourses()
            presenter.requestFreeCourses()
            presenter.requestProductTypes()
        }
    }

    override fun initEvent() {
        // Each pull reruns lazyLoad. The spinner stops in dismissLoading.
        refreshLayout.setOnRefreshListener {
            lazyLoad()
        }
        btn_ask.setOnClickListener(this)
        search_ly.setOnClickListener {
            SearchActivity.start(context, 0)
        }
        btn_notice.setOnClickListener(this)
        btn_boutique_course.setOnClickListener {
            ProductClassIfyActivity.launch(context, "boutique_course")
        }
        btn_free_course.setOnClickListener {
            ProductClassIfyActivity.launch(context, "free_course")
        }
        btn_practice.setOnClickListener {
            // A saved subject opens practice directly. Otherwise the classify screen is opened
            // with the empty subject.
            if(subjectId.isNotEmpty()){
                PracticeActivity.start(context, subjectId)
            }else{
                PracticeClassifyActivity.launch(context, subjectId, "practice")
            }
        }
        btn_study.setOnClickListener {
            (activity as MainActivity).switchTab(2)
        }
        // The loading dialog shown by each item click is closed through dismissLoading.
        learnRecordAdapter.listener = {
            showLoadingDialog()
            // A lecturetype_val of 3 opens the free course detail by course_id. Every other value
            // goes through the course detail request with node_id.
            if(it.lecturetype_val == 3){
                presenter.requestFreeCourseDetail(it.course_id)
            }else{
                presenter.requestCourseDetail(it.node_id)
            }
        }
        btn_learn_more.setOnClickListener(this)
        // The clicked item's value is passed unchanged as the id for the course detail request.
        liveAdapter.onItemClick = {
            showLoadingDialog()
            presenter.requestCourseDetail(it)
        }
        btn_send_more.setOnClickListener(this)
        btn_hot_more.setOnClickListener {
            ProductClassIfyActivity.launch(context, "boutique_course")
        }
        free_course_more.setOnClickListener {
            ProductClassIfyActivity.launch(context, "free_course")
        }
        freeCourseAdapter.listener = {
            showLoadingDialog()
            presenter.requestFreeCourseDetail(it)
        }
    }

    override fun showLoading() {
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastHelper.show(msg)
    }

    // Ends both the pull-to-refresh animation and the loading dialog, whichever of them is active.
    override fun dismissLoading() {
        refreshLayout.finishRefresh()
        dismissLoadingDialog()

    }

    override fun showBanners(bean: List<BannerBean>) {
        renderBanners(bean)
    }

    // Despite the name, this starts a refresh on refreshLayout instead of ending one.
    fun finishRefresh() {
        refreshLayout.autoRefresh()
    }

    override fun showProductTypes(bean: List<ProductTypeBean>) {
        // An empty response keeps the previous types and starts no product requests.
        if (bean.isNotEmpty()) {
            productTypes.clear()
            productTypes.addAll(bean)
            selectedProductTypeIndex = 0
            // Starts the chain with the first child's id of type 0. Each type must have at least
            // one child, or children[0] throws.
            presenter.requestProducts(productTypes[selectedProductTypeIndex].children[0].id)
        }
    }

    // Product types are filled one after another; the list is refreshed once the last one arrives
    override fun showHomeProducts(bean: List<ProductList>) {
        // Example with three types: the responses move the index 0→1→2→3. The first two trigger
        // the next request; at 3 no request is made and 3 == size triggers a single notify. If any
        // response fails, the chain stops and the adapter is not notified.
        productTypes[selectedProductTypeIndex].products=bean
        selectedProductTypeIndex++
        if (selectedProductTypeIndex < productTypes.size) {
            presenter.requestProducts(productTypes[selectedProductTypeIndex].children[0].id)
        }
        if (selectedProductTypeIndex == productTypes.size) {
            productTypeAdapter.notifyDataSetChanged()
        }
    }

    override fun showChapters(bean: List<ChapterList>) {
        // An empty result hides the live section and keeps the old entries in recentLives.
        if (bean.isNotEmpty()) {
            recentLives.clear()
            recentLives.addAll(bean)
            liveAdapter.notifyDataSetChanged()
            recently_live_ly.visibility = View.VISIBLE
            rl_home_zb.visibility = View.VISIBLE
        } else {
            recently_live_ly.visibility = View.GONE
            rl_home_zb.visibility = View.GONE
        }
    }

    override fun showHomeFreeCourses(bean: List<FreeCourseList>) {
        // Unlike the other sections, free courses are replaced even when the result is empty.
        freeCourses.clear()
        freeCourses.addAll(bean)
        freeCourseAdapter.notifyDataSetChanged()
    }

    override fun showGtAlias(bean: String) {

        // The alias text is not used; this callback only turns push on.
        PushManager.getInstance().turnOnPush(context)
    }

    override fun onClick(v: View?) {
        // Any click routed here while signed out opens login and finishes the host activity,
        // whichever button was tapped.
        if (accessToken.isEmpty()) {
            LoginActivity.start(context)
            activity?.finish()
        } else {
            when (v?.id) {
                R.id.btn_ask -> OnLineAskActivity.launch(context)
                R.id.btn_notice -> {
                    // This makes onResume request the notice count once after returning from the
                    // notice screen. The flag is cleared there.
                    needRefresh = true
                    NoticeActivity.start(context)
                }
                R.id.btn_learn_more -> {
                    LearnRecordActivity.start(context)
                }
                R.id.btn_send_more -> StudyCalendarActivity.start(context, null, null, 0)

            }
        }
    }

    override fun showLearnRecords(bean: List<LearnRecordBean>) {
        if (bean.isNotEmpty()) {
            learnRecords.clear()
            learnRecords.addAll(bean)
            learnRecordAdapter.notifyDataSetChanged()
            rl_learn_record.visibility = View.VISIBLE
            learn_record_empty_ly.visibility = View.GONE
        } else {
            rl_learn_record.visibility = View.GONE
            learn_record_empty_ly.visibility = View.VISIBLE
        }
    }

    override fun showMyCourses(bean: List<MyCourseBean>) {

    }

    override fun showInteractCourses(bean: List<CourseInteractBean>) {
        if(bean.isNotEmpty()){
            interacts.clear()
            interacts.addAll(bean)
            interactAdapter.notifyDataSetChanged()
            rl_home_interact.visibility = View.VISIBLE
            interact_empty_ly.visibility = View.GONE
        }else{
            rl_home_interact.visibility = View.GONE
            interact_empty_ly.visibility = View.VISIBLE
        }
    }

    override fun showUserInfo(bean: UserInfoBean) {
        // Publishes the user to UserInfoLiveData first, then persists id and code. The code also
        // serves as the Polyv viewer id and login name.
        UserInfoLiveData.setValue(bean)
        userId = bean.id
        userCode = bean.code
        val polyvClient = PolyvSDKClient.getInstance()
        polyvClient.viewerId = bean.code
        PolyvHelper.getInstance().init(context)
        PolyvHelper.getInstance().login(bean.code, context)
        // Requesting the notice count also leads to the learn record and chapter requests in
        // showNoticeCount.
        presenter.requestNoticeCount()
        presenter.requestInteractCourses()
        // Without a push client id, the push alias request is skipped and a toast is shown. The
        // requests below are still issued.
        if(PushManager.getInstance().getClientid(context)!=null){
            // The client id is read a second time for the call after the null check.
            presenter.requestGtAlias(
                PushManager.getInstance().getClientid(context),
                "0",
                AppUtils.getChannel(),
                AppUtils.getDeviceToken(),
                AppUtils.getVersionName(context),
                UTDevice.getUtdid(context)
            )
        }else{
            ToastUtils.showToast(this,"推送绑定别名失败")
        }
        presenter.requestHotCourses()
        presenter.requestFreeCourses()
        presenter.requestProductTypes()
    }

    override fun showNoticeCount(bean: String) {

        // "0" hides the badge. Strings longer than two characters show "...", e.g. "7" shows "7",
        // "99" shows "99" and "120" shows "...".
        if (bean == "0") {
            tv_notice_num.visibility = View.GONE
        } else {
            tv_notice_num.visibility = View.VISIBLE
            tv_notice_num.text = if (bean.length > 2) "..." else bean
        }
        // Learn records and chapters load only after this callback, so they depend on the notice
        // count request succeeding.
        presenter.requestLearnRecords()
        presenter.requestChapters()

    }

    override fun showHotCourses(bean: List<HotCourseBean>) {
        // The list is replaced even when the result is empty, which clears the section.
        hotCourses.clear()
        hotCourses.addAll(bean)
        hotCourseAdapter.notifyDataSetChanged()

    }

    override fun showCourseDetail(bean: CourseDetailBean?, live_id: Long) {
        // Opening the course is left to CourseLauncher.openCourse with this fragment as host.
        CourseLauncher.openCourse(this,bean, live_id)
    }

    override fun showCourseStatus(bean: CourseDetailBean?, live_id: Long) {
        // Same hand-off as showCourseDetail, but through CourseLauncher.openFreeCourse.
        CourseLauncher.openFreeCourse(this,bean, live_id)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The status bar is set up again each time the fragment is shown. The notice count
        // reloads only when a token exists.
        if (!hidden) {
            activity?.let { StatusBarHelper.config.setup(it) }
            if (accessToken.isNotEmpty()) {
                presenter.requestNoticeCount()
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter and releases CourseLauncher's login manager when the fragment
        // itself is destroyed.
        presenter.detachView()
        CourseLauncher.releaseLoginManager()
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag after the request keeps later resumes from reloading the count again.
        if (needRefresh) {
            presenter.requestNoticeCount()
            needRefresh = false
        }
    }

    private fun renderBanners(bean: List<BannerBean>) {
        // Posting waits until the banner has been laid out, so width is measured. Example: width
        // 1020 gives height 1020 * 7 / 17 = 420. Integer division truncates.
        banner.post {
            // keep the banner at a 17:7 aspect ratio
            val params = banner.layoutParams
            params.height = banner.width * 7 / 17
            banner.layoutParams = params
            bannerView?.refreshData(bean)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are also forwarded to CourseLauncher, which received this fragment
        // when opening courses.
        CourseLauncher.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    companion object Factory {
        /**
         * Returns a new HomeFragment with no arguments.
         */
        fun create() = HomeFragment()
    }

}
