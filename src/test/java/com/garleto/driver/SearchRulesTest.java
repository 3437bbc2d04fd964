/*
 * Each test starts the stub service, signs in as a screen's member and presses the main button
 * with a search field filled. It then reads field errors, which areas show, and the recipient
 * found.
 */
package com.garleto.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screen A's choice of how to search, and the search field's errors on each screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest extends TransferTestBase {

    @Test
    public void screenAChoosesSearchByPhoneAndRecipientKind() throws Exception {
        open(Screen.A);
        assertTrue(visible(R.id.llSelectUserArea));
        view(R.id.radioPhone).performClick();
        assertTrue(visible(R.id.phoneArea));
        assertFalse(visible(R.id.emailArea));
        ((RadioButton) view(R.id.rdDriver)).setChecked(true);
        submit(R.id.phoneBox, "5550122");
        assertEquals("Dev Driver", text(R.id.etNameBox));

        // Back from the found recipient returns to the search step, where choosing email swaps the
        // visible field back.
        view(R.id.backImgView).performClick();
        view(R.id.radioEmail).performClick();
        assertTrue(visible(R.id.emailArea));
        assertFalse(visible(R.id.phoneArea));
    }

    @Test
    public void screenASearchesDriversOnlyWhenOnlyDriversAllowed() throws Exception {
        startStub();
        // Transfers to riders are off and to drivers on, so no recipient-kind choice shows and an
        // email search finds a driver.
        launch(Screen.A, "No", "Yes");
        assertFalse(visible(R.id.llSelectUserArea));
        submit(Screen.A.searchBoxId, "dana@example.com");
        assertEquals("Dana Driver", text(R.id.etNameBox));
    }

    @Test
    public void screenASearchFieldErrors() throws Exception {
        open(Screen.A);
        submit(Screen.A.searchBoxId, "");
        assertEquals("Required", error(R.id.emailBox));
        submit(Screen.A.searchBoxId, "not-an-email");
        assertEquals("Please enter a valid email.", error(R.id.emailBox));
        // The email and phone stored in the signed-in profile count as the member's own.
        submit(Screen.A.searchBoxId, Screen.A.email);
        assertEquals("You can not transfer money to your own email.", error(R.id.emailBox));

        view(R.id.radioPhone).performClick();
        submit(R.id.phoneBox, "55");
        assertEquals("Invalid phone number", error(R.id.phoneBox));
        submit(R.id.phoneBox, Screen.A.phone);
        assertEquals("You can not transfer money to your own phone number.", error(R.id.phoneBox));
        assertFalse(visible(R.id.cvDetailUserArea));
        // No search error gets past the search step, and no verification code appears in the
        // stub's output.
        assertNull(lastCode());
    }

    @Test
    public void walletIdSearchFieldErrors() throws Exception {
        for (Screen screen : new Screen[]{Screen.B, Screen.C}) {
            // Stops the previous pass's stub, since open starts a new one on the same port and
            // @After stops only the last.
            stopStub();
            open(screen);
            submit(screen.searchBoxId, "");
            assertEquals("Required", error(R.id.searchBox));
            submit(screen.searchBoxId, "WR 1012");
            assertEquals("Spaces are not allowed.", error(R.id.searchBox));
            // A lowercase form of the member's own ID WD2021 still counts as the own wallet.
            submit(screen.searchBoxId, "wd2021");
            assertEquals("You can not transfer money to your own wallet.", error(R.id.searchBox));
            assertFalse(visible(R.id.cvDetailUserArea));
        }
    }
}
