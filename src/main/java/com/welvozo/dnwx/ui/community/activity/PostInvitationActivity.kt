/*
 * Hosts the screen for composing a community post: text with inline emoticon images, up to nine
 * pictures, a required section and an optional topic, sent to PostInvitationPresenter. initData
 * reads launch extras that may preset the section, the topic or one image, and initView may
 * restore a JSON draft kept in the "draft" preference. Pictures flow from the gallery, camera and
 * preview pickers into GridImageAdapter, whose list is read again at submit time. The section and
 * topic popups are built on the first presenter callback and refreshed on later ones. On success
 * hideProgress clears the draft and returns the chosen section. Leaving with unsent content asks
 * whether to keep it as a draft.
 */
package com.welvozo.dnwx.ui.community.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.utils.EmojiResolver
import com.app.utils.EmojiUtils
import com.app.utils.ImageEngineProvider
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.showShortSnackBar
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ImageBase64
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welletec.baselibs.view.popup.BasePopupWindow
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.DraftBean
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.bean.SectionBean
import com.welvozo.dnwx.ui.community.adapter.PostTopicAdapter
import com.welvozo.dnwx.ui.community.adapter.SectionAdapter
import com.welvozo.dnwx.ui.community.contract.SectionListContract
import com.welvozo.dnwx.ui.community.mvp.presenter.PostInvitationPresenter
import com.welvozo.dnwx.ui.home.adapter.ChatEmoAdapter
import com.welvozo.dnwx.ui.mine.adapter.GridImageAdapter
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.PictureFileUtils
import java.io.File

/**
 * Deprecation warnings are silenced for the whole class, which uses startActivityForResult,
 * onActivityResult and systemUiVisibility.
 */
