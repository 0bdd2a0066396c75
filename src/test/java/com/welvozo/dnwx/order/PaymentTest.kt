/*
 * Covers paying for and viewing an order, and the product detail page. Before each test,
 * PaymentTest submits a fresh p2 order through NetAppProvider.requestService and removes it
 * afterwards, so rows and counts are checked against an order the test owns. started() waits for
 * the next activity Intent the application recorded and consumes it, so one screen's click can be
 * followed into the next screen built from that Intent. ProductDetailTest opens a product with
 * open(), which waits until the cart badge matches u1's cart rows and a price is shown; it then
 * checks tabs, cart and collect against the store.
 */
package com.welvozo.dnwx.order

import android.content.Intent
import android.view.View
import android.widget.*
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.SubmitOrderBean
import com.welvozo.dnwx.net.NetAppProvider
import com.welvozo.dnwx.ui.order.activity.OrderActivity
import com.welvozo.dnwx.ui.order.activity.OrderDetailActivity
import com.welvozo.dnwx.ui.order.activity.PaymentOrderActivity
import com.welvozo.dnwx.ui.order.activity.PaymentStateActivity
import com.welvozo.dnwx.ui.product.activity.ProductDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

/** Pay (billing stand-in answers unpaid), order list by state, order detail. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    /**
     * A getter, so every use reads StandIn.server.store at that moment rather than a value
     * captured when the test object is built.
     */
    private val store get() = StandIn.server.store
    private lateinit var order: SubmitOrderBean

    @Before
    fun submit() {
        StandIn.login()
        // blockingGet makes the submit finish before any test step, so order already holds the new
        // order's id and number.
        order = NetAppProvider.requestService.submitOrder(JsonUtils.encode(hashMapOf("ids" to listOf("p2"), "memo" to "")))
            .blockingGet().data
    }

    @After
    fun drop() { store.remove("orders", store.find("orders", "id", order.order_id)) }

    /**
     * peekNextStartedActivity waits without consuming, and nextStartedActivity then consumes. Each
     * call therefore returns the next Intent in order, and a later call sees the one after it.
     */
    private fun started(): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.until { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity
    }

    @Test
    fun orderListCountsByStateAndOpensTheDetail() {
        // The expected tab text comes from the store: u1's orders in state 0. The check holds
        // however many unpaid orders earlier tests left; with 3 such rows the second tab must read
        // 待付款(3).
        val waiting = store.where("orders") { it["user_id"]?.asString == "u1" && it["state"]?.asInt == 0 }.size
        val screen = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val tabs = screen.findViewById<TabLayout>(R.id.order_tab)
        StandIn.until { tabs.getTabAt(1)?.text == "待付款($waiting)" }
        // The order list lives in the screen's first fragment. The row is found by its shown order
        // number, because other orders can sit above it.
        val list = screen.supportFragmentManager.fragments.first().requireView().findViewById<RecyclerView>(R.id.rl_order)
        StandIn.until { list.childCount > 0 }
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_order_code).text == "订单编号：" + order.order_no }
        assertEquals("待付款", row.findViewById<TextView>(R.id.tv_order_state).text)
        row.performClick()
        val intent = started()
        assertEquals(OrderDetailActivity::class.java.name, intent.component?.className)
        // The detail screen receives the order id under the extra ID.
        assertEquals(order.order_id, intent.getStringExtra("ID"))
    }

    @Test
    fun payingFromTheDetailAnswersUnpaidThenTheDetailCancelsWithAReason() {
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("ID", order.order_id)).setup().get()
        // Waits for the state text so the detail has loaded before its order number is read.
        StandIn.until { detail.findViewById<TextView>(R.id.tv_order_state).text == "待付款" }
        assertEquals(order.order_no, detail.findViewById<TextView>(R.id.tv_order_code).text)
        detail.findViewById<View>(R.id.btn_play).performClick()
        val toPay = started()
        assertEquals(PaymentOrderActivity::class.java.name, toPay.component?.className)

        val pay = Robolectric.buildActivity(PaymentOrderActivity::class.java, toPay).setup().get()
        val ways = pay.findViewById<RadioGroup>(R.id.radio_group)
        // Two payment ways must be listed. Clicking pay before one is checked only shows a toast.
        StandIn.until { ways.childCount == 2 }
        pay.findViewById<View>(R.id.tv_payment).performClick()
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast())
        // 1301 and 1302 are the radio ids used as they stand. With the first, pay is refused by
        // toast and the screen stays open.
        ways.check(1301)
        pay.findViewById<View>(R.id.tv_payment).performClick()
        StandIn.until { ShadowToast.getTextOfLatestToast() == "尚未安装微信" }
        assertEquals(false, pay.isFinishing)
        // The second way opens PaymentStateActivity with PayType false. The order stays in state 0
        // but now carries pay_category 12.
        ways.check(1302)
        pay.findViewById<View>(R.id.tv_payment).performClick()
        val result = started()
        assertEquals(PaymentStateActivity::class.java.name, result.component?.className)
        assertEquals(false, result.getBooleanExtra("PayType", true))
        assertEquals(12, store.find("orders", "id", order.order_id)["pay_category"].asInt)
        assertEquals(0, store.find("orders", "id", order.order_id)["state"].asInt)

        // Built from the result Intent; with PayType false it shows the failure text and hides
        // btn_see_order.
        val state = Robolectric.buildActivity(PaymentStateActivity::class.java, result).setup().get()
        assertEquals("订单支付失败", state.findViewById<TextView>(R.id.tv_order_state).text)
        assertEquals(View.GONE, state.findViewById<View>(R.id.btn_see_order).visibility)

        // still unpaid: the detail cancels it, only once a reason is picked
        detail.findViewById<View>(R.id.btn_cancel).performClick()
        // The cancel click opens a popup window whose content view holds the reasons group and the
        // confirm button.
        val reasons = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Confirming with no reason checked gives a toast and changes nothing.
        reasons.findViewById<View>(R.id.btn_define_cancel).performClick()
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast())
        reasons.findViewById<RadioGroup>(R.id.radio_group).check(R.id.radioButton1)
        reasons.findViewById<View>(R.id.btn_define_cancel).performClick()
        // Once a reason is checked, the detail shows the cancelled text and the store order
        // reaches state 3, the same state OrderTest expects after a cancel.
        StandIn.until { detail.findViewById<TextView>(R.id.tv_order_state).text == "已取消" }
        assertEquals(3, store.find("orders", "id", order.order_id)["state"].asInt)
    }
}

