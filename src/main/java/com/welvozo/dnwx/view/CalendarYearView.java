/*
 * Renderer for one month inside the calendar library's YearView. onDrawMonth writes the month name
 * and, for February in a leap year, a grey "闰年" label after it. onDrawWeek writes weekday headings
 * from a string array. onDrawSelected fills a circle and returns true. onDrawText writes the day
 * number with a paint chosen by selection, scheme and today.
 */
package com.welvozo.dnwx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welvozo.dnwx.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.YearView;

public class CalendarYearView extends YearView {
    private Paint leapTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    public CalendarYearView(Context context) {
        super(context);
        lunarTextPaddingLeft = dp2px(context, 3);
        leapTextPaint.setTextSize(dp2px(context, 12));
        leapTextPaint.setColor(0xFFD1D1D1);
        leapTextPaint.setAntiAlias(true);
        leapTextPaint.setFakeBoldText(true);

    }
    /**
     * Declared without an initializer, so the 3dp value the constructor assigns is kept.
     */
    private int lunarTextPaddingLeft;
    @Override
    protected void onDrawMonth(Canvas canvas, int year, int month, int x, int y, int width, int height) {

        // month starts at 1, so month 1 reads index 0 of the array.
        String text = getContext().getResources().getStringArray(R.array.month_string_array)[month-1];

        float textRight = x + mItemWidth / 2 - lunarTextPaddingLeft;

        canvas.drawText( text, textRight, y+mMonthTextBaseLine, mMonthTextPaint);

        //闰年
        if (month == 2 && isLeapYear(year)) {
            float textWidth = measureTextWidth(mMonthTextPaint, text);
            textRight = x + mItemWidth/2-lunarTextPaddingLeft;

            // 在月份文字右侧留出间距后绘制
            float drawTextLeftX = textRight+textWidth+dp2px(getContext(),6);

            // The label starts at the month name's x plus the name's measured width plus a 6dp
            // gap, on the same baseline.
            canvas.drawText("闰年", drawTextLeftX, y+mMonthTextBaseLine, leapTextPaint);
        }

    }
    private float measureTextWidth(Paint textPaint, String text) {
        return textPaint.measureText(text);
    }
    @Override
    protected void onDrawWeek(Canvas canvas, int week, int x, int y, int w, int h) {

        canvas.drawText(   getContext().getResources().getStringArray(R.array.year_view_week_string_array)[week], x+w / 2, y + mWeekTextBaseLine, mWeekTextPaint);

    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The division truncates before multiplying, e.g. a shorter side of 40 gives a radius of
        // 5*5 = 25.
        canvas.drawCircle(x+mItemWidth / 2, y+mItemHeight / 2, Math.min(mItemWidth, mItemHeight) / 8 * 5, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float baselineY = mTextBaseLine + y;
        int cx = x + mItemWidth / 2;
        if (isSelected) {

            // A selected day that has a scheme uses mSchemeTextPaint instead of mSelectTextPaint.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, hasScheme ? mSchemeTextPaint : mSelectTextPaint);

        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint : mSchemeTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint);
        }
    }
    private static int dp2px(Context context, float f) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((f * density) + 0.5f);
    }
    private static boolean isLeapYear(int year) {
        // A year is leap when divisible by 4 and not by 100, or when divisible by 400, so a
        // century year counts only if divisible by 400.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }
}
