/*
 * Handles the video download button. It fetches video metadata through
 * DetailFragment.LoadVideoTask while a loading dialog is shown, then offers a DownloadPopup
 * listing each bitrate with its file size. The popup callback can queue three kinds of work in one
 * pass: the video at the chosen bitrate through the Polyv downloader, the fragment's existing
 * handout record, and each checked sub-course file through Aria. Each video or sub-course item is
 * checked against the fragment's downloadChecker before being enqueued there. The callback ends by
 * posting QueuedDownloadToast, which refreshes the fragment's download state and confirms the
 * queue.
 */
package com.welvozo.dnwx.ui.study.fragment

import android.app.Activity
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.arialyy.aria.core.Aria
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.FileBean
import com.easefun.polyvsdk.PolyvBitRate
import com.easefun.polyvsdk.PolyvDownloaderManager
import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.vo.PolyvVideoVO
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.util.PolyvStorageUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.view.popwindow.DownloadPopup
import java.io.File

internal class LoadVideoClickListener(val enclosingInst: DetailFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // The callback runs once the task finishes, and the loading dialog shown at the end of
        // onClick is dismissed first, whatever the outcome.
        val loadVideoTask = DetailFragment.LoadVideoTask(object : DetailFragment.VideoLoadCallback {
            override fun onVideoLoaded(polyvVideoVO: PolyvVideoVO?) {
                enclosingInst.dismissLoadingDialog()
                if (polyvVideoVO == null) {
                    ToastUtils.showToast("获取下载信息失败，请重试")
                    return
                }
                // getBitRateNameArray turns the video's dfNum into one display name per available
                // bitrate; a null result is treated as an invalid video status and ends the flow.
                val descriptionArray: Array<String>? = PolyvBitRate.getBitRateNameArray(polyvVideoVO.dfNum)
                if (descriptionArray == null) {
                    enclosingInst.activity?.runOnUiThread(InvalidVideoStatusToast)
                    return
                }
                // The code passes index + 1, so list position i holds the size for bitrate i + 1;
                // three names, for example, give sizes for bitrates 1, 2 and 3.
                val sizeArray = descriptionArray.indices.map { index ->
                    polyvVideoVO.getFileSizeMatchVideoType(index + 1, 0)
                }.toMutableList()
                // The fragment may have been detached while the metadata loaded, and building the
                // popup then would need a missing view and context.
                if (!enclosingInst.isAdded || enclosingInst.view == null) {
                    return
                }
                val downloadPopup: DownloadPopup = DownloadPopup.create(enclosingInst.context as Activity,
                        descriptionArray,
                        polyvVideoVO.vid, enclosingInst.nodeId,
                        ArrayList(sizeArray), enclosingInst.courseDetail?.download_url, enclosingInst.courseDetail?.other_data)
                // bitrate is the 0-based popup selection, or -1 when no video quality was chosen.
                // The three blocks below run independently, so a single confirm can queue the
                // video, the handout and sub-course files together.
                downloadPopup.setCallback { bitrate: Int, hasSubCourse: Boolean, subCoursesChecked: MutableList<FileBean> ->
                    if (bitrate != -1) {
                        // Missing course fields fall back to empty strings. Size and quality use
                        // bitrate + 1, so selection 0 stores quality 1 and that quality's file
                        // size.
                        val downloadInfo = PolyvDownloadInfo(enclosingInst.courseDetail?.course_name
                                ?: "", enclosingInst.courseDetail?.course_id
                                ?: "", enclosingInst.courseDetail?.course_img
                                ?: "", enclosingInst.nodeId, polyvVideoVO.vid,
                                polyvVideoVO.duration, polyvVideoVO.getFileSizeMatchVideoType(bitrate + 1, 0),
                                bitrate + 1, polyvVideoVO.title)
                        // The same fileType 0 is passed to getPolyvDownloader below; sub-course
                        // records use 3.
                        downloadInfo.fileType = 0
                        // Only a playType of exactly "free" sets courseType 1; any other value
                        // leaves the constructor's value in place.
                        if (enclosingInst.playType == "free") {
                            downloadInfo.courseType = 1
                        }
                        // The record is enqueued before the downloader starts. A video the checker
                        // already knows only gets the already-downloading toast.
                        if (enclosingInst.downloadChecker != null && !enclosingInst.downloadChecker?.isDownloaded(downloadInfo)!!) {
                            enclosingInst.downloadChecker?.enqueue(downloadInfo)
                            // The downloader is looked up by vid, the 1-based quality and the file
                            // type, which are the values stored in downloadInfo.
                            val polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(polyvVideoVO.vid, bitrate + 1, downloadInfo.fileType)
                            polyvDownloader.start(enclosingInst.context)
                        } else {
                            enclosingInst.activity?.runOnUiThread(AlreadyDownloadingToast)
                        }
                    }
                    // Like DownloadClickListener, this reuses the fragment's existing handout
                    // record and then marks btn_download_ppt as done with new text, green color,
                    // the selected icon and a toast; without a record nothing happens here.
                    if (hasSubCourse) {
                        if (enclosingInst.downloadInfo != null) {
                            enclosingInst.downloadInfo?.isShow = 0
                            enclosingInst.downloadChecker?.update(enclosingInst.downloadInfo, 0)
                            enclosingInst.requireView().findViewById<AppCompatTextView>(R.id.btn_download_ppt)
                                    .text = "已下载"
                            enclosingInst.requireView().findViewById<AppCompatTextView>(R.id.btn_download_ppt)
                                    .setTextColor(ContextCompat.getColor(enclosingInst.context
                                            ?: BaseApplication.getContext(), R.color.color_green))
                            val drawable = ContextCompat.getDrawable(enclosingInst.context as Activity, R.drawable.ic_study_download_sel)
                            // setCompoundDrawables draws nothing for a drawable with no bounds, so
                            // they are set to the drawable's own minimum size.
                            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            enclosingInst.requireView().findViewById<AppCompatTextView>(R.id.btn_download_ppt)
                                    .setCompoundDrawables(null, null, drawable, null)
                            ToastUtils.showToast("下载任务已经增加到队列")
                        }
                    }
                    // Each checked file becomes its own record with fileType 3, size 0 and quality
                    // 1; its url and id take the places that the video record fills with vid and
                    // duration.
                    if (!subCoursesChecked.isNullOrEmpty()) {
                        subCoursesChecked.forEach {
                            val _downloadInfo = PolyvDownloadInfo(enclosingInst.courseDetail?.course_name
                                    ?: "", enclosingInst.courseDetail?.course_id
                                    ?: "", enclosingInst.courseDetail?.course_img
                                    ?: "", enclosingInst.nodeId, it.url, it.id, (0).toLong(),
                                    1, it.name)
                            _downloadInfo.fileType = 3
                            if (enclosingInst.downloadChecker != null && !enclosingInst.downloadChecker?.isDownloaded(_downloadInfo)!!) {
                                val downloadUrl = it.url
                                // Files go under the first external directory, in easefundownload,
                                // then the viewer id, then the file id. With no external
                                // directory, the file is skipped and never enqueued.
                                val pptDirs = PolyvStorageUtils.getExternalDirs(enclosingInst.context as Activity)
                                if (pptDirs.isNotEmpty()) {
                                    val storage = "${pptDirs[0]}" + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId
                                    val storageFile = File(storage + File.separator + it.id)
                                    // "this" is the callback object, which Aria uses as the task owner
                                    _downloadInfo.setTaskId(Aria.download(this)
                                            .load(downloadUrl)
                                            .setFilePath(storageFile.path)
                                            .create())
                                    // setTaskId has already run, so the enqueued record carries
                                    // the Aria task id.
                                    enclosingInst.downloadChecker?.enqueue(_downloadInfo)
                                }
                            }
                        }
                    }
                    // This toast is posted even when nothing was queued, for example with bitrate
                    // -1, no handout record and no checked files.
                    enclosingInst.activity?.runOnUiThread(QueuedDownloadToast(enclosingInst))
                }
                // The popup is anchored below the btn_download view.
                downloadPopup.show(enclosingInst.requireView().findViewById<AppCompatTextView>(R.id.btn_download), Gravity.BOTTOM)
            }
        })
        // The task receives the course vid, and the dialog shown next is dismissed by the callback
        // above.
        loadVideoTask.execute(enclosingInst.courseDetail?.vid)
        enclosingInst.showLoadingDialog()
    }
}
