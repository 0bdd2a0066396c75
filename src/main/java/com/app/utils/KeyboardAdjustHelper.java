/*
 * Shrinks an activity's root content view while the soft keyboard is up and restores it
 * afterwards. assistActivity builds a helper that adds a global-layout listener to the first child
 * of android.R.id.content. On the first layout the listener records that view's height. On every
 * layout it then calls resizeContent, which compares the visible window height with the root
 * height and rewrites the view's layout height.
 */
package com.app.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardAdjustHelper {
    private View contentView;

    /**
     * Starts at 0, so the first layout pass always counts as a change and always sets a height.
     */
    private int lastVisibleHeight;

    private int originalHeight;

    private FrameLayout.LayoutParams contentParams;

    private Activity activity;
    private int paddingHeight;

    private KeyboardAdjustHelper(Activity activity) {
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        // The listener holds this helper, so the view tree observer keeps the helper alive after
        // assistActivity drops its reference; the listener is never removed.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    originalHeight = contentView.getHeight();
                    firstLayout = false;
                }
                resizeContent();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }
    private boolean firstLayout=true;

    private int computeVisibleHeight(Activity activity) {
        Rect rect = new Rect();
        Rect allRect=new Rect();
        // 获取当前窗口可见区域
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        int allHeight=rect.top+0;

        contentView.getWindowVisibleDisplayFrame(allRect);

        // Example: a visible frame from 60 to 1200 with rect.top 60 gives 1140 + 60 = 1200.
        int visibleHeight=(allRect.bottom-allRect.top)+allHeight;

        return visibleHeight;
    }

    public static void assistActivity(Activity activity) {
        new KeyboardAdjustHelper(activity);
    }

    private void resizeContent() {
        int visibleHeight = computeVisibleHeight(activity);
        if (visibleHeight != lastVisibleHeight) {
            int totalHeight = contentView.getRootView().getHeight();
            // Example: a root height of 2000 and a visible height of 1200 give 800, which is above
            // 2000/4 = 500, so the height becomes 1200 plus paddingHeight.
            int keypadHeight = totalHeight - visibleHeight;
            // 判断依据：键盘高度大于整个屏幕的四分之一
            if (keypadHeight > totalHeight / 4) {
                // 假设有一个 paddingHeight，实际可设为0或你常用的适配高度
                contentParams.height = totalHeight - keypadHeight + paddingHeight;
            } else {
                // 键盘隐藏，还原原始内容高度，避免遮挡内容
                contentParams.height = originalHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
