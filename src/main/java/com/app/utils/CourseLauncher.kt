/*
 * Routes a course tap from either an Activity or a Fragment to the right player. Free courses,
 * on-demand lectures and replays go to StudyLBDetailActivity with a mode string, while a lecture
 * that is live right now goes through a login with the scene login manager and then into
 * PLVLCCloudClassActivity. Every entry first runs the storage permission check; if permission is
 * not yet granted, the request is fired and the call does nothing more, so the host must forward
 * onRequestPermissionsResult here and the user must tap again after granting. A denied result
 * raises a non-cancelable dialog that leads to the app's system settings page. The object shares
 * two pieces of state across calls: the current loading dialog and the current login manager.
 */
package com.app.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.loadingDialog.LoadingDialog
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.scenes.PLVLCCloudClassActivity
import com.easefun.polyv.livecommon.module.config.PLVLiveChannelConfigFiller
import com.easefun.polyv.livecommon.module.config.PLVLiveScene
import com.easefun.polyv.livecommon.module.utils.result.PLVLaunchResult
import com.easefun.polyv.livescenes.config.PolyvLiveChannelType
import com.easefun.polyv.livescenes.feature.login.IPLVSceneLoginManager
import com.easefun.polyv.livescenes.feature.login.PLVSceneLoginManager
import com.easefun.polyv.livescenes.feature.login.PolyvLiveLoginResult
import com.welvozo.dnwx.ui.study.activity.StudyLBDetailActivity

/**
 * 课程启动工具类
 * 统一处理点播课、直播课（Activity 和 Fragment 两种入口）
 * 以及存储权限检查/对话框
 */
object CourseLauncher {

    /**
     * The three credentials go to loginLive in the order APP_ID, APP_SECRET, USER_ID, and after a
     * successful login to setupAccount in the order USER_ID, APP_ID, APP_SECRET.
     */
    const val APP_ID = "YOUR_POLYV_APP_ID"
    const val APP_SECRET = "YOUR_POLYV_APP_SECRET"
    const val USER_ID = "YOUR_POLYV_USER_ID"

    /**
     * Request code shared by both checkStoragePermission overloads and tested by both
     * onRequestPermissionsResult overloads; results carrying any other code are ignored here.
     */
    const val REQUEST_STORAGE_PERMISSION = 1023

    /**
     * Single shared loading dialog; showLoading replaces it and dismissLoading clears it, so at
     * most one dialog is referenced at a time.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Login manager of the most recent live login; each loginAndOpenLive call overwrites it, and
     * releaseLoginManager destroys whichever one is held.
     */
    private var loginManager: IPLVSceneLoginManager? = null

    // ==================== 存储权限弹窗 ====================

    private fun showStoragePermissionDialog(activity: Activity) {
        // Non-cancelable, so back presses and outside taps cannot dismiss it; the positive button
        // opens the app settings page through the Activity overload of openAppSettings.
        AlertDialog.Builder(activity)
            .setTitle("存储权限不可用")
            .setMessage("请在-应用设置-权限-中，允许APP使用存储权限")
            .setPositiveButton("立即开启") { _, _ -> openAppSettings(activity) }
            .setNegativeButton("取消") { dialog, _ -> dialog.cancel() }
            .setCancelable(false)
            .show()
    }

    /**
     * Same dialog as the Activity overload, but built on fragment.context, which is null once the
     * fragment is detached, and the settings screen is launched from the fragment.
     */
    private fun showStoragePermissionDialog(fragment: Fragment) {
        AlertDialog.Builder(fragment.context)
            .setTitle("存储权限不可用")
            .setMessage("请在-应用设置-权限-中，允许APP使用存储权限")
            .setPositiveButton("立即开启") { _, _ -> openAppSettings(fragment) }
            .setNegativeButton("取消") { dialog, _ -> dialog.cancel() }
            .setCancelable(false)
            .show()
    }

    // ==================== 存储权限检查 ====================

