package com.welvozo.dnwx

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.net.RequestClient
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.net.NetAppProvider
import com.welvozo.dnwx.ui.login.LoginActivity
import io.reactivex.Single
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import server.Req

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    interface Probe {
        @GET("api/app/probe/relogin")
        fun relogin(): Single<BaseBean<Any>>

        @FormUrlEncoded
        @POST("api/app/probe/broken")
        fun broken(@Field("password") password: String): Single<BaseBean<Any>>
    }

    private val probe get() = RequestClient.instance.getRetrofit().create(Probe::class.java)

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallRetried() {
        StandIn.login()
        val before by Preference("access_token", "")
        val first = before
        StandIn.server.store.expireTokens(false)
        val answer = NetAppProvider.requestService2.getAlertNotice().blockingGet()
        assertEquals(0, answer.code)
        val after by Preference("access_token", "")
        assertNotEquals(first, after)
        assertTrue(after.startsWith("Bearer "))
    }

    @Test
    fun bodyCode401OpensTheLoginScreen() {
        routeOnce("GET", "api/app/probe/relogin") { throw Req.Fail(401, "expired") }
        probe.relogin().blockingGet()
        StandIn.until { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }

    @Test
    fun httpErrorIsReportedWithSensitiveFieldsMasked() {
        routeOnce("POST", "api/app/probe/broken") { throw IllegalStateException("broken") }
        val logs = StandIn.server.store.list("client_logs")
        val count = logs.size()
        runCatching { probe.broken("secret-pass").blockingGet() }
        StandIn.until { logs.size() > count }
        val report = JSONObject(logs.get(logs.size() - 1).asJsonObject.get("content").asString)
        assertEquals("/v2.6/api/app/probe/broken", report.getString("url"))
        assertEquals("password=***", report.getString("body"))
    }

    private fun routeOnce(method: String, path: String, handler: (Req) -> Any) {
        runCatching { StandIn.server.route(method, path) { handler(it) } }
    }
}
