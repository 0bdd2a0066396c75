/*
 * Shows a two-page download manager for the list of PolyvDownloadInfo passed in the intent. Before
 * the list is split, initData checks unfinished items against the Aria download task state and a
 * Polyv M3U8 check, and writes corrected progress back through DownloadChecker. filterInfos then
 * splits items into finished and unfinished by percent and total. Each half goes to a
 * DownloadedFragment inside a ViewPager2 driven by two custom tabs. The same unfinished rule
 * drives the count badge, which updateDownloadingBadge and removeDownload refresh.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadReceiver
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.utils.StatusBarHelper
import com.easefun.polyvsdk.video.PolyvVideoUtil
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.fragment.DownloadedFragment
import kotlinx.android.synthetic.main.activity_download_manage.*

class DownloadManageActivity: BaseActivity() {
    
    companion object{
        /**
         * Passes the list as a Serializable extra under the "DATA" key, which initData reads back;
         * a null context means nothing is started.
         */
        fun start(context: Context?, bean:ArrayList<PolyvDownloadInfo>) {
            val intent = Intent(context, DownloadManageActivity::class.java)
            intent.putExtra("DATA",bean)
            context?.startActivity(intent)
        }
    }
    
    // Aria receiver bound to this activity in initData; it is used only to look up tasks by
    // taskId.
    private var receiver: DownloadReceiver? = null
    private var downloadStore:DownloadChecker? = null
    // 已下载页面的Fragment
    private var downloadedFragment: DownloadedFragment? = null
    
    // 下载信息列表
    private val downloadInfos = ArrayList<PolyvDownloadInfo>()
    // 已下载、下载中两个页面
    private val fragments: ArrayList<Fragment> = ArrayList()
    
    // Built on first access from the fragments list, so both pages must already be added when it
    // is read.
    private val adapter: BaseFragmentAdapter2 by lazy {
        BaseFragmentAdapter2(this, fragments)
    }
    
    // Non-null only after initData has created the first page; calling it earlier throws.
    fun getDownloadedFragment(): DownloadedFragment {
        return downloadedFragment!!
    }
    fun updateDownloadingBadge() {
        // 获取正在下载的数量
        val downloadingList = filterInfos(downloadInfos, false)
        val downloadingCount = downloadingList.size
        
        if (downloadingCount > 0) {
            tv_downloading_num.visibility = View.VISIBLE
            // Counts above 99 show "..." instead of the number, e.g. 120 unfinished items display
            // "...".
            tv_downloading_num.text = if (downloadingCount > 99) "..." else "$downloadingCount"
        } else {
            tv_downloading_num.visibility = View.INVISIBLE
        }
    }
    override fun layoutId(): Int = R.layout.activity_download_manage
    
    override fun start() {
    
    }
    
    override fun initData() {
        // If the extra is missing, the list stays empty and both pages receive empty lists.
        val intent = intent.getSerializableExtra("DATA")
        if(intent != null){
            downloadInfos.clear()
            downloadInfos.addAll(intent as ArrayList<PolyvDownloadInfo>)
        }
        downloadStore = DownloadChecker.getInstance(this)
        receiver = Aria.download(this)
        // Only unfinished items are checked; finished ones keep their stored progress.
        val downloadingInfos = filterInfos(downloadInfos, false)
        for(info in downloadingInfos) {
            // 类型2和类型3仅在任务状态为1时用Aria任务刷新进度
            val refreshFromTask = (info.fileType == 2 || info.fileType == 3) &&
                    receiver?.load(info.taskId)?.taskState == 1
            if (refreshFromTask) {
                // Percent, total and filesize are all set to the task entity's fileSize, so
                // percent equals total and filterInfos later counts the item as 100%; the database
                // row is updated with the same value.
                info.percent = receiver!!.load(info.taskId).entity.fileSize
                info.total = receiver!!.load(info.taskId).entity.fileSize
                info.filesize = receiver!!.load(info.taskId).entity.fileSize
                downloadStore?.update(info,info.total,info.total)
            }
            
            if (info.fileType == 0) {
                // For fileType 0, the Polyv M3U8 check on vid and bitrate decides completion; on
                // result type 1 the item is marked full using its own filesize.
                val result = PolyvVideoUtil.validateM3U8Video2(info.vid, info.bitrate)
                if (result.type == 1) {
                    info.percent = info.filesize
                    info.total = info.filesize
                    downloadStore?.update(
                        info,
                        info.filesize,
                        info.filesize
                    )
                }
            }
        }
        //初始化已下载，下载中Fragment
        downloadedFragment = DownloadedFragment.Factory.newInstance(filterInfos(downloadInfos, true), true);
        fragments.add(downloadedFragment!!)
        fragments.add(DownloadedFragment.Factory.newInstance(filterInfos(downloadInfos, false), false))
    }
    
    override fun initEvent() {
        findViewById<View>(R.id.download_tab).setOnClickListener { v ->
            download_tab.isSelected = true
            download_tab_text.setTextColor(ContextCompat.getColor(this, R.color.color_theme))
            download_tab_view.visibility = View.VISIBLE
    
            downloading_tab.isSelected = false
            downloading_tab_text.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
            downloading_tab_view.visibility = View.INVISIBLE
    
            // Changing currentItem also fires onPageSelected below, which reapplies the same tab
            // styling.
            vp_download.currentItem = 0
        }
    
        findViewById<View>(R.id.downloading_tab).setOnClickListener { v ->
            download_tab.isSelected = false
            download_tab_text.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
            download_tab_view.visibility = View.INVISIBLE
    
            downloading_tab.isSelected = true
            downloading_tab_text.setTextColor(ContextCompat.getColor(this, R.color.color_theme))
            downloading_tab_view.visibility = View.VISIBLE
    
            vp_download.currentItem = 1
        }
        vp_download.registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the tab highlight in step with swipes; any page other than 0 styles the
                // downloading tab.
                if (position == 0) {
                    download_tab.isSelected = true
                    download_tab_text.setTextColor(ContextCompat.getColor(this@DownloadManageActivity, R.color.color_theme))
                    download_tab_view.visibility = View.VISIBLE
            
                    downloading_tab.isSelected = false
                    downloading_tab_text.setTextColor(ContextCompat.getColor(this@DownloadManageActivity, R.color.colorPrimaryText))
                    downloading_tab_view.visibility = View.INVISIBLE
                } else {
                    download_tab.isSelected = false
                    download_tab_text.setTextColor(ContextCompat.getColor(this@DownloadManageActivity, R.color.colorPrimaryText))
                    download_tab_view.visibility = View.INVISIBLE
    
                    downloading_tab.isSelected = true
                    downloading_tab_text.setTextColor(ContextCompat.getColor(this@DownloadManageActivity, R.color.color_theme))
                    downloading_tab_view.visibility = View.VISIBLE
                }
            }
        })
    }
    
    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).setText("下载管理")
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.immersive(this)
        StatusBarHelper.setPaddingSmart(this,findViewById<Toolbar>(R.id.toolbar))
    }
    
    override fun initView() {
        updateDownloadingBadge()
    
        // Both pages stay alive off screen, so switching tabs does not recreate either fragment.
        vp_download.offscreenPageLimit = 2
    
        vp_download.adapter = adapter
    }
    

    
    // Classifies by integer percentage per = percent*100/total. For example, 200 of 200 gives 100,
    // which is included for isDown only when isShow is 0; 199 of 200 gives 99 and goes to the
    // unfinished list. A total of 0 yields 0, and a percent above total yields more than 100, so
    // both kinds of item count as unfinished; a null list yields an empty result.
    private fun filterInfos(infos: List<PolyvDownloadInfo>?, isDown: Boolean): ArrayList<PolyvDownloadInfo> {
        val lists: ArrayList<PolyvDownloadInfo> = ArrayList()
        if (infos == null) {
            return lists
        }
        for (info in infos) {
            val p = info.percent
            val t = info.total
            var per = 0
            if (t != 0L) {
                per = (p * 100 / t).toInt()
            }
            // An item at exactly 100 whose isShow is not 0 appears in neither list.
            if (per == 100) {
                if (isDown&&info.isShow == 0) {
                    lists.add(info)
                }
            } else {
                if (!isDown) {
                    lists.add(info)
                }
            }
        }
        return lists
    }
    
    fun removeDownload(downloadInfo: PolyvDownloadInfo?) {
        if (downloadInfo != null){
            // Removes by equality from the shared list, then recomputes the badge with the same
            // unfinished filter and 99 cap as updateDownloadingBadge.
            downloadInfos.remove(downloadInfo)
            val size = filterInfos(downloadInfos, false).size
            if (size > 0) {
                tv_downloading_num.visibility = View.VISIBLE
                tv_downloading_num.text = if (size > 99) "..." else "$size"
            } else {
                tv_downloading_num.visibility = View.INVISIBLE
            }
        }else{
            // A null argument hides the badge without changing the list.
            tv_downloading_num.visibility = View.INVISIBLE
        }
    }
    
}
