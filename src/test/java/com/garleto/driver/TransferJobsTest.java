/*
 * Runs every test once for each of screens A, B and C, each on a freshly started stub service with
 * both transfer settings on. The one exception is the test that launches without a stub. The tests
 * walk the transfer in order: open, search, amount and confirmation, verification code with
 * resend, success, back navigation and the history link. Codes are read from the stub's output and
 * balances asked of the service directly, so money moves are checked on both sides.
 */
package com.garleto.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.general.files.GeneralFunctions;
import com.view.ErrorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;

/** The jobs of JOBS.md that every screen does, on A, B and C. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TransferJobsTest extends TransferTestBase {

    private final Screen screen;

    public TransferJobsTest(Screen screen) {
        this.screen = screen;
    }

    /**
     * The run is named after its screen, so each result shows which screen failed.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{{Screen.A}, {Screen.B}, {Screen.C}});
    }

    @Test
    public void openShowsLabelsBalanceAndWalletId() throws Exception {
        open(screen);
        assertEquals("Transfer Money", text(R.id.titleTxt));
        assertEquals("Your balance", text(R.id.yourBalTxt));
        assertEquals("Amount to transfer", ((TextView) view(R.id.amountBox)).getHint().toString());
        assertEquals("Search", button(R.id.btn_type2).getText().toString());
        // The shown balance equals the profile's stored one, e.g. $80.00 on A and $120.00 on B and
        // C.
        assertEquals("$" + screen.balance, text(R.id.walletamountTxt));
        // Only B and C are checked for the member's own wallet ID.
        if (screen != Screen.A) {
            assertEquals("WD2021", text(R.id.tvWalletIDTxtV));
        }
    }

    @Test
    public void searchFindsRecipientAndShowsAmountStep() throws Exception {
        open(screen);
        // A searches by email and B and C by wallet ID, yet each finds the same recipient.
        submit(screen.searchBoxId, screen.recipientSearch);
        assertEquals("Ravi Rider", text(screen.recipientNameId));
        assertNotNull(((ImageView) view(R.id.userImgView)).getDrawable()); // Ravi has no picture: the placeholder
        assertTrue(visible(R.id.cvDetailUserArea));
        assertTrue(visible(screen.amountAreaId));
        assertEquals("Pay", button(R.id.btn_type2).getText().toString());
        // Each screen shows the recipient in its own way: email and phone on A, the wallet ID in a
        // field on B, a prefixed line on C.
        if (screen == Screen.A) {
            assertEquals("ravi@example.com", text(R.id.etEmailBox));
            assertEquals("5550112", text(R.id.etPhoneBox));
        } else if (screen == Screen.B) {
            assertEquals("WR1012", text(R.id.etWalletID));
        } else {
            assertEquals("Wallet ID WR1012", text(R.id.tvWalletID));
        }
    }

    @Test
    public void searchWithoutMatchSaysUserNotFound() throws Exception {
        open(screen);
        // Neither form matches anyone at the stub; the failure comes as an alert, not a field
        // error.
        submit(screen.searchBoxId, screen == Screen.A ? "nobody@example.com" : "WX9999");
        assertEquals("No member was found.", alertMessage());
        assertFalse(visible(R.id.cvDetailUserArea));
    }

    @Test
    public void amountAsksConfirmationAndNoClosesIt() throws Exception {
        open(screen);
        submit(screen.searchBoxId, screen.recipientSearch);
        submit(R.id.amountBox, "25");
        // The confirmation repeats the amount with the currency symbol and the recipient's name.
        assertEquals("Are you sure you want to transfer $25 to Ravi Rider?", alertMessage());
        // No closes the alert and keeps the amount step; no transfer starts, so no code is in the
        // stub's output.
        pressAlert(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(alertShowing());
        assertTrue(visible(screen.amountAreaId));
        assertNull(lastCode());
    }

    @Test
    public void amountRules() throws Exception {
        open(screen);
        submit(screen.searchBoxId, screen.recipientSearch);
        submit(R.id.amountBox, "");
        assertEquals("Required", error(R.id.amountBox));
        submit(R.id.amountBox, "0");
        // Zero is refused on the field without an alert, and A words it differently from B and C.
        assertEquals(screen == Screen.A ? "Please enter a correct amount." : "Please enter an amount above zero.",
                error(R.id.amountBox));
        assertFalse(alertShowing());
        // 500 exceeds every screen's balance of 80 or 120, and this check answers with an alert
        // rather than a field error.
        submit(R.id.amountBox, "500");
        assertEquals("Your wallet balance is too low for this transfer.", alertMessage());
    }

    @Test
    public void yesMakesPendingTransferAndResendGivesNewCode() throws Exception {
        open(screen);
        toCodeStep(screen, "25");
        assertEquals("You are transferring $25", text(R.id.tfrAmountTxt));
        // The code step adds the resend button's area and turns the main button into Submit.
        assertTrue(visible(R.id.cvEnterVerificationArea));
        assertTrue(visible(R.id.llButton3));
        assertEquals("Submit", button(R.id.btn_type2).getText().toString());
        String firstCode = lastCode();
        assertNotNull(firstCode);

        // The resend button asks for a new code; settle waits for that call to end.
        button(R.id.btn_type3).performClick();
        settle();
        String newCode = lastCode();
        assertNotEquals(firstCode, newCode);
        // After a resend only the newest code is accepted; the first one now fails with a field
        // error.
        submit(R.id.verificaionBox, firstCode);
        assertNotNull(error(R.id.verificaionBox));
        submit(R.id.verificaionBox, newCode);
        assertEquals("The money has been transferred.", alertMessage());
    }

    @Test
    public void codeRules() throws Exception {
        open(screen);
        toCodeStep(screen, "25");
        submit(R.id.verificaionBox, "");
        assertEquals("Required", error(R.id.verificaionBox));
        submit(R.id.verificaionBox, "0000");
        // A wrong code gets a field error whose wording differs on A.
        assertEquals(screen == Screen.A ? "Verification code does not match" : "The verification code is not valid.",
                error(R.id.verificaionBox));
        // A failed code moves no money: the service still holds the starting balance.
        assertEquals("$" + screen.balance, balanceAtService(screen.userType, screen.memberId));
    }

    @Test
    public void rightCodeMovesMoneyAndStartsAfresh() throws Exception {
        open(screen);
        toCodeStep(screen, "25");
        submit(R.id.verificaionBox, lastCode());
        assertEquals("The money has been transferred.", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        // The balance after 25 goes out: 120.00 - 25 gives $95.00 on B and C, and 80.00 - 25 gives
        // $55.00 on A.
        String newBalance = String.format("$%.2f", Double.parseDouble(screen.balance) - 25);
        assertEquals(newBalance, text(R.id.walletamountTxt));
        assertEquals(newBalance, balanceAtService(screen.userType, screen.memberId));
        // The recipient, rider 12, holds $40.00 at the service after receiving the 25.
        assertEquals("$40.00", balanceAtService("Rider", "12"));
        GeneralFunctions generalFunc = new GeneralFunctions(RuntimeEnvironment.getApplication());
        // The balance in the stored profile is updated too.
        assertEquals(newBalance, generalFunc.getJsonValue("user_available_balance", generalFunc.retrieveValue("User_Profile")));
        assertFalse(visible(R.id.cvDetailUserArea));
        assertEquals("Search", button(R.id.btn_type2).getText().toString());

        // the next transfer checks the balance that the transfer left
        submit(screen.searchBoxId, screen.recipientSearch);
        // Balance minus 10 is more than is left, e.g. 70.0 on A against $55.00 remaining, so the
        // check must use the reduced balance.
        submit(R.id.amountBox, String.valueOf(Double.parseDouble(screen.balance) - 10));
        assertEquals("Your wallet balance is too low for this transfer.", alertMessage());
    }

    @Test
    public void backStepsBackThenCloses() throws Exception {
        open(screen);
        toCodeStep(screen, "25");
        // Each back press goes one step back: code to amount, then amount to search. Only from the
        // search step does it finish the screen.
        view(R.id.backImgView).performClick();
        assertTrue(visible(screen.amountAreaId));
        assertFalse(visible(R.id.cvEnterVerificationArea));
        assertEquals("Pay", button(R.id.btn_type2).getText().toString());
        view(R.id.backImgView).performClick();
        assertFalse(visible(R.id.cvDetailUserArea));
        assertEquals("Search", button(R.id.btn_type2).getText().toString());
        assertFalse(activity.isFinishing());
        view(R.id.backImgView).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyOpensWalletHistory() throws Exception {
        open(screen);
        // Robolectric records the started intent instead of starting it; its component is the
        // history screen.
        view(R.id.viewTransactionsTxt).performClick();
        assertEquals(MyWalletHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServiceShowsErrorView() throws Exception {
        // Launches without starting the stub, so nothing listens on the service port and the
        // opening call fails.
        launch(screen, "Yes", "Yes");
        ErrorView errorView = view(R.id.errorView);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals("No internet connection.", ((TextView) errorView.getChildAt(0)).getText().toString());
        assertFalse(visible(R.id.scrollView));
    }
}
