/*
 * Shows the outcome of one daily PK match and lets the user share it as an image, play again or
 * open the answer analysis. initData attaches the presenter and reads the EveryDayPkBean. start()
 * asks for the result by pk_id, and showPkResult fills the screen and writes subject_id and
 * sheet_id back for the buttons to use. Sharing captures share_ly as a bitmap and sends it to
 * WeChat or saves it for the post screen. A post result of 105 or an RxBus "pk_share" event of "0"
 * claims share energy, and the presenter answers through showPkStatus.
 */
package com.welvozo.dnwx.ui.pk.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.view.Gravity
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.welletec.baselibs.showToast
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.ToastUtils as MessageToaster
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welletec.baselibs.net.exception.ErrorCode
import com.welvozo.dnwx.R
import com.welvozo.dnwx.pk.contract.PkResultContract
import com.welvozo.dnwx.bean.EveryDayPkBean
import com.welvozo.dnwx.bean.PkResultBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.ui.community.activity.PostInvitationActivity
import com.welvozo.dnwx.ui.pk.mvp.presenter.PkResultPresenter
import com.welvozo.dnwx.ui.practice.activity.PracticeAnalysisActivity
import com.app.utils.FileUtils
import com.app.utils.ImageLoader
import com.welvozo.dnwx.view.dialog.PkShareDialog
import com.welvozo.dnwx.view.dialog.PkUpgradeDialog
import com.welvozo.dnwx.view.popwindow.SharePopup
import com.welvozo.dnwx.wxapi.WeChatHelper
import com.king.zxing.util.CodeUtils

import kotlinx.android.synthetic.main.activity_practice_pk_result.*

import java.io.File
import java.io.FileOutputStream

class PracticePkResultActivity : BaseActivity(), PkResultContract.View2 {

    companion object {
        /**
         * The bean travels under the "DATA" key, which initData reads back with
         * getSerializableExtra. The activity is started only when context is non-null.
         */
        fun launch(context: Context?, bean: EveryDayPkBean) {
            val intent = Intent(context, PracticePkResultActivity::class.java)
            intent.putExtra("DATA", bean)
            context?.startActivity(intent)
        }
    }

    override fun layoutId(): Int { return R.layout.activity_practice_pk_result }

    /**
     * Created on first use, attached in initData and detached in onDestroy.
     */
    private val presenter: PkResultPresenter by lazy { PkResultPresenter() }
    /**
     * Stays empty until showPkResult runs, so pressing continue before the result arrives passes
     * an empty subject id.
     */
    private var subjectId = ""
    /**
     * Set only when the "DATA" extra is present. Without it, start, the analysis button and both
     * energy claims throw on first access.
     */
    private lateinit var mData: EveryDayPkBean

