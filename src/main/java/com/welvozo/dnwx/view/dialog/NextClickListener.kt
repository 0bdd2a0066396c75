/*
 * Shows the welcome dialog's next image on each tap and applies that image's top margin. After the
 * last image, it closes the dialog and runs its dismiss callback.
 */
package com.welvozo.dnwx.view.dialog

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.welvozo.dnwx.R
import com.app.utils.DensityUtils

internal class NextClickListener(
    private val rootView: View,
    private val dialog: WelcomeDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // With three images and currentIndex 2, the check 3 <= 2 fails, so the dialog closes. The
        // index still increases below, though no further image follows.
        if(dialog.currentIndex+1 <= dialog.imageResIds.size-1) {
            rootView.findViewById<AppCompatImageView>(R.id.welcome_img).setImageResource(dialog.imageResIds[dialog.currentIndex+1])
            var layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0,DensityUtils.dp2px(dialog.topHeights[dialog.currentIndex+1]),0,0)
            rootView.findViewById<AppCompatImageView>(R.id.welcome_img).layoutParams = layoutParams

        }else{
            dialog.dismiss()
            dialog.dismissListener?.invoke()
        }
        dialog.currentIndex+=1
    }
}
