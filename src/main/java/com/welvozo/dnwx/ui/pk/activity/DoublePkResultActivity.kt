/*
 * Shows the outcome of a two-player PK round and lets the user share it. `Launcher.start` puts an
 * `EveryDayPkBean` under "DATA". `initData` reads it back into `mData`, and `start` asks the
 * presenter for the result, which comes back through `showPkResult`. `showPkResult` fills both the
 * visible screen and a hidden share card, and builds a QR code for that card off the main thread.
 * The share button draws the card into a bitmap and either sends it through `WeChatHelper` or
 * saves it and opens `PostInvitationActivity`. A result code of 105 from that screen, or a "0" on
 * the RxBus "pk_share" channel, triggers `requestShareEnergy`, whose answer arrives in
 * `showPkStatus`.
 */
package com.welvozo.dnwx.ui.pk.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.welletec.baselibs.utils.ToastUtils as ToastUtil
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welletec.baselibs.view.RatingBar
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.EveryDayPkBean
import com.welvozo.dnwx.bean.PkResultBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.pk.contract.PkResultContract
import com.welvozo.dnwx.ui.community.activity.PostInvitationActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeAnalysisActivity
import com.welvozo.dnwx.ui.pk.mvp.presenter.PkResultPresenter
import com.app.utils.FileUtils
import com.app.utils.ImageLoader
import com.app.utils.TimeUtils
import com.welvozo.dnwx.view.dialog.PkShareDialog
import com.welvozo.dnwx.view.dialog.PkUpgradeDialog
import com.welvozo.dnwx.view.popwindow.SharePopup
import com.welvozo.dnwx.wxapi.WeChatHelper
import com.king.zxing.util.CodeUtils
import kotlinx.android.synthetic.main.activity_double_pk_result.*
import java.io.File
import java.io.FileOutputStream

class DoublePkResultActivity : BaseActivity(), PkResultContract.View2 {
    private val presenter by lazy { PkResultPresenter() }//延迟加载，当使用的时候才去创建设置任务

    /**
     * Registered in `onCreate` and used only by share position 4. Its callback asks for share
     * energy when the posting screen returns result code 105.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Assigned in `initData` from the "DATA" extra. `start`, the analysis button and both
     * share-energy paths read it, so it must be set before any of them runs.
     */
    private lateinit var mData: EveryDayPkBean
    /**
     * Empty until `showPkResult` copies the subject id from the server result; the continue button
     * passes whatever value it holds at click time.
     */
    private var subjectId: String = ""


