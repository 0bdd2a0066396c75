/*
 * A second reader callback object with the same behavior: it ignores every action.
 */
package com.welvozo.dnwx.ui.study.fragment

import com.tencent.smtt.sdk.TbsReaderView

internal object NoOpReaderCallbackAlt : TbsReaderView.ReaderCallback {
    override fun onCallBackAction(integer: Int?, o: Any?, o1: Any?) = Unit
}
