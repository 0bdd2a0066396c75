/*
 * Drives InvitationDetailPresenter through like, unlike, follow and unfollow requests and checks
 * each outcome callback against the rows it leaves in the StandIn server store. The recording View
 * turns callbacks into string tags. run issues one request and waits for its tags. likes and
 * follows count the matching store rows, so each callback can be paired with its stored effect.
 * Login runs before each test, and JUnit builds a new instance for every test, so no two tests
 * share a view or presenter.
 */
package com.welvozo.dnwx.community

import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.ui.community.contract.InvitationDetailContract
import com.welvozo.dnwx.ui.community.mvp.presenter.InvitationDetailPresenter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommunityToggleTest {

    /** Records which success callback the presenter reached and the errors it showed. */
    class View : InvitationDetailContract.View2 {
        /**
         * Appended in call order; run reads only its size and last entry, so every tagged
         * callback, including "done", counts towards a wait.
         */
        val calls = mutableListOf<String>()
        override fun showLoading() {}
        override fun dismissLoading() { calls += "done" }
        override fun showFollowed() { calls += "followed" }
        override fun showDetail(bean: InvitationList?) {}
        override fun showDictionaries(dictionaries: List<DictionaryBean>) {}
        override fun showLikeCancelled() { calls += "unliked" }
        override fun showFollowCancelled() { calls += "unfollowed" }
        override fun showCollectCancelled() {}
        override fun showReported() {}
        override fun showPostDeleted() {}
        override fun showLiked() { calls += "liked" }
        override fun showCollected() {}
        override fun showCommentSubmitted() {}
        override fun showError(msg: String, errorCode: Int) { calls += "error" }
    }

    private val view = View()
    private val presenter = InvitationDetailPresenter().also { it.attachView(view) }
    private val store get() = StandIn.server.store

    @Before
    fun login() = StandIn.login()

    /**
     * Waits for two new tags, the "done" from dismissLoading and the outcome, and returns the last
     * one; the asserts rely on the outcome being recorded after "done".
     */
    private fun run(call: InvitationDetailPresenter.() -> Unit): String {
        val n = view.calls.size
        presenter.call()
        StandIn.until { view.calls.size > n + 1 }
        return view.calls.last()
    }

    /**
     * Builds a one-key JSON request body such as {"post_id":"p2"}.
     */
    private fun body(key: String, value: String) = JsonUtils.toJson(mapOf(key to value))
    private fun likes() = store.where("post_likes") { it.get("post_id")?.asString == "p2" }.size
    private fun follows() = store.where("student_follows") {
        it.get("student_id")?.asString == "u1" && it.get("target_id")?.asString == "u2"
    }.size

    @Test
    fun likeCountsOnceAndUnlikeTakesItBack() {
        assertEquals("liked", run { requestLike(body("post_id", "p2")) })
        assertEquals(1, likes())
        // A second like of the same post must be rejected without adding a row, and later a second
        // unlike must be rejected too.
        assertEquals("error", run { requestLike(body("post_id", "p2")) })
        assertEquals(1, likes())
        assertEquals("unliked", run { requestCancelLike(body("post_id", "p2")) })
        assertEquals(0, likes())
        assertEquals("error", run { requestCancelLike(body("post_id", "p2")) })
    }

    @Test
    fun followTogglesOnceEachWay() {
        // The store already holds one follow from u1 to u2, so the first follow request must fail
        // and leave the count at one.
        assertEquals(1, follows())
        assertEquals("error", run { requestFollow(body("id", "u2")) })
        assertEquals(1, follows())
        assertEquals("unfollowed", run { requestCancelFollow(body("id", "u2")) })
        assertEquals(0, follows())
        assertEquals("followed", run { requestFollow(body("id", "u2")) })
        assertEquals(1, follows())
    }
}
