/*
 * Each label from the press property is matched by find, a depth-first walk of the content view
 * that MainActivityTest also uses, and is clicked only when enabled; afterwards the activity's own
 * views are read directly and printed.
 */
package com.sydanor.hackerscalculatorlite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, with Robolectric as the host: launches MainActivity, presses the controls whose
 * labels are given in -Dpress, in order, as a tap would, and prints what the screen then shows.
 * Not a test: `mvn test` leaves it out, `mvn -q test -Dtest=Launch -Dpress="7 + 5 ="` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // controls are laid out before any press.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);

        // Without -Dpress the trimmed empty text splits into one empty label, which is reported as
        // an unlabelled control rather than skipped.
        for (String label : System.getProperty("press", "").trim().split("\\s+")) {
            Button control = label.isEmpty() ? null : find(root, label);
            if (control == null) {
                System.out.println("no control is labelled \"" + label + "\"");
            } else if (!control.isEnabled()) {
                System.out.println(label + " is disabled: not pressed");
            } else {
                control.performClick();
            }
        }
        System.out.println("expression: " + activity.stepsView.getText());
        System.out.println("result:     " + activity.resultView.getText());
        // Continuation lines of the bit pattern are indented by 12 spaces, the width of the
        // printed labels, so they line up under the first line.
        System.out.println("bits:       " + activity.bitsView.getText().toString().replace("\n", "\n            "));
        System.out.println("toast:      " + ShadowToast.getTextOfLatestToast());
    }

    /** Buttons, radio buttons and checkboxes are all Buttons, found by the text they show. */
    static Button find(View view, String label) {
        // Pre-order and depth-first: a view is checked before its children, and the first exact,
        // case-sensitive text match wins, so of two controls with the same label the earlier in
        // the tree is returned.
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
