/*
 * Shows a recorded course's chapter list and sends the user on to practice, PK, the last-played
 * lesson, lesson playback, and material and video downloads. Every action is gated by courseState.
 * initView reads back the arguments that newInstance writes. lazyLoad asks LbStudyPresenter for
 * the list, and the CourseDetailView methods fill lbCourseList, open lessons through
 * CourseLauncher or switch the status view. Downloads go through addDownload: VideoInfoLoadTask
 * parses the play code off the main thread, a DownloadPopup offers bitrates and documents, and the
 * picked items are registered with DownloadChecker and started through the video SDK downloader or
 * Aria.
 */
package com.welvozo.dnwx.ui.study.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.arialyy.aria.core.Aria
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.FileBean
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.easefun.polyvsdk.PolyvBitRate
import com.easefun.polyvsdk.PolyvDownloader
import com.easefun.polyvsdk.PolyvDownloaderManager
import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.PolyvSDKUtil
import com.easefun.polyvsdk.Video
import com.easefun.polyvsdk.vo.PolyvVideoVO
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.example.polyv_sdk.util.PolyvStorageUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.activity.DataDownloadActivity
import com.welvozo.dnwx.ui.pk.activity.PracticePkHomeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeClassifyActivity
import com.welvozo.dnwx.ui.study.adapter.StudyLBCourseAdapter
import com.welvozo.dnwx.ui.study.contract.CourseDetailContract
import com.welvozo.dnwx.ui.study.mvp.presenter.LbStudyPresenter
import com.welvozo.dnwx.view.popwindow.DownloadPopup
import com.app.utils.CourseLauncher
import com.app.utils.TimeUtils

import kotlinx.android.synthetic.main.fragment_lb_study.*

import java.io.File
import java.math.BigDecimal

/**
 * Acts as the CourseDetailView for LbStudyPresenter, which is attached in initView and detached in
 * onDestroy.
 */
class LbStudyFragment : BaseFragment2(), CourseDetailContract.CourseDetailView {
    private var productId = ""
    private var courseId = ""
    /**
     * Gate for every action: 1 lets it proceed, 2 and 3 show a stopped or expired toast, and any
     * other value, including this -1 default, does nothing.
     */
    private var courseState=-1
    private var courseName = ""
    private var courseImg = ""
    private var subjectId = ""
    private var expireTime = ""
    /**
     * Course materials passed as-is to DataDownloadActivity; stays null when the CourseData
     * argument is absent.
     */
    private var courseFiles:ArrayList<FileBean>?= null

    /**
     * Download registry fetched in initView; each download path checks or adds entries here, and
     * the safe calls skip registration while it is null.
     */
    private var downloadManager: DownloadChecker? = null

