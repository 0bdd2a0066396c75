/*
 * Checks the search history kept by SearchHistory.INSTANCE through SearchActivity's search and
 * delete buttons. Each search sets the text field and clicks search, and the list is read straight
 * from the singleton. The delete button opens an AlertDialog, and only its positive button empties
 * the history.
 */
package com.welvozo.dnwx.home

import android.content.Intent
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.welletec.baselibs.utils.SearchHistory
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.home.activity.SearchActivity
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
class SearchHistoryTest {

    @Test
    fun searchesAreKeptNewestFirstWithoutRepeatsUpToTenAndClearedOnConfirm() {
        StandIn.login()
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("SELECT", 0)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val edit = activity.findViewById<EditText>(R.id.edt_search)
        fun search(text: String) {
            edit.setText(text)
            activity.findViewById<android.view.View>(R.id.btn_search).performClick()
        }
        search("高数")
        // Surrounding spaces are trimmed, so this stores 英语.
        search(" 英语 ")
        // An all-blank query stores nothing.
        search("   ")
        // A repeated term moves to the front instead of being added twice: [英语, 高数] becomes [高数,
        // 英语].
        search("高数")
        assertEquals(listOf("高数", "英语"), SearchHistory.INSTANCE.getAll())

        (1..11).forEach { search("k$it") }
        // The history holds ten entries. After k1..k11 only k11 down to k2 remain, and k1 and the
        // earlier terms are pushed out.
        assertEquals((11 downTo 2).map { "k$it" }, SearchHistory.INSTANCE.getAll())

        activity.findViewById<android.view.View>(R.id.btn_delete).performClick()
        StandIn.until { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the dialog's click handler, which is posted to the main looper, before the history
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), SearchHistory.INSTANCE.getAll())
    }
}
