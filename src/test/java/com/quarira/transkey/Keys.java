/*
 * Test helper that finds keypad buttons in a view tree by their label and clicks them.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/** Presses the keypad's keys by the text on them, as a user would. */
public final class Keys {
    private Keys() {
    }

    /**
     * Clicks the keys in the given order. A label with no button fails the test at that point,
     * after the earlier keys have already been pressed.
     */
    public static void press(View root, String... labels) {
        for (String label : labels) {
            Button key = find(root, label);
            assertNotNull("no key " + label, key);
            key.performClick();
        }
    }

    /**
     * Depth-first search in child order that returns the first Button whose text equals label, or
     * null when there is none.
     */
    public static Button find(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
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
