/*
 * Shows a full-screen, non-cancelable overlay that steps through a list of images, each placed
 * below its own top margin given in dp. The factory fills the image and margin lists. onCreateView
 * shows the image at currentIndex and attaches NextClickListener, which advances that shared index
 * and closes the dialog after the last image. onStart stretches the dialog window to fill the
 * screen.
 */
package com.welvozo.dnwx.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welvozo.dnwx.R
import com.app.utils.DensityUtils

class WelcomeDialog : DialogFragment() {
    companion object Factory {
        fun newInstance(
            fragmentManager: FragmentManager,
            data: ArrayList<Int>,
            height: ArrayList<Float>
        ): WelcomeDialog {
            return WelcomeDialog().apply {
                // show only commits a fragment transaction, so onCreateView runs after the lists
                // below are filled and isCancelable is set.
                show(fragmentManager, "")
                imageResIds.addAll(data)
                topHeights.addAll(height)
                // Back presses and outside taps cannot close the dialog, so the dialog ends only
                // by tapping through every image.
                isCancelable = false
            }
        }

    }

    /**
     * Runs after the last image is tapped, right after dismiss.
     */
    var dismissListener: (() -> Unit)? = null

    /**
     * Shared with NextClickListener, which advances it. It indexes both imageResIds and
     * topHeights.
     */
    internal var currentIndex = 0
    internal val imageResIds = arrayListOf<Int>()
    /**
     * Margins in dp, one per image. Both here and in NextClickListener, this list must have at
     * least as many entries as imageResIds.
     */
    internal val topHeights = arrayListOf<Float>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#CC1c1c1c")))
        var rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_welcome, container, false)
        // With no images, the layout's own image and margins are kept. The first tap then closes
        // the dialog.
        if(imageResIds.isNotEmpty()) {
            rootView.findViewById<AppCompatImageView>(R.id.welcome_img).setImageResource(imageResIds[currentIndex])
            var layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0,DensityUtils.dp2px(topHeights[currentIndex]),0,0)
            rootView.findViewById<AppCompatImageView>(R.id.welcome_img).layoutParams = layoutParams
        }
        rootView.findViewById<AppCompatImageView>(R.id.welcome_img).setOnClickListener(NextClickListener(rootView,this))
        return rootView
    }

    override fun onStart() {
        super.onStart()

        val window = dialog?.window
        val params = window?.attributes
        // The layout alone cannot fill the screen, because the window keeps its own size until
        // these attributes are set.
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        params?.dimAmount = 0.3f
        window?.attributes = params
    }
}
