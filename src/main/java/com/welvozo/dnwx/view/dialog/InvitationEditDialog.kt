/*
 * Full-screen, transparent dialog for editing one text, with the soft keyboard and a seven-column
 * emoji grid sharing the lower area. showDialog stores the hint and initial text in companion
 * fields that onCreateView reads. onCreateView binds the widgets and attaches the listeners that
 * switch input modes and submit the text. A keyboard observer set in onAttach keeps keyboardShown
 * current and dismisses the dialog when the keyboard hides while the grid is gone. Emoji taps
 * insert image spans at the cursor.
 */
package com.welvozo.dnwx.view.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.keyboard.KeyboardStateListener
import com.welletec.baselibs.utils.keyboard.KeyboardStateObserver
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.home.adapter.ChatEmoAdapter
import com.app.utils.EmojiResolver
import com.app.utils.PrefsUtil
import kotlinx.android.synthetic.main.dialog_invitation_edit.view.*

class InvitationEditDialog : DialogFragment(){

    // Set by the caller; ConfirmClickListener invokes it with the field text.
    private var onTextSubmit: ((String)->Unit)?=null
    // Preferences key under which a saved grid height is read in onCreateView.
    private val columnName = "column_name"
    private var editText: AppCompatEditText? = null
    private var emoButton:AppCompatImageButton? = null
    private var emoList: RecyclerView? =null
    private val emoAdapter: ChatEmoAdapter by lazy {
        ChatEmoAdapter(context)
    }
    // Starts true and is updated by the keyboard observer; EmoToggleListener branches on it.
    private var keyboardShown = true



    companion object{
        /**
         * These are shared by all instances, so the last showDialog call decides the hint and text
         * that a later onCreateView shows.
         */
        private var content = ""
        private var hintText = ""

        fun showDialog(fragmentManager: FragmentManager,hitText:String,content:String):InvitationEditDialog{
            val dialog = InvitationEditDialog()
            // show commits its transaction asynchronously, so the companion fields assigned just
            // after it are set before onCreateView runs.
            dialog.show(fragmentManager,"")
            InvitationEditDialog.content = content
            InvitationEditDialog.hintText = hitText
            dialog.isCancelable = true
            return dialog

        }

        // 供点击监听器读取弹窗的控件和键盘状态
        fun getEditText(dialog: InvitationEditDialog): AppCompatEditText? {
            // Null until onCreateView binds the views.
            return dialog.editText
        }

        fun isKeyboardShown(dialog: InvitationEditDialog): Boolean {
            return dialog.keyboardShown
        }

        fun getEmoList(dialog: InvitationEditDialog): RecyclerView? {
            return dialog.emoList
        }

        fun getEmoButton(dialog: InvitationEditDialog): AppCompatImageButton? {
            return dialog.emoButton
        }

    }

    fun getOnTextSubmit(): ((String) -> Unit)? {
        return onTextSubmit
    }

    fun setOnTextSubmit(onTextSubmit: ((String) -> Unit)?) {
        this.onTextSubmit = onTextSubmit
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        //监听键盘的显示隐藏事件,并自动关闭该弹窗
        KeyboardStateObserver.observe(context as Activity, object :
            KeyboardStateListener {
            override fun keyBoardShow(height: Int) {
                //键盘显示
                keyboardShown = true
            }

            // Closes the dialog when the keyboard hides and the emoji grid is not visible. When
            // the toggle has swapped the keyboard for the grid, the dialog stays open.
            override fun keyBoardHide(height: Int) {
                //键盘隐藏
                keyboardShown = false
                //可以关闭弹窗
                if(emoList?.visibility == View.GONE){
                    dismiss()
                }

            }
        })

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No frame plus a no-title theme, so the window has no default border or title bar.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window setup runs on the dialog the fragment has already created. The match-parent size
        // lets the transparent root cover the whole screen, so a tap on the root can dismiss the
        // dialog.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //键盘弹起时调整布局
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        //设置背景透明
        dialog?.window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                android.R.color.transparent
            )
        )
        //设置宽高
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A zero dim keeps the screen behind the dialog undarkened.
        val attributes = dialog?.window?.attributes
        attributes?.dimAmount = 0F
        dialog?.window?.attributes = attributes
        val v = LayoutInflater.from(activity).inflate(R.layout.dialog_invitation_edit, container, false)

        //读取保存的rl_emo高度
        editText = v.edit_content
        emoButton = v.btn_emo
        emoList = v.rl_emo
        val tempHeight = PrefsUtil.getInt(v.context, columnName)
        // A stored height of zero or less keeps the layout's own height. Reassigning layoutParams
        // makes the view apply the new height.
        if (tempHeight > 0) {
            emoList?.layoutParams?.height = tempHeight
            emoList?.layoutParams = emoList?.layoutParams
        }
        // 设置焦点
        v.edit_content.requestFocus()
        //设置prompt
        v.edit_content.hint = hintText
        v.edit_content.setText(content)

        //输入框构建完成

        //设置emolist
        v.rl_emo.layoutManager = GridLayoutManager(v.context, 7, RecyclerView.VERTICAL, false)
        v.rl_emo.setHasFixedSize(true)
        v.rl_emo.adapter = emoAdapter
        //emo的item点击事件
        emoAdapter.onItemClickListener = {
            insertEmojiSpan(it, v.edit_content)
        }
        //emo按钮的点击事件（主要是emo和软键盘的切换）

        v.btn_emo.setOnClickListener(EmoToggleListener(v, this, v))


        //输入框的点击事件
        v.edit_content.setOnClickListener(EditClickListener(v,this,v))


        // Taps on the root outside the input widgets close the dialog.
        v.setOnClickListener {
            dismiss()
        }

        //确定按钮
        v.btn_define.setOnClickListener(ConfirmClickListener(v,this,v))
        return v
    }



    private fun getVisibleHeight(activity: Activity): Int {
        val r = Rect()
        val decorView = activity.window.decorView
        decorView.getWindowVisibleDisplayFrame(r)
        return r.height()
    }


    /**
     * Span插入表情
     *
     * @param emojiCode 所要显示的表情
     * @param text  输入框
     */
    private fun insertEmojiSpan(emojiCode: String, text: EditText) {
        val spannableStringBuilder= SpannableStringBuilder(emojiCode)
        // The image is 1.3 times the text size; for example, 40 px text gives a 52 px square.
        val imageSize = text.textSize.toInt() * 13 / 10
        var imageSpan: ImageSpan
        try {
            val bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context?.resources, EmojiResolver.getInstance().getResourceId(emojiCode)), imageSize, imageSize, true)
            imageSpan = ImageSpan(context ?: BaseApplication.getAppContext(), bitmap)
        } catch (e:Exception) {
            try {
                val bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context?.resources, EmojiResolver.getInstance().getResourceId(emojiCode)), imageSize, imageSize, true)
                imageSpan = ImageSpan(context ?: BaseApplication.getAppContext(), bitmap)
            } catch (e1: Exception) {
                // If decoding or scaling fails on the second attempt, nothing is inserted.
                return
            }
        }
        // The span covers the whole emoji code, so the code stays in the text while the bitmap is
        // drawn in its place.
        spannableStringBuilder.setSpan(imageSpan, 0, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val start = text.selectionStart
        val end = text.selectionEnd
        // A selection is replaced by the emoji; otherwise the emoji is inserted at the cursor.
        if (start != end) {
            text.text?.replace(start, end, spannableStringBuilder)
        } else {
            text.text?.insert(start, spannableStringBuilder)
        }
    }
}
