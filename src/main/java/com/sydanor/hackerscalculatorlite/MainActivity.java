/*
 * Implements a programmer's calculator screen that works on integers of a chosen width (8, 16, 32
 * or 64 bits) and shows them in binary, octal, decimal or hexadecimal. The result TextView is the
 * only store of the current value. Handlers read it back through getDisplayText and parseValue,
 * change it, and write it with showResult, which also redraws the bit view from that same text.
 * Operator presses push the shown value onto parallel stack arrays, and the equals handler folds
 * that stack by precedence, masking each result to the word size as an unsigned two's-complement
 * pattern. Base and word-size changes must read the display before updating the mode fields,
 * because parsing depends on them. The signed and separators check boxes are saved to shared
 * preferences on pause and restored on resume.
 */
package com.sydanor.hackerscalculatorlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("ALL")
public class MainActivity extends AppCompatActivity {

     /**
      * The declaration order matters: onBtnOperation maps a button tag index onto this order, and
      * buildExpression binary-searches an array listed in it, which only works while the array
      * stays sorted by ordinal.
      */
     private enum Operation {ADD, SUB, MUL, DIV, MOD, AND, OR, XOR, SHL, SHR}

    private enum Base {BIN, OCT, DEC, HEX}

    private enum WordSize {BYTE, WORD, DWORD, QWORD}

    public Button[] hexButtons = new Button[14]; // 2 - F
    public Button[] decButtons = new Button[8]; // 2 - 9
    public Button[] octButtons = new Button[6]; // 2 - 7
    public TextView bitsView;
    public TextView stepsView;
    public TextView resultView;
    public CheckBox signedBox;
    public CheckBox separatorsBox;
    private final int maxSteps = 64;
    private Base base = Base.DEC;
    private WordSize wordSize = WordSize.QWORD;
    /**
     * Parallel stack arrays filled from index 0 up to stackTop. operations[i] is the operator
     * typed after operands[i]. operandBases and operandSigned record how each operand was shown,
     * so the expression text can print it the same way later.
     */
    private Operation[] operations = new Operation[maxSteps];
    private BigInteger[] operands = new BigInteger[maxSteps];
    private Base[] operandBases = new Base[maxSteps];
    private boolean[] operandSigned = new boolean[maxSteps];
    /**
     * -1 means the stack is empty; otherwise it is the index of the last pushed operand.
     */
    private int stackTop = -1;
    /**
     * True when the next operator press should push the displayed value as a new operand. False
     * right after a push, so a second operator press only swaps the pending operator.
     */
    private boolean freshInput = true;
    /**
     * Set by applyOperation on a rejected operation and checked by onBtnEquals, which then resets
     * everything.
     */
    private boolean error = false;

    /**
     * A lower number binds tighter and is evaluated first: MUL/DIV/MOD 0, ADD/SUB 1, shifts 2, AND
     * 3, OR 4, XOR 5. onBtnEquals relies on 0 being the smallest possible value to stop its search
     * early.
     */
    private int precedence(Operation operation) {
        int result = -1;

        switch (operation) {
            case MUL:
            case DIV:
            case MOD:
                result = 0;
                break;
            case ADD:
            case SUB:
                result = 1;
                break;
            case SHL:
            case SHR:
                result = 2;
                break;
            case AND:
                result = 3;
                break;
            case OR:
                result = 4;
                break;
            case XOR:
                result = 5;
                break;
        }

        return result;
    }

    private String toBaseString(BigInteger value) {
        String result = "";

        switch (base) {
            case BIN:
                result = value.toString(2);
                break;
            case OCT:
                result = value.toString(8);
                break;
            case DEC:
                result = value.toString(10);
                break;
            case HEX:
                result = value.toString(16).toUpperCase();
                break;
        }

        return result;
    }