    private fun checkStoragePermission(activity: Activity): Boolean {
        // Starts true so devices below API 23, which have no runtime permission prompt, always
        // pass the check.
        var flag = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val storagePermissionResult = ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // Fires the request only when permission is not granted; the request is asynchronous,
            // so this call still returns false and the outcome arrives later in
            // onRequestPermissionsResult.
            if (storagePermissionResult != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_STORAGE_PERMISSION
                )
            }
            // Reflects the state before any request was made, so a first-time user gets false here
            // even if they accept the prompt a moment later.
            flag = storagePermissionResult == PackageManager.PERMISSION_GRANTED
        }
        return flag
    }

    /**
     * Fragment variant of the check; the outcome is delivered to the fragment's own
     * onRequestPermissionsResult, which has to forward it to the Fragment overload below for the
     * denial dialog to appear.
     */
    private fun checkStoragePermission(fragment: Fragment): Boolean {
        var flag = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Falls back to the application context when the fragment has no context, so the
            // self-check can still run while the fragment is detached.
            val storagePermissionResult = ContextCompat.checkSelfPermission(
                fragment.context ?: BaseApplication.context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (storagePermissionResult != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_STORAGE_PERMISSION
                )
            }
            flag = storagePermissionResult == PackageManager.PERMISSION_GRANTED
        }
        return flag
    }

    // ==================== 免费课程 ====================

    /**
     * 播放免费课程（Activity 入口）
     */
    fun openFreeCourse(activity: Activity, courseDetailBean: CourseDetailBean?, beginTimeMillis: Long) {
        // Free courses skip the state, expiry and type checks: any non-null bean is launched in
        // the "free" mode, with a null vid sent as an empty string.
        if (checkStoragePermission(activity)) {
            if (courseDetailBean != null) {
                StudyLBDetailActivity.Launcher.launch(
                    activity,
                    courseDetailBean.vid ?: "",
                    courseDetailBean.course_name,
                    courseDetailBean.course_id,
                    courseDetailBean.course_img,
                    courseDetailBean.node_id,
                    "free",
                    systemTime = beginTimeMillis
                )
            } else {
                // Shown only when permission was already granted; a missing permission yields no
                // message, only the system prompt.
                ToastUtils.showMessage("暂未查到该课程信息")
            }
        }
    }

    /**
     * 播放免费课程（Fragment 入口）
     */
    fun openFreeCourse(fragment: Fragment, courseDetailBean: CourseDetailBean?, beginTimeMillis: Long) {
        // Same flow as the Activity overload, but launched from fragment.context.
        if (checkStoragePermission(fragment)) {
            if (courseDetailBean != null) {
                StudyLBDetailActivity.Launcher.launch(
                    fragment.context,
                    courseDetailBean.vid ?: "",
                    courseDetailBean.course_name,
                    courseDetailBean.course_id,
                    courseDetailBean.course_img,
                    courseDetailBean.node_id,
                    "free",
                    systemTime = beginTimeMillis
                )
            } else {
                ToastUtils.showMessage("暂未查到该课程信息")
            }
        }
    }

    // ==================== 付费课程 ====================

    /**
     * 播放付费课程（Activity 入口）
     * lectureType: 0=直播, 2=点播
     */
    fun openCourse(activity: Activity, courseDetailBean: CourseDetailBean?, beginTimeMillis: Long) {
        // Checks run in this order, and each failure ends the call with its own message:
        // permission, bean present, course_state equal to 1, not expired, then lecture_type. A
        // lecture_type other than 0 or 2 matches no branch, and nothing happens.
        if (checkStoragePermission(activity)) {
            if (courseDetailBean != null) {
                if (courseDetailBean.course_state == 1) {
                    if (!courseDetailBean.is_expired) {
                        when (courseDetailBean.lecture_type) {
                            // A live lecture needs a channel and a start time already reached.
                            // start_time is multiplied by 1000 and compared with the millisecond
                            // clock, so it is read as seconds: start_time 90 becomes 90000 ms and
                            // passes once currentTimeMillis is at least 90000.
                            0 -> {
                                // 直播
                                if (courseDetailBean.channel != null
                                    && courseDetailBean.start_time * 1000 <= System.currentTimeMillis()
                                ) {
                                    // While the lecture is live, the stream is opened through the
                                    // login flow; otherwise the lecture's vid, if present, is
                                    // played as a replay in the "live" mode.
                                    if (courseDetailBean.is_live) {
                                        // The !! relies on channel having been checked non-null in
                                        // the enclosing condition just above.
                                        loginAndOpenLive(activity, courseDetailBean.channel!!, courseDetailBean.node_id, beginTimeMillis, courseDetailBean.node_name)
                                    } else {
                                        // 直播已结束，降级到回放
                                        if (courseDetailBean.vid != null) {
                                            StudyLBDetailActivity.Launcher.launch(
                                                activity,
                                                courseDetailBean.vid ?: "",
                                                courseDetailBean.course_name,
                                                courseDetailBean.course_id,
                                                courseDetailBean.course_img,
                                                courseDetailBean.node_id,
                                                "live",
                                                systemTime = beginTimeMillis
                                            )
                                        } else {
                                            // Reached when the live lecture is over and there is
                                            // no replay vid to fall back to.
                                            ToastUtils.showMessage("直播已结束")
                                        }
                                    }
                                } else {
                                    // Covers both a missing channel and a start time still in the
                                    // future, so a null channel is also reported as not yet
                                    // started.
                                    ToastUtils.showMessage("此课程尚未开播，请留意开播时间")
                                }
                            }
                            2 -> {
                                // 点播
                                if (courseDetailBean.vid != null) {
                                    // On-demand lectures use the "play_vid" mode and need a vid;
                                    // without one, the no-source message is shown instead.
                                    StudyLBDetailActivity.Launcher.launch(
                                        activity,
                                        courseDetailBean.vid ?: "",
                                        courseDetailBean.course_name,
                                        courseDetailBean.course_id,
                                        courseDetailBean.course_img,
                                        courseDetailBean.node_id,
                                        "play_vid",
                                        systemTime = beginTimeMillis
                                    )
                                } else {
                                    ToastUtils.showMessage("暂无播放源")
                                }
                            }
                        }
                    } else {
                        // Expiry is checked before lecture type, so an expired course is reported
                        // as expired even while its lecture is live.
                        ToastUtils.showMessage("您购买的《${courseDetailBean.course_name}》课程已过期,请联系班主任或者重新下单")
                    }
                } else {
                    // Any course_state other than exactly 1 ends here with the suspended-course
                    // message.
                    ToastUtils.showMessage("您购买的《${courseDetailBean.course_name}》课程已停课,请联系相关老师")
                }
            } else {
                // A null bean is reported as a course that no longer exists, unlike the free
                // flow's not-found message.
                ToastUtils.showMessage("该课程已不存在")
            }
        }
    }

    /**
     * 播放付费课程（Fragment 入口）
     * lectureType: 0=直播, 2=点播
     */
    fun openCourse(fragment: Fragment, courseDetailBean: CourseDetailBean?, beginTimeMillis: Long) {
        // Fragment twin of the Activity overload with the same order of checks; only the context
        // used for launching differs.
        if (checkStoragePermission(fragment)) {
            if (courseDetailBean != null) {
                if (courseDetailBean.course_state == 1) {
                    if (!courseDetailBean.is_expired) {
                        when (courseDetailBean.lecture_type) {
                            0 -> {
                                // 直播
                                if (courseDetailBean.channel != null
                                    && courseDetailBean.start_time * 1000 <= System.currentTimeMillis()
                                ) {
                                    if (courseDetailBean.is_live) {
                                        // requireActivity throws IllegalStateException if the
                                        // fragment is no longer attached, whereas the launches
                                        // below pass the nullable fragment.context.
                                        loginAndOpenLive(fragment.requireActivity(), courseDetailBean.channel!!, courseDetailBean.node_id, beginTimeMillis, courseDetailBean.node_name)
                                    } else {
                                        // 直播已结束，降级到回放
                                        if (courseDetailBean.vid != null) {
                                            StudyLBDetailActivity.Launcher.launch(
                                                fragment.context,
                                                courseDetailBean.vid ?: "",
                                                courseDetailBean.course_name,
                                                courseDetailBean.course_id,
                                                courseDetailBean.course_img,
                                                courseDetailBean.node_id,
                                                "live",
                                                systemTime = beginTimeMillis
                                            )
                                        } else {
                                            ToastUtils.showMessage("直播已结束")
                                        }
                                    }
                                } else {
                                    ToastUtils.showMessage("此课程尚未开播，请留意开播时间")
                                }
                            }
                            2 -> {
                                // 点播
                                if (courseDetailBean.vid != null) {
                                    StudyLBDetailActivity.Launcher.launch(
                                        fragment.context,
                                        courseDetailBean.vid ?: "",
                                        courseDetailBean.course_name,
                                        courseDetailBean.course_id,
                                        courseDetailBean.course_img,
                                        courseDetailBean.node_id,
                                        "play_vid",
                                        systemTime = beginTimeMillis
                                    )
                                } else {
                                    ToastUtils.showMessage("暂无播放源")
                                }
                            }
                        }
                    } else {
                        ToastUtils.showMessage("您购买的《${courseDetailBean.course_name}》课程已过期,请联系班主任或者重新下单")
                    }
                } else {
                    ToastUtils.showMessage("您购买的《${courseDetailBean.course_name}》课程已停课,请联系相关老师")
                }
            } else {
                ToastUtils.showMessage("该课程已不存在")
            }
        }
    }

    // ==================== 付费课程（指定播放模式）====================

    /**
     * 播放付费课程（Activity 入口，指定播放模式）
     * lectureType: 0=直播, 2=点播
     */
    fun openCourse(activity: Activity, courseDetailBean: CourseDetailBean?, playMode: Int, beginTimeMillis: Long) {
        // Same decision tree as openCourse without playMode. Here playMode fills the launcher's
        // eighth argument and beginTimeMillis its ninth, while the overloads without playMode set
        // only the named systemTime argument.
        if (checkStoragePermission(activity)) {
            if (courseDetailBean != null) {
                if (courseDetailBean.course_state == 1) {
                    if (!courseDetailBean.is_expired) {
                        when (courseDetailBean.lecture_type) {
                            0 -> {
                                // 直播
                                if (courseDetailBean.channel != null
                                    && courseDetailBean.start_time * 1000 <= System.currentTimeMillis()
                                ) {
                                    if (courseDetailBean.is_live) {
                                        // The live path ignores playMode; only the launches into
                                        // StudyLBDetailActivity receive it.
                                        loginAndOpenLive(activity, courseDetailBean.channel!!, courseDetailBean.node_id, beginTimeMillis, courseDetailBean.node_name)
                                    } else {
                                        if (courseDetailBean.vid != null) {
                                            StudyLBDetailActivity.Launcher.launch(
                                                activity,
                                                courseDetailBean.vid ?: "",
                                                courseDetailBean.course_name,
                                                courseDetailBean.course_id,
                                                courseDetailBean.course_img,
                                                courseDetailBean.node_id,
                                                "live",
                                                playMode,
                                                beginTimeMillis
                                            )
                                        } else {
                                            ToastUtils.showMessage("直播已结束")
                                        }
                                    }
                                } else {
                                    ToastUtils.showMessage("此课程尚未开播，请留意开播时间")
                                }
                            }
                            2 -> {
                                // 点播
                                if (courseDetailBean.vid != null) {
                                    StudyLBDetailActivity.Launcher.launch(
                                        activity,
                                        courseDetailBean.vid ?: "",
                                        courseDetailBean.course_name,
                                        courseDetailBean.course_id,
                                        courseDetailBean.course_img,
                                        courseDetailBean.node_id,
                                        "play_vid",
                                        playMode,
                                        beginTimeMillis
                                    )
                                } else {
                                    ToastUtils.showMessage("暂无播放源")
                                }
                            }
                        }
                    } else {
                        ToastUtils.showMessage("您购买的《${courseDetailBean.course_name}》课程已过期,请联系班主任或者重新下单")
                    }
                } else {
                    ToastUtils.showMessage("您购买的《${courseDetailBean.course_name}》课程已停课,请联系相关老师")
                }
            } else {
                ToastUtils.showMessage("该课程已不存在")
            }
        }
    }

    /**
     * 播放付费课程（Fragment 入口，指定播放模式）
     * lectureType: 0=直播, 2=点播；正在直播时不做处理
     */
    fun openCourse(fragment: Fragment, courseDetailBean: CourseDetailBean?, playMode: Int, beginTimeMillis: Long) {
        // Same checks and launch arguments as the Activity overload with playMode, using
        // fragment.context for the launches.
        if (checkStoragePermission(fragment)) {
            if (courseDetailBean != null) {
                if (courseDetailBean.course_state == 1) {
                    if (!courseDetailBean.is_expired) {
                        when (courseDetailBean.lecture_type) {
                            0 -> {
                                // 直播
                                if (courseDetailBean.channel != null
                                    && courseDetailBean.start_time * 1000 <= System.currentTimeMillis()
                                ) {
                                    // Compared with the Activity overload, this one has no branch
                                    // for is_live being true, so an ongoing live lecture
                                    // produces neither a launch nor a message.
                                    if (!courseDetailBean.is_live) {
                                        if (courseDetailBean.vid != null) {
                                            StudyLBDetailActivity.Launcher.launch(
                                                fragment.context,
                                                courseDetailBean.vid ?: "",
                                                courseDetailBean.course_name,
                                                courseDetailBean.course_id,
                                                courseDetailBean.course_img,
                                                courseDetailBean.node_id,
                                                "live",
                                                playMode,
                                                beginTimeMillis
                                            )
                                        } else {
                                            ToastUtils.showMessage("直播已结束")
                                        }
                                    }
                                } else {
                                    ToastUtils.showMessage("此课程尚未开播，请留意开播时间")
                                }
                            }
                            2 -> {
                                // 点播
                                if (courseDetailBean.vid != null) {
                                    StudyLBDetailActivity.Launcher.launch(
                                        fragment.context,
                                        courseDetailBean.vid ?: "",
                                        courseDetailBean.course_name,
                                        courseDetailBean.course_id,
                                        courseDetailBean.course_img,
                                        courseDetailBean.node_id,
                                        "play_vid",
                                        playMode,
                                        beginTimeMillis
                                    )
                                } else {
                                    ToastUtils.showMessage("暂无播放源")
                                }
                            }
                        }
                    } else {
                        ToastUtils.showMessage("您购买的《${courseDetailBean.course_name}》课程已过期,请联系班主任或者重新下单")
                    }
                } else {
                    ToastUtils.showMessage("您购买的《${courseDetailBean.course_name}》课程已停课,请联系相关老师")
                }
            } else {
                ToastUtils.showMessage("该课程已不存在")
            }
        }
    }

    /**
     * 登录 Polyv 并打开直播
     */
    private fun loginAndOpenLive(
        activity: Activity,
        channelId: String,
        nodeId: String,
        playTime: Long,
        nodeName: String
    ) {
        // Loading is shown before the asynchronous login and dismissed on every outcome of the
        // callback: success, unsupported channel type, or failure.
        showLoading(activity)
        // A delegated local read through Preference under key user_code with an empty default.
        // Kotlin evaluates the delegate on each access, which here happens inside the success
        // callback.
        val viewerId: String by Preference("user_code", "")
        // A fresh manager replaces the field on every call; it is kept in the field so it outlives
        // this method while the login is pending and can be destroyed later through
        // releaseLoginManager.
        loginManager = PLVSceneLoginManager()
        loginManager?.loginLive(APP_ID, APP_SECRET, USER_ID, channelId, object : IPLVSceneLoginManager.OnLoginListener<PolyvLiveLoginResult> {
            override fun onLoginSuccess(polyvLiveLoginResult: PolyvLiveLoginResult) {
                // Account setup runs only after login succeeds and before the cloud-class scene is
                // launched.
                PLVLiveChannelConfigFiller.setupAccount(USER_ID, APP_ID, APP_SECRET)
                val channelType: PolyvLiveChannelType = polyvLiveLoginResult.channelType

                // The else branch returns from onLoginSuccess itself. It dismisses the loading
                // dialog first, because the dismissLoading at the end of the callback is never
                // reached on that path.
                val result: PLVLaunchResult =
                    if (PLVLiveScene.isCloudClassSceneSupportType(channelType)) {
                        // Passes nodeId, playTime and nodeName through to the live scene; the
                        // nickname falls back to 学员 followed by viewerId when UserInfoLiveData has
                        // no value or no nickname.
                        PLVLCCloudClassActivity.launchLive(activity, channelId, channelType, viewerId, UserInfoLiveData.value?.nickname ?: "学员$viewerId", nodeId, playTime ,nodeName)
                    } else {
                        dismissLoading()
                        ToastUtils.showMessage("直播频道类型错误")
                        return
                    }
                // A failed launch shows the result's error message; loading is dismissed whether
                // the launch succeeded or not.
                if (!result.isSuccess) {
                    ToastUtils.showMessage(result.errorMessage)
                }
                dismissLoading()
            }

            // On failure, the login message is shown and the stack trace printed; loginManager
            // stays set until releaseLoginManager is called.
            override fun onLoginFailed(msg: String, throwable: Throwable) {
                dismissLoading()
                ToastUtils.showMessage(msg)
                throwable.printStackTrace()
            }
        })
    }

    /**
     * Destroys only the most recent manager held in loginManager; the field itself is not cleared.
     */
    fun releaseLoginManager() {
        loginManager?.destroy()
    }

    // ==================== Loading ====================

    fun showLoading(context: Context) {
        // Dismisses any dialog still open so repeated calls do not stack dialogs, then creates a
        // new one bound to the given context with an empty message.
        loadingDialog?.dismiss()
        loadingDialog = null
        loadingDialog = LoadingDialog(context, "")
        loadingDialog?.show()
    }

    /**
     * With no dialog held, this does nothing, since both steps accept a null field.
     */
    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    // ==================== 权限结果处理（供 Activity/Fragment 的 onRequestPermissionsResult 调用）====================

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the storage request code is acted on, so the host can forward every permission
        // result here.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // permissions and grantResults are parallel arrays, so the same index pairs a
            // permission with its result; an empty result, as from an interrupted request, shows
            // nothing.
            permissions.forEachIndexed { index, permission ->
                if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    // Any non-granted result for write storage raises the settings dialog; a grant
                    // shows nothing, and the course is not reopened automatically.
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        showStoragePermissionDialog(activity)
                    }
                }
            }
        }
    }

    fun onRequestPermissionsResult(
        fragment: Fragment,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Same handling as the Activity overload, but the dialog is built from the fragment.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            permissions.forEachIndexed { index, permission ->
                if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        showStoragePermissionDialog(fragment)
                    }
                }
            }
        }
    }

    // ==================== 内部工具 ====================

    private fun openAppSettings(fragment: Fragment) {
        // Builds an intent for the system details page of this app, identified by a package URI
        // made from the application context's package name.
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", BaseApplication.context.packageName, null)
        intent.data = uri
        // Started from the fragment under code 123; the permission state is checked again only on
        // the next launch attempt.
        fragment.startActivityForResult(intent, 123)
    }

    /**
     * Activity twin of the fragment overload above, started from the activity under the same code
     * 123.
     */
    private fun openAppSettings(activity: Activity) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", BaseApplication.context.packageName, null)
        intent.data = uri
        activity.startActivityForResult(intent, 123)
    }
}
