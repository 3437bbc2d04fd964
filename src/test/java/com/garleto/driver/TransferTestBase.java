/*
 * Support for the transfer tests. startStub runs the wallet web service from stubs/ as a separate
 * Java process on the port of the app's service address and copies its output into stubOutput,
 * where readiness and sent codes are found. signIn writes a member's preferences, launch builds
 * the screen's activity, and the helpers fill fields, press buttons and read alerts. After each
 * press they run the main looper until no loader shows. A test calls startStub, or open, before
 * launch, and stopStub runs after each test.
 */
package com.garleto.driver;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.general.files.GeneralFunctions;
import com.view.MaterialRippleLayout;
import com.view.editBox.MaterialEditText;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the stand-in web service from stubs/, signs a member in as the sign-in would, and drives a screen. */
abstract class TransferTestBase {

    /** The screens, each with its signed-in member and the search that finds Ravi Rider (WR1012). */
    enum Screen {
        /**
         * A is a rider, member 11, who searches by email. B and C are the same driver, member 21,
         * who searches by wallet ID; they differ in the ids of the amount area and the recipient
         * name.
         */
        A(TransferWalletMoneyActivity.class, "Rider", "11", "rita@example.com", "5550111", "80.00",
                R.id.emailBox, "ravi@example.com", R.id.cvEnterAmountArea, R.id.etNameBox),
        B(TransferWalletMoneyActivityNew.class, "Driver", "21", "dana@example.com", "5550121", "120.00",
                R.id.searchBox, "WR1012", R.id.cvEnterAmountArea, R.id.etNameBox),
        C(TransferWalletMoneyActivityNewOne.class, "Driver", "21", "dana@example.com", "5550121", "120.00",
                R.id.searchBox, "WR1012", R.id.llAmountBox, R.id.tvName);

        final Class<? extends android.app.Activity> activityClass;
        final String userType, memberId, email, phone, balance, recipientSearch;
        final int searchBoxId, amountAreaId, recipientNameId;

        Screen(Class<? extends android.app.Activity> activityClass, String userType, String memberId, String email,
               String phone, String balance, int searchBoxId, String recipientSearch, int amountAreaId,
               int recipientNameId) {
            this.activityClass = activityClass;
            this.userType = userType;
            this.memberId = memberId;
            this.email = email;
            this.phone = phone;
            this.balance = balance;
            this.searchBoxId = searchBoxId;
            this.recipientSearch = recipientSearch;
            this.amountAreaId = amountAreaId;
            this.recipientNameId = recipientNameId;
        }
    }

    Process stub;
    /**
     * A StringBuffer, because the reader thread appends while the test thread reads.
     */
    final StringBuffer stubOutput = new StringBuffer();
    android.app.Activity activity;