    /**
     * Returns the result reduced to the current word size as an unsigned bit pattern. On a zero
     * divisor or modulus, or a shift count above 64, it shows a toast, sets error and returns zero
     * for the caller to discard.
     */
    private BigInteger applyOperation(Operation operation, BigInteger leftOperand, BigInteger rightOperand) {
        BigInteger result = BigInteger.ZERO;
        BigInteger andMask = BigInteger.ZERO;

        switch (operation) {
            case ADD:
                result = leftOperand.add(rightOperand);
                break;
            case SUB:
                result = leftOperand.subtract(rightOperand);
                break;
            case MUL:
                result = leftOperand.multiply(rightOperand);
                break;
            case DIV:
                if (rightOperand.equals(BigInteger.ZERO)) {
                    Toast.makeText(this, getString(R.string.err_div_zero), Toast.LENGTH_SHORT).show();
                    error = true;

                    return result;
                } else {
                    result = leftOperand.divide(rightOperand);
                }
                break;
            case MOD:
                if (rightOperand.equals(BigInteger.ZERO)) {
                    Toast.makeText(this, getString(R.string.err_mod_zero), Toast.LENGTH_SHORT).show();
                    error = true;

                    return result;
                } else {
                    result = leftOperand.mod(rightOperand);
                }
                break;
            case AND:
                result = leftOperand.and(rightOperand);
                break;
            case OR:
                result = leftOperand.or(rightOperand);
                break;
            case XOR:
                result = leftOperand.xor(rightOperand);
                break;
            case SHL:
                // A count of exactly 64 is still accepted. byteValue then yields 64, and under
                // QWORD 1 << 64 masks down to 0.
                if (rightOperand.compareTo(new BigInteger("64")) > 0) {
                    Toast.makeText(this, getString(R.string.err_shl_over), Toast.LENGTH_SHORT).show();
                    error = true;

                    return result;
                } else {
                    result = leftOperand.shiftLeft(rightOperand.byteValue());
                }
                break;
            case SHR:
                if (rightOperand.compareTo(new BigInteger("64")) > 0) {
                    Toast.makeText(this, getString(R.string.err_shr_over), Toast.LENGTH_SHORT).show();
                    error = true;

                    return result;
                } else {
                    result = leftOperand.shiftRight(rightOperand.byteValue());
                }
                break;
        }

        switch (wordSize) {
            case BYTE:
                andMask = new BigInteger("FF", 16);
                break;
            case WORD:
                andMask = new BigInteger("FFFF", 16);
                break;
            case DWORD:
                andMask = new BigInteger("FFFFFFFF", 16);
                break;
            case QWORD:
                andMask = new BigInteger("FFFFFFFFFFFFFFFF", 16);
                break;
        }

        // Negative results wrap into the word's range. Example under BYTE: 3 - 5 = -2, and -2 +
        // 255 + 1 = 254 (0xFE). The AND below then drops overflow bits, so 200 + 100 = 300 becomes
        // 300 & 0xFF = 44.
        if (result.compareTo(BigInteger.ZERO) < 0) {
            result = result.add(andMask).add(BigInteger.ONE);
        }
        result = result.and(andMask);

        return result;
    }

    /**
     * Parses display text in the current base. A leading minus sign, which the signed decimal view
     * produces, gives a negative number. That number is mapped to its two's-complement pattern for
     * the word, so -2 under BYTE becomes 254.
     */
    private BigInteger parseValue(String value) {
        BigInteger result = null;

        switch (base) {
            case BIN:
                result = new BigInteger(value, 2);
                break;
            case OCT:
                result = new BigInteger(value, 8);
                break;
            case DEC:
                result = new BigInteger(value, 10);
                break;
            case HEX:
                result = new BigInteger(value, 16);
                break;
        }


        if (result.compareTo(BigInteger.ZERO) < 0) {
            BigInteger andMask = BigInteger.ZERO;

            switch (wordSize) {
                case BYTE:
                    andMask = new BigInteger("FF", 16);
                    break;
                case WORD:
                    andMask = new BigInteger("FFFF", 16);
                    break;
                case DWORD:
                    andMask = new BigInteger("FFFFFFFF", 16);
                    break;
                case QWORD:
                    andMask = new BigInteger("FFFFFFFFFFFFFFFF", 16);
                    break;
            }

            result = result.add(andMask).add(BigInteger.ONE).and(andMask);
        }

        return result;
    }

    /**
     * The value is read before wordSize changes because parseValue's handling of a negative
     * display depends on the old width. A signed "-2" under BYTE would otherwise read as 65534
     * after switching to WORD.
     */
    private void setWordSize(WordSize newWordSize) {
        BigInteger value = getDisplayValue();

        wordSize = newWordSize;
        updateTextSize();

        // Narrowing keeps only the low bits, so 0x1234 becomes 0x34 under BYTE. QWORD needs no
        // mask here.
        switch (wordSize) {
            case BYTE:
                value = value.and(new BigInteger("FF", 16));
                break;
            case WORD:
                value = value.and(new BigInteger("FFFF", 16));
                break;
            case DWORD:
                value = value.and(new BigInteger("FFFFFFFF", 16));
                break;
            default:
                break;
        }

        showResult(value);
    }

