package com.welvozo.dnwx.ui.product.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.bean.LearnRecordsInfo
import com.welletec.baselibs.learnrecord.LearnRecordsHelper
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import com.easefun.polyvsdk.PolyvBitRate
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem
import com.easefun.polyvsdk.marquee.PolyvMarqueeView
import com.easefun.polyvsdk.video.PolyvVideoUtil
import com.easefun.polyvsdk.video.PolyvVideoView
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView
import com.easefun.polyvsdk.video.listener.IPolyvOnChangeModeListener
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureDoubleClickListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLongTouchListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoTimeoutListener
import com.example.polyv_sdk.player.PolyvPlayerAudioCoverView
import com.example.polyv_sdk.player.PolyvPlayerLightView
import com.example.polyv_sdk.player.PolyvPlayerMediaController
import com.example.polyv_sdk.player.PolyvPlayerPlayErrorView
import com.example.polyv_sdk.player.PolyvPlayerPlayFinishView
import com.example.polyv_sdk.player.PolyvPlayerPlayRouteView
import com.example.polyv_sdk.player.PolyvPlayerProgressView
import com.example.polyv_sdk.player.PolyvPlayerVolumeView
import com.example.polyv_sdk.util.PolyvNetworkDetection
import com.example.polyv_sdk.util.ScreenUtils
import com.example.polyv_sdk.view.PolyvLoadingLayout
import com.example.polyv_sdk.view.PolyvTouchSpeedLayout
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductDetailBean
import com.welvozo.dnwx.product.contract.ProductDetailContract
import com.welvozo.dnwx.ui.mine.activity.CartActivity
import com.welvozo.dnwx.ui.order.activity.ConfirmOrderActivity
import com.welvozo.dnwx.ui.product.fragment.ProductCommentFragment
import com.welvozo.dnwx.ui.product.fragment.ProductDetailFragment
import com.welvozo.dnwx.ui.product.fragment.ProductGuideFragment
import com.welvozo.dnwx.ui.product.fragment.ProductOutlineFragment
import com.welvozo.dnwx.ui.product.mvp.presenter.ProductDetailPresenter
import com.app.utils.ImageLoader
import com.app.utils.TimeUtils
import com.google.android.material.appbar.AppBarLayout

import java.util.ArrayList
import java.util.HashMap

/**
 * 产品详情面板
 */
class ProductDetailActivity : BaseActivity(), ProductDetailContract.View2 {

    /**
     * Required by the View2 contract; this screen takes no action on the recommended course list
     * it receives.
     */
    override fun getRecommendCourse(bean: List<RecommendCourseBean>) {

    }

    /**
     * Read from the "ID" extra, empty when the extra is missing, and sent to the presenter for
     * detail, favorite, cart and order requests as well as to the outline and comment fragments.
     */
    internal var productId: String = ""
    /**
     * Video id last handed to playCourse; the retry button, the switch back to Wi-Fi and the
     * local-file checks in onPrepared all reuse it.
     */
    private var videoId = ""
    /**
     * Name and description shown by the share button; both stay empty until showProductDetail
     * fills them, and an empty description makes the share text fall back to the name.
     */
    internal var productName = ""
    internal var productDesc = ""
    /**
     * Copied from the id field of the loaded detail bean in showProductDetail.
     */
    private var beanProductId = ""

    // 当前播放片段的记录标识
    internal var lastRecordId = ""


    /**
     * Timestamp string formatted when a segment is closed; it goes to updateRecord next to
     * lastRecordId, which names the record that was inserted when the segment opened.
     */
    internal var learnRecordKey = ""

    /**
     * Plain bitmap of the product image, filled by the Glide target in showProductDetail; it stays
     * null until that load finishes.
     */
    internal var coverBitmap:Bitmap? = null
    /**
     * Trial flag from playCourse: 0 turns on audition mode with audition time 0 and drag strategy
     * 0, any other value turns it off with time 3 and strategy 1.
     */
    internal var trialFlag = 0

    // 学习开始时间
    internal var learnStartTime = 0L

    // 学习记录工具类
    internal var learnRecorder: LearnRecordsHelper? = null

    // 设置默认为自动切换模式
    private val autoBitRate = PolyvBitRate.ziDong.num

    companion object {
        /**
         * Starts this screen with the product id under the "ID" key, the same key initData and
         * onNewIntent read.
         */
        fun launch(context: Context?, id: String) {
            val intent = Intent(context, ProductDetailActivity::class.java)
            intent.putExtra("ID", id)
            context?.startActivity(intent)
        }
    }

    /**
     * The presenter is attached here, before start or any click can call it, so its answers reach
     * this view; the record helper is fetched once and reused by every player callback.
     */
    override fun initData() {
        productId = intent.getStringExtra("ID") ?: ""
        presenter.attachView(this)

        learnRecorder = LearnRecordsHelper.getInstance(this)
    }

