/*
 * Wraps a context to give screens one place for small shared jobs. These are strings kept in a
 * private preferences file, labels looked up as string resources by name, lenient reading of JSON
 * text, number and email checks, digit normalization, and simple alerts. The JSON and number
 * helpers turn bad input into "", null or a default instead of throwing.
 */
package com.general.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.view.ErrorView;
import com.view.GenerateAlertBox;

import org.json.JSONObject;

public class GeneralFunctions {

    /**
     * Every key this class reads or writes lives in this one file.
     */
    private static final String PREFS_NAME = "app_data";
    private static final String MEMBER_ID_KEY = "iMemberId";

    private final Context context;

    public GeneralFunctions(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String retrieveValue(String key) {
        return getPrefs().getString(key, "");
    }

    /**
     * apply updates the in-memory copy at once and writes to disk later.
     */
    public void storeData(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public String getMemberId() {
        return retrieveValue(MEMBER_ID_KEY);
    }

    /**
     * The resource is found by name at run time; with no such string the id is 0 and orig is
     * returned.
     */
    public String retrieveLangLBl(String orig, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? orig : context.getString(id);
    }

    public String getJsonValue(String key, String jsonText) {
        try {
            return getJsonValueStr(key, new JSONObject(jsonText));
        } catch (Exception e) {
            return "";
        }
    }

    public JSONObject getJsonObject(String key, String jsonText) {
        try {
            return new JSONObject(jsonText).optJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing key and JSON null both give ""; any other value gives its toString, e.g. 12.5
     * gives "12.5".
     */
    public String getJsonValueStr(String key, JSONObject obj) {
        Object value = obj == null ? null : obj.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    /**
     * Text is trimmed first, so " 25 " gives 25.0; null or non-numeric text gives the default.
     */
    public static double parseDoubleValue(double defaultValue, String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The number text with digits of any script (as typed or shown in an RTL locale) as plain digits 0-9.
     */
    public String convertNumberWithRTL(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Character.isDigit is true for decimal digits of any script; digit gives the value
            // and forDigit the ASCII digit, while other characters pass unchanged.
            sb.append(Character.isDigit(c) ? Character.forDigit(Character.digit(c, 10), 10) : c);
        }
        return sb.toString();
    }

    public void showGeneralMessage(String title, String message) {
        GenerateAlertBox alertBox = new GenerateAlertBox(context);
        alertBox.setContentMessage(title, message);
        alertBox.setPositiveBtn(retrieveLangLBl("Ok", "LBL_BTN_OK_TXT"));
        alertBox.showAlertBox();
    }

    public void generateErrorView(ErrorView errorView, String title, String contentLabelKey) {
        errorView.setErrorText(title, retrieveLangLBl("", contentLabelKey));
    }
}