    companion object {
        /**
         * Packs every value into the arguments Bundle under the keys that initView reads back, so
         * the key strings must match in both places.
         */
        fun newInstance(
            productId: String,
            courseId: String,
            courseName: String,
            courseImg: String,
            courseState:Int,
            subjectId:String,
            expireTime: String,
            fileList:ArrayList<FileBean>?
        ): LbStudyFragment {
            val fragment = LbStudyFragment()
            val args = Bundle()
            args.putString("ProductId", productId)
            args.putString("CourseId", courseId)
            args.putString("CourseName", courseName)
            args.putString("CourseImg", courseImg)
            args.putInt("CourseState", courseState)
            args.putString("SubjectId", subjectId)
            args.putString("Expire_time", expireTime)
            args.putSerializable("CourseData",fileList)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Backing list shared with mLBAdapter by reference, so showCourseList mutates it in place and
     * then notifies the adapter instead of replacing it.
     */
    private val lbCourseList= arrayListOf<StudyLBCourseListBean>()
    /**
     * Created on first access, so context is read then rather than at construction, when a
     * fragment has no context yet.
     */
    private val mLBAdapter: StudyLBCourseAdapter by lazy {
        StudyLBCourseAdapter(context,lbCourseList)
    }

    private val presenter: LbStudyPresenter by lazy {
        LbStudyPresenter()
    }

    override fun getLayoutId(): Int = R.layout.fragment_lb_study

    /**
     * Each listener checks courseState first and proceeds only for state 1, which is why the same
     * two toasts repeat across the handlers.
     */
    override fun initEvent() {
        btn_practice.setOnClickListener {
            if (courseState==1){
                // An empty subjectId opens the classification screen, which still receives the
                // empty id, with mode "practice"; a non-empty id opens practice directly.
                if (subjectId.isEmpty()){
                    PracticeClassifyActivity.launch(context,subjectId,"practice")
                }else{
                    PracticeActivity.start(context,subjectId)
                }
            }else if (courseState==2){
                ToastUtils.showMessage("该课程已停播,请联系相关老师")
            }else if (courseState==3){
                ToastUtils.showMessage("该课程已过期,请联系相关老师或重新下单")
            }
        }

        btn_pk.setOnClickListener {
            if (courseState==1){
                if (subjectId.isEmpty()){
                    // Same split as the practice button, with mode "pk" for the classification
                    // screen and the PK home otherwise.
                    PracticeClassifyActivity.launch(context,subjectId,"pk")
                }else{
                    PracticePkHomeActivity.launch(context,subjectId)
                }
            }else if (courseState==2){
                ToastUtils.showMessage("该课程已停播,请联系相关老师")
            }else if (courseState==3){
                ToastUtils.showMessage("该课程已过期,请联系相关老师或重新下单")
            }
        }

        //当前播放进度
        btn_last_play.setOnClickListener {
            if (courseState==1){
                // The loading dialog opened here is closed by dismissLoading.
                showLoadingDialog()
                presenter.requestCourseInfo(courseId)
            }else if (courseState==2){
                ToastUtils.showMessage("该课程已停播,请联系相关老师")
            }else if (courseState==3){
                ToastUtils.showMessage("该课程已过期,请联系相关老师或重新下单")
            }
        }

        tv_lb_download.setOnClickListener {
            if (courseState==1){
                // The materials list and the trailing 1 are passed through unchanged.
                DataDownloadActivity.start(context,courseName, courseId,courseImg, courseFiles,1)
            }else if (courseState==2){
                ToastUtils.showMessage("该课程已停播,请联系相关老师")
            }else if (courseState==3){
                ToastUtils.showMessage("该课程已过期,请联系相关老师或重新下单")
            }

        }


        //视频
        mLBAdapter.setOnItemClick { position, bean, type->
            if (courseState==1){
                // Type 0 plays the node by fetching its detail; any other type downloads it, which
                // needs write-storage permission at runtime on API 23 and above.
                if (type==0){
                    showLoadingDialog()
                    presenter.requestCourseDetailByNode(bean.node_id)
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(context ?: BaseApplication.appContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            addDownload(courseName,courseId,courseImg,bean.node_id,bean.play_code?:"",bean.node_downloadurl,bean.node_name,bean.other_data,position)
                        } else {
                            // Only requests the permission; addDownload is not called in this
                            // branch, and the result goes to CourseLauncher in
                            // onRequestPermissionsResult.
                            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1023)
                        }
                    } else {
                        // Below API 23 the permission is granted at install time, so the download
                        // starts directly.
                        addDownload(courseName,courseId,courseImg,bean.node_id,bean.play_code?:"",bean.node_downloadurl,bean.node_name,bean.other_data,position)
                    }
                }
            }else if (courseState==2){
                ToastUtils.showMessage("该课程已停播,请联系相关老师")
            }else if (courseState==3){
                ToastUtils.showMessage("该课程已过期,请联系相关老师或重新下单")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        presenter.attachView(this)
        mLayoutStatusView = multiple
        // Missing string arguments become empty strings.
        productId = arguments?.getString("ProductId")?:""
        courseId = arguments?.getString("CourseId")?:""
        courseName = arguments?.getString("CourseName")?:""
        courseImg = arguments?.getString("CourseImg")?:""
        // getInt returns 0 when the Bundle lacks the key, so -1 only results when arguments itself
        // is null; a 0 then behaves like an unknown state and every action does nothing.
        courseState = arguments?.getInt("CourseState")?:-1
        subjectId = arguments?.getString("SubjectId")?:""
        expireTime = arguments?.getString("Expire_time")?:""
        val mCourseFiles = arguments?.getSerializable("CourseData")
        if (mCourseFiles != null) {
            // Unchecked cast: whatever is stored under CourseData is assumed to be the ArrayList
            // of FileBean that newInstance puts there.
            courseFiles = mCourseFiles as ArrayList<FileBean>
        }
        // Shows the expiry tip when expireTime minus now, in milliseconds, is below 2626560000,
        // and also when the date has already passed. For example, an expiry 1,000,000,000 ms ahead
        // gives compareTo -1 and shows the tip, while one 3,000,000,000 ms ahead gives 1 and hides
        // it. BigDecimal keeps the subtraction and the comparison exact.
        if (BigDecimal(TimeUtils.parseDateTimeToMillis(expireTime).toString()).subtract(BigDecimal(System.currentTimeMillis())).compareTo(BigDecimal("2626560000"))==-1){
            tv_course_tip.visibility=View.VISIBLE
            tv_course_tip.text="课程有效期至："+ expireTime
        }else{
            tv_course_tip.visibility=View.GONE
        }
        rl_study_lb_course.layoutManager=LinearLayoutManager(context)
        rl_study_lb_course.adapter=mLBAdapter

        // Fetched here so that addDownload has the registry ready.
        downloadManager = DownloadChecker.getInstance(context)
    }

    /**
     * The status view stays in its loading state until showError, showCourseList or dismissLoading
     * changes it.
     */
    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.requestCourseList(courseId)
    }

    /**
     * Parses a play code into a video object on a background thread and hands the result to the
     * callback on the main thread; the result is null when parsing fails.
     */
    private class VideoInfoLoadTask(private val callback: VideoInfoCallback) : AsyncTask<String, Void, PolyvVideoVO>() {

        override fun doInBackground(vararg params: String): PolyvVideoVO? {
            val videoJsonString = params[0]
            var video: Video? = null
            try {
                // Any exception is logged and swallowed, so the callback receives null instead of
                // the task crashing.
                video = PolyvSDKUtil.loadVideoJSON2Video(videoJsonString)
            } catch (e: Exception) {
                android.util.Log.e("TAG", PolyvSDKUtil.getExceptionFullMessage(e, -1))
            }

            return video
        }

        override fun onPostExecute(vo: PolyvVideoVO?) {
            super.onPostExecute(vo)
            // Runs on the main thread, where addDownload's callback dismisses the dialog and
            // builds the popup.
            callback.onVideoInfoLoaded(vo)
        }

    }

    /**
     * Single-method hook through which addDownload's anonymous object receives the parsed video.
     */
    interface VideoInfoCallback {
        fun onVideoInfoLoaded(vo: PolyvVideoVO?)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        CourseLauncher.releaseLoginManager()
    }

    /**
     * Every permission result goes to CourseLauncher, including the storage request with code 1023
     * made for downloads.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //播放
        CourseLauncher.onRequestPermissionsResult(this,requestCode, permissions, grantResults)
    }

    /**
     * Set in onStop and consumed in onResume, so the list is rebound once after the screen comes
     * back from the background or from another activity, but not on the first resume.
     */
    private var stopped:Boolean = false
    override fun onResume() {
        super.onResume()
        if (stopped) {
            stopped = false
            mLBAdapter.notifyDataSetChanged()
        }
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    /***************************CourseDetailView***************************/

    override fun showError(msg:String, errorCode:Int) {
        // ERROR_1004 switches to the no-network layout without a toast; every other code shows the
        // error layout plus the message.
        if(errorCode == ErrorCode.ERROR_1004){
            mLayoutStatusView?.showNoNetwork()
        }else{
            mLayoutStatusView?.showError()
            ToastUtils.showMessage(msg)
        }

    }

    @SuppressLint("SetTextI18n")
    override fun showCourseList(bean: List<StudyLBCourseListBean>) {
        // An empty result only shows the empty state, and the old contents of lbCourseList stay in
        // place.
        if (bean.isEmpty()){
            mLayoutStatusView?.showEmpty()
        }else{
            lbCourseList.clear()
            lbCourseList.addAll(bean)
            practice_ly.visibility=View.VISIBLE
            lb_ly.visibility=View.VISIBLE
            // The lesson count is the sum of node_data sizes over all chapters; for example,
            // chapters with 3 and 4 nodes display "（7节）".
            var courseNum=0
            bean.forEach {
                courseNum +=it.node_data.size
            }
            tv_lb_course_num.text="（${courseNum}节）"
            mLBAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Left empty: lazyLoad sets the status view's loading state, and the click handlers open the
     * dialog.
     */
    override fun showLoading() {
    }

    override fun dismissLoading() {
        // Ends both loading indicators at once by switching the status view to content and closing
        // any loading dialog.
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    override fun showCourseProgress(bean: CourseDetailBean?,type:Long) {
        // A null bean means there is no last-played lesson, so a toast asks the user to start
        // studying.
        if (bean!=null){
            CourseLauncher.openCourse(
                this,
                bean,
                type
            )
        }else{
            ToastUtils.showMessage("还未观看过视频哦，快去学习吧")
        }

    }

    override fun showCourseDetail(bean: CourseDetailBean?,type:Long) {
        // Unlike showCourseProgress, this passes bean on even when it is null.
        CourseLauncher.openCourse(
            this,
            bean,
            type
        )
    }

    /****加载视频信息后弹出下载选择窗口****/
    private fun addDownload(courseName:String,courseId:String,courseImg:String,chapterId:String,playCode:String,
                            downloadUrl: String?,chapterName:String,otherData: List<FileBean>,position:Int){
        // Repeats the courseState check; only state 1 starts loading video info.
        when (courseState) {
            1 -> {

                // Loads video info for playCode in the background, and everything inside this
                // object runs later in the callback.
                VideoInfoLoadTask(object : VideoInfoCallback {
                    override fun onVideoInfoLoaded(vo: PolyvVideoVO?) {
                        dismissLoadingDialog()
                        // The fragment may have been detached while parsing ran, and the popup
                        // needs an Activity context, so the callback stops here.
                        if (!isAdded || context == null) return
                        if (vo == null) {
                            ToastUtils.showMessage("获取下载信息失败，请重试")
                            return
                        }
                        // 获取视频所支持的所有码率的下载信息
                        val bitRateNameArray: Array<String>? = PolyvBitRate.getBitRateNameArray(vo.dfNum)
                        // A null name array for this dfNum ends the flow with a toast before any
                        // download is offered.
                        if (bitRateNameArray == null) {
                            activity?.let {
                                it.runOnUiThread {
                                    ToastUtils.showMessage("视频状态不合法")
                                }
                            }
                            return
                        }
                        val downloadsFileSize = ArrayList<Long>()
                        // Sizes are requested from bitrate 1 upward, so popup index 0 holds the
                        // size for bitrate 1; with three names, bitrates 1, 2 and 3 are queried.
                        for (i in bitRateNameArray.indices) {
                            downloadsFileSize.add(vo.getFileSizeMatchVideoType(i + 1, 0))
                        }
                        val downloadPopup: DownloadPopup = DownloadPopup.create(
                            (context as Activity),
                            bitRateNameArray,
                            playCode,
                            chapterId,
                            downloadsFileSize,
                            downloadUrl,
                            otherData
                        )
                        // The three branches run independently, so one selection can queue a video
                        // bitrate, the PDF and the extra attachments together.
                        downloadPopup.setCallback { selectedIndex, isPdf, otherDatas ->
                            //                1,切片下载
                            if (selectedIndex != -1) {
                                val bit = selectedIndex + 1
                                val downloadInfo = PolyvDownloadInfo(
                                    courseName,
                                    courseId,
                                    courseImg,
                                    chapterId,
                                    vo.vid,
                                    vo.duration,
                                    vo.getFileSizeMatchVideoType(bit, 0),
                                    bit,
                                    vo.title
                                )
                                downloadInfo.setFileType(0)
                                // When contains reports the entry as already present, the video is
                                // neither registered nor started, and nothing happens while
                                // downloadManager is null.
                                if (downloadManager != null && !downloadManager?.contains(downloadInfo)!!
                                ) {
                                    downloadManager?.add(downloadInfo)
                                    // The downloader is keyed by vid, bitrate and file type 0, the
                                    // same values as the registered entry.
                                    val downloader: PolyvDownloader = PolyvDownloaderManager.getPolyvDownloader(
                                        vo.vid,
                                        bit,
                                        downloadInfo.getFileType()
                                    )
                                    downloader.start(context)
                                    activity?.let {
                                        it.runOnUiThread {
                                            mLBAdapter.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                            //    2,pdf文档下载
                            if (isPdf) {
                                // Looks for an existing entry for this chapter and URL to decide
                                // between creating a new Aria task and starting the queued one.
                                val queueList = downloadManager?.queryList(
                                    chapterId,
                                    downloadUrl
                                )
                                //判断一个文档进行需要开始下载还是放进队列中
                                if (queueList != null && queueList.isEmpty()) {
                                    val document = PolyvDownloadInfo(
                                        this@LbStudyFragment.courseName,
                                        this@LbStudyFragment.courseId,
                                        this@LbStudyFragment.courseImg,
                                        chapterId,
                                        downloadUrl, "1", 0, 1, chapterName
                                    )
                                    document.setFileType(2)
                                    //下载路径
                                    val files: ArrayList<File> = PolyvStorageUtils.getExternalFilesDirs(context as Activity)
                                    if (files.isNotEmpty()) {
                                        val dirPath: String = files[0].toString()
                                        val aria_path: String =
                                            (dirPath + File.separator + "easefundownload"
                                                    + File.separator + PolyvSDKClient.getInstance().getViewerId())
                                        val aria_p = File(aria_path + File.separator + chapterId)
                                        // The Aria task id is stored on the entry before the entry
                                        // is added to the registry.
                                        document.taskId = Aria.download(this)
                                            .load(downloadUrl) //读取下载地址
                                            .setFilePath(aria_p.path) //设置文件保存的完整路径
                                            .create() //创建并启动下载
                                        downloadManager?.add(document)
                                    }
                                } else {
                                    // Otherwise the first matching entry is passed to start
                                    // together with 0.
                                    downloadManager?.start(queueList?.get(0), 0)
                                }
                            }
                            //   3,其他文档附件
                            if (otherDatas.isNotEmpty()) {
                                // Each attachment becomes a type 3 entry saved under its own id,
                                // and it is skipped when the registry already contains it.
                                otherDatas.forEach {
                                    val document = PolyvDownloadInfo(
                                        this@LbStudyFragment.courseName,
                                        this@LbStudyFragment.courseId,
                                        this@LbStudyFragment.courseImg,
                                        chapterId,
                                        it.url, it.id, 0, 1, it.name
                                    )
                                    document.setFileType(3)
                                    if (downloadManager != null &&
                                        !downloadManager?.contains(document)!!
                                    ) {
                                        //下载路径
                                        val files: ArrayList<File> = PolyvStorageUtils.getExternalFilesDirs(context as Activity)
                                        if (files.isNotEmpty()) {
                                            val dirPath: String = files[0].toString()
                                            val aria_path: String =
                                                (dirPath + File.separator + "easefundownload"
                                                        + File.separator + PolyvSDKClient.getInstance().getViewerId())
                                            val aria_p = File(aria_path + File.separator + it.id)
                                            document.taskId = Aria.download(this)
                                                .load(it.url) //读取下载地址
                                                .setFilePath(aria_p.path) //设置文件保存的完整路径
                                                .create() //创建并启动下载
                                            downloadManager?.add(document)
                                        }
                                    }
                                }
                            }
                            // Reached after every selection, even when each branch skipped or
                            // nothing was picked, so the toast and the row refresh always happen.
                            ToastUtils.showMessage("下载任务已经增加到队列")
                           // Rebinds only the clicked row, passing updateCode as the payload.
                           mLBAdapter.notifyItemChanged(position,mLBAdapter.updateCode)
                        }
                        // Anchored to the multiple status view and shown at the bottom of the
                        // screen.
                        downloadPopup.show(multiple, Gravity.BOTTOM)
                    }
                }).execute(playCode)
                // Shown after execute; the callback runs later on the main thread and closes this
                // dialog first.
                showLoadingDialog()
            }
            2 -> {
                ToastUtils.showMessage("该课程已停播,请联系相关老师")
            }
            3 -> {
                ToastUtils.showMessage("该课程已过期,请联系相关老师或重新下单")
            }
        }
    }
}
