/*
 * Shows the animated logo and a skip countdown before opening the main screen, but only once
 * storage and phone-state permissions are granted. initView calls checkPermissions, which
 * refreshes three shared flags. If either permission is missing, it shows PermissionDialog and
 * requests both at once with code 10001. Dialog taps request a single permission (codes 1 or 3) or
 * open OperateActivity for notifications. onRequestPermissionsResult and onRestart then update the
 * dialog and, once every flag including notifications holds, dismiss it, load the GIF and post
 * run, which ticks once a second until goToMain.
 */
package com.welvozo.dnwx.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.view.dialog.PermissionDialog

class LogoActivity : BaseActivity(), Runnable {
    /**
     * Seconds left on the skip label. onRestart also reads 4 to tell whether the countdown has
     * ticked yet.
     */
    private var skipCountdown = 4
    private val handler = Handler()
    private var permissionDialog: PermissionDialog? = null

    /**
     * Shared by checkPermissions, the dialog and the result handler; below API 23 the storage and
     * phone flags are never re-read, so they stay true there.
     */
    private var storageGranted = true  // 默认认为存储权限已开启
    private var notificationsEnabled = true  // 默认认为通知已开启
    private var phoneStateGranted = true  // 是否有电话权限

    /**
     * These values are compared against the item the dialog reports, so the dialog's item values
     * must match them; the combined first request uses 10001 instead.
     */
    private val storageRequestCode = 1
    private val notificationRequestCode = 2
    private val phoneRequestCode = 3

    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
    )

    override fun layoutId(): Int = R.layout.activity_logo

    override fun initData() {
    }

    override fun initView() {
        if (checkPermissions()) { // 检查权限
            // First tick after one second; the GIF loads only once permissions pass, so it is not
            // shown behind the permission dialog.
            handler.postDelayed(this, 1000)
            val f = Glide.with(this)
                    .asGif().load(R.drawable.logo_gif)
            f.into(findViewById<AppCompatImageView>(R.id.logo_img))
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The dialog receives the current flags so it can mark which permissions are
                // already granted.
                permissionDialog = PermissionDialog.newInstance(supportFragmentManager, storageGranted, notificationsEnabled, phoneStateGranted)
                permissionDialog?.selectListener = { item ->
                    if (item == storageRequestCode) {
                        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), storageRequestCode)
                    } else if (item == notificationRequestCode) {
                        // The flag was last set by checkPermissions; when it is off, the user goes
                        // to OperateActivity and onRestart re-checks on return.
                        if (!notificationsEnabled) {
                            // 如果通知未启用，显示设置界面
                            OperateActivity.launch(this)
                        } else {
                            // 通知已开启，直接更新弹窗按钮状态
                            permissionDialog?.updateButtons(storageGranted, notificationsEnabled, phoneStateGranted)
                            // checkPermissions ignores notifications, so this only confirms
                            // storage and phone before starting the countdown; the dialog is not
                            // dismissed on this path.
                            if (checkPermissions()) {
                                handler.postDelayed(this, 1000)
                            }
                        }
                    } else if (item == phoneRequestCode) {
                        requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), phoneRequestCode)
                    }
                }
                // Closing the dialog starts the countdown and logo even when permissions are still
                // missing.
                permissionDialog?.closeListener = {
                    permissionDialog?.dismiss()
                    handler.postDelayed(this, 1000)
                    val f = Glide.with(this)
                            .asGif().load(R.drawable.logo_gif)
                    f.into(findViewById<AppCompatImageView>(R.id.logo_img))
                }
                // Asks for both permissions together; results arrive under 10001 while the dialog
                // stays open, so its buttons can retry anything denied.
                requestPermissions(permissions, 10001)
            }
        }
    }
    override fun initToolBar() {
        StatusBarHelper.setTranslucent(this)
        StatusBarHelper.setTopPadding(this, findViewById(R.id.toolbar) as RelativeLayout)
    }

    override fun initEvent() {
        // goToMain finishes the activity, and onDestroy then removes any tick still pending.
        findViewById<AppCompatTextView>(R.id.tv_reciprocal).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.tv_reciprocal).visibility = View.GONE
            goToMain()
        }
    }

    override fun start() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending ticks so run cannot call goToMain after the activity is gone.
        handler.removeCallbacks(this)
    }

    /**
     * Re-reads all three flags and returns true only when storage and phone-state are granted;
     * notifications are refreshed but left out of the result, so callers that need them also test
     * notificationsEnabled.
     */
    private fun checkPermissions(): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        notificationsEnabled = notificationManagerCompat.areNotificationsEnabled()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            phoneStateGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        }

        return if (!storageGranted || !phoneStateGranted) {
            false
        } else {
            true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permissions and grantResults are parallel arrays, so the index pairs each name with its
        // result. A denial here leaves its flag false and shows no alert; an empty result simply
        // skips the loop.
        if (requestCode == 10001) {
            // 遍历处理每个权限请求的结果
            permissions.forEachIndexed { index, permission ->
                when (permission) {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            storageGranted = true
                            permissionDialog?.updateButtons(storageGranted, notificationsEnabled, phoneStateGranted)
                        }
                    }

                    Manifest.permission.READ_PHONE_STATE -> {
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            phoneStateGranted = true
                            permissionDialog?.updateButtons(storageGranted, notificationsEnabled, phoneStateGranted)
                        }
                    }
                }
            }

            // 如果必要权限已全部开启，关闭弹窗
            if (checkPermissions() && notificationsEnabled) {
                // Reached only when both permissions and notifications are on; otherwise the
                // dialog stays for per-item handling.
                permissionDialog?.dismiss()
                handler.postDelayed(this, 1000)
                val f = Glide.with(this).asGif().load(R.drawable.logo_gif)
                f.into(findViewById<AppCompatImageView>(R.id.logo_img))
            }
        }else if (requestCode == storageRequestCode) {
            // These requests carry one permission, so its result sits at index 0.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storageGranted = true
                permissionDialog?.updateButtons(storageGranted, notificationsEnabled, phoneStateGranted)
                if (checkPermissions() && notificationsEnabled) {
                    permissionDialog?.dismiss()
                    handler.postDelayed(this, 1000)
                    val f = Glide.with(this).asGif().load(R.drawable.logo_gif)
                    f.into(findViewById<AppCompatImageView>(R.id.logo_img))
                }
            } else {
                // A denial after a dialog tap sends the user toward app settings through
                // showPermissionDenied.
                showPermissionDenied("存储")
            }
        } else if (requestCode == phoneRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                phoneStateGranted = true
                permissionDialog?.updateButtons(storageGranted, notificationsEnabled, phoneStateGranted)
                if (checkPermissions() && notificationsEnabled) {
                    permissionDialog?.dismiss()
                    handler.postDelayed(this, 1000)
                    val f = Glide.with(this).asGif().load(R.drawable.logo_gif)
                    f.into(findViewById<AppCompatImageView>(R.id.logo_img))
                }
            } else {
                showPermissionDenied("电话")
            }
        }
    }

    /**
     * The alert cannot be dismissed by tapping outside it. Its positive button opens this app's
     * settings page, and its negative button only closes the alert, leaving the permission dialog
     * as it was.
     */
    private fun showPermissionDenied(permissionName: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("${permissionName}权限不可用")
            .setMessage("请在-应用设置-权限-中，允许APP使用${permissionName}权限")
            .setPositiveButton("立即开启") { _, _ ->
                // 跳转至设置
                openAppSettings()
            }
            .setNegativeButton("取消", CancelClickListener)
            .setCancelable(false)
            .show()
    }

    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // Returning from the settings page restarts this activity, and onRestart picks up any
        // change.
        startActivityForResult(intent, 123) // 系统权限管理页面
    }

    companion object {
        /**
         * A single shared instance used by every denial alert; it only cancels the alert.
         */
        private object CancelClickListener : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                di.cancel()
            }
        }
    }

    /**
     * Runs on return from settings or OperateActivity. While anything, notifications included, is
     * still off, it only refreshes the dialog buttons; otherwise it shows the logo, closes the
     * dialog and may start the countdown.
     */
    override fun onRestart() {
        super.onRestart()
        try {
            if (!checkPermissions() || !notificationsEnabled) {
                permissionDialog?.updateButtons(storageGranted, notificationsEnabled, phoneStateGranted)
            } else {
                val f = Glide.with(this).asGif().load(R.drawable.logo_gif)
                f.into(findViewById<AppCompatImageView>(R.id.logo_img))
                permissionDialog?.dismiss()
                // A value of 4 means run has not fired yet. Once it has ticked, the existing chain
                // keeps going and nothing new is posted.
                if (skipCountdown == 4) {
                    handler.postDelayed(this, 1000)
                }
            }
        } catch (e: Exception) {
        }
    }

    @SuppressLint("SetTextI18n")
    override fun run() {
        // Decrements before displaying: from 4 the label shows 3, 2 and 1, and the fourth call
        // reaches 0 and opens the main screen about four seconds after the first post.
        skipCountdown--
        val skipView = findViewById<AppCompatTextView>(R.id.tv_reciprocal)
        skipView.text = "跳过 $skipCountdown s"
        skipView.visibility = View.VISIBLE
        if (skipCountdown == 0) {
            skipView.visibility = View.GONE
            goToMain()
        } else {
            // Each tick reposts itself, so the chain lasts until zero or until onDestroy removes
            // it.
            handler.postDelayed(this, 1000)
        }
    }

    private fun goToMain() {
        MainActivity.start(this)
        // Finishing keeps this screen out of the back stack.
        finish()
    }
}
