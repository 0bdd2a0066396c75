package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for com.haibin.calendarview.CalendarView: a week-name bar over a month grid (weeks
 * start on Sunday), marked days from {@link #setSchemeDate}, a selected day (today at first), month
 * paging and a year page of twelve small months. The day cells are drawn by the classes named in
 * the layout attributes month_view and year_view; calendar_height sets the row height (56dp).
 * Selecting a day by tap reports isClick true; a month change selects today or the 1st and reports
 * isClick false.
 */
public class CalendarView extends LinearLayout {
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    final int itemHeight;
    final Map<String, Calendar> schemes = new HashMap<>();
    Calendar selected;
    private final Calendar today = new Calendar();
    private int shownYear;
    private int shownMonth;
    private final LinearLayout weekBar;
    private final BaseView monthView;
    private final ScrollView yearPage;
    private final List<YearView> yearViews = new ArrayList<>();
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today.setYear(now.get(java.util.Calendar.YEAR));
        today.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        today.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        selected = today;
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = attr(context, attrs, "calendar_height", a -> a.getDimensionPixelSize(0, (int) (56 * density)));

        weekBar = new LinearLayout(context);
        for (String name : WEEK_NAMES) {
            TextView label = new TextView(context);
            label.setText(name);
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
            weekBar.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout body = new FrameLayout(context);
        monthView = (BaseView) create(attr(context, attrs, "month_view", a -> a.getString(0)), DefaultMonthView.class);
        monthView.host = this;
        body.addView(monthView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout months = new LinearLayout(context);
        months.setOrientation(VERTICAL);
        String yearViewClass = attr(context, attrs, "year_view", a -> a.getString(0));
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int column = 0; column < 3; column++) {
                YearView yearView = (YearView) create(yearViewClass, DefaultYearView.class);
                yearView.host = this;
                yearView.month = row * 3 + column + 1;
                yearViews.add(yearView);
                line.addView(yearView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            months.addView(line);
        }
        yearPage = new ScrollView(context);
        yearPage.addView(months);
        yearPage.setVisibility(GONE);
        body.addView(yearPage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showMonth(today.getYear(), today.getMonth());
    }

    private interface AttrReader<T> {
        T read(TypedArray array);
    }

    /** Reads an app attribute by name, or null / the default when the app declares none. */
    private static <T> T attr(Context context, AttributeSet attrs, String name, AttrReader<T> reader) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{id});
        try {
            return reader.read(array);
        } finally {
            array.recycle();
        }
    }

    private View create(String className, Class<? extends View> fallback) {
        try {
            Class<?> type = className == null ? fallback : Class.forName(className);
            return (View) type.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create calendar view " + className, e);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    /** Marks the days of the map (keyed by Calendar.toString()) with their scheme text and colour. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) schemes.putAll(schemeDates);
        showMonth(shownYear, shownMonth);
        for (YearView yearView : yearViews) yearView.invalidate();
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    /**
     * smoothScroll is ignored, and the month changes at once. The library's CalendarView animates
     * the page change when it is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        changeMonth(shownMonth == 1 ? shownYear - 1 : shownYear, shownMonth == 1 ? 12 : shownMonth - 1);
    }

    /**
     * smoothScroll is ignored here too, as in scrollToPre.
     */
    public void scrollToNext(boolean smoothScroll) {
        changeMonth(shownMonth == 12 ? shownYear + 1 : shownYear, shownMonth == 12 ? 1 : shownMonth + 1);
    }

    /** Shows the twelve months of the year in place of the month grid. */
    public void showYearSelectLayout(int year) {
        for (YearView yearView : yearViews) {
            yearView.year = year;
            yearView.invalidate();
        }
        weekBar.setVisibility(GONE);
        monthView.setVisibility(INVISIBLE);
        yearPage.setVisibility(VISIBLE);
    }

    void onMonthClick(int year, int month) {
        yearPage.setVisibility(GONE);
        weekBar.setVisibility(VISIBLE);
        monthView.setVisibility(VISIBLE);
        changeMonth(year, month);
    }

    void onDayClick(Calendar day) {
        if (!day.isCurrentMonth()) showMonth(day.getYear(), day.getMonth());
        select(day.getYear(), day.getMonth(), day.getDay(), true);
    }

    private void changeMonth(int year, int month) {
        showMonth(year, month);
        boolean thisMonth = year == today.getYear() && month == today.getMonth();
        select(year, month, thisMonth ? today.getDay() : 1, false);
    }

    private void select(int year, int month, int day, boolean isClick) {
        Calendar calendar = day(year, month, day, true);
        selected = calendar;
        monthView.invalidate();
        if (selectListener != null) selectListener.onCalendarSelect(calendar, isClick);
    }

    private void showMonth(int year, int month) {
        boolean yearChanged = shownYear != 0 && year != shownYear;
        shownYear = year;
        shownMonth = month;
        monthView.items = days(year, month, true);
        monthView.invalidate();
        if (yearChanged && yearListener != null) yearListener.onYearChange(year);
    }

    /** 0 for Sunday to 6 for Saturday. */
    int firstWeekday(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    /** The days of the month; with fullWeeks, padded with the days around it to six weeks. */
    List<Calendar> days(int year, int month, boolean fullWeeks) {
        List<Calendar> days = new ArrayList<>();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int count = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        if (fullWeeks) {
            c.add(java.util.Calendar.DAY_OF_MONTH, -firstWeekday(year, month));
            count = 42;
        }
        for (int i = 0; i < count; i++) {
            Calendar day = day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.MONTH) + 1 == month);
            days.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private Calendar day(int year, int month, int dayOfMonth, boolean inMonth) {
        Calendar day = new Calendar();
        day.setYear(year);
        day.setMonth(month);
        day.setDay(dayOfMonth);
        day.setWeek((firstWeekday(year, month) + dayOfMonth - 1) % 7);
        day.setCurrentMonth(inMonth);
        day.setCurrentDay(day.sameDay(today));
        Calendar scheme = schemes.get(day.toString());
        if (scheme != null) {
            day.setScheme(scheme.getScheme());
            day.setSchemeColor(scheme.getSchemeColor());
        }
        return day;
    }

    public interface OnCalendarSelectListener {
        /**
         * This stub never calls it, because it keeps no date range. The library's CalendarView
         * calls it when a day outside the range set with setRange is picked.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    /** Used when the layout names no month_view: a circle behind the selected day. */
    static class DefaultMonthView extends MonthView {
        public DefaultMonthView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.4f, mSelectedPaint);
            return false;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine,
                    isSelected ? mSelectTextPaint : hasScheme ? mSchemeTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    /** Used when the layout names no year_view: the month number and its days. */
    static class DefaultYearView extends YearView {
        public DefaultYearView(Context context) {
            super(context);
        }

        @Override
        protected void onDrawMonth(Canvas canvas, int year, int month, int x, int y, int width, int height) {
            canvas.drawText(month + "月", x + width / 2f, y + mMonthTextBaseLine, mMonthTextPaint);
        }

        @Override
        protected void onDrawWeek(Canvas canvas, int week, int x, int y, int width, int height) {
            canvas.drawText(WEEK_NAMES[week], x + width / 2f, y + mWeekTextBaseLine, mWeekTextPaint);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine,
                    hasScheme ? mSchemeTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint);
        }
    }
}
