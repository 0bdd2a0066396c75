/*
 * Guides the user to turn on notifications. LogoActivity opens it when they are off, and its
 * button opens the system notification settings for this app and then finishes, so returning lands
 * on LogoActivity, whose onRestart re-checks.
 */
package com.welvozo.dnwx.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R

class OperateActivity : BaseActivity() {

    companion object Launcher {
        /**
         * A null context is silently ignored, and no flags are added, so the activity joins the
         * caller's task.
         */
        fun launch(context: Context?) {
            if (context != null) {
                val intent = Intent(context, OperateActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

    override fun layoutId(): Int =  R.layout.activity_operate

    override fun start() {
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "设置指导"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.setTranslucent(this)
        StatusBarHelper.setTopPadding(this, findViewById(R.id.toolbar)as Toolbar)
    }

    override fun initEvent() {
        findViewById<Button>(R.id.btn_define).setOnClickListener {
            //尝试打开设置页面
            val intent = Intent()
            // Picks the settings screen by API level. O and later use the notification-settings
            // action with the package extra; Lollipop to N use the same action string with
            // package-name and uid extras; older versions fall back to the app details page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            } else {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }
}
