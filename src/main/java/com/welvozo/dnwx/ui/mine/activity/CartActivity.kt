/*
 * Runs the shopping cart screen: a list of cart items with a select-all box, a running total of
 * the selected prices, and an edit mode that swaps checkout for move-to-favorites and delete.
 * Button handlers gather the ids of the selected items into a JSON body and pass it to
 * CartPresenter. The presenter answers through the CartContract.View2 callbacks, which update the
 * list, show toasts and toggle the empty view. The presenter is attached in initData, each list
 * load starts in start(), and the presenter is detached in onDestroy.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CartBean
import com.welvozo.dnwx.ui.home.activity.ProductClassIfyActivity
import com.welvozo.dnwx.ui.mine.adapter.CartAdapter
import com.welvozo.dnwx.ui.mine.contract.CartContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.CartPresenter
import com.welvozo.dnwx.ui.order.activity.ConfirmOrderActivity
import kotlinx.android.synthetic.main.activity_cart.*
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

class CartActivity : BaseActivity(), CartContract.View2 {


    /**
     * Handed to CartAdapter when the adapter is created; showCartList clears and refills this same
     * list instead of assigning a new one.
     */
    private val cartItems = ArrayList<CartBean>()
    private val mAdapter: CartAdapter by lazy { CartAdapter(this, cartItems) }
    private val presenter: CartPresenter by lazy { CartPresenter() }

    override fun layoutId(): Int {
        return R.layout.activity_cart
    }

    override fun initData() {
        presenter.attachView(this)

        mLayoutStatusView = multiple
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        // 切换编辑模式：编辑时显示收藏和删除按钮，隐藏价格和结算
        titleRight.setOnClickListener {
            // The button label itself records the mode: exactly "编辑" enters edit mode, and any
            // other text switches back to normal mode.
            if (titleRight.text == "编辑") {
                titleRight.text = "完成"
                price_ly.visibility = View.GONE
                tv_settlement.visibility = View.GONE
                tv_collect.visibility = View.VISIBLE
                tv_delete.visibility = View.VISIBLE
            } else {
                titleRight.text = "编辑"
                price_ly.visibility = View.VISIBLE
                tv_settlement.visibility = View.VISIBLE
                tv_collect.visibility = View.GONE
                tv_delete.visibility = View.GONE
            }
        }
        // 选中状态变化时，同步全选框并重新计算已选商品的总价和数量
        mAdapter.selectListener = { isChecked ->
            check_All.isChecked=isChecked

            var totalPrice = BigDecimal(0)

            for (i in mAdapter.selectedItems) {
                // Prices are summed as BigDecimal so they stay exact, for example 10.004 + 0.001 =
                // 10.005, which setScale(2, ROUND_HALF_UP) below shows as ￥10.01.
                totalPrice = totalPrice.add(i.sprice)
            }

            tv_total_price.text = "￥" + totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP)

            tv_settlement.text = "结算(${mAdapter.selectedItems.size})"
        }

        // 点击全选框时全选或取消全选，并重新计算已选商品的总价
        check_All.setOnClickListener {
            var totalPrice = BigDecimal("0")
            // Selection is changed before the sum, so selectedItems already reflects the new
            // checkbox state when the total is computed.
            mAdapter.selectAll(check_All.isChecked)
            for (i in mAdapter.selectedItems) {
                totalPrice = totalPrice.add(i.sprice)
            }

            tv_total_price.text = "￥${totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP)}"
            tv_settlement.text = "结算(${mAdapter.selectedItems.size})"
        }

        tv_collect.setOnClickListener {
            // With nothing selected the tap does nothing, and no loading dialog is shown.
            if (mAdapter.selectedItems.isNotEmpty()) {
                showLoadingDialog()
                val params = arrayListOf<String>()
                for (ids in mAdapter.selectedItems) {
                    // Favorites and delete send each item's id, while checkout below sends pid
                    // instead.
                    params.add(ids.id)
                }
                val map = HashMap<String, Any>()
                // The request body looks like {"ids":["3","7"]}.
                map["ids"] = params
                presenter.requestMoveToFavorites(JsonUtils.encode(map))
            }
        }

        tv_delete.setOnClickListener {
            if (mAdapter.selectedItems.isNotEmpty()) {
                showLoadingDialog()
                val params = arrayListOf<String>()
                for (ids in mAdapter.selectedItems) {
                    params.add(ids.id)
                }

                val map = HashMap<String, Any>()
                map["ids"] = params
                // The reply arrives in showCartItemsDeleted or in showError, and dismissLoading
                // closes the dialog opened above.
                presenter.requestDeleteCartItems(JsonUtils.encode(map))

            }

        }

        tv_settlement.setOnClickListener {
            if (mAdapter.selectedItems.isNotEmpty()) {
                val courseIds = arrayListOf<String>()
                for (id in mAdapter.selectedItems){
                    // The order screen receives product pids, not cart ids.
                    courseIds.add(id.pid)
                }

                ConfirmOrderActivity.startWithProducts(this,courseIds)
            }

        }

        cart_empty_btn.setOnClickListener {
            // The empty-cart button opens the product listing with a fixed category key.
            ProductClassIfyActivity.launch(this,"boutique_course")
        }
    }

    override fun showCartItemsDeleted() {
        ToastUtils.showSuccess("删除成功")
        // The selected rows are removed locally and the list is not reloaded; if the cart becomes
        // empty, the title label goes back to "编辑" and the empty view is shown.
        mAdapter.removeData()
        if(mAdapter.data.isEmpty()){
            titleRight.text = "编辑"
            empty_view.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showCartList(bean: List<CartBean>) {
        titleRight.isEnabled = true
        // An empty result only shows the empty view, and cartItems is not cleared in this branch.
        if (bean.isEmpty()) {
            empty_view.visibility = View.VISIBLE
        } else {
            cartItems.clear()
            cartItems.addAll(bean)
            // Selection, the select-all box and the footer are all reset, so the totals match a
            // freshly loaded list.
            mAdapter.deselectAll()
            mAdapter.notifyDataSetChanged()

            check_All.isChecked=false
            tv_total_price.text="￥0.00"
            tv_settlement.text = "结算(${mAdapter.selectedItems.size})"
        }
    }

    override fun initToolBar() {
        titleName.text = "我的购物车"
        titleRight.text = "编辑"
        titleRight.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.config.init(this)
        StatusBarHelper.config.setToolbar(this, toolbar)
    }

    override fun initView() {
        rl_cart.layoutManager = LinearLayoutManager(this)
        rl_cart.adapter = mAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onRestart() {
        super.onRestart()
        // Returning to this screen, for example after checkout, reloads the cart from the server.
        start()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        // Hides the empty view on every load, so showCartList or the delete callbacks decide again
        // whether it should appear.
        empty_view.visibility = View.GONE
        dismissLoadingDialog()
    }

    override fun showError(msg: String, errorCode: Int) {

        // Error code ERROR_1004 shows the no-network layout without a toast, and any other code
        // shows the error layout with a toast.
        if (errorCode== ErrorCode.ERROR_1004)mLayoutStatusView?.showNoNetwork() else {
            mLayoutStatusView?.showError()
            ToastUtils.showError(msg)
        }
        // Edit stays disabled until the next successful showCartList enables it again.
        titleRight.isEnabled=false
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestCartList()
    }

    override fun showMovedToFavorites() {
        ToastUtils.showSuccess()
        mAdapter.removeData()
        if(mAdapter.data.isEmpty()){
            titleRight.text = "编辑"
            empty_view.visibility = View.VISIBLE
        }
    }

    override fun showLoading() {}

    companion object {
        fun launch(context: Context?) {
            // When context is null, nothing is started.
            context?.startActivity(Intent(context, CartActivity::class.java))
        }
    }
}
