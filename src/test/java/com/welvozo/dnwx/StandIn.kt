package com.welvozo.dnwx

import android.Manifest
import android.os.Looper
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.ui.login.remote.AppRequest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers
import server.StubServer

/** The backend stand-in for the tests, the app pointed at it before its clients are built. */
object StandIn {
    private val started: StubServer by lazy { StubServer.start() }

    /**
     * Robolectric gives test classes of another configuration their own class loader, hence their own StandIn and
     * server: each use points the app's clients still to be built at this loader's server. Each use also sets the
     * host up as a device has it, which Robolectric leaves out: INTERNET granted at install, and storage with room
     * (64 GB, 32 GB free), where its StatFs reports none until told.
     */
    val server: StubServer get() = started.also {
        System.setProperty("dnwx.server", it.url())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        ShadowStatFs.registerStats("/", 16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024)
    }

    /** Logs in with phone and password through the app's token call and keeps the tokens as LoginActivity does. */
    fun login(phone: String = "13800000000", password: String = "test_password") {
        server
        // the answer comes back on the main thread, so it is awaited off it while the main looper runs
        var answer: Result<com.welvozo.dnwx.bean.LoginBean>? = null
        Thread {
            answer = runCatching {
                AppRequest().requestToken("password", "AndroidClient", "YOUR_CLIENT_SECRET", phone, password, "").blockingGet().data
            }
        }.start()
        until { answer != null }
        val data = answer!!.getOrThrow()
        var accessToken by Preference("access_token", "")
        var refreshToken by Preference("refresh_token", "")
        accessToken = data.access_token
        refreshToken = data.refresh_token
    }

    /** The image code the server made for the screen's imageKey, once the screen has fetched its picture. */
    fun imageCode(screen: Any): String {
        var code: String? = null
        until { code = server.store.codes["img:" + ReflectionHelpers.getField<String>(screen, "imageKey")]; code != null }
        return code!!
    }

    /** Runs the main looper until done() holds, for work that comes back from the io threads. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
