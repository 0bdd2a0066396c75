/*
 * Starts MainActivity twice against the same StandIn.server and counts the NoticeDialog fragments
 * after each start settles. The first start must show exactly one notice. Clicking its close
 * button and idling the main looper lets the close take effect, and the second start must then
 * show none.
 */
package com.welvozo.dnwx.main

import android.view.View
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.main.MainActivity
import com.welvozo.dnwx.view.dialog.NoticeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Start flow: the seeded system notice shows once; once closed it is not shown on the next start. */
@RunWith(RobolectricTestRunner::class)
class NoticeTest {

    @Test
    fun closedSystemNoticeIsNotShownAgain() {
        StandIn.server
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val notices = settle(first)
        assertEquals(1, notices.size)
        notices[0].requireView().findViewById<View>(R.id.btn_close).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settle(second).isEmpty())
    }

    /** Lets the start calls come back for a while, then the notice dialogs on screen. */
    private fun settle(activity: MainActivity): List<NoticeDialog> {
        // A fixed two-second wait is used instead of a condition, because the second start is
        // expected to show nothing and there is no event to wait for.
        val end = System.currentTimeMillis() + 2000
        StandIn.until { System.currentTimeMillis() > end }
        return activity.supportFragmentManager.fragments.filterIsInstance<NoticeDialog>()
    }
}
