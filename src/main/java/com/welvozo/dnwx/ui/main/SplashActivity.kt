/*
 * Acts as the first screen. It initialises the app helper, applies a bundled font to two labels,
 * fades the background from 30% to full opacity over two seconds and then hands off to
 * LogoActivity. When the launcher relaunches the app while its task already exists, onCreate
 * finishes this extra copy so the existing task is shown instead.
 */
package com.welvozo.dnwx.ui.main

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.TextView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.AppInitHelper
import com.welvozo.dnwx.R

class SplashActivity : BaseActivity() {

    private var typeface: Typeface? = null
    private var fadeAnimation: AlphaAnimation? = null

    override fun layoutId(): Int = R.layout.activity_splash

    override fun start() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // isTaskRoot is false when another activity sits beneath this one in the task, as when the
        // launcher icon brings an already running app forward.
        if (!this.isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action)
                    finish()
            }
        }
    }

    override fun initData() {
        AppInitHelper.getInstance()?.init(applicationContext)
    }

    override fun initView() {


        // 设置全屏
        setFullScreen()

        // 初始化Typeface
        typeface = Typeface.createFromAsset(assets, "fonts/FZZDHJW-GB1-0.TTF")

        // 设置TextView的字体样式
        findViewById<TextView>(R.id.tv_app_name).typeface = typeface
        findViewById<TextView>(R.id.tv_splash_desc).typeface = typeface

        // 初始化AlphaAnimation
        fadeAnimation = AlphaAnimation(0.3f, 1.0f).apply {
            duration = 2000 // 动画持续时间：2000毫秒
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    // Navigation waits for the animation to end, so the splash lasts about as long
                    // as the fade.
                    openLogoActivity() // 动画结束时调用跳转方法
                }
                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }

        // 获取背景布局，并启动动画
        findViewById<RelativeLayout>(R.id.splash_ly).startAnimation(fadeAnimation)




    }

    override fun initEvent() {
    }

    override fun initToolBar() {
    }

    private fun openLogoActivity() {
        startActivity(Intent(this, LogoActivity::class.java))
        // Finishing removes the splash from the back stack, so Back from LogoActivity does not
        // return here.
        finish()
    }

    private fun setFullScreen() {
        val window: Window = this.window
        val decorView: View = window.decorView

        // 隐藏导航栏
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        // 透明导航栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    override fun onDestroy() {
        super.onDestroy()
        typeface = null
        // The listener is detached before cancel, so cancelling a running animation cannot trigger
        // openLogoActivity from a destroyed activity.
        fadeAnimation?.setAnimationListener(null)
        fadeAnimation?.cancel()
    }


}
