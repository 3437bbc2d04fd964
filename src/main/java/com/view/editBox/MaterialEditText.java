/*
 * Draws its own label, underline and error on an edit box with no background. Padding reserves a
 * line above the text for the label and, while an error shows, a line below. The label's place and
 * opacity follow a fraction from 0 to 1: it is full while text is present and otherwise set by the
 * focus animator.
 */
package com.view.editBox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An edit box with a floating label above its text, an underline, and its error as a helper line below.
 */
public class MaterialEditText extends AppCompatEditText {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineSpace;
    private final int basePaddingTop;
    private final int basePaddingBottom;
    private CharSequence floatingLabelText;
    private float floatingLabelFraction = 0f;
    private CharSequence errorText;
    private boolean helperTextAlwaysShown = false;
    private boolean hideUnderline = false;
    private ValueAnimator labelFocusAnimator;

    public MaterialEditText(Context context) {
        this(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Label and error are drawn at 0.75 of the text size, with 1.5 times that as their line,
        // e.g. 16 px text gives 12 px and 18 px.
        paint.setTextSize(getTextSize() * 0.75f);
        lineSpace = (int) (paint.getTextSize() * 1.5f);
        basePaddingTop = getPaddingTop();
        basePaddingBottom = getPaddingBottom();
        setBackground(null);
        updatePadding();
    }

    public void setBothText(String label) {
        setBothText(label, label);
    }

    public void setBothText(String label, String hint) {
        floatingLabelText = label;
        setHint(hint);
        invalidate();
    }

    public void setHelperTextAlwaysShown(boolean helperTextAlwaysShown) {
        this.helperTextAlwaysShown = helperTextAlwaysShown;
        updatePadding();
    }

    public void setHideUnderline(boolean hideUnderline) {
        this.hideUnderline = hideUnderline;
        invalidate();
    }

    public ValueAnimator getLabelFocusAnimator() {
        if (labelFocusAnimator == null) {
            labelFocusAnimator = ValueAnimator.ofFloat(0f, 1f);
            labelFocusAnimator.addUpdateListener(animation -> {
                floatingLabelFraction = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        return labelFocusAnimator;
    }

    /**
     * super is not called, so the platform error popup never shows; onDraw paints the text
     * instead.
     */
    @Override
    public void setError(CharSequence error) {
        errorText = error;
        updatePadding();
        invalidate();
    }

    @Override
    public CharSequence getError() {
        return errorText;
    }

    private void updatePadding() {
        // The top always gets one line for the label; the bottom gets one only while the helper
        // line shows.
        boolean helperLine = helperTextAlwaysShown || errorText != null;
        setPadding(getPaddingLeft(), basePaddingTop + lineSpace, getPaddingRight(),
                basePaddingBottom + (helperLine ? lineSpace : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getScrollX() + getPaddingLeft();
        int right = getScrollX() + getWidth() - getPaddingRight();
        float fraction = getText().length() > 0 ? 1f : floatingLabelFraction;
        if (floatingLabelText != null && fraction > 0f) {
            paint.setColor(getCurrentHintTextColor());
            // setAlpha comes after setColor, which would reset it; at fraction 0.5 the label is
            // drawn at alpha 127.
            paint.setAlpha((int) (255 * fraction));
            float y = getScrollY() + basePaddingTop + paint.getTextSize() + (1f - fraction) * lineSpace;
            canvas.drawText(floatingLabelText.toString(), left, y, paint);
        }
        // The underline lies half the starting bottom padding below the text area. Height 100,
        // starting bottom padding 10 and an error give 100 - 28 + 5 = 77, and the error baseline
        // then sits at 77 + 2 + 12 = 91.
        int lineY = getScrollY() + getHeight() - getPaddingBottom() + basePaddingBottom / 2;
        if (!hideUnderline) {
            paint.setColor(errorText != null ? Color.RED : getCurrentHintTextColor());
            canvas.drawRect(left, lineY, right, lineY + 2, paint);
        }
        if (errorText != null) {
            paint.setColor(Color.RED);
            canvas.drawText(errorText.toString(), left, lineY + 2 + paint.getTextSize(), paint);
        }
    }
}
