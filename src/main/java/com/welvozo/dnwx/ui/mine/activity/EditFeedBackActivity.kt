/*
 * Collects one feedback submission: a type picked from a server-supplied tag list, a description
 * of 10 to 250 characters and up to three gallery images. start() asks the presenter for the
 * types, and showFeedbackTypes fills the tag layout, whose selection callbacks keep selectedType
 * current. The image grid adapter drives the picker and the preview. On submit, each chosen
 * image's compressed file is Base64-encoded into a data URI and passed with the trimmed text to
 * the presenter. Presenter callbacks end the loading state, toast errors, or clear the picker
 * cache and close the page on success.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.ImageBase64
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.FeedBackTypeBean
import com.welvozo.dnwx.ui.mine.adapter.GridImageAdapter
import com.welvozo.dnwx.ui.mine.contract.FeedbackContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.EditFeedBackPresenter
import com.app.utils.ImageEngineProvider
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.PictureFileUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 意见反馈页面
 */
class EditFeedBackActivity : BaseActivity(), FeedbackContract.View2 {
    // 图片选择器配置
    private var windowStyle: PictureWindowAnimationStyle? = null

    // 反馈图片转换后的base64
    private val base64Images = arrayListOf<String>()

    // 图片适配器
    private val mAdapter by lazy {
        // The picker, the preview and submit all share this adapter, so its data is the only
        // record of the chosen images.
        GridImageAdapter(this)
    }

    // 反馈类型
    private var selectedType = ""

    // mvp实现类
    private val presenter by lazy {
        // Attached in initData and detached in onDestroy, so its callbacks reach this view only
        // between those two points.
        EditFeedBackPresenter()
    }

    // 跳转
    companion object Launcher {
        /**
         * A null context is ignored and nothing is started.
         */
        fun start(context: Context?) {
            context?.apply {
                startActivity(Intent(this, EditFeedBackActivity::class.java))
            }
        }
    }

    override fun layoutId(): Int = R.layout.activity_edit_feed_back

    override fun initToolBar() {
        findViewById<AppCompatTextView>(R.id.titleName).text = "意见反馈"
        // This right-hand title text opens the feedback history; its click handler is set in
        // initEvent.
        findViewById<TextView>(R.id.titleRight).text = "反馈记录"
        findViewById<TextView>(R.id.titleRight).visibility = View.VISIBLE
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // 状态栏初始化
        StatusBarHelper.setStatusBarColor(this)
        StatusBarHelper.fitToolbar(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initView() {
        // Three columns, matching the picker's maxSelectNum(3) and imageSpanCount(3), so a full
        // selection fits in one row.
        findViewById<RecyclerView>(R.id.rl_img).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rl_img).adapter = mAdapter
        windowStyle = PictureWindowAnimationStyle()
        // The same up-in/down-out pair is used for every picker window transition; windowStyle is
        // handed to the picker in initEvent.
        windowStyle?.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out)
    }

    override fun initData() {
        // 绑定presenter，设置加载状态布局
        presenter.attachView(this)
        // Assigned here so that the loading view shown in start() and the content shown in
        // dismissLoading act on this view; the safe calls there tolerate it being null.
        mLayoutStatusView = findViewById<MultipleStatusView>(R.id.multiple)
    }

