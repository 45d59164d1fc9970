/*
 * An EditText for use inside a scrolling parent: when its text is taller than its visible area,
 * touches on down and move ask the parent not to intercept, so the text scrolls itself; up and
 * cancel hand interception back.
 */
package com.dortato.common.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatEditText;

public class NestedScrollEditText extends AppCompatEditText {

    public NestedScrollEditText(Context context) {
        super(context);
    }

    public NestedScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Short text leaves the parent free, so dragging over a field that cannot
                    // scroll still scrolls the page.
                    if (isContentScrollable()) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Released on every gesture end so later touches reach the parent again.
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 判断内容是否能滚动（内容高度 > 显示高度）
     */
    private boolean isContentScrollable() {
        Layout layout = getLayout();
        // Before first layout there is no Layout, so the text counts as not scrollable.
        if (layout == null) return false;

        // Example: height 300 with compound paddings 20 and 20 leaves 260; a text layout of 400
        // scrolls, one of 200 does not.
        int viewHeight = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        int contentHeight = layout.getHeight();

        return contentHeight > viewHeight;
    }
}
