/*
 * Builds the "mine" tab: it shows the user's profile, follower counts, learning statistics, target
 * reminder and a badge of unfinished downloads, and sends taps on to other screens. `initView`
 * attaches the presenter and sets up the status bar, and `initEvent` wires the click listeners.
 * `lazyLoad`, pull-to-refresh, `onHiddenChanged` and `onResume` call `presenter.requestClearCache`
 * when the user is logged in. The presenter answers through the `View2` callbacks, and
 * `showUserInfo` in turn asks for the target reminder and the statistics. Login state is only
 * whether the stored access token is non-empty. Scanning goes through a camera permission check,
 * then `CaptureActivity`, and `onActivityResult` passes the scanned text to `ScanCodeActivity`.
 */
package com.welvozo.dnwx.ui.mine

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.View

import androidx.core.content.ContextCompat

import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.bean.UserInfoBean
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.view.dialog.BaseDialog
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.LearnStatisticsBean
import com.welvozo.dnwx.bean.TargetRemindBean
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity
import com.welvozo.dnwx.ui.community.activity.FansActivity
import com.welvozo.dnwx.ui.community.activity.UserConcernActivity
import com.welvozo.dnwx.ui.login.LoginActivity
import com.welvozo.dnwx.ui.mine.contract.LearnStatisticsContract
import com.welvozo.dnwx.ui.mine.activity.CartActivity
import com.welvozo.dnwx.ui.mine.activity.CollectActivity
import com.welvozo.dnwx.ui.mine.activity.CommentActivity
import com.welvozo.dnwx.ui.mine.activity.CouponActivity
import com.welvozo.dnwx.ui.mine.activity.CourseSituationActivity
import com.welvozo.dnwx.ui.mine.activity.EditFeedBackActivity
import com.welvozo.dnwx.ui.mine.activity.LearnRecordActivity
import com.welvozo.dnwx.ui.mine.activity.LearnWeeklyActivity
import com.welvozo.dnwx.ui.mine.activity.MyCourseActivity
import com.welvozo.dnwx.ui.mine.activity.MyDownloadActivity
import com.welvozo.dnwx.ui.mine.activity.MyNoteActivity
import com.welvozo.dnwx.ui.mine.activity.PersonalActivity
import com.welvozo.dnwx.ui.mine.activity.QuizActivity
import com.welvozo.dnwx.ui.mine.activity.ScanCodeActivity
import com.welvozo.dnwx.ui.mine.activity.SetActivity
import com.welvozo.dnwx.ui.mine.activity.TargetRemindActivity
import com.welvozo.dnwx.ui.mine.activity.TestResultActivity
import com.welvozo.dnwx.ui.mine.mvp.presenter.MinePresenter
import com.welvozo.dnwx.ui.order.activity.OrderActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeClassifyActivity
import com.app.utils.ImageLoader
import com.app.utils.NetworkUtils
import com.welvozo.dnwx.view.dialog.LogoutDialog
import com.king.zxing.CaptureActivity

import kotlinx.android.synthetic.main.fragment_mine.*

import java.util.ArrayList

/**
 * 我的页面
 */
