package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for haibin's YearView: one small month of the year page (title, week names and the
 * days of the month), drawn by the subclass; a tap opens that month.
 */
public abstract class YearView extends View {
    protected Paint mCurMonthTextPaint = textPaint(0xFF333333, 10);
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSchemeTextPaint = textPaint(0xFF2E8BFF, 10);
    protected Paint mSelectTextPaint = textPaint(0xFFFFFFFF, 10);
    protected Paint mCurDayTextPaint = textPaint(0xFFFF5050, 10);
    protected Paint mMonthTextPaint = textPaint(0xFF333333, 14);
    protected Paint mWeekTextPaint = textPaint(0xFF999999, 9);
    protected int mItemHeight;
    protected int mItemWidth;
    protected float mTextBaseLine;
    protected float mMonthTextBaseLine;
    protected float mWeekTextBaseLine;

    CalendarView host;
    int year;
    int month;
    private final int monthHeight;
    private final int weekHeight;

    public YearView(Context context) {
        super(context);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF2E8BFF);
        float density = context.getResources().getDisplayMetrics().density;
        monthHeight = (int) (28 * density);
        weekHeight = (int) (16 * density);
    }

    private Paint textPaint(int color, int sp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sp * getContext().getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    protected abstract void onDrawMonth(Canvas canvas, int year, int month, int x, int y, int width, int height);

    protected abstract void onDrawWeek(Canvas canvas, int week, int x, int y, int width, int height);

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, monthHeight + weekHeight + 6 * width / 7);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mItemWidth = w / 7;
        mItemHeight = (h - monthHeight - weekHeight) / 6;
        mTextBaseLine = baseLine(mCurMonthTextPaint, mItemHeight);
        mMonthTextBaseLine = baseLine(mMonthTextPaint, monthHeight);
        mWeekTextBaseLine = baseLine(mWeekTextPaint, weekHeight);
    }

    private static float baseLine(Paint paint, int height) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return height / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawMonth(canvas, year, month, 0, 0, getWidth(), monthHeight);
        for (int week = 0; week < 7; week++) {
            onDrawWeek(canvas, week, week * mItemWidth, monthHeight, mItemWidth, weekHeight);
        }
        for (Calendar calendar : host.days(year, month, false)) {
            int cell = host.firstWeekday(year, month) + calendar.getDay() - 1;
            int x = cell % 7 * mItemWidth;
            int y = monthHeight + weekHeight + cell / 7 * mItemHeight;
            boolean hasScheme = host.schemes.containsKey(calendar.toString());
            boolean isSelected = calendar.sameDay(host.selected);
            boolean drawScheme = hasScheme;
            if (isSelected) drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme) && hasScheme;
            if (drawScheme) onDrawScheme(canvas, calendar, x, y);
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) host.onMonthClick(year, month);
        return true;
    }
}
