/*
 * Callbacks for the soft keyboard opening and closing, each given a pixel height.
 */
package com.welletec.baselibs.utils.keyboard

interface KeyboardStateListener {
    fun keyBoardShow(height: Int)
    fun keyBoardHide(height: Int)
}