    void startStub() throws Exception {
        // Cleared so that an earlier process's "listening" line or codes are not read as this
        // one's.
        stubOutput.setLength(0);
        // The port comes from the app's own service address, so the app's calls reach the stub.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.SERVER_WEBSERVICE_PATH)).getPort();
        // The java launcher runs the single source file directly, with the path relative to the
        // working directory. stderr is merged into stdout, so the stub's errors land in stubOutput
        // too.
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WalletWebService.java",
                String.valueOf(port)).redirectErrorStream(true).start();
        // Draining the output keeps the process from blocking on a full pipe.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(stub.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    stubOutput.append(line).append('\n');
                }
            } catch (Exception ignored) {
                // the stub was stopped
            }
        });
        // Daemon, so it can't keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Ready once the stub prints "listening"; otherwise the test fails after 30 s.
        waitUntil(() -> stubOutput.indexOf("listening") >= 0);
    }

    @After
    public void stopStub() throws Exception {
        if (stub != null) {
            stub.destroy();
            // Waiting for the exit frees the port before the next test starts a new stub.
            stub.waitFor();
        }
    }

    /** What the sign-in stores: the member's id, the service's profile of the member and the transfer settings. */
    void signIn(Screen screen, String transferToRiders, String transferToDrivers) {
        GeneralFunctions generalFunc = new GeneralFunctions(RuntimeEnvironment.getApplication());
        // The same key GeneralFunctions.getMemberId reads.
        generalFunc.storeData("iMemberId", screen.memberId);
        // For B this gives the member's vEmail and vPhone, vCurrencyDriver USD, CurrencySymbol $
        // and user_available_balance $120.00; a rider gets vCurrencyPassenger instead.
        generalFunc.storeData("User_Profile", "{\"vEmail\":\"" + screen.email + "\",\"vPhone\":\"" + screen.phone
                + "\",\"" + (screen.userType.equals("Driver") ? "vCurrencyDriver" : "vCurrencyPassenger")
                + "\":\"USD\",\"CurrencySymbol\":\"$\",\"user_available_balance\":\"$" + screen.balance + "\"}");
        // "Yes" or "No" for transfers to riders and to drivers.
        generalFunc.storeData("TRANSFER_MONEY_DRIVER_USER", transferToRiders);
        generalFunc.storeData("TRANSFER_MONEY_DRIVER_DRIVER", transferToDrivers);
    }

    void open(Screen screen) throws Exception {
        startStub();
        launch(screen, "Yes", "Yes");
    }

    /** Signs the member in and starts the screen as the host does. */
    void launch(Screen screen, String transferToRiders, String transferToDrivers) throws InterruptedException {
        signIn(screen, transferToRiders, transferToDrivers);
        // setup drives the activity through create, start and resume; settle then waits for the
        // opening call.
        activity = Robolectric.buildActivity(screen.activityClass).setup().get();
        settle();
    }

    void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs the main looper's queued tasks, including answers posted from
            // ExecuteWebServerUrl's worker thread, which would otherwise never be delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            // The short sleep lets the network thread and the stub make progress between checks.
            Thread.sleep(10);
        }
    }

    /** Waits until the call that is running has been answered: no loader shows. */
    void settle() throws InterruptedException {
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            // The loading view must exist on the screen, since visible reads it without a null
            // check.
            return !visible(R.id.loading_wallet_history);
        });
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    boolean visible(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    String error(int id) {
        CharSequence error = ((MaterialEditText) view(id)).getError();
        return error == null ? null : error.toString();
    }

    TextView button(int rippleId) {
        // Buttons sit inside a MaterialRippleLayout, and the text and click belong to its child.
        return (TextView) ((MaterialRippleLayout) view(rippleId)).getChildView();
    }

    /** Fills the field of the step that shows and presses the main button. */
    void submit(int fieldId, String value) throws InterruptedException {
        ((TextView) view(fieldId)).setText(value);
        button(R.id.btn_type2).performClick();
        settle();
    }

    boolean alertShowing() {
        // Only the latest dialog counts; an earlier alert that still shows is ignored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing();
    }

    AlertDialog alert() {
        assertTrue("an alert shows", alertShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String alertMessage() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    void pressAlert(int which) throws InterruptedException {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE.
        alert().getButton(which).performClick();
        settle();
    }

    /** Searches the recipient, enters the amount and says Yes: the code step. */
    void toCodeStep(Screen screen, String amount) throws InterruptedException {
        submit(screen.searchBoxId, screen.recipientSearch);
        submit(R.id.amountBox, amount);
        pressAlert(DialogInterface.BUTTON_POSITIVE);
    }

    /** The last verification code that the service sent. */
    String lastCode() {
        // Every match is scanned and the last kept, so after a resend the newest code is returned;
        // with no match the result is null.
        Matcher m = Pattern.compile("Verification code of transfer \\d+ for .*: (\\d+)").matcher(stubOutput);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** A member's balance as the service holds it. */
    String balanceAtService(String userType, String memberId) throws Exception {
        // Posts type=CreateWalletTransfer with the user type and member id but no amount, and
        // reads user_available_balance from the JSON answer.
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.SERVER_WEBSERVICE_PATH));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("type=CreateWalletTransfer&UserType=" + userType + "&iMemberId=" + memberId).getBytes("UTF-8"));
        }
        // The \A delimiter reads the whole body as one token.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getString("user_available_balance");
        }
    }
}
