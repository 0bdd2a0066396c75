/*
 * Lists product categories and sends the chosen one on to a course screen. initData reads the
 * "Type" and "CouponCode" extras, and start requests either the free-course types or the general
 * type list. showProductTypes refills items in place for the adapter. A tap opens
 * FreeCourseActivity or CourseClassifyActivity and then finishes this screen. Only
 * CourseClassifyActivity receives the coupon code.
 */
package com.welvozo.dnwx.ui.home.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.ui.home.contract.ProductTypeContract
import com.welvozo.dnwx.ui.home.mvp.presenter.ProductClassIfyPresenter
import com.welvozo.dnwx.ui.practice.adapter.PracticeClassifyAdapter

/**
 *    @description: 产品分类
 */
class ProductClassIfyActivity : BaseActivity(), ProductTypeContract.ProductTypeView {
  /**
   * productType picks both the request in start and the target screen on a tap. A missing extra
   * gives "", which takes the non-free path.
   */
  private var productType = ""
  /**
   * Stays null when no coupon was given and is forwarded unchanged to CourseClassifyActivity.
   */
  private var couponCode: String? = null
  private val items = ArrayList<ProductTypeBean>()
  private val mAdapter: PracticeClassifyAdapter by lazy {
    PracticeClassifyAdapter(this, items)
  }

  override fun layoutId(): Int = R.layout.activity_practice_classify

  private val presenter: ProductClassIfyPresenter by lazy { ProductClassIfyPresenter() }

  override fun dismissLoading() {
    mLayoutStatusView?.showContent()
  }

  override fun showProductTypes(bean: List<ProductTypeBean>) {
    // An empty result keeps the old items. A non-empty one does not switch the status view to
    // content here; dismissLoading does that.
    if (bean.isNullOrEmpty()) mLayoutStatusView?.showEmpty() else {
      items.clear()
      items.addAll(bean)
      mAdapter.notifyDataSetChanged()
    }
  }

  override fun initData() {
    productType = intent.getStringExtra("Type") ?: ""
    couponCode = intent.getStringExtra("CouponCode")
    presenter.attachView(this)
  }

  override fun initEvent() {
    // pos indexes bean.children. The free path passes the whole children list with pos, while the
    // other path passes only the id at that index. For example, pos 1 sends bean.children[1].id.
    mAdapter.setClickListener { bean, pos ->
      mAdapter.notifyDataSetChanged()
      if (productType == FREE_COURSE_TYPE) {
        FreeCourseActivity.launch(this, bean.name, bean.children, pos)
      } else {
        CourseClassifyActivity.launch(this, bean.name, bean.id, bean.children[pos].id, couponCode)
      }
      // Finishing here means back from the course screen skips this classify screen.
      finish()
    }
  }

  override fun initToolBar() {
    val titleName: TextView = findViewById(R.id.titleName)
    titleName.text = "产品分类"
    val toolbar: Toolbar = findViewById(R.id.toolbar)
    toolbar.setNavigationOnClickListener {
      finish()
    }
    StatusBarHelper.config.setTranslucent(this)
    StatusBarHelper.config.fitToolbar(this, findViewById<Toolbar>(R.id.toolbar))
  }

  override fun initView() {
    // The status view is bound here, before start can show loading through it.
    mLayoutStatusView = findViewById(R.id.multiple)
    findViewById<RecyclerView>(R.id.classify_rl).layoutManager =
      LinearLayoutManager(this)
    findViewById<RecyclerView>(R.id.classify_rl).adapter = mAdapter
  }


  override fun onDestroy() {
    super.onDestroy()
    presenter.detachView()
  }


  override fun showError(msg: String, errorCode: Int) {
    // A 1004 error code shows the no-network view with no toast. Any other code shows the error
    // view and toasts msg.
    if (errorCode == ErrorCode.ERROR_1004)
      mLayoutStatusView?.showNoNetwork()
    else {
      mLayoutStatusView?.showError()
      ToastUtils.showToast(this, msg)
    }
  }

  override fun showLoading() {
    mLayoutStatusView?.showLoading()
  }

  override fun start() {
    // launch(ctx, FREE_COURSE_TYPE) leads to requestTypes. BOUTIQUE_COURSE_TYPE, or any other
    // value, leads to requestTypeList.
    if (productType == FREE_COURSE_TYPE)
      presenter.requestTypes()
    else
      presenter.requestTypeList()
  }

  companion object {
    const val FREE_COURSE_TYPE = "free_course"
    const val BOUTIQUE_COURSE_TYPE = "boutique_course"

    /**
     * With the default null couponCode, the extra holds null, so initData reads couponCode back as
     * null.
     */
    fun launch(context: Context?, type: String, couponCode: String? = null) {
      val intent = Intent(context, ProductClassIfyActivity::class.java)
      intent.putExtra("Type", type)
      intent.putExtra("CouponCode", couponCode)
      context?.startActivity(intent)
    }
  }
}
