/*
 * Shared stateless dialog button handler whose onClick ignores both the dialog and the button
 * index.
 */
package com.welvozo.dnwx.ui.study.activity

import android.content.DialogInterface

/**
 * 对话框按钮点击，不做处理
 */
internal object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
