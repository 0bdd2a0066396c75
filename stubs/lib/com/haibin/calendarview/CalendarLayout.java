package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Replacement for com.haibin.calendarview.CalendarLayout: a vertical layout holding the
 * CalendarView and the content below it. The full month always shows: folding the calendar to a
 * single week is not offered, so it is always expanded.
 */
public class CalendarLayout extends LinearLayout {
    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * This is fixed at true. The library's CalendarLayout reports whether the full month or a
     * single folded week is showing.
     */
    public boolean isExpand() {
        return true;
    }

    public boolean expand() {
        return false;
    }
}
