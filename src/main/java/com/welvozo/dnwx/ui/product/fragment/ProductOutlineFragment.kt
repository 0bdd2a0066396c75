/*
 * Shows one course's outline and decides what happens when a lesson node is tapped. newInstance
 * stores the course id in the arguments, and initView reads it, attaches the presenter and binds
 * the adapter. lazyLoad asks the presenter for the outline, and the result comes back through the
 * View2 callbacks showOutlines, showError and dismissLoading. A tap needs a stored access token,
 * otherwise login opens. With a token, course_type and preview_type decide whether the host
 * ProductDetailActivity plays the node, a time toast appears, or a purchase tip is offered.
 * onDestroy detaches the presenter and releases the launcher's login manager.
 */
package com.welvozo.dnwx.ui.product.fragment

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.product.contract.CourseOutlineContract
import com.welvozo.dnwx.bean.CourseList
import com.welvozo.dnwx.bean.NodeList
import com.welvozo.dnwx.bean.ProductOutlineBean
import com.welvozo.dnwx.ui.login.LoginActivity
import com.welvozo.dnwx.ui.order.activity.ConfirmOrderActivity
import com.welvozo.dnwx.ui.product.activity.ProductDetailActivity
import com.welvozo.dnwx.ui.product.adapter.OutlineAdapter
import com.welvozo.dnwx.ui.product.mvp.presenter.ProductOutlinePresenter
import com.app.utils.CourseLauncher
import com.welvozo.dnwx.view.dialog.ProductBuyTipDialog

/**
 * @description : 课程大纲
 */
class ProductOutlineFragment : BaseFragment(),CourseOutlineContract.View2 {

    companion object {
        fun newInstance(id: String): ProductOutlineFragment {
            val fragment = ProductOutlineFragment()
            val bundle = Bundle()
            // The "ID" key must match the one read in initView.
            bundle.putString("ID", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Empty until initView reads the arguments, and stays empty when no id was passed.
     */
    private var courseId: String = ""

    /**
     * Shared with the adapter by reference, so showOutlines replaces its contents in place rather
     * than assigning a new list.
     */
    private val outlines = ArrayList<ProductOutlineBean>()
    private val mAdapter by lazy {
        OutlineAdapter(context, outlines)
    }
    private val presenter by lazy {
        ProductOutlinePresenter()
    }
    /**
     * Read through Preference under "access_token" with an empty default. An empty value is
     * treated as logged out when a node is tapped.
     */
    private var accessToken: String by Preference("access_token", "")
    private val tipMessage = "该功能仅供已购学员享有，立即去抢购体验吧！\n如您已购买，请在个人中心里学习~"

    override fun getLayoutId() = R.layout.fragment_product_outline

    override fun initView() {
        courseId = arguments?.getString("ID") ?: ""
        // Attached here so that the presenter results requested in lazyLoad reach this fragment.
        presenter.attachView(this)
        mLayoutStatusView = requireView().findViewById(R.id.multiple)
        requireView().findViewById<RecyclerView>(R.id.product_outline_rl).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.product_outline_rl).adapter = mAdapter
    }

    override fun initEvent() {
        // The callback gets the tapped outline entry and the tapped node. For course types 0, 2
        // and 3 with preview_type 0, only the first node of the first directory plays. For
        // example, tapping the second node of that directory fails the equality check and shows
        // the purchase tip instead.
        mAdapter.onItemClick = { data: ProductOutlineBean, bean ->
            if (accessToken.isNotEmpty()) {
                // The host activity must be a ProductDetailActivity, because playCourse is called
                // on it.
                with(activity as ProductDetailActivity) {
                    when (data.course_type) {
                        0 -> {
                            if (data.preview_type == 0) {
                                // The casts and the [0] lookups assume the first directory holds
                                // at least one node.
                                if (bean == ((data.directory_list[0] as CourseList).node_list[0] as NodeList)) {
                                    playCourse(
                                        bean.vid,
                                        bean.node_id,
                                        data.preview_type
                                    )
                                } else {
                                    onTipDialog()
                                }
                            } else if (!bean.vid.isNullOrEmpty()) {
                                playCourse(
                                    bean.vid,
                                    bean.node_id,
                                    data.preview_type
                                )
                            } else {
                                // 只显示结束时间的时分秒部分
                                ToastUtils.showMessage("直播时间：${bean.startTime}~${bean.endTime.substring(11, bean.endTime.length)}")
                            }
                        }
                        // Type 1 never plays anything and only reports the in-person start time.
                        1 -> {
                            ToastUtils.showMessage("线下授课时间：${bean.startTime}")
                        }
                        // Same as type 0, except that the non-zero preview branch plays without
                        // checking whether vid is empty.
                        2 -> {
                            if (data.preview_type == 0) {
                                if (bean == ((data.directory_list[0] as CourseList).node_list[0] as NodeList)) {
                                    playCourse(
                                        bean.vid,
                                        bean.node_id,
                                        data.preview_type
                                    )
                                } else {
                                    onTipDialog()
                                }
                            } else {
                                playCourse(
                                    bean.vid,
                                    bean.node_id,
                                    data.preview_type
                                )
                            }
                        }
                        3 -> {
                            if (data.preview_type == 0) {
                                if (bean == ((data.directory_list[0] as CourseList).node_list[0] as NodeList)) {
                                    playCourse(
                                        bean.vid,
                                        bean.node_id,
                                        data.preview_type
                                    )
                                } else {
                                    onTipDialog()
                                }
                            } else {
                                playCourse(
                                    bean.vid,
                                    bean.node_id,
                                    data.preview_type
                                )
                            }
                        }
                    }
                }
            } else {
                // Without a token, every tap goes to login, whatever the course type.
                LoginActivity.start(context)
            }
        }
    }

    private fun onTipDialog() {
        // Confirming the dialog opens order confirmation with this course id as the only product.
        ProductBuyTipDialog.show(childFragmentManager, tipMessage).callback = {
            ConfirmOrderActivity.startWithProducts(context, arrayListOf(courseId))
        }
    }

    override fun lazyLoad() {
        // The loading placeholder stays up until dismissLoading or an error or empty state
        // replaces it.
        mLayoutStatusView?.showLoading()
        presenter.loadOutlines(courseId)
    }

    override fun showLoading() = Unit

    override fun dismissLoading() {
        dismissLoadingDialog()
        // Closes any loading dialog and reveals the list, whether or not rows arrived.
        mLayoutStatusView?.showContent()
    }

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 shows the no-network screen with no toast. Every other code shows the error
        // screen and toasts the message.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showMessage(msg)
        }
    }

    override fun showOutlines(list: List<ProductOutlineBean>?) {
        // Only null shows the empty state. A non-null empty list leaves the content view with zero
        // rows.
        if (list == null) {
            mLayoutStatusView?.showEmpty()
        } else {
            this.outlines.clear()
            this.outlines.addAll(list)
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun showCourseDetail(bean: CourseDetailBean?, id: Long) {
        // Opening the course is passed to CourseLauncher with this fragment as the host.
        CourseLauncher.openCourse(this, bean, id)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached after super.onDestroy so that later presenter results no longer reach this
        // destroyed view.
        presenter.detachView()
        CourseLauncher.releaseLoginManager()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so that CourseLauncher can continue a flow that waited on a permission request
        // made from this fragment.
        CourseLauncher.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
