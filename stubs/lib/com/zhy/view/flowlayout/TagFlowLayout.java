package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.Set;
import java.util.TreeSet;

/**
 * Replacement for com.zhy.view.flowlayout.TagFlowLayout: a {@link FlowLayout} of the views a
 * {@link TagAdapter} makes, where a tap selects or unselects a tag. Each tag sits in a checkable
 * frame, so its state_checked drawables follow the selection. The layout attribute max_select
 * limits the selection (1: a new tap moves it; default -1: no limit).
 */
public class TagFlowLayout extends FlowLayout {
    private final int maxSelect;
    private final Set<Integer> selected = new TreeSet<>();
    private TagAdapter<?> adapter;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int id = getResources().getIdentifier("max_select", "attr", context.getPackageName());
        int max = -1;
        for (int i = 0; attrs != null && id != 0 && i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeNameResource(i) == id) max = attrs.getAttributeIntValue(i, -1);
        }
        maxSelect = max;
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        rebuild();
    }

    void rebuild() {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = getView(this, adapter, i);
            TagView frame = new TagView(getContext());
            ViewGroup.LayoutParams lp = tag.getLayoutParams();
            frame.setLayoutParams(lp instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) lp)
                    : new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (lp instanceof MarginLayoutParams) ((MarginLayoutParams) lp).setMargins(0, 0, 0, 0);
            tag.setDuplicateParentStateEnabled(true);
            frame.addView(tag);
            addView(frame);
            final int position = i;
            frame.setOnClickListener(v -> onTagClick(position));
            if (adapter.checkedPositions.contains(i)) setChecked(i, true);
        }
    }

    private static <T> View getView(FlowLayout parent, TagAdapter<T> adapter, int position) {
        return adapter.getView(parent, position, adapter.getItem(position));
    }

    /**
     * Taps only change the selection and call the adapter, while the library also passes them to a
     * tag click listener and a select listener, which this stub does not offer.
     */
    private void onTagClick(int position) {
        if (selected.contains(position)) {
            setChecked(position, false);
        } else if (maxSelect == 1 && selected.size() == 1) {
            setChecked(selected.iterator().next(), false);
            setChecked(position, true);
        } else if (maxSelect <= 0 || selected.size() < maxSelect) {
            setChecked(position, true);
        }
    }

    private void setChecked(int position, boolean checked) {
        TagView frame = (TagView) getChildAt(position);
        frame.setChecked(checked);
        if (checked) {
            selected.add(position);
            adapter.onSelected(position, frame.getChildAt(0));
        } else {
            selected.remove(position);
            adapter.unSelected(position, frame.getChildAt(0));
        }
    }

    private static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECKED = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) mergeDrawableStates(state, CHECKED);
            return state;
        }
    }
}
