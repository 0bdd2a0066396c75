/*
 * Checks rules that shared views and dialogs work out themselves, each hosted on a bare
 * FragmentActivity. The tests cover where the turntable stops, how the folding text view shortens,
 * which codes the error report sends, which share menu items appear, and how the update dialog
 * downloads, checks and installs a package. Results are read back from views, toasts, captured
 * callbacks or started intents, with popup content views reached by reflection. The update tests
 * compute the expected MD5 from the same file the dialog downloads.
 */
package com.welvozo.dnwx.view

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.AppEditionBean
import com.welvozo.dnwx.view.dialog.UpdateDialog
import com.welvozo.dnwx.view.luckyturntable.LuckyMonkeyPanelView
import com.welvozo.dnwx.view.popwindow.PracticeErrorPopup
import com.welvozo.dnwx.view.popwindow.SharePopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.math.BigInteger
import java.net.URL
import java.security.MessageDigest

/** The rules the shared views compute themselves: turntable stop cell, error-report codes, share menu, update package check. */
@RunWith(RobolectricTestRunner::class)
class ViewRulesTest {

    /**
     * A bare FragmentActivity is enough of a host for these views and dialog fragments.
     */
    private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun turntableLandsOnTheChosenCellOnEverySpin() {
        val activity = activity()
        val panel = LuckyMonkeyPanelView(activity, null)
        activity.setContentView(panel)
        // the cells in the order the highlight travels
        val cells = listOf(R.id.item1, R.id.item2, R.id.item3, R.id.item6, R.id.item9, R.id.item8, R.id.item7, R.id.item4)
        val landed = mutableListOf<Int>()
        val selected = activity.getDrawable(R.drawable.ic_luck_draw_sel)!!.constantState
        panel.setGameListener(object : LuckyMonkeyPanelView.GameListener {
            override fun onSpinFinished() {
                // The landed index is the position, in travel order, of the first cell whose
                // background is the selected drawable, matched by resource id or by shared
                // constant state; it is -1 if no cell matches.
                landed += cells.indexOfFirst { cell ->
                    panel.findViewById<View>(cell).findViewById<View>(R.id.bg_ly).background.let {
                        shadowOf(it).createdFromResId == R.drawable.ic_luck_draw_sel || it.constantState == selected
                    }
                }
                // as the draw screen does before the next spin
                panel.reset()
            }
        })
        // Spins twice, stopping at 5 and then 2, to show that a spin after reset also lands on the
        // chosen cell.
        for ((round, stop) in listOf(5, 2).withIndex()) {
            panel.startSpin()
            // Lets the panel spin for about 700 ms before the stop is requested.
            val end = System.currentTimeMillis() + 700
            StandIn.until { System.currentTimeMillis() > end }
            panel.stopAt(stop)
            // Each finish adds one index, so round r is done when landed holds r + 1 entries.
            StandIn.until { landed.size == round + 1 }
            assertFalse(panel.isSpinning())
        }
        assertEquals(listOf(5, 2), landed)
        activity.finish()
    }