/** Product pages, add to cart, collect. */
@RunWith(RobolectricTestRunner::class)
class ProductDetailTest {

    private val store get() = StandIn.server.store
    private lateinit var screen: ProductDetailActivity
    /**
     * Current text of a TextView on the screen, as a String, so it compares with plain strings.
     */
    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
    private fun open(id: String) {
        screen = Robolectric.buildActivity(ProductDetailActivity::class.java, Intent().putExtra("ID", id)).setup().get()
        // The wait ends only when both network answers have arrived. The badge must equal the
        // number of u1 cart rows, so 2 rows means the badge reads "2", and the sale price must
        // begin with ￥.
        StandIn.until { text(R.id.tv_cart_num) == "${store.where("carts") { it["user_id"]?.asString == "u1" }.size}" && text(R.id.tv_product_sprice).startsWith("￥") }
    }

    @Before
    fun login() = StandIn.login()

    /**
     * Clicks a tab, then waits until its list's adapter has at least one item. A missing list or
     * adapter counts as 0, so the wait also covers a tab view that does not exist yet.
     */
    private fun rows(tab: Int, list: Int): Int {
        screen.findViewById<View>(tab).performClick()
        StandIn.until { screen.findViewById<RecyclerView>(list)?.adapter?.itemCount ?: 0 > 0 }
        return screen.findViewById<RecyclerView>(list).adapter!!.itemCount
    }

    @Test
    fun pagesShowIntroOutlineReviewsAndGuide() {
        open("p1")
        // Outline and review counts come from the store for p1, while the guide list is fixed at 6
        // rows.
        assertEquals(store.where("courses") { it["product_id"]?.asString == "p1" }.size, rows(R.id.outline_tab, R.id.product_outline_rl))
        assertEquals(store.where("product_evaluations") { it["product_id"]?.asString == "p1" }.size, rows(R.id.comment_tab, R.id.rl_comment))
        assertEquals(6, rows(R.id.guide_tab, R.id.product_guide_rl))
        // Returning to the course tab must show the product name from the store.
        screen.findViewById<View>(R.id.course_tab).performClick()
        StandIn.until { screen.findViewById<TextView>(R.id.tv_product_name)?.text?.isNotEmpty() == true }
        assertEquals(store.find("products", "id", "p1")["name"].asString, text(R.id.tv_product_name))
    }

    @Test
    fun addingToTheCartRaisesTheBadgeOnceAndRefusesARepeat() {
        open("p4")
        val before = text(R.id.tv_cart_num).toInt()
        assertEquals(store.where("carts") { it["user_id"]?.asString == "u1" }.size, before)
        // The finally block deletes every p4 cart row, including the one added here, so the badge
        // matches the store in later runs.
        try {
            screen.findViewById<View>(R.id.btn_cart).performClick()
            StandIn.until { text(R.id.tv_cart_num) == "${before + 1}" }
            // A second add of the same product is refused by toast, and the badge stays at before
            // + 1. For example, 2 rows before gives a badge of 3 after both clicks.
            screen.findViewById<View>(R.id.btn_cart).performClick()
            StandIn.until { getTextOfLatestToast() == "该商品已在购物车中" }
            assertEquals("${before + 1}", text(R.id.tv_cart_num))
        } finally {
            store.where("carts") { it["product_id"]?.asString == "p4" }.forEach { store.remove("carts", it) }
        }
    }

    @Test
    fun collectAndUncollectChangeTheStore() {
        open("p4")
        // Counts u1's collect rows for p4. The box starts unchecked with 0 rows, holds 1 row after
        // the first click, and returns to 0 after the second.
        fun collected() = store.where("product_collects") { it["user_id"]?.asString == "u1" && it["product_id"]?.asString == "p4" }.size
        val box = screen.findViewById<CheckBox>(R.id.collect_cb)
        assertEquals(false, box.isChecked)
        box.performClick()
        StandIn.until { collected() == 1 && getTextOfLatestToast() == "收藏成功" }
        box.performClick()
        StandIn.until { collected() == 0 }
        assertEquals(false, box.isChecked)
    }
}