    /**
     * 截图
     */
    private fun captureShareBitmap(type: Int): Bitmap? {
        // The share card's container is made visible only for the length of the capture, then set
        // back to invisible before returning.
        findViewById<View>(R.id.pk_share_ly).visibility = View.VISIBLE
        // Type 4 is the only case that hides the QR image and its tip and shortens the bitmap;
        // every other type captures the full card with the code shown.
        if (type == 4) {
            findViewById<AppCompatImageView>(R.id.share_code_img).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.share_code_tip).visibility = View.INVISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.share_code_img).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.share_code_tip).visibility = View.VISIBLE
        }
        // The height for type 4 is the card height minus the QR image height. For example, a 1600
        // px card with a 300 px code gives a 1300 px bitmap, so only the top 1300 rows of the
        // drawn card are kept. `share_ly` must already be laid out with a nonzero size, because
        // `createBitmap` rejects zero or negative dimensions.
        val bitmap = Bitmap.createBitmap(
            findViewById<ConstraintLayout>(R.id.share_ly).width,
            if (type == 4) findViewById<ConstraintLayout>(R.id.share_ly).height - findViewById<AppCompatImageView>(
                R.id.share_code_img
            ).height
            else findViewById<ConstraintLayout>(R.id.share_ly).height,

            Bitmap.Config.ARGB_8888
        )
        if (bitmap != null) {
            val canvas = Canvas(bitmap)
            // Fills the bitmap with white first, so any transparent parts of the card come out
            // white instead of transparent in the shared or JPEG image.
            canvas.drawColor(Color.WHITE)
            findViewById<ConstraintLayout>(R.id.share_ly).draw(canvas)
        }
        // Sets the container back to invisible rather than gone, which leaves it in the layout so
        // it can be measured for the next capture.
        findViewById<View>(R.id.pk_share_ly).visibility = View.INVISIBLE
        return bitmap

    }

    override fun dismissLoading() {
        // Hides both the blocking loading dialog and the loading state of the multi-state status
        // view, then shows the content.
        dismissLoadingDialog()
        mLayoutStatusView?.showContent()
    }

    override fun showPkStatus(pkStatus: Int) {
        // A positive status is handed to `PkShareDialog` as is. Zero or a negative value only
        // shows a success toast.
        if (pkStatus > 0) {
            PkShareDialog.newInstance(supportFragmentManager, pkStatus)
        } else {
            ToastUtils.showToast("分享成功")
        }
    }


    override fun initData() {
        // 获取参数
        presenter.attachView(this)
        val serializable = intent.getSerializableExtra("DATA")
        // When the extra is missing, `mData` stays unassigned, and the later reads of `mData`
        // depend on it being set.
        if (serializable != null) {
            mData = serializable as EveryDayPkBean
        }


    }

    override fun initEvent() {
        findViewById<AppCompatButton>(R.id.btn_continue).setOnClickListener {
            // Uses the subject id saved by `showPkResult`; a click before the result arrives
            // passes an empty string.
            PkExplainActivity.launchBySubject(this, subjectId, 810)
        }
        findViewById<AppCompatButton>(R.id.btn_analysis).setOnClickListener {
            showLoadingDialog()
            // `sheet_id` is the value `showPkResult` copied into `mData`. The reply arrives in
            // `showSubjectList`.
            presenter.requestSubjectList(mData.sheet_id, 2)
        }
        findViewById<AppCompatButton>(R.id.btn_share).setOnClickListener {
            val sharePopup = SharePopup.Factory.create(this, 1)
            sharePopup.clickListener = { position ->
                run {
                    // The card is captured for every popup position before the `when` runs,
                    // including positions that none of the branches handle.
                    val req = captureShareBitmap(position)
                    when (position) {
                        // Positions 7 and 8 both send the image through `WeChatHelper.shareImage`
                        // and differ only in the last argument, 1 versus 0. A null capture skips
                        // the share.
                        7 -> {
                            if (req != null) {
                                WeChatHelper.shareImage(this, req, 1)
                            }
                        }
                        8 -> {
                            if (req != null) {
                                WeChatHelper.shareImage(this, req, 0)
                            }
                        }
                        // Position 4 saves the trimmed, code-less capture to a file and passes its
                        // absolute path as "IMG". A null path from `saveBitmap` means no screen is
                        // opened.
                        4 -> {
                            val imgPath = saveBitmap(req)
                            if (imgPath != null) {
                                val postIntent = Intent(this, PostInvitationActivity::class.java)
                                postIntent.putExtra("IMG", imgPath)
                                resultLauncher?.launch(postIntent)
                            }
                        }
                    }
                }

            }
            sharePopup.show(it, Gravity.BOTTOM, 0, 0)
        }
        // Share results arrive on the "pk_share" channel as strings. Only "0" counts as success
        // and leads to the share-energy request; any other value shows a failure toast.
        RxBus.getInstance().subscribe(this, "pk_share", object : RxBus.EventListener<String> {
            override fun onEvent(event: String) {
                if (event == "0") {
                    showLoadingDialog()
                    presenter.requestShareEnergy(mData.pk_id)
                } else {
                    ToastUtils.showToast("分享失败")
                }
            }
        })
    }

    override fun initToolBar() {
        //沉浸透明状态栏
        StatusBarHelper.immersive(this)
        // Passing false sets the status bar to non-light mode.
        StatusBarHelper.setLightMode(this, false)
        //适当调整toolbar的高度和位置
        StatusBarHelper.setPaddingSmart(this, toolbar)
        btn_close.setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        // The base class uses `mLayoutStatusView` for the loading, error, no-network and content
        // states, so it must point at the `multiple` view before `start` or `showError` touch it.
        mLayoutStatusView = multiple

    }

    override fun layoutId(): Int = R.layout.activity_double_pk_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here in `onCreate` meets the rule that activity-result launchers are
        // registered before the activity is started.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result?.resultCode == 105) {
                showLoadingDialog()
                presenter.requestShareEnergy(mData.pk_id)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops the presenter from calling back into this activity after it has been
        // destroyed.
        presenter.detachView()
    }

    override fun showLoading() {

    }


    override fun showError(msg: String, errorCode: Int) {
        // The `ERROR_1004` code shows only the no-network state. Every other code shows the error
        // state and also toasts the message.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        // 获取pk结果
        presenter.requestPkResult(mData.pk_id)
    }

    @SuppressLint("")
    private fun bindShareView(it: PkResultBean) {
        // Fills the hidden share card from the same result that `showPkResult` shows on screen.
        // The capture in `captureShareBitmap` draws this card, not the visible screen.
        ImageLoader.loadHeadImage(this, it.img_url, findViewById(R.id.share_own_img))
        findViewById<AppCompatTextView>(R.id.share_tv_own_name).text = it.nick_name
        findViewById<AppCompatTextView>(R.id.share_tv_own_score).text =
            if (it.total_score < 0) "" else it.total_score.toString()
        findViewById<AppCompatTextView>(R.id.share_tv_other_score).text =
            if (it.rival_total_score < 0) "" else it.rival_total_score.toString()
        // Only results 0, 1 and 2 change the card, and there is no else branch. Any other value
        // leaves the images and tip as they were, unlike `showPkResult`, which treats other values
        // as a draw.
        when (it.pk_result) {
            0 -> {
                //平局
                findViewById<AppCompatImageView>(R.id.share_challenge_result_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_challenge_draw
                    )
                )
                // Only the draw branch changes the visibility of the hat, center and bottom
                // images, setting them to gone. The win and lose branches set drawables only.
                findViewById<AppCompatImageView>(R.id.share_own_hat_img).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.share_own_center_bg).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.share_own_bottom_img).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.share_result_tip).text = "势均力敌，不相上下"
            }
            1 -> {
                //胜利
                findViewById<AppCompatImageView>(R.id.share_challenge_result_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_challenge_victory
                    )
                )
                findViewById<AppCompatImageView>(R.id.share_own_hat_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_victory_user_top
                    )
                )
                findViewById<AppCompatImageView>(R.id.share_own_center_bg).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_victory_user_centre_mini
                    )
                )
                findViewById<AppCompatImageView>(R.id.share_own_bottom_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_victory_user_bottom_mini
                    )
                )
                findViewById<AppCompatTextView>(R.id.share_result_tip).text = "聪明机智，速度过人"
            }
            2 -> {
                //失败
                findViewById<AppCompatImageView>(R.id.share_challenge_result_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_challenge_fail
                    )
                )
                findViewById<AppCompatImageView>(R.id.share_own_hat_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_fail_user_top
                    )
                )
                findViewById<AppCompatImageView>(R.id.share_own_center_bg).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_fail_user_centre_mini
                    )
                )
                findViewById<AppCompatImageView>(R.id.share_own_bottom_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_fail_user_bottom_mini
                    )
                )
                findViewById<AppCompatTextView>(R.id.share_result_tip).text = "失败乃成功之母"
            }
        }
        // A positive value gets an explicit plus sign. For example, 2 shows "+2", while 0 shows
        // "0" and -1 shows "-1".
        findViewById<AppCompatTextView>(R.id.share_tv_star).text =
            if (it.star_state > 0) "+" + it.star_state else it.star_state.toString()
        findViewById<AppCompatTextView>(R.id.share_tv_energy).text =
            if (it.get_energy > 0) "+" + it.get_energy else it.get_energy.toString()
        // 科目名称
        findViewById<AppCompatTextView>(R.id.share_tv_subject_name).text = it.subject_name
        findViewById<AppCompatTextView>(R.id.share_tv_total_questions).text = it.total_count
        findViewById<AppCompatTextView>(R.id.share_tv_done_count).text = it.done_count
        findViewById<AppCompatTextView>(R.id.share_tv_answer_num).text = it.right_count
        findViewById<AppCompatTextView>(R.id.share_tv_answer_time).text =
            TimeUtils.formatMinSec(it.use_second * 1000)
        // Values outside 0 to 3 are replaced by 0. For example, 2.5 stays 2.5, and 4 or -1 become
        // 0.
        findViewById<RatingBar>(R.id.share_star_num).setStar(if (it.star_count >= 0f && it.star_count <= 3f) it.star_count else 0f)

        // 等级
        findViewById<AppCompatTextView>(R.id.share_tv_rank).text = it.dan_name
        // 新能量值
        findViewById<AppCompatTextView>(R.id.share_tv_new_energy).text = it.total_energy.toString()
    }

    @SuppressLint("")
    override fun showPkResult(it: PkResultBean) {
        // 保存科目id
        subjectId = it.subject_id
        // 保存sheetId
        mData.sheet_id = it.sheet_id
        // 绑定分享视图
        bindShareView(it)
        // 我的头像
        ImageLoader.loadHeadImage(this, it.img_url, findViewById(R.id.own_img))
        findViewById<AppCompatTextView>(R.id.tv_own_name).text = it.nick_name
        findViewById<AppCompatTextView>(R.id.tv_own_score).text =
            if (it.total_score < 0) "" else it.total_score.toString()
        findViewById<AppCompatTextView>(R.id.own_time).text =
            TimeUtils.formatMinSec(it.use_second * 1000)
        // 我的对面头像
        ImageLoader.loadHeadImage(
            this,
            it.rival_img_url,
            findViewById(R.id.other_img)
        )
        findViewById<AppCompatTextView>(R.id.tv_other_name).text = it.rival_nick_name
        findViewById<AppCompatTextView>(R.id.tv_other_score).text =
            if (it.rival_total_score < 0) "" else it.rival_total_score.toString()
        findViewById<AppCompatTextView>(R.id.other_time).text =
            TimeUtils.formatMinSec(it.rival_use_second * 1000)
        // Unlike `bindShareView`, this `when` has an else branch, so any result other than 1 or 2,
        // including 0, is shown as a draw.
        when (it.pk_result) {
            1 -> {
                //胜利
                findViewById<AppCompatImageView>(R.id.challenge_result_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_challenge_victory
                    )
                )
                findViewById<AppCompatImageView>(R.id.own_hat_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_victory_user_top
                    )
                )
                findViewById<AppCompatImageView>(R.id.own_center_bg).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_victory_user_centre_mini
                    )
                )
                findViewById<AppCompatImageView>(R.id.own_bottom_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_victory_user_bottom_mini
                    )
                )
                findViewById<AppCompatTextView>(R.id.result_tip).text = "聪明机智，速度过人"
            }
            2 -> {
                //失败
                findViewById<AppCompatImageView>(R.id.challenge_result_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_challenge_fail
                    )
                )
                findViewById<AppCompatImageView>(R.id.own_hat_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_fail_user_top
                    )
                )
                findViewById<AppCompatImageView>(R.id.own_center_bg).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_fail_user_centre_mini
                    )
                )
                findViewById<AppCompatImageView>(R.id.own_bottom_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_fail_user_bottom_mini
                    )
                )
                findViewById<AppCompatTextView>(R.id.result_tip).text = "失败乃成功之母"
            }
            else -> {
                //平局
                findViewById<AppCompatImageView>(R.id.challenge_result_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_challenge_draw
                    )
                )
                findViewById<AppCompatImageView>(R.id.own_hat_img).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.own_center_bg).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.own_bottom_img).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.result_tip).text = "势均力敌，不相上下"
            }
        }
        // 星星、能量值
        findViewById<AppCompatTextView>(R.id.tv_star).text =
            if (it.star_state > 0) "+" + it.star_state else it.star_state.toString()
        findViewById<AppCompatTextView>(R.id.tv_energy).text =
            if (it.get_energy > 0) "+" + it.get_energy else it.get_energy.toString()

        // 科目名称
        findViewById<AppCompatTextView>(R.id.tv_subject_name).text = it.subject_name
        findViewById<AppCompatTextView>(R.id.tv_total_questions).text = it.total_count
        findViewById<AppCompatTextView>(R.id.tv_done_count).text = it.done_count
        findViewById<AppCompatTextView>(R.id.tv_answer_num).text = it.right_count
        findViewById<AppCompatTextView>(R.id.tv_answer_time).text =
            TimeUtils.formatMinSec(it.use_second * 1000)

        findViewById<RatingBar>(R.id.star_num).setStar(if (it.star_count >= 0f && it.star_count <= 3f) it.star_count else 0f)

        // 等级
        findViewById<AppCompatTextView>(R.id.tv_rank).text = it.dan_name
        // 新能量值
        findViewById<AppCompatTextView>(R.id.tv_new_energy).text = it.total_energy.toString()
        // 是否显示升段提示
        if (it.is_up && mData.isUpShow) {
            PkUpgradeDialog.newInstance(supportFragmentManager, it.dan_name)
        }
        // 二维码图片
        findViewById<AppCompatImageView>(R.id.share_code_img).post {
            // The logo conversion and QR encoding run on a new background thread, keeping that
            // work off the main thread.
            Thread {
                var logoBitmap: Bitmap? = null
                val logo = ContextCompat.getDrawable(
                    this,
                    R.mipmap.splash_logo
                )
                if (logo != null) {
                    // The logo is rasterized at its intrinsic size and passed to `CodeUtils`
                    // together with the QR content. When the drawable is missing, the logo stays
                    // null.
                    logoBitmap = logo.toBitmap(logo.intrinsicWidth, logo.intrinsicHeight)
                }
                val bitmap: Bitmap? =
                    CodeUtils.createQRCode(
                        it.android_url,
                        findViewById<AppCompatImageView>(R.id.share_code_img).width,
                        logoBitmap
                    )
                // Setting the image has to go back to the UI thread, because views may only be
                // changed there.
                runOnUiThread {
                    findViewById<AppCompatImageView>(R.id.share_code_img).setImageBitmap(bitmap)
                }

            }.start()
        }

    }

    /**
     * 保存图片
     */
    private fun saveBitmap(bitmap: Bitmap?): String? {
        // A null capture returns null right away, which makes the caller skip opening the posting
        // screen.
        if (bitmap == null) {
            return null
        }
        var path: String? = null
        try {
            // The file name is the `SystemClock.currentThreadTimeMillis` value followed by ".jpg".
            // It is placed in the directory returned by `FileUtils.getFirstExternalDir`.
            val file =
                File(FileUtils.getFirstExternalDir(), "" + SystemClock.currentThreadTimeMillis() + ".jpg")
            path = file.absolutePath
            val out = FileOutputStream(file)
            //向FileOutputStream对象中写入数据
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
            // 其次把文件插入到系统图库
            MediaStore.Images.Media.insertImage(
                contentResolver, BitmapFactory.decodeFile(file.absolutePath), file.name, null
            )
            // 第三步 刷新图片  命名为时间戳
            val fileExtensions = arrayOf(file.toString()) // 需要更新的文件
            val paths = arrayOf(
                file.name
            )
            // Asks the media scanner to index the saved file by its path.
            MediaScannerConnection.scanFile(
                this,
                fileExtensions,
                paths,
                null
            )
        } catch (e: Exception) {
            // Any exception logs the stack trace and shows a toast.
            e.printStackTrace()
            ToastUtil.showToast(this, "生成图片失败")
        } catch (e: Throwable) {
        }
        return path
    }

    /**
     * SubjectListBean 数据的处理
     */
    override fun showSubjectList(it: SubjectListBean?) {
        // A non-null list opens the analysis screen with it. A null list shows a toast instead.
        it?.let {
            PracticeAnalysisActivity.launch(this, it)
        } ?: run {
            ToastUtils.showToast("暂无解析")
        }
    }

    companion object Launcher {
        /**
         * Stores the bean under "DATA", the key that `initData` reads back. When the context is
         * null, nothing is started.
         */
        fun start(context: Context?, bean: EveryDayPkBean) {
            val intent = Intent(context, DoublePkResultActivity::class.java)
            intent.putExtra("DATA", bean)
            context?.startActivity(intent)
        }
    }

}
