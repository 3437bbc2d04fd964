/*
 * Static view helpers for view ids, hiding the keyboard, read-only edit boxes, empty-text checks
 * and setting a field's error.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.view.editBox.MaterialEditText;

public class Utils {

    public static final String message_str = "message";

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Does nothing for a context that isn't an Activity.
     */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            View view = ((Activity) context).getCurrentFocus();
            // With nothing focused, the window's decor view still gives a token the keyboard can
            // be hidden from.
            if (view == null) {
                view = ((Activity) context).getWindow().getDecorView();
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Typing and focus are removed, but code can still set the text.
     */
    public static void removeInput(EditText editText) {
        editText.setKeyListener(null);
        editText.setFocusable(false);
    }

    public static boolean checkText(EditText editText) {
        return checkText(editText.getText().toString());
    }

    /**
     * Null and whitespace-only text count as empty, e.g. "  " gives false.
     */
    public static boolean checkText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Always returns false, so a check can return this call as its failed result.
     */
    public static boolean setErrorFields(MaterialEditText editText, String error) {
        editText.setError(error);
        return false;
    }
}