class MineFragment : BaseFragment(), View.OnClickListener ,LearnStatisticsContract.View2{
    /**
     * Subject chosen on the practice screens, stored under the "practice" key with an empty
     * default; empty means no subject yet, so the note buttons open the classification screen
     * instead of `PracticeActivity`.
     */
    private var subjectId by Preference("practice", "")
    /**
     * An empty token counts as logged out everywhere in this class: it gates `onClick`,
     * `lazyLoad`, `onHiddenChanged` and the label of the logout button.
     */
    private val accessToken by Preference("access_token", "")
    /**
     * Set just before opening `PersonalActivity`; `onResume` sees it on return, reloads the user
     * info once and clears it.
     */
    private var personalReturn = false
    /**
     * Same pattern for `TargetRemindActivity`, but on return only the target reminder is requested
     * again.
     */
    private var targetReturn = false
    private val presenter: MinePresenter by lazy { MinePresenter() }
    /**
     * Request code for the scanner; `onActivityResult` checks against it. It is kept apart from
     * the permission code 101 and the settings code 123.
     */
    private val scanRequestCode = 1
    /**
     * Assigned in `initView`; while null, `filterDownloads` gets a null list, returns an empty
     * one, and the badge stays hidden.
     */
    private var downloadManager: DownloadChecker? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initEvent() {

        /*下拉刷新*/
        refreshLayout.setOnRefreshListener {
            // Same request as `lazyLoad`; the spinning refresh header is stopped in
            // `dismissLoading`.
            presenter.requestClearCache()
        }

        /*mine_scroll滚动监听*/
        mine_scroll.setOnScrollChangeListener { _, _, scrollY, _, _ ->

            var alpha = scrollY / 100f

            // The scroll offset is scaled so that 100 px means full opacity: scrollY 90 gives 0.9
            // and shows the title and small avatar, while scrollY 60 gives 0.6 and hides them.
            if (alpha >= 0.9f) {
                titleName.text = "我的"
                user_img2.visibility = View.VISIBLE
            } else {
                titleName.text = ""
                user_img2.visibility = View.GONE
            }
            // Clamped so `applyAlpha` never scales the theme colour's alpha above its own value;
            // scrollY 250 would otherwise give 2.5.
            if (alpha >= 1f) alpha = 1f
            // Falls back to the application context when the fragment has no context, so the
            // colour can still be resolved.
            val toolbarAlpha = applyAlpha(ContextCompat.getColor(context ?: BaseApplication.context, R.color.color_theme), alpha)
            toolbar.setBackgroundColor(toolbarAlpha)
        }
        /*离线下载*/
        tv_download.setOnClickListener { MyDownloadActivity.start(context) }
        /*用户头像*/
        user_img.setOnClickListener(this@MineFragment)
        // The small avatar in the collapsed toolbar shares the same `onClick` branch as the large
        // one, so both open the personal page.
        user_img2.setOnClickListener(this@MineFragment)
        /*个人中心*/
        user_name.setOnClickListener(this@MineFragment)
        edit_btn.setOnClickListener(this@MineFragment)
        tv_autograph.setOnClickListener(this@MineFragment)
        /*学习周报*/
        btn_learn_weekly.setOnClickListener(this@MineFragment)
        /*学习目标*/
        btn_target.setOnClickListener(this@MineFragment)
        /*测试成绩*/
        tv_test_result.setOnClickListener(this@MineFragment)
        /*学习计划*/
        tv_plan.setOnClickListener(this@MineFragment)
        /*我的课程*/
        tv_my_course.setOnClickListener(this@MineFragment)
        /*我的订单*/
        tv_order.setOnClickListener(this@MineFragment)
        /*今日打卡*/
        today_evaluation.setOnClickListener(this@MineFragment)
        /*今日笔记*/
        today_note.setOnClickListener(this@MineFragment)
        /*我的收藏*/
        tv_collect.setOnClickListener(this@MineFragment)
        /*我的评论*/
        tv_comment.setOnClickListener(this@MineFragment)
        /*学习记录*/
        tv_learn_record.setOnClickListener(this@MineFragment)
        /*我的测试*/
        tv_quiz.setOnClickListener(this@MineFragment)
        /*我的笔记*/
        tv_my_note.setOnClickListener(this@MineFragment)
        /*我的问答*/
        tv_my_question.setOnClickListener(this@MineFragment)
        /*购物车*/
        tv_cart.setOnClickListener(this@MineFragment)
        /*优惠券*/
        tv_coupon.setOnClickListener(this@MineFragment)
        /*意见反馈*/
        tv_help.setOnClickListener {
            EditFeedBackActivity.start(context)
        }
        /*点击设置*/
        btn_set.setOnClickListener {
            SetActivity.start(context)
        }
        tv_set.setOnClickListener {
            SetActivity.start(context)
        }
        /*联系我们*/
        tv_logout.setOnClickListener(this@MineFragment)
        /*退出登陆*/
        btn_logout.setOnClickListener(this@MineFragment)
        /*粉丝*/
        tv_fans.setOnClickListener(this@MineFragment)
        tv_fans_num.setOnClickListener(this@MineFragment)
        /*关注*/
        tv_concern.setOnClickListener(this@MineFragment)
        tv_concern_num.setOnClickListener(this@MineFragment)
        /*邀请*/
        tv_invitation.setOnClickListener(this@MineFragment)
        tv_invitation_num.setOnClickListener(this@MineFragment)
        /*扫一扫*/
        btn_code.setOnClickListener(this@MineFragment)
    }

