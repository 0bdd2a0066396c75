/*
 * A RecyclerView tied to a LeftFlowLayoutManger, built from a LayoutBuilder seeded with the screen
 * width, that draws overlapping children with the centered item on top. Touch dispatch stops the
 * parent from intercepting horizontal drags, except when the drag goes past the first or last
 * item. Selection queries and listeners are forwarded to the layout manager.
 */
package com.welvozo.dnwx.view.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welletec.baselibs.BaseApplication;

/**
 * 重叠左滑控件
 */
public class RecyclerLeftFlow extends RecyclerView {

    private float touchStartX;

    private LeftFlowLayoutManger.LayoutBuilder layoutBuilder;

    public RecyclerLeftFlow(Context context) {
        super(context);
        setUpLayout();
    }

    private void ensureLayoutBuilder() {
        if (layoutBuilder == null) {
            layoutBuilder = new LeftFlowLayoutManger.LayoutBuilder().setScreenWidth(BaseApplication.Companion.getContext().getResources().getDisplayMetrics().widthPixels);
        }
    }

    private void setUpLayout() {
        ensureLayoutBuilder();
        setLayoutManager(layoutBuilder.build());
        setChildrenDrawingOrderEnabled(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = ev.getX();
                // Claims the gesture on press so the parent cannot intercept before the drag
                // direction is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            // A finger moving right at item 0, or left at the last item, is an edge swipe, so the
            // parent may intercept. Any other move keeps the gesture here.
            case MotionEvent.ACTION_MOVE: {
                // 滑到首项或末项时交给父控件处理
                if ((ev.getX() > touchStartX && getCoverFlowLayout().getCenterPosition() == 0)
                        || (ev.getX() < touchStartX && getCoverFlowLayout().getCenterPosition() == getCoverFlowLayout().getItemCount() - 1)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }

        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // 选中项最后绘制，其后的项倒序绘制
        int selectedPos = getCoverFlowLayout().getCenterPosition() - getCoverFlowLayout().getFirstVisiblePosition();
        if (selectedPos < 0) {
            selectedPos = 0;
        } else if (selectedPos > childCount) {
            selectedPos = childCount;
        }
        if (i == selectedPos) {
            return childCount - 1;
        }
        return i > selectedPos ? selectedPos + childCount - 1 - i : i;
    }

    public LeftFlowLayoutManger getCoverFlowLayout() {
        return ((LeftFlowLayoutManger) getLayoutManager());
    }

    public int getSelectedPos() {
        return getCoverFlowLayout().getSelectedPos();
    }

    public void setIntervalRatio(float intervalRatio) {
        ensureLayoutBuilder();
        layoutBuilder.setIntervalRatio(intervalRatio);
        // The builder keeps the screen width and earlier settings, so the new manager is built
        // with the ratio applied.
        setLayoutManager(layoutBuilder.build());
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // Every helper here casts to LeftFlowLayoutManger, so any other manager is rejected up
        // front.
        if (!(layoutManager instanceof LeftFlowLayoutManger)) {
            throw new IllegalArgumentException("The layout manager must be CoverFlowLayoutManger");
        }
        super.setLayoutManager(layoutManager);
    }

    public void setOnItemSelectedListener(LeftFlowLayoutManger.ItemSelectedListener listener) {
        getCoverFlowLayout().setOnItemSelectedListener(listener);
    }

    public RecyclerLeftFlow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUpLayout();
    }

    public RecyclerLeftFlow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpLayout();
    }
}
