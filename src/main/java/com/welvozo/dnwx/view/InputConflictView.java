/*
 * Coordinates the soft keyboard with two toggleable panels that open in the keyboard's place
 * inside a LinearLayout. The constructors read child view ids from styled attributes and register
 * a global layout listener, and onFinishInflate then looks those children up and wires the click
 * handlers. On every layout pass KeyboardListener compares the visible window frame with the
 * screen height and records in the shared keyboardVisible flag whether the keyboard is up. When it
 * is up, the listener saves the keyboard's height and resizes the first panel to match. Toggle
 * clicks read that flag and switch the window to SOFT_INPUT_ADJUST_NOTHING while a panel stands in
 * for the keyboard, and to ADJUST_RESIZE while the keyboard itself is shown.
 */
package com.welvozo.dnwx.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welvozo.dnwx.R;
import com.app.utils.PrefsUtil;

/**
 * 处理输入法与两个切换面板之间冲突的布局
 */
public class InputConflictView extends LinearLayout {

    private static final String SHARE_NAME_KEY = "share_name";
    private static final String COLUMN_NAME_KEY = "column_name";
    /**
     * 主页面区域根元素id
     */
    private int contentId;
    /**
     * 输入框id
     */
    private int editTextId;
    /**
     * 第一个面板的id
     */
    private int firstPanelId;
    private int firstToggleId;
    /**
     * 第二个面板的id
     */
    private int secondPanelId;
    private int secondToggleId;
    /**
     * Kept from the constructor and cast to Activity in every handler to change the window's soft
     * input mode, so the view has to be inflated with an Activity context.
     */
    private Context context;
    /**
     * 输入法是否已经弹出；
     */
    private boolean keyboardVisible = false;
    private String cacheFileName = "cacheFile";
    private InputMethodManager inputMethodManager;
    private View firstPanel;
    private View secondPanel;
    private EditText inputEditText;
    private ImageButton firstToggle;
    private ImageButton secondToggle;
    private View contentView;

    /**
     * Without an AttributeSet every id resolves to -1, so bindViews looks up no children.
     */
    public InputConflictView(Context context) {
        super(context);
        this.context = context;
        readAttributes(null);
    }