    override fun initView() {
        /*绑定presenter*/
        presenter.attachView(this)
        // The status view from `BaseFragment`: `lazyLoad` switches it to loading and
        // `dismissLoading` switches it back to content.
        mLayoutStatusView = multiple

        // The same light-mode-off status bar setup is applied again in `onHiddenChanged`, and both
        // toolbars get padding for the status bar.
        activity?.let { StatusBarHelper.Config.setStatusBar(it) }
        activity?.let {
            StatusBarHelper.Config.setLightMode(it, false)
        }
        activity?.let {
            StatusBarHelper.Config.applyTo(it, toolbar)
        }
        activity?.let {
            StatusBarHelper.Config.applyTo(it, toolbar2)
        }

        /*获取当前离线缓存管理器*/
        downloadManager = DownloadChecker.from(context)

        /*退出| 去登录*/
        if (accessToken.isNotEmpty()) {
            // The label is chosen once here from the token; the same button opens login or the
            // logout confirmation in `onClick`.
            btn_logout.text = resources.getString(R.string.logout)
        } else {
            btn_logout.text = "去登录/注册"
        }
    }

    override fun lazyLoad() {  //懒加载
        // Returns without showing the loading view when offline or logged out, so no request is
        // sent and the status view stays as it was.
        if (!NetworkUtils.isNetworkAvailable(context ?: BaseApplication.context)) {
            return
        }
        if (accessToken.isEmpty()) {
            return
        }
        // Loading is shown before the request; `dismissLoading` is the callback that restores the
        // content.
        mLayoutStatusView?.showLoading()
        presenter.requestClearCache()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful return that carries data and matches the scanner's request
        // code, reading the "SCAN_RESULT" string extra.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == scanRequestCode) {
                val result = data.getStringExtra("SCAN_RESULT")
                if (result != null) {
                    ScanCodeActivity.start(context, result)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Any tap routed here while logged out opens the login screen and finishes the host
        // activity, whichever view was tapped.
        if (accessToken.isEmpty()) {
            LoginActivity.start(context)
            activity?.finish()
        } else {
            when (v?.id) {
                // All profile-related views share one branch; the flag makes `onResume` refresh
                // the user info after editing.
                R.id.user_img, R.id.user_img2, R.id.edit_btn, R.id.tv_autograph, R.id.user_name -> {
                    personalReturn = true
                    PersonalActivity.start(context)
                }
                R.id.btn_target -> {
                    targetReturn = true
                    TargetRemindActivity.start(context)
                }
                R.id.btn_learn_weekly -> {
                    LearnWeeklyActivity.start(context)
                }
                R.id.tv_test_result -> {
                    TestResultActivity.start(context)
                }
                R.id.tv_plan -> {
                    CourseSituationActivity.start(context)
                }
                R.id.tv_my_course -> {
                    MyCourseActivity.start(context)
                }
                R.id.tv_order -> {
                    OrderActivity.launch(context)
                }
                R.id.tv_cart -> {
                    CartActivity.launch(context)
                }
                R.id.tv_coupon -> {
                    CouponActivity.start(context)
                }
                R.id.today_evaluation -> {
                    CommentActivity.start(context)
                }
                R.id.today_note, R.id.tv_my_note -> {
                    /*未选科目时先进入分类选择*/
                    if (subjectId.isEmpty()) {
                        // With no subject stored, the empty id and the "practice" tag are handed
                        // to the classification screen.
                        PracticeClassifyActivity.launch(context, subjectId, "practice")
                    } else {
                        PracticeActivity.start(context, subjectId)
                    }
                }
                R.id.tv_collect -> {
                    CollectActivity.start(context)
                }
                R.id.tv_comment -> {
                    CommentActivity.start(context)
                }
                R.id.tv_learn_record -> {
                    LearnRecordActivity.start(context)
                }
                R.id.tv_quiz -> {
                    QuizActivity.start(context)
                }
                R.id.tv_my_question -> {
                    MyNoteActivity.start(context)
                }
                R.id.tv_logout -> {
                    // The dialog's confirm callback opens the dialer with `ACTION_DIAL`, which
                    // fills in the number but leaves placing the call to the user.
                    LogoutDialog.showDialog(childFragmentManager).setOnLogout {
                        /*跳转到联系电话,拨打电话*/
                        val intent = Intent(Intent.ACTION_DIAL)
                        val data = Uri.parse("tel:400-555-0100")
                        intent.data = data
                        startActivity(intent)
                    }
                }
                R.id.btn_logout -> {
                    if (accessToken.isEmpty()) {
                        LoginActivity.start(context)
                        activity?.finish()
                    } else {
                        // On confirm, the login screen is started and the host activity finished;
                        // dismissing the dialog leaves everything as it is.
                        BaseDialog.show(childFragmentManager, "是否要退出登录")
                            .setOnConfirmListener {
                                /*退出登陆*/
                                LoginActivity.start(context)
                                activity?.finish()
                            }
                    }
                }
                R.id.tv_fans, R.id.tv_fans_num -> {
                    // The community screens are launched with null, the same as for the invitation
                    // and concern entries below.
                    FansActivity.launch(context, null)
                }
                R.id.tv_invitation, R.id.tv_invitation_num -> {
                    CommunityUserActivity.launch(context, null)
                }
                R.id.tv_concern, R.id.tv_concern_num -> {
                    UserConcernActivity.launch(context, null)
                }
                R.id.btn_code -> {
                    // Runtime permission checks exist only from Android M; on older versions the
                    // camera permission is granted at install, so the scanner opens directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(context
                                ?: BaseApplication.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        ) {
                            startActivityForResult(
                                Intent(context, CaptureActivity::class.java),
                                scanRequestCode
                            )
                        } else {
                            // The fragment's own `requestPermissions` sends the answer to
                            // `onRequestPermissionsResult` below with code 101.
                            requestPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                101
                            )
                        }
                    } else {
                        startActivityForResult(
                            Intent(
                                context,
                                CaptureActivity::class.java
                            ), scanRequestCode
                        )
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with `attachView` in `initView`, so the presenter holds this view only while the
        // fragment exists.
        presenter.detachView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the tab becomes visible again, it reapplies the status bar setup and, if online and
        // logged in, refreshes the data. The badge is updated in every case.
        if (!hidden) {
            activity?.let { StatusBarHelper.Config.setStatusBar(it) }
            activity?.let {
                StatusBarHelper.Config.setLightMode(it, false)
            }
            if (NetworkUtils.isNetworkAvailable(context ?: BaseApplication.context)) {
                if (accessToken.isNotEmpty()) {
                    presenter.requestClearCache()
                }
            }
            updateDownloadBadge()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            101 -> {
                when {
                    // On a grant, the scanner is opened with the same request code as the direct
                    // path; otherwise a dialog offers to open the app settings.
                    grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                        startActivityForResult(
                            Intent(
                                context,
                                CaptureActivity::class.java
                            ), scanRequestCode
                        )
                    }
                    else -> {
                        showPermissionDeniedDialog("相机")
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flags are consumed here, so each one causes at most one refresh per trip to its
        // screen.
        if (personalReturn) {
            presenter.requestClearCache()
            personalReturn = false
        }
        if (targetReturn) {
            presenter.requestTargetRemind()
            targetReturn = false
        }
        // The badge is recounted on every resume from the checker's current list.
        updateDownloadBadge()
    }

    /**
     * Left empty: the loading view is shown directly in `lazyLoad` instead.
     */
    override fun showLoading() {}

    override fun dismissLoading() {
        // Ends both the status view's loading state and the pull-to-refresh animation, whichever
        // one started the request.
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
    }

    override fun showError(msg: String, errorCode: Int) {
        // Errors are only shown as a toast; the layout keeps its last state.
        ToastUtils.show(this, msg)
    }

    override fun showUserInfo(bean: UserInfoBean) {
        /*更新用户信息*/
        UserInfoLiveData.setValue(bean)

        /*用户头像*/
        ImageLoader.loadHeadImage( context ?: BaseApplication.context, bean.head_photo ?: "",
            user_img
        )
        // The same photo goes into both avatars; a null photo is passed as an empty string.
        ImageLoader.loadHeadImage( context ?: BaseApplication.context, bean.head_photo ?: "",
            user_img2
        )
        /*用户昵称*/
        user_name.text = bean.nickname
        /*用户个性签名*/
        bean.signature?.let {
            // A null signature leaves the previous text in place.
            tv_autograph.text = it
        }
        /*我的课程*/
        if (bean.is_adult_grade) {
            // For `is_adult_grade`, the day layout is shown and the plan entry hidden; otherwise
            // the empty placeholder layout is shown.
            day_ly_empty.visibility = View.GONE
            day_ly.visibility = View.VISIBLE
            tv_plan.visibility = View.GONE
        } else {
            day_ly_empty.visibility = View.VISIBLE
            day_ly.visibility = View.GONE
        }
        /*关注*/
        tv_fans_num.text = if (bean.fans_count > 9999) "9999+" else bean.fans_count.toString()
        // Each count above 9999 is shown as "9999+": 10000 shows "9999+" and 9999 shows "9999".
        // This covers the fans, concern and post counts alike.
        tv_concern_num.text = if (bean.attention_count > 9999) "9999+" else bean.attention_count.toString()
        tv_invitation_num.text = if (bean.post_count > 9999) "9999+" else bean.post_count.toString()

        /*学习目标*/
        presenter.requestTargetRemind()
        /*学习统计*/
        presenter.requestLearnStatistics()
    }

    /**
     * Treats `record_time` as seconds and splits it with whole-number division: 5430 gives
     * 5430/3600 = 1 hour shown as "01", and 5430%3600/60 = 30 minutes shown as "30". Hours are not
     * capped, so 360000 shows "100". The check-in and practice counts are copied as they are.
     */
    override fun showLearnStatistics(bean: LearnStatisticsBean) {
        /*学习时长*/
        tv_learn_hour.text = if (bean.record_time / 3600 < 10) {
            "0" + (bean.record_time / 3600).toString()
        } else {
            (bean.record_time / 3600).toString()
        }
        tv_learn_minute.text = if (bean.record_time % 3600 / 60 < 10) {
            "0" + (bean.record_time % 3600 / 60).toString()
        } else {
            (bean.record_time % 3600 / 60).toString()
        }
        /*今日打卡*/
        tv_evaluation.text = bean.evaluation_num

        /*练习题*/
        tv_practice_num.text = bean.sheet_num
    }

    /**
     * Required by the contract but unused on this screen.
     */
    override fun showAvatarUploaded(msg: String) {

    }

    /**
     * Also required by the contract; nothing on this page shows a name change through it.
     */
    override fun showNameUpdated(bean: String) {
    }

    override fun showTargetRemind(bean: TargetRemindBean) {
        // Shows the target's total minutes as a plain number.
        tv_target.text = bean.total_minutes_long.toString()
        // An empty reminder time is shown as the "--:--" placeholder.
        tv_remind.text = if (bean.reminder_time.isNotEmpty()) {
            bean.reminder_time
        } else {
            "--:--"
        }
    }

    private fun openAppSettings() {
        val mIntent = Intent()
        // Opens the system app-details page for this package so the user can grant the camera;
        // `onActivityResult` does not handle request code 123.
        mIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val mUri = Uri.fromParts("package", context?.packageName, null)
        mIntent.data = mUri
        startActivityForResult(mIntent, 123)
    }

    private fun updateDownloadBadge() {
        // Counts only the unfinished downloads that pass the `isShow` check in `filterDownloads`.
        val noFinished = filterDownloads(downloadManager?.downloadList, false).size
        if (noFinished == 0) {
            tv_download_num.visibility = View.GONE
        } else {
            tv_download_num.visibility = View.VISIBLE
            // Up to 99 the number is shown as is; 100 or more shows "...", so 7 shows "7" and 120
            // shows "...".
            tv_download_num.text = if (noFinished > 99) "..." else "$noFinished"
        }
    }

    /**
     * Scales only the colour's own alpha and keeps its RGB: base alpha 255 at 0.5 gives 127, since
     * `toInt` truncates 127.5.
     */
    private fun applyAlpha(color: Int, alpha: Float): Int {
        val baseRed = Color.red(color)
        val baseGreen = Color.green(color)
        val baseBlue = Color.blue(color)
        val baseAlpha = Color.alpha(color)
        val alphaColor = (baseAlpha * alpha).toInt()
        return Color.argb(alphaColor, baseRed, baseGreen, baseBlue)
    }

    /**
     * Splits the list by progress: `isFinished = true` keeps entries at exactly 100%, and false
     * keeps the rest whose `isShow` is 0. A null list gives an empty result.
     */
    private fun filterDownloads(downloads: List<PolyvDownloadInfo>?, isFinished: Boolean): List<PolyvDownloadInfo> {
        val downloadVids: MutableList<PolyvDownloadInfo> = ArrayList()
        if (downloads == null) {
            return downloadVids
        }
        for (downloadInfo in downloads) {
            val percent = downloadInfo.percent
            val total = downloadInfo.total
            var m = 0
            // A zero total leaves the percentage at 0, which avoids dividing by zero; such entries
            // count as unfinished.
            if (total != 0L) {
                // Whole-number division truncates: 512 of 1024 gives 50, and 1023 of 1024 gives
                // 99, so an entry counts as finished only at full size.
                m = (percent * 100 / total).toInt()
            }
            if (m == 100) {
                if (isFinished) {
                    downloadVids.add(downloadInfo)
                }
            } else {
                // Unfinished entries whose `isShow` is not 0 are left out of both results.
                if (!isFinished && downloadInfo.isShow == 0) {
                    downloadVids.add(downloadInfo)
                }
            }
        }
        return downloadVids
    }

    private fun showPermissionDeniedDialog(name: String) {//获取权限失败提示,并打开app设置界面去设置.
        // The dialog cannot be dismissed by back or by an outside tap: the user must open the
        // settings or cancel.
        AlertDialog.Builder(context)
            .setTitle("${name}权限不可用")
            .setMessage("请在-应用设置-权限-中，允许APP使用${name}权限")
            .setPositiveButton("立即开启") { _, _ -> openAppSettings() }
            .setNegativeButton("取消", CancelClickListener)
            .setCancelable(false)
            .show()
    }

    /**
     * One stateless listener object is shared by every denied-permission dialog; it just cancels
     * the dialog.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }
    }

    /**
     * 类伴生对象
     */
    companion object {
        /**
         * A plain factory that returns a new fragment with no arguments.
         */
        fun create(): MineFragment {
            return MineFragment()
        }
    }
}
