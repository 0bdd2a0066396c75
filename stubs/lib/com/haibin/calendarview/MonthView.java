package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Replacement for haibin's MonthView: six week rows of day cells; the subclass draws each cell.
 * For a marked day the scheme is drawn unless the day is selected and onDrawSelected returns
 * false; the text is drawn last.
 */
public abstract class MonthView extends BaseView {
    public MonthView(Context context) {
        super(context);
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    int rows() {
        return 6;
    }

    @Override
    void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        boolean drawScheme = hasScheme;
        if (isSelected) drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme) && hasScheme;
        if (drawScheme) onDrawScheme(canvas, calendar, x, y);
        onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
    }
}
