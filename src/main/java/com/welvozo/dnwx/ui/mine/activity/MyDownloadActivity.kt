/*
 * Shows the user's downloaded courses in a list, grouping stored download records by course ID and
 * hiding records whose isShow is not 0. initData rebuilds the shared course list from
 * DownloadChecker, and initView binds it to the adapter. An edit mode, switched by the toolbar's
 * right button, lets the user select courses and delete every record in them. Deletion removes
 * Polyv or Aria downloads by file type, then the database rows, then resets the edit UI.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.arialyy.aria.core.Aria
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.view.dialog.BaseDialog
import com.easefun.polyvsdk.PolyvDownloaderManager
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.MyDownloadBean
import com.welvozo.dnwx.ui.mine.adapter.MyDownloadAdapter
import kotlinx.android.synthetic.main.activity_my_download.*

/**
 * describe：我的下载
 */
class MyDownloadActivity : BaseActivity() {
    private lateinit var downloadSQLiteHelper: DownloadChecker
    // The adapter holds this same list instance, so initData refills it in place rather than
    // replacing it, and then tells the adapter it changed.
    private val courseBeans: ArrayList<MyDownloadBean> = arrayListOf()
    // Built on first use, which is the binding in initView.
    private val mAdapter: MyDownloadAdapter by lazy { MyDownloadAdapter(this, courseBeans) }


    override fun layoutId(): Int {
        return R.layout.activity_my_download
    }

    override fun initToolBar() {
        titleName.text = "我的下载"
        titleRight.text = resources.getString(R.string.edit)
        titleRight.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setTransparent(this, toolbar)
    }

    override fun initData() {
        mLayoutStatusView = multiple
        downloadSQLiteHelper = DownloadChecker.getInstance(this)
        // Cleared first because initData runs again from onRestart; without this, courses would
        // appear twice.
        courseBeans.clear()
        // one entry per course, built from the visible downloads
        downloadSQLiteHelper.getAll().forEach {
            // The first visible record for a course sets its name and image. A null image becomes
            // an empty string.
            if (!containsCourse(it.courseId, courseBeans) && it.isShow == 0) {
                courseBeans.add(MyDownloadBean(it.courseName, it.courseId, it.courseImg ?: "", arrayListOf()))
            }
        }
        // Second pass fills each course's nodes. For example, visible records A1, B1, A2 give
        // course A with [A1, A2] and course B with [B1].
        courseBeans.forEach { bean ->
            downloadSQLiteHelper.getAll().forEach {
                if (it.courseId == bean.courseId && it.isShow == 0) {
                    bean.nodeList.add(it)
                }
            }
        }
        // When no record is visible, the empty state is shown and the adapter is not notified.
        if (courseBeans.isEmpty()) {
            mLayoutStatusView?.showEmpty()
        } else {
            mLayoutStatusView?.showContent()
            mAdapter.notifyDataSetChanged()
        }
    }

    // Linear scan, so the grouping costs one pass over courseBeans per stored record.
    private fun containsCourse(courseId: String, list: List<MyDownloadBean>): Boolean {
        list.forEach {
            if (it.courseId == courseId) {
                return true
            }
        }
        return false
    }

    override fun initView() {
        rl_download.layoutManager = LinearLayoutManager(this)
        rl_download.adapter = mAdapter
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads on return so the list matches the current database contents.
        initData()
    }

    override fun start() {
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        titleRight.setOnClickListener {
            // The mode is read from the button's current text: any text other than the cancel
            // string means edit mode is off.
            if (titleRight.text != resources.getString(R.string.cancel)) {
                titleRight.text = resources.getString(R.string.cancel)
                edit_ly.visibility = View.VISIBLE
                tv_delete.visibility = View.VISIBLE
                tv_select_sum.text = "已选0个"
                mAdapter.setEditMode(true)
            } else {
                titleRight.text = resources.getString(R.string.edit)
                edit_ly.visibility = View.GONE
                tv_delete.visibility = View.GONE
                mAdapter.setEditMode(false)
                mAdapter.clearSelection()
            }
        }
        check_whole.setOnClickListener {
            mAdapter.selectAll(check_whole.isChecked)
            // The counter reads selectedItems after selectAll, so it shows the new selection size.
            tv_select_sum.text = "已选${mAdapter.selectedItems.size}个"
        }
        // The adapter calls this after item selection changes, keeping the checkbox and counter in
        // sync.
        mAdapter.selectAllListener = { selectAll ->
            check_whole.isChecked = selectAll
            tv_select_sum.text = "已选${mAdapter.selectedItems.size}个"
        }
        tv_delete.setOnClickListener {
            if (mAdapter.selectedItems.isNotEmpty()) {
                BaseDialog.show(supportFragmentManager, "确定删除该课程?").setOnConfirmListener {

                    mAdapter.selectedItems.forEach { bean ->
                        bean.nodeList.forEach {
                            // fileType 0 records go through the Polyv downloader. Other types are
                            // cancelled as Aria tasks by their taskId.
                            if (it.fileType == 0) {
                                val downloader =
                                    PolyvDownloaderManager.clearPolyvDownload(it.vid, it.bitrate, it.fileType)
                                downloader.delete()
                            } else {
                                Aria.download(this).load(it.taskId).cancel(true)
                            }
                            // The database row is removed after its download, so the next initData
                            // no longer groups it.
                            downloadSQLiteHelper.delete(it)
                        }
                    }
                    // After deletion, edit mode is left and the checkbox and counter are reset.
                    mAdapter.removeData()
                    titleRight.text = resources.getString(R.string.edit)
                    edit_ly.visibility = View.GONE
                    tv_delete.visibility = View.GONE
                    mAdapter.setEditMode(false)
                    check_whole.isChecked = false
                    tv_select_sum.text = "已选${mAdapter.selectedItems.size}个"
                    if (mAdapter.data.isEmpty()) {
                        mLayoutStatusView?.showEmpty()
                    }
                }
            }
        }
    }


    companion object {
        fun start(context: Context?) {
            // A null context is ignored and nothing starts.
            context?.apply {
                startActivity(Intent(this, MyDownloadActivity::class.java))
            }
        }
    }
}