    /**
     * Each of the four tab rows selects pager page 0 to 3 and highlights itself, so tab index and
     * page index must stay in the same order.
     */
    override fun initEvent() {
        findViewById<RelativeLayout>(R.id.course_tab).setOnClickListener {
            updateTabSelection(0)
            findViewById<ViewPager2>(R.id.product_detail_vp).currentItem = 0
        }
        findViewById<RelativeLayout>(R.id.outline_tab).setOnClickListener {
            updateTabSelection(1)
            findViewById<ViewPager2>(R.id.product_detail_vp).currentItem = 1
        }
        findViewById<RelativeLayout>(R.id.comment_tab).setOnClickListener {
            updateTabSelection(2)
            findViewById<ViewPager2>(R.id.product_detail_vp).currentItem = 2
        }
        findViewById<RelativeLayout>(R.id.guide_tab).setOnClickListener {
            updateTabSelection(3)
            findViewById<ViewPager2>(R.id.product_detail_vp).currentItem = 3
        }

        // Swipes also go through updateTabSelection here, and setting currentItem from a tab click
        // fires this callback as well, so the highlight always follows the page actually shown.
        findViewById<ViewPager2>(R.id.product_detail_vp).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    updateTabSelection(position)
                }
            },
        )

        // The checkbox has already toggled when the click arrives, so isChecked is the new state:
        // checked sends {"id": productId} to addFavorite, unchecked sends {"product_ids":
        // [productId]} to cancelFavorite, and the box shows the new state before the server
        // answers.
        findViewById<CheckBox>(R.id.collect_cb).setOnClickListener {
            if (findViewById<CheckBox>(R.id.collect_cb).isChecked) {
                // 收藏
                val requestMap = HashMap<String, Any>()
                requestMap["id"] = productId
                presenter.addFavorite(JsonUtils.mapToJson(requestMap))
            } else {
                // 取消收藏
                val requestMap = HashMap<String, Any>()
                requestMap["product_ids"] = arrayListOf(productId)
                presenter.cancelFavorite(JsonUtils.mapToJson(requestMap))
            }
        }

        // The loading dialog shown here is closed through dismissLoading, and a successful add
        // arrives as hideLoading, which bumps the badge by one.
        findViewById<AppCompatTextView>(R.id.btn_cart).setOnClickListener {
            showLoadingDialog()
            val map = HashMap<String, Any>()
            map["pid"] = productId
            presenter.addToCart(JsonUtils.mapToJson(map))
        }

        findViewById<AppCompatTextView>(R.id.btn_pay).setOnClickListener {
            // Buying now passes a list holding only this product id to the order screen.
            ConfirmOrderActivity.startWithProducts(this, arrayListOf(productId))
        }
    }

    override fun initToolBar() {
        // The close button simply finishes; the back key goes through onKeyDown instead, where a
        // locked or full-screen player can absorb it.
        findViewById<AppCompatTextView>(R.id.titleName).text  = "产品详情"
        findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            finish()
        }

        findViewById<RelativeLayout>(R.id.btn_cart_top).setOnClickListener {
            CartActivity.launch(this)
        }

        // Builds a plain-text ACTION_SEND with the product name as subject and chooser title;
        // before the detail has loaded both name and description are empty.
        findViewById<AppCompatImageView>(R.id.btn_share).setOnClickListener {
            // 分享当前产品
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, productName)
            shareIntent.putExtra(Intent.EXTRA_TEXT, if (productDesc.isEmpty()) productName else productDesc)
            startActivity(Intent.createChooser(shareIntent, productName))
        }
        // Status bar styling and toolbar padding are applied after the listeners;
        // onConfigurationChanged reapplies the status bar after each rotation.
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.fitToolbar(this, findViewById<RelativeLayout>(R.id.toolbar))
    }

    override fun initView() {
        // A limit of 4 keeps all four fragments alive, so returning to a tab does not rebuild it.
        findViewById<ViewPager2>(R.id.product_detail_vp).offscreenPageLimit = 4
        // Order matters: the player views must be found first because every setup call below
        // reaches them through the cached fields, and setupNetworkDetection is given playMode,
        // which is 0 here.
        initPlayerViews()
        setupPlayerListeners()
        setupNetworkDetection(playMode)
        setupErrorListeners()
        setupRouteListener()

        // ScreenUtils is initialised before getScreenHeight is read for both the header image and
        // the player container.
        ScreenUtils.init(this)
        // The header image is stretched to the full screen height; if it has no layout params yet,
        // the null is assigned back and nothing changes.
        val productLayoutParams = findViewById<AppCompatImageView>(R.id.product_img).layoutParams
        if (productLayoutParams != null) {
            productLayoutParams.height =ScreenUtils.getScreenHeight()
        }
        findViewById<AppCompatImageView>(R.id.product_img).layoutParams = productLayoutParams


        // The player container gets the same full-screen height, so swapping it in for the header
        // image in playCourse keeps the header size.
        val layoutParams = viewLayout?.layoutParams
        if (layoutParams != null) {
            layoutParams.height = ScreenUtils.getScreenHeight()
        }
        viewLayout?.layoutParams = layoutParams

        // 播放状态变化监听
        mediaController?.setPlayChangeListener(object : PolyvPlayerMediaController.OnPlayChangeListener {
            // Nothing is recorded while the player is paused, because the pause already closed the
            // segment.
            override fun onSpeedChanged(speed: Float) {
                if (findViewById<PolyvVideoView>(R.id.videoView).isPlaying) {
                    // A speed change closes the open segment, passed the speed it ran at. It then opens a
                    // fresh segment, so time is split at the change.
                    if (lastRecordId.isNotEmpty()) {
                        // The closing key is learnStartTime, or the device clock in seconds when
                        // it is still 0, and the end position is currentPosition in whole seconds,
                        // e.g. 125400 ms gives 125.
                        learnRecordKey =
                            TimeUtils.formatDateTime(if (learnStartTime == 0L) System.currentTimeMillis() / 1000 else learnStartTime)
                        val learnRecordInfo = LearnRecordsInfo(userCode,
                            mNodeId,
                            lastRecordId,
                            speed,
                            productTab,
                            learnType)
                        learnRecorder?.updateRecord(learnRecordInfo, learnRecordKey, findViewById<PolyvVideoView>(R.id.videoView).currentPosition / 1000)
                    }

                    // The new segment's record id uses the same time source; unlike the closing
                    // record, it stores the player's current speed.
                    lastRecordId = TimeUtils.formatDateTime(if (learnStartTime == 0L) System.currentTimeMillis() / 1000 else learnStartTime)
                    // An empty stored node id gives no node to record against, so the screen is
                    // closed instead of inserting a record.
                    if (mNodeId.isNotEmpty()) {
                        val learnRecordInfo = LearnRecordsInfo(userCode,
                            mNodeId,
                            lastRecordId,
                            findViewById<PolyvVideoView>(R.id.videoView).speed,
                            productTab,
                            learnType)
                        if (learnRecorder != null) {
                            learnRecorder?.insertRecord(learnRecordInfo)
                        }
                    } else {
                        finish()
                    }

                }
            }

            // Called with the controller's index; the new segment is only opened while the player
            // reports playing.
            override fun onStart(index: Int) {

                if (findViewById<PolyvVideoView>(R.id.videoView).isPlaying) {
                    // Playing on after a seek opens a new segment; the seek closed the old one.
                    lastRecordId = TimeUtils.formatDateTime(if (learnStartTime == 0L) System.currentTimeMillis() / 1000 else learnStartTime)
                    // As in onSpeedChanged, an empty node id closes the screen rather than
                    // inserting a record without a node.
                    if (mNodeId.isNotEmpty()) {
                        val learnRecordInfo = LearnRecordsInfo(userCode,
                            mNodeId,
                            lastRecordId,
                            findViewById<PolyvVideoView>(R.id.videoView).speed,
                            productTab,
                            learnType)
                        if (learnRecorder != null) {
                            learnRecorder?.insertRecord(learnRecordInfo)
                        }
                    } else {
                        finish()
                    }
                }
            }

            // Stopping through the controller opens or closes no segment here.
            override fun onStop() {

            }

            // Closes the open segment at the position the controller passes, converted from ms to
            // whole seconds.
            override fun onPause(position: Int) {
                if (findViewById<PolyvVideoView>(R.id.videoView).isPlaying) {
                    // Clearing lastRecordId afterwards means the player's own onPause callback
                    // finds no open segment and does not close the same one twice.
                    if (lastRecordId.isNotEmpty()) {
                        learnRecordKey =
                            TimeUtils.formatDateTime(if (learnStartTime == 0L) System.currentTimeMillis() / 1000 else learnStartTime)
                        val learnRecordInfo = LearnRecordsInfo(userCode,
                            mNodeId,
                            lastRecordId,
                            findViewById<PolyvVideoView>(R.id.videoView).speed,
                            productTab,
                            learnType)
                        learnRecorder?.updateRecord(learnRecordInfo, learnRecordKey, position / 1000)
                        lastRecordId = ""
                    }
                }
            }
        })
    }

    /**
     * Fullscreen flags are cleared and the system UI made visible on every rotation; the toolbar
     * is hidden in landscape and shown in portrait, then the status bar style is applied again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val decorView = window.decorView
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)//恢复状态栏
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<RelativeLayout>(R.id.toolbar).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.toolbar).visibility = View.VISIBLE
        }
        StatusBarHelper.setStatusBar(this)
    }


    /**
     * Coming back from a stopped state, for example after CartActivity, reloads the cart so the
     * badge shows the current count.
     */
    override fun onRestart() {
        super.onRestart()
        presenter.loadCartList()
    }

    /**
     * The player is only resumed when it was stopped earlier (wasStopped set in onStop), the
     * screen is not in picture-in-picture and stop handling is not being skipped.
     */
    override fun onResume() {
        super.onResume()
        if (!isInPip && !skipStopHandling && wasStopped) {
            findViewById<PolyvVideoView>(R.id.videoView).onActivityResume()
        }
        // The controller is resumed on every onResume, whatever the player branch did.
        mediaController?.resume()
    }

    /**
     * The controller is told about the stop first; the condition reduces to not in
     * picture-in-picture and not skipping, so a PiP window keeps playing.
     */
    override fun onStop() {
        super.onStop()
        mediaController?.onActivityStop()
        if (!isInPip && (!skipStopHandling || isInPip)) {
            // onActivityStop's result is kept so onResume knows whether there is anything to
            // resume.
            wasStopped = findViewById<PolyvVideoView>(R.id.videoView).onActivityStop()
        }
        // ScreenUtils gets this class name and the PiP state at every stop.
        ScreenUtils.onStop(this, ProductDetailActivity::class.java.name, isInPip)
    }


    /**
     * Tears down in order: the player, the audio cover, the controller, the network watcher, the
     * timer, and last the presenter, so late presenter answers no longer reach this view.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<PolyvVideoView>(R.id.videoView).destroy()
        audioCoverView?.hide()
        mediaController?.release()
        networkDetection?.destroy()
        // This removal is what stops the self-reposting 1-second timer after the screen is gone.
        handler.removeCallbacks(myTimerRun)

        presenter.detachView()
    }

    /**
     * Back does nothing while the controller is locked and only leaves full screen while in full
     * screen; otherwise backKeyPressed is set and normal back handling finishes the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaController?.isLocked() == true) {
                return true
            } else if (mediaController?.isFullScreen() == true) {
                mediaController?.exitFullScreen()
                return true
            }
            backKeyPressed = true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Errors from the presenter are shown as a toast; errorCode is not looked at.
     */
    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.showError(msg)
    }

    /**
     * The text is written even when the count is 0 and the badge is hidden, because hideLoading
     * parses this text to add one after a cart add.
     */
    override fun showCartCount(count: Int) {
        findViewById<AppCompatTextView>(R.id.tv_cart_num).text = count.toString()
        if (count > 0) {
            findViewById<AppCompatTextView>(R.id.tv_cart_num).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.tv_cart_num).visibility = View.GONE
        }
    }

    /**
     * Closes the dialog opened by start or by the cart button.
     */
    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    /**
     * Left empty because start and the cart button open the loading dialog themselves.
     */
    override fun showLoading() {
    }

    // 获取产品详情
    override fun start() {
        // The dialog opens before the request; the presenter then calls showProductDetail or
        // showError, and dismissLoading to close it.
        showLoadingDialog()
        presenter.loadProductDetail(productId)
    }

    // 展示产品详情
    @SuppressLint("SetTextI18n")
    override fun showProductDetail(bean: ProductDetailBean, learnStartTime:Long) {

        // The server-supplied start time replaces the old one, and the timer is removed before it
        // is posted, so reloading the detail (e.g. from onNewIntent) never leaves two timer chains
        // running.
        this.learnStartTime = learnStartTime
        handler.removeCallbacks(myTimerRun)
        handler.postDelayed(myTimerRun, 1000)

        // The cart count is only loaded when an access token is stored.
        if (accessToken.isNotEmpty()) {
            presenter.loadCartList()
        }

        // The same image is loaded twice: once rounded into the header view and once as a raw
        // bitmap kept in coverBitmap.
        ImageLoader.loadRoundedImage(
            this,
            bean.img,
            findViewById<AppCompatImageView>(R.id.product_img)
        )

        Glide.with(this).asBitmap().load(bean.img).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                coverBitmap = resource
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })

        // Sale price and original price both get a ￥ prefix, and the original price is drawn
        // struck through.
        findViewById<AppCompatTextView>(R.id.tv_product_sprice).text = "￥"+bean.sprice
        findViewById<AppCompatTextView>(R.id.tv_product_price).text = "￥"+bean.oprice
        findViewById<AppCompatTextView>(R.id.tv_product_price).paint.flags =
            Paint.STRIKE_THRU_TEXT_FLAG

        // Setting isChecked in code does not fire the click listener, so showing the stored
        // favorite state sends no favorite request.
        findViewById<CheckBox>(R.id.collect_cb).isChecked = bean.is_collected
        beanProductId = bean.id
        productDesc = bean.desc
        productName = bean.name

        // The list is the one the adapter holds, so it is cleared and refilled in pager order
        // (detail with the bean, outline and comment with productId, guide with no argument) and
        // then the adapter is notified.
        fragments.clear()
        fragments.add(ProductDetailFragment.newInstance(bean))
        fragments.add(ProductOutlineFragment.newInstance(productId))
        fragments.add(ProductCommentFragment.newInstance(productId))
        fragments.add(ProductGuideFragment.newInstance())
        mAdapter.notifyDataSetChanged()

        findViewById<ViewPager2>(R.id.product_detail_vp).adapter = mAdapter

        // After every load the screen opens on page 1, the outline tab.
        updateTabSelection(1)
        findViewById<ViewPager2>(R.id.product_detail_vp).currentItem = 1

    }

    // 加入购物车成功
    override fun hideLoading() {
        // Reached when an add to cart succeeds: the badge text is parsed and increased by one,
        // e.g. "3" becomes 4, relying on showCartCount having written a plain number there.
        val count = Integer.parseInt(findViewById<AppCompatTextView>(R.id.tv_cart_num).text.toString())
        showCartCount(count + 1)
        ToastUtils.showSuccess("加入成功")
    }


    // 取消收藏
    override fun onCancelCollectSuccess() {
        // If the box is still checked when the cancel succeeds, it is only unchecked with no
        // toast; if it is already unchecked, as after a user click, the success toast is shown.
        if (findViewById<CheckBox>(R.id.collect_cb).isChecked) {
            findViewById<CheckBox>(R.id.collect_cb).isChecked = false
        } else {
            ToastUtils.showSuccess("取消成功")
        }
    }

    // 收藏成功
    override fun showFavoriteAdded() {
        // The box was already checked by the click, so only a toast is needed.
        ToastUtils.showSuccess("收藏成功")
    }

    /**
     * Required by the contract; a cart update needs no action on this screen.
     */
    override fun onCartUpdated() {
    }

    /**
     * Supplies the layout the base activity inflates.
     */
    override fun layoutId(): Int {
        return R.layout.activity_product_detail
    }

    /**
     * 根据ID播放视频
     * @param videoId 视频ID
     * @param bitrate 码率
     * @param autoContinue 为true时重新设置视频源
     * @param auto 设置视频源时传入的附加标志
     */
    private fun playVideo(videoId: String, bitrate: Int, autoContinue: Boolean, auto: Boolean) {
        // Releases the current stream and hides or resets every overlay (controller, finish and
        // error views, auxiliary player, loading, mobile-data prompt, progress max back to 0) so
        // nothing from the previous video stays on screen.
        findViewById<PolyvVideoView>(R.id.videoView).release()
        mediaController?.hide()
        playFinishView?.hide()  // 播放完成隐藏
        playErrorView?.hide()  // 播放错误隐藏
        mediaController?.reset()
        auxiliaryVideoView?.hide()
        loadingLayout?.visibility = View.GONE
        flowPlayLayout?.visibility = View.GONE
        auxiliaryLoading?.visibility = View.GONE
        progressView?.setViewMaxValue(0)
        sourceAudioCoverView?.hide()
        // Priority mode follows playMode: 0 asks for video and 1 for audio; other values leave the
        // mode unchanged.
        if (playMode == 0) {
            findViewById<PolyvVideoView>(R.id.videoView).setPriorityMode("video")
        } else if (1 == playMode) {
            findViewById<PolyvVideoView>(R.id.videoView).setPriorityMode("audio")
        }
        // Only with autoContinue true is a new source set; with false the call just resets the
        // player and overlays.
        if (autoContinue) {
            findViewById<PolyvVideoView>(R.id.videoView).setVid(videoId, bitrate, auto)
        }
        // In video priority the audio cover is hidden so it cannot sit over the picture.
        if ("video" == findViewById<PolyvVideoView>(R.id.videoView).priorityMode) {
            audioCoverView?.hide()
        }
    }

    /**
     * 播放课程
     * @param id 课程视频编号
     * @param nodeId 课程目录编号
     * @param trialFlag 试听标志
     */

    fun playCourse(id: String?, nodeId: String, trialFlag: Int) {
        // An empty or null id shows a toast and returns before the node id, trial flag or view
        // state change.
        if (id.isNullOrEmpty()) {
            ToastUtils.showError("暂无播放源")
            return
        }
        // The node id is written through the Preference delegate, and every record built
        // afterwards uses it.
        mNodeId = nodeId
        this.trialFlag = trialFlag
        // Trial flag 0 enables audition mode with time 0 and drag strategy 0; any other flag
        // disables it with time 3 and strategy 1.
        if (trialFlag == 0) {
            mediaController?.setAuditionTime(0)
            mediaController?.setDragSeekStrategy(0)
            mediaController?.setAuditionMode(true)
        } else {
            mediaController?.setAuditionTime(3)
            mediaController?.setDragSeekStrategy(1)
            mediaController?.setAuditionMode(false)
        }
        // The player container replaces the header image, and the image's scroll flag is changed
        // on its existing layout params.
        findViewById<RelativeLayout>(R.id.view_layout).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.product_img).visibility = View.GONE
        val params = findViewById<AppCompatImageView>(R.id.product_img).layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED

        findViewById<AppCompatImageView>(R.id.product_img).isFocusable = true
        findViewById<AppCompatImageView>(R.id.product_img).isFocusableInTouchMode = true
        findViewById<AppCompatImageView>(R.id.product_img).requestFocus()

        // The id is stored before playing so retry and the Wi-Fi switch can load the same video
        // again.
        videoId = id
        // Plays at the automatic bit rate with the source set and the extra flag false.
        playVideo(id, autoBitRate, true, false)
    }

    /*=======================播放器属性设置 begin ======= */
    // 控制器监听事件
    private fun setupPlayerListeners() {
        // Player options are set once here, before any source is loaded by playCourse.
        findViewById<PolyvVideoView>(R.id.videoView).setOpenTeaser(true)
        findViewById<PolyvVideoView>(R.id.videoView).setOpenQuestion(true)
        // 打开跑马灯
        findViewById<PolyvVideoView>(R.id.videoView).setOpenMarquee(true)

        // 开启预加载
        findViewById<PolyvVideoView>(R.id.videoView).setOpenPreload(true, 2)

        // 关闭自动续播
        findViewById<PolyvVideoView>(R.id.videoView).setAutoContinue(false)
        // 开启手势识别
        findViewById<PolyvVideoView>(R.id.videoView).setNeedGestureDetector(true)

        // 设置seek的方式
        findViewById<PolyvVideoView>(R.id.videoView).setSeekType(0)
        // 设置加载超时时间
        findViewById<PolyvVideoView>(R.id.videoView).setLoadTimeoutSecond(false, 60)
        // 设置缓冲超时时间
        findViewById<PolyvVideoView>(R.id.videoView).setBufferTimeoutSecond(false, 30)

        // Called with this activity and false before any listener is attached.
        findViewById<PolyvVideoView>(R.id.videoView).disableScreenCAP(this, false)
        // 设置视频准备完成的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnPreparedListener(object : IPolyvOnPreparedListener2 {
                // Shows a mobile-data prompt with a size estimate before playing on a metered
                // network, then sets up the audio cover, the controller and the progress bar.
                override fun onPrepared() {
                    // The player's bit rate index picks a rate: 1 gives 400, 2 gives 900, anything
                    // else 1500.
                    var bitRate_Key = findViewById<PolyvVideoView>(R.id.videoView).bitRate
                    val bitRate =
                        when (bitRate_Key) {
                            1 -> 400
                            2 -> 900
                            else -> 1500
                        }
                    // The estimate is built from the video's duration field, defaulting to 0 when
                    // no video object exists.
                    val fileSize: Float = findViewById<PolyvVideoView>(R.id.videoView).video?.duration?.toFloat() ?: 0F
                    // 显示流量大小
                    if (networkDetection!!.isMobileType()) {
                        // networkDetection is set by setupNetworkDetection in initView, so the !!
                        // holds for any prepare that comes after it; the prompt only appears on
                        // mobile data before the user has allowed it.
                        if (!networkDetection!!.isAllowMobile()) {
                            // In video mode the prompt is skipped when a local copy exists,
                            // checked at autoBitRate or, when autoBitRate is 0, without a bit
                            // rate.
                            if (playMode == 0) { // 视频模式下检测有无视频本地视频
                                if (autoBitRate != 0 && !PolyvVideoUtil.validateLocalVideo(videoId, autoBitRate).hasLocalVideo() || autoBitRate == 0 && !PolyvVideoUtil.validateLocalVideo(
                                        videoId).hasLocalVideo()) {
                                    // Size label is (duration × rate / 8) truncated, then divided
                                    // by 1024; e.g. duration 600 at rate 900 gives 67500, and
                                    // 67500 / 1024 = 65, shown as "流量播放(65MB)".
                                    flowPlayButton?.text =
                                        "流量播放(" + (fileSize * bitRate / 8).toInt() / 1024 + "MB)"
                                    flowPlayButton?.setOnClickListener(flowPlayClickListener)
                                    flowPlayLayout?.visibility = View.VISIBLE
                                    cancelFlowPlayButton?.visibility = View.GONE
                                    // Playback is held until the user taps the data-play button.
                                    findViewById<PolyvVideoView>(R.id.videoView).pause()
                                }
                            } else { // 音频模式下除了检测本地视频就检测本地音频
                                // In audio mode the prompt is skipped when either a local MP3 or a
                                // local video copy exists for this id.
                                if ((autoBitRate != 0 && PolyvVideoUtil.validateMP3Audio(videoId,
                                        autoBitRate) == null && !PolyvVideoUtil.validateLocalVideo(videoId,
                                        autoBitRate).hasLocalVideo()) || autoBitRate == 0 && PolyvVideoUtil.validateMP3Audio(
                                        videoId)!!.size() == 0 && !PolyvVideoUtil.validateLocalVideo(videoId).hasLocalVideo()) {
                                    flowPlayButton?.text = "流量播放(" + (fileSize * bitRate / 8).toInt() / 1024 + "MB)"
                                    flowPlayButton?.setOnClickListener(flowPlayClickListener)
                                    flowPlayLayout?.visibility = View.VISIBLE
                                    cancelFlowPlayButton?.visibility = View.GONE
                                    findViewById<PolyvVideoView>(R.id.videoView).pause()
                                }
                            }
                        }
                    }

                    // Only MP3 sources show the source audio cover; other sources hide it.
                    if (findViewById<PolyvVideoView>(R.id.videoView).video != null && findViewById<PolyvVideoView>(R.id.videoView).video.isMp3Source()) {
                        sourceAudioCoverView?.show(findViewById<PolyvVideoView>(R.id.videoView)) // 显示音频的封面
                    } else {
                        sourceAudioCoverView?.hide() //隐藏音频封面
                    }
                    mediaController?.onPrepared()
                    // The progress view's maximum is reset from 0 to the real duration once the
                    // video is ready.
                    progressView?.setViewMaxValue(findViewById<PolyvVideoView>(R.id.videoView).duration)
                }
            },
        ) // 设置播放出错的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnVideoPlayErrorListener(object : IPolyvOnVideoPlayErrorListener2 {
                // The error view shows the status with retry and route options, and true is
                // returned to mark the error handled.
                override fun onVideoPlayError(errorStatus: Int): Boolean {
                    // 错误信息
                    playErrorView?.show(errorStatus, findViewById<PolyvVideoView>(R.id.videoView))
                    return true
                }
            },
        ) // 设置播放完成的监听
        // Completion and seek-complete listeners are set with empty bodies; completion recording
        // is done in the play-pause listener below.
        findViewById<PolyvVideoView>(R.id.videoView).setOnCompletionListener(IPolyvOnCompletionListener2 { }) // 设置播放过程中seek动作完成的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 { }) // 设置视频播放缓冲的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnInfoListener(object : IPolyvOnInfoListener2 {
                // Returns true for every info code, only 701 and 702 changing the loading
                // indicator.
                override fun onInfo(what: Int, status: Int): Boolean {
                    when (what) {
                        701 -> touchSpeedLayout?.setLoading(true) // 缓冲开始
                        702 -> touchSpeedLayout?.setLoading(false) // 缓冲结束
                    }
                    return true
                }
            },
        )
        findViewById<PolyvVideoView>(R.id.videoView).setOnPlayPauseListener(object : IPolyvOnPlayPauseListener {
                // Any previously open segment id is dropped first, so a new segment always starts
                // from the moment playback begins.
                override fun onPlay() {
                    audioCoverView?.startAnim()
                    mediaController?.updatePlayButton(R.drawable.polyv_btn_pause_port, "start", 2, 2)
                    lastRecordId = ""
                    // An empty node id closes the screen; otherwise a record is inserted only
                    // while the player reports playing.
                    if (mNodeId.isNotEmpty()) {
                        if (findViewById<PolyvVideoView>(R.id.videoView).isPlaying) {
                            // When learnStartTime is 0, the current time in seconds is used.
                            // Otherwise it is the server time, advanced each second by the timer.
                            lastRecordId = TimeUtils.formatDateTime(if (learnStartTime == 0L) System.currentTimeMillis() / 1000 else learnStartTime)
                            val learnRecordInfo = LearnRecordsInfo(userCode,
                                mNodeId,
                                lastRecordId,
                                findViewById<PolyvVideoView>(R.id.videoView).speed,
                                productTab,
                                learnType)

                            if (learnRecorder != null) {
                                learnRecorder?.insertRecord(learnRecordInfo)
                            }
                        }
                    } else {
                        finish()
                    }
                }

                override fun onPause() {
                    // Closes the open segment, if any, at the player's current position in
                    // seconds, then clears the id so the next onPlay opens a fresh one.
                    audioCoverView?.stopAnim()
                    mediaController?.updatePlayButton(R.drawable.polyv_btn_play_port, "pause", 1, 1)
                    if (lastRecordId.isNotEmpty()) {
                        learnRecordKey =
                            TimeUtils.formatDateTime(if (learnStartTime == 0L) System.currentTimeMillis() / 1000 else learnStartTime)
                        val learnRecordInfo = LearnRecordsInfo(userCode,
                            mNodeId,
                            lastRecordId,
                            findViewById<PolyvVideoView>(R.id.videoView).speed,
                            productTab,
                            learnType)
                        learnRecorder?.updateRecord(learnRecordInfo, learnRecordKey, findViewById<PolyvVideoView>(R.id.videoView).currentPosition / 1000)
                        lastRecordId = ""
                    }
                }

                override fun onCompletion() {
                    // Unlike onPause, this closes without checking lastRecordId and records the
                    // full duration in seconds as the end position, e.g. 1800000 ms gives 1800.
                    audioCoverView?.stopAnim()
                    mediaController?.updatePlayButton(R.drawable.polyv_btn_play_port, "pause", 1, 1)
                    learnRecordKey =
                        TimeUtils.formatDateTime(if (learnStartTime == 0L) System.currentTimeMillis() / 1000 else learnStartTime)
                    // 观看结束的处理
                    val learnRecordInfo = LearnRecordsInfo(userCode,
                        mNodeId,
                        lastRecordId,
                        findViewById<PolyvVideoView>(R.id.videoView).speed,
                        productTab,
                        learnType)
                    learnRecorder?.updateRecord(learnRecordInfo, learnRecordKey, findViewById<PolyvVideoView>(R.id.videoView).duration / 1000)
                    lastRecordId = ""
                }
            },
        ) // 设置播放音视频模式切换的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnChangeModeListener(object : IPolyvOnChangeModeListener {
                // The audio cover view handles switching between audio and video display.
                override fun onChangeMode(newMode: String) {
                    audioCoverView?.onChangeMode(findViewById<PolyvVideoView>(R.id.videoView), newMode)
                }
            },
        )
        // 设置缓冲超时的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnVideoTimeoutListener(IPolyvOnVideoTimeoutListener { _, _ -> })
        // 设置视频状态变化的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnVideoStatusListener(IPolyvOnVideoStatusListener { })

        findViewById<PolyvVideoView>(R.id.videoView).setOnGestureLeftUpListener(object : IPolyvOnGestureLeftUpListener {
                // Left-side swipe up raises brightness by 5, capped at 100, e.g. 97 becomes 100; a
                // locked controller blocks it.
                override fun callback(down: Boolean, up: Boolean) {
                    if (mediaController!!.isLocked()) { // 禁用屏幕亮度调节
                        return
                    }
                    val mLight: Int = findViewById<PolyvVideoView>(R.id.videoView).getBrightness(this@ProductDetailActivity) + 5
                    val light = if (mLight > 100) 100 else mLight
                    findViewById<PolyvVideoView>(R.id.videoView).setBrightness(this@ProductDetailActivity, light)
                    lightView?.setLightValue(light, up)
                }
            },
        ) // 设置手势左下滑的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnGestureLeftDownListener(object : IPolyvOnGestureLeftDownListener {
                // Left-side swipe down lowers brightness by 5, floored at 0.
                override fun callback(down: Boolean, up: Boolean) {
                    if (mediaController!!.isLocked()) {
                        return
                    }
                    var mLight: Int = findViewById<PolyvVideoView>(R.id.videoView).getBrightness(this@ProductDetailActivity) - 5
                    if (mLight < 0) {
                        mLight = 0
                    }
                    val light = mLight
                    findViewById<PolyvVideoView>(R.id.videoView).setBrightness(this@ProductDetailActivity, light)
                    lightView?.setLightValue(light, up)
                }
            },
        ) // 设置手势右上滑的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnGestureRightUpListener(object : IPolyvOnGestureRightUpListener {
                // Right-side swipe up raises volume by 10, capped at 100.
                override fun callback(down: Boolean, up: Boolean) {
                    if (mediaController!!.isLocked()) {
                        return
                    }
                    val mVolume = findViewById<PolyvVideoView>(R.id.videoView).volume + 10
                    var volume = mVolume
                    if (volume > 100) volume = 100
                    findViewById<PolyvVideoView>(R.id.videoView).volume = volume
                    volumeView?.setVolumeValue(volume, up)
                }
            },
        ) // 设置手势右下滑的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnGestureRightDownListener(object : IPolyvOnGestureRightDownListener {
                // Right-side swipe down lowers volume by 10, floored at 0.
                override fun callback(down: Boolean, up: Boolean) {
                    if (mediaController!!.isLocked()) {
                        return
                    }
                    var mVolume: Int = findViewById<PolyvVideoView>(R.id.videoView).volume - 10
                    if (mVolume < 0) {
                        mVolume = 0
                    }
                    findViewById<PolyvVideoView>(R.id.videoView).volume = mVolume
                    volumeView?.setVolumeValue(mVolume, up)
                }
            },
        ) // 设置手势左滑的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnGestureSwipeLeftListener(object : IPolyvOnGestureSwipeLeftListener {
                // seekPosition is 0 when no swipe is in progress, so the first event of a swipe
                // loads the current position, in ms.
                override fun callback(down: Boolean, continual: Int, up: Boolean) {
                    if (mediaController!!.isLocked()) {
                        return
                    }
                    mediaController!!.onSwipe()
                    if (seekPosition == 0) {
                        seekPosition = findViewById<PolyvVideoView>(R.id.videoView).currentPosition
                    }
                    // On release, -1 becomes 0, the seek happens only if the controller allows
                    // dragging there, a completed video is restarted, and seekPosition returns to
                    // 0 for the next swipe.
                    if (up) {
                        if (seekPosition < 0) {
                            seekPosition = 0
                        }
                        if (mediaController!!.canDragSeek(seekPosition)) {
                            findViewById<PolyvVideoView>(R.id.videoView).seekTo(seekPosition)
                            if (findViewById<PolyvVideoView>(R.id.videoView).isCompletedState) {
                                findViewById<PolyvVideoView>(R.id.videoView).start()
                            }
                        }
                        seekPosition = 0
                    } else {
                        // Each step moves back continual seconds; reaching 0 or below stores -1 so
                        // the next event does not mistake it for "no swipe" and reload the current
                        // position. E.g. from 5000 with continual 3 twice: 2000, then -1.
                        seekPosition -= continual * 1000 // 毫秒为单位
                        if (seekPosition <= 0) {
                            seekPosition =
                                -1 // 滑到最左侧时置为-1
                        }
                    }
                    // The progress view shows the target with the backward flag while dragging and
                    // on release.
                    progressView!!.setProgress(seekPosition, findViewById<PolyvVideoView>(R.id.videoView).duration, up, false)
                }
            },
        ) // 设置手势右滑的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnGestureSwipeRightListener(object : IPolyvOnGestureSwipeRightListener {
                // Mirrors the left swipe but moves forward and clamps to the duration at every
                // step.
                override fun callback(down: Boolean, continual: Int, up: Boolean) {
                    if (mediaController!!.isLocked()) {
                        return
                    }
                    if (null != mediaController) {
                        mediaController!!.onSwipe()
                    }
                    if (seekPosition == 0) {
                        seekPosition = findViewById<PolyvVideoView>(R.id.videoView).currentPosition
                    }
                    if (up) {
                        if (seekPosition > findViewById<PolyvVideoView>(R.id.videoView).duration) {
                            seekPosition = findViewById<PolyvVideoView>(R.id.videoView).duration
                        }
                        if (mediaController!!.canDragSeek(seekPosition)) {
                            // A completed video is only sought and restarted if the target is not
                            // the very end, so swiping to the end of a finished video changes
                            // nothing.
                            if (!findViewById<PolyvVideoView>(R.id.videoView).isCompletedState) {
                                findViewById<PolyvVideoView>(R.id.videoView).seekTo(seekPosition)
                            } else {
                                if (findViewById<PolyvVideoView>(R.id.videoView).isCompletedState && seekPosition != findViewById<PolyvVideoView>(
                                        R.id.videoView).duration) {
                                    findViewById<PolyvVideoView>(R.id.videoView).seekTo(seekPosition)
                                    findViewById<PolyvVideoView>(R.id.videoView).start()
                                }
                            }
                        }
                        seekPosition = 0
                    } else {
                        // Forward step of continual seconds in ms, e.g. 58000 with continual 5 and
                        // duration 60000 clamps to 60000.
                        seekPosition += continual * 1000 // 毫秒为单位
                        if (seekPosition > findViewById<PolyvVideoView>(R.id.videoView).duration) {
                            seekPosition = findViewById<PolyvVideoView>(R.id.videoView).duration
                        }
                    }
                    if (null != progressView) {
                        progressView?.setProgress(seekPosition, findViewById<PolyvVideoView>(R.id.videoView).duration, up, true)
                    }
                }
            },
        ) // 设置手势单击的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnGestureClickListener(object : IPolyvOnGestureClickListener {
                // Single taps are ignored unless the player is in a playback state or has
                // completed abnormally; otherwise they toggle the controller.
                override fun callback(down: Boolean, up: Boolean) {
                    if (!findViewById<PolyvVideoView>(R.id.videoView).isInPlaybackState &&
                        !findViewById<PolyvVideoView>(R.id.videoView).isExceptionCompleted) {
                        return
                    }
                    if (null != mediaController) {
                        if (mediaController!!.isShowing()) {
                            mediaController?.hide()
                        } else {
                            mediaController?.show()
                        }
                    }
                }
            },
        ) // 设置手势双击的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnGestureDoubleClickListener(object : IPolyvOnGestureDoubleClickListener {
                // Double tap plays or pauses under the same state check, but not while locked.
                override fun callback() {
                    if (!findViewById<PolyvVideoView>(R.id.videoView).isInPlaybackState &&
                        !findViewById<PolyvVideoView>(R.id.videoView).isExceptionCompleted) {
                        return
                    }
                    if (null != mediaController && !mediaController!!.isLocked()) {
                        mediaController!!.playOrPause()
                    }
                }
            },
        ) // 设置手势长按的监听
        findViewById<PolyvVideoView>(R.id.videoView).setOnGestureLongTouchListener(object : IPolyvOnGestureLongTouchListener {
                // On start the current speed is saved and, if it is below 2 and the player is
                // playing and unlocked, raised to 2x with the speed hint shown.
                override fun callback(isLongTouch: Boolean, start: Boolean, end: Boolean) {
                    if (start) {
                        playbackSpeed = findViewById<PolyvVideoView>(R.id.videoView).speed
                        if (playbackSpeed < 2 &&
                            findViewById<PolyvVideoView>(R.id.videoView).isPlaying &&
                            !mediaController!!.isLocked()) {
                            findViewById<PolyvVideoView>(R.id.videoView).speed = 2.0F
                            touchSpeedLayout?.show()
                        }
                    } else {
                        // Any callback without start restores the saved speed and hands the
                        // controller ten times it, e.g. 1.5 becomes 15.
                        findViewById<PolyvVideoView>(R.id.videoView).speed = playbackSpeed
                        mediaController?.updateSpeedView((playbackSpeed * 10).toInt())
                        touchSpeedLayout?.hide()
                    }
                }
            },
        )

        // Tapping data-play permits mobile data for the network watcher, so later network checks
        // here do not pause again, then hides the prompt and starts.
        flowPlayClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                if (null != networkDetection) {
                    networkDetection!!.allowMobile()
                }
                flowPlayLayout?.visibility = View.GONE
                findViewById<PolyvVideoView>(R.id.videoView).start()
            }
        }

        flowPlayButton?.setOnClickListener(flowPlayClickListener)
        // Cancel hides the prompt and starts too, but does not permit mobile data, so the prompt
        // can return on the next prepare or network change.
        cancelFlowPlayButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                flowPlayLayout?.visibility = View.GONE
                findViewById<PolyvVideoView>(R.id.videoView).start()
            }

        })

    }
    /*=================播放器属性设置 end ================*/

    // 网络变化监听
    private fun setupNetworkDetection(playMode: Int) {
        // The watcher and the prompt views are handed to the controller along with the play mode
        // passed in.
        networkDetection = PolyvNetworkDetection(this)
        mediaController?.setNetworkDetection(
            networkDetection, findViewById<LinearLayout>(R.id.flow_play_layout),
            findViewById<TextView>(R.id.flow_play_button),
            findViewById<TextView>(R.id.cancel_flow_play_button),
            playMode,
        )
        if (null != networkDetection) {
            networkDetection?.setOnNetworkChangedListener(object : PolyvNetworkDetection.OnNetworkChangedListener {
                override fun onChanged(networkType: Int) {
                    // Local playback ignores network changes.
                    if (findViewById<PolyvVideoView>(R.id.videoView).isLocalPlay) { // 如果是播放本地视频，则跳过后面判断播放代码
                        return
                    }
                    if (networkDetection!!.isMobileType()) {
                        // On mobile data without permission a playing video is paused with true
                        // and the prompt is shown without its cancel button.
                        if (!networkDetection!!.isAllowMobile()) {
                            if ((findViewById<PolyvVideoView>(R.id.videoView).isPlaying)) {
                                findViewById<PolyvVideoView>(R.id.videoView).pause(true)
                                findViewById<LinearLayout>(R.id.flow_play_layout).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.cancel_flow_play_button).visibility = View.GONE
                            }
                        }
                    } else if (networkDetection!!.isWifiType()) {
                        // On Wi-Fi a visible prompt is closed and playback resumes, or the last
                        // video is loaded again if the player has left its playback state.
                        if (findViewById<LinearLayout>(R.id.flow_play_layout).visibility == View.VISIBLE) {
                            findViewById<LinearLayout>(R.id.flow_play_layout).visibility = View.GONE
                            if (findViewById<PolyvVideoView>(R.id.videoView).isInPlaybackState) {
                                findViewById<PolyvVideoView>(R.id.videoView).start()
                            } else {
                                playVideo(videoId, autoBitRate, true, false)
                            }
                        }
                    }
                }
            })
        }
    }

    /* =========================自定义方法 begin===========*/
    private fun initPlayerViews() {
        // Each player view is looked up once and cached in a field; the fields stay null until
        // this runs, which is why initView calls it first.
        viewLayout = findViewById<RelativeLayout>(R.id.view_layout)
        mediaController = findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller)
        auxiliaryVideoView = findViewById<PolyvAuxiliaryVideoView>(R.id.polyv_auxiliary_video_view)
        auxiliaryLoading = findViewById<ProgressBar>(R.id.auxiliary_loading_progress)
        progressView = findViewById<PolyvPlayerProgressView>(R.id.polyv_player_progress_view)
        loadingLayout = findViewById<PolyvLoadingLayout>(R.id.loading_layout)
        lightView = findViewById<PolyvPlayerLightView>(R.id.polyv_player_light_view)
        volumeView = findViewById<PolyvPlayerVolumeView>(R.id.polyv_player_volume_view)
        touchSpeedLayout =
            findViewById<PolyvTouchSpeedLayout>(R.id.polyv_player_touch_speed_layout)
        flowPlayLayout = findViewById<LinearLayout>(R.id.flow_play_layout)
        flowPlayButton = findViewById<TextView>(R.id.flow_play_button)
        cancelFlowPlayButton = findViewById<TextView>(R.id.cancel_flow_play_button)
        marqueeView = findViewById<PolyvMarqueeView>(R.id.polyv_marquee_view)
        playErrorView = findViewById<PolyvPlayerPlayErrorView>(R.id.polyv_player_play_error_view)
        playFinishView = findViewById<PolyvPlayerPlayFinishView>(R.id.polyv_player_play_finish_view)
        playRouteView = findViewById<PolyvPlayerPlayRouteView>(R.id.polyv_player_play_route_view)
        audioCoverView = findViewById<PolyvPlayerAudioCoverView>(R.id.polyv_cover_view)
        sourceAudioCoverView = findViewById<PolyvPlayerAudioCoverView>(R.id.polyv_source_audio_cover)
        // The controller, audio cover, auxiliary player and loading layout are linked to the video
        // view; the !! calls rely on these views being in the layout.
        mediaController?.setParentView(viewLayout)

        mediaController?.setAudioCoverView(audioCoverView) // 设置音频封面

        auxiliaryVideoView?.setPlayerBufferingIndicator(auxiliaryLoading!!)
        findViewById<PolyvVideoView>(R.id.videoView).setMediaController(mediaController)
        findViewById<PolyvVideoView>(R.id.videoView).setAuxiliaryVideoView(auxiliaryVideoView)
        findViewById<PolyvVideoView>(R.id.videoView).setPlayerBufferingIndicator(loadingLayout!!)
        loadingLayout?.bindVideoView(findViewById<PolyvVideoView>(R.id.videoView))
        // The marquee text is the stored user code, read when this runs, with the style values
        // fixed here.
        progressView?.setViewMaxValue(0)
        // 设置跑马灯
        findViewById<PolyvVideoView>(R.id.videoView).setMarqueeView(
            marqueeView,
            PolyvMarqueeItem().setStyle(1)
                .setDuration(20000)
                .setText(userCode)
                .setSize(14)
                .setColor(Color.WHITE)
                .setTextAlpha(50)
                .setInterval(1000)
                .setLifeTime(1000)
                .setTweenTime(1000)
                .setHasStroke(false)
                .setBlurStroke(false)
                .setStrokeWidth(0)
                .setStrokeColor(Color.MAGENTA)
                .setReappearTime(3000)
                .setStrokeAlpha(70))
    }

    // 错误监听
    private fun setupErrorListeners() {
        // Retry reloads videoId with the same settings playCourse used; the route button opens the
        // route picker for the current player.
        playErrorView?.setRetryPlayListener(object : PolyvPlayerPlayErrorView.RetryPlayListener {
            override fun onRetry() {
                playVideo(videoId, autoBitRate, true, false)
            }
        })
        playErrorView?.setShowRouteViewListener(object : PolyvPlayerPlayErrorView.ShowRouteViewListener {
            override fun onShow() {
                playRouteView?.show(findViewById<PolyvVideoView>(R.id.videoView))
            }
        })
    }

    /**
     * Handles a new product arriving while this screen already exists.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Kept as the activity's intent, so a recreated screen reads this one.
        setIntent(intent)
        // productId is overwritten even when the new intent has no ID, but the screen is only
        // reset when an id was given.
        productId = intent?.getStringExtra("ID") ?: ""

        if (productId.isNotEmpty()) {
            // Playback is paused and the header image with its scroll flag replaces the player, so
            // the new product starts from the image view.
            if (findViewById<PolyvVideoView>(R.id.videoView).isPlaying) {
                findViewById<PolyvVideoView>(R.id.videoView).pause()
            }

            findViewById<RelativeLayout>(R.id.view_layout).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.product_img).visibility = View.VISIBLE
            val params = findViewById<AppCompatImageView>(R.id.product_img).layoutParams as AppBarLayout.LayoutParams
            params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            // Reloading goes through start, and showProductDetail then resets the timer and
            // fragments.
            start()
        }
    }

    /**
     * Swipe seek target in ms: 0 when no swipe is in progress, -1 after swiping past the start.
     */
    private var seekPosition = 0
    /**
     * Speed saved when a long press begins, restored when it ends.
     */
    private var playbackSpeed = 0F
    /**
     * Starts false; while true, onStop leaves the player alone and onResume does not resume it.
     */
    private var skipStopHandling = false
    /**
     * Result of the player's onActivityStop; onResume only resumes the player when it is true.
     */
    private var wasStopped = false

    /**
     * 是否按下了返回键
     */
    private var backKeyPressed = false

    // 播放模式 0-视频 1-音频
    private var playMode = 0

    // 根据网络变化对视频操作
    private var networkDetection: PolyvNetworkDetection? = null

    /**
     * Null until setupPlayerListeners assigns it; onPrepared attaches it to the prompt button
     * again each time the prompt is shown.
     */
    private var flowPlayClickListener: View.OnClickListener? = null

    // 进度条样式
    private var progressView: PolyvPlayerProgressView? = null


    /**
     * 返回画中画模式状态
     * @return 是否是画中画模式
     */
    private val isInPip: Boolean
        get() {
            // Picture-in-picture exists from API 26 (O); older devices always report false.
            var isPip = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isPip = isInPictureInPictureMode
            }
            return isPip
        }


    /**
     * Exactly one tab is bold at 16sp with its indicator visible; the other three are normal at
     * 15sp with the indicator INVISIBLE so the row keeps its layout; indexes outside 0 to 3 change
     * nothing.
     */
    private fun updateTabSelection(index: Int) {
        when (index) {
            0 -> {
                findViewById<RelativeLayout>(R.id.course_tab).isSelected = true
                findViewById<TextView>(R.id.course_tab_text).textSize = 16F
                findViewById<TextView>(R.id.course_tab_text).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<View>(R.id.course_tab_view).visibility = View.VISIBLE

                findViewById<RelativeLayout>(R.id.outline_tab).isSelected = false
                findViewById<TextView>(R.id.outline_tab_text).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<TextView>(R.id.outline_tab_text).textSize = 15F
                findViewById<View>(R.id.outline_tab_view).visibility = View.INVISIBLE

                findViewById<RelativeLayout>(R.id.comment_tab).isSelected = false
                findViewById<TextView>(R.id.comment_tab_text).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<TextView>(R.id.comment_tab_text).textSize = 15F
                findViewById<View>(R.id.comment_tab_view).visibility = View.INVISIBLE

                findViewById<RelativeLayout>(R.id.guide_tab).isSelected = false
                findViewById<TextView>(R.id.guide_tab_text).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<TextView>(R.id.guide_tab_text).textSize = 15F
                findViewById<View>(R.id.guide_tab_view).visibility = View.INVISIBLE
            }
            1 -> {
                findViewById<RelativeLayout>(R.id.course_tab).isSelected = false
                findViewById<TextView>(R.id.course_tab_text).textSize = 15F
                findViewById<TextView>(R.id.course_tab_text).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<View>(R.id.course_tab_view).visibility = View.INVISIBLE

                findViewById<RelativeLayout>(R.id.outline_tab).isSelected = true
                findViewById<TextView>(R.id.outline_tab_text).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<TextView>(R.id.outline_tab_text).textSize = 16F
                findViewById<View>(R.id.outline_tab_view).visibility = View.VISIBLE

                findViewById<RelativeLayout>(R.id.comment_tab).isSelected = false
                findViewById<TextView>(R.id.comment_tab_text).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<TextView>(R.id.comment_tab_text).textSize = 15F
                findViewById<View>(R.id.comment_tab_view).visibility = View.INVISIBLE

                findViewById<RelativeLayout>(R.id.guide_tab).isSelected = false
                findViewById<TextView>(R.id.guide_tab_text).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<TextView>(R.id.guide_tab_text).textSize = 15F
                findViewById<View>(R.id.guide_tab_view).visibility = View.INVISIBLE
            }
            2 -> {
                findViewById<RelativeLayout>(R.id.course_tab).isSelected = false
                findViewById<TextView>(R.id.course_tab_text).textSize = 15F
                findViewById<TextView>(R.id.course_tab_text).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<View>(R.id.course_tab_view).visibility = View.INVISIBLE

                findViewById<RelativeLayout>(R.id.outline_tab).isSelected = false
                findViewById<TextView>(R.id.outline_tab_text).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<TextView>(R.id.outline_tab_text).textSize = 15F
                findViewById<View>(R.id.outline_tab_view).visibility = View.INVISIBLE

                findViewById<RelativeLayout>(R.id.comment_tab).isSelected = true
                findViewById<TextView>(R.id.comment_tab_text).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<TextView>(R.id.comment_tab_text).textSize = 16F
                findViewById<View>(R.id.comment_tab_view).visibility = View.VISIBLE

                findViewById<RelativeLayout>(R.id.guide_tab).isSelected = false
                findViewById<TextView>(R.id.guide_tab_text).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<TextView>(R.id.guide_tab_text).textSize = 15F
                findViewById<View>(R.id.guide_tab_view).visibility = View.INVISIBLE
            }
            3 -> {
                findViewById<RelativeLayout>(R.id.course_tab).isSelected = false
                findViewById<TextView>(R.id.course_tab_text).textSize = 15F
                findViewById<TextView>(R.id.course_tab_text).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<View>(R.id.course_tab_view).visibility = View.INVISIBLE

                findViewById<RelativeLayout>(R.id.outline_tab).isSelected = false
                findViewById<TextView>(R.id.outline_tab_text).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<TextView>(R.id.outline_tab_text).textSize = 15F
                findViewById<View>(R.id.outline_tab_view).visibility = View.INVISIBLE

                findViewById<RelativeLayout>(R.id.comment_tab).isSelected = false
                findViewById<TextView>(R.id.comment_tab_text).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<TextView>(R.id.comment_tab_text).textSize = 15F
                findViewById<View>(R.id.comment_tab_view).visibility = View.INVISIBLE

                findViewById<RelativeLayout>(R.id.guide_tab).isSelected = true
                findViewById<TextView>(R.id.guide_tab_text).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<TextView>(R.id.guide_tab_text).textSize = 16F
                findViewById<View>(R.id.guide_tab_view).visibility = View.VISIBLE
            }
        }

    }

    /**
     * Cached player views, null until initPlayerViews; the listeners use safe calls or !! on them.
     */
    private var viewLayout :RelativeLayout? = null
    private var marqueeView: PolyvMarqueeView? = null
    private var mediaController: PolyvPlayerMediaController? = null
    private var auxiliaryVideoView: PolyvAuxiliaryVideoView? = null
    private var auxiliaryLoading: ProgressBar? = null

    // 屏幕亮度滑动控制
    private var lightView: PolyvPlayerLightView? = null

    // 声音滑动控制
    private var volumeView: PolyvPlayerVolumeView? = null

    // 长按倍速提示
    private var touchSpeedLayout: PolyvTouchSpeedLayout? = null

    // 音频播放模式下显示的封面
    private var audioCoverView: PolyvPlayerAudioCoverView? = null

    /**
     * Cover shown for MP3 sources from onPrepared, separate from audioCoverView, which follows
     * mode changes and play animation.
     */
    private var sourceAudioCoverView: PolyvPlayerAudioCoverView? = null

    // 播放器加载loading界面
    private var loadingLayout: PolyvLoadingLayout? = null

    /**
     * Data-play prompt views; setupNetworkDetection reaches the same views through findViewById.
     */
    private var flowPlayButton: TextView? = null
    private var cancelFlowPlayButton: TextView? = null
    private var flowPlayLayout: LinearLayout? = null

    // 视频播放错误提示
    private var playErrorView: PolyvPlayerPlayErrorView? = null

    // 视频播放结束提示
    private var playFinishView: PolyvPlayerPlayFinishView? = null

    // 切换线路
    private var playRouteView: PolyvPlayerPlayRouteView? = null

    /*======================自定义方法 end =============*/

    /*================ 切换路由监听 begin ============== */
    // 设置切换路由时的监听
    private fun setupRouteListener() {
        // Picking a route hides the error view and switches the player to that route.
        playRouteView?.setChangeRouteListener(object : PolyvPlayerPlayRouteView.OnChangeRouteListener {
            override fun onChange(route: Int) {
                playErrorView?.hide()
                findViewById<PolyvVideoView>(R.id.videoView).changeRoute(route)
            }
        })
    }

    /**
     * Created with the constructing thread's looper, the main thread here, so the timer runs on
     * the UI thread.
     */
    internal val handler = Handler()
    // 定时轮询: reposts itself every second; only removeCallbacks in onDestroy or
    // showProductDetail stops it.
    private val myTimerRun by lazy { PlaybackTimerRunnable(this) }
    /**
     * Sent unchanged in every LearnRecordsInfo built here.
     */
    internal var productTab = 1

    /**
     * Sent unchanged in every LearnRecordsInfo built here, next to productTab.
     */
    internal var learnType = 3

    /**
     * Backed by the Preference delegate under "node_id"; playCourse writes it, and every record
     * path closes the screen when it is empty.
     */
    internal var mNodeId: String by Preference("node_id", "")

    /**
     * Stored user code read through Preference; it identifies the user in each record and is the
     * marquee text.
     */
    internal val userCode by Preference("user_code", "")

    /**
     * The same list instance is given to the adapter, so clearing and refilling it followed by
     * notifyDataSetChanged is how the pages change.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Created on first use in showProductDetail, holding the fragment list above.
     */
    private val mAdapter by lazy {
        BaseFragmentAdapter2(this, fragments)
    }

    // 初始化 MVP
    private val presenter: ProductDetailPresenter by lazy {
        // Created lazily; attachView in initData is its first use.
        ProductDetailPresenter()
    }
    /**
     * Read through Preference; an empty token skips the cart load in showProductDetail.
     */
    private var accessToken: String by Preference("access_token", "")
}
