/*
 * Stand-in for the WheelView picker (com.zyyoona7.wheel.WheelView): draws the selected item
 * centred between its neighbours and moves the selection by vertical drags, wrapping around when
 * cyclic. Only the members the app calls are here.
 */
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelView view, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int visibleItems = 5;
    private boolean cyclic;
    private int selected;
    private float downY;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16f, true);
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        selected = Math.max(0, Math.min(selected, this.data.size() - 1));
        invalidate();
    }

    public void setTextSize(float size, boolean isSp) {
        paint.setTextSize(TypedValue.applyDimension(isSp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX,
                size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = Math.max(1, visibleItems);
        requestLayout();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    /**
     * The smooth flag is ignored in this stub, so the selection jumps straight to the item, unlike
     * the library, which animates the wheel to it when smooth is true.
     */
    public void setSelectedItemPosition(int position, boolean smooth) {
        if (data.isEmpty() || position < 0 || position >= data.size()) return;
        selected = position;
        invalidate();
        if (listener != null) listener.onItemSelected(this, data.get(position), position);
    }

    public Object getSelectedItemData() {
        return data.isEmpty() ? null : data.get(selected);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return paint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        float item = itemHeight(), centre = getHeight() / 2f;
        for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
            int p = selected + i;
            if (cyclic) p = ((p % data.size()) + data.size()) % data.size();
            else if (p < 0 || p >= data.size()) continue;
            paint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
            float y = centre + i * item - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(String.valueOf(data.get(p)), getWidth() / 2f, y, paint);
        }
    }

    /**
     * This stub moves the selection only when the finger lifts, by the drag distance rounded to
     * whole items, or by one step for a tap above or below the centre row, unlike the library,
     * whose wheel follows the finger while dragging and keeps turning after a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (data.isEmpty()) return false;
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            return true;
        }
        if (e.getAction() == MotionEvent.ACTION_UP) {
            int steps = Math.round((downY - e.getY()) / itemHeight());
            if (steps == 0) steps = e.getY() < getHeight() / 2f - itemHeight() / 2f ? -1 : e.getY() > getHeight() / 2f + itemHeight() / 2f ? 1 : 0;
            int p = selected + steps;
            p = cyclic ? ((p % data.size()) + data.size()) % data.size() : Math.max(0, Math.min(p, data.size() - 1));
            if (p != selected) setSelectedItemPosition(p, true);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
