/*
 * Draws the month grid of a sign-in calendar on top of the calendarview library's MonthView, doing
 * all of its drawing in onDrawText. The constructor prepares the paints and the spacing in pixels.
 * For each cell, onDrawText shades alternate columns, draws the selection circle, a top divider
 * and a sign-in mark bitmap for cells with a scheme, and then the day label. onDrawScheme and
 * onDrawSelected draw nothing, and onPreviewHook derives markerRadius from the cell size the
 * library provides.
 */
package com.welvozo.dnwx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.core.content.ContextCompat;

import com.welvozo.dnwx.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class SignInCalendarMonthView extends MonthView {

    private Paint infoPaint = new Paint();
    private Paint weekendPaint = new Paint();
    private Paint dividerPaint = new Paint();
    private Paint themePaint = new Paint();
    private Paint circlePaint = new Paint();
    private String sampleText = "10";
    private String lessonText = "一节课";
    private int gap;
    private float textBaseline;
    private float topPadding;
    private int markerRadius;

    public SignInCalendarMonthView(Context context) {

        super(context);
        infoPaint.setTextSize(dpToPx(context, 9));
        infoPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondText));
        infoPaint.setAntiAlias(true);
        // 签到标记
        themePaint.setAntiAlias(true);
        themePaint.setStyle(Paint.Style.FILL);
        themePaint.setColor(getResources().getColor(R.color.color_theme));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(getResources().getColor(R.color.colorThirdText));
        circlePaint.setAlpha(100);
        //隔列背景
        weekendPaint.setAntiAlias(true);
        weekendPaint.setStyle(Paint.Style.FILL);
        weekendPaint.setColor(Color.parseColor("#FFF6EF"));
        weekendPaint.setAlpha(150);
       //划线
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(Color.parseColor("#D8DDE0"));
        topPadding = dpToPx(getContext(), 7);
        gap = dpToPx(getContext(), 5);
        Paint.FontMetrics themeFontMetrics = themePaint.getFontMetrics();
        // The baseline offset is the top padding minus the font descent, plus half the full font
        // height from top to bottom, plus 1 dp.
        textBaseline = (topPadding - themeFontMetrics.descent) + (themeFontMetrics.bottom - themeFontMetrics.top) / 2 + dpToPx(getContext(), 1);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 9 dp at density 2.5 gives 22.5,
     * which becomes 23.
     */
    private static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 计算文本的宽度
     */
    private static int measureTextWidth(Paint paint, String text) {
        return (int) (paint.measureText(text));
    }

    /**
     * 计算文本的高度
     */
    private static int measureTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * 根据宽度获取bitmap
     * 通过BitmapFactory.Options的inTargetDensity来控制图片的缩放
     *
     * @param width 要求的宽度
     */
    private Bitmap loadMarkBitmap(float width) {
        // Decodes twice. The first pass, with inJustDecodeBounds, only fills outWidth. Setting
        // inDensity to that width and inTargetDensity to the requested width then makes the second
        // decode scale by width/outWidth, so a 60 px wide mark requested at 40 comes back about 40
        // px wide, with its height scaled alike.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_sign_in_mark, options);
        options.inJustDecodeBounds = false;
        options.inDensity = options.outWidth;
        options.inTargetDensity = (int) width;

        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_sign_in_mark, options);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final int cx = x + mItemWidth / 2;   //日历格子中心点
        final int cy = mItemHeight / 2;
        // Lifts the text baseline by a sixth of the cell height so the day label sits in the upper
        // part of the cell, above the mark.
        final int top = y - mItemHeight / 6;
        final int item_h = mItemHeight;       //日历格子高度
        final int item_w = mItemWidth;       //日历格子宽度

        // Cells whose getWeek is 2, 4 or 6 get the tinted background, which shades every other
        // column.
        if (calendar.getWeek() == 2 || calendar.getWeek() == 4 || calendar.getWeek() == 6) {
            canvas.drawRect(x, y, mItemWidth + x, mItemHeight + y, weekendPaint);
        }
        if (isSelected) {
            // The circle is centred a quarter of the cell height plus gap below the cell top. Its
            // radius is half the width of the two-digit sample text plus gap, so every selected
            // day gets the same size circle whatever its digits.
            canvas.drawCircle(cx, item_h / 4 + y + gap, measureTextWidth(mSchemeTextPaint, sampleText) / 2 + gap, mSelectedPaint);
        }
        canvas.drawLine(x, y, x + mItemWidth, y, dividerPaint);

        // The mark is a third of the cell wide and starts at x plus a third of the width, which
        // centres it horizontally below the selection circle. It is drawn at alpha 80 instead of
        // 255 for days outside the current month.
        if (hasScheme) {
            if (calendar.isCurrentMonth()) {
                themePaint.setColor(getResources().getColor(R.color.color_theme));
                themePaint.setAlpha(255);
                canvas.drawBitmap(loadMarkBitmap(item_w / 3), x + item_w / 3, y + item_h / 4 + gap * 2 + measureTextWidth(mSchemeTextPaint, sampleText) / 2, themePaint);
            } else {
                themePaint.setColor(getResources().getColor(R.color.color_theme));
                themePaint.setAlpha(80);
                canvas.drawBitmap(loadMarkBitmap(item_w / 3), x + item_w / 3, y + item_h / 4 + gap * 2 + measureTextWidth(mSchemeTextPaint, sampleText) / 2, themePaint);
            }
        }
        // Today gets a fixed character instead of its number. The paint is chosen by selection
        // first, then by scheme, then by whether the day is in the current month.
        if (isSelected) {
            canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + top,
                    mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + top,
                    calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + top,
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return false;
    }

    @Override
    protected void onPreviewHook() {
        // Integer division happens before the multiplication: a smallest side of 110 gives 10 * 5
        // = 50, and 100 gives 9 * 5 = 45.
        markerRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }
}
