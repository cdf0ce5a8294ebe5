/*
 * Runs the calculator under Robolectric with a fresh activity per test, presses labelled controls
 * in order and checks resultView, stepsView, bitsView and the latest toast. Controls are found
 * with Launch.find. press refuses a disabled control, so a test that taps a digit outside the
 * current base fails instead of clicking it. The cases cover base and word size, precedence,
 * errors, unary operations, random fill, formatting and settings kept across a restart.
 */
package com.sydanor.hackerscalculatorlite;

import android.support.v7.widget.AppCompatButton;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Each test starts the activity, taps its controls by their labels and reads the screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so the last test can pause, stop and destroy the same activity it set up.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Button control(String label) {
        Button control = Launch.find(activity.findViewById(android.R.id.content), label);
        assertNotNull(label, control);
        return control;
    }

    /** Taps each control in turn; like a finger, it cannot tap a disabled one. */
    private void press(String labels) {
        // Labels are split on single spaces, so two spaces in a row give an empty label that find
        // cannot match, and control then fails.
        for (String label : labels.split(" ")) {
            Button control = control(label);
            assertTrue(label + " is enabled", control.isEnabled());
            control.performClick();
        }
    }

    private String result() {
        return activity.resultView.getText().toString();
    }

    @Test
    public void startsWithCalligraphyAndAppCompat() {
        assertTrue(activity.getBaseContext() instanceof CalligraphyContextWrapper);
        assertTrue(control("=") instanceof AppCompatButton);
        assertEquals("0", result());
    }

    @Test
    public void digitsAppendAndADigitPastTheWordIsIgnored() {
        press("1 2");
        assertEquals("12", result());
        // After AC, in HEX and BYTE, FF already fills the 8 bits; a third F would make 0xFFF, so
        // it is dropped and FF stays.
        press("AC HEX BYTE F F F");
        assertEquals("FF", result());
    }

    @Test
    public void baseConvertsTheDisplayAndDisablesDigitsOutsideIt() {
        press("2 5 5 HEX");
        // 255 is 0xFF, octal 377 and binary 11111111; switching base changes only how the same
        // value is shown.
        assertEquals("FF", result());
        press("OCT");
        assertEquals("377", result());
        assertFalse(control("8").isEnabled());
        assertEquals(0.333f, control("8").getAlpha(), 0.001f);
        assertTrue(control("7").isEnabled());
        press("BIN");
        assertEquals("11111111", result());
        assertFalse(control("2").isEnabled());
        press("HEX");
        assertTrue(control("F").isEnabled());
        assertEquals(1f, control("F").getAlpha(), 0f);
    }

    @Test
    public void wordSizeMasksTheDisplay() {
        press("HEX 1 2 3 4 BYTE");
        // 0x1234 cut to one byte keeps its low 8 bits, 0x34.
        assertEquals("34", result());
    }

    @Test
    public void operatorsFollowThePrecedenceAndShowTheExpression() {
        press("2 + 3 * 4");
        // Before =, the expression line holds only operands already followed by an operator, so
        // the 4 being typed is not shown yet; 2 + 3 * 4 = 2 + 12 = 14.
        assertEquals("2 + 3 * ", activity.stepsView.getText().toString());
        press("=");
        assertEquals("= 2 + 3 * 4", activity.stepsView.getText().toString());
        assertEquals("14", result());
        // Equal operators run left to right, and + binds tighter than <<.
        press("AC 8 - 2 - 1 =");
        // (8 - 2) - 1 = 5, where right to left would give 8 - (2 - 1) = 7; (1 + 1) << 2 = 8, where
        // the other binding would give 1 + 4 = 5.
        assertEquals("5", result());
        press("AC 1 + 1 << 2 =");
        assertEquals("8", result());
        // AND before OR before XOR: 6 ^ 3 | 5 & 4 = 6 ^ (3 | 4) = 1.
        press("AC 6 ^ 3 | 5 & 4 =");
        assertEquals("1", result());
    }

    @Test
    public void anOperatorPressedTwiceReplacesTheFirst() {
        press("7 + - 2 =");
        assertEquals("5", result());
    }

    @Test
    public void anOperatorAfterEqualsTakesTheResult() {
        // The 6 shows that 5 + = leaves 5, not 5 + 5, and that the next + takes that 5 as its left
        // operand.
        press("5 + = + 1 =");
        assertEquals("6", result());
    }

    @Test
    public void errorsShowTheirMessageAndReset() {
        String[] operations = {"/ 0", "% 0", "<< 6 5", ">> 6 5"};
        int[] messages = {R.string.err_div_zero, R.string.err_mod_zero, R.string.err_shl_over, R.string.err_shr_over};
        for (int i = 0; i < operations.length; i++) {
            // With / and % at the level of *, the first two cases fail on 7 / 0 and 7 % 0; with
            // shifts looser than +, the last two shift 9 + 7 = 16 by 65 bits.
            press("9 + 1 * 7 " + operations[i] + " =");
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertEquals("0", result());
            assertEquals("", activity.stepsView.getText().toString());
            press("3 + 4 =");
            assertEquals("7", result());
            press("AC");
        }
        // A shift by 64 is accepted and pushes every bit out, giving 0, while the shifts by 65
        // above were errors.
        press("1 << 6 4 =");
        assertEquals("0", result());
    }

    @Test
    public void negNotAndRotationsStayWithinTheWord() {
        // Signed is checked at start, so this press turns it off; in one byte -1 reads as 255
        // unsigned, and NOT 255 is 0.
        press("BYTE Signed 1 NEG");
        assertEquals("255", result());
        press("NOT");
        assertEquals("0", result());
        // 129 is 1000 0001; rotating left moves the top bit to the bottom, giving 0000 0011 = 3,
        // and ROR turns it back.
        press("1 2 9 ROL");
        assertEquals("3", result());
        press("ROR");
        assertEquals("129", result());
    }

    @Test
    public void randomValuesFillTheWordAndNoMore() {
        press("HEX BYTE");
        for (int i = 0; i < 20; i++) {
            press("RAND");
            assertTrue(result(), result().length() <= 2);
        }
        press("QWORD");
        boolean topByteUsed = false;
        for (int i = 0; i < 20; i++) {
            press("RAND");
            // More than 14 hex digits means a non-zero digit in the top byte of the 64-bit word,
            // so the random value reaches the whole QWORD.
            topByteUsed |= result().length() > 14;
        }
        assertTrue(topByteUsed);
    }

    @Test
    public void clearAndBackspace() {
        press("1 2 3 DEL");
        assertEquals("12", result());
        press("+ 4 AC");
        assertEquals("0", result());
        assertEquals("", activity.stepsView.getText().toString());
    }

    @Test
    public void backspaceToZeroLeavesTheCalculatorWorking() {
        // Deleting the only digit leaves 0, and deleting the 5 of -5 leaves 0 rather than a lone
        // minus; both times + 3 = still gives 3.
        press("5 DEL");
        assertEquals("0", result());
        press("+ 3 =");
        assertEquals("3", result());
        press("AC 5 NEG");
        assertEquals("-5", result());
        press("DEL");
        assertEquals("0", result());
        press("+ 3 =");
        assertEquals("3", result());
    }

    @Test
    public void signedViewShowsTwosComplementInDecimalOnly() {
        press("BYTE 3 - 5 =");
        assertEquals("-2", result());
        press("HEX");
        assertEquals("FE", result());
        press("DEC Signed");
        assertEquals("254", result());
        press("Signed");
        assertEquals("-2", result());
    }

    /** A German device would group with dots; the display must still read back. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void separatorsGroupDigitsAndShrinkTheText() {
        // Grouping uses commas even under the German locale set by Config; 1234567 is 0x12D687,
        // grouped in fours from the right as 12 D687.
        press("Separators 1 2 3 4 5 6 7");
        assertEquals("1,234,567", result());
        // Text size in pixels divided by scaledDensity gives sp; with separators on, the
        // seven-digit result is drawn at 18sp.
        assertEquals(18f, activity.resultView.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        press("HEX");
        assertEquals("12 D687", result());
        press("1 2");
        assertEquals("12D6 8712", result());
    }

    @Test
    public void bitPatternFollowsTheWord() {
        press("BYTE 5");
        assertEquals("0000 0101", activity.bitsView.getText().toString());
        press("QWORD NEG");
        // -5 in 64 bits is all ones ending in 1011, shown as two lines of 32 bits with a wider gap
        // between the 16-bit halves.
        assertEquals("1111 1111 1111 1111    1111 1111 1111 1111\n"
                + "1111 1111 1111 1111    1111 1111 1111 1011", activity.bitsView.getText().toString());
    }

    @Test
    public void signedAndSeparatorsAreKeptAcrossPauseAndResume() {
        press("Signed Separators");
        // A new activity is built after the old one is destroyed, so the checkbox states can only
        // come from what the first one saved; Signed starts checked, so one press leaves it off.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.signedBox.isChecked());
        assertTrue(activity.separatorsBox.isChecked());
    }
}
