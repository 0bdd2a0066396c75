/*
 * Shows one image in a zoomable PhotoView and closes when the surrounding layout is tapped.
 * Launcher.start stores the URL in a companion field before it starts the activity, and initView
 * reads that field, so the screen shows whichever URL was stored last.
 */
package com.welvozo.dnwx.ui.home.activity

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper as StatusBarUtil
import com.welvozo.dnwx.R
import com.app.utils.ImageLoader
import com.github.chrisbanes.photoview.PhotoView

class PhotoViewActivity : BaseActivity() {

    companion object Launcher {
        private var imageUrl = ""

        fun start(context: Context? ,url: String) {
            imageUrl = url
            // With a null context the URL is still stored but no activity starts.
            context?.startActivity(Intent(context, PhotoViewActivity::class.java))
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_photo_view
    }

    override fun start() {

    }

    override fun initView() {
        val photoView = findViewById<PhotoView>(R.id.photo_view)
        ImageLoader.load(this, imageUrl ,photoView)
    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.photo_ly).setOnClickListener { finish() }
    }

    override fun initStatusBar() {
        StatusBarUtil.darkMode(this)
    }

    override fun initData() {

    }
}
