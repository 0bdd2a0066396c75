/*
 * Shows a non-cancelable full-screen loading dialog that plays an animated GIF in a ring image
 * view. The constructor inflates the layout and builds the dialog. showDialog displays it and
 * starts the GIF through Glide. dismissDialog or the back key closes it and drops the Dialog
 * reference, after which showDialog does nothing for that instance.
 */
package com.welvozo.dnwx.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.welvozo.dnwx.R;

public class PracticeLoadingDialog {
    Context context;//上下文
    Dialog dialog;

    AppCompatImageView ringImage;//圆环图片

    public PracticeLoadingDialog(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.loading_practice_dialog_view, null);
        // 获得dialog的view:
        LinearLayout linearLayout = view.findViewById(R.id.dialog_view);
        ringImage=view.findViewById(R.id.lv_circularring);
        // 创建自定义样式dialog
        if(dialog==null){
            // The field is always null at this point because the constructor runs once per
            // instance, so this branch always builds the dialog.
            dialog = new Dialog(context, R.style.loading_dialog);
            dialog.setCancelable(false);//不可取消
            //监听返回按键
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }

                    }
                    // Returning true consumes every key event, including back, so the dialog
                    // closes only through this handler or dismissDialog.
                    return true;
                }
            });
            //全屏布局参数
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            dialog.setContentView(linearLayout, layoutParams);
        }

    }

    /**关闭dialog*/
    public void dismissDialog(){
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**显示dialog*/
    public void showDialog() {
        if (dialog != null) {
            dialog.show();
            Glide.with(context).asGif().load(R.mipmap.ic_practice_loading).into(ringImage);
        }

    }
}
