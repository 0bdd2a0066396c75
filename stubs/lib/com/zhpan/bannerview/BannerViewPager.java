package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * Replacement for com.zhpan.bannerview.BannerViewPager: pages through the given items with a
 * ViewPager2, shows a dot indicator (slide mode 3, WORM: the current dot is drawn long), and when
 * auto play is on moves to the next page every 3 s, wrapping at the end, while the lifecycle it is
 * given is resumed.
 */
public class BannerViewPager<T> extends android.widget.FrameLayout implements LifecycleEventObserver {
    private static final int INTERVAL = 3000;
    private final ViewPager2 pager;
    private final Indicator indicator;
    private BaseBannerAdapter<T> adapter;
    private boolean autoPlay;
    private boolean resumed = true;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            // From the last page this scrolls back across all pages to page 0, whereas the library
            // loops by default and keeps scrolling forward.
            if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            schedule();
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        indicator = new Indicator(context);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.current = position;
                indicator.invalidate();
            }
        });
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T> setIndicatorSlideMode(int slideMode) {
        indicator.worm = slideMode == 3;
        return this;
    }

    public BannerViewPager<T> setIndicatorMargin(int left, int top, int right, int bottom) {
        indicator.margins = new int[]{left, top, right, bottom};
        return this;
    }

    /** 0: centre, 2: start, 4: end. */
    public BannerViewPager<T> setIndicatorGravity(int gravity) {
        indicator.gravity = gravity == 2 ? Gravity.START : gravity == 4 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        return this;
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        resumed = lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        lifecycle.addObserver(this);
        return this;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME || event == Lifecycle.Event.ON_PAUSE) {
            resumed = event == Lifecycle.Event.ON_RESUME;
            schedule();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
            removeCallbacks(next);
        }
    }

    public void create() {
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | indicator.gravity);
        if (indicator.margins != null) lp.setMargins(indicator.margins[0], indicator.margins[1], indicator.margins[2], indicator.margins[3]);
        addView(indicator, lp);
    }

    public void refreshData(List<T> list) {
        adapter.data.clear();
        if (list != null) adapter.data.addAll(list);
        adapter.notifyDataSetChanged();
        indicator.count = adapter.data.size();
        indicator.current = pager.getCurrentItem();
        indicator.requestLayout();
        schedule();
    }

    private void schedule() {
        removeCallbacks(next);
        if (autoPlay && resumed && adapter != null && adapter.getItemCount() > 1) postDelayed(next, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private static class Indicator extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dot;
        int count, current, gravity = Gravity.CENTER_HORIZONTAL;
        int[] margins;
        boolean worm;

        Indicator(Context context) {
            super(context);
            dot = 6 * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(count <= 1 ? 0 : (int) (dot * (2 * count - (worm ? 0 : 1))), count <= 1 ? 0 : (int) dot);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float x = 0;
            for (int i = 0; i < count; i++) {
                float w = worm && i == current ? dot * 2 : dot;
                paint.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
                canvas.drawRoundRect(new RectF(x, 0, x + w, dot), dot / 2, dot / 2, paint);
                x += w + dot;
            }
        }
    }
}
