/*
 * Hosts the app's five bottom tabs and swaps their fragments in one container: each switch hides
 * every existing fragment and then shows or creates the chosen one in a single transaction. Tab
 * changes come from tab clicks, from the "home_main" RxBus event, and from intent extras built by
 * start and read back in onNewIntent. The presenter callbacks form a chain: start asks for the app
 * edition, and showAppEdition then requests notices, uploads learning records and checks for an
 * update. Uploaded records are kept in learnRecords until showSubmitSuccess deletes them from
 * local storage.
 */
package com.welvozo.dnwx.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.FragmentTransaction
import com.arialyy.aria.core.Aria
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.bean.LearnRecordsInfo
import com.welletec.baselibs.learnrecord.LearnRecordsHelper
import com.welletec.baselibs.showToast
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.rxbus.RxBus
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AlertNoticeBean
import com.welvozo.dnwx.bean.AppEditionBean
import com.welvozo.dnwx.bean.SystemNoticeBean
import com.welvozo.dnwx.bean.ToStudyBean
import com.welvozo.dnwx.ui.community.CommunityFragment
import com.welvozo.dnwx.ui.home.HomeFragment
import com.welvozo.dnwx.ui.information.InformationFragment
import com.welvozo.dnwx.ui.login.LoginActivity
import com.welvozo.dnwx.ui.main.contract.MainContract
import com.welvozo.dnwx.ui.main.mvp.presenter.MainPresenter
import com.welvozo.dnwx.ui.mine.MineFragment
import com.welvozo.dnwx.ui.study.StudyFragment
import com.app.utils.AppUtils
import com.app.utils.NetworkUtils
import com.app.utils.TabEntity
import com.welvozo.dnwx.view.dialog.AlertNoticeDialog
import com.welvozo.dnwx.view.dialog.NoticeDialog
import com.welvozo.dnwx.view.dialog.UpdateDialog
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.igexin.sdk.GetuiPushException
import com.igexin.sdk.PushManager
import com.ut.device.UTDevice
import com.zzhoujay.richtext.RichText
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), MainContract.View2 {



    override fun initToolBar() {

    }

    // Attached in initData and detached in onDestroy; every request made through it reports back
    // through the View2 overrides below.
    private val presenter by lazy { MainPresenter() }
    private var polyvHelper: DownloadChecker? = null


    companion object {
        /**
         * Puts index, refresh and bean into the intent, and onNewIntent reads them back; a null
         * context starts nothing.
         */
        fun start(
            context: Context?,
            index: Int = 0,
            bean: ToStudyBean? = null,
            refresh: Boolean
        ) {
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra("index", index)
                putExtra("refresh", refresh)
                putExtra("bean", bean)
            }
            context?.startActivity(intent)
        }

        /**
         * Sends no "refresh" extra, so onNewIntent reads refresh as false.
         */
        fun start(context: Context?, index: Int = 0, bean: ToStudyBean? = null) {
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra("index", index)
                putExtra("bean", bean)
            }
            context?.startActivity(intent)
        }

    }


    private var homeFragment: HomeFragment? = null
    private var communityFragment: CommunityFragment? = null
    private var studyFragment: StudyFragment? = null
    private var informationFragment: InformationFragment? = null
    private var mineFragment: MineFragment? = null

    // Index into titles, 0 to 4; it is saved as "currTabIndex" and restored in onCreate.
    private var currentTab = 0
    // Set only in onNewIntent and passed on to StudyFragment.applyStudyData when tab 2 is shown.
    private var needsRefresh = false
    // Pending study target for tab 2. showTab clears it only when the study fragment already
    // exists; on the creation path it is handed to newInstance.
    private var toStudyBean: ToStudyBean? = null

    // 加载页sp值
    private var install: Boolean by Preference("install", true)

    // An empty token means no login; it blocks selecting the study tab by click and skips the
    // alert notice request.
    private val accessToken: String by Preference("access_token", "")

    // An empty code skips uploadLearnRecords; records are also matched against it by userId.
    private val userCode: String by Preference("user_code", "")

    // 底部Tab栏
    private val titles = arrayOf("首页","社区", "学习", "资讯", "我的")
    // Parallel to titles by index; setupTabs reads all three arrays with the same index, so their
    // lengths must match.
    private val mNormalIcons = intArrayOf(R.mipmap.ic_home_normal,R.mipmap.ic_community_normal,R.mipmap.ic_study_normal,R.mipmap.ic_information_normal,R.mipmap.ic_mine_normal)
    private val mSelectedIcons = intArrayOf(R.mipmap.ic_home_selected,R.mipmap.ic_community_selected,R.mipmap.ic_study_selected,R.mipmap.ic_information_selected,R.mipmap.ic_mine_selected)

    // setupTabs appends to it, so it holds five entries after one onCreate.
    private val tabEntities: ArrayList<CustomTabEntity> = ArrayList()

    // Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
    // toast.
    private var lastBackPressTime: Long = 0


    // Attaching here lets later presenter callbacks reach this activity.
    override fun initData() {
        presenter.attachView(this)
        polyvHelper = DownloadChecker.getInstance(this)
    }

    override fun initEvent() {
        // A missing key turns into the string "null", because toString on a null String? gives
        // "null". showTab(2) is called directly, which skips the login check in onTabSelect.
        RxBus.get().subscribe(this, "home_main", object : RxBus.EventListener<HashMap<String, String>> {

            override fun onEvent(event: HashMap<String, String>) {
                toStudyBean = ToStudyBean(
                    event["productId"].toString(),
                    event["courseId"].toString()
                )
                showTab(2)
            }

        })
    }

    override fun initView() {

    }

    /**
     * 上传用户学习记录
     */
    private var learnRecords = ArrayList<LearnRecordsInfo>()
    // Created on the first upload; showSubmitSuccess uses it to delete what was uploaded.
    private var learnRecordsHelper: LearnRecordsHelper? = null
    private fun uploadLearnRecords() {
        if (NetworkUtils.isNetworkAvailable(this@MainActivity) && userCode.isNotEmpty()) {
            learnRecordsHelper = LearnRecordsHelper.getInstance(this)
            //查询所有的学习记录
            val learnRecordList = filterCompleted(learnRecordsHelper!!.queryAll())
            if (learnRecordList.isNotEmpty()) {
                //上传学习记录
                learnRecords.clear()
                // The request body has the shape {"param": [record maps], "source": 2}.
                val jsonMap = HashMap<String, Any>()
                val paramList = mutableListOf<HashMap<String, Any>>()
                for (bean in learnRecordList) {
                    if (bean.userId == userCode) {
                        if (bean.nodeId.isNotEmpty()) {
                            // nodeType 1 is sent as video_type 0 and only when startTime differs
                            // from endTime; nodeTypes 0, 2 and 3 are sent with the same video_type
                            // and only when study_long_second is not 0. Any other nodeType is not
                            // sent.
                            when (bean.nodeType) {
                                1 -> {
                                    if (bean.startTime != bean.endTime) {
                                        val map = HashMap<String, Any>()
                                        map["node_id"] = bean.nodeId
                                        map["start"] = bean.startTime
                                        map["end"] = bean.endTime
                                        map["study_long_second"] = bean.study_long_second
                                        map["study_way"] = bean.study_way
                                        map["multiplying_power"] = bean.speed
                                        map["video_type"] = 0
                                        paramList.add(map)
                                    }
                                }
                                0 -> {
                                    if (bean.study_long_second != 0) {
                                        val map = HashMap<String, Any>()
                                        map["node_id"] = bean.nodeId
                                        map["start"] = bean.startTime
                                        map["end"] = bean.endTime
                                        map["study_long_second"] = bean.study_long_second
                                        map["study_way"] = bean.study_way
                                        map["multiplying_power"] = bean.speed
                                        map["video_type"] = 1
                                        paramList.add(map)
                                    }
                                }
                                2 -> {
                                    if (bean.study_long_second != 0) {
                                        val map = HashMap<String, Any>()
                                        map["node_id"] = bean.nodeId
                                        map["start"] = bean.startTime
                                        map["end"] = bean.endTime
                                        map["study_long_second"] = bean.study_long_second
                                        map["study_way"] = bean.study_way
                                        map["multiplying_power"] = bean.speed
                                        map["video_type"] = 2
                                        paramList.add(map)
                                    }
                                }
                                3 -> {
                                    if (bean.study_long_second != 0) {
                                        val map = HashMap<String, Any>()
                                        map["node_id"] = bean.nodeId
                                        map["start"] = bean.startTime
                                        map["end"] = bean.endTime
                                        map["study_long_second"] = bean.study_long_second
                                        map["study_way"] = bean.study_way
                                        map["multiplying_power"] = bean.speed
                                        map["video_type"] = 3
                                        paramList.add(map)
                                    }
                                }
                            }
                        }
                        // Every completed record of this user is kept for deletion, including ones
                        // left out of paramList. For example, a nodeType 1 record with equal start
                        // and end times is not uploaded but is still deleted after success.
                        learnRecords.add(bean)
                    }
                }
                // When nothing qualifies for upload, the success callback runs at once so the
                // collected records are still deleted locally.
                if (paramList.isNotEmpty()){
                    jsonMap["param"] = paramList
                    jsonMap["source"] = 2
                    presenter.requestUploadStudyRecords(JsonUtils.toJson(jsonMap))
                }else{
                    showSubmitSuccess("")
                }
            }
        }

    }

    // Keeps records with a non-empty endTime. For example, of three records with endTime "", "120"
    // and "300", the last two are returned.
    private fun filterCompleted(list: List<LearnRecordsInfo>): ArrayList<LearnRecordsInfo> {
        val resultList = arrayListOf<LearnRecordsInfo>()
        if (list.isEmpty()) return resultList
        list.forEach { learnRecordsInfo ->
            if (learnRecordsInfo.endTime.isNotEmpty()) {
                resultList.add(learnRecordsInfo)
            }
        }
        return resultList
    }

    override fun layoutId(): Int = R.layout.activity_main


    // The saved tab index is read before super.onCreate, so currentTab already holds it while
    // super.onCreate runs.
    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            currentTab = it.getInt("currTabIndex")
        }
        super.onCreate(savedInstanceState)
        // The FragmentManager recreates fragments after a restore; finding them by the same tags
        // showTab uses lets showTab show them instead of adding second copies.
        if (savedInstanceState != null) {
            homeFragment = supportFragmentManager.findFragmentByTag("home") as? HomeFragment
            communityFragment = supportFragmentManager.findFragmentByTag("community") as? CommunityFragment
            studyFragment = supportFragmentManager.findFragmentByTag("study") as? StudyFragment
            informationFragment = supportFragmentManager.findFragmentByTag("information") as? InformationFragment
            mineFragment = supportFragmentManager.findFragmentByTag("mine") as? MineFragment
        }
        // Paired with unRegister in onDestroy.
        Aria.download(this).register()

        // 注册个推推送
        PushManager.getInstance().initialize(this)
        // A failed manifest check is only printed, and startup continues.
        try {
            PushManager.getInstance().checkManifest(this)
        } catch (e: GetuiPushException) {
            e.printStackTrace()
        }

        // 注册图文
        RichText.initCacheDir(this)

        // The tab data must be set before setCurrentTab and showTab select a position.
        setupTabs()

        tabLayout.setCurrentTab(currentTab)
        showTab(currentTab)

    }
    private fun setupTabs() {
        // 填充 Tab 实体
        for (i in titles.indices) {
            tabEntities.add(TabEntity(titles[i], mSelectedIcons[i], mNormalIcons[i]))
        }

        tabLayout.apply {
            setTabData(tabEntities)

            setOnTabSelectListener(object : OnTabSelectListener {
                // A reselect finishes a refresh on the home and study tabs.
                override fun onTabReselect(position: Int) {
                    when (position) {
                        0 -> homeFragment?.finishRefresh()
                        2 -> studyFragment?.finishRefresh()
                    }
                }

                // Selecting the study tab without a token opens the login screen instead of
                // switching.
                override fun onTabSelect(position: Int) {
                    // 处理学习 Tab 的登录拦截
                    if (position == 2 && accessToken.isEmpty()) {
                        LoginActivity.start(this@MainActivity)
                    } else {
                        showTab(position)
                    }
                }
            })
        }
    }


    // For tabs 0, 1, 3 and 4, an existing fragment is shown inside the if condition; a null one is
    // created and added under its tag. For example, the first showTab(3) adds InformationFragment
    // as "information", and later calls only show it.
    private fun showTab(tab: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)

        when (tab) {
                0 -> {
                    if (homeFragment == null || transaction.show(homeFragment!!) == null) {
                        homeFragment = HomeFragment.create()
                        transaction.add(R.id.fl_container, homeFragment!!, "home")
                    }
                }
            1 -> {
                if (communityFragment == null || transaction.show(communityFragment!!) == null) {
                    communityFragment = CommunityFragment.getInstance()
                    transaction.add(R.id.fl_container, communityFragment!!, "community")
                }
            }
            // The study tab needs its own branch because a pending toStudyBean must reach the
            // fragment, either through applyStudyData or through newInstance.
            2 -> {
                if (studyFragment != null) {
                    transaction.show(studyFragment!!)
                    toStudyBean?.let { bean ->
                        studyFragment!!.applyStudyData(bean,needsRefresh)
                    }
                    toStudyBean = null
                } else {
                    studyFragment = StudyFragment.newInstance(toStudyBean) // 首次创建自动应用数据
                    transaction.add(R.id.fl_container, studyFragment!!, "study")
                }
            }
            3 -> {
                if (informationFragment == null || transaction.show(informationFragment!!) == null) {
                    informationFragment = InformationFragment.newInstance()
                    transaction.add(R.id.fl_container, informationFragment!!, "information")
                }
            }
            4 -> {
                if (mineFragment == null || transaction.show(mineFragment!!) == null) {
                    mineFragment = MineFragment.create()
                    transaction.add(R.id.fl_container, mineFragment!!, "mine")
                }
            }
        }

        currentTab = tab // 更新当前 Tab 索引
        tabLayout.currentTab = currentTab // 调整底部 Tab 选中状态

        // commitAllowingStateLoss does not throw when called after the state has been saved, for
        // example from onNewIntent or an RxBus event, but such a change can be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss() // 提交事务
    }

    // Fragments not yet created are null and are skipped.
    private fun hideAllFragments(transaction: FragmentTransaction) {
            homeFragment?.let { transaction.hide(it) }
            communityFragment?.let { transaction.hide(it) }
            studyFragment?.let { transaction.hide(it) }
            informationFragment?.let { transaction.hide(it) }
           mineFragment?.let { transaction.hide(it) }
    }



    // Releases the RxBus subscription from initEvent, the Aria registration from onCreate and the
    // presenter attached in initData.
    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
        Aria.download(this).unRegister()
        presenter.detachView()
        dismissLoadingDialog()
        RichText.recycle()
    }

    // Two back presses within 2000 ms exit. For example, a press at 10000 ms with last=0 shows the
    // toast and sets last to 10000; a press at 11500 ms gives 1500 ≤ 2000 and finishes. Both
    // branches return true, so the back key is always consumed.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
                finish()
            } else {
                lastBackPressTime = System.currentTimeMillis()
                showToast("再按一次退出程序")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // The index defaults to 0 and refresh defaults to false. The bean is replaced only when the
    // intent carries one, so an earlier pending bean stays otherwise.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 提取参数
        currentTab = intent?.getIntExtra("index", 0) ?: 0
        if (intent?.getSerializableExtra("bean") != null) {
            toStudyBean = intent.getSerializableExtra("bean") as ToStudyBean
        }
        needsRefresh = intent?.getBooleanExtra("refresh", false) ?: false
        // 更新 Tab 显示
        tabLayout.currentTab = currentTab
        showTab(currentTab)
    }

    // Records are uploaded on every resume except the first; the first upload comes from
    // showAppEdition.
    private var hasResumed = false

    override fun onResume() {
        super.onResume()
        if (hasResumed) {
            uploadLearnRecords()
        }
        hasResumed = true
    }

    // Saves currentTab for onCreate to restore.
    override fun onSaveInstanceState(outState: Bundle) {
        if (tabLayout != null) {
            outState.putInt("currTabIndex", currentTab)
        }
        super.onSaveInstanceState(outState)
    }

    // 上报学习记录回调方法
    override fun showSubmitSuccess(msg: String) {
        // 删除已上报的数据
        if (learnRecords.isNotEmpty()) {
            for (bean in learnRecords) {
                // learnRecords is not cleared here; uploadLearnRecords clears it before collecting
                // the next batch.
                learnRecordsHelper?.deleteRecord(bean)
            }
        }

    }

    // Any message callback clears the install flag, so later calls to start stop sending the
    // install log.
    override fun showMessage(msg: String) {
        setInstalled(false)
    }


    // 系统通知回调方法
    override fun showSystemNotices(systemNotices: List<SystemNoticeBean>?) {
        // Notices are shown in descending show_sort order. A notice counts as seen when the
        // preference stored under its own id holds that id, and only unseen ones open a dialog.
        systemNotices?.let {
            if (systemNotices.isNotEmpty()) {
                val sortedNotices = systemNotices.sortedWith(ShowSortComparator<SystemNoticeBean>())
                for (bean in sortedNotices) {
                    val noticeId: String by Preference(bean.id, "")
                    if (noticeId != bean.id) {
                        NoticeDialog.show(supportFragmentManager, bean)
                    }
                }
            }
        }

    }

    // Orders by show_sort from high to low: with 5 and 3, compare returns a negative value for (5,
    // 3), so 5 comes first. Both arguments are expected to be non-null.
    private class ShowSortComparator<T> : Comparator<SystemNoticeBean> {

        override fun compare(o1: SystemNoticeBean?, o2: SystemNoticeBean?): Int {
            return o2!!.show_sort.compareTo(o1!!.show_sort)
        }

    }

    // 警示通知回调方法
    override fun showAlertNotice(alertNotice: AlertNoticeBean?) {
        // A null notice shows nothing.
        if (alertNotice != null) {
            AlertNoticeDialog.show(supportFragmentManager, alertNotice)
        }
    }


    // 版本更新回调方法
    override fun showAppEdition(appEdition: AppEditionBean) {
        // 系统通知
        presenter.requestSystemNotices()
        // 警示通知
        if (accessToken.isNotEmpty()) {
            // Alert notices are requested only for logged-in users; system notices are requested
            // regardless.
            presenter.requestAlertNotice()
        }
        // 上传用户学习记录
        uploadLearnRecords()
        // 版本更新
        val serviceVersion = appEdition.version_number.replace(".", "").toInt()
        // The server version loses its dots before the comparison; "1.2.3" becomes 123, and
        // against a local version code of 122 the update dialog opens. A version string with other
        // non-digit characters makes toInt throw.
        val currentVersion = AppUtils.getVersionCode(this)
        // 版本比较
        if (serviceVersion > currentVersion) {
            UpdateDialog.show(supportFragmentManager, appEdition)
        }
    }

    // The install flag defaults to true, so the device information is posted on each call until
    // showMessage sets it to false.
    override fun start() {
        // 请求版本更新
        presenter.requestAppEdition()
        // 首次加载提交设备信息
        if (this.isInstalled()) {
            val map = HashMap<String, Any>()
            map["system_type"] = 1
            map["brand"] = AppUtils.getBrand()
            map["model_number"] = AppUtils.getmodel_number()
            map["phone_size"] = AppUtils.getPhoneSize(this)
            val utdid = UTDevice.getUtdid(this)
            map["machine_id"] = utdid
            map["version_number"] = AppUtils.getVersionName1(this)

            val requestBody = JsonUtils.toJson(map)
            presenter.requestAddInstallLog(requestBody)
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    // Only the message is shown; errorCode is ignored.
    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.MessageToaster.showShort(msg)
    }

    // Unlike a tab click, this skips the login check for tab 2.
    fun switchTab(tab: Int) {
        showTab(tab)
    }


    // 获取第一次加载
    private fun isInstalled(): Boolean {
        // Backed by the "install" preference, so the value persists across launches.
        return install
    }

    private fun setInstalled(installed: Boolean) {
        install = installed
    }

}
