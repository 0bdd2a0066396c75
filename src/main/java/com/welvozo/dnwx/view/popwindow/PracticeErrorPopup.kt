/*
 * Collects an error report for a practice question: one or more error categories chosen from tags,
 * plus a description of 10 to 200 characters. Both are delivered through callback as category
 * codes and text. bindViews builds the tag adapter and the button listeners around a fresh code
 * list, and show calls it again on every display, so earlier selections and text are dropped. show
 * dims the host activity and its dismiss listener restores it. Both close and confirm hide the
 * soft keyboard before dismissing.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 习题纠错反馈弹框
 */
class PracticeErrorPopup(val context: Activity) {
    private val contentView: View =
        LayoutInflater.from(context).inflate(R.layout.pop_practice_error, null, false)
    private val popupWindow: PopupWindow
    private var showing = false
    /**
     * Gets the selected category codes in tap order, plus the description text. It is invoked only
     * after both checks on confirm pass.
     */
    var callback: ((list: ArrayList<String>,message:String) -> Unit)? = null
    init {
        bindViews()
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            configurePopup()
        }
    }

    private fun bindViews(){
        // Shared by the tag selection callbacks and the confirm listener created in the same call,
        // so each bindViews run starts with an empty selection.
        val list = arrayListOf<String>()
        val editContent = contentView.findViewById<AppCompatEditText>(R.id.edit_content)
        // Clears any text left from an earlier display, since the same EditText is reused across
        // shows.
        editContent.text?.clear()
        contentView.findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            // Hides the keyboard using the edit field's window token before dismissing, so the
            // keyboard does not stay open over the activity.
            val inputManager = contentView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(contentView.findViewById<AppCompatEditText>(R.id.edit_content).windowToken, 0)
            dismiss()
        }

        // Display labels for the tags. The adapter callbacks receive positions in this list, and
        // each label's text is mapped to a code below.
        val typeList = arrayListOf("题干","选项","解析","答案","其他")
        contentView.findViewById<TagFlowLayout>(R.id.tagLayout).adapter = object : TagAdapter<String>(typeList){
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                val view = LayoutInflater.from(contentView.context).inflate(R.layout.item_feed_back_type,contentView.findViewById<TagFlowLayout>(R.id.tagLayout), false)
                val textView = view as TextView
                textView.text = t
                return view
            }

            // 纠错类型对应的编码
            override fun onSelected(position: Int, view: View?) {
                super.onSelected(position, view)
                // Maps a label to its code. For example, 解析 at position 2 gives 1003, and any
                // label not listed, here 其他, falls through to 1005.
                val value = when(typeList[position]){
                    "题干" -> "1001"
                    "选项" -> "1002"
                    "解析" -> "1003"
                    "答案" -> "1004"
                    else -> "1005"
                }
                list.add(value)
            }

            override fun unSelected(position: Int, view: View?) {
                super.unSelected(position, view)
                val value = when(typeList[position]){
                    "题干" -> "1001"
                    "选项" -> "1002"
                    "解析" -> "1003"
                    "答案" -> "1004"
                    else -> "1005"
                }
                // Removes the matching code, so the list mirrors the tags currently selected.
                list.remove(value)
            }
        }

        contentView.findViewById<AppCompatButton>(R.id.btn_define).setOnClickListener {
            // The category is checked before the description, so an empty selection is reported
            // first even when the text is also invalid.
            if(list.isEmpty()) ToastUtils.showToast("请选择纠错类型")
            else{
                // Length counts the characters of the whole text. So 9 characters are rejected,
                // while 10 and 200 are accepted.
                if(contentView.findViewById<AppCompatEditText>(R.id.edit_content).text.toString().length < 10 || contentView.findViewById<AppCompatEditText>(R.id.edit_content).text.toString().length > 200){
                    ToastUtils.showToast("描述纠错问题限定为10-200字符")
                }else{
                    callback?.invoke(list,contentView.findViewById<AppCompatEditText>(R.id.edit_content).text.toString())
                    val inputManager = contentView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(contentView.findViewById<AppCompatEditText>(R.id.edit_content).windowToken, 0)
                    dismiss()
                }
            }
        }
    }

    private fun PopupWindow.configurePopup(){
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        isTouchable = true
        animationStyle = R.style.pop_translate
    }

    fun dismiss(){
        popupWindow.dismiss()
        showing = false
    }

    fun show(parent: View, gravity: Int, x: Int, y: Int){
        popupWindow.showAtLocation(parent, gravity, x, y)
        showing = true
        // Restores full opacity and clears the dim flag whenever the popup closes, whichever path
        // closes it.
        popupWindow.setOnDismissListener {
            context.window.attributes.apply {
                alpha = 1f
                context.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                context.window.attributes = this
            }
        }
        // Dims the activity to 70% opacity. The attributes are assigned back to the window so the
        // change applies.
        context.window.attributes.apply {
            alpha = 0.7f
            context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = this
            // 每次显示时重置输入内容和已选类型
            bindViews()
        }
    }

    companion object{
        fun create(context: Activity) = PracticeErrorPopup(context)
    }
}
