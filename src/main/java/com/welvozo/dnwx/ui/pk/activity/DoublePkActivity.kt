/*
 * Shows a screen from the activity_double_pk layout with a fixed title, a toolbar whose back
 * button closes the screen, and the status bar set up through StatusBarHelper; the data, event,
 * view and start hooks are left empty.
 */
package com.welvozo.dnwx.ui.pk.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R

class DoublePkActivity : BaseActivity() {
    companion object {
        fun launch(context: Context?) {
            // When context is null, the elvis return leaves launch before any Intent is built, so
            // nothing is started.
            val intent = Intent(context ?: return, DoublePkActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun initToolBar() {
        findViewById<Toolbar>(R.id.double_toolbar).apply {
            setNavigationOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.double_titleName)!!.text = "当前科目分类"
        StatusBarHelper.setup(this@DoublePkActivity)
        StatusBarHelper.setLightMode(this@DoublePkActivity, false)

        // The toolbar is looked up again by id rather than reused from the apply block above.
        StatusBarHelper.setToolbarPadding(
            this@DoublePkActivity,
            findViewById<Toolbar>(R.id.double_toolbar)
        )
    }


    override fun initData() {

    }

    override fun initEvent() {
    }

    override fun initView() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_double_pk
    }

    override fun start() {
    }
}