    /**
     * Assigned in onCreate and used by the "post" share option to open PostInvitationActivity.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun initData() {
        presenter.attachView(this)
        //每日PK
        intent.getSerializableExtra("DATA")?.apply {
            mData = this as EveryDayPkBean
        }
    }

    override fun initEvent() {

        // captureView runs for every popup index before the when, so views are hidden and restored
        // even for indices the when does not handle.
        btn_post.setOnClickListener {
            //分享
            val sharePopContentView = SharePopup.Factory.create(this, 1)
            sharePopContentView.clickListener = { index: Int ->
                val bitmap: Bitmap? = captureView(share_ly, index)
                when (index) {
                    8 -> //好友
                        if (bitmap != null) {
                            WeChatHelper.shareImage(this, bitmap, 0)
                        }
                    7 -> //朋友圈
                        if (bitmap != null) {
                            WeChatHelper.shareImage(this, bitmap, 1)
                        }
                    4 -> {
                        //发布帖子
                        val imgPath = saveBitmap(bitmap)
                        // saveBitmap returns null when the bitmap is null or the file cannot be
                        // created, and in that case the post screen is not opened.
                        if (imgPath != null) {
                            val intent = Intent(this, PostInvitationActivity::class.java)
                            intent.putExtra("IMG", imgPath)
                            resultLauncher?.launch(intent)
                        }
                    }
                }
            }
            sharePopContentView.show(it, Gravity.BOTTOM, 0, 0)
        }

        // Uses subjectId from the last showPkResult call.
        btn_continue.setOnClickListener { PkExplainActivity.launchBySubject(this, subjectId, 809) }

        btn_analysis.setOnClickListener {
            // The loading dialog is closed by dismissLoading. sheet_id here is the value
            // showPkResult copied onto mData, and the list comes back through showSubjectList.
            showLoadingDialog()
            presenter.requestSubjectList(mData.sheet_id, 2)
        }

        // A payload of "0" counts as a successful share and claims the share energy. Any other
        // string shows a failure toast.
        RxBus.getInstance().subscribe(this, "pk_share", object : RxBus.EventListener<String> {
            override fun onEvent(str: String) {
                if (str == "0"){
                    showLoadingDialog()
                    presenter.requestShareEnergy(mData.pk_id)
                }else
                    MessageToaster.show("分享失败")
            }
        })
    }

    override fun initToolBar() {

        btn_close.setOnClickListener {
            finish()
        }

        // Configures the status bar for this screen, switches off light mode and pads the toolbar
        // below the status bar.
        StatusBarHelper.setConfig(this)
        StatusBarHelper.setLightMode(this, false)
        StatusBarHelper.setStatusBarPadding(this, toolbar)
    }

    override fun initView() {
        //缺省页
        mLayoutStatusView = multiple
    }

    override fun showLoading() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate because an activity's result launcher must be registered before
        // it reaches STARTED. A result code of 105 from the post screen triggers a claim of the
        // share energy.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == 105) {
                showLoadingDialog()
                presenter.requestShareEnergy(mData.pk_id)
            }
        }
    }

    /**
     * Detaching the presenter and unregistering from RxBus stops network and share callbacks from
     * reaching a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        RxBus.getInstance().unregister(this)
    }

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 switches the status layout to showNoNetwork() without a toast. Every other error uses showError()
        // and shows the message.
        if (errorCode == ErrorCode.ERROR_1004){
            mLayoutStatusView?.showNoNetwork()
        }else{
            mLayoutStatusView?.showError()
            MessageToaster.show(msg)
        }
    }

    /**
     * Loading can be shown two ways: start uses the status layout and the buttons use the dialog.
     * Both are cleared here.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    override fun start() {
        // The status layout stays in loading state until the presenter calls dismissLoading or
        // showError.
        mLayoutStatusView?.showLoading()
        presenter.requestPkResult(mData.pk_id)
    }

    @SuppressLint("SetTextI18n")
    override fun showPkResult(bean: PkResultBean) {
        // Both values are kept for later: subjectId for the continue button and sheet_id for the
        // analysis request.
        subjectId = bean.subject_id
        mData.sheet_id = bean.sheet_id
        //上半部分
        if (bean.pk_result == 1){
                //挑战成功
                top_ly.background = ContextCompat.getDrawable(this, R.drawable.ic_victory_bg)
                challenge_result_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_challenge_victory))
                user_hat_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_victory_user_top))
                user_center_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_victory_user_centre))
                user_bottom_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_victory_user_bottom))
                result_tip.text = "聪明机智，速度过人"
        }else if (bean.pk_result == 2){
                // Clearing the background undoes a victory background set by an earlier call. A
                // pk_result other than 1 or 2 leaves the top section unchanged.
                top_ly.background = null
                //挑战失败
                challenge_result_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_challenge_fail))
                user_hat_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fail_user_top))
                user_center_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fail_user_centre))
                user_bottom_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fail_user_bottom))
                result_tip.text = "失败乃成功之母"
        }
        ImageLoader.loadHeadImage(this, bean.img_url, user_img)
        user_name.text = bean.nick_name
        // A positive value gets an explicit plus sign. For example, star_state 2 gives "星级+2", -1
        // gives "星级-1" and 0 gives "星级0"; the energy line works the same way.
        tv_star.text = "星级"+if(bean.star_state > 0) "+" + bean.star_state else bean.star_state
        tv_energy.text = "能量"+if(bean.get_energy > 0) "+" + bean.get_energy else bean.get_energy
        //下半部分
        tv_subject_name.text = bean.subject_name
        tv_total_questions.text = bean.total_count
        tv_answer_time.text = "${bean.use_second }秒"
        tv_answer_num.text = bean.done_count
        tv_correct_num.text = bean.right_count
        // Values outside 0 to 3 fall back to zero. For example, 4.5 shows no stars and 2.5 is
        // passed through unchanged.
        star_num.setStar(if (bean.star_count in 0.0f..3.0f) bean.star_count else 0.0f)
        tv_rank.text = bean.dan_name
        tv_new_energy.text = "${bean.total_energy}"
        // The upgrade dialog appears only when the server reports is_up and the launching bean's
        // isUpShow is also true.
        if (bean.is_up)
            if (mData.isUpShow)
                PkUpgradeDialog.newInstance(supportFragmentManager, bean.dan_name)

        // post delays until code_img is laid out, so its width is known and used as the QR size.
        // The code is built off the main thread with the splash logo in the middle, then set back
        // on the UI thread.
        code_img.post {
            Thread {
                //二维码
                val logo: Drawable? = ContextCompat.getDrawable(this, R.mipmap.splash_logo)
                val bitmap = CodeUtils.createQRCode(bean.android_url, code_img.width, logo?.toBitmap(logo.intrinsicWidth, logo.intrinsicHeight))
                runOnUiThread { code_img.setImageBitmap(bitmap) }
            }.start()

        }
    }

    override fun showSubjectList(bean: SubjectListBean?) {
        // A null list shows the "no analysis" toast instead of opening the analysis screen.
        bean?.apply {
            PracticeAnalysisActivity.launch(this@PracticePkResultActivity, bean)
        }?: MessageToaster.show("暂无解析")
    }

    override fun showPkStatus(status: Int) {
        // A positive status is passed to PkShareDialog; zero or below only shows the success
        // toast.
        if (status > 0)
            PkShareDialog.newInstance(supportFragmentManager, status)
        else
            MessageToaster.show("分享成功")
    }

    /**
     * 保存分享图
     * @param bitmap bitmap
     * @return img
     */
    private fun saveBitmap(bitmap: Bitmap?): String? {
        // The image is written as a JPEG at quality 100 into the first external dir, named from
        // SystemClock.currentThreadTimeMillis(). It is then decoded again, inserted into
        // MediaStore and passed to the media scanner.
        if (bitmap == null)
            return null

        try {
            val image: File
            var img = ""
            try {
                image = File(FileUtils.getFirstExternalDir(),
                    SystemClock.currentThreadTimeMillis().toString() + ".jpg")
                img = image.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("生成图片失败")
                return null
            }

            try {
                // 打开文件输出流
                val fos = FileOutputStream(image)
                // 生成图片文件
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.close()
                // 插入图库
                MediaStore.Images.Media.insertImage(
                    contentResolver, BitmapFactory.decodeFile(
                        image.absolutePath
                    ), image.name, null
                )
                // 通知媒体库扫描新图片
                MediaScannerConnection.scanFile(
                    this, arrayOf(image
                    .toString()), arrayOf(image.name), null
                )

                // Once the file object exists, its path is returned even if writing or indexing
                // fails afterwards; a toast is shown in that case.
                return img
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("生成图片失败")
            }
            return img
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * 截取分享图
     * @return Bitmap
     */
    private fun captureView(view: View, index: Int): Bitmap {
        // The result background is applied only for the capture and removed again afterwards.
        view.background = ContextCompat.getDrawable(this, R.drawable.ic_pk_everyday_result_bg)
        // Index 4 (post) collapses the buttons with GONE and hides the QR code. Other indices keep
        // the button space with INVISIBLE and show the QR code so it appears in the shared image.
        if (index == 4){
            btn_post.visibility = View.GONE
            btn_continue.visibility = View.GONE
            btn_analysis.visibility = View.GONE
            code_img.visibility = View.INVISIBLE
            code_tip.visibility = View.INVISIBLE
        }
        else{
            btn_post.visibility = View.INVISIBLE
            btn_continue.visibility = View.INVISIBLE
            btn_analysis.visibility = View.INVISIBLE

            code_img.visibility = View.VISIBLE
            code_tip.visibility = View.VISIBLE
        }
        val width = view.width
        // For a post, the QR area is cut off the bottom. For example, a view 1600 px high with a
        // 300 px code_img gives a bitmap 1300 px high.
        val height = if (index == 4) view.height - code_img.height else view.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A white fill first means transparent areas come out white in the bitmap and in the saved
        // JPEG.
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        // Restores the on-screen state: no background, buttons visible and the QR code and its tip
        // hidden, so the code is seen only in captured images.
        view.background = null
        btn_post.visibility = View.VISIBLE
        btn_continue.visibility = View.VISIBLE
        btn_analysis.visibility = View.VISIBLE


        code_img.visibility = View.INVISIBLE
        code_tip.visibility = View.INVISIBLE
        return bitmap
    }
}
