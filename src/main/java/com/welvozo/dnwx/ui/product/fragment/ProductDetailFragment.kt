/*
 * Shows one product passed in as a serializable argument. It fills in the name, the description,
 * rich-text HTML content, the sale price and the struck-through original price, the validity
 * period and the total hours. It also lists recommended courses. initView reads the bundle and
 * fills the views. lazyLoad then asks the presenter for recommendations by the product's pid, and
 * these arrive in getRecommendCourse or showError. The other View2 callbacks have empty bodies
 * here.
 */
package com.welvozo.dnwx.ui.product.fragment

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductDetailBean
import com.welvozo.dnwx.product.contract.ProductDetailContract
import com.welvozo.dnwx.ui.home.activity.ProductClassIfyActivity
import com.welvozo.dnwx.ui.home.adapter.RecommendCourseAdapter
import com.welvozo.dnwx.ui.product.activity.ProductDetailActivity
import com.welvozo.dnwx.ui.product.mvp.presenter.ProductDetailPresenter
import com.app.utils.HtmlUtils
import com.zzhoujay.richtext.CacheType
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import kotlinx.android.synthetic.main.fragment_product_detail.*

class ProductDetailFragment: BaseFragment(), ProductDetailContract.View2 {

    override fun showProductDetail(bean: ProductDetailBean, time: Long) {
    }

    override fun dismissLoading() {

    }

    override fun showCartCount(count: Int) {

    }

    override fun getRecommendCourse(bean: List<RecommendCourseBean>) {
       // An empty result shows the empty state and keeps any items already present. A non-empty
       // result replaces the shared list in place and then refreshes the adapter.
       if (bean.isEmpty()){
           mLayoutStatusView?.showEmpty()
       }else {
           recommendCourses.clear()
           recommendCourses.addAll(bean)
           mRecommendCourseAdapter.notifyDataSetChanged()
       }
    }

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 shows the no-network view with no toast. Other codes show the error view and
        // toast msg.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        }else {
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }
    }
    @SuppressLint("SetTextI18n")
    override fun initView() {
        // If "DATA" is absent, productBean stays null and each ?. read below gives null.
        if (arguments?.getSerializable("DATA") != null){
            productBean = arguments?.getSerializable("DATA")as ProductDetailBean
        }
        presenter.attachView(this)
        mLayoutStatusView = multiple

        rl_recommend.layoutManager = LinearLayoutManager(context)
        rl_recommend.adapter = mRecommendCourseAdapter
        tv_product_name.text = productBean?.name
        tv_product_introduce.text = productBean?.desc
        // Null content becomes "". The HTML goes through HtmlUtils.removeEmptySizeAttrs and is
        // then rendered by RichText into tv_content, with all caching on and images scaled fit_xy.
        RichText.from(HtmlUtils.removeEmptySizeAttrs(productBean?.content?:""))
            .singleLoad(false)
            .showBorder(false)
            .autoFix(true)
            .resetSize(true)
            .cache(CacheType.all)
            .scaleType(ImageHolder.ScaleType.fit_xy)
            .into(tv_content)
        tv_product_sprice.text = "￥${productBean?.sprice}"
        tv_product_price.text = "￥${productBean?.oprice}"
        // Strikes through the original price, which distinguishes it from the sale price shown
        // above.
        tv_product_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        // When indate_type is 1, the validity is shown as a count of days, so expire_days 30 gives
        // "有效期：30天". Any other value shows expire_time instead.
        tv_product_limit.text = if (productBean?.indate_type == 1) "有效期：${productBean?.expire_days}天"
        else "有效期：${productBean?.expire_time}"

        tv_product_time.text= "总课时：${productBean?.total_hour}小时"
    }

    override fun initEvent() {
        btn_send_more.setOnClickListener {
            // Opens the course category screen with the "boutique_course" key.
            ProductClassIfyActivity.launch(context, "boutique_course")
        }
        // Tapping a recommended course opens a new product detail screen for that item.
        mRecommendCourseAdapter.onItemClick = {
           ProductDetailActivity.launch(context,it)
        }
    }


    override fun  getLayoutId() = R.layout.fragment_product_detail

    private var productBean:ProductDetailBean? = null
    // The adapter holds this same list instance, so it must be changed in place and never
    // reassigned.
    private val recommendCourses = ArrayList<RecommendCourseBean>()
    private val mRecommendCourseAdapter:RecommendCourseAdapter by lazy {
        RecommendCourseAdapter(context, recommendCourses)
    }

    private val presenter by lazy {ProductDetailPresenter()}
    override fun onCartUpdated() {

    }

    override fun onCancelCollectSuccess() {
    }

    override fun lazyLoad() {
        // A missing product or pid sends "" as the id.
        presenter.requestRecommendCourse(productBean?.pid?:"")

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showLoading() {

    }

    override fun showFavoriteAdded() {

    }

    override fun hideLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached in onDestroy, after initView attached it.
        presenter.detachView()
    }




    companion object {
        /**
         * Stores data under "DATA", the key initView reads back.
         */
        fun newInstance(data: ProductDetailBean): ProductDetailFragment{
            val fragment = ProductDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("DATA", data)
            fragment.arguments = bundle
            return fragment
        }
    }
}