    /**
     * Children only exist once inflation finishes, so views are bound here and listeners are
     * attached afterwards, because bindListeners uses the views that bindViews found.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        bindListeners();
    }

    /**
     * 添加监听器
     */
    private void bindListeners() {
        // Toggling the first button deselects the second, then picks one of four paths from the
        // new selection and from whether the keyboard is up, as last recorded by KeyboardListener.
        firstToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                firstToggle.setSelected(!firstToggle.isSelected());
                secondToggle.setSelected(false);

                if(keyboardVisible){

                    // The window goes to ADJUST_NOTHING before the keyboard is hidden so the
                    // layout does not grow back. The panel, sized to the saved keyboard height,
                    // then fills the space the keyboard leaves.
                    if(firstToggle.isSelected()){
                        ((Activity)context).getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        );
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputEditText
                                .getApplicationWindowToken(), 0);
                        firstPanel.setVisibility(View.VISIBLE);
                        secondPanel.setVisibility(View.GONE);
                    }else{
                        // When deselected while the keyboard is up, the panel closes, the keyboard
                        // is hidden, and the window is set back to resize with the keyboard
                        // requested visible.
                        firstPanel.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputEditText
                                .getApplicationWindowToken(), 0);
                        ((Activity)context).getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        );
                    }

                }else{

                    // The keyboard is down, so the panel is shown directly, with no resize mode
                    // that a later keyboard could use to push the content.
                    if(firstToggle.isSelected()){
                        ((Activity)context).getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        );
                        firstPanel.setVisibility(View.VISIBLE);
                        secondPanel.setVisibility(View.GONE);
                    }else{
                        // Opens the keyboard, then waits 250 ms before closing the panel and
                        // restoring ADJUST_RESIZE, which gives the keyboard time to take the space
                        // so the content does not briefly jump down in between.
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        firstToggle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                firstPanel.setVisibility(View.GONE);
                                ((Activity)context).getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                                );
                            }
                        },250);

                    }

                }

            }
        });
        // Mirror image of the first toggle's handler, with the roles of the two panels and buttons
        // swapped.
        secondToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                secondToggle.setSelected(!secondToggle.isSelected());
                firstToggle.setSelected(false);

                if(keyboardVisible){

                    if(secondToggle.isSelected()){
                        ((Activity)context).getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        );
                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputEditText
                                .getApplicationWindowToken(), 0);
                        secondPanel.setVisibility(View.VISIBLE);
                        firstPanel.setVisibility(View.GONE);
                    }else{
                        secondPanel.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputEditText
                                .getApplicationWindowToken(), 0);
                        ((Activity)context).getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        );
                    }

                }else{

                    if(secondToggle.isSelected()){
                        ((Activity)context).getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        );
                        secondPanel.setVisibility(View.VISIBLE);
                        firstPanel.setVisibility(View.GONE);
                    }else{
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        secondToggle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                secondPanel.setVisibility(View.GONE);
                                ((Activity)context).getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                                );
                            }
                        },250);

                    }

                }
            }
        });

        // Tapping the text field hands the area back to the keyboard: after the same 250 ms delay
        // both toggles are cleared, both panels are hidden and the window returns to resize mode.
        inputEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.setCursorVisible(true);
                // 延迟收起两个面板
                inputEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstToggle.setSelected(false);
                        secondToggle.setSelected(false);
                        firstPanel.setVisibility(View.GONE);
                        secondPanel.setVisibility(View.GONE);
                        ((Activity) context).getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        );
                    }
                },250);

            }
        });
    }

    /**
     * 绑定界面视图
     */
    private void bindViews() {
        // An id of -1 means the attribute was absent, and that child stays null.
        if (editTextId != -1) {
            inputEditText = findViewById(editTextId);
        }
        if (contentId != -1) {
            contentView = findViewById(contentId);
        }
        if (firstPanelId != -1) {
            firstPanel = findViewById(firstPanelId);
            // A value above zero, saved by applyKeyboardState when the keyboard was open earlier,
            // sizes the panel before the keyboard is measured again; otherwise the height from the
            // layout is kept.
            int keyboardHeight = PrefsUtil.getInt(context, COLUMN_NAME_KEY);
            if (keyboardHeight > 0) {
                ViewGroup.LayoutParams layoutParams = firstPanel.getLayoutParams();
                layoutParams.height = keyboardHeight;
                firstPanel.setLayoutParams(layoutParams);
            }
        }
        if (firstToggleId != -1) {
            firstToggle = findViewById(firstToggleId);
        }
        if (secondToggleId != -1) {
            secondToggle = findViewById(secondToggleId);
        }
        if (secondPanelId != -1) {
            secondPanel = findViewById(secondPanelId);
            // The same saved height is applied to the second panel. applyKeyboardState resizes
            // only the first panel, so the second panel gets a new height only at the next
            // inflation.
            int keyboardHeight = PrefsUtil.getInt(context, COLUMN_NAME_KEY);
            if (keyboardHeight > 0) {
                ViewGroup.LayoutParams layoutParams = secondPanel.getLayoutParams();
                layoutParams.height = keyboardHeight;
                secondPanel.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Runs in every constructor, before inflation binds any children, so the layout listener is
     * attached here and the ids are stored for bindViews to resolve later.
     */
    private void readAttributes(AttributeSet attrs) {
        //添加屏幕布局变换监听器
        getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardListener());
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.InputConflictView);
        // Each attribute is read by its index in the InputConflictView styleable array, with -1
        // for any that is missing, so the index order follows that array and not the order of the
        // fields.
        editTextId = a.getResourceId(0, -1);
        contentId = a.getResourceId(1, -1);
        firstPanelId = a.getResourceId(2, -1);
        firstToggleId = a.getResourceId(5, -1);
        secondPanelId = a.getResourceId(4, -1);
        secondToggleId = a.getResourceId(3, -1);
        // The TypedArray goes back to the framework here and must not be read afterwards.
        a.recycle();
    }

    public InputConflictView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public InputConflictView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
    }

    /**
     * Needs inputEditText bound in onFinishInflate, because its window token identifies the window
     * whose keyboard is hidden.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText
                .getApplicationWindowToken(), 0);
    }

    /**
     * Runs on each global layout pass of this view's tree and is the only writer of
     * keyboardVisible.
     */
    private class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * 屏幕的高度
         */
        int screenHeight = 0;

        /**
         * 可用显示大小的绘图区域
         */
        Rect visibleFrame = new Rect();
        @Override
        public void onGlobalLayout() {
            //获取可视区域大小
            getWindowVisibleDisplayFrame(visibleFrame);
            //获取屏幕的高度
            int screenHeight = getScreenHeight();
            //计算被挤上去的高度
            int heightDifference = screenHeight - visibleFrame.bottom;
            // 判断键盘是否显示
            boolean keyboardVisible = Math.abs(heightDifference) > screenHeight / 5;
            // The keyboard counts as up when more than a fifth of the screen is cut off below the
            // visible frame. With a 2000 px screen and a frame bottom of 1200, the difference is
            // 800, which is above 400, so the keyboard is up and 800 becomes the saved height. A
            // bottom of 1950 gives 50 and counts as down.
            InputConflictView.this.keyboardVisible = keyboardVisible;
            applyKeyboardState(keyboardVisible,heightDifference);
        }

        /**
         * 获取屏幕的高度
         */
        private int getScreenHeight() {
            //如果已经有值了
            if (screenHeight > 0) {
                return screenHeight;
            }
            // The screen height is read once from the default display and cached in the field,
            // since it is asked for on every layout pass.
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            screenHeight = display.getHeight();
            return screenHeight;
        }

    }

    /**
     * 键盘弹出时保存键盘高度，并据此调整第一个面板的高度
     *
     * @param isOpen
     * @param keyboardHeight
     */
    private void applyKeyboardState(boolean isOpen, int keyboardHeight) {
        // Called after every layout pass with the measured difference, which is the keyboard's
        // height in pixels while the keyboard is up.
        if (isOpen) {
            // Taking focusability away from the first toggle leaves the text field as the target
            // of the focus request that follows.
            firstToggle.setFocusable(false);
            firstToggle.setFocusableInTouchMode(false);
            inputEditText.requestFocus();
            // A keyboard that appears while the first panel is open replaces it, so the panel is
            // hidden and its toggle cleared.
            if (firstToggle.isSelected()) {
                firstPanel.setVisibility(View.GONE);
                firstToggle.setSelected(false);
            }
            // The height is saved on every pass with the keyboard up so that bindViews can size
            // both panels at the next inflation. The first panel's layout params are set only when
            // its height actually differs, which avoids a new layout request on each pass.
            PrefsUtil.putInt(context, COLUMN_NAME_KEY, keyboardHeight);
            ViewGroup.LayoutParams layoutParams = firstPanel.getLayoutParams();
            if (layoutParams.height != keyboardHeight) {
                layoutParams.height = keyboardHeight;
                firstPanel.setLayoutParams(layoutParams);
            }
        } else {
            if (firstToggle.isSelected()) {

            }
        }
    }
}
