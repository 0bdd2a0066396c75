/*
 * Checks the information channel inside MainActivity and the article detail screen. The first test
 * finds the type-202 ContentFragment under InformationFragment. It compares its tabs and visible
 * rows with the article names in the store, then follows a row into InformationDetailActivity. The
 * second test toggles a collect and watches the JavaScript status that the web view receives. It
 * then tries the share popup, and finally repeats a collect with the access token cleared.
 */
package com.welvozo.dnwx.information

import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.information.InformationFragment
import com.welvozo.dnwx.ui.information.activity.InformationDetailActivity
import com.welvozo.dnwx.ui.information.fragment.ContentFragment
import com.welvozo.dnwx.ui.login.LoginActivity
import com.welvozo.dnwx.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InformationTest {

    private val store get() = StandIn.server.store
    /**
     * The expected titles come from the store, so the test follows whatever articles are seeded
     * for a category.
     */
    private fun names(category: String) =
        store.where("articles") { it["category_id"]?.asString == category }.map { it["name"].asString }.toSet()

    @Test
    fun channelPageListsItsCategoriesAndSwitchesArticlesByCategory() {
        StandIn.login()
        // newIntent with index 3 switches MainActivity to the tab that holds InformationFragment.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().newIntent(Intent().putExtra("index", 3))
        val main = controller.get()
        fun page() = main.supportFragmentManager.fragments.filterIsInstance<InformationFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.firstOrNull { it is ContentFragment && it.arguments?.getInt("Type") == 202 }?.view
        // Fragments attach through the main looper, so each poll advances it 50 ms before looking
        // for the page.
        StandIn.until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); page() != null }
        val page = page()!!
        val tabs = page.findViewById<RecyclerView>(R.id.subtitle_tabLayout)
        val list = page.findViewById<RecyclerView>(R.id.rl_information)
        // Only rows currently laid out as children are read, so the comparison covers visible
        // rows.
        fun shown() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.information_name).text.toString() }.toSet()
        StandIn.until { tabs.childCount == 2 && list.childCount > 0 }
        assertEquals(listOf("报考指南", "备考资料"), (0 until 2).map { tabs.getChildAt(it).findViewById<TextView>(R.id.tv_tab).text.toString() })
        assertEquals(names("ac1"), shown())
        tabs.getChildAt(1).performClick()
        // The second tab selects category ac2, and the list must then show exactly ac2's titles.
        StandIn.until { shown() == names("ac2") }
        list.getChildAt(0).performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(InformationDetailActivity::class.java.name, next.component?.className)
        // The first ac2 row opens the detail screen for article ar3.
        assertEquals("ar3", next.getStringExtra("ArticleId"))
        controller.destroy() // leaves the RxBus
    }

    @Test
    fun collectTogglesShareNeedsWeChatAndLoggedOutCollectAsksForLogin() {
        StandIn.login()
        fun collected() = store.where("article_collects") { it["user_id"]?.asString == "u1" && it["article_id"]?.asString == "ar2" }.size
        val screen = Robolectric.buildActivity(InformationDetailActivity::class.java, Intent().putExtra("ArticleId", "ar2")).setup().get()
        val web = shadowOf(screen.findViewById<WebView>(R.id.web_view))
        assertEquals(true, web.lastLoadedUrl.endsWith("article_id=ar2"))
        screen.addCollect("ar2")
        // Each addCollect toggles the state. The result is pushed to the page as a getSCStatus
        // call, with "true" after adding and "false" after removing.
        StandIn.until { web.lastLoadedUrl == "javascript:getSCStatus(\"true\")" }
        assertEquals(1, collected())
        screen.addCollect("ar2")
        StandIn.until { web.lastLoadedUrl == "javascript:getSCStatus(\"false\")" }
        assertEquals(0, collected())

        screen.findViewById<android.view.View>(R.id.imgRight).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<android.view.View>(R.id.btn_wx_pyq).performClick()
        // No WeChat is faked in this class, so the share button only shows the not-installed
        // toast.
        assertEquals("尚未安装微信", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        var token by Preference("access_token", "")
        // An empty access token counts as logged out for the next screen.
        token = ""
        val out = Robolectric.buildActivity(InformationDetailActivity::class.java, Intent().putExtra("ArticleId", "ar2")).setup().get()
        out.addCollect("ar2")
        // A logged-out collect opens LoginActivity and finishes the detail screen without writing
        // a collect row.
        assertEquals(LoginActivity::class.java.name, shadowOf(out).nextStartedActivity.component?.className)
        assertEquals(true, out.isFinishing)
        assertEquals(0, collected())
    }
}
