/*
 * Shows a list of online consultation questions and opens a chat for the one chosen. The
 * presenter's list result refills beans for the adapter. A row tap or an EXTRA_DATA message id
 * asks for the detail, and showAskInfo keeps its rid and starts ChatActivity. On each return to
 * the screen, onRestart asks to mark that rid's messages read or reloads the list.
 * showMessagesRead then sets the stored row's state to 1, or reloads the list when no valid row is
 * stored.
 */
package com.welvozo.dnwx.ui.home.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils as ToastHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.OnLineAskBean
import com.welvozo.dnwx.bean.OnLineAskInfoBean
import com.welvozo.dnwx.service.GeTuiIntentService
import com.welvozo.dnwx.ui.home.adapter.OnLineAskAdapter
import com.welvozo.dnwx.ui.home.contract.OnlineAskContract
import com.welvozo.dnwx.ui.home.mvp.presenter.OnLineAskPresenter

/**
 *    @description: 在线客服页面
 */
class OnLineAskActivity : BaseActivity(), OnlineAskContract.OnlineAskView {
  /**
   * beans is handed to the adapter at creation, and showAskList refills this same list in place
   * before notifying the adapter.
   */
  private val beans = ArrayList<OnLineAskBean>()
  private val mAdapter: OnLineAskAdapter by lazy {
    OnLineAskAdapter(this, beans)
  }

  override fun layoutId(): Int = R.layout.activity_on_line_ask

  private val presenter: OnLineAskPresenter by lazy { OnLineAskPresenter() }

  /**
   * Index of the row tapped last, so showMessagesRead updates that same row; -1 when the detail
   * came from an intent extra instead of a row tap.
   */
  private var position = -1
  /**
   * Set from the last loaded detail; once non-empty, onRestart marks its messages read instead of
   * reloading the list.
   */
  private var rid: String = ""

  /**
   * 加载问题列表
   */
  override fun showAskList(bean: List<OnLineAskBean>) {
    // An empty result only switches to the empty view, so rows from an earlier load stay in beans.
    if (bean.isNullOrEmpty()) mLayoutStatusView?.showEmpty() else {
      mLayoutStatusView?.showContent()
      beans.clear()
      beans.addAll(bean)
      mAdapter.notifyDataSetChanged()
    }
  }

  /**
   * Besides closing the dialog, this ends a page-level loading state that start may have shown.
   */
  override fun dismissLoading() {
    dismissLoadingDialog()
    mLayoutStatusView?.showContent()
  }

  override fun initData() {
    mLayoutStatusView = findViewById(R.id.multiple)
    presenter.attachView(this)
    // A missing extra becomes "", so only a real message id loads the detail at once. Position -1
    // makes showMessagesRead fall back to a full list reload.
    val msgId: String = intent.getStringExtra(EXTRA_DATA) ?: ""
    if (msgId.isNotEmpty()) {
      position = -1
      presenter.requestAskDetail(msgId)
    }
  }

  override fun initEvent() {
    // pos is stored before the request, so showMessagesRead later updates the row that was tapped.
    mAdapter.onItemClick = { msgId, pos ->
      position = pos
      showLoadingDialog()
      presenter.requestAskDetail(msgId)
      //处理通知
      val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      for ((key, value) in GeTuiIntentService.getNotificationIds()) {
        // Only the first entry keyed by the tapped msgId is cancelled and removed. break stops the
        // iteration right after the map has been changed.
        if (key == msgId) {
          notificationManager.cancel(value)
          GeTuiIntentService.getNotificationIds().remove(key)
          break
        }
      }
    }
  }

  override fun initToolBar() {
    val titleName: TextView = findViewById(R.id.titleName)
    titleName.text = "在线咨询"
    val toolbar: Toolbar = findViewById(R.id.toolbar)
    toolbar.setNavigationOnClickListener {
      finish()
    }
    StatusBarHelper.config.setStatusBarColor(this)
    StatusBarHelper.config.fitToolbar(this, findViewById<Toolbar>(R.id.toolbar))
  }

  override fun initView() {
    findViewById<RecyclerView>(R.id.rl_course).layoutManager = LinearLayoutManager(this)
    findViewById<RecyclerView>(R.id.rl_course).adapter = mAdapter
  }

  /**
   * 消息已读，刷新该行状态
   */
  override fun showMessagesRead() {
    // With -1 from an intent, or an index past the current list, the whole list is reloaded.
    // Otherwise, for example, position 2 gets state 1 and only row 2 is redrawn.
    if (position < 0 || position >= mAdapter.bean.size) {
      presenter.requestAskList()
      return
    }
    mAdapter.bean[position].state = 1
    mAdapter.notifyItemChanged(position)
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.detachView()
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Kept as the activity's intent, so a recreated screen reads this one.
    setIntent(intent)
    val msgId = intent?.getStringExtra(EXTRA_DATA) ?: ""
    if (msgId.isNotEmpty()) {
      position = -1
      presenter.requestAskDetail(msgId)
    }
  }

  override fun onRestart() {
    super.onRestart()
    // Runs on every return to this screen, including after ChatActivity. A stored rid has
    // its messages marked read; otherwise the list is requested again.
    if (rid.isNotEmpty()) {
      // The body sent is the JSON object {"rid": rid}. rid is never cleared here, so every later
      // restart marks the same rid again.
      val requestMap = HashMap<String, Any>()
      requestMap["rid"] = rid
      presenter.requestReadMessages(JsonUtils.toJson(requestMap))
    } else presenter.requestAskList()
  }


  override fun showError(msg: String, errorCode: Int) {
    // A 1004 error code shows the no-network view without a toast. Any other code shows the error
    // view and toasts msg.
    if (errorCode == ErrorCode.ERROR_1004)
      mLayoutStatusView?.showNoNetwork()
    else {
      mLayoutStatusView?.showError()
      ToastUtils.showToast(this, msg)
    }
  }

  override fun showLoading() {}

  override fun start() {
    mLayoutStatusView?.showLoading()
    presenter.requestAskList()
  }

  /**
   * 加载问题详情
   */
  override fun showAskInfo(bean: OnLineAskInfoBean?, msg: String) {
    // A null detail only toasts msg and leaves rid and the chat closed.
    if (bean == null) {
      ToastHelper.showToast(msg)
    } else {
      rid = bean.rid
      ChatActivity.startChat(this, bean)
    }
  }

  companion object {
    const val EXTRA_DATA = "data"

    fun launch(context: Context?) {
      // A null context launches nothing. The launched intent has no EXTRA_DATA, so only the list
      // loads.
      if (context != null) context.startActivity(Intent(context, OnLineAskActivity::class.java))
    }
  }

}