    @SuppressWarnings("deprecation")
    private void setBase(Base newBase) {
        BigInteger value = getDisplayValue();
        int i;

        base = newBase;

        updateTextSize();
        showResult(value);

        // All 2–F buttons are disabled first, then only the range valid for the new base is
        // re-enabled. 0 and 1 are not in these arrays and stay usable in every base, while BIN
        // enables nothing here.
        for (i = 0; i < hexButtons.length; i++) {
            hexButtons[i].setEnabled(false);
            hexButtons[i].setAlpha(0.333333f);
        }

        switch (base) {
            case BIN:
                break;
            case OCT:
                for (i = 0; i < octButtons.length; i++) {
                    octButtons[i].setEnabled(true);
                    octButtons[i].setAlpha(1);
                }
                break;
            case DEC:
                for (i = 0; i < decButtons.length; i++) {
                    decButtons[i].setEnabled(true);
                    decButtons[i].setAlpha(1);
                }
                break;
            case HEX:
                for (i = 0; i < hexButtons.length; i++) {
                    hexButtons[i].setEnabled(true);
                    hexButtons[i].setAlpha(1);
                }
                break;
        }
    }

    /**
     * Pads to exactly the word width by keeping the last width-many characters of zeros plus the
     * input. Under BYTE, "101" becomes "00000101". A longer input keeps only its low bits.
     */
    private String padZeros(String binaryNumber) {
        String result;

        String zeros = "";
        switch (wordSize) {
            case BYTE:
                zeros = "00000000";
                break;
            case WORD:
                zeros = "0000000000000000";
                break;
            case DWORD:
                zeros = "00000000000000000000000000000000";
                break;
            case QWORD:
                zeros = "0000000000000000000000000000000000000000000000000000000000000000";
                break;
        }

        result = (zeros + binaryNumber).substring(binaryNumber.length());

        return result;
    }

    /**
     * Renders a word-sized value into the result view in the current base, then calls refreshBits.
     * That call parses the text just written, so showBits always mirrors what the display shows.
     */
    private void showResult(BigInteger result) {
        String stringResult = toBaseString(result);
        int leadingLength = 0;
        String leadingDigits;
        String groupedDigits;

        // In signed decimal mode the top bit of the word marks a negative value. Example under
        // BYTE: 254 >> 7 = 1, so the shown value is -(256 - 254) = -2.
        if (isSignedChecked() && base == Base.DEC) {
            boolean signed = false;
            BigInteger mask = BigInteger.ZERO;

            switch (wordSize) {
                case BYTE:
                    mask = new BigInteger("FF", 16);
                    signed = result.shiftRight(7).equals(BigInteger.ONE);
                    break;
                case WORD:
                    mask = new BigInteger("FFFF", 16);
                    signed = result.shiftRight(15).equals(BigInteger.ONE);
                    break;
                case DWORD:
                    mask = new BigInteger("FFFFFFFF", 16);
                    signed = result.shiftRight(31).equals(BigInteger.ONE);
                    break;
                case QWORD:
                    mask = new BigInteger("FFFFFFFFFFFFFFFF", 16);
                    signed = result.shiftRight(63).equals(BigInteger.ONE);
                    break;
            }
            if (signed) {
                result = mask.add(BigInteger.ONE).subtract(result).negate();
                stringResult = toBaseString(result);
            }
        }

        if (isSeparatorsChecked()) {
            if (base == Base.DEC) {
                // getDisplayText removes only commas and spaces, so the grouping is fixed to commas
                // whatever the device's locale for the display to parse back.
                stringResult = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(result);
            } else {
                // Groups non-decimal digits in fours from the right. Hex "12345" splits into "1"
                // and "2345" and becomes "1 2345". With no leading remainder, "12345678" becomes
                // "1234 5678", because the space that the regex puts before the first group is cut
                // off.
                leadingLength = stringResult.length() % 4;
                leadingDigits = stringResult.substring(0, leadingLength);
                groupedDigits = stringResult.substring(leadingLength).replaceAll("(.{4})", " $1").substring((leadingDigits.length() == 0) ? 1 : 0);
                stringResult = leadingDigits + groupedDigits;
            }
        }

        resultView.setText(stringResult);
        refreshBits();
    }

