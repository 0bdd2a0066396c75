/*
 * Builds the about screen: the toolbar gets a fixed title and a back action that finishes the
 * activity, and the version line is filled from AppUtils. A single text view shows two agreement
 * links. Each link is a ClickableSpan that opens AgreementActivity with its own key,
 * "UserAgreement" or "Privacy". Both links are drawn in blue without an underline.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.login.activity.AgreementActivity
import com.app.utils.AppUtils

/**
 * 描述　: 关于页面
 */
class AboutActivity : BaseActivity() {

    /**
     * The whole text is clickable, because its span runs from index 0 to the full length.
     */
    private val agreementText = "《示例学堂服务协议》"
    /**
     * Only the part after the leading 和 is clickable: the span starts at index 1, so for this
     * 7-character text it covers indexes 1 to 7, the bracketed title.
     */
    private val privacyText = "和《隐私政策》"
    override fun layoutId(): Int {
        return R.layout.activity_about
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "关于"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        //状态栏
        StatusBarHelper.setStatusBarStyle(this)
        StatusBarHelper.setToolbarPadding(this, findViewById<Toolbar>(R.id.toolbar))


    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // 设置版本号
        findViewById<AppCompatTextView>(R.id.tv_version_name).text =
            "版本号：v" + AppUtils.getVersionName(BaseApplication.getContext())


        //隐私协议文本
        val spannableString = SpannableStringBuilder()
        // Each link is built as its own SpannableString, so its span offsets are local to that
        // piece; appending it to the builder carries the span along at the shifted position.
        val spannableString1 = SpannableString(agreementText)
        spannableString1.setSpan(object : ClickableSpan() {
            override fun onClick(p0: View) {
                AgreementActivity.start(this@AboutActivity, "UserAgreement")

            }

            // Replaces the default link look so the link is blue and not underlined.
            override fun updateDrawState(paint: TextPaint) {
                paint.color = ContextCompat.getColor(this@AboutActivity, R.color.color_blue)
                paint.isUnderlineText = false
            }
        }, 0, agreementText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.append(spannableString1)
        val spannableString2 = SpannableString(privacyText)
        // Same pattern as the agreement link, but it opens AgreementActivity with the "Privacy"
        // key.
        spannableString2.setSpan(object : ClickableSpan() {
            override fun onClick(p0: View) {
                AgreementActivity.start(this@AboutActivity, "Privacy")
            }

            override fun updateDrawState(paint: TextPaint) {
                paint.color = ContextCompat.getColor(this@AboutActivity, R.color.color_blue)
                paint.isUnderlineText = false
            }
        }, 1, privacyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.append(spannableString2)

        val tvAgreement = findViewById<AppCompatTextView>(R.id.tv_agreement)
        // Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement.text = spannableString

    }

    override fun start() {

    }

    override fun initEvent() {

    }

    override fun initData() {

    }
    companion object{
        /**
         * Starts the screen only when context is non-null; a null context does nothing.
         */
        fun launch(context: Context?) {
            context?.apply {
                startActivity(Intent(this, AboutActivity::class.java))
            }
        }
    }
}
