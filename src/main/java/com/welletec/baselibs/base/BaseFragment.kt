/*
 * Base page with one loading dialog and a first-show load. Its state is the loaded flag, which is
 * reset whenever a new view is made. A page whose view was destroyed and recreated therefore loads
 * again the next time it is shown. onResume and onHiddenChanged both lead into loadOnce, which
 * checks the flag and the hidden state. Whichever of them comes first triggers the load, and the
 * other does nothing.
 */
package com.welletec.baselibs.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.view.loadingDialog.LoadingDialog

/**
 * Inflates getLayoutId, then runs initData, initView, initEvent and initListener once the view
 * exists. lazyLoad and loadData run once, the first time the page is resumed while not hidden, so
 * pages of a pager or hidden tabs load only when they are first shown.
 */
abstract class BaseFragment : Fragment() {

    var mLayoutStatusView: MultipleStatusView? = null

    private var loaded = false
    private var loadingDialog: LoadingDialog? = null

    abstract fun getLayoutId(): Int

    open fun initData() {}
    open fun initView() {}
    open fun initEvent() {}
    open fun initListener() {}
    open fun lazyLoad() {}
    open fun loadData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loaded = false
        initData()
        initView()
        initEvent()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        loadOnce()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a hidden tab loads it here only if the fragment is already resumed; otherwise
        // onResume does it.
        if (!hidden && isResumed) loadOnce()
    }

    private fun loadOnce() {
        if (loaded || isHidden) return
        // The flag is set before the hooks run, so a hook that reaches loadOnce again does not
        // load twice.
        loaded = true
        lazyLoad()
        loadData()
    }

    fun getStatusView(): MultipleStatusView? = mLayoutStatusView

    fun setStatusView(view: MultipleStatusView?) {
        mLayoutStatusView = view
    }

    fun showLoadingDialog() {
        // A fragment that is not attached has no context and gets no dialog.
        val context = context ?: return
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialog(context, "").also { it.show() }
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun hideLoadingDialog() = dismissLoadingDialog()

    override fun onDestroyView() {
        // The dialog closes together with the view, so it does not stay on screen for a page that
        // has gone.
        dismissLoadingDialog()
        super.onDestroyView()
    }
}
