/*
 * Opens the replies of a comment in InvitationReplyActivity as user u1 and checks that the delete
 * button on an own reply asks for confirmation before acting. Cancelling must leave the stored
 * comment pc2 untouched. Confirming must mark it deleted and then hide that row's delete button.
 */
package com.welvozo.dnwx.community

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.ui.community.activity.InvitationReplyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class DeleteCommentTest {

    @Test
    fun deletingOwnReplyAsksFirstAndOnlyConfirmDeletes() {
        StandIn.login()
        var userId by Preference("user_id", "")
        // Writing through the Preference delegate stores u1 as the current user before the
        // activity starts, and the first reply's delete button is expected to be visible for that
        // user.
        userId = "u1"
        val top = InvitationComment("pc1", "2026-12-12 09:10:00", "u2", "老王", "", "多做课后习题", "", "",
            false, 0, 1, 1, arrayListOf(), false)
        val intent = Intent(RuntimeEnvironment.getApplication(), InvitationReplyActivity::class.java)
            .putExtra("DATA", top).putExtra("POST_ID", "p3")
        val activity = Robolectric.buildActivity(InvitationReplyActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rl_replay)
        StandIn.until { list.childCount > 0 }
        val pc2 = StandIn.server.store.find("post_comments", "id", "pc2")
        // Re-reads is_deleted from the row fetched once, so the later waits depend on that row
        // showing the server's change.
        fun deleted() = pc2.get("is_deleted").asBoolean
        // Checks that the first reply's delete button is visible, taps it, waits until the
        // confirmation dialog shows and presses the given button.
        fun answer(button: Int) {
            val delete = list.getChildAt(0).findViewById<View>(R.id.btn_delete)
            assertEquals(View.VISIBLE, delete.visibility)
            delete.performClick()
            StandIn.until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        }

        answer(DialogInterface.BUTTON_NEGATIVE)
        // No event marks that no request went out, so the test allows a 300 ms window and drains
        // the main looper before checking.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, deleted())

        answer(DialogInterface.BUTTON_POSITIVE)
        StandIn.until { deleted() }
        StandIn.until { list.getChildAt(0).findViewById<View>(R.id.btn_delete).visibility == View.GONE }
    }
}
