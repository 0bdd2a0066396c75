/*
 * setStatusBar does the window work. fitToolbar and setMargin shift one view down by the status
 * bar height, and both record the view in one weak map, so each view is shifted at most once by
 * the two of them together. statusBarHeight reads the platform's dimension. Everything else is
 * another name for these calls or for the object.
 */
package com.welletec.baselibs.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import java.util.WeakHashMap

/**
 * Lays the screen under a transparent status bar and moves the title bar below it.
 *
 * Calls taking only the activity make the bar transparent with dark icons (darkMode: light
 * icons); the Boolean of the two-argument form says whether the icons are dark. Calls taking a
 * view add the status bar height to that view's top padding (setMargin: its top margin), once
 * per view, growing a fixed height by the same amount.
 */
object StatusBarHelper {

    /**
     * Weak keys, so the views of a destroyed screen are not held. A put that returns a previous
     * value marks a repeat call.
     */
    private val shifted = WeakHashMap<View, Boolean>()

    fun setStatusBar(activity: Activity?, darkIcons: Boolean = true) {
        val window = activity?.window ?: return
        // The translucent flag is cleared and the bar-background flag added, because
        // statusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and without
        // translucency.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // LAYOUT_FULLSCREEN lets content start under the bar, and LAYOUT_STABLE keeps the layout
        // insets steady when bars show or hide.
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Dark icons need API 23; below it the icons stay light whatever is asked.
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // This assignment replaces any other system UI flags already set on the decor view.
        window.decorView.systemUiVisibility = flags
    }

    fun fitToolbar(activity: Activity?, view: View?) {
        // Null arguments, or a view already shifted by this call or by setMargin, leave everything
        // unchanged.
        if (activity == null || view == null || shifted.put(view, true) != null) return
        val height = statusBarHeight(activity)
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
        // Only a fixed height grows; match_parent and wrap_content are negative and are left
        // alone. Example: a 168 px bar under a 72 px status bar becomes 240 px tall, with 72 px
        // more top padding.
        view.layoutParams?.let { if (it.height > 0) it.height += height }
    }

    fun setMargin(activity: Activity?, view: View?) {
        if (activity == null || view == null || shifted.put(view, true) != null) return
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin += statusBarHeight(activity)
            view.layoutParams = it
        }
    }

    fun statusBarHeight(activity: Activity): Int {
        // Looks up the framework's status_bar_height dimension by name. If it is not found the
        // height is 0 and no view moves.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Renamed on the JVM because config and Config would both compile to getConfig().
     */
    @get:JvmName("configHolder")
    val config: StatusBarHelper
        get() = this
    @get:JvmName("configObjectHolder")
    val Config: StatusBarHelper
        get() = this

    /**
     * Light icons, for screens with a dark top.
     */
    fun darkMode(activity: Activity?) = setStatusBar(activity, false)

    /**
     * In the Boolean form, true gives dark icons and false gives light ones.
     */
    fun setLightMode(activity: Activity?, darkIcons: Boolean) = setStatusBar(activity, darkIcons)
    fun setLightStatusBar(activity: Activity?, darkIcons: Boolean) = setStatusBar(activity, darkIcons)
    fun setStatusBarDarkFont(activity: Activity?, darkIcons: Boolean) = setStatusBar(activity, darkIcons)
    fun setStatusBarColor(activity: Activity?, darkIcons: Boolean = true) = setStatusBar(activity, darkIcons)

    /**
     * All of these give the transparent bar with dark icons; none of them takes a color or any
     * other style.
     */
    fun setup(activity: Activity?) = setStatusBar(activity)
    fun init(activity: Activity?) = setStatusBar(activity)
    fun initStatusBar(activity: Activity?) = setStatusBar(activity)
    fun setupStatusBar(activity: Activity?) = setStatusBar(activity)
    fun showStatusBar(activity: Activity?) = setStatusBar(activity)
    fun applyStatusBar(activity: Activity?) = setStatusBar(activity)
    fun applyTo(activity: Activity?) = setStatusBar(activity)
    fun applyColor(activity: Activity?) = setStatusBar(activity)
    fun setColor(activity: Activity?) = setStatusBar(activity)
    fun setConfig(activity: Activity?) = setStatusBar(activity)
    fun setStatusBarStyle(activity: Activity?) = setStatusBar(activity)
    fun setStatusBarTextColor(activity: Activity?) = setStatusBar(activity)
    fun statusBarLightMode(activity: Activity?) = setStatusBar(activity)
    fun setLightStatusbar(activity: Activity?) = setStatusBar(activity)
    fun changeBarBackgroundColor(activity: Activity?) = setStatusBar(activity)
    fun closeAndroidPDarkMode(activity: Activity?) = setStatusBar(activity)
    fun tintStatusBar(activity: Activity?) = setStatusBar(activity)
    fun immersive(activity: Activity?) = setStatusBar(activity)
    fun transparent(activity: Activity?) = setStatusBar(activity)
    fun transparentStatusBar(activity: Activity?) = setStatusBar(activity)
    fun translucent(activity: Activity?) = setStatusBar(activity)
    fun setTranslucent(activity: Activity?) = setStatusBar(activity)
    fun setStatusBarTransparent(activity: Activity?) = setStatusBar(activity)
    fun applyTransparentStatusBar(activity: Activity?) = setStatusBar(activity)

    /**
     * All of these pad the given view as fitToolbar does, whatever the name says.
     */
    fun setup(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setToolbar(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setupToolbar(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setupWithToolbar(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun applyToolbar(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun adjustToolbar(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setToolbarPadding(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun applyToolbarPadding(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setToolBarColor(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun fitStatusBar(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun fitTitleBar(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setTitleBar(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setTopView(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun adjustTop(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setTopPadding(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setPaddingTop(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setPaddingSmart(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun applyPadding(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun addStatusBarPadding(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setStatusBarPadding(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setStatusbarHeight(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setStatusBarView(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun computeUsableHeight(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setTextColorCurrentColorCode(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setStatusBarLightModebyToolbar(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun setTransparent(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun applyTo(activity: Activity?, view: View?) = fitToolbar(activity, view)
    fun attach(activity: Activity?, view: View?) = fitToolbar(activity, view)
}
