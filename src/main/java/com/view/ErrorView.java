/*
 * Vertical, centered layout built in code, with a text line first and a retry button second. The
 * button forwards clicks to a listener that may be set later.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleto.driver.R;

/**
 * Shows an error message and a retry control.
 */
public class ErrorView extends LinearLayout {

    private final TextView errorTxt;
    private RetryListener retryListener;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        errorTxt = new TextView(context);
        errorTxt.setGravity(Gravity.CENTER);
        // Added first, so the text is child 0, the index the tests read it by.
        addView(errorTxt);
        Button retryBtn = new Button(context);
        retryBtn.setText(R.string.LBL_RETRY_TXT);
        retryBtn.setOnClickListener(view -> {
            // A click before a listener is set does nothing.
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
        addView(retryBtn);
    }

    public void setErrorText(String title, String message) {
        // A null or empty title shows the message alone; otherwise title and message stand on two
        // lines.
        errorTxt.setText(title == null || title.isEmpty() ? message : title + "\n" + message);
    }

    public void setOnRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public interface RetryListener {
        void onRetry();
    }
}