@Suppress("DEPRECATION")
class PostInvitationActivity : BaseActivity(), SectionListContract.View2 {
    /**
     * Built in initView and passed to both gallery pickers; it is null until initView has run.
     */
    private var animationStyle: PictureWindowAnimationStyle?=null
    /**
     * Null until the first showSections call; the section button uses null to decide between
     * requesting data and reusing the popup.
     */
    private var sectionPopup: BasePopupWindow? = null
    /**
     * Same role as sectionPopup, for topics, filled by showHotTopics.
     */
    private var topicPopup: BasePopupWindow? = null
    /**
     * Required before submitting; set from launch extras with TYPE 0, from a restored draft, or by
     * tapping an item in the section popup.
     */
    private var sectionId: String? = null
    /**
     * Optional; when present it is sent as "theme". Tapping the selected topic again in the popup
     * sets it back to null.
     */
    private var topicId: String? = null
    /**
     * Set by startCamera to the content or file URI of the capture target.
     */
    private var photoUri: Uri? = null
    /**
     * Cleared and refilled in place by showSections, so the SectionAdapter built on this same list
     * object sees the new items.
     */
    private val sections = ArrayList<SectionBean>()
    /**
     * Cleared and refilled in place by showHotTopics for PostTopicAdapter.
     */
    private val topics = ArrayList<HotTopicList>()
    /**
     * -1 when the TYPE extra is absent; 0 presets a section, 1 presets a topic.
     */
    private var type = -1
    /**
     * Non-empty only when launched through startWithImage; it also lets the toolbar back arrow
     * finish without the draft prompt.
     */
    private var imagePath: String = ""
    /**
     * startCamera and onActivityResult build the same File from this fixed name in
     * externalCacheDir, so each capture writes over the previous one.
     */
    private val tempFileName = "temp.jpg"
    private val captureRequestCode = 0x01
    private val emoAdapter: ChatEmoAdapter by lazy { ChatEmoAdapter(this) }
    /**
     * The 9 matches the maxSelectNum(9) passed to both gallery pickers.
     */
    private val mAdapter by lazy { GridImageAdapter(this, 9) }
    private val presenter by lazy { PostInvitationPresenter() }
    /**
     * Empty string is the "no draft" value tested in initView and written back after posting or
     * when the user declines to save.
     */
    private val draftPreference = Preference("draft", "")
    /**
     * Reads and assignments of mDraft go through draftPreference.
     */
    private var mDraft by draftPreference
    /**
     * Opens the system camera with the output aimed at temp.jpg in externalCacheDir;
     * onActivityResult reads that file back under captureRequestCode.
     */
    private fun startCamera() {
        val file = File(externalCacheDir, tempFileName)
        val intent = if (Build.VERSION.SDK_INT >= 24) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                photoUri = FileProvider.getUriForFile(this@PostInvitationActivity,
                        "$packageName.fileProvider", file)
            }

        } else {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                photoUri = Uri.fromFile(file)
            }
        }
        // EXTRA_OUTPUT makes the camera write the full image to photoUri, which is why the result
        // is read from the file and not from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        startActivityForResult(intent, captureRequestCode)
    }

    /**
     * Renders the emoticon key s as one image: it looks up the drawable by key, scales it to a
     * square, wraps it in an ImageSpan over the whole key text and places it at the cursor. The
     * underlying text keeps the key, which is what gets posted and saved in drafts.
     */
    private fun insertEmoticonSpan(s: String) {
        val face = SpannableStringBuilder(s)
        var span: ImageSpan? = null
        val edit = findViewById<AppCompatEditText>(R.id.edit_content)
        // Square side is 1.3 times the text size with integer truncation: a textSize of 40 gives
        // 40 * 13 / 10 = 52 px, and 33 gives 429 / 10 = 42 px.
        val len = edit.textSize.toInt() * 13 / 10
        try {
            val faceBitmap = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(
                            resources,
                            EmojiResolver.getInstance().getResId(s)
                    ), len, len, true
            )
            span = ImageSpan(this, faceBitmap)
        } catch (e: Exception) {
            // The same decode is attempted a second time; if it throws again, a snackbar is shown
            // and nothing is inserted.
            try {
                val faceBitmap = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(
                                resources,
                                EmojiResolver.getInstance().getResId(s)
                        ), len, len, true
                )
                span = ImageSpan(this, faceBitmap)
            } catch (e1: Exception) {
                showShortSnackBar("添加表情失败！")
                return
            }

        }
        // The span covers 0 until the end so the whole key shows as one image; EXCLUSIVE_EXCLUSIVE
        // keeps characters typed at either edge out of the span.
        face.setSpan(span, 0, face.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val start = findViewById<AppCompatEditText>(R.id.edit_content).selectionStart
        val end = findViewById<AppCompatEditText>(R.id.edit_content).selectionEnd
        // With a selection the emoticon replaces the selected text, otherwise it is inserted at
        // the cursor.
        if (start != end)
            findViewById<AppCompatEditText>(R.id.edit_content).text?.replace(start, end, face)
        else findViewById<AppCompatEditText>(R.id.edit_content).text?.insert(start, face)
    }

    /**
     * Closes the loading dialog and switches the status view back to content.
     */
    override fun dismissLoading() {
        dismissLoadingDialog()
        mLayoutStatusView?.showContent()
    }

    /**
     * Applies launch extras: TYPE 0 puts NAME and ID into the section button and sectionId, TYPE 1
     * into the topic button and topicId, and any other TYPE ignores them.
     */
    override fun initData() {
        type = intent.getIntExtra("TYPE", -1)
        if (type == 0) {
            findViewById<AppCompatTextView>(R.id.btn_section).text = intent.getStringExtra("NAME")
            sectionId = intent.getStringExtra("ID")
        } else if (type == 1) {
            findViewById<AppCompatTextView>(R.id.btn_topic).text = intent.getStringExtra("NAME")
            topicId = intent.getStringExtra("ID")
        }
        // A preset image uses its path as compressPath too, because the submit handler encodes
        // compressPath.
        intent.getStringExtra("IMG")?.let {
            imagePath = it
            LocalMedia().apply {
                path = imagePath
                compressPath = imagePath
            }.let { media ->
                mAdapter.setList(arrayListOf(media))
            }
        }
        // The presenter is attached here, before any request in initEvent or start is made.
        presenter.attachView(this)
        findViewById<AppCompatEditText>(R.id.edit_content).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The publish button follows the text only: it is enabled and selected while the text
            // is non-empty, so pictures alone do not enable it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    findViewById<TextView>(R.id.titleRight).isEnabled = false
                    findViewById<TextView>(R.id.titleRight).isSelected = false

                } else {
                    findViewById<TextView>(R.id.titleRight).isEnabled = true
                    findViewById<TextView>(R.id.titleRight).isSelected = true
                }
            }
        })
    }

    override fun initEvent() {
        // Checks content first, then section, showing an error toast for the first one missing.
        findViewById<TextView>(R.id.titleRight).setOnClickListener {
            val content = findViewById<AppCompatEditText>(R.id.edit_content).text
            if (content.isNullOrEmpty()) ToastUtils.messageToaster.error("请输入发布的内容")
            else {
                if (sectionId.isNullOrEmpty()) ToastUtils.messageToaster.error("请选择发布的版块")
                else {
                    // The button stays disabled while the request runs; showError enables it
                    // again, and on success the screen finishes.
                    findViewById<TextView>(R.id.titleRight).isEnabled = false
                    showLoadingDialog()
                    // Body fields: content, plate taken from sectionId, theme only when a topic is
                    // chosen, and a fixed type of 1.
                    val params = HashMap<String, Any>().apply {
                        put("content", findViewById<AppCompatEditText>(R.id.edit_content).text.toString())
                        put("plate", sectionId ?: "")
                        if (!topicId.isNullOrEmpty()) put("theme", topicId ?: "")
                        put("type", 1)
                    }
                    // Each picture is read from compressPath and sent as a data URI with a jpg
                    // prefix; a NullPointerException ends the loop quietly and the pictures
                    // encoded before it are still sent.
                    val imgs = ArrayList<String>()
                    try {
                        mAdapter.data.forEach {
                            imgs.add("data:image/jpg;base64,${ImageBase64.encodeFileToBase64(it.compressPath)}")
                        }
                    } catch (e: NullPointerException) {

                    }
                    presenter.requestSections(params, imgs)
                }
            }
        }
        // Tapping a thumbnail opens the full-screen preview of the whole list starting at that
        // position.
        mAdapter.setOnItemClickListener { position ->
            val selectList = mAdapter.data
            if (selectList.isNotEmpty()) {
                PictureSelector.create(this)
                        .themeStyle(R.style.picture_default_style)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .isNotPreviewDownload(false)// 预览图片长按是否可以下载
                        .loadImageEngine(ImageEngineProvider.getEngine())
                        .openExternalPreview(position, selectList)
            }
        }
        // The add tile opens the gallery with a camera tile; selectionMedia marks the current
        // pictures as chosen and onResult replaces the whole list with the returned selection.
        mAdapter.setOnAddPicClickListener {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(ImageEngineProvider.getEngine())
                    .theme(R.style.picture_default_style)
                    .isWeChatStyle(false)
                    .isUseCustomCamera(false)
                    .setPictureWindowAnimationStyle(animationStyle)
                    .maxSelectNum(9)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(3)// 每行显示个数 int
                    .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// Orientation
                    .isOriginalImageControl(false)// 是否开启原图功能
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(false)// 是否裁剪 true or false
                    .compress(true)// 是否压缩 true or false
                    .synOrAsy(true)
                    .hideBottomControls(false)
                    .isGif(false)// 是否显示gif图片 true or false
                    .selectionMedia(mAdapter.data)
                    .cutOutQuality(90)// 裁剪输出质量
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>) {
                            mAdapter.setList(result)
                            mAdapter.notifyDataSetChanged()

                        }

                        override fun onCancel() {
                            Log.i("TAG", "PictureSelector Cancel")
                        }


                    })
        }
        // Same picker setup as the add tile but without the camera tile, after closing the
        // keyboard.
        findViewById<AppCompatImageButton>(R.id.btn_img).setOnClickListener {
            closeKeyBord(findViewById<AppCompatEditText>(R.id.edit_content), this)
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(ImageEngineProvider.getEngine())
                    .theme(R.style.picture_default_style)
                    .isWeChatStyle(false)
                    .isUseCustomCamera(false)
                    .setPictureWindowAnimationStyle(animationStyle)
                    .maxSelectNum(9)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(3)// 每行显示个数 int
                    .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// Orientation
                    .isOriginalImageControl(false)// 是否开启原图功能
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(false)
                    .isZoomAnim(true)
                    .enableCrop(false)// 是否裁剪 true or false
                    .compress(true)// 是否压缩 true or false
                    .synOrAsy(true)
                    .hideBottomControls(false)
                    .isGif(false)// 是否显示gif图片 true or false
                    .selectionMedia(mAdapter.data)
                    .cutOutQuality(90)// 裁剪输出质量
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>) {
                            mAdapter.setList(result)
                            mAdapter.notifyDataSetChanged()

                        }

                        override fun onCancel() {
                            Log.i("TAG", "PictureSelector Cancel")
                        }


                    })
        }
        // Camera capture through PictureSelector under request code 909; onActivityResult appends
        // its result to the current pictures instead of replacing them.
        findViewById<AppCompatImageButton>(R.id.btn_camera).setOnClickListener {
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(ImageEngineProvider.getEngine())
                    .compress(true)
                    .forResult(909)
        }

        // Picking an emoticon from the grid inserts it at the cursor through insertEmoticonSpan.
        emoAdapter.onItemClickListener = {
            insertEmoticonSpan(it)
        }
        // The first tap only requests the sections and shows loading; the popup is created in
        // showSections. Later taps refresh the existing popup and show it at the bottom without a
        // new request.
        findViewById<AppCompatTextView>(R.id.btn_section).setOnClickListener {
            closeKeyBord(findViewById<AppCompatEditText>(R.id.edit_content), this)
            if (sectionPopup == null) {
                showLoadingDialog()
                presenter.requestSectionPosts(null)
            } else {
                sectionPopup?.refreshView()
                sectionPopup?.showAtLocation(findViewById<AppCompatTextView>(R.id.btn_section), Gravity.BOTTOM, 0, 0)
            }
        }
        // Same flow as the section button, with requestHotTopics and showHotTopics.
        findViewById<AppCompatTextView>(R.id.btn_topic).setOnClickListener {
            closeKeyBord(findViewById<AppCompatEditText>(R.id.edit_content), this)
            if (topicPopup == null) {
                showLoadingDialog()
                presenter.requestHotTopics(null)
            } else {
                topicPopup?.refreshView()
                topicPopup?.showAtLocation(findViewById<AppCompatTextView>(R.id.btn_topic), Gravity.BOTTOM, 0, 0)
            }

        }
    }

    /**
     * Sets the title and wires the back arrow, which follows the same draft rules as onKeyDown
     * except that a screen launched with IMG finishes without asking.
     */
    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "发表动态"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            closeKeyBord(findViewById<AppCompatEditText>(R.id.edit_content), this)
            val text = findViewById<AppCompatEditText>(R.id.edit_content).text
            if ((text.isNullOrEmpty() && mAdapter.data.isEmpty()) || imagePath.isNotEmpty()) {
                finish()
            } else {
                BaseDialog.show(supportFragmentManager, "是否保留此次编辑内容")
                        .setOnResultListener { isSave ->
                            mDraft = if (isSave) {
                                Gson().toJson(DraftBean(findViewById<AppCompatEditText>(R.id.edit_content).text.toString(),
                                        mAdapter.data, findViewById<AppCompatTextView>(R.id.btn_topic).text.toString(), topicId,
                                        findViewById<AppCompatTextView>(R.id.btn_section).text.toString(), sectionId))
                            } else {
                                ""
                            }
                            finish()
                        }
            }
        }
        val decorView = window.decorView
        // The light status bar flag exists from API 23 (M), so older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.systemUiVisibility =
                    decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Sets up the 7-column emoticon grid and the 3-column picture grid, and builds the picker
     * animation before any picker can open.
     */
    override fun initView() {
        mLayoutStatusView = findViewById(R.id.multiple)
        findViewById<RecyclerView>(R.id.rl_emo).layoutManager = GridLayoutManager(this, 7, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rl_emo).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rl_emo).adapter = emoAdapter
        findViewById<RecyclerView>(R.id.rl_img).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rl_img).adapter = mAdapter
        animationStyle= PictureWindowAnimationStyle()
        /*动态自定义相册启动退出动画*/
        animationStyle?.ofAllAnimation(
                R.anim.picture_anim_up_in,
                R.anim.picture_anim_down_out
        )
        // A draft is restored only when one is stored and mAdapter has no pictures yet, so it
        // never overwrites pictures already in the list.
        if (mDraft.isNotEmpty() && mAdapter.data.isEmpty()) {
            try {
                Gson().fromJson(mDraft, DraftBean::class.java).let {
                    // EmojiUtils.addEmojis turns the saved emoticon keys back into images, and the
                    // cursor is moved to the end of the restored text.
                    findViewById<AppCompatEditText>(R.id.edit_content).setText(EmojiUtils.addEmojis(this, findViewById<AppCompatEditText>(R.id.edit_content), it.content ?: ""))
                    findViewById<AppCompatEditText>(R.id.edit_content).setSelection(findViewById<AppCompatEditText>(R.id.edit_content).text.toString().length)
                    mAdapter.setList(it.imgs ?: ArrayList())
                    mAdapter.notifyDataSetChanged()
                    findViewById<AppCompatTextView>(R.id.btn_section).text = it.sectionName
                    sectionId = it.sectionId
                    findViewById<AppCompatTextView>(R.id.btn_topic).text = it.topicName
                    topicId = it.topicId
                }
            } catch (e: Exception) {
                ToastUtils.messageToaster.error("获取草稿失败")
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_post_invitation
    }


    /**
     * Only RESULT_OK is handled: captureRequestCode adds temp.jpg as one picture, and 909 appends
     * the pictures returned by PictureSelector.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == captureRequestCode) {
                val file = File(externalCacheDir, tempFileName)
                LocalMedia().apply {
                    path = file.toString()
                    compressPath = file.toString()
                }.also { mAdapter.addData(arrayListOf(it)) }
                mAdapter.notifyDataSetChanged()
            } else if (requestCode == 909) {
                val selectList: MutableList<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                mAdapter.addData(selectList)
                mAdapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Intentionally empty; loading is shown through showLoadingDialog and the status view
     * elsewhere.
     */
    override fun showLoading() {

    }

    /**
     * Detaching lets the presenter drop its reference to this finished screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Back with nothing typed and no pictures finishes at once; otherwise the save-draft dialog
     * decides. Returning true consumes the key, so the default finish waits for the dialog answer.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val text = findViewById<AppCompatEditText>(R.id.edit_content).text
            if (text.isNullOrEmpty() && mAdapter.data.isEmpty()) {
                finish()
            } else {
                BaseDialog.show(supportFragmentManager, "是否保留此次编辑内容")
                        .setOnResultListener { isSave ->
                            mDraft = if (isSave) {
                                Gson().toJson(DraftBean(findViewById<AppCompatEditText>(R.id.edit_content).text.toString(),
                                        mAdapter.data, findViewById<AppCompatTextView>(R.id.btn_topic).text.toString(), topicId,
                                        findViewById<AppCompatTextView>(R.id.btn_section).text.toString(), sectionId))
                            } else {
                                ""
                            }
                            finish()
                        }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The keyboard is closed whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        closeKeyBord(findViewById<AppCompatEditText>(R.id.edit_content), this)
    }

    /**
     * A network error shows the no-network view; other errors show the error view and a toast. The
     * publish button is enabled again in both cases.
     */
    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.messageToaster.error(msg)
        }
        findViewById<TextView>(R.id.titleRight).isEnabled = true
    }

    /**
     * Shows the loading view and requests the unfiltered section list.
     */
    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestSectionPosts(null)

    }

    /**
     * Every section result also requests the hot topics, including results from a popup search,
     * and reopens the keyboard on the content field.
     */
    override fun showSections(bean: List<SectionBean>) {
        presenter.requestHotTopics(null)
        openKeyBord(findViewById<AppCompatEditText>(R.id.edit_content), this)
        sections.clear()
        sections.addAll(bean)
        // The popup is created once; later results only refill sections and refresh it.
        if (sectionPopup == null) {
            sectionPopup = object : BasePopupWindow(this, R.layout.pop_post_section,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
                override fun initView() {
                    contentView?.apply {
                        // An empty list shows the empty view; otherwise the adapter receives the
                        // current sectionId to mark the chosen item, and a tap sets the label and
                        // id and closes the popup.
                        if (sections.isEmpty())
                            findViewById<MultipleStatusView>(R.id.multiple).showEmpty()
                        else {
                            findViewById<MultipleStatusView>(R.id.multiple).showContent()
                            findViewById<RecyclerView>(R.id.rl_section).layoutManager = LinearLayoutManager(this@PostInvitationActivity)
                            val sectionAdapter = SectionAdapter(this@PostInvitationActivity, sections, sectionId)
                            findViewById<RecyclerView>(R.id.rl_section).adapter = sectionAdapter
                            sectionAdapter.onItemClick = {
                                this@PostInvitationActivity.findViewById<AppCompatTextView>(R.id.btn_section).text = it.name
                                sectionId = it.id
                                dismiss()
                            }
                        }
                        findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener { dismiss() }
                        // An empty search box sends null, which requests the unfiltered list; the
                        // result returns through showSections.
                        findViewById<AppCompatTextView>(R.id.btn_search).setOnClickListener {
                            findViewById<MultipleStatusView>(R.id.multiple).showLoading()
                            val keyword = findViewById<AppCompatEditText>(R.id.edit_search).text
                            presenter.requestSectionPosts(if (keyword.isNullOrEmpty()) null
                            else findViewById<AppCompatEditText>(R.id.edit_search).text.toString())
                        }
                    }

                }
            }
        } else sectionPopup?.refreshView()
    }

    /**
     * Success path: deletes the picker cache files, clears the draft, returns result code 105 with
     * SECTION_ID and finishes.
     */
    override fun hideProgress() {
        PictureFileUtils.deleteAllCacheDirFile(this)
        ToastUtils.messageToaster.success("发布成功")
        mDraft = ""
        Intent().apply {
            val bundle = Bundle()
            bundle.putString("SECTION_ID", sectionId)
            putExtras(bundle)
        }.also {
            setResult(105, it)
        }
        finish()
    }

    /**
     * Same pattern as showSections for topics, reusing the section popup layout with its search
     * hint changed.
     */
    override fun showHotTopics(bean: List<HotTopicList>) {
        topics.clear()
        topics.addAll(bean)
        if (topicPopup == null) {
            topicPopup = object : BasePopupWindow(this, R.layout.pop_post_section,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
                @SuppressLint("SetTextI18n")
                override fun initView() {
                    contentView?.apply {
                        findViewById<EditText>(R.id.edit_search).hint = "搜索话题"
                        if (topics.isEmpty()) {
                            findViewById<MultipleStatusView>(R.id.multiple).showEmpty()
                        } else {
                            findViewById<MultipleStatusView>(R.id.multiple).showContent()
                            findViewById<RecyclerView>(R.id.rl_section).layoutManager = LinearLayoutManager(this@PostInvitationActivity)
                            val sectionAdapter = PostTopicAdapter(this@PostInvitationActivity, topics, topicId)
                            findViewById<RecyclerView>(R.id.rl_section).adapter = sectionAdapter
                            // Tapping the selected topic again clears it back to the placeholder
                            // label and a null topicId; another topic is shown wrapped in #, so
                            // "Travel" becomes "#Travel#".
                            sectionAdapter.onItemClick = {
                                if (topicId == it.theme_id) {
                                    this@PostInvitationActivity.findViewById<AppCompatTextView>(R.id.btn_topic).text = "#添加话题#"
                                    topicId = null
                                } else {
                                    this@PostInvitationActivity.findViewById<AppCompatTextView>(R.id.btn_topic).text = "#${it.name}#"
                                    topicId = it.theme_id
                                }
                                dismiss()
                            }
                        }
                        findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener { dismiss() }
                        findViewById<AppCompatTextView>(R.id.btn_search).setOnClickListener {
                            findViewById<MultipleStatusView>(R.id.multiple).showLoading()
                            val keyword = findViewById<AppCompatEditText>(R.id.edit_search).text
                            presenter.requestHotTopics(if (keyword.isNullOrEmpty()) null
                            else findViewById<AppCompatEditText>(R.id.edit_search).text.toString())
                        }
                    }

                }
            }
        } else topicPopup?.refreshView()
    }

    /**
     * Three launch paths: no extras (TYPE stays -1), a preset section or topic, or a single preset
     * image. A null context starts nothing.
     */
    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, PostInvitationActivity::class.java))
        }

        /**
         * type 0 presets a section and 1 a topic, with name shown on the matching button and id
         * stored; other values leave both unset.
         */
        fun startWithSection(context: Context?, name: String?, id: String?, type: Int) {
            val intent = Intent(context, PostInvitationActivity::class.java).apply {
                putExtra("NAME", name)
                putExtra("ID", id)
                putExtra("TYPE", type)
            }
            context?.startActivity(intent)
        }

        /**
         * The image path is shown as the only picture, and the toolbar back arrow then finishes
         * without the draft prompt.
         */
        fun startWithImage(context: Context?, img: String) {
            val intent = Intent(context, PostInvitationActivity::class.java).apply {
                putExtra("IMG", img)
            }
            context?.startActivity(intent)
        }
    }

}
