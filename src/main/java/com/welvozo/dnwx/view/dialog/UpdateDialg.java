/*
 * Shows an app-update prompt built from an AppEditionBean passed in through the arguments,
 * downloads the APK on a background thread and then opens the system package installer.
 * newInstance stores the bean under "data", and onCreateView reads it and routes both buttons to
 * onClick. The left button calls startDownload, which either asks for storage permissions (the
 * answer comes back through onRequestPermissionsResult) or starts a thread running downloadApk.
 * That thread posts progress and completion messages to the main-thread handler, which turns the
 * left button into an install button leading to checkInstallPermission and then installApk.
 * downloadFilePath, connection and contentLength are shared between the worker thread, the handler
 * and the click paths.
 */
package com.welvozo.dnwx.view.dialog;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.legacy.widget.Space;

import com.welletec.baselibs.utils.ToastUtils;
import com.welvozo.dnwx.R;
import com.welvozo.dnwx.bean.AppEditionBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class UpdateDialg extends DialogFragment implements View.OnClickListener {

    /**
     * Assigned from getActivity() in onCreateView and null before that, so the permission checks
     * and installApk only work once the view has been created.
     */
    Context context;
    private Button leftButton;
    private Button rightButton;

    /**
     * Request codes that onRequestPermissionsResult uses to route answers: 2 retries the download,
     * 3 goes to installation.
     */
    private static final int DOWNLOAD_PERMISSION_REQUEST = 2;
    private static final int INSTALL_PERMISSION_REQUEST = 3;

    ProgressBar progressBar;
    Space space;

    /**
     * Null until onCreateView reads the arguments; the right-button branch of onClick dereferences
     * it.
     */
    AppEditionBean editionInfo = null;

    //下载文件路径（用于下载完成后，安装app）
    private String downloadFilePath;

    //下载连接
    HttpURLConnection connection;

    /**
     * Message codes from the worker thread: progressMessage carries the running byte count as a
     * boxed Float in obj, and completeMessage is sent once after the streams are closed.
     */
    final int progressMessage = 1;
    final int completeMessage = 2;
    //用于更新ui线程的handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // The Handler is built without a Looper, so it binds to the thread that constructs the
            // fragment, the main thread, which is why views can be touched here and not in
            // downloadApk.
            switch (msg.what) {
                case progressMessage:
                    float current = (float) msg.obj;
                    progressBar.setProgress((int) current);
                    // The bar's max is contentLength, so the raw byte count goes straight to
                    // setProgress; e.g. 524288 of 1048576 bytes gives v = 50, formatted "50.00 "
                    // and only printed. With contentLength 0 the float division yields Infinity or
                    // NaN rather than throwing.
                    float v = (current / contentLength) * 100;
                    DecimalFormat df = new DecimalFormat("##0.00 ");
                    String s = df.format(v);
                    System.out.println(s);
                    break;

                case completeMessage:
                    // Replacing the click listener means the next tap on the left button runs
                    // checkInstallPermission instead of onClick's startDownload branch.
                    leftButton.setText("安装");
                    leftButton.setEnabled(true);
                    leftButton.setSelected(false);
                    leftButton.setTextColor(getResources().getColor(R.color.white));

                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkInstallPermission();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 检测是否可以安装
     */
    private void checkInstallPermission() {

        // The request is made only when both permissions are denied; if either is granted,
        // installApk runs at once. The answer arrives under INSTALL_PERMISSION_REQUEST, which
        // installs whatever the user chose.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.REQUEST_INSTALL_PACKAGES)
                != PackageManager.PERMISSION_GRANTED
        ) {

            // 进行权限请求
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    getActivity(),
                    Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                // Shown when the system reports an earlier refusal; the request below still
                // follows.
                ToastUtils.INSTANCE.showMessage("您已经拒绝过一次");
            }
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES},
                    INSTALL_PERMISSION_REQUEST);
        } else {
            installApk();
        }
    }


    @Override
    public void onClick(View view) {
        // The left button reaches this only until the handler swaps its listener after a download
        // completes.
        switch (view.getId()) {
            case R.id.bn_left:
                startDownload();
                break;
            case R.id.bn_right:
                // downloadFilePath is set inside downloadApk after the connection opens, so it is
                // null if no download has begun, and a partial or finished file is removed here.
                if (downloadFilePath != null) {
                    File file = new File(downloadFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                //非强制更新时才断开下载并关闭对话框
                if (!editionInfo.isForcedRenewal()) {
                    // connection stays null until downloadApk opens it.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_app_updata, null);
        // Relies on newInstance having set the arguments; a fragment created any other way has
        // none and fails here.
        editionInfo = (AppEditionBean) getArguments().getSerializable("data");
        context = getActivity();

        leftButton = v.findViewById(R.id.bn_left);
        leftButton.setOnClickListener(this);

        rightButton = v.findViewById(R.id.bn_right);
        rightButton.setOnClickListener(this);

        TextView remark = v.findViewById(R.id.tv_dialog_content);
        remark.setText(editionInfo.getRemark());

        progressBar = v.findViewById(R.id.progressBar);
        space = v.findViewById(R.id.space);

        // With a forced update the cancel button and its spacer are removed, leaving only the
        // download button.
        if (editionInfo.isForcedRenewal()) {
            rightButton.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
            leftButton.setText("立即更新");
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        // Width is 220/240 of the display width, e.g. 1080 px gives 990 px.
        params.width = width * 220 / 240;
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Any single granted entry restarts startDownload, which re-checks both permissions
            // itself.
            case DOWNLOAD_PERMISSION_REQUEST:
                // A refusal ends here; asking again from the result would ask without end.
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        startDownload();
                        break;
                    }
                }
                break;
            case INSTALL_PERMISSION_REQUEST:
                // Runs installApk whether or not the permissions were granted.
                installApk();
                break;
        }
    }

    /**
     * 创建更新对话框
     *
     * @return 不可取消的更新对话框
     */
    public static UpdateDialg newInstance(AppEditionBean edition) {

        UpdateDialg fragment = new UpdateDialg();
        Bundle args = new Bundle();
        args.putSerializable("data", edition);
        fragment.setArguments(args);
        // Blocks dismissal by the back key or a touch outside, so within this class the dialog
        // closes only through the right button or installApk.
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * 下载app
     */
    private void downloadApk() {
        String download_link;
        URL url = null;
        try {
            download_link = editionInfo.getDownload_link();
            url = new URL(download_link);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Returns before any connection exists, and nothing is posted to the handler.
            return;
        }

        try {
            connection = (HttpURLConnection) url.openConnection();
            // Asking for the identity encoding keeps the body uncompressed, so the bytes read line
            // up with Content-Length.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestMethod("GET");

            //连接超时（单位：毫秒）
            connection.setConnectTimeout(10000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            //获取文件大小
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentLength =
                        connection.getContentLengthLong();

            } else {
                contentLength =
                        connection.getContentLength();
            }
            // The value from the header scan is the one used from here on; it is 0 when the header
            // is absent.
            contentLength = readContentLength(connection);

            // Cast to int for the ProgressBar, so the progress units are bytes.
            progressBar.setMax((int) contentLength);

            // The name is appended with no separator, e.g. "/x/cache" becomes "/x/cachednwx".
            downloadFilePath = context.getExternalCacheDir().getPath() + "dnwx";

            //创建写出流
            OutputStream os = new FileOutputStream(downloadFilePath);

            // Each read returns at most 2048 bytes, and one progress message is posted per read.
            byte[] bytes = new byte[2 * 1024];
            int length;
            float current = 0;

            //创建消息，用于更新主线程内容
            Message msg = null;

            //使用while循环每次读取2KB的数据，直到读取完成返回-1
            while ((length = inputStream.read(bytes)) != -1) {
                os.write(bytes, 0, length);
                //更新进度
                current += length;
                //更新主线程
                msg = new Message();
                msg.what = progressMessage;
                msg.obj = current;
                // Each update is delivered 100 ms after it is sent.
                handler.sendMessageDelayed(msg,100);
            }

            //关闭流
            inputStream.close();
            os.close();
            os.flush();
            // Sent after the streams close, telling the handler the file is ready to install.
            msg = new Message();
            msg.what = completeMessage;
            handler.sendMessage(msg);

        } catch (IOException e) {
            e.printStackTrace();
            // On failure the left button is re-enabled on the main thread, so a tap can retry
            // startDownload.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    leftButton.setEnabled(true);
                    leftButton.setSelected(false);
                    leftButton.setTextColor(getResources().getColor(R.color.white));
                    ToastUtils.INSTANCE.showMessage("下载失败，请重试");
                }
            });
        }
    }

    /**
     * Opens downloadFilePath as an APK. From Android 7.0 on it goes through a FileProvider whose
     * authority is the package name plus ".fileProvider", and the manifest provider must declare
     * that authority; older versions pass a file URI. The dialog is dismissed once the installer
     * starts.
     */
    private void installApk() {
        File apkfile = new File(downloadFilePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        //在新的任务栈中启动安装界面
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //判断系统版本是否大于等于android 7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //给uri添加临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //兼容url
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".fileProvider", apkfile), "application/vnd.android.package-archive");

        } else {
            //非兼容url
            intent.setDataAndType(Uri.fromFile(apkfile),
                    "application/vnd.android.package-archive");
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        context.startActivity(intent);
        dismiss();

    }

    /**
     * 开始下载
     */
    public void startDownload() {
        // As with installation, the permissions are requested only when both are denied; the
        // answer comes back under DOWNLOAD_PERMISSION_REQUEST.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
        ) {

            // 进行权限请求
            ActivityCompat.shouldShowRequestPermissionRationale(
                    getActivity(),
                    Manifest.permission.CAMERA);

            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    DOWNLOAD_PERMISSION_REQUEST);
        } else {
            // The network read runs off the main thread, where Android would throw
            // NetworkOnMainThreadException.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadApk();
                }
            }).start();
            // The button is disabled and selected while the thread runs, so repeated taps do not
            // start a second download.
            leftButton.setEnabled(false);
            leftButton.setSelected(true);
            leftButton.setTextColor(getResources().getColor(R.color.colorPrimaryText));
        }
    }

    /**
     * Written by the worker thread and read by the handler to compute the percentage.
     */
    long contentLength = 0;

    /**
     * Scans response headers from index 1 until getHeaderFieldKey returns null, comparing keys
     * case-sensitively with "Content-Length" and parsing the first match; it returns 0 when no key
     * matches.
     */
    private long readContentLength(HttpURLConnection connection) {
        int index = 1;
        while (true) {
            String key = connection.getHeaderFieldKey(index);
            if (key == null) {
                return 0;
            } else if (key.equals("Content-Length")) {
                return Long.parseLong(connection.getHeaderField(index));
            }
            index++;
        }
    }

}
