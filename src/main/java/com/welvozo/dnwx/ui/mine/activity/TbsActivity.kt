/*
 * Shows a locally stored document for one course node inside a Tencent TBS reader view. The launch
 * extras give the source url, which only supplies the file extension, a title for the toolbar, and
 * the node id that names the stored file. The file is kept under the first external files
 * directory, in easefundownload/<viewerId>/<nodeId>, without an extension. initView renames it to
 * carry the extension before opening it in the reader, and onStop renames it back. The toolbar's
 * right button switches between portrait and landscape, and onResume relabels the button to match.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyvsdk.PolyvSDKClient
import com.example.polyv_sdk.util.PolyvStorageUtils
import com.welvozo.dnwx.R
import com.app.utils.FileUtils
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsDownloader
import com.tencent.smtt.sdk.TbsReaderView
import kotlinx.android.synthetic.main.activity_tbs.*
import java.io.File

class TbsActivity : BaseActivity() {

    private var readerView: TbsReaderView? = null
    private var url: String = ""
    private var nodeId: String = ""

    companion object {
        /**
         * Extras are read in initData under the same keys; nothing is started when context is
         * null.
         */
        fun launch(context: Context?, url: String, title: String, nodeId: String) {
            val intent = Intent(context, TbsActivity::class.java)
            intent.putExtra("Url", url)
            intent.putExtra("Title", title)
            intent.putExtra("NodeId", nodeId)
            context?.startActivity(intent)
        }
    }

    override fun initData() {
        url = intent.getStringExtra("Url")?:""
        titleName.text=intent.getStringExtra("Title")?:""
        nodeId = intent.getStringExtra("NodeId")?:""
        // When X5 cannot be loaded yet, a download is started unless one is already running.
        if (!QbSdk.canLoadX5(this)) {
            if (!TbsDownloader.isDownloading()) {
                TbsDownloader.startDownload(this)
            }
        }
        // The reader's callback ignores every event it receives.
        readerView = TbsReaderView(this
        ) { _, _, _ -> }
        frame_ly.addView(readerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun initToolBar() {
        titleRight.text="横屏"
        titleRight.visibility=View.VISIBLE
        btn_close.setOnClickListener { finish() }
        titleRight.setOnClickListener { toggleOrientation() }

        StatusBarHelper.tintStatusBar(this)
        StatusBarHelper.addStatusBarPadding(this, toolbar)
    }

    override fun initView() {
        val externalFilesDirs = PolyvStorageUtils.getExternalFilesDirs(this)
        if (externalFilesDirs.isNotEmpty()) {
            val filePath: String = externalFilesDirs[0].toString()
                    .toString() + File.separator + "easefundownload" + File.separator +
                    PolyvSDKClient.getInstance().viewerId
            // The stored copy has no extension. It is renamed to nodeId plus the url's extension,
            // for example "123" becoming "123.pdf", and the extension of that path is what preOpen
            // checks.
            val tmpFile = File(filePath +File.separator + nodeId)
            if (tmpFile.exists()){
                val file = File(filePath+File.separator + nodeId+ "." +FileUtils.getFileExtension(url))
                tmpFile.renameTo(file)

                val path = file.path
                val bundle = Bundle()
                //文件所在的路径
                bundle.putString("filePath", path)

                val mSdPathTTS: String = externalFilesDirs[0].toString()
                        .toString() + File.separator + "easefundownload" + File.separator +
                        PolyvSDKClient.getInstance().viewerId
                // 临时文件目录
                bundle.putString("tempPath", mSdPathTTS)
                // preOpen returns false if the reader is missing or cannot handle the extension;
                // in that case nothing is opened and the page stays empty.
                val preOpen = readerView?.preOpen(FileUtils.getFileExtension(path), false) ?: false
                //绑定数据，调用加载展示
                if (preOpen) {
                    readerView?.openFile(bundle)
                }
            }else{
                // The file may still have its extension if an earlier visit did not rename it
                // back, so it is opened directly.
                val file = File(filePath+File.separator + nodeId+ "." + FileUtils.getFileExtension(url))
                if (file.exists()){
                    val path = file.path
                    val bundle = Bundle()
                    //文件所在的路径
                    bundle.putString("filePath", path)

                    val mSdPathTTS: String = externalFilesDirs[0].toString()
                            .toString() + File.separator + "easefundownload" + File.separator +
                            PolyvSDKClient.getInstance().viewerId
                    // 临时文件目录
                    bundle.putString("tempPath", mSdPathTTS)
                    val preOpen = readerView?.preOpen(FileUtils.getFileExtension(path), false) ?: false
                    //绑定数据，调用加载展示
                    if (preOpen) {
                        readerView?.openFile(bundle)
                    }
                }else{
                    ToastUtils.showToast("沒有找到该文件")
                    finish()
                }
            }
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // The reader is stopped when the activity is destroyed.
        readerView?.onStop()
    }

    override fun onResume() {
        super.onResume()
        // 获取当前方向
        val orientation = resources.configuration.orientation

        // 判断当前方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            titleRight.text="竖屏"
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            titleRight.text="横屏"
        }
    }

    override fun onStop() {
        super.onStop()
        // The path is rebuilt from FileUtils.firstExternalDir rather than from PolyvStorageUtils
        // as in initView. The extension is then stripped back off, so the file returns to the bare
        // nodeId name.
        val filePath: String = FileUtils.firstExternalDir.toString() + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId
        val tmpFile = File(filePath+File.separator + nodeId+ "." +FileUtils.getFileExtension(url))
        if (tmpFile.exists()){
            tmpFile.renameTo(File(filePath+File.separator + nodeId))
        }
    }

    override fun initEvent() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_tbs
    }

    override fun start() {
    }

    // 横竖屏切换
    private fun toggleOrientation() {
        // requestedOrientation is set to the opposite of the current orientation; any other
        // orientation value is left alone.
        val orientation= resources.configuration.orientation
        // 判断当前方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }
}
