/*
 * Shows a course's downloadable items (videos, handouts and other files) in a tabbed, selectable
 * list and queues the selected ones for download. The presenter fetches either live or playback
 * course data, and the show* callbacks flatten it into downloadList. Tab selection copies a
 * filtered subset into displayList, which the adapter renders and selects from. On download, video
 * items go through a bit-rate popup and an AsyncTask lookup before a Polyv downloader is started.
 * Document items are written straight to DownloadChecker and queued with Aria under the app's
 * external files directory. Storage permission is requested first on Android 6.0 and above, and
 * the request result resumes the same download path.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.arialyy.aria.core.Aria
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.easefun.polyv.livecloudclass.R
import com.easefun.polyv.livecloudclass.modules.bean.FileBean
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.easefun.polyvsdk.PolyvBitRate
import com.easefun.polyvsdk.PolyvDownloaderManager
import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.PolyvSDKUtil
import com.easefun.polyvsdk.vo.PolyvVideoVO
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.example.polyv_sdk.util.PolyvStorageUtils
import com.welvozo.dnwx.R as AppR
import com.welvozo.dnwx.bean.DataDownloadBean
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.ui.mine.adapter.DataDownloadAdapter
import com.welvozo.dnwx.ui.mine.contract.StudyCourseContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.DataDownloadPresenter
import com.app.utils.AppUtils
import com.welvozo.dnwx.view.popwindow.DownloadPopup
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_data_download.*
import java.io.File

/*
* 功能描述：资料下载
*/

class DataDownloadActivity : BaseActivity(), StudyCourseContract.View2 {
    /**
     * Course name, id and image are copied into every PolyvDownloadInfo record created here, so
     * downloads can be grouped by course later.
     */
    private var courseName = ""
    private var courseId = ""
    private var courseImg = ""
    /**
     * Defaults to 1 when the extra is absent; start() sends only 0 to the live request, and any
     * other value to the playback request.
     */
    private var type: Int = 1
    /**
     * Extra files passed in by the caller; each one is appended after the server data as a type 2
     * entry keyed by courseId.
     */
    private var dataList: ArrayList<FileBean>? = null
    private val tabTitles = arrayOf("全部", "视频", "课件", "其他")

    /**
     * Full flattened list rebuilt by the show* callbacks; tab filters always copy from here, so
     * switching tabs never refetches.
     */
    private var downloadList: ArrayList<DataDownloadBean> = arrayListOf()

    /**
     * The adapter holds this exact list instance, so it must be cleared and refilled in place
     * rather than reassigned.
     */
    private val displayList: ArrayList<DataDownloadBean> = arrayListOf()

    //下载数据适配器
    private val adapter by lazy {
        DataDownloadAdapter(this, displayList)
    }

    private val presenter: DataDownloadPresenter by lazy {
        DataDownloadPresenter()
    }

    /**
     * Packs the launch arguments into extras whose keys initData reads back.
     */
    companion object Launcher {
        /**
         * @param context Context
         * @param courseName String 课程名称
         * @param courseId String 课程id
         * @param type Int 0是直播 1是录播
         */
        fun start(
            context: Context?,
            courseName: String,
            courseId: String,
            courseImg: String,
            list: ArrayList<FileBean>?,
            type: Int
        ) {
            // The ArrayList goes through the Serializable putExtra overload, so every FileBean
            // inside must be serializable at runtime.
            Intent(context, DataDownloadActivity::class.java).apply {
                putExtra("NAME", courseName)
                putExtra("ID", courseId)
                putExtra("IMG", courseImg)
                putExtra("TYPE", type)
                putExtra("DATA", list)
            }.also {
                context?.startActivity(it)
            }
        }
    }


    /**
     * 获取布局的id
     */
    override fun layoutId(): Int {
        return AppR.layout.activity_data_download
    }

    /**
     *初始化数据
     */
    override fun initData() {
        // Missing string extras become empty strings, so later string concatenation and record
        // fields never receive null.
        courseName = intent.getStringExtra("NAME") ?: ""
        courseId = intent.getStringExtra("ID") ?: ""
        courseImg = intent.getStringExtra("IMG") ?: ""
        type = intent.getIntExtra("TYPE", 1)
        // The unchecked cast relies on launches coming through Launcher.start, which stores an
        // ArrayList<FileBean> under "DATA".
        val serializableExtra = intent.getSerializableExtra("DATA")
        if (serializableExtra != null) {
            dataList = serializableExtra as ArrayList<FileBean>
        }


        presenter.attachView(this)
        // The status view is what showLoading, showEmpty, showContent and the error states switch
        // between.
        mLayoutStatusView = multiply
        //初始化下载管理器
        downloadManager = DownloadChecker.getInstance(this)
    }

