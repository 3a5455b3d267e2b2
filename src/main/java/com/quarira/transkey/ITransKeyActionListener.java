package com.quarira.transkey;

import android.content.Intent;

/**
 * Events of the secure keypad.
 */
public interface ITransKeyActionListener {

    /** A key was handled: 0 a character was typed, 1 one was deleted, 2 the input was cleared. */
    void input(int p_nAction);

    /** The input was cancelled. */
    void cancel(Intent p_intent);

    /** The input is complete: the intent holds the keypad's result extras (mTK_cipherData, ...). */
    void done(Intent p_intent);
}
