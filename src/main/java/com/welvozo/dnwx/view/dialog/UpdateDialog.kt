/*
 * Offers an app update described by an AppEditionBean that arrives in the "Info" argument. It
 * shows the release notes, downloads the package on a worker thread into the external cache and
 * passes progress and completion to the main thread through a Handler. When an MD5 is given it
 * checks the file before the left button switches to installing, which launches the system package
 * installer. The download thread, the handler and the button listeners share edition, filePath,
 * contentLength and connection. Calls run in this order: show, onCreate reads edition,
 * onCreateView wires the buttons, then permission checks gate the download and the install.
 */
package com.welvozo.dnwx.view.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.learnrecord.LearnRecordsHelper
import com.welletec.baselibs.utils.ToastUtils as ToastHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AppEditionBean
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.security.MessageDigest
import java.text.DecimalFormat
import java.util.Locale

class UpdateDialog : DialogFragment(), View.OnClickListener {
    /**
     * Stays null until onCreate finds "Info". Later paths dereference it with !!, so they assume
     * onCreate succeeded.
     */
    private var edition: AppEditionBean? = null
    private lateinit var space: Space

    private lateinit var progressBar: ProgressBar
    private lateinit var rightButton: Button
    private lateinit var leftButton: Button


    /**
     * Set by downloadApk to a fixed file in the external cache. The MD5 check, the installer and
     * the delete-on-cancel steps all read it.
     */
    private var filePath: String? = null
    /**
     * Total size in bytes. It is the progress bar maximum and the divisor of the printed
     * percentage.
     */
    private var contentLength: Long = 0
    /**
     * Kept as a field so the right button can disconnect a running download before dismissing.
     */
    private var connection: HttpURLConnection? = null

