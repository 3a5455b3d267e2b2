/*
 * Lays out a 300 by 300 pattern grid, sends it touch events and records what its listener
 * receives: the pattern size after each added dot, the finished pattern and how many resets
 * happened. A move that passes a dot between the last dot and the touched one also adds that
 * middle dot. A dot already in the pattern is not added twice. A touch-down on no dot still clears
 * the old pattern, and a disabled grid refuses touches.
 */
package com.priretec.lockmodule.patternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The pattern grid as PatternAuthView listens to it: a dot per touch, the skipped middle dot joined in. */
@RunWith(RobolectricTestRunner.class)
public class PatternViewTest {
    private final List<Integer> feedback = new ArrayList<Integer>();
    private List<PatternCell> drawn;
    private int resets;

    private final PatternListener listener = new PatternListener() {
        @Override
        public void onPatternDrawn(List<PatternCell> pattern) {
            drawn = pattern;
        }

        @Override
        public void onReset() {
            resets++;
        }

        @Override
        public void onPatternFeedback(List<PatternCell> pattern) {
            feedback.add(pattern.size());
        }

        @Override
        public void onTimeout() {
        }
    };

    /**
     * Builds a single-pointer event at (x, y), hands it to onTouchEvent and recycles it even if
     * the view throws.
     */
    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        try {
            return view.onTouchEvent(event);
        } finally {
            event.recycle();
        }
    }

    private static PatternView grid() {
        PatternView view = new PatternView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300); // dots at 50, 150, 250
        return view;
    }

    @Test
    public void drawingAnLReportsEachDotAndThePatternOnRelease() {
        PatternView view = grid();
        view.setOnPatternListener(listener);

        touch(view, MotionEvent.ACTION_DOWN, 50, 50);      // (0,0)
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);    // between dots: nothing
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);     // (0,2): (0,1) is joined on the way
        touch(view, MotionEvent.ACTION_MOVE, 52, 48);      // (0,0) again: already in
        touch(view, MotionEvent.ACTION_MOVE, 250, 250);    // (2,2): (1,2) is joined on the way
        touch(view, MotionEvent.ACTION_UP, 250, 250);

        assertEquals(1, resets); // the touch-down starts a new pattern
        // One feedback per added dot, with the pattern's size at that moment: 1 after (0,0), 2 and
        // 3 for (0,1) and (0,2), 4 and 5 for (1,2) and (2,2). The revisit of (0,0) adds none.
        assertEquals(List.of(1, 2, 3, 4, 5), feedback);
        assertEquals(List.of(new PatternCell(0, 0), new PatternCell(0, 1), new PatternCell(0, 2),
                new PatternCell(1, 2), new PatternCell(2, 2)), drawn);
        // getCode gives the cell as the bytes of text in this row and column form.
        assertEquals("(row=1,clmn=2)", new String(drawn.get(3).getCode()));
        assertEquals(5, view.getPattern().size());

        // a release that touched no dot reports nothing
        drawn = null;
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertNull(drawn);
        assertEquals(0, view.getPattern().size());
    }

    @Test
    public void aDisabledGridTakesNoInput() {
        PatternView view = grid();
        view.setOnPatternListener(listener);
        view.setInputEnabled(false);

        // onTouchEvent returns false for a disabled grid, so the view does not take the gesture.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 50, 50));
        touch(view, MotionEvent.ACTION_UP, 50, 50);

        assertNull(drawn);
        assertEquals(0, feedback.size());
        assertEquals(0, view.getPattern().size());
    }
}
