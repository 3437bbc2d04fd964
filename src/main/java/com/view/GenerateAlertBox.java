/*
 * Collects settings on an AlertDialog builder; showAlertBox creates and shows a dialog from them,
 * and closeAlertBox dismisses that last dialog. Content and buttons must therefore be set before
 * showing, while the click listener is read only at click time.
 */
package com.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * An alert with a message and up to two buttons; the click listener gets 1 for the positive button, 0 for the negative.
 */
public class GenerateAlertBox {

    private final AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private HandleAlertBtnClick listener;

    public GenerateAlertBox(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setBtnClickList(HandleAlertBtnClick listener) {
        this.listener = listener;
    }

    public void setContentMessage(String title, String message) {
        // A null or empty title adds no title row.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
    }

    public void setPositiveBtn(String text) {
        builder.setPositiveButton(text, (dialog, which) -> onBtnClick(1));
    }

    public void setNegativeBtn(String text) {
        builder.setNegativeButton(text, (dialog, which) -> onBtnClick(0));
    }

    private void onBtnClick(int btn_id) {
        if (listener != null) {
            listener.handleBtnClick(btn_id);
        }
    }

    /**
     * Each call creates a new dialog and keeps only that one for closing.
     */
    public void showAlertBox() {
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void closeAlertBox() {
        // Does nothing before the first show.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public interface HandleAlertBtnClick {
        void handleBtnClick(int btn_id);
    }
}
