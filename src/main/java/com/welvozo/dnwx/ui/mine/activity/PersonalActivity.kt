/*
 * Shows the signed-in user's profile and lets them change the avatar, gender and WeChat binding
 * here, while nickname, signature, real name, phone, email and password are edited in other
 * activities. start() asks the presenter for user info, and showUserInfo caches the result in
 * UserInfoLiveData and fills every row. The avatar flow runs from the popup to the camera or
 * gallery, then to a crop activity, then to onActivityResult, which uploads the cropped file as a
 * base64 data URI. The presenter must be attached in initData before any request; it is detached,
 * and the RxBus listener removed, in onDestroy.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.bean.UserInfoBean
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ImageBase64
import com.welletec.baselibs.utils.ImagePreviewer
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.contract.ProfileContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.PersonalPresenter
import com.app.utils.ImageLoader
import com.welvozo.dnwx.view.popwindow.GenderPopup
import com.welvozo.dnwx.view.popwindow.ReplaceHeadPopup
import com.welvozo.dnwx.wxapi.WeChatHelper
import kotlinx.android.synthetic.main.activity_personal.*
import java.io.File
import java.util.HashMap

class PersonalActivity : BaseActivity(), ProfileContract.View2 {

    /**
     * Created on first use; initData attaches this view to it and onDestroy detaches it.
     */
    private val presenter: PersonalPresenter by lazy { PersonalPresenter() }

    /** 更换头像弹框 */
    private var photoPopup: ReplaceHeadPopup? = null
    /** 性别选择弹框 */
    private var genderPopup: GenderPopup? = null
    /** 性别 */
    private var sex = 0
    // 相册
    private var pickImageRequest = 0 //开启相册的requestCode
    /**
     * Each request code must differ from the others, because onActivityResult picks its branch
     * purely by code: gallery 0, camera 1, crop 3.
     */
    private val cameraRequest = 1 //开启相机的requestCode
    private val cropRequest = 3//开启裁切的requestCode
    /**
     * The camera writes to this name in externalCacheDir, and onActivityResult rebuilds the same
     * path to find the photo, so both places depend on this one name.
     */
    private val tempFileName = "temp.jpg"//相机拍照这是 图片名
    /**
     * Given only to the camera as its output target; the camera result is found again through the
     * file path, not through this value.
     */
    private var cameraUri: Uri? = null//相机拍照的文件地址
    /**
     * Written by cropImage before the crop activity starts and read when the crop result arrives,
     * so it must survive between those two calls.
     */
    private var cropUri: Uri? = null//裁剪后图片的地址

    companion object Launcher {
        /**
         * A null context starts nothing.
         */
        fun start(activity: Context?) {
            if (activity != null) {
                val intent = Intent(activity, PersonalActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }

    override fun layoutId(): Int = R.layout.activity_personal

    override fun initView() {
    }

    override fun initData() {
        presenter.attachView(this)
        // Routes the base class's status calls (loading, content, error, no network) to the
        // multiple view in the layout.
        mLayoutStatusView = multiple
    }

    override fun initEvent() {
        //查看头像
        user_img.setOnClickListener {
            val list = arrayListOf<String>()
            // A missing photo becomes an empty string, so the previewer always gets a one-item
            // list.
            list.add(UserInfoLiveData.value?.head_photo ?: "")
            ImagePreviewer.previewImages(this, 0, list)
        }
        //修改头像
        replace_head_ly.setOnClickListener {
            // A new popup is built on every tap; position 0 is the camera and position 1 is the
            // gallery.
            photoPopup = ReplaceHeadPopup.create(this)
            photoPopup?.apply {
                show(parentLayout, Gravity.BOTTOM, 0, 0)
                itemClickListener = { position ->
                    when (position) {
                        0 -> {
                            //拍照
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Android 6.0申请权限
                                if (ContextCompat.checkSelfPermission(
                                        this@PersonalActivity, Manifest.permission.CAMERA
                                    ) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    openCamera()
                                } else {
                                    // Code 101 is matched in onRequestPermissionsResult, which
                                    // opens the camera once the permission is granted.
                                    requestPermissions(
                                        arrayOf(Manifest.permission.CAMERA), 101
                                    );
                                }
                            } else {
                                // 低版本无需运行时权限，直接打开相机
                                openCamera()
                            }
                        }
                        1 -> {
                            //从相册中选取
                            val intent = Intent(Intent.ACTION_PICK) //打开相册的Action
                            intent.type = "image/*" //设置类型 我这里是任意类型 任意后缀的可以这样写。
                            // Checks that some app can handle the pick intent before starting it,
                            // and shows a toast when none can.
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivityForResult(intent, pickImageRequest)
                            } else {
                                Toast.makeText(this@PersonalActivity, "未找到图片查看器", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                }
            }
        }
        //编辑昵称
        nickname_ly.setOnClickListener {
            BaseEditActivity.launch(this, "修改昵称")
        }
        //编辑性别
        gender_ly.setOnClickListener {
            genderPopup = GenderPopup.create(this)
            genderPopup?.apply {
                show(parentLayout, Gravity.BOTTOM, 0, 0)
                // The chosen gender code is kept in sex because showCodeSent, which applies it to
                // the screen and cache, receives only a message.
                listener = {
                    showLoadingDialog()
                    sex = it
                    presenter.requestSetGender(it)
                }
            }
        }
        //编辑签名
        autograph_ly.setOnClickListener {
            BaseEditActivity.launch(this, "编辑签名")
        }
        //身份验证手机号
        phone_ly.setOnClickListener {
            IdentityVerificationActivity.launch(this, "PHONE")
        }
        //编辑名字
        real_name_ly.setOnClickListener {
            BaseEditActivity.launch(this, "真实姓名")
        }
        //绑定邮箱
        mailbox_ly.setOnClickListener {
            // Branches on the shown text, which showUserInfo sets to bind_now only when email is
            // null; no email opens binding, otherwise identity is verified first.
            if (user_mailbox.text == resources.getString(R.string.bind_now)) {
                BindingMailboxActivity.launch(this)
            } else {
                IdentityVerificationActivity.launch(this, "MAILBOX")
            }
        }
        //修改密码
        tv_change_password.setOnClickListener { ChangePasswordActivity.launch(this) }
        //绑定微信
        btn_wx.setOnClickListener {
            // Selection mirrors is_bind from showUserInfo: bound means confirm and then send the
            // unbind request, unbound means start WeChat authorization.
            if (tv_wx_tip.isSelected) {
                BaseDialog.show(supportFragmentManager, "解绑后不能再使用微信登录，确认解绑？")
                    .setOnConfirmListener {
                        showLoadingDialog()
                        presenter.requestLogout()
                    }
            } else {
                WeChatHelper.sendAuthRequest(this)
            }
        }
        //监听微信事件
        RxBus.getDefault().register(this, "wx_login", object : RxBus.EventListener<String> {
            override fun onEvent(code: String) {
                showLoadingDialog()
                val map = HashMap<String, Any>()
                map["code"] = code
                map["client_type"] = 1
                presenter.requestUpdateProfile(JsonUtils.encode(map))
            }
        })
    }

    override fun initToolBar() {
        titleName.text = "个人中心"
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.applyTo(this)
        StatusBarHelper.applyPadding(this, toolbar)
    }

    /**
     * Stores msg as the cached head photo and loads the image from it, so the cache and the avatar
     * view match without a new fetch.
     */
    override fun showAvatarUpdated(msg: String) {
        UserInfoLiveData.value?.head_photo = msg
        ToastUtils.showSuccess("修改成功")
        ImageLoader.loadHeadImage(this, msg, user_img)
    }

    /**
     * Puts the WeChat row back to the unbound state and clears the selection, so the next tap on
     * btn_wx starts authorization instead of unbinding.
     */
    override fun showNicknameUpdated(msg: String) {
        //修改微信是否绑定
        tv_wx_tip.text = resources.getString(R.string.binding)
        tv_wx_tip.isSelected = false
        tv_wx_name.text = resources.getString(R.string.we_chat)
    }

    /** 创建拍照的文件 并获得地址*/
    private fun openCamera() {
        // Same path that onActivityResult rebuilds for the camera branch.
        val file = File(externalCacheDir, tempFileName)
        val intent: Intent
        //针对Android7.0，需要通过FileProvider封装过的路径，提供给外部调用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri，进行封装
            intent = Intent("android.media.action.IMAGE_CAPTURE")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The content Uri uses the authority packageName + ".fileProvider", so a provider with
            // that authority must exist or getUriForFile throws.
            cameraUri = FileProvider.getUriForFile(
                this,
                packageName + ".fileProvider", file
            )
        } else {
            intent = Intent("android.media.action.IMAGE_CAPTURE")
            cameraUri = Uri.fromFile(file)
        }
        // The camera saves the full image to this Uri, which is why the result Intent's data is
        // never read for this request.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        startActivityForResult(intent, cameraRequest)
    }

    /**
     * Caches the bean and fills each row; a null signature or null email shows a placeholder in
     * the third text color, and the email placeholder is the text that the mailbox click compares
     * against.
     */
    @SuppressLint("SetTextI18n")
    override fun showUserInfo(userInfoBean: UserInfoBean) {
        //存储用户信息
        UserInfoLiveData.value = userInfoBean
        //头像
        ImageLoader.loadHeadImage(this, userInfoBean.head_photo ?: "", user_img)
        // 昵称
        user_nickname.text = userInfoBean.nickname
        //性别
        when (userInfoBean.sex) {
            // Gender codes are 0 for secret, 1 for male and anything else for female; showCodeSent
            // uses the same mapping.
            0 -> user_sex.text = "保密"
            1 -> user_sex.text = "男"
            else -> user_sex.text = "女"
        }
        //签名
        if (userInfoBean.signature == null) {
            tv_autograph.setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
            tv_autograph.text = resources.getString(R.string.please_write)
        } else {
            tv_autograph.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
            tv_autograph.text = userInfoBean.signature
        }
        //邮箱
        if (userInfoBean.email == null) {
            user_mailbox.setTextColor(ContextCompat.getColor(this, R.color.colorThirdText))
            user_mailbox.text = resources.getString(R.string.bind_now)
        } else {
            user_mailbox.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
            user_mailbox.text = userInfoBean.email
        }
        //手机号
        val phone = userInfoBean.phone ?: ""
        // Numbers of 7 or more characters keep the first 3 and everything from index 7 on, e.g.
        // "12345678901" becomes "123****8901"; shorter values are shown unmasked.
        user_phone.text = if (phone.length < 7) phone else phone.substring(
            0,
            3
        ) + "****" + phone.substring(7, phone.length)
        //真实姓名
        user_name.text = userInfoBean.name
        //微信
        if (userInfoBean.is_bind) {
            tv_wx_tip.text = resources.getString(R.string.untying)
            tv_wx_name.text = if (userInfoBean.wx_nick_name == null) {
                resources.getString(R.string.we_chat)
            } else resources.getString(R.string.we_chat) + "(" + userInfoBean.wx_nick_name + ")"
        } else {
            tv_wx_tip.text = resources.getString(R.string.binding)
            tv_wx_name.text = resources.getString(R.string.we_chat)
        }
        // Read by the btn_wx click to decide between unbinding and authorizing.
        tv_wx_tip.isSelected = userInfoBean.is_bind
    }

    /** 裁切照片Uri */
    private fun cropImage(uri: Uri) {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val originalImagePath = externalCacheDir?.path
            // The output goes in a bigIcon subfolder of the external cache with a timestamp name,
            // so each crop writes a new file.
            val fileParent = File("$originalImagePath/bigIcon")
            if (!fileParent.exists()) {
                val mkdirs: Boolean = fileParent.mkdirs()
                if (!mkdirs) {
                    Log.e("TAG", "文件夹创建失败")
                } else {
                    Log.e("TAG", "文件夹创建成功")
                }
            }
            cropUri = Uri.fromFile(
                File(
                    fileParent,
                    System.currentTimeMillis().toString() + ".jpg"
                )
            )
        }

        // Used for gallery picks; the picker's Uri is passed to the crop activity as it is.
        val intent = Intent("com.android.camera.action.CROP") //剪裁
        intent.setDataAndType(uri, "image/*")

        // Assigns rather than adds, so read permission is the only flag on this intent.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1) // 裁剪框比例
        intent.putExtra("aspectY", 1)
        // Asks for a square 1:1 crop scaled to 600x600; with return-data false, the image is
        // written to cropUri instead of being returned in the Intent.
        intent.putExtra("outputX", 600) // 输出图片大小
        intent.putExtra("outputY", 600)
        intent.putExtra("scale", true)
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri)
        intent.putExtra(
            "outputFormat",
            Bitmap.CompressFormat.JPEG.toString()
        ) // 图片格式
        startActivityForResult(intent, cropRequest)
    }

    /**
     * Used for camera shots; takes a File so that on Android N and later it can be wrapped in the
     * same FileProvider authority that openCamera uses.
     */
    private fun cropImage(file: File) {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val originalImagePath = externalCacheDir?.path
            val fileParent = File("$originalImagePath/bigIcon")
            if (!fileParent.exists()) {
                val mkdirs: Boolean = fileParent.mkdirs()
                if (!mkdirs) {
                    Log.e("TAG", "文件夹创建失败")
                } else {
                    Log.e("TAG", "文件夹创建成功")
                }
            }
            cropUri = Uri.fromFile(
                File(
                    fileParent,
                    System.currentTimeMillis().toString() + ".jpg"
                )
            )
        }
        val intent = Intent("com.android.camera.action.CROP") //剪裁

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(
                FileProvider.getUriForFile(
                    this,
                    packageName + ".fileProvider", file
                ), "image/*"
            );
        } else {
            intent.setDataAndType(Uri.fromFile(file), "image/*");
        }
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1) // 裁剪框比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 600) // 输出图片大小
        intent.putExtra("outputY", 600)
        intent.putExtra("scale", true)
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri)
        intent.putExtra(
            "outputFormat",
            Bitmap.CompressFormat.JPEG.toString()
        ) // 图片格式
        startActivityForResult(intent, cropRequest)
    }

    //处理相册、相机和裁剪的返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from any request are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickImageRequest) {//请求的是相册
                if (data != null) {
                    try {
                        // A pick with no Uri throws here; the exception is caught and printed, so
                        // nothing else happens.
                        val uri: Uri = data.data!!
                        cropImage(uri)
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
            } else if (requestCode == cameraRequest) {//相机
                // Rebuilds the camera file instead of using cameraUri, because cropImage needs a
                // File to build a FileProvider Uri.
                val file = File(externalCacheDir, tempFileName)
                cropImage(file)
            } else if (requestCode == cropRequest) {
                // The loading dialog shown here is closed by dismissLoading.
                showLoadingDialog()
                val list = arrayListOf<String>()
                list.add(
                    "data:image/jpg;base64," + ImageBase64
                        .readFileToBase64(cropUri?.encodedPath ?: "")
                )
                presenter.requestUploadImages(list)
            }
        }
    }

    /**
     * Shared negative-button handler that only cancels the dialog.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    /**
     * Not cancellable, so the user must pick either opening settings or cancel.
     */
    private fun showPermissionDeniedDialog(permissionName: String) {
        AlertDialog.Builder(this)
            .setTitle("$permissionName" + "权限不可用")
            .setMessage(
                "请在-应用设置-权限-中，允许APP使用$permissionName" + "权限"
            )
            .setPositiveButton(
                "立即开启"
            ) { dialog, which -> openAppSettings() }
            .setNegativeButton(
                "取消",
                CancelClickListener
            )
            .setCancelable(false)
            .show()
    }

    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts(
            "package",
            packageName, null
        )
        intent.data = uri
        // No branch in onActivityResult matches 123, so the return from settings is ignored; a
        // later camera tap checks the permission again.
        startActivityForResult(intent, 123)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Removes the wx_login listener so events stop reaching this destroyed activity.
        RxBus.getDefault().unregister(this)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera request 101 is handled; a denial shows a dialog that leads to app
        // settings.
        when (requestCode) {
            // 请求被中断时结果数组为空，按未授权处理
            101 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                showPermissionDeniedDialog("相机")
            }
        }
    }

    /** 从后台进入前台 刷新数据*/
    override fun onRestart() {
        super.onRestart()
        // Returning from edit screens launched here also passes through this, so their changes
        // show after a reload.
        start()
    }

    override fun showError(msg: String, errorCode: Int) {
        // A network error shows the no-network state; code 1000 only shows a toast and keeps the
        // current view; anything else shows the error state and a toast.
        if (ErrorCode.NETWORK_ERROR == errorCode) {
            mLayoutStatusView?.showNoNetwork()
        } else if (errorCode == 1000) {
            ToastUtils.showToast(msg)
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }

    override fun start() {
        // The loading state stays until dismissLoading switches the status view to content.
        mLayoutStatusView?.showLoading()
        presenter.requestUserInfo()
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
        // Also closes the loading dialog opened by the gender, unbind, WeChat and upload actions.
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    override fun showCodeSent(msg: String) {
        // Applies the gender stored when the popup choice was made, to both the cache and the
        // label, with the same mapping as showUserInfo.
        UserInfoLiveData.value?.sex = sex
        when (sex) {
            0 -> user_sex.text = "保密"
            1 -> user_sex.text = "男"
            else -> user_sex.text = "女"
        }
        ToastUtils.showSuccess("修改成功")
    }

    override fun showVerifyResult(msg: String) {
        // Fetches the user info again so the rows show the new binding.
        presenter.requestUserInfo()
        ToastUtils.showToast(resources.getString(R.string.binding_success))
    }
}
