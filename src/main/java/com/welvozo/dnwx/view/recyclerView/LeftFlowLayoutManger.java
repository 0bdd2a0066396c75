package com.welvozo.dnwx.view.recyclerView;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal layout of overlapping items: each item starts intervalRatio of an item width after
 * the one before it. The item at the scroll position is the selected one.
 */
public class LeftFlowLayoutManger extends RecyclerView.LayoutManager {

    public interface ItemSelectedListener {
        void onItemSelected(int position);
    }

    public static class LayoutBuilder {
        private int screenWidth;
        private float intervalRatio = 0.5f;

        public LayoutBuilder setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
            return this;
        }

        public LayoutBuilder setIntervalRatio(float intervalRatio) {
            this.intervalRatio = intervalRatio;
            return this;
        }

        public LeftFlowLayoutManger build() {
            return new LeftFlowLayoutManger(screenWidth, intervalRatio);
        }
    }

    private final int screenWidth;
    private final float intervalRatio;
    private int offset;
    private int itemWidth;
    private int itemHeight;
    private int selectedPos;
    private ItemSelectedListener listener;

    private LeftFlowLayoutManger(int screenWidth, float intervalRatio) {
        this.screenWidth = screenWidth;
        this.intervalRatio = intervalRatio;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private float interval() {
        return Math.max(1f, itemWidth * intervalRatio);
    }

    private int maxOffset() {
        return (int) (Math.max(0, getItemCount() - 1) * interval());
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            return;
        }
        View first = recycler.getViewForPosition(0);
        measureChildWithMargins(first, 0, 0);
        boolean measured = itemWidth > 0;
        itemWidth = getDecoratedMeasuredWidth(first);
        itemHeight = getDecoratedMeasuredHeight(first);
        recycler.recycleView(first);
        if (!measured) {
            offset = (int) (selectedPos * interval());
        }
        offset = Math.min(offset, maxOffset());
        layoutItems(recycler);
    }

    private void layoutItems(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int visibleWidth = getWidth() > 0 ? getWidth() : screenWidth;
        for (int i = getFirstVisiblePosition(); i < getItemCount(); i++) {
            int left = (int) (i * interval()) - offset + getPaddingLeft();
            if (left > visibleWidth) {
                break;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            layoutDecorated(view, left, getPaddingTop(), left + itemWidth, getPaddingTop() + itemHeight);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(maxOffset(), offset + dx));
        int consumed = target - offset;
        offset = target;
        layoutItems(recycler);
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && getItemCount() > 0) {
            selectedPos = getCenterPosition();
            offset = (int) (selectedPos * interval());
            requestLayout();
            if (listener != null) {
                listener.onItemSelected(selectedPos);
            }
        }
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= 0 && position < getItemCount()) {
            selectedPos = position;
            offset = (int) (position * interval());
            requestLayout();
        }
    }

    public int getCenterPosition() {
        return Math.round(offset / interval());
    }

    public int getFirstVisiblePosition() {
        return Math.max(0, (int) Math.ceil((offset - itemWidth) / interval()));
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setOnItemSelectedListener(ItemSelectedListener listener) {
        this.listener = listener;
    }
}