    /**
     * Shows the value as a zero-padded bit string, with four-bit nibbles separated by single
     * spaces.
     */
    private void showBits(BigInteger result) {
        String binaryString = result.toString(2);
        binaryString = padZeros(binaryString);

        if (wordSize != WordSize.BYTE) {
            // Each 16-bit run is prefixed with four spaces and the first prefix is removed. WORD
            // gives 19 characters, DWORD 42 and QWORD 88.
            binaryString = binaryString.replaceAll("(.{4})(.{4})(.{4})(.{4})", "    $1 $2 $3 $4");
            binaryString = binaryString.substring(4);
        } else {
            binaryString = binaryString.replaceAll("(.{4})(.{4})", "$1 $2");

        }
        //break long bit strings onto a second line
        if (binaryString.length() > 42) {
            // Characters 42 to 45 are exactly the four-space gap after the second 16-bit run, so a
            // QWORD splits into two lines of 32 bits each.
            binaryString = new StringBuilder(binaryString).delete(42, 46).insert(42, "\n").toString();
        }
        bitsView.setText(binaryString);
    }

    /**
     * Chooses a font size so long renderings fit: 32- and 64-bit binary is smallest, separated
     * octal or decimal is reduced, and the rest use the larger sizes.
     */
    private void updateTextSize() {

        if (base == Base.BIN && (wordSize == WordSize.DWORD || wordSize == WordSize.QWORD)) {
            resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        } else if (isSeparatorsChecked() && base != Base.HEX) {
            if (base == Base.DEC) {
                resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        } else if (base == Base.OCT) {
            resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else {
            resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
    }

    private BigInteger getDisplayValue() {
        return parseValue(getDisplayText());
    }

    /**
     * Strips the grouping commas and spaces added by showResult, so the text can be parsed back in
     * the current base.
     */
    private String getDisplayText() {
        String stringValue = resultView.getText().toString();
        stringValue = stringValue.replaceAll("[, ]", "");
        return stringValue;
    }

    /**
     * Used when a check box changes. Re-parsing the current text and redrawing it switches, for
     * example, a signed "-2" in BYTE to "254" and back.
     */
    private void refreshDisplay() {
        updateTextSize();
        showResult(getDisplayValue());
    }

    private void refreshBits() {
        showBits(getDisplayValue());
    }

    /**
     * Writes the full expression ending with the display value, in that value's base prefix, and a
     * leading "= ". onBtnEquals calls it before folding, since folding empties the stack.
     */
    private void showExpression() {
        String expressionText = "= " + buildExpression();
        BigInteger value = getDisplayValue();

        switch (base) {
            case BIN:
                expressionText += "0b" + value.toString(2);
                break;
            case OCT:
                expressionText += "0o" + value.toString(8);
                break;
            case DEC:
                // Only the current signed check box is consulted here, while buildExpression uses
                // the flag recorded with each operand.
                if (isSignedChecked()) {
                    BigInteger mask = BigInteger.ZERO;
                    boolean signed = false;
                    switch (wordSize) {
                        case BYTE:
                            mask = new BigInteger("FF", 16);
                            signed = value.shiftRight(7).equals(BigInteger.ONE);
                            break;
                        case WORD:
                            mask = new BigInteger("FFFF", 16);
                            signed = value.shiftRight(15).equals(BigInteger.ONE);
                            break;
                        case DWORD:
                            mask = new BigInteger("FFFFFFFF", 16);
                            signed = value.shiftRight(31).equals(BigInteger.ONE);
                            break;
                        case QWORD:
                            mask = new BigInteger("FFFFFFFFFFFFFFFF", 16);
                            signed = value.shiftRight(63).equals(BigInteger.ONE);
                            break;
                    }
                    if (signed) {
                        value = mask.add(BigInteger.ONE).subtract(value).negate();
                    }
                    expressionText += value.toString(10);
                } else {
                    expressionText += value.toString(10);
                }
                break;
            case HEX:
                expressionText += "0x" + value.toString(16).toUpperCase();
                break;
        }

        stepsView.setText(expressionText);
    }

    private void showSteps() {
        stepsView.setText(buildExpression());
    }

    /**
     * Builds text such as "0x1F + 3 * " from the stack. Each operand is followed by its operator,
     * so the text always ends with the pending operator. Signed decimals are read using the
     * current word size.
     */
    private String buildExpression() {
        int i;
        String expressionText = "";
        String operationTexts[] = new String[]{"+", "-", "*", "/", "%", "&", "|", "^", "<<", ">>"};
        Operation[] operations = new Operation[]{Operation.ADD, Operation.SUB, Operation.MUL, Operation.DIV, Operation.MOD, Operation.AND, Operation.OR, Operation.XOR, Operation.SHL, Operation.SHR};

        if (stackTop != -1) {
            for (i = 0; i <= stackTop; i++) {
                switch (operandBases[i]) {
                    case BIN:
                        expressionText += "0b" + this.operands[i].toString(2);
                        break;
                    case OCT:
                        expressionText += "0o" + this.operands[i].toString(8);
                        break;
                    case DEC:
                        if (operandSigned[i]) {
                            BigInteger operand = this.operands[i];
                            BigInteger mask = BigInteger.ZERO;
                            boolean signed = false;
                            switch (wordSize) {
                                case BYTE:
                                    mask = new BigInteger("FF", 16);
                                    signed = operand.shiftRight(7).equals(BigInteger.ONE);
                                    break;
                                case WORD:
                                    mask = new BigInteger("FFFF", 16);
                                    signed = operand.shiftRight(15).equals(BigInteger.ONE);
                                    break;
                                case DWORD:
                                    mask = new BigInteger("FFFFFFFF", 16);
                                    signed = operand.shiftRight(31).equals(BigInteger.ONE);
                                    break;
                                case QWORD:
                                    mask = new BigInteger("FFFFFFFFFFFFFFFF", 16);
                                    signed = operand.shiftRight(63).equals(BigInteger.ONE);
                                    break;
                            }
                            if (signed) {
                                operand = mask.add(BigInteger.ONE).subtract(operand).negate();
                            }
                            expressionText += operand.toString(10);
                        } else {
                            expressionText += this.operands[i].toString(10);
                        }
                        break;
                    case HEX:
                        expressionText += "0x" + this.operands[i].toString(16).toUpperCase();
                        break;
                }
                // Arrays.binarySearch works on the enum array because it is listed in ordinal
                // order, which is how enums compare. The index found also selects the matching
                // symbol in operationTexts.
                expressionText += " " + operationTexts[Arrays.binarySearch(operations, this.operations[i])] + " ";
            }
        }
        return expressionText;
    }

    /**
     * Setting stackTop to -1 is enough to empty the stack. Old array entries are overwritten on
     * the next push.
     */
    private void reset() {
        stepsView.setText("");
        freshInput = true;
        error = false;
        stackTop = -1;
        showResult(BigInteger.ZERO);
    }

    private boolean isSeparatorsChecked() {
        return separatorsBox.isChecked();
    }

    private boolean isSignedChecked() {
        return signedBox.isChecked();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @SuppressWarnings("UnusedParameters")
    public void onBtnAllCancel(View v) {
        reset();
    }

    @SuppressWarnings("UnusedParameters")
    public void onBtnBackspace(View v) {

        String text = getDisplayText();

        // With one digit left, a sign aside, the display becomes zero, as after a reset; otherwise
        // the last character is dropped and the rest parsed in the current base.
        if (text.replace("-", "").length() == 1) {
            freshInput = true;
            showResult(BigInteger.ZERO);
        } else {
            // Example: "-12" drops to "-1", which parseValue maps to the word's all-ones pattern.
            // In signed decimal mode it is shown again as -1.
            showResult(parseValue(text.substring(0, text.length() - 1)));
        }
    }

    /**
     * The button tag holds an index 0–15 into the digit string. The digit is appended to the
     * display and parsed in the current base. The new value is kept only if it fits the word:
     * under BYTE decimal, "25" plus "6" gives 256 and the press is ignored. Leading zeros vanish
     * on redraw because the value is re-rendered.
     */
    public void onBtnDigit(View v) {
        BigInteger result;
        BigInteger maxValue;
        String digits = "0123456789ABCDEF";
        int index = Integer.parseInt(v.getTag().toString());

        char digit = digits.charAt(index);
        result = parseValue(getDisplayText() + Character.toString(digit));

        switch (wordSize) {
            case BYTE:
                maxValue = new BigInteger("FF", 16);
                // compareTo returning less than 1 means the value is at most the maximum.
                if (result.compareTo(maxValue) < 1) {
                    showResult(result);
                }
                break;
            case WORD:
                maxValue = new BigInteger("FFFF", 16);
                if (result.compareTo(maxValue) < 1) {
                    showResult(result);
                }
                break;
            case DWORD:
                maxValue = new BigInteger("FFFFFFFF", 16);
                if (result.compareTo(maxValue) < 1) {
                    showResult(result);
                }
                break;
            case QWORD:
                maxValue = new BigInteger("FFFFFFFFFFFFFFFF", 16);
                if (result.compareTo(maxValue) < 1) {
                    showResult(result);
                }
                break;
        }

        // Set even when the digit was rejected, so the next operator press pushes whatever is
        // displayed.
        freshInput = true;
    }

    /**
     * Folds the stack plus the displayed value into one result, taking the leftmost operation with
     * the smallest precedence value each time. Example "2 + 3 * 4": MUL at index 1 is last, so it
     * takes the display 4 as its right operand, giving 12. Then ADD takes 2 and 12, giving 14.
     */
    @SuppressWarnings("UnusedParameters")
    public void onBtnEquals(View v) {
        int i;
        int j;
        int next = -1;
        boolean lastOperationIsPending;
        BigInteger intermediateResult;
        BigInteger rightOperand;
        BigInteger finalResult = BigInteger.ZERO;
        BigInteger leftOperand;
        int lowestPrecedence;

        if (stackTop != -1) {

            showExpression();
            intermediateResult = getDisplayValue();

            while (stackTop >= 0) {
                //Find the operation with the lowest precedence value
                lowestPrecedence = 999;
                for (j = 0; j <= stackTop; j++) {
                    int priority = precedence(operations[j]);
                    if (priority == 0) {
                        next = j;
                        break;
                    } else {
                        if (priority < lowestPrecedence) {
                            lowestPrecedence = priority;
                            next = j;
                        }
                    }
                }
                // When the chosen operation is the last on the stack, its right operand is the
                // running value that started as the display. Otherwise the right operand is the
                // next stacked operand.
                lastOperationIsPending = ((next + 1) > stackTop);
                leftOperand = operands[next];
                if (lastOperationIsPending) {
                    rightOperand = intermediateResult;
                } else {
                    rightOperand = operands[next + 1];
                }
                finalResult = applyOperation(operations[next], leftOperand, rightOperand);
                if (error) {
                    reset();
                    return;
                }
                if (lastOperationIsPending) {
                    intermediateResult = finalResult;
                } else {
                    // Example "2 * 3 + 4": MUL at index 0 stores 6 in operands[0]. The shift below
                    // moves ADD into operations[0], leaving "6 + display" for the next round.
                    operands[next] = finalResult;
                }
                //remove the evaluated entry from the stack
                if ((next + 1) <= stackTop) {
                    // operands[next] keeps the result, while operands[next + 1] is consumed. Its
                    // operator moves down into slot next, and every later pair shifts left by one.
                    operations[next] = operations[next + 1];

                    for (i = next + 1; i < stackTop; i++) {
                        operands[i] = operands[i + 1];
                        operations[i] = operations[i + 1];
                    }
                }
                stackTop--;
            }

            // Shows the last value computed. When the loop ends, that is the result of the final
            // remaining operation.
            showResult(finalResult);
            freshInput = true;
        }
    }

    /**
     * Two's-complement negation within the word: (mask + 1 - x) & mask. Under BYTE, 5 becomes 251
     * (0xFB), and 0 stays 0 because 256 & 0xFF = 0.
     */
    @SuppressWarnings("UnusedParameters")
    public void onBtnNEG(View v) {

        BigInteger result = getDisplayValue().negate();
        BigInteger andMask = BigInteger.ZERO;

        switch (wordSize) {
            case BYTE:
                andMask = new BigInteger("FF", 16);
                break;
            case WORD:
                andMask = new BigInteger("FFFF", 16);
                break;
            case DWORD:
                andMask = new BigInteger("FFFFFFFF", 16);
                break;
            case QWORD:
                andMask = new BigInteger("FFFFFFFFFFFFFFFF", 16);
                break;
        }

        result = result.add(andMask).add(BigInteger.ONE).and(andMask);

        showResult(result);
    }

    /**
     * Flips every bit of the word by XOR with the all-ones mask. Under BYTE, 0x0F becomes 0xF0.
     */
    @SuppressWarnings("UnusedParameters")
    public void onBtnNOT(View v) {

        BigInteger result = getDisplayValue();

        switch (wordSize) {
            case BYTE:
                result = result.xor(new BigInteger("FF", 16));
                break;
            case WORD:
                result = result.xor(new BigInteger("FFFF", 16));
                break;
            case DWORD:
                result = result.xor(new BigInteger("FFFFFFFF", 16));
                break;
            case QWORD:
                result = result.xor(new BigInteger("FFFFFFFFFFFFFFFF", 16));
                break;
        }

        showResult(result);
    }

    public void onBtnOperation(View v) {
        Operation[] operations = new Operation[]{Operation.ADD, Operation.SUB, Operation.MUL, Operation.DIV, Operation.MOD, Operation.AND, Operation.OR, Operation.XOR, Operation.SHL, Operation.SHR};
        // The tag indexes the local array, which follows the declaration order of Operation.
        int index = Integer.parseInt(v.getTag().toString());
        Operation operation = operations[index];

        // freshInput is true after a digit, a reset, = or a backspace to zero, so the displayed
        // value is pushed with its base and signed flag. Pressing another operator straight after
        // only replaces the pending operator. stackTop must stay below maxSteps, the capacity of
        // the stack arrays, so a value is not pushed onto a full stack.
        if (freshInput) {
            if (stackTop + 1 == maxSteps) {
                return;
            }
            stackTop++;
            this.operations[stackTop] = operation;
            operands[stackTop] = getDisplayValue();
            operandBases[stackTop] = base;
            operandSigned[stackTop] = isSignedChecked();
            // The display is cleared to zero, ready for the next operand.
            showResult(BigInteger.ZERO);
            freshInput = false;
        } else {

            this.operations[stackTop] = operation;
        }

        showSteps();
    }

    /**
     * Builds the value one random byte at a time. Byte i is placed at bit i*8, so the count of
     * bytes matches the word width. Math.random() * 256 truncates to 0–255.
     */
    @SuppressWarnings("UnusedParameters")
    public void onBtnRAND(View v) {
        BigInteger result = BigInteger.ZERO;
        int numberOfBytes = 0;
        BigInteger mask = BigInteger.ZERO;

        switch (wordSize) {
            case BYTE:
                numberOfBytes = 1;
                mask = new BigInteger("FF", 16);
                break;
            case WORD:
                numberOfBytes = 2;
                mask = new BigInteger("FFFF", 16);
                break;
            case DWORD:
                numberOfBytes = 4;
                mask = new BigInteger("FFFFFFFF", 16);
                break;
            case QWORD:
                numberOfBytes = 8;
                mask = new BigInteger("FFFFFFFFFFFFFFFF", 16);
                break;
        }
        int random;
        for (int i = 0; i < numberOfBytes; i++) {
            random = (int) (Math.random() * 256) & 0xff;
            result = result.add(BigInteger.valueOf(random).shiftLeft(i * 8));
        }
        result = result.and(mask);
        showResult(result);
    }

    /**
     * Rotates left inside the word width. The padded string's top bit moves to the bottom, so
     * under BYTE 10000001 (0x81) becomes 00000011 (3). Padding first makes sure the word's top
     * bit, even a zero, takes part.
     */
    @SuppressWarnings("UnusedParameters")
    public void onBtnROL(View v) {

        String displayedBinary = getDisplayValue().toString(2);
        BigInteger rotatedValue;

        displayedBinary = padZeros(displayedBinary);

        String temp = displayedBinary.substring(1);
        displayedBinary = temp + Character.toString(displayedBinary.charAt(0));
        rotatedValue = new BigInteger(displayedBinary, 2);
        showResult(rotatedValue);
    }

    /**
     * Rotates right inside the word width. The bottom bit moves to the top, so under BYTE 00000001
     * becomes 10000000 (0x80).
     */
    @SuppressWarnings("UnusedParameters")
    public void onBtnROR(View v) {
        String displayedBinary = getDisplayValue().toString(2);
        BigInteger rotatedValue;

        displayedBinary = padZeros(displayedBinary);

        String temp = displayedBinary.substring(0, displayedBinary.length() - 1);
        displayedBinary = Character.toString(displayedBinary.charAt(displayedBinary.length() - 1)) + temp;
        rotatedValue = new BigInteger(displayedBinary, 2);
        showResult(rotatedValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        int i;
        RadioButton rbBaseObjects[] = new RadioButton[4];
        Base[] bases = new Base[]{Base.BIN, Base.OCT, Base.DEC, Base.HEX};
        RadioButton rbWordObjects[] = new RadioButton[4];
        WordSize[] sizes = new WordSize[]{WordSize.BYTE, WordSize.WORD, WordSize.DWORD, WordSize.QWORD};

        bitsView = findViewById(R.id.tv_bitsview);
        stepsView = findViewById(R.id.tv_stepsview);
        resultView = findViewById(R.id.tv_result);
        signedBox = findViewById(R.id.cb_signed);
        separatorsBox = findViewById(R.id.cb_separators);

        signedBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDisplay();
            }
        });
        separatorsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDisplay();
            }
        });

