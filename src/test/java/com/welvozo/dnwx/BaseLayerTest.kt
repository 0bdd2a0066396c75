package com.welvozo.dnwx

import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.base.LoadingView
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.Preference
import io.reactivex.subjects.PublishSubject
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {

    @Test
    fun manifestApplicationRunsMyApplication() {
        assertTrue(RuntimeEnvironment.getApplication() is SophixStubApplication)
        assertTrue(BaseApplication.instance is MyApplication)
        assertSame(BaseApplication.instance.applicationContext, BaseApplication.context)
    }

    @Test
    fun preferenceReadsBackAcrossInstances() {
        var written by Preference("test.key", "")
        written = "stored"
        val read by Preference("test.key", "")
        assertEquals("stored", read)
        val unset by Preference("test.other", 7)
        assertEquals(7, unset)
    }

    @Test
    fun exceptionHandlerMapsNetworkAndHttpFailures() {
        ApiExceptionHandler.handleException(UnknownHostException("no host"))
        assertEquals(ErrorCode.NETWORK_ERROR, ApiExceptionHandler.errorCode)
        val http = HttpException(Response.error<Any>(500, "boom".toResponseBody(null)))
        assertEquals(http.message, ApiExceptionHandler.handleException(http))
    }

    @Test
    fun presenterDropsResultsAfterDetach() {
        val shown = mutableListOf<String>()
        val presenter = BasePresenter<LoadingView>()
        presenter.attachView(object : LoadingView {
            override fun showLoading() {}
            override fun dismissLoading() {}
        })
        val source = PublishSubject.create<String>()
        presenter.addSubscription(source.subscribe { shown.add(it) })
        source.onNext("first")
        presenter.detachView()
        source.onNext("second")
        assertEquals(listOf("first"), shown)
        assertNull(presenter.mRootView)
    }
}