    /**
     * Message codes that the handler tells apart: cumulative byte progress, and a finished
     * download.
     */
    private val progressWhat = 1
    private val doneWhat = 2

    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == progressWhat) {
                // obj is the cumulative byte count as a Float. Because the bar's max is
                // contentLength, the bar shows bytes. For example, 524288 of 1048576 gives
                // progress 524288 and f = 50, printed as "50.00 ".
                val progress = msg.obj as Float
                progressBar.progress = progress.toInt()
                val f: Float = progress / contentLength.toFloat() * 100
                val format = DecimalFormat("##0.00 ").format(f.toDouble())
                println(format)
            } else if (msg.what == doneWhat) {
                // With no expected hash, the file is accepted as downloaded and the button turns
                // into an enabled white "安装" (install) button.
                if (edition?.file_md5.isNullOrEmpty()) {
                    leftButton.text = "安装"
                    leftButton.isEnabled = true
                    leftButton.isSelected = false
                    leftButton.setTextColor(
                        ContextCompat.getColor(
                            context ?: BaseApplication.instance.appContext(), R.color.white
                        )
                    )
                    // This replaces the download listener set in onCreateView, so the same button
                    // now installs instead of downloading again.
                    leftButton.setOnClickListener {
                        if (edition?.isForcedRenewal == true) {
                            // A forced update clears the learning records before the installer
                            // starts.
                            LearnRecordsHelper.getInstance(context).reset()
                        }
                        checkInstallPermissionAndInstall()
                    }
                } else {
                    // computeMd5 returns uppercase hex or null. The comparison ignores case, and a
                    // null result never matches, so an unreadable file is treated as corrupt.
                    val md5 = computeMd5(File(filePath))
                    if (!md5.equals(edition!!.file_md5, ignoreCase = true)) {
                        ToastUtils.showToast(this@UpdateDialog, "安装包完整性校验失败，即将重新下载")
                        filePath?.let { path ->
                            val file = File(path)
                            if (file.exists()) {
                                file.delete()
                            }
                        }
                        // Deletes the bad file and starts over. Downloads repeat until the hash
                        // matches.
                        checkStoragePermissionAndDownload()
                    } else {
                        leftButton.text = "安装"
                        leftButton.isEnabled = true
                        leftButton.isSelected = false
                        leftButton.setTextColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.instance.appContext(), R.color.white
                            )
                        )
                        leftButton.setOnClickListener {
                            if (edition?.isForcedRenewal == true) {
                                LearnRecordsHelper.getInstance(context).reset()
                            }
                            checkInstallPermissionAndInstall()
                        }
                    }

                }
            }
        }
    }
    /**
     * Request codes that let onRequestPermissionsResult tell the storage result from the install
     * result.
     */
    private val storagePermissionRequest = 2
    private val installPermissionRequest = 3

    /**
     * Builds an ACTION_VIEW intent with the APK MIME type for filePath, which the system hands to
     * its package installer.
     */
    private fun installApk() {
        val file = File(filePath)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addCategory(Intent.CATEGORY_DEFAULT)

        //判断是否是Android 7.0系统
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            //生成文件的content://类型的Uri
            val uri: Uri = FileProvider.getUriForFile(
                context ?: BaseApplication.instance.appContext(),
                context?.applicationInfo?.packageName + ".fileProvider",
                file
            )
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            // Before API 24 the raw file Uri is passed directly.
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        }

        // NEW_TASK is set above so the activity can start from whatever context is attached.
        context?.startActivity(intent)
    }

    private fun checkInstallPermissionAndInstall() {
        // The request branch runs only when both permissions are denied. If either one is granted,
        // installation goes ahead directly.
        if ((ContextCompat.checkSelfPermission(context
                ?: BaseApplication.instance.appContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
                context
                    ?: BaseApplication.instance.appContext(), Manifest.permission.REQUEST_INSTALL_PACKAGES
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            // Casts the attached context to Activity. The toast says the user has already refused
            // once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    context as Activity,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES
                )
            ) {
                ToastHelper.messageToaster.show("您已经拒绝过一次")
            }
            // The result returns with installPermissionRequest, and onRequestPermissionsResult
            // then installs whatever the grant results are.
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES
                ),
                installPermissionRequest
            )

        } else {
            installApk()
        }

    }

    @SuppressLint("DefaultLocale")
    fun computeMd5(file: File): String? {
        if (!file.isFile) {
            return null
        }
        val digest: MessageDigest
        val `in`: FileInputStream
        val buffer = ByteArray(1024)
        var len: Int
        try {
            digest = MessageDigest.getInstance("MD5")
            `in` = FileInputStream(file)
            while (`in`.read(buffer, 0, 1024).also { len = it } != -1) {
                digest.update(buffer, 0, len)
            }
            `in`.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        // BigInteger(1, …) reads the digest as positive, and %032x pads to 32 digits. A digest
        // beginning 0x0a therefore keeps its leading "0A" instead of shrinking to 31 characters.
        val digestHexStr = "%032x".format(BigInteger(1, digest.digest()))
        return digestHexStr.uppercase(Locale.getDefault())
    }


    /**
     * Checks the storage permissions and starts the download when allowed. If not, it requests
     * them and onRequestPermissionsResult calls back here after a grant.
     */
    private fun checkStoragePermissionAndDownload() {
        if ((ContextCompat.checkSelfPermission(context
                ?: BaseApplication.instance.appContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
                context
                    ?: BaseApplication.instance.appContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            ActivityCompat.shouldShowRequestPermissionRationale(
                context as Activity,
                Manifest.permission.CAMERA
            )
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                storagePermissionRequest
            )
        } else {
            Thread(Runnable { downloadApk() }).start() // 使用线程防止阻塞

            // Disables the left button and marks it selected while downloading. The done handler
            // or the IOException path re-enables it.
            leftButton.isEnabled = false
            leftButton.isSelected = true
            leftButton.setTextColor(
                ContextCompat.getColor(
                    context
                        ?: BaseApplication.instance.appContext(), R.color.colorPrimaryText
                )
            )
        }
    }

    /**
     * Walks header keys from index 1, since index 0 of HttpURLConnection is the status line, and
     * compares exactly against "Content-Length". For headers Date, Content-Length: 1048576 it
     * stops at i = 2 and returns 1048576. When the keys run out it returns 0, and toLong throws on
     * a non-numeric value.
     */
    private fun parseContentLength(con: HttpURLConnection): Long {
        var i = 1
        while (true) {
            val headerFieldKey = con.getHeaderFieldKey(i) ?: return 0
            if (headerFieldKey == "Content-Length") break
            i++
        }
        val headerField = con.getHeaderField(i)
        return headerField.toLong()
    }


    /**
     * Runs on the worker thread. It writes the body to filePath and reports to the handler.
     */
    private fun downloadApk() {
        val url: URL = try {
            URL(edition!!.download_link)
        } catch (e1: MalformedURLException) {
            e1.printStackTrace()
            // A malformed link ends here, and nothing is sent to the handler.
            return
        }
        try {
            connection = url.openConnection() as HttpURLConnection
            // Identity encoding asks the server not to compress the body, so the bytes read
            // correspond to the advertised length.
            connection?.setRequestProperty("Accept-Encoding", "identity")
            connection?.requestMethod = "GET"
            connection?.connectTimeout = 10000
            connection?.setRequestProperty("Connection", "Keep-Alive")
            connection?.setRequestProperty("Accept-Encoding", "identity")
            connection?.connect()
            val inputStream = connection!!.inputStream
            //获取文件的大小
            contentLength = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //API 24
                connection!!.contentLengthLong
            } else {
                //低于API 24
                connection!!.contentLength.toLong()
            }
            // The header value found by parseContentLength replaces the length read just above. It
            // is 0 when the header is absent.
            contentLength = parseContentLength(connection!!)
            progressBar.max = contentLength.toInt()
            // Always uses the same file name in externalCacheDir, so each download overwrites the
            // previous package.
            filePath = File(context?.externalCacheDir, "dnwx").path
            val out = FileOutputStream(filePath)
            var realLength: Float = 0f
            val bs = ByteArray(2048)
            var len: Int
            // Reads in 2048-byte chunks. Every chunk posts a progress message with the running
            // total, delayed by 100 ms.
            while (inputStream.read(bs).also { len = it } != -1) {
                out.write(bs, 0, len)
                realLength += len.toFloat()
                val msg = Message()
                msg.what = progressWhat
                msg.obj = realLength
                handler.sendMessageDelayed(msg, 100)
            }
            inputStream.close()
            out.close()
            out.flush()
            // The done message is sent without delay after the streams close, so it can be handled
            // before the last delayed progress updates.
            val message = Message()
            message.what = doneWhat
            handler.sendMessage(message)

        } catch (e: IOException) {
            e.printStackTrace()
            // On an I/O failure the left button is restored on the handler's thread so the user
            // can retry.
            handler.post {
                leftButton.isEnabled = true
                leftButton.isSelected = false
                leftButton.setTextColor(
                    ContextCompat.getColor(
                        context ?: BaseApplication.instance.appContext(), R.color.white
                    )
                )
            }
        }
    }


    /**
     * Branches on the id of the fragment's root view. The right id deletes any downloaded file
     * and, unless the update is forced, stops the connection and closes the dialog. The left id
     * starts the download.
     */
    override fun onClick(v: View?) {
        when (view?.id) {
            R.id.bn_right -> {
                filePath?.let {
                    val file = File(it)
                    if (file.exists()) {
                        file.delete()
                    }
                }
                if (!edition!!.isForcedRenewal) {
                    connection?.disconnect()
                    dismiss()
                }
            }
            R.id.bn_left -> {
                checkStoragePermissionAndDownload()//下载按钮
            }
        }
    }

    /**
     * Without an "Info" argument the dialog dismisses itself, which also happens when show was
     * given null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getSerializable("Info")?.let {
            edition = it as AppEditionBean
        } ?: dismiss()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Removing the title and making the window background transparent leaves only the inflated
        // layout visible.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 设置窗口背景透明
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view: View =
            LayoutInflater.from(activity).inflate(R.layout.dialog_app_updata, container, false)
        leftButton = view.findViewById(R.id.bn_left)
        rightButton = view.findViewById(R.id.bn_right)
        progressBar = view.findViewById(R.id.progress)
        space = view.findViewById(R.id.space)
        // Starts the permission check and download. The done handler later swaps this listener for
        // the install action.
        leftButton.setOnClickListener {
            checkStoragePermissionAndDownload()
        }
        // The downloaded file is deleted even for a forced update, but only a non-forced update
        // disconnects and dismisses.
        rightButton.setOnClickListener {
            filePath?.let {
                val file = File(it)
                if (file.exists()) {
                    file.delete()
                }
            }
            if (!edition!!.isForcedRenewal) {
                connection?.disconnect()
                dismiss()
            }
        }
        val bean = edition
        if (bean != null) {
            val dialog_content = view.findViewById<View>(R.id.tv_dialog_content) as TextView
            dialog_content.text = bean.remark
            // A forced update hides the cancel button and its spacer, and relabels the left button
            // "立即更新" (update now).
            if (bean.isForcedRenewal) {
                val button = view.findViewById<View>(R.id.bn_right) as Button
                button.visibility = View.GONE
                val space = view.findViewById<View>(R.id.space) as Space
                space.visibility = View.GONE
                val button1 = view.findViewById<View>(R.id.bn_left) as Button
                button1.text = "立即更新"
            }
        }
        return view

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The storage result retries the download only if at least one permission was granted.
        if (requestCode == storagePermissionRequest) {
            // A refusal ends here; asking again from the result would ask without end.
            if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) checkStoragePermissionAndDownload()
        } else if (requestCode == installPermissionRequest) {
            // The install result goes straight to the installer, whatever was granted.
            installApk()
        }
    }

    /**
     * Reapplies the window attributes each time the dialog starts: wrap-content size with a 0.3
     * background dim.
     */
    override fun onStart() {
        super.onStart()
        //得到当前显示的Dialog
        val dialog = dialog
        //拿到窗口实例，进一步调整
        val window = dialog?.window
        //获取对话框当前的参数值
        val p = window?.attributes
        p?.width = WindowManager.LayoutParams.WRAP_CONTENT
        p?.height = WindowManager.LayoutParams.WRAP_CONTENT
        p?.dimAmount = 0.3f
        //重新设置参数给 Dialog
        window?.attributes = p
    }

    companion object {
        /**
         * Shows a new dialog with an empty tag and attaches info as "Info". Making it
         * non-cancelable means back presses and outside touches never close it, so only the right
         * button can.
         */
        fun show(fragmentManager: FragmentManager, info: AppEditionBean?): UpdateDialog {
            val dialog = UpdateDialog()
            dialog.show(fragmentManager, "")
            //数据bundle传过去
            val bundle = Bundle()
            bundle.putSerializable("Info", info)
            dialog.arguments = bundle
            dialog.isCancelable = false
            return dialog
        }
    }
}
