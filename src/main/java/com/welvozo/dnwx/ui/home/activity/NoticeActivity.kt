/*
 * Shows a list of notices with pull-to-refresh, load-more and an edit mode for selecting and
 * deleting rows. The presenter fills the shared notices list through the view callbacks, and the
 * adapter renders that list. It also checks whether system notifications are enabled and offers a
 * dialog or a banner that opens the settings. A stored preference records whether the user closed
 * that banner. Unread community counts update a badge and the tab labels passed to the community
 * screen, then reload the first page. initData attaches the presenter, so it is attached before
 * start or any refresh uses it, and onDestroy detaches it.
 */
package com.welvozo.dnwx.ui.home.activity

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View

import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils as ToastHelper
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.NoticeBean
import com.welvozo.dnwx.bean.NoticeNumBean
import com.welvozo.dnwx.ui.community.activity.CommunityNewsActivity
import com.welvozo.dnwx.ui.home.adapter.NoticeAdapter
import com.welvozo.dnwx.ui.home.contract.NoticeContract
import com.welvozo.dnwx.ui.home.mvp.presenter.NoticePresenter
import com.welvozo.dnwx.view.dialog.OpenNoticeDialog
import kotlinx.android.synthetic.main.activity_notice.*

class NoticeActivity : BaseActivity(), NoticeContract.NoticeView {
    override fun layoutId(): Int {
        return R.layout.activity_notice
    }

    // Lazy because notices is declared below: a plain initializer would run before notices exists
    // and pass null. The adapter shares this list, so every change to notices must be followed by
    // an adapter notify call.
    private val mAdapter: NoticeAdapter by lazy {
        NoticeAdapter(this, notices)
    }
    private val notices = ArrayList<NoticeBean>()
    // The bare labels until the unread counts arrive, so the community row opens its four tabs.
    private val tabLabels = arrayListOf("点赞", "回复", "关注", "收藏")
    private val presenter: NoticePresenter by lazy { NoticePresenter() }
    private var noticeDialog: OpenNoticeDialog? = null
    // Persisted value. 0 lets the dialog and banner appear, and 2 means the user closed the
    // banner. initView sets it back to 0 once notifications are enabled.
    private var noticeTip by Preference<Int>("notice_tip", 0)


    // Stops every indicator at once (status view, dialog, refresh and load-more), so the same call
    // can end any kind of request.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    // Turning load-more off keeps an empty list from asking for further pages.
    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun initData() {
        presenter.attachView(this)
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        // Chooses the settings screen by API level. 26+ passes the package as the standard extra,
        // 21–25 passes app_package and app_uid, and older versions open the app details page.
        notice_ly.setOnClickListener {
            val intent = Intent()
            if (Build.VERSION.SDK_INT >= 26) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            } else if (Build.VERSION.SDK_INT >= 21) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            } else {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", packageName, null)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        ic_close_tip.setOnClickListener {
            notice_ly.visibility = View.GONE
            // Storing 2 keeps the banner hidden in initView and onRestart while notifications stay
            // off.
            noticeTip = 2
        }
        community_notice_ly.setOnClickListener {
            // Sends the bare labels, or labels with counts once showNoticeNum has rebuilt them.
            CommunityNewsActivity.launch(this, tabLabels)
        }
        titleRight.setOnClickListener {
            // The button text serves as the mode flag: any text other than the cancel string means
            // edit mode is off. Entering edit mode hides the header rows, shows the select and
            // delete bar, and resets the count to zero.
            if (titleRight.text != resources.getString(R.string.cancel)) {
                titleRight.text = resources.getString(R.string.cancel)
                community_notice_ly.visibility = View.GONE
                system_notice_ly.visibility = View.GONE
                view_line.visibility = View.GONE
                edit_ly.visibility = View.VISIBLE
                tv_delete.visibility = View.VISIBLE
                check_whole.isChecked = false
                tv_select_sum.text = "已选0个"
                mAdapter.selectMode = true
            } else {
                titleRight.text = resources.getString(R.string.edit)
                edit_ly.visibility = View.GONE
                tv_delete.visibility = View.GONE
                community_notice_ly.visibility = View.VISIBLE
                system_notice_ly.visibility = View.VISIBLE
                view_line.visibility = View.VISIBLE
                mAdapter.selectMode = false
                // Clearing on exit keeps old selections from coming back when edit mode is opened
                // again.
                mAdapter.clearSelection()
            }
        }

        check_whole.setOnClickListener {
            //如果全选
            mAdapter.selectAll(check_whole.isChecked)
        }

        // The adapter passes true when every row is selected, which keeps the select-all box and
        // the count text in step with single-row taps.
        mAdapter.onSelectChange = {
            check_whole.isChecked = it
            tv_select_sum.text = "已选${mAdapter.getSelectedIds().size}个"
        }