        // Ordered 2 through F, so the first 6 IDs are the octal digits 2–7, the first 8 the
        // decimal digits 2–9, and all 14 the hex digits.
        int[] buttonIds = {
                R.id.btn_2,
                R.id.btn_3,
                R.id.btn_4,
                R.id.btn_5,
                R.id.btn_6,
                R.id.btn_7,
                R.id.btn_8,
                R.id.btn_9,
                R.id.btn_A,
                R.id.btn_B,
                R.id.btn_C,
                R.id.btn_D,
                R.id.btn_E,
                R.id.btn_F
        };

        for (i = 0; i < buttonIds.length; i++) {
            //Populate the per-base digit button arrays
            if (i < octButtons.length) {
                octButtons[i] = findViewById(buttonIds[i]);
            }
            if (i < decButtons.length) {
                decButtons[i] = findViewById(buttonIds[i]);
            }
            hexButtons[i] = findViewById(buttonIds[i]);
        }

        rbBaseObjects[0] = findViewById(R.id.rb_bin);
        rbBaseObjects[1] = findViewById(R.id.rb_oct);
        rbBaseObjects[2] = findViewById(R.id.rb_dec);
        rbBaseObjects[3] = findViewById(R.id.rb_hex);

        // Each listener captures its own index copy, so a radio button always maps to the base at
        // the same position in bases. The word-size buttons below follow the same pattern with
        // sizes.
        for (i = 0; i < rbBaseObjects.length; i++) {
            final int index = i;
            rbBaseObjects[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    setBase(bases[index]);
                }
            });
        }

        rbWordObjects[0] = findViewById(R.id.rb_byte);
        rbWordObjects[1] = findViewById(R.id.rb_word);
        rbWordObjects[2] = findViewById(R.id.rb_dword);
        rbWordObjects[3] = findViewById(R.id.rb_qword);

        for (i = 0; i < rbWordObjects.length; i++) {
            final int index = i;
            rbWordObjects[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setWordSize(sizes[index]);
                }
            });
        }

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        // The check box states go to a private preferences file. apply writes asynchronously, and
        // the keys must match those read in onResume.
        SharedPreferences prefs = getSharedPreferences("hackersCalc", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean("PREF_SIGNED", isSignedChecked());
        prefEditor.putBoolean("PREF_SEPERATORS", isSeparatorsChecked());
        prefEditor.apply();
        super.onPause();
    }

    @Override
    protected void onResume() {
        SharedPreferences prefs = getSharedPreferences("hackersCalc", MODE_PRIVATE);
        // Defaults on first run are signed on and separators off. setBase and setWordSize then
        // reapply the current mode fields, which enables the right digit buttons, sets the text
        // size and redraws the display and bit view.
        signedBox.setChecked(prefs.getBoolean("PREF_SIGNED", true));
        separatorsBox.setChecked(prefs.getBoolean("PREF_SEPERATORS", false));
        setBase(base);
        setWordSize(wordSize);
        super.onResume();
    }
}
