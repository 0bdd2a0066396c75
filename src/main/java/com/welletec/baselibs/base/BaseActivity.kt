/*
 * Base screen that owns at most one loading dialog and offers keyboard helpers. Only the companion
 * extensions and onDestroy write the dialog field, so showing a new dialog first dismisses the old
 * one. onDestroy dismisses the dialog before the window goes, which avoids a leaked-window error.
 * Subclasses supply layoutId and override only the hooks they need. The progress methods and the
 * keyboard methods with other spellings reach the same calls.
 */
package com.welletec.baselibs.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.view.loadingDialog.LoadingDialog

/**
 * onCreate sets the layout and then runs the hooks in this order: initStatusBar, initPresenter,
 * initData, initView, initEvent, initListener, the tool bar hooks, start. So initData sees the
 * views, and a presenter attached in initData is ready when start requests data.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set by a subclass that shows content, empty, error and no-network states.
     */
    var mLayoutStatusView: MultipleStatusView? = null

    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initStatusBar()
        initPresenter()
        initData()
        initView()
        initEvent()
        initListener()
        initToolBar()
        // Both spellings of the tool bar hook run, one after the other, so a subclass may override
        // either.
        initToolbar()
        initTitleBar()
        start()
    }

    abstract fun layoutId(): Int

    open fun initStatusBar() {}
    open fun initPresenter() {}
    open fun initData() {}
    open fun initView() {}
    open fun initEvent() {}
    open fun initListener() {}
    open fun initToolBar() {}
    open fun initToolbar() {}
    open fun initTitleBar() {}
    open fun start() {}

    override fun onDestroy() {
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
    }

    fun showProgressDialog() = showLoadingDialog()

    fun dismissProgressDialog() = dismissLoadingDialog()

    fun closeKeyBord(view: View, context: Context) {
        // Only the view's window token is used, so any view in the window hides the keyboard of
        // that window.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun closeKeyBoard(view: View, context: Context) = closeKeyBord(view, context)

    fun hideKeyboard() {
        // With no focused view there is no token to hide from, so nothing happens.
        currentFocus?.let { closeKeyBord(it, this) }
    }

    fun openKeyBord(view: View, context: Context) {
        // The view takes focus first because the input method shows only for the focused view.
        // SHOW_IMPLICIT leaves the system free to decline.
        view.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The loading dialog calls are extensions rather than members, so a subclass can declare its
     * own loading dialog under the same names; its member then wins.
     */
    companion object {

        fun BaseActivity.showLoadingDialog() {
            // A finishing activity gets no new dialog, so nothing new appears while it closes.
            if (isFinishing) return
            loadingDialog?.dismiss()
            loadingDialog = LoadingDialog(this, "").also { it.show() }
        }

        /**
         * With no dialog showing this does nothing. The field is cleared so the next show starts
         * fresh.
         */
        fun BaseActivity.dismissLoadingDialog() {
            loadingDialog?.dismiss()
            loadingDialog = null
        }

        fun BaseActivity.hideLoadingDialog() = dismissLoadingDialog()
    }
}