        // 删除按钮点击事件
        tv_delete.setOnClickListener {
            // Does nothing when nothing is selected. After confirmation, the loading dialog stays
            // up until showNoticesDeleted or showError runs.
            if (!mAdapter.getSelectedIds().isEmpty()) {
                BaseDialog.show(supportFragmentManager, "消息删除后将无法找回\n确定删除?").setOnConfirmListener {
                    showLoadingDialog()
                    presenter.deleteNotices(mAdapter.getSelectedIds())
                }
            }
        }
        // Refresh reloads through requestNotices, while load-more calls requestNoticePage with
        // null instead of a page number.
        refreshLayout.setOnRefreshListener {
            presenter.requestNotices()
        }
        refreshLayout.setOnLoadMoreListener {
            presenter.requestNoticePage(null)
        }
    }

    override fun initToolBar() {
        titleName.text = "系统通知"
        titleRight.text = resources.getString(R.string.edit)
        titleRight.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.setToolbar(this, toolbar)
    }

    override fun initView() {
        mLayoutStatusView = multiple
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        // Once notifications are on, a stored dismissal (for example 2) is reset to 0, so turning
        // them off later shows the dialog again.
        if(noticeTip!=0&&notificationManagerCompat.areNotificationsEnabled())
            noticeTip=0
        // The dialog appears only while notifications are off and the banner has not been
        // dismissed.
        if (!notificationManagerCompat.areNotificationsEnabled() && noticeTip == 0) {
            noticeDialog = OpenNoticeDialog.show(
                supportFragmentManager
            )
        }
        notice_ly.visibility =
            if (notificationManagerCompat.areNotificationsEnabled() || noticeTip == 2) View.GONE
            else View.VISIBLE
        //取消所有得通知
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        rl_notice.layoutManager = LinearLayoutManager(this)
        rl_notice.adapter = mAdapter
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    // Runs on return from another screen, such as the notification settings. It reloads the list
    // and rechecks the banner, and closes the dialog only if notifications are now on and
    // noticeTip is 0.
    override fun onRestart() {
        super.onRestart()
        presenter.requestNotices()
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        notice_ly.visibility = if (notificationManagerCompat.areNotificationsEnabled()||noticeTip==2) View.GONE else View.VISIBLE
        if (notificationManagerCompat.areNotificationsEnabled() && noticeTip == 0)
            noticeDialog?.dismiss()
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<NoticeBean>) {
        // The old size is taken before appending, so the insert notice covers exactly the new
        // rows. For example, 20 rows plus 10 gives an insert at 20 with count 10.
        val start = notices.size
        notices.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
        // With select-all checked in edit mode, newly loaded rows are selected too, so the box
        // stays accurate.
        if (check_whole.isChecked) {
            if (mAdapter.selectMode) {
                mAdapter.selectAll(true)
            }
        }
    }

    // Any error turns off load-more and the edit button until showNotices turns them back on.
    // ERROR_1004 shows the no-network view, and other codes show the error view with a toast.
    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.show(this, msg)
        }
        titleRight.isEnabled = false
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestNotices()
    }

    override fun showLoading() {
    }

    override fun showNoticeTitle(msg: String) {
    }


    // Replaces the whole list. In edit mode it also clears the selection and the count, because
    // the rows they referred to were replaced.
    override fun showNotices(bean: List<NoticeBean>) {
        refreshLayout.setEnableLoadMore(true)
        titleRight.isEnabled = true
        notices.clear()
        notices.addAll(bean)
        mAdapter.notifyDataSetChanged()
        if (mAdapter.selectMode) {
            check_whole.isChecked = false
            mAdapter.clearSelection()
            tv_select_sum.text = "已选0个"
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showNoticesDeleted(msg: String) {
        ToastHelper.cancel()
        titleRight.text = resources.getString(R.string.edit)
        edit_ly.visibility = View.GONE
        tv_delete.visibility = View.GONE
        community_notice_ly.visibility = View.VISIBLE
        system_notice_ly.visibility = View.VISIBLE
        view_line.visibility = View.VISIBLE
        mAdapter.selectMode = false
        check_whole.isChecked = false
        tv_select_sum.text = "已选${mAdapter.getSelectedIds().size}个"
        mAdapter.removeData()
        if (mAdapter.data.size < 20)
            presenter.requestNoticePage(1)
    }

    override fun showNoticeNum(bean: NoticeNumBean) {
        // Zero hides the badge, and counts above 99 show "...". For example, 150 appears as "...".
        if (bean.sns_unread_count != 0) {
            tv_notice_num.visibility = View.VISIBLE
            tv_notice_num.text =
                if (bean.sns_unread_count > 99) "..." else bean.sns_unread_count.toString()
        } else
            tv_notice_num.visibility = View.GONE

        // Rebuilds the four labels in their fixed tab order and adds a count in parentheses only
        // when it is not zero. For example, 3 likes gives 点赞(3), while 0 gives plain 点赞.
        tabLabels.clear()
        tabLabels.add(
            "点赞${
                if (bean.sns_unread_msg_info.like_unread_count != 0) "(${bean.sns_unread_msg_info.like_unread_count})" else ""
            }"
        )
        tabLabels.add(
            "回复${
                if (bean.sns_unread_msg_info.comment_unread_count != 0) "(${bean.sns_unread_msg_info.comment_unread_count})" else ""
            }"
        )
        tabLabels.add(
            "关注${
                if (bean.sns_unread_msg_info.attention_unread_count != 0) "(${bean.sns_unread_msg_info.attention_unread_count})" else ""
            }"
        )
        tabLabels.add(
            "收藏${
                if (bean.sns_unread_msg_info.collect_unread_count != 0) "(${bean.sns_unread_msg_info.collect_unread_count})" else ""
            }"
        )
        // The first page is requested only after the counts arrive, so the list load follows the
        // count update.
        presenter.requestNoticePage(1)
    }

    companion object Starter {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.run {
                startActivity(Intent(this, NoticeActivity::class.java))
            }
        }
    }

}
