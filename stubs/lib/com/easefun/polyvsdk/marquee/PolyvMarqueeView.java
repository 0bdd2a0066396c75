package com.easefun.polyvsdk.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

/**
 * Stand-in for the Polyv VOD SDK marquee view (com.easefun.polyvsdk.marquee.PolyvMarqueeView):
 * draws the item's text (the viewer's code) over the video and moves it to another random place
 * every interval + lifeTime ms while it is shown.
 */
public class PolyvMarqueeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final Runnable move = new Runnable() {
        @Override
        public void run() {
            fx = random.nextFloat();
            fy = random.nextFloat();
            invalidate();
            postDelayed(this, Math.max(500, item.interval + item.lifeTime));
        }
    };
    private PolyvMarqueeItem item;
    private float fx;
    private float fy;

    public PolyvMarqueeView(Context context) {
        this(context, null);
    }

    public PolyvMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by PolyvVideoView.setMarqueeView. */
    public void setMarqueeItem(PolyvMarqueeItem item) {
        this.item = item;
        paint.setColor(item.color);
        paint.setAlpha(Math.max(0, Math.min(255, item.textAlpha * 255 / 100)));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.size, getResources().getDisplayMetrics()));
        removeCallbacks(move);
        post(move);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(move);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (item == null || item.text.isEmpty()) {
            return;
        }
        float width = Math.max(0, getWidth() - paint.measureText(item.text));
        float height = Math.max(0, getHeight() - paint.getTextSize());
        canvas.drawText(item.text, fx * width, fy * height + paint.getTextSize(), paint);
    }
}
