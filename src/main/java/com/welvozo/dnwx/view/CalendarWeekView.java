/*
 * Week-row renderer for the calendar library's WeekView. All drawing happens in onDrawText;
 * onDrawScheme and onDrawSelected are empty. Coordinates are relative to the row, so there is no
 * y. The divider runs along the cell bottom and no weekday tint is drawn. The scheme pill's
 * opacity depends only on today or selection, not on the month.
 */
package com.welvozo.dnwx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.welvozo.dnwx.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class CalendarWeekView extends WeekView {

    /**
     * Set in onPreviewHook as min(width, height)/11*5 with integer division, e.g. 45 for a 100 px
     * side.
     */
    private int schemeSize;

    private Paint textPaint = new Paint();
    private Paint titlePaint = new Paint();
    private Paint linePaint = new Paint();

    private Paint weekendPaint = new Paint();

    private String measureSample="10";
    private String lessonText="一节课";


    private Paint selectedPaint = new Paint();
    private float schemeBaseline;
    private float topOffset;
    private int dotSpacing;
    private float margin;
    public CalendarWeekView(Context context) {
        super(context);

        textPaint.setTextSize(dp2px(context,9));
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);


        //标题字体颜色
        titlePaint.setColor(0xFF489DFF);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);



        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setFakeBoldText(true);
        // The colour is set only here. onDrawText changes just the alpha, so the theme colour
        // stays.
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.color_theme));

        weekendPaint.setAntiAlias(true);
        weekendPaint.setStyle(Paint.Style.FILL);
        weekendPaint.setColor(Color.parseColor("#FFF6EF"));

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.parseColor("#D8DDE0"));


        topOffset=dp2px(getContext(), 7f);

        dotSpacing = dp2px(getContext(), 3f);

        margin = dp2px(context, 2f);

        // 计算文字基线
        Paint.FontMetrics fm = selectedPaint.getFontMetrics();

        // Adds half the font's full height to topOffset, subtracts the descent and adds 1dp. It
        // uses selectedPaint's default text size.
        schemeBaseline = topOffset - fm.descent + (fm.bottom - fm.top) / 2 + dp2px(getContext(), 1f);
    }

    /**
     * dp转px
     */
    private static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest int, e.g. 2dp at density 2.625 gives
        // 5.25 + 0.5 and then 5.
        return (int) (dp * scale + 0.5f);
    }

    //获取文字宽度
    private static int getTextWidth(Paint fontPaint, String text) {
        return (int) fontPaint.measureText(text);
    }
    //获取文字高度
    private static   int getTextHeight(Paint fontPaint, String text) {
        Rect rect = new Rect();
        fontPaint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }
    @Override
    protected void onPreviewHook() {
        // titlePaint copies mCurMonthLunarTextPaint's text size on every call to onPreviewHook().
        titlePaint.setTextSize(mCurMonthLunarTextPaint.getTextSize());
        schemeSize=Math.min(mItemWidth,mItemHeight) / 11 * 5;
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        return false;
    }


    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // Moves x from the cell's left edge to its centre; x - mItemWidth/2 below gives the left
        // edge back.
        x=x+mItemWidth / 2;
        // Negative, so the day-number baseline mTextBaseLine is lifted by mItemHeight/6. For example, a height of 120 gives -20.
        int top=-mItemHeight/6;
        if (isSelected){
            // The circle sits mItemHeight/4 + dotSpacing below the row top. Its size comes from
            // the width of "10", so every selected day gets the same circle.
            canvas.drawCircle(x, mItemHeight/4+dotSpacing, getTextWidth(mSchemeTextPaint,measureSample)/2+dotSpacing, mSelectedPaint);
        }
        //底部的一行分割线
        canvas.drawLine(
                x-mItemWidth / 2,
                mItemHeight,
                x-mItemWidth / 2+mItemWidth,
                mItemHeight,
                linePaint);

        // The pill's size comes from lessonText, not from the scheme string. With text 30x10 and a
        // height of 120 it spans x-25 to x+25 and 102 to 118.
        if (hasScheme) {
            //通过测量文本内容的宽度， 以强制文本在同一尺寸垂直居中
            RectF rectF=new RectF(x-getTextWidth(textPaint,lessonText)/2-10,
                    this.mItemHeight-getTextHeight(textPaint,lessonText)/2-getTextHeight(textPaint,lessonText)-3,
                    x+getTextWidth(textPaint,lessonText)/2+10,this.mItemHeight-getTextHeight(textPaint,lessonText)/2+3);
            //画底部的课程内容背景
            if (!calendar.isCurrentDay()&&!isSelected) {
                // Only today or the selected day gets an opaque pill; other days get alpha 80 of
                // 255, including days outside the current month.
                selectedPaint.setAlpha(80);
            }else {
                selectedPaint.setAlpha(255);
            }
            canvas.drawRoundRect(rectF,20,20,selectedPaint);
            textPaint.setColor(calendar.getSchemeColor());

             // The text starts 16 px right of the pill's left edge, and its baseline sits 6 px
             // above the pill bottom.
             canvas.drawText(calendar.getScheme(),
                     x-getTextWidth(textPaint,lessonText)/2+6,
                     this.mItemHeight-getTextHeight(textPaint,lessonText)/2-3,
                     textPaint);
        }

        //画日期
        if (isSelected) {
            // Selected days use mSelectTextPaint. As in the other two branches, today shows "今"
            // instead of its number.
            canvas.drawText(
                    !calendar.isCurrentDay() ?String.valueOf(calendar.getDay()): "今",
                    x, mTextBaseLine+top,
                    mSelectTextPaint
            );
        } else if (hasScheme) {
            // Days outside the current month fall back to mOtherMonthTextPaint, here and in the
            // plain branch.
            canvas.drawText(
                    !calendar.isCurrentDay() ?String.valueOf(calendar.getDay()):"今",
                    x, mTextBaseLine+top,
                    calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(
                    !calendar.isCurrentDay() ?String.valueOf(calendar.getDay()):"今",
                    x, mTextBaseLine+top,
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

    }
}
