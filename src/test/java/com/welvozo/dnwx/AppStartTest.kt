package com.welvozo.dnwx

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.flyco.tablayout.CommonTabLayout
import com.welvozo.dnwx.ui.login.LoginActivity
import com.welvozo.dnwx.ui.main.LogoActivity
import com.welvozo.dnwx.ui.main.MainActivity
import com.welvozo.dnwx.ui.main.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.time.Duration

/**
 * The app from its launcher: splash, logo with its permission dialog, then the five tabs of MainActivity.
 * Also the start command (README): it prints each screen reached and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun launcherReachesMainActivityWithItsFiveTabs() {
        StandIn.server
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        screen(splash, "1-splash")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        val logo = next(splash, LogoActivity::class.java) as LogoActivity
        grantAsUser(logo)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val main = next(logo, MainActivity::class.java) as MainActivity
        val tabs = main.findViewById<CommonTabLayout>(R.id.tabLayout)
        assertEquals(5, tabs.tabCount)
        screen(main, "3-tab0-home")
        for (i in 1 until 5) {
            tapTab(tabs, i)
            if (i == 2) {
                // no token: the Study tab asks for login
                screen(next(main, LoginActivity::class.java), "3-tab2-login")
            } else {
                assertEquals(i, tabs.currentTab)
                screen(main, "3-tab$i")
            }
        }
    }

    @Test
    fun secondBackWithinTwoSecondsExits() {
        StandIn.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(!main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }

    /** Declines the system's first request for all, then taps each permission the dialog offers and allows it, as a user would. */
    private fun grantAsUser(logo: LogoActivity) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        answer(logo, PackageManager.PERMISSION_DENIED)
        val dialog = logo.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().first()
        screen(logo, "2-logo-permission-dialog", dialog.requireDialog().window!!.decorView)
        for (id in listOf(R.id.btn_permission1, R.id.btn_permission3)) {
            dialog.requireView().findViewById<View>(id).performClick()
            shadowOf(app).grantPermissions(*shadowOf(logo).lastRequestedPermission.requestedPermissions)
            answer(logo, PackageManager.PERMISSION_GRANTED)
        }
    }

    /** The system's answer to the last request, delivered as the activity receives it, which ends the pending request. */
    private fun answer(logo: LogoActivity, result: Int) {
        val asked = shadowOf(logo).lastRequestedPermission
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.requestedPermissions.size) { result })
        ReflectionHelpers.callInstanceMethod<Unit>(logo, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.javaPrimitiveType, asked.requestCode), ClassParameter.from(Intent::class.java, answer))
    }

    private fun tapTab(tabs: CommonTabLayout, index: Int) {
        ((tabs.getChildAt(0) as ViewGroup).getChildAt(index)).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** The activity that from started last, built and set up as the system would. */
    private fun next(from: Activity, expected: Class<out Activity>): Activity {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(expected.name, intent.component?.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    private fun screen(activity: Activity, name: String, root: View = activity.window.decorView) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("screen: ${activity.javaClass.name} -> target/screens/$name.png")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
