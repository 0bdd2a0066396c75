/*
 * Month-grid cell renderer for the calendar library's MonthView. All drawing happens in
 * onDrawText; onDrawScheme and onDrawSelected draw nothing. The constructor prepares paints and dp
 * sizes. onDrawText tints some weekdays, then draws the selection circle, a top divider and, for
 * days with a scheme, a rounded pill holding the scheme text. Last it draws the day number, or "今"
 * for today.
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
import com.haibin.calendarview.MonthView;

public class CalendarMonthView extends MonthView {
    private Paint textPaint = new Paint();

    private Paint weekendPaint = new Paint();
    private Paint linePaint = new Paint();

    private Paint selectedPaint = new Paint();

    private Paint otherMonthPaint = new Paint();


    /**
     * 圆点半径
     */
    private int circleRadius;

    /**
     * Gap in px around the selection circle. At 3dp it is 8 px at density 2.75, since 8.25 + 0.5
     * truncates to 8.
     */
    private int dotSpacing;
    private String measureSample="10";

    /**
     * Text measured to size the scheme pill, so every pill has the same width and height whatever
     * scheme string is drawn inside it.
     */
    private String lessonText="一节课";
    private float textBaseline;
    private float schemeTopOffset;
    public CalendarMonthView(Context context) {
        super(context);
        //日期字体大小
        textPaint.setTextSize(dp2px(context,9));

        //日期字体颜色
        textPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondText));
        textPaint.setAntiAlias(true);


        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(this.getResources().getColor(R.color.color_theme));

        otherMonthPaint.setAntiAlias(true);
        otherMonthPaint.setStyle(Paint.Style.FILL);
        otherMonthPaint.setColor(this.getResources().getColor(R.color.colorThirdText));

        otherMonthPaint.setAlpha(100);

        //隔天的背景颜色
        weekendPaint.setAntiAlias(true);
        weekendPaint.setStyle(Paint.Style.FILL);
        weekendPaint.setColor(Color.parseColor("#FFF6EF"));

        weekendPaint.setAlpha(150);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.parseColor("#D8DDE0"));

        schemeTopOffset=dp2px(getContext(), 7f);

        dotSpacing = dp2px(getContext(), 3f);

        // 计算文字基线
        Paint.FontMetrics fm = selectedPaint.getFontMetrics();

        // Adds half the font's full height to schemeTopOffset, subtracts the descent and adds 1dp.
        textBaseline = schemeTopOffset - fm.descent + (fm.bottom - fm.top) / 2 + dp2px(getContext(), 1f);

    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return false;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y,
                                     boolean hasScheme, boolean isSelected) {
        // x is moved right by mItemWidth/2. Expressions of the form x - mItemWidth/2 below get back the incoming
        // value.
        x=x+mItemWidth / 2;
        int textSpace=mItemHeight/6;
        // Lifts the day-number baseline mTextBaseLine by mItemHeight/6. For example, a height of 120 raises it by 20 px.
        int top=y-textSpace;

        // Days whose getWeek() is 2, 4 or 6 get the whole cell filled with the translucent
        // weekendPaint first, so everything drawn later sits on top of it.
        if (calendar.getWeek() == 2||calendar.getWeek() == 4||calendar.getWeek() == 6) {

            canvas.drawRect(x-mItemWidth / 2,y,x-mItemWidth / 2+this.mItemWidth,this.mItemHeight+y,weekendPaint);
        }
        if (isSelected) {
            // Centred mItemHeight/4 + dotSpacing below the cell top. The radius is half the width
            // of "10" in the scheme paint plus dotSpacing, so every selected day gets the same
            // circle.
            canvas.drawCircle(x, this.mItemHeight/4+y+dotSpacing, getTextWidth(mSchemeTextPaint,measureSample)/2+dotSpacing, mSelectedPaint);
        }

        //顶部分割线
        canvas.drawLine(x - mItemWidth / 2, y,x - mItemWidth / 2 + mItemWidth,y, linePaint);

        // Example: text 30 wide and 10 high in a 120-high cell at y 0 gives a pill from x-25 to
        // x+25 and from 102 to 118. The scheme text then starts at x-9 with its baseline at 112.
        if (hasScheme) {
            //通过测量文本内容的宽度， 以强制文本在同一尺寸垂直居中
            RectF rectF=new RectF(x-getTextWidth(textPaint,lessonText)/2-10,
                    this.mItemHeight+y-getTextHeight(textPaint,lessonText)/2-getTextHeight(textPaint,lessonText)-3,
                    x+getTextWidth(textPaint,lessonText)/2+10,this.mItemHeight+y-getTextHeight(textPaint,lessonText)/2+3);
            //画底部的课程内容背景

            if (calendar.isCurrentMonth()) {
                // setColor also resets alpha, so the colour is set again before each setAlpha.
                // Today or the selected day gets an opaque pill, other days alpha 80 of 255.
                if (calendar.isCurrentDay()||isSelected){
                    selectedPaint.setColor(this.getResources().getColor(R.color.color_theme));
                    selectedPaint.setAlpha(255);
                    canvas.drawRoundRect(rectF,20,20,selectedPaint);
                }else {
                    selectedPaint.setColor(this.getResources().getColor(R.color.color_theme));
                    selectedPaint.setAlpha(80);
                    canvas.drawRoundRect(rectF,20,20,selectedPaint);
                }
            }else {
                canvas.drawRoundRect(rectF,20,20,otherMonthPaint);
            }
            //画课程内容文本
            textPaint.setColor(calendar.getSchemeColor());

             // textPaint's colour was just replaced by the scheme colour, and this happens for
             // every scheme cell.
             canvas.drawText(calendar.getScheme(),
                     x-getTextWidth(textPaint,lessonText)/2+6,
                     this.mItemHeight+y-getTextHeight(textPaint,lessonText)/2-3,
                     textPaint);
        }

        //画日期
        if (isSelected) {
            //画选中的日期文本，是今天就以 "今" 显示
            canvas.drawText(
                    !calendar.isCurrentDay() ?String.valueOf(calendar.getDay()): "今",
                    x, mTextBaseLine+top,
                    mSelectTextPaint
            );
        } else if (hasScheme) {
            //有标识的日期用另一种颜色来显示文本
            canvas.drawText(
                    !calendar.isCurrentDay() ?String.valueOf(calendar.getDay()):"今",
                    x, mTextBaseLine+top,
                    calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            // Plain days use mCurMonthTextPaint and days outside the current month use
            // mOtherMonthTextPaint, as in the scheme branch.
            canvas.drawText(
                    !calendar.isCurrentDay() ?String.valueOf(calendar.getDay()):"今",
                    x, mTextBaseLine+top,
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    @Override
    protected void onPreviewHook() {
        // The division truncates before multiplying: a shorter side of 110 gives 10*5 = 50, and
        // one of 100 gives 9*5 = 45.
        circleRadius = Math.min(mItemWidth,mItemHeight) / 11 * 5;


    }

    /**
     * dp转px
     */
    private static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    //获取文字宽度
    private static   int getTextWidth(Paint fontPaint, String text) {
        return (int) fontPaint.measureText(text);
    }
    //获取文字高度
    private static   int getTextHeight(Paint fontPaint, String text) {
        Rect rect = new Rect();
        fontPaint.getTextBounds(text, 0, text.length(), rect);
        // Height of the measured glyph bounds, not the font's line height, so the result depends
        // on the characters passed.
        return rect.height();
    }
    }
