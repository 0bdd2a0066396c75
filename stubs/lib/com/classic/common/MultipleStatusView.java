package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Replacement for com.classic.common.MultipleStatusView: a layout whose own children are the
 * content, and which can show a loading, empty, error or no-network view in place of it. A click
 * on the error or no-network view calls the retry listener.
 */
public class MultipleStatusView extends FrameLayout {
    private ProgressBar loadingView;
    private TextView messageView;
    private OnClickListener retryListener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        // Only the FrameLayout uses attrs, so the library's attributes for custom status layouts
        // are ignored.
        super(context, attrs);
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        retryListener = listener;
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        show(loadingView);
    }

    public void showEmpty() {
        showMessage("暂无数据", false);
    }

    public void showError() {
        showMessage("加载失败，点击重试", true);
    }

    public void showNoNetwork() {
        showMessage("网络异常，点击重试", true);
    }

    private void showMessage(String text, boolean retry) {
        if (messageView == null) {
            messageView = new TextView(getContext());
            messageView.setGravity(Gravity.CENTER);
            addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        messageView.setText(text);
        messageView.setOnClickListener(retry ? v -> {
            if (retryListener != null) retryListener.onClick(v);
        } : null);
        messageView.setClickable(retry);
        show(messageView);
    }

    /** Shows the given status view alone, or the content children when it is null. */
    private void show(View status) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStatus = child == loadingView || child == messageView;
            child.setVisibility((status == null ? !isStatus : child == status) ? VISIBLE : GONE);
        }
    }
}
