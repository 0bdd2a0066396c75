package com.welletec.baselibs.base

/**
 * 控制页面 loading 框显示和关闭
 */
interface LoadingView {

    /**
     * 界面显示加载框
     */
    fun showLoading()

    /**
     * 界面关闭加载框
     */
    fun dismissLoading()

}
