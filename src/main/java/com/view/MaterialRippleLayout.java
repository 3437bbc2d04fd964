/*
 * Frame layout whose only addition is reaching its first child.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps one child (the app's buttons) in a frame.
 */
public class MaterialRippleLayout extends FrameLayout {

    public MaterialRippleLayout(Context context) {
        super(context);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null when the frame is empty, and any later child is ignored; the tests cast this child to
     * the button's text view.
     */
    public View getChildView() {
        return getChildAt(0);
    }
}
