/*
 * Click handler for the handout download button: if the fragment's download checker says the
 * handout is not yet downloaded, it asks the user to confirm and then re-queues the fragment's
 * existing download record.
 */
package com.welvozo.dnwx.ui.study.fragment

import android.view.View
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog

internal class DownloadClickListener(val enclosingInst: DetailFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // Nothing happens when downloadChecker is null or reports the handout, matched by node_id
        // and download_url, as already downloaded.
        if (enclosingInst.downloadChecker != null &&
                !(enclosingInst.downloadChecker?.isDownloaded(enclosingInst.courseDetail?.node_id, enclosingInst.courseDetail?.download_url)!!)) {
            BaseDialog.show(enclosingInst.childFragmentManager, "是否下载该讲义").setOnConfirmListener {
                // The confirm path only reuses an existing downloadInfo and never creates one, so
                // without a record the user is asked to delete the old handout instead.
                if (enclosingInst.downloadInfo != null) {
                    enclosingInst.downloadInfo?.isShow = 0
                    enclosingInst.downloadChecker?.update(enclosingInst.downloadInfo, 0)
                    ToastUtils.showToast("下载任务已经增加到队列")
                    // isDownload() is called after the update, so it sees the updated record.
                    enclosingInst.isDownload()
                } else {
                    ToastUtils.showToast("已下载了之前讲义，请先删除旧讲义")
                }
            }
        }
    }
}
