/*
 * Exercises the cart and coupon screens as a dedicated user, uid, so its rows in StandIn.server's
 * store do not mix with other tests. setUp rebuilds that user's cart as p1, p3, p2 and logs in as
 * them, and the After method logs back in as the default user. open waits until the cart list
 * shows all three rows. check clicks the checkbox of the first visible row whose name starts with
 * a prefix, and fails if none does. Totals, settlement counts, store rows and started intents are
 * then read back after each click.
 */
package com.welvozo.dnwx.mine

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.home.activity.ProductClassIfyActivity
import com.welvozo.dnwx.ui.mine.activity.CartActivity
import com.welvozo.dnwx.ui.mine.activity.CouponActivity
import com.welvozo.dnwx.ui.mine.fragment.CouponFragment
import com.welvozo.dnwx.ui.order.activity.ConfirmOrderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Store

/** Cart: selection total, check-out list, move to favourites and batch delete, for a student of its own. */
@RunWith(RobolectricTestRunner::class)
class CartTest {
    private val uid = "um-cart"

    @Before
    fun setUp() {
        val store = StandIn.server.store
        // Adds the user only when missing, so repeated setUp runs do not duplicate it.
        if (store.find("users", "id", uid) == null)
            store.insert("users", Store.obj("id", uid, "phone", "13700000101", "password", "cart_pw1", "nickname", "购物车学员"))
        // Every earlier cart row of this user is removed before the three are inserted. Each test
        // therefore starts from the same cart in the order p1, p3, p2, which is the order cartOf
        // reports.
        for (c in store.where("carts") { it["user_id"]?.asString == uid }) store.remove("carts", c)
        for (p in listOf("p1", "p3", "p2"))
            store.insert("carts", Store.obj("user_id", uid, "product_id", p, "qty", "1", "time", "2026-12-13 10:00:00"))
        StandIn.login("13700000101", "cart_pw1")
    }

    @After
    fun back() = StandIn.login()

    /**
     * Product ids of this user's cart rows, in store order.
     */
    private fun cartOf() = StandIn.server.store.where("carts") { it["user_id"]?.asString == uid }.map { it["product_id"].asString }

    private fun open(): Pair<CartActivity, RecyclerView> {
        val screen = Robolectric.buildActivity(CartActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rl_cart)
        // The list is filled by a request, so the helper waits for the three rows before
        // returning.
        StandIn.until { list.childCount == 3 }
        return screen to list
    }