    @Test
    fun foldedTextWithoutAFoldLineDrawsTheUnfoldLabel() {
        val text = FolderTextView(activity())
        text.layoutParams = ViewGroup.LayoutParams(400, 200)
        text.text = "一段较长的帖子内容"
        // Measure and layout give the view its 400 by 200 size before the draw that is expected to
        // swap in the unfold label.
        text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        text.layout(0, 0, 400, 200)
        text.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 200, android.graphics.Bitmap.Config.ARGB_8888)))
        assertEquals("...查看更多>>", text.text.toString())
    }

    @Test
    fun errorReportSendsTheTypeCodesAndNeedsTenToTwoHundredChars() {
        val activity = activity()
        val popup = PracticeErrorPopup.create(activity)
        var sent: Pair<List<String>, String>? = null
        // Records the chosen codes and the text; sent stays null while input is refused.
        popup.callback = { codes, text -> sent = codes.toList() to text }
        popup.show(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        val view = ReflectionHelpers.getField<View>(popup, "contentView")
        val tags = view.findViewById<ViewGroup>(R.id.tagLayout)
        val text = view.findViewById<EditText>(R.id.edit_content)
        val define = view.findViewById<View>(R.id.btn_define)

        // Ten characters meet the length rule, so this refusal can only come from having no type
        // chosen.
        text.setText("1234567890")
        define.performClick()
        assertEquals("请选择纠错类型", ShadowToast.getTextOfLatestToast())
        // 选项, 答案, 其他 chosen, then 选项 taken back
        listOf(1, 3, 4, 1).forEach { tags.getChildAt(it).performClick() }
        // Nine characters is one below the minimum.
        text.setText("123456789")
        define.performClick()
        assertEquals("描述纠错问题限定为10-200字符", ShadowToast.getTextOfLatestToast())
        // 201 characters is one above the maximum, and nothing may be sent.
        text.setText("x".repeat(201))
        define.performClick()
        assertEquals(null, sent)
        text.setText("1234567890")
        define.performClick()
        // The two tags still chosen, at indexes 3 and 4, are sent as 1004 and 1005.
        assertEquals(listOf("1004", "1005") to "1234567890", sent)
    }

    @Test
    fun shareMenuOffersDeleteToTheOwnerAndReportToOthers() {
        val activity = activity()
        var userId by Preference("user_id", "")
        // The owner check compares against the stored user_id, set to u1 here.
        userId = "u1"
        val codes = mutableListOf<Int>()
        for (owner in listOf("u1", "u2")) {
            // Builds the MODE_ALL menu for a post owned by u1, then for one owned by u2.
            val popup = SharePopup.create(activity, SharePopup.MODE_ALL, owner)
            popup.clickListener = { codes += it }
            val view = ReflectionHelpers.getField<View>(popup, "contentView")
            val mine = owner == userId
            assertEquals(mine, view.findViewById<View>(R.id.btn_delete).visibility == View.VISIBLE)
            assertEquals(!mine, view.findViewById<View>(R.id.btn_report).visibility == View.VISIBLE)
            assertEquals(View.GONE, view.findViewById<View>(R.id.btn_wx_pyq).visibility)
            view.findViewById<View>(if (mine) R.id.btn_delete else R.id.btn_report).performClick()
            view.findViewById<View>(R.id.btn_wx).performClick()
            view.findViewById<View>(R.id.btn_cancel).performClick()
        }
        // Each pass adds two codes, the first being 2 for delete on u1's own post or 3 for report
        // on u2's post.
        assertEquals(listOf(2, 8, 3, 8), codes)
    }

    @Test
    fun updateDownloadsThePackageChecksItsMd5AndOpensTheInstaller() {
        val activity = activity()
        // Storage permissions are granted first, so the download starts on the first click.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val link = StandIn.server.url() + "files/dnwx-1.0.0.apk"
        val bytes = URL(link).readBytes()
        // The expected MD5 is 32 lowercase hex digits, zero padded, taken from the bytes served at
        // the link.
        val md5 = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)))
        val dialog = UpdateDialog.show(activity.supportFragmentManager, AppEditionBean("1.0.1", link, false, "说明", md5))
        shadowOf(Looper.getMainLooper()).idle()
        val left = dialog.requireView().findViewById<Button>(R.id.bn_left)
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.bn_right).visibility)
        left.performClick()
        // The left button must end up reading install and enabled once the download is done.
        StandIn.until { left.text == "安装" && left.isEnabled }
        left.performClick()
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.welvozo.dnwx.fileProvider", install.data?.authority)
        // the shared uri names the downloaded file under the external cache root
        val file = File(activity.externalCacheDir, install.data!!.pathSegments.drop(1).joinToString("/"))
        assertTrue(file.isFile && file.readBytes().contentEquals(bytes))
    }

    @Test
    fun updateWithoutStorageAsksAndDownloadsOnceAllowed() {
        val activity = activity()
        val link = StandIn.server.url() + "files/dnwx-1.0.0.apk"
        val md5 = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(URL(link).readBytes())))
        // Storage permissions are not granted here, so the first click must lead to a permission
        // request.
        val dialog = UpdateDialog.show(activity.supportFragmentManager, AppEditionBean("1.0.1", link, true, "说明", md5))
        shadowOf(Looper.getMainLooper()).idle()
        val left = dialog.requireView().findViewById<Button>(R.id.bn_left)
        left.performClick()
        // the host screen passes no permission answers on, so the dialog must get its own
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        // An all-zero grant array means every permission was granted, since PERMISSION_GRANTED is
        // 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        StandIn.until { left.text == "安装" && left.isEnabled }
    }
}