    override fun initEvent() {
        // 输入框字数统计
        findViewById<AppCompatEditText>(R.id.edt_feed).addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Counts every character of the current text on each change, whitespace included.
                findViewById<AppCompatTextView>(R.id.tv_text_num).text = "已输入${s?.length}字"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // 选择图片
        mAdapter.setOnAddPicClickListener {
            // Opens an image-only gallery, allowing 1 to 3 picks, with synchronous compression.
            // Passing mAdapter.data preselects the images already chosen, so the result is the
            // whole new selection rather than an addition.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageEngineProvider.getEngine())
                .theme(R.style.picture_default_style)// 主题样式设置
                .isWeChatStyle(false)// 是否开启微信图片选择风格
                .isUseCustomCamera(false)// 是否使用自定义相机
                .setPictureWindowAnimationStyle(windowStyle)
                .maxSelectNum(3)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时按确定是否可以退出
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 屏幕方向
                .isOriginalImageControl(false)// 是否开启原图功能
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .synOrAsy(true)// 同步true或异步false 压缩
                .hideBottomControls(false)// 是否隐藏uCrop工具栏
                .isGif(false)// 是否显示gif图片
                .selectionMedia(mAdapter.data)// 是否传入已选图片
                .cutOutQuality(90)// 裁剪输出质量
                .minimumCompressSize(100)// 小于多大不压缩
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>) {
                        // 结果回调
                        for (media in result) {
                        }
                        // The returned list replaces the adapter's whole data set, and
                        // notifyDataSetChanged redraws the grid.
                        mAdapter.setList(result)
                        mAdapter.notifyDataSetChanged()
                    }

                    override fun onCancel() {
                        // Cancelling leaves the current selection as it was.
                        Log.i("TAG", "PictureSelector Cancel")
                    }
                })
        }
        // The position indexes mAdapter.data directly, so the preview opens on the tapped image.
        mAdapter.setOnItemClickListener { position ->
            val selectData = mAdapter.data
            if (selectData.isNotEmpty()) {
                // 外部预览图片
                PictureSelector.create(this@EditFeedBackActivity)
                    .themeStyle(R.style.picture_default_style)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 屏幕方向
                    .isNotPreviewDownload(false)// 预览图片长按是否可以下载
                    .loadImageEngine(ImageEngineProvider.getEngine())
                    .openExternalPreview(
                        position,
                        selectData
                    )
            }
        }
        findViewById<TextView>(R.id.titleRight).setOnClickListener {
            MyFeedBackActivity.launch(this)
        }
        // Handles the Enter key in the description box; see EnterKeyListener.
        findViewById<AppCompatEditText>(R.id.edt_feed).setOnEditorActionListener(EnterKeyListener)
        findViewById<AppCompatButton>(R.id.btn_define).setOnClickListener {
            // An empty string means no tag is selected, because unSelected resets it to "".
            if (selectedType.isEmpty()) {
                ToastUtils.showToast("请选择反馈类型")
                return@setOnClickListener
            }
            // Length is measured on the untrimmed text: 9 or 251 characters are rejected, while 10
            // and 250 pass. The text actually submitted is trimmed.
            if (findViewById<AppCompatEditText>(R.id.edt_feed).text.toString().length < 10 || findViewById<AppCompatEditText>(
                    R.id.edt_feed
                ).text.toString().length > 250
            ) {
                ToastUtils.showToast("问题描述为10到250个字符")
                return@setOnClickListener
            }
            // Cleared on every tap, so a repeated submission does not carry images encoded by an
            // earlier attempt.
            base64Images.clear()
            for (media in mAdapter.data) {
                // Each entry is "data:image/jpg;base64," followed by the Base64 of the compressed
                // file, not the original file.
                base64Images.add(
                    "data:image/jpg;base64"
                        .plus(",")
                        .plus(ImageBase64.encodeFileToBase64(media.compressPath))
                )
            }
            // With no images, null is sent instead of an empty list.
            if (base64Images.isNotEmpty()) {
                // This dialog is closed in dismissLoading.
                showLoadingDialog()
                presenter.submitFeedback(
                    selectedType,
                    findViewById<AppCompatEditText>(R.id.edt_feed).text.toString().trim(),
                    base64Images
                )
            } else {
                showLoadingDialog()
                presenter.submitFeedback(
                    selectedType,
                    findViewById<AppCompatEditText>(R.id.edt_feed).text.toString().trim(),
                    null
                )
            }
        }
    }

    /**
     * 请求反馈类型
     */
    override fun start() {
        // This loading state is replaced by the content view in dismissLoading.
        mLayoutStatusView?.showLoading()
        presenter.requestFeedbackTypes()
    }

    /**
     * 回车键监听
     */
    private object EnterKeyListener : TextView.OnEditorActionListener {
        /**
         * Returns true only when a key event carrying the Enter code arrives, which marks the
         * editor action as handled. A null event, as from some soft-keyboard actions, returns
         * false.
         */
        override fun onEditorAction(tv: TextView?, actionid: Int, event: KeyEvent?): Boolean {
            return event?.keyCode == KeyEvent.KEYCODE_ENTER
        }
    }

    /**
     * 显示反馈类型
     */
    override fun showFeedbackTypes(types: List<FeedBackTypeBean>) {
        val tagFlowLayout = findViewById<TagFlowLayout>(R.id.tagLayout)
        tagFlowLayout.adapter = object : TagAdapter<FeedBackTypeBean>(types) {
            override fun getView(parent: FlowLayout?, position: Int, t: FeedBackTypeBean?): View {
                // Inflated with the tag layout supplied for layout parameters but not attached
                // (false), since the flow layout adds each view itself.
                val tv: TextView = LayoutInflater.from(this@EditFeedBackActivity).inflate(
                    R.layout.item_feed_back_type,
                    findViewById<TagFlowLayout>(R.id.tagLayout), false
                ) as TextView
                tv.text = t?.name
                return tv
            }

            override fun onSelected(position: Int, view: View?) {
                super.onSelected(position, view)
                // Stores the type's value, not its display name; types is the list captured from
                // this call.
                selectedType = types[position].value
            }

            override fun unSelected(position: Int, view: View?) {
                super.unSelected(position, view)
                // Any deselection clears the type, so submit will ask for one again.
                selectedType = ""
            }
        }
    }


    override fun showLoading() {

    }

    override fun dismissLoading() {
        // Ends both the status-view loading from start() and the dialog from submit, so one
        // callback serves both requests.
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    override fun showError(msg: String, errorCode: Int) {
        // Only shows the message; the typed text and chosen images stay in place.
        ToastUtils.showToast(msg)
    }

    override fun showSubmitResult(msg: String) {
        ToastUtils.showDefaultToast()
        // Deletes the picker's cached files, including its compressed copies, after the images
        // have been sent and just before the page closes.
        PictureFileUtils.deleteAllCacheDirFile(this)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached here so it no longer holds this destroyed view.
        presenter.detachView()
    }


}
