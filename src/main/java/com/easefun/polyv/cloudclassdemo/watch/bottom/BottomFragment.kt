/*
 * Bottom panel for a course being watched. initView reads the course id, node id and collect flag
 * from the fragment arguments and sets the collect toggle from that flag. Taps on the toggle and
 * on the evaluate label go to BottomPresenter, and its results come back through the View2
 * callbacks as toasts. The presenter is attached in initView and detached in onDestroy.
 */
package com.easefun.polyv.cloudclassdemo.watch.bottom

import android.app.Activity
import android.view.Gravity

import com.welletec.baselibs.showToast
import com.welletec.baselibs.base.BaseFragment
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.view.EvaluatePopup
import com.easefun.polyv.cloudclassdemo.watch.bottom.mvp.contract.BottomContract
import com.easefun.polyv.cloudclassdemo.watch.bottom.mvp.presenter.BottomPresenter
import kotlinx.android.synthetic.main.layout_play_bottom.*

/**
 * 当前类作用:底部fragment
 */
class BottomFragment : BaseFragment(), BottomContract.View2 {
    private var evaluatePopup: EvaluatePopup? = null
    private var collected: Boolean = false


    // Created on first access, which is the attachView call in initView.
    private val presenter:BottomPresenter by lazy { BottomPresenter() }

    private var courseId:String = ""

    private var nodeId:String = ""

    override fun getLayoutId(): Int {
       return R.layout.layout_play_bottom
    }

    override fun initEvent() {
        btn_collect.setOnClickListener {
            if (!btn_collect.isChecked){
                presenter.subscribeCourse(courseId)
            }else{
                presenter.unsubscribeCourse(courseId)
            }
        }
        tv_evaluate.setOnClickListener {
            if(evaluatePopup != null) {
                evaluatePopup!!.show(parentLayout, Gravity.BOTTOM, 0, 0)
            }
            // The submit listener is set again on every tap, and it passes the nodeId read in
            // initView.
            evaluatePopup?.onSubmitListener={ msg, score ->
                presenter.submitEvaluation(nodeId,msg,score)
            }
        }
    }




    override fun initView() {
        presenter.attachView(this)
        // Missing arguments fall back to an empty id and to false for the collect flag.
        courseId = arguments?.getString("course_id") ?: ""
        nodeId = arguments?.getString("node_id") ?: ""
        collected = arguments?.getBoolean("collect", false) ?: false
        // Casts the context to Activity, so hosting this fragment outside an Activity would throw
        // ClassCastException.
        evaluatePopup = EvaluatePopup.create(context as Activity)
        btn_collect.isChecked = collected
    }

    override fun onCollectSuccess(msg: String) {
        showToast("操作成功")
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
    override fun onError(msg: String, code: Int) {
       showToast(msg)
    }

    override fun onEvaluateSuccess(msg: String) {
        showToast("评价成功")
    }

    override fun onSuccess(msg: String) {
       showToast("操作成功")
    }

    // The loading and empty-state callbacks do nothing here.
    override fun showLoading() {


    }

    override fun hideLoading() {

    }

    override fun showEmpty() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
