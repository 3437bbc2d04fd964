/*
 * Runs one form-encoded POST of a parameter map. Execute shows an optional loading dialog and
 * makes the network call on a new thread. Back on the main thread, it dismisses the dialog and
 * passes the answer to the listener. The loader must be configured before execute if it is to be
 * shown, but the listener is read only when the answer arrives. Every failure ends as an empty
 * answer rather than an exception.
 */
package com.general.files;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garleto.driver.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts its parameters to the web service (address: string resource SERVER_WEBSERVICE_PATH) off the main thread
 * and hands the answer's text, or "" when the service can't be reached, to the listener on the main thread.
 */
public class ExecuteWebServerUrl {

    private final Context context;
    private final HashMap<String, String> parameters;
    private SetDataResponse setDataResponse;
    private ProgressDialog loader;

    public ExecuteWebServerUrl(Context context, HashMap<String, String> parameters) {
        this.context = context;
        this.parameters = parameters;
    }

    public void setLoaderConfig(Context context, boolean isLoaderShown, GeneralFunctions generalFunc) {
        if (isLoaderShown) {
            loader = new ProgressDialog(context);
            loader.setMessage(generalFunc.retrieveLangLBl("Loading", "LBL_LOADING_TXT"));
            loader.setCancelable(false);
        }
    }

    public void setDataResponseListener(SetDataResponse setDataResponse) {
        this.setDataResponse = setDataResponse;
    }

    public void execute() {
        if (loader != null) {
            loader.show();
        }
        final String serverUrl = context.getString(R.string.SERVER_WEBSERVICE_PATH);
        // The handler is bound to the main looper, so the dialog and the listener are touched only
        // on the UI thread, never from the worker.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String response = post(serverUrl);
            mainHandler.post(() -> {
                if (loader != null) {
                    loader.dismiss();
                }
                // Without a listener the answer is dropped.
                if (setDataResponse != null) {
                    setDataResponse.setResponse(response);
                }
            });
        }).start();
    }

    private String post(String serverUrl) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // Pairs are joined by &: type=A and id=1 give type=A&id=1, in the map's iteration
                // order rather than insertion order.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            // A timeout of 15 s to connect or 30 s to read throws, which ends in "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // For HTTP error statuses getInputStream throws, so those answers also become "".
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    result.write(buffer, 0, n);
                }
                return result.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // A bad address, a null key or value, a timeout and an error status all end here, so
            // the listener can't tell them from an empty body.
            return "";
        }
    }

    public interface SetDataResponse {
        void setResponse(String responseString);
    }
}
