/*
 * Listens to every global layout of the activity's content view and reports only changes between
 * shown and hidden. Each observe call keeps its own last state.
 */
package com.welletec.baselibs.utils.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Tells a listener when the soft keyboard opens or closes in an activity, judging by how much of
 * the window it covers. The height given is the covered height in pixels.
 */
object KeyboardStateObserver {

    fun observe(activity: Activity, listener: KeyboardStateListener) {
        val content = activity.findViewById<View>(android.R.id.content)
        var shown = false
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            content.getWindowVisibleDisplayFrame(visible)
            val covered = content.rootView.height - visible.bottom
            // More than a quarter of the root height counts as shown. On a 2000 px root, 600 px
            // covered is shown and 400 px is not.
            val nowShown = covered > content.rootView.height / 4
            if (nowShown != shown) {
                shown = nowShown
                if (nowShown) listener.keyBoardShow(covered) else listener.keyBoardHide(covered)
            }
        }
    }
}
