/*
 * Shows the user's sign-in page: a presenter fetches the sign-in data and reports back through the
 * SignInView callbacks that fill the views. start shows the loading state and sends the request.
 * The presenter then answers through showSignIn or showError, and dismissLoading switches the
 * status view to content. The share and download buttons are enabled when data arrives and
 * disabled again on an error. The page can also render share_ly to a bitmap and save a bitmap as a
 * JPEG that is added to the gallery.
 */
package com.welvozo.dnwx.ui.integral.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.SystemClock
import android.provider.MediaStore
import android.view.Gravity
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils as MessageToaster
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SignInBean
import com.welvozo.dnwx.feature.signin.mvp.contract.SignInContract.SignInView
import com.welvozo.dnwx.ui.integral.adapter.MyIntegralWeekAdapter
import com.welvozo.dnwx.ui.integral.mvp.presenter.SignInPresenter
import com.app.utils.FileUtils
import com.app.utils.ImageLoader
import com.welvozo.dnwx.view.popwindow.SharePopup
import kotlinx.android.synthetic.main.activity_sign_in.*
import java.io.File
import java.io.FileOutputStream

/**
 *@desc 签到
 */
class SignInActivity : BaseActivity(), SignInView {
    /**
     * Created on first use; initData attaches this activity as its view and onDestroy detaches it,
     * pairing the two calls over the activity's life.
     */
    private val presenter by lazy { SignInPresenter() }
    //周签到适配器
    private val mWeekAdapter by lazy {
        MyIntegralWeekAdapter(this)
    }


    override fun layoutId(): Int {
        return R.layout.activity_sign_in
    }


    override fun initToolBar() {
        titleName.text = "签到"
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.setColor(this)
        StatusBarHelper.setStatusBarColor(this, false)
        StatusBarHelper.setStatusBarLightModebyToolbar(this, toolbar)
    }

    override fun initEvent() {
        btn_record.setOnClickListener {
            SignInRecordActivity.launch(this)
        }
        // The popup reports the chosen share target as a position, and each choice captures
        // share_ly again, so the image shows the page as it is at that moment.
        share_img.setOnClickListener {
            val sharePopup = SharePopup.create(this, 1)
            sharePopup.clickListener = { position ->
                createShareBitmap(position)
            }
            sharePopup.show(it, Gravity.BOTTOM, 0, 0)
        }
    }


    override fun initData() {
        presenter.attachView(this)
    }

    override fun initView() {
        // Assigning the status view here lets start, showError and dismissLoading switch its
        // states; they use safe calls, so they do nothing while it is null.
        mLayoutStatusView = multiple
        rl_week.layoutManager = GridLayoutManager(this, 7)
        rl_week.adapter = mWeekAdapter


    }

    /**
     * 截屏返回bitmap
     */
    private fun createShareBitmap(position: Int): Bitmap {
        // The bitmap takes share_ly's current size, so the view must already be laid out;
        // Bitmap.createBitmap throws for a zero width or height.
        val bitmap = Bitmap.createBitmap(share_ly.width, share_ly.height, Bitmap.Config.ARGB_8888)
        if (bitmap != null){
            val canvas = Canvas(bitmap)
            // Painting white first gives the layout's transparent parts a white background in the
            // image.
            canvas.drawColor(Color.WHITE)
            share_ly.draw(canvas)
        }
        return bitmap
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestSignIn()
    }

    override fun showLoading() {}

    override fun showError(msg: String, errorCode: Int) {
        // A network failure shows the no-network state without a toast; any other error code shows
        // the error state and toasts the message.
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            MessageToaster.show(msg)
        }
        // Sharing and saving stay blocked until a later showSignIn enables them again.
        share_img.isEnabled = false
        download_img.isEnabled = false
    }


    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }


    @SuppressLint("SetTextI18n")
    override fun showSignIn(bean: SignInBean) {
        download_img.isEnabled = true
        share_img.isEnabled = true
        bean?.let {
            // The background loads asynchronously as a bitmap and is set on parent_ly when ready;
            // clearing the target leaves the current background in place.
            Glide.with(this)
                .asBitmap()
                .load(it.back_img)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        parent_ly.background = BitmapDrawable(resources, resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            ImageLoader.loadRoundedImage(this,it.word_img,text_img)
            sc_remind.isChecked = it.is_sign_remind
            tv_sign_day.text = it.sign_streak
            tv_tip.text = it.wisdom
            tv_integral.text = "当前积分：${it.integral}"
        }
    }


    /**
     * 将bitmap保存成jpg
     */
    private fun saveBitmap(bitmap: Bitmap?): String? {
        if (bitmap == null) {
            return null
        }
        var either: String? = null
        try {
            val file = File(FileUtils.getFirstExternalDir(), "${SystemClock.currentThreadTimeMillis()}.jpg")
            // The path is recorded before anything is written, so it is returned even when a later
            // step throws; null comes back only for a null bitmap.
            either = file.absolutePath
            val fileOutputStream = FileOutputStream(file)
            // The stream is closed before the file is decoded again for the gallery insert, so the
            // decode reads the finished JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.close()
            // 最终生成的路径被写入到相册
            MediaStore.Images.Media.insertImage(
                contentResolver,
                BitmapFactory.decodeFile(file.absolutePath),
                file.name,
                null
            )
            // 更新文件列表
            MediaScannerConnection.scanFile(
                this, arrayOf(file.toString()),
                arrayOf(file.name), null
            )
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show(this, "生成图片失败")
        }
        return either
    }

    companion object Starter {
        fun launch(context: Context?) {
            // A null context is ignored and no activity is started.
            context?.let {
                it.startActivity(Intent(it, SignInActivity::class.java))
            }
        }
    }


}
