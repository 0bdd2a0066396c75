/*
 * Updates a counter text view under the given anchor view each time the watched text changes, and
 * leaves the other two TextWatcher hooks empty.
 */
package com.welvozo.dnwx.view.dialog

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.welvozo.dnwx.R

class TextCountWatcher(private val anchor: View) :TextWatcher {

    @SuppressLint("SetTextI18n")
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The counter view is looked up on every change. Typing "abc" gives length 3 and shows
        // 已输入3字, while a null s puts "null" in place of the number.
        anchor.findViewById<AppCompatTextView>(R.id.tv_text_num).text = "已输入"+(s?.length)+'字';
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
}
