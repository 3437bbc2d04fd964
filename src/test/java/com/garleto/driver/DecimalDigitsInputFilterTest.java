/*
 * Drives a real EditText under Robolectric and checks that a two-digit filter refuses the edits
 * leaving three or more digits after the point and lets the others through.
 */
package com.garleto.driver;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import com.general.files.DecimalDigitsInputFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecimalDigitsInputFilterTest {

    @Test
    public void keepsAtMostTwoDigitsAfterThePoint() {
        EditText box = new EditText(RuntimeEnvironment.getApplication());
        box.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        box.append("1234.5");
        box.append("6");
        assertEquals("1234.56", box.getText().toString());
        box.append("7");
        assertEquals("1234.56", box.getText().toString());
        box.getText().insert(0, "9");
        assertEquals("91234.56", box.getText().toString());
        // Deleting the point at index 5 lifts the limit, so the 8 added after the last digit is
        // kept.
        box.getText().delete(5, 6);
        box.getText().insert(7, "8");
        assertEquals("91234568", box.getText().toString());
        // A point at index 2 would leave six digits after it, so the insert is refused.
        box.getText().insert(2, ".");
        assertEquals("91234568", box.getText().toString());
    }
}
