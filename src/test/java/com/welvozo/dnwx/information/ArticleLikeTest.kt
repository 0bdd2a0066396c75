/*
 * Drives InformationPresenter with a recording view in place of a screen. The presenter's
 * callbacks land in the View's fields, and the test polls those fields while checking the article
 * row in the store. It likes the same article twice, then lists its category to see the new count
 * and the liked flag.
 */
package com.welvozo.dnwx.information

import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.InformationArticle
import com.welvozo.dnwx.bean.InformationTabBean
import com.welvozo.dnwx.ui.information.contract.ArticleListContract
import com.welvozo.dnwx.ui.information.mvp.presenter.InformationPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleLikeTest {

    /**
     * Keeps only what the presenter reports: the last message, the last error from either error
     * callback, and the last article list. The other callbacks do nothing.
     */
    private class View : ArticleListContract.View2 {
        var message: String? = null
        var error: String? = null
        var articles: List<InformationArticle>? = null
        override fun setLoadComplete() {}
        override fun setLoadMore(bean: List<InformationArticle>) {}
        override fun freshEmpty() {}
        override fun showMessage(msg: String) { message = msg }
        override fun showNotice(msg: String) {}
        override fun onRequestError(msg: String, errorCode: Int) { error = msg }
        override fun showError(msg: String, errorCode: Int) { error = msg }
        override fun showTabs(tabs: List<InformationTabBean>) {}
        override fun showArticles(articles: List<InformationArticle>) { this.articles = articles }
        override fun showLoading() {}
        override fun dismissLoading() {}
    }

    @Test
    fun likingAnArticleRaisesItsCountOnce() {
        StandIn.login()
        val article = StandIn.server.store.find("articles", "id", "ar1")
        val before = article["like_count"].asInt
        val view = View()
        val presenter = InformationPresenter().apply { attachView(view) }

        presenter.requestLike("ar1")
        // Waits for either outcome so that a failed like shows up as a non-null error instead of a
        // timeout.
        StandIn.until { view.message != null || view.error != null }
        assertEquals(null, view.error)
        assertEquals(before + 1, article["like_count"].asInt)

        // A second like must be refused with an error and leave the count at before + 1.
        presenter.requestLike("ar1")
        StandIn.until { view.error != null }
        assertEquals(before + 1, article["like_count"].asInt)

        // Requests page 1 of category ac1 with type 202, the same values InformationTest uses for
        // the channel page.
        presenter.requestPage(1, "ac1", "202")
        StandIn.until { view.articles != null }
        val shown = view.articles!!.first { it.article_id == "ar1" }
        assertEquals(before + 1, shown.like_count)
        assertTrue(shown.isLike)
    }
}
