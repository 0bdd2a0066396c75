/*
 * Checks the time limit on course video. A connected Wi-Fi network is set on the shadow
 * ConnectivityManager, the p1 product page is opened, and two course nodes are played by calling
 * playCourse directly while the main looper clock is advanced. Node n1, index 0, still plays after
 * 185 seconds. Node n2, index 1, plays at 170 seconds and has stopped by 185, when a
 * ProductBuyTipDialog fragment is present.
 */
package com.welvozo.dnwx.order

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.TextView
import com.easefun.polyvsdk.video.PolyvVideoView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.product.activity.ProductDetailActivity
import com.welvozo.dnwx.view.dialog.ProductBuyTipDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TrialLimitTest {

    @Test
    fun trialNodeStopsAfterThreeMinutesAndOffersThePurchase() {
        StandIn.login()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val screen = Robolectric.buildActivity(ProductDetailActivity::class.java, Intent().putExtra("ID", "p1")).setup().get()
        StandIn.until { screen.findViewById<TextView>(R.id.tv_product_sprice).text == "￥1980.00" }
        val video = screen.findViewById<PolyvVideoView>(R.id.videoView)
        val buyTip = { screen.supportFragmentManager.fragments.any { it is ProductBuyTipDialog } }

        screen.playCourse("vid_c1_n1", "n1", 0)
        ShadowLooper.idleMainLooper(185, TimeUnit.SECONDS)
        assertTrue(video.isPlaying)
        assertFalse(buyTip())

        screen.playCourse("vid_c1_n2", "n2", 1)
        // 170 + 15 = 185 seconds brackets 180: the video plays before the limit, and after it
        // playback stops and the purchase dialog shows.
        ShadowLooper.idleMainLooper(170, TimeUnit.SECONDS)
        assertTrue(video.isPlaying)
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        assertFalse(video.isPlaying)
        assertTrue(buyTip())
    }
}