    private fun RecyclerView.check(name: String) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))   // rows rebound as on a device
        for (i in 0 until childCount) {
            val row = getChildAt(i)
            if (row.findViewById<TextView>(R.id.tv_course_name).text.toString().startsWith(name)) {
                row.findViewById<CheckBox>(R.id.checkBox).performClick()
                return
            }
        }
        // error throws IllegalStateException, so a renamed or missing row fails the test here.
        error("no row $name")
    }

    @Test
    fun selectionSumsThePricesAndChecksOutTheChosenProducts() {
        val (screen, list) = open()
        val total = screen.findViewById<TextView>(R.id.tv_total_price)
        val settle = screen.findViewById<TextView>(R.id.tv_settlement)
        val all = screen.findViewById<CheckBox>(R.id.check_All)
        // The total is the sum of the checked prices: 1980.00 + 399.00 = 2379.00 with two rows
        // chosen, adding 1280.00 gives 3659.00, and unchecking the 1980.00 row leaves 1679.00.
        list.check("2027成人高考")   // 1980.00
        list.check("高等数学")       // 399.00
        assertEquals("￥2379.00", total.text.toString())
        assertEquals("结算(2)", settle.text.toString())
        assertFalse(all.isChecked)
        // Checking the last unchecked row by hand must also tick the select-all box, and
        // unchecking any row must clear it again.
        list.check("自学考试")       // 1280.00: every row chosen
        assertTrue(all.isChecked)
        assertEquals("￥3659.00", total.text.toString())
        list.check("2027成人高考")
        assertFalse(all.isChecked)
        assertEquals("￥1679.00", total.text.toString())

        // Select-all toggles every row: the first click chooses all three, and the second clears
        // them, bringing the total to 0.00.
        all.performClick()
        assertEquals("￥3659.00", total.text.toString())
        all.performClick()
        assertEquals("￥0.00", total.text.toString())
        assertEquals("结算(0)", settle.text.toString())
        // With nothing chosen, settlement starts no activity.
        settle.performClick()
        assertEquals(null, shadowOf(screen).nextStartedActivity)

        list.check("高等数学")
        list.check("2027成人高考")
        settle.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ConfirmOrderActivity::class.java.name, next.component?.className)
        // Only the checked products are passed on, in the ProductIds string list, and they are
        // compared as a set so their order does not matter.
        assertEquals(setOf("p1", "p3"), next.getStringArrayListExtra("ProductIds")!!.toSet())
    }

    @Test
    fun deleteAndMoveToFavouritesSendOnlyTheSelectedRows() {
        val (screen, list) = open()
        val title = screen.findViewById<TextView>(R.id.titleRight)
        // The right title switches to edit mode: its text changes, the delete button shows and
        // settlement hides.
        title.performClick()
        assertEquals("完成", title.text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_delete).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_settlement).visibility)

        screen.findViewById<View>(R.id.tv_delete).performClick()   // nothing chosen: nothing sent
        list.check("2027成人高考")
        screen.findViewById<View>(R.id.tv_delete).performClick()
        // The row disappears only after the server answers and the list reloads, so the test waits
        // for two rows before reading the store.
        StandIn.until { list.childCount == 2 }
        assertEquals(listOf("p3", "p2"), cartOf())
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())

        list.check("高等数学")
        // Moving to favourites removes p3 from the cart and adds a product_collects row for this
        // user.
        screen.findViewById<View>(R.id.tv_collect).performClick()
        StandIn.until { list.childCount == 1 }
        assertEquals(listOf("p2"), cartOf())
        val collected = StandIn.server.store.where("product_collects") { it["user_id"]?.asString == uid }
        assertEquals(listOf("p3"), collected.map { it["product_id"].asString })
    }

    @Test
    fun couponsAreSortedByStateAndAnUnusedOneLeadsToItsProducts() {
        val store = StandIn.server.store
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // A timestamp the given number of whole days from now, computed as days times 86,400,000
        // ms, so at(2) is two days ahead and at(-1) is one day back.
        fun at(days: Int) = fmt.format(java.util.Date(System.currentTimeMillis() + days * 86_400_000L))
        // This user's coupon links are cleared so each run sees exactly the four below.
        for (sc in store.where("student_coupons") { it["user_id"]?.asString == uid }) store.remove("student_coupons", sc)
        // MSOON ends in two days and MLATER in thirty, both unused; MOLD ended a day ago; MUSED
        // has state 1. A coupon row is added only when its code is missing, while the per-user
        // link is inserted on every run.
        for ((code, end, state) in listOf(Triple("MSOON", at(2), 0), Triple("MLATER", at(30), 0), Triple("MOLD", at(-1), 0), Triple("MUSED", at(30), 1))) {
            if (store.find("coupons", "code", code) == null)
                store.insert("coupons", Store.obj("id", "cp-$code", "name", code, "type", 1, "range", 1, "limit", "0", "reduce_amount", "10",
                    "reduce_discount", "", "start_time", at(-10), "end_time", end, "code", code))
            store.insert("student_coupons", Store.obj("user_id", uid, "coupon_id", "cp-$code", "state", state))
        }
        val screen = Robolectric.buildActivity(CouponActivity::class.java).setup().get()
        // Finds the CouponFragment whose State argument equals state and returns its list.
        fun page(state: Int) = screen.supportFragmentManager.fragments.filterIsInstance<CouponFragment>()
            .first { it.requireArguments().getInt("State") == state }.requireView().findViewById<RecyclerView>(R.id.rl_coupon)
        fun names(state: Int) = page(state).let { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.tv_coupon_explain).text.toString() } }
        // The unused page loads at start and must show only the two unexpired unused coupons.
        StandIn.until { names(0).size == 2 }
        val tabs = screen.findViewById<com.google.android.material.tabs.TabLayout>(R.id.coupon_tab)
        // The tab index is also used as the State value when looking up each page.
        for ((tab, name) in listOf(1 to "MUSED", 3 to "MOLD")) {   // each page loads when its tab is chosen
            tabs.getTabAt(tab)!!.select()
            StandIn.until { names(tab).isNotEmpty() }
            assertEquals(listOf(name), names(tab))
        }
        val unused = page(0)
        val soon = (0 until unused.childCount).map { unused.getChildAt(it) }.associateBy { it.findViewById<TextView>(R.id.tv_coupon_explain).text.toString() }
        // The state image shows on the coupon ending within two days and not on the one ending in
        // thirty.
        assertEquals(View.VISIBLE, soon.getValue("MSOON").findViewById<View>(R.id.coupon_state_img).visibility)
        assertEquals(View.GONE, soon.getValue("MLATER").findViewById<View>(R.id.coupon_state_img).visibility)

        page(1).getChildAt(0).performClick()   // a used coupon leads nowhere
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        // An unused coupon opens ProductClassIfyActivity with its code as CouponCode.
        soon.getValue("MSOON").performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ProductClassIfyActivity::class.java.name, next.component?.className)
        assertEquals("MSOON", next.getStringExtra("CouponCode"))
    }
}