    /**
     *初始化事件
     */
    override fun initEvent() {
        val tabLayout: TabLayout = findViewById(AppR.id.tabLayout)
        // The tab position picks a file_type filter for displayList, and the title text is
        // restyled to mark the active tab.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.tv_title)?.let {
                    it.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    it.textSize = 16f
                }

                // Position 0 shows everything, and positions 1, 2 and 3 show file_type 0, 1 and 2.
                // Any other position leaves displayList as it was.
                when (tab?.position) {
                    0 -> {
                        displayList.clear()
                        displayList.addAll(downloadList)
                        adapter.clearSelection()
                        // Selection was just cleared, so the selected count is 0 and this box is
                        // ticked only when the filtered list is empty. For example, 5 items gives
                        // 0 == 5, so the box is unticked.
                        check_All.isChecked = adapter.getSelectedItems().size == displayList.size
                    }
                    1 -> {
                        displayList.clear()
                        downloadList.forEach { group ->
                            if (group.file_type == 0) {

                                displayList.add(group)
                            }
                        }
                        adapter.clearSelection()
                        check_All.isChecked = adapter.getSelectedItems().size == displayList.size
                    }
                    2 -> {
                        displayList.clear()
                        downloadList.forEach { group ->
                            if (group.file_type == 1) {
                                displayList.add(group)
                            }
                        }
                        adapter.clearSelection()
                        check_All.isChecked = adapter.getSelectedItems().size == displayList.size
                    }
                    3 -> {
                        displayList.clear()
                        downloadList.forEach { group ->
                            if (group.file_type == 2) {
                                displayList.add(group)
                            }
                        }
                        adapter.clearSelection()
                        check_All.isChecked = adapter.getSelectedItems().size == displayList.size
                    }
                    else -> {

                    }
                }
                // This only switches the status view. The adapter is not notified here, so the
                // rows redraw from displayList through the status view's own layout change.
                if (displayList.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                } else {
                    mLayoutStatusView?.showContent()
                }


            }

            // Reverts the title to normal weight and 15sp, matching the 16sp bold style applied on
            // selection.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.tv_title)?.let {
                    it.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    it.textSize = 15f
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        // The adapter reports whether all rows are selected. The button state is recomputed from
        // the actual selection, so a partial selection still enables it.
        adapter.setSelectAllListener { isSelected ->
            check_All.isChecked = isSelected


            // 关键：根据选中的数量控制下载按钮的可用状态
            btn_download.isEnabled = adapter.getSelectedItems().isNotEmpty()
        }
        // The box's new checked state decides between selecting every displayed row and clearing
        // them all.
        check_All.setOnClickListener {
            if (check_All.isChecked) {
                adapter.selectAll()
            } else {
                adapter.clearSelection()
            }
            btn_download.isEnabled = adapter.getSelectedItems().isNotEmpty()
        }
        // On API 23 and above, WRITE_EXTERNAL_STORAGE is a runtime permission. If it is not yet
        // granted, the download resumes from onRequestPermissionsResult under request code 1001.
        btn_download.setOnClickListener {
            // 检查Android 6.0及以上版本的权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != android.content.pm.PackageManager.PERMISSION_GRANTED
                ) {
                    // 申请权限
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        1001 // 请求码，用于在回调中识别是哪个权限申请
                    )
                } else {
                    downloadFile()

                }

            } else {
                // Android 6.0以下版本直接调用相关代码
                downloadFile()

            }

        }
    }

    /**
     * Two paths: if any selected item is a video (file_type 0), a bit-rate popup appears first and
     * videos and documents are handled together. Otherwise a confirm dialog queues only the
     * documents.
     */
    private fun downloadFile() {
        if (adapter.getSelectedItems().any { it.file_type == 0 }) {
            // The popup lists the names returned for a three-rate video, and the chosen index
            // comes back as which in the callback.
            val choiceDownloadType = DownloadPopup.create(this,
                    PolyvBitRate.getBitRateNameArray(3),
                    null,
                    null,
                    null,
                    null,
                    null)

            // Runs once the user picks a rate. The loading dialog stays up until every selected
            // item has been counted in completedTasks.
            choiceDownloadType.setCallback { which, type, quality ->
                showLoadingDialog()
                // Converts the zero-based popup index into a one-based bit rate. For example,
                // picking the second entry (which = 1) requests rate 2.
                var numDialogUtil = which + 1
                // Shared by the async video callbacks and the synchronous document branch.
                // Whichever path brings it up to the selected count resets the UI and hides the
                // loading dialog.
                var completedTasks = 0
                adapter.getSelectedItems().forEach {
                    if (it.file_type == 0) {

                        // Each video gets its own loader, so the lookups for several videos run
                        // independently and finish in any order.
                        val task = VideoInfoLoader(object : VideoInfoListener {
                            override fun onResult(vo: PolyvVideoVO?) {
                                // The count is increased before the null check, so a failed lookup
                                // still counts toward finishing and cannot keep the loading dialog
                                // open.
                                completedTasks++
                                if (completedTasks == adapter.getSelectedItems().size) {
                                    adapter.clearSelection()
                                    findViewById<CheckBox>(AppR.id.check_All).isChecked = false
                                    findViewById<AppCompatButton>(AppR.id.btn_download).isEnabled =
                                        false
                                    runOnUiThread {
                                        ToastUtils.show("下载任务已经增加到队列")
                                    }

                                    dismissLoadingDialog()
                                }
                                // The return leaves only this onResult call; the other items'
                                // callbacks still run.
                                if (vo == null) {
                                    ToastUtils.show("获取${it.node_name}下载信息失败，请重试")
                                    return
                                }

                                // When the library returns no name array for this video's dfNum,
                                // the video is reported and skipped.
                                val bitRateNameArray =
                                    PolyvBitRate.getBitRateNameArray(vo.dfNum) ?: run {
                                        this@DataDownloadActivity.runOnUiThread {
                                            ToastUtils.show("${it.node_name}视频状态不合法")
                                        }
                                        return
                                    }
                                // Clamps the requested rate to what this video offers. For
                                // example, a request for 3 against a 2-entry array gives 2.
                                val downloadWhich =
                                    if (numDialogUtil > bitRateNameArray.size) bitRateNameArray.size else numDialogUtil
                                // 码率上限对后续视频同样生效
                                numDialogUtil = downloadWhich


                                // The record carries the course fields, the node id, the vid, the
                                // duration, the file size for the chosen rate, the rate and the
                                // title.
                                val downloadInfo = PolyvDownloadInfo(
                                    courseName,
                                    courseId,
                                    courseImg,
                                    it.node_id,
                                    vo.vid,
                                    vo.duration,  // 视频时长
                                    vo.getFileSizeMatchVideoType(downloadWhich, 0),  // 根据选择的码率设置获取视频大小
                                    downloadWhich,
                                    vo.title
                                )
                                downloadInfo.fileType = 0

                                // The record is inserted and the downloader started only when
                                // isAdded says this info is not stored yet, so an already-queued
                                // video is left alone.
                                if (downloadManager != null) {
                                    if (!(downloadManager?.isAdded(downloadInfo) ?: throw NullPointerException())) {
                                        downloadManager?.insert(downloadInfo)


                                        // The downloader is looked up by vid, rate and file type,
                                        // the same values that identify the stored record.
                                        val polyvDownloader =
                                            PolyvDownloaderManager.getPolyvDownloader(
                                                vo.vid,
                                                downloadWhich,
                                                downloadInfo.getFileType()
                                            )
                                        polyvDownloader.start(this@DataDownloadActivity)

                                    }
                                }


                            }
                        })
                        // The lookup runs only when play_code is non-null, since it is passed as
                        // the single AsyncTask parameter.
                        it.play_code?.let { playCode -> task.execute(playCode) }
                    } else {
                        // Document items in the mixed selection are handled synchronously, using
                        // the same logic as the confirm-dialog branch.
                        if (downloadManager!=null){
                            val list =
                                downloadManager?.query(it.node_id, it.play_code)
                            // 判断是否已经缓存了
                            if (list != null && list.isEmpty()) {
                                // The sixth argument is "1" for handouts and the item's own id for
                                // other files, with 0 and 1 filling the next two parameters.
                                val downloadInfo =
                                    PolyvDownloadInfo(
                                        courseName,
                                        courseId,
                                        courseImg,
                                        it.node_id,
                                        it.play_code,
                                        if (it.file_type==1)"1" else it.id,
                                        0,
                                        1,
                                        it.node_name
                                    )
                                // The item's file_type 1 (handout) is stored as fileType 2, and
                                // anything else reaching here is stored as 3.
                                downloadInfo.fileType =
                                    if (it.file_type == 1) 2 else 3
                                // Nothing is queued when no external files directory is returned.
                                val rootDirs =
                                    PolyvStorageUtils.getExternalFilesDirs(
                                        this
                                    )
                                if (rootDirs.isNotEmpty()) {
                                    // The path is the first external files dir, then
                                    // "easefundownload", then the Polyv viewerId. The file name is
                                    // node_id for handouts and id for other files.
                                    val rootDir = rootDirs[0].toString() + File.separator +
                                            "easefundownload" + File.separator + PolyvSDKClient.getInstance()
                                        .viewerId
                                    val file =
                                        File(rootDir + File.separator + if (it.file_type == 1) it.node_id else it.id)

                                    // Aria creates the task for play_code at that path, and the
                                    // returned task id is saved so the stored record can find the
                                    // Aria task again.
                                    val taskId = Aria.download(this)
                                        .load(it.play_code)
                                        .setFilePath(file.path)
                                        .create()
                                    downloadInfo.taskId = taskId
                                    downloadManager?.insert(downloadInfo)
                                }
                            } else {
                                // For an item already stored, the first matching record is passed
                                // to update with 0 instead of creating a duplicate.
                                downloadManager?.update(list?.get(0), 0)
                            }
                        }

                        // Documents are counted right away. If all selected items are documents or
                        // have already finished, this branch performs the final reset.
                        completedTasks++
                        if (completedTasks == adapter.getSelectedItems().size) {
                            adapter.clearSelection()
                            findViewById<CheckBox>(AppR.id.check_All).isChecked = false
                            findViewById<AppCompatButton>(AppR.id.btn_download).isEnabled =
                                false
                            runOnUiThread {
                                ToastUtils.show("下载任务已经增加到队列")
                            }

                            dismissLoadingDialog()
                        }
                    }
                }


            }

            choiceDownloadType.show(findViewById<AppCompatButton>(AppR.id.btn_download), Gravity.BOTTOM)
        } else {
            // Without videos there is no rate to choose, so a simple confirmation is enough before
            // queuing.
            BaseDialog.show(supportFragmentManager, "是否确认下载")
                .setOnConfirmListener {
                    showLoadingDialog()
                    adapter.getSelectedItems().forEach {
                        // Only handouts and other files are queued here, since the video check
                        // above already sent every file_type 0 selection to the popup.
                        if (it.file_type == 1 ||it.file_type == 2){
                            if (downloadManager!=null){
                                val list =
                                    downloadManager?.query(it.node_id, it.play_code)
                                // 判断是否已经缓存了
                                if (list != null && list.isEmpty()) {
                                    val downloadInfo =
                                        PolyvDownloadInfo(
                                            courseName,
                                            courseId,
                                            courseImg,
                                            it.node_id,
                                            it.play_code,
                                            if (it.file_type==1)"1" else it.id,
                                            0,
                                            1,
                                            it.node_name
                                        )
                                    downloadInfo.fileType =
                                        if (it.file_type == 1) 2 else 3
                                    val rootDirs =
                                        PolyvStorageUtils.getExternalFilesDirs(
                                            this
                                        )
                                    if (rootDirs.isNotEmpty()) {
                                        val rootDir = rootDirs[0].toString() + File.separator +
                                                "easefundownload" + File.separator + PolyvSDKClient.getInstance()
                                            .viewerId
                                        val file =
                                            File(rootDir + File.separator + if (it.file_type == 1) it.node_id else it.id)

                                        val taskId = Aria.download(this)
                                            .load(it.play_code)
                                            .setFilePath(file.path)
                                            .create()
                                        downloadInfo.taskId = taskId
                                        downloadManager?.insert(downloadInfo)
                                    }
                                } else {
                                    downloadManager?.update(list?.get(0), 0)
                                }
                            }
                        }

                    }
                    // Every Aria task here was created synchronously in the loop, so the dialog
                    // can close and the selection reset immediately.
                    dismissLoadingDialog()
                    adapter.clearSelection()
                    findViewById<CheckBox>(AppR.id.check_All).isChecked = false
                    findViewById<AppCompatButton>(AppR.id.btn_download).isEnabled = false
                    ToastUtils.show("下载任务已经增加到队列")
                }
        }
    }

    /**
     * Passes the lookup result from VideoInfoLoader back to the code that started it.
     */
    private interface VideoInfoListener {
        fun onResult(vo: PolyvVideoVO?)
    }

    /**
     * Nested and static, so it keeps no reference to the activity; its only link is the callback
     * it is given.
     */
    private class VideoInfoLoader(private val callback: VideoInfoListener) :
        AsyncTask<String, Void, PolyvVideoVO?>() {
        /**
         * Loads the video metadata for params[0] off the main thread. Any exception is logged and
         * turned into null, which the callback treats as a failed lookup.
         */
        override fun doInBackground(vararg params: String): PolyvVideoVO? {
            val video = try {

                PolyvSDKUtil.loadVideoJSON2Video(params[0])
            } catch (e: Exception) {
                Log.e("TAG", PolyvSDKUtil.getExceptionFullMessage(e, -1))
                null
            }
            return video
        }


        /**
         * AsyncTask runs this on the main thread, so the callback may update views and show toasts
         * directly.
         */
        override fun onPostExecute(vo: PolyvVideoVO?) {
            super.onPostExecute(vo)
            callback.onResult(vo)
        }
    }

    //跳转到设置界面
    private fun goToAppSettings() {
        // Opens the system app-details screen for this package, where the user can grant the
        // storage permission by hand.
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 123)
    }

    /**
     * Not cancelable, so the user must choose either the settings shortcut or cancel.
     */
    private fun showPermissionDeniedDialog(permissionName: String) {
        AlertDialog.Builder(this)
            .setTitle("${permissionName}权限不可用")
            .setMessage("请在-应用设置-权限-中，允许APP使用${permissionName}权限")
            .setPositiveButton("立即开启") { _, _ -> goToAppSettings() }
            .setNegativeButton("取消") { dialog, _ -> dialog.cancel() }
            .setCancelable(false)
            .show()
    }

    /**
     * An empty result array means the request was interrupted, and then nothing happens.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 处理存储权限请求结果，请求被中断时结果为空
        if (requestCode == 1001 && grantResults.isNotEmpty()) {
            // On grant, downloadFile runs again with the selection the user made before the
            // prompt.
            if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                downloadFile()
            } else {
                // 权限被拒绝，可以提示用户或引导到设置
                showPermissionDeniedDialog("存储")
            }
        }
    }

    /**
     * 初始化toolBar
     */
    override fun initToolBar() {
        // The right-hand title opens MyDownloadActivity, and the navigation icon closes this
        // screen.
        findViewById<AppCompatTextView>(AppR.id.titleName).text = "资料下载"
        findViewById<TextView>(AppR.id.titleRight).text = "我的下载"
        findViewById<TextView>(AppR.id.titleRight).visibility = View.VISIBLE
        findViewById<Toolbar>(AppR.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<TextView>(AppR.id.titleRight).setOnClickListener {
            MyDownloadActivity.start(this)
        }
        // The status bar is set up first, then the toolbar is adjusted to fit under it.
        StatusBarHelper.setup(this)
        StatusBarHelper.adjustToolbar(this, findViewById<Toolbar>(AppR.id.toolbar))
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Each tab gets an inflated custom view whose tv_title is what the selection listener
        // restyles.
        tabTitles.forEachIndexed { index, title ->
            val tab = tabLayout.newTab()
            val view = View.inflate(this, AppR.layout.tab_collect, null)
            val title_tv = view.findViewById<TextView>(R.id.tv_title)
            title_tv.text = title
            if (index == 0) {
                title_tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            tab.setCustomView(view)
            tabLayout.addTab(tab)
        }
        // Starts on the all-items tab, matching the bold title given to index 0 above.
        tabLayout.getTabAt(0)?.select()

        rl_data_download.layoutManager = LinearLayoutManager(this)
        rl_data_download.adapter = adapter
        // Shows the first value returned by AppUtils.getStorageInfo as the available space.
        tv_storage.text = "可用空间${AppUtils.getStorageInfo()[0]}"

    }


    /**
     * Assigned in initData, and it stays null until then.
     */
    private var downloadManager: DownloadChecker? = null
    /**
     *获取数据
     */
    override fun start() {
        // Type 0 requests live course data and everything else requests playback data. The result
        // arrives in showLiveCourses or showPlaybackCourses.
        if (type == 0) {
            presenter.requestLiveCourses(courseId)
        } else {
            presenter.requestPlaybackCourses(courseId)
        }
    }

    /**
     *展示回放课程列表
     */
    override fun showPlaybackCourses(bean: List<StudyLBCourseListBean>) {
        // For each chapter this adds a video entry from play_code with no type argument, then a
        // handout entry of type 1 from node_downloadurl, then one type 2 entry per other_data
        // item.
        downloadList.clear()
        bean.forEach { group ->
            group.node_data.forEach { chapter ->
                downloadList.add(
                    DataDownloadBean(
                        chapter.node_name,
                        chapter.node_id,
                        chapter.play_code
                    )
                )
                downloadList.add(
                    DataDownloadBean(
                        chapter.node_name + "（讲义）",
                        chapter.node_id,
                        chapter.node_downloadurl,
                        1
                    )
                )
                chapter.other_data.forEach { otherData ->
                    downloadList.add(
                        DataDownloadBean(
                            otherData.name,
                            chapter.node_id,
                            otherData.url,
                            2,
                            otherData.id
                        )
                    )
                }
            }
        }
        // Caller-supplied files follow the server data, with courseId used as their node id.
        dataList?.let {
            if (it.isNotEmpty()) {
                it.forEach {
                    downloadList.add(DataDownloadBean(it.name, courseId, it.url, 2, it.id))
                }
            }
        }
        // Fills the list the adapter shows from the rebuilt full list, then rebinds every row.
        displayList.addAll(downloadList)
        adapter.notifyDataSetChanged()
    }

    /**
     *展示直播课程列表
     */
    override fun showLiveCourses(bean: StudyZBCourseListBean) {
        // Same layout as the playback list: an optional newest-live block first, then each
        // live_course chapter in order.
        downloadList.clear()
        bean.let {
            //讲义：download_url
            if (it.new_Live != null) {
                // The newest live entry is added with a null path, so a video download for it
                // never starts the lookup task.
                downloadList.add(
                    DataDownloadBean(
                        it.new_Live.node_name,
                        it.new_Live.node_id,
                        null
                    )
                )
                // The handout entry keeps the plain node_name, unlike chapter handouts, which get
                // a suffix added.
                downloadList.add(
                    DataDownloadBean(
                        it.new_Live.node_name,
                        it.new_Live.node_id,
                        it.new_Live?.download_url,
                        1
                    )
                )
                it.new_Live.other_data.forEach { otherData ->
                    downloadList.add(
                        DataDownloadBean(
                            otherData.name,
                            it.new_Live.node_id,
                            otherData.url,
                            2,
                            otherData.id
                        )
                    )
                }
            }
            // Each chapter contributes a video, a type 1 handout and its type 2 other_data files,
            // in that order.
            it.live_course.forEach { chapter ->
                downloadList.add(
                    DataDownloadBean(
                        chapter.node_name,
                        chapter.node_id,
                        chapter.play_code
                    )
                )
                downloadList.add(
                    DataDownloadBean(
                        chapter.node_name + "（讲义）",
                        chapter.node_id,
                        chapter.download_url,
                        1
                    )
                )
                chapter.other_data.forEach { otherData ->
                    downloadList.add(
                        DataDownloadBean(
                            otherData.name,
                            chapter.node_id,
                            otherData.url,
                            2,
                            otherData.id
                        )
                    )
                }
            }
        }
        // The same caller-supplied files are appended here as in the playback list.
        dataList?.let {
            if (it.isNotEmpty()) {
                it.forEach {
                    downloadList.add(DataDownloadBean(it.name, courseId, it.url, 2, it.id))
                }
            }
        }
        displayList.addAll(downloadList)
        adapter.notifyDataSetChanged()
    }


    /**
     *加载中
     */
    override fun showLoading() {
        // Presenter loading state is shown through the shared status view.
        mLayoutStatusView?.showLoading()
    }

    /**
     *加载完成
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    /**
     *发生错误
     */
    override fun showError(msg: String, errorCode: Int) {
        // ErrorCode.ERROR_1004 shows the no-network layout without a toast. Any other code shows
        // the generic error layout and the message.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }
    }

    /**
     * Detaches this view from the presenter and drops the adapter's selection when the screen is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        adapter.clearSelection()
    }

    /**
     * Rebinds all rows when the activity comes back to the front, for example after returning from
     * MyDownloadActivity.
     */
    override fun onRestart() {
        super.onRestart()
        adapter.notifyDataSetChanged()
    }
}
