/*
 * Exercises the order flow at two levels: the confirm screen end to end, and the confirm and list
 * presenters driven directly with recording views. Each test sends a JSON body built by body(),
 * waits until a view field is filled, then compares the field with the store. Login runs before
 * every test. The cancel test chains the submit result's order_id into the cancel request and into
 * a list reload.
 */
package com.welvozo.dnwx.order

import android.widget.TextView
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.OrderBean
import com.welvozo.dnwx.bean.OrderPreviewBean
import com.welvozo.dnwx.bean.OrderStateCount
import com.welvozo.dnwx.bean.SubmitOrderBean
import com.welvozo.dnwx.feature.order.mvp.contract.OrderConfirmContract
import com.welvozo.dnwx.feature.order.mvp.contract.OrderListContract
import com.welvozo.dnwx.ui.order.activity.ConfirmOrderActivity
import com.welvozo.dnwx.ui.order.activity.PaymentStateActivity
import com.welvozo.dnwx.ui.order.mvp.presenter.ConfirmOrderPresenter
import com.welvozo.dnwx.ui.order.mvp.presenter.OrderPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf


@RunWith(RobolectricTestRunner::class)
class OrderTest {

    /**
     * Keeps only the last preview, submit result and error message, and ignores the loading
     * callbacks. Tests set a field back to null before a second request, so the wait sees the new
     * answer and not the old one.
     */
    private class ConfirmView : OrderConfirmContract.OrderConfirmView {
        var preview: OrderPreviewBean? = null
        var submitted: SubmitOrderBean? = null
        var error: String? = null
        override fun showOrderPreview(preview: OrderPreviewBean) { this.preview = preview }
        override fun showSubmitResult(result: SubmitOrderBean) { submitted = result }
        override fun showError(msg: String, errorCode: Int) { error = msg }
        override fun showLoading() {}
        override fun dismissLoading() {}
    }

    /**
     * showOrder and showOrderUpdate both write to orders, so a wait on orders is met by either a
     * load or an update.
     */
    private class ListView : OrderListContract.OrderListView {
        var orders: OrderBean? = null
        var cancelled = false
        var error: String? = null
        override fun showOrder(order: OrderBean) { orders = order }
        override fun showOrderStateCount(stateCount: OrderStateCount?) {}
        override fun showOrderUpdate(order: OrderBean) { orders = order }
        override fun showOrderCancelled() { cancelled = true }
        override fun setLoadComplete() {}
        override fun showError(msg: String, errorCode: Int) { error = msg }
        override fun showLoading() {}
        override fun dismissLoading() {}
    }

    @Before
    fun login() = StandIn.login()

    /**
     * Puts the pairs into a HashMap and encodes it with JsonUtils. For example, body("ids" to
     * listOf("p1")) yields one key holding a one-element list.
     */
    private fun body(vararg pairs: Pair<String, Any>) = JsonUtils.encode(hashMapOf(*pairs))

    @Test
    fun freeOrderGoesStraightToThePaidResult() {
        val screen = Robolectric.buildActivity(ConfirmOrderActivity::class.java,
            android.content.Intent().putStringArrayListExtra("ProductIds", arrayListOf("p4"))).setup().get()
        // Submit is clicked only after the real amount for p4 shows 0.00. A zero-amount order
        // opens PaymentStateActivity directly, without a payment screen.
        StandIn.until { screen.findViewById<TextView>(R.id.tv_real_money).text.contains("0.00") }
        screen.findViewById<TextView>(R.id.tv_submit_order).performClick()
        val app = shadowOf(screen.application)
        StandIn.until { app.peekNextStartedActivity() != null }
        assertEquals(PaymentStateActivity::class.java.name, app.nextStartedActivity.component?.className)
        // Takes the last order whose first item is p4, since earlier runs can leave other p4
        // orders; its state must be 1.
        val order = StandIn.server.store.list("orders").map { it.asJsonObject }
            .last { it["items"].asJsonArray[0].asJsonObject["product_id"].asString == "p4" }
        assertEquals(1, order["state"].asInt)
    }

    @Test
    fun couponInThePreviewLowersTheAmount() {
        val view = ConfirmView()
        val presenter = ConfirmOrderPresenter().apply { attachView(view) }
        presenter.previewOrder(body("ids" to listOf("p1")))
        StandIn.until { view.preview != null }
        // Worked numbers: p1 alone previews at 1980.00, and with coupon CK100 the coupon amount is
        // 100.00, giving a real amount of 1980.00 − 100.00 = 1880.00.
        assertEquals("1980.00", view.preview!!.real_money)
        // Cleared so that the second wait is met only by the coupon preview.
        view.preview = null
        presenter.previewOrder(body("ids" to listOf("p1"), "coupon_code" to "CK100"))
        StandIn.until { view.preview != null }
        assertEquals("100.00", view.preview!!.coupon_money)
        assertEquals("1880.00", view.preview!!.real_money)
    }

    @Test
    fun cancellingAnOrderChangesItsState() {
        val confirm = ConfirmView()
        // A fresh p3 order is submitted first, so the cancel acts on an order this test created.
        ConfirmOrderPresenter().apply { attachView(confirm) }.submitOrder(body("ids" to listOf("p3"), "memo" to ""))
        StandIn.until { confirm.submitted != null }
        val id = confirm.submitted!!.order_id

        val view = ListView()
        val presenter = OrderPresenter().apply { attachView(view) }
        presenter.requestCancelOrder(body("order_id" to id, "remark" to "不想买了"))
        // Waits for either outcome, so a refusal fails the assert instead of leaving the wait
        // unmet.
        StandIn.until { view.cancelled || view.error != null }
        assertTrue(view.cancelled)
        assertEquals(3, StandIn.server.store.find("orders", "id", id)["state"].asInt)

        // After the cancel, the list loaded by loadOrders(3, 1) must contain the order with state
        // 3.
        presenter.loadOrders(3, 1)
        StandIn.until { view.orders != null }
        assertTrue(view.orders!!.orders!!.any { it.order_id == id && it.state == 3 })

        view.error = null
        // A second cancel of the same order is refused with an error. view.error was cleared just
        // before, so the earlier value cannot end the wait.
        presenter.requestCancelOrder(body("order_id" to id, "remark" to ""))
        StandIn.until { view.error != null }
        assertEquals("该订单不能取消", view.error)
    }
}
