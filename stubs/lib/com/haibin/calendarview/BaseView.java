package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the shared part of haibin's MonthView and WeekView: the paints and cell sizes a
 * subclass draws with, the days it shows, and the tap that selects a day.
 */
public abstract class BaseView extends View {
    protected Paint mCurMonthTextPaint = textPaint(0xFF333333, 15);
    protected Paint mOtherMonthTextPaint = textPaint(0xFFC8C8C8, 15);
    protected Paint mCurMonthLunarTextPaint = textPaint(0xFF999999, 10);
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSchemeTextPaint = textPaint(0xFF2E8BFF, 15);
    protected Paint mSelectTextPaint = textPaint(0xFFFFFFFF, 15);
    protected int mItemHeight;
    protected int mItemWidth;
    protected float mTextBaseLine;

    CalendarView host;
    List<Calendar> items = new ArrayList<>();

    public BaseView(Context context) {
        super(context);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF2E8BFF);
    }

    private Paint textPaint(int color, int sp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sp * getContext().getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    /** Called when the cell size is known, before drawing. */
    protected void onPreviewHook() {
    }

    abstract int rows();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), host.itemHeight * rows());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mItemWidth = w / 7;
        mItemHeight = host.itemHeight;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
        onPreviewHook();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < items.size(); i++) {
            Calendar calendar = items.get(i);
            drawDay(canvas, calendar, i % 7 * mItemWidth, i / 7 * mItemHeight,
                    host.schemes.containsKey(calendar.toString()), calendar.sameDay(host.selected));
        }
    }

    abstract void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            int index = (int) (event.getY() / mItemHeight) * 7 + Math.min(6, (int) (event.getX() / mItemWidth));
            if (index >= 0 && index < items.size()) host.onDayClick(items.get(index));
        }
        return true;
    }
}
