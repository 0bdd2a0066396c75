/*
 * Edits one profile text field (nickname, signature or real name), chosen by the title string
 * passed in the launch intent. initData reads that title, and it then picks the hint, the initial
 * text taken from UserInfoLiveData, and which presenter update the save button calls. The
 * presenter is attached in initData and detached in onDestroy. It reports back through
 * showLoading, dismissLoading, showInfoUpdated or showError.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.contract.AccountInfoContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.BaseEditPresenter

/**
 * 昵称，签名编辑页面
 */
class BaseEditActivity : BaseActivity(), AccountInfoContract.View2 {
    // 标题
    private var title: String = ""

    override fun layoutId(): Int {
        return R.layout.activity_autograph
    }

    /**
     * Created lazily on first access; attachView in initData and detachView in onDestroy bracket
     * its use.
     */
    private val presenter: BaseEditPresenter by lazy { BaseEditPresenter() }
    /**
     * msg is not shown; a fixed success toast appears and the screen closes.
     */
    override fun showInfoUpdated(msg: String) {
        ToastUtils.showSuccess("修改成功")
        finish()
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.showError(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleRight).apply {
            text = "保存"
            visibility = View.VISIBLE
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        //状态栏
        StatusBarHelper.setStatusBarStyle(this)
        StatusBarHelper.setToolbarPadding(this, findViewById<Toolbar>(R.id.toolbar))


    }

    /**
     * Reads title, so it relies on initData having set it first; while title is still empty, both
     * whens take the real-name branch. If UserInfoLiveData holds no value, setText receives null
     * and the field starts empty.
     */
    override fun initView() {
        val content = findViewById<AppCompatEditText>(R.id.edit_content)
        content.setHint(
            when (title) {
                TITLE_NICKNAME -> SpannableString(resources.getString(R.string.hint_please_nickname))
                TITLE_SIGNATURE -> SpannableString(resources.getString(R.string.hint_please_autograph))
                else -> SpannableString(resources.getString(R.string.hint_please_real_name))
            }
        )

        content.setText(
            when (title) {
                TITLE_NICKNAME -> UserInfoLiveData.value?.nickname
                TITLE_SIGNATURE -> UserInfoLiveData.value?.signature
                else -> UserInfoLiveData.value?.name
            }
        )
    }

    override fun start() {

    }

    override fun initEvent() {
        // Input is trimmed before sending, so "  Tom " is saved as "Tom". An all-space entry
        // becomes an empty string and is still passed to the presenter.
        findViewById<TextView>(R.id.titleRight).setOnClickListener {
            val content =
                findViewById<AppCompatEditText>(R.id.edit_content).text.toString()
            // Any title other than the nickname and signature constants, including TITLE_REAL_NAME
            // and an empty title, goes to updateName.
            when (title) {
                TITLE_NICKNAME -> presenter.updateNickname(content.trim())
                TITLE_SIGNATURE -> presenter.updateSignature(content.trim())
                else -> presenter.updateName(content.trim())
            }
        }
    }

    override fun initData() {
        // A missing extra becomes an empty title, which then selects the real-name branch
        // everywhere title is matched.
        title = intent.getStringExtra("Title") ?: ""

        findViewById<TextView>(R.id.titleName).text = title
        presenter.attachView(this)
    }

    /**
     * These strings serve both as the toolbar title and as the mode key, so changing their text
     * changes which branch matches.
     */
    companion object {
        const val TITLE_NICKNAME = "修改昵称"
        const val TITLE_SIGNATURE = "编辑签名"
        const val TITLE_REAL_NAME = "真实姓名"

        /**
         * The intent is built before the null check; startActivity runs only when context is
         * non-null.
         */
        fun launch(context: Context?, title: String) {
            var intent: Intent = Intent(context, BaseEditActivity::class.java)
            // 标题
            intent.putExtra("Title", title)
            context?.apply {
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initData and is called after the base class teardown.
        presenter.detachView()
    }
}
