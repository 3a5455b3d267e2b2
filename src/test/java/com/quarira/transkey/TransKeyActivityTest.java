/*
 * Starts TransKeyActivity under Robolectric with the extras for a password keypad of a given
 * maximum length, presses its keys by label, and checks the result the activity sets on finishing.
 * The cipher text in that result is opened with TransKeyCipher("SEED") and the key the result
 * hands back. A second key and a one-character change to the Ex text must both make decryption
 * fail.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keypad screen as the certificate password screens start it for result. */
@RunWith(RobolectricTestRunner.class)
public class TransKeyActivityTest {
    /**
     * 16 ASCII bytes, passed to the keypad as mTK_secureKey.
     */
    private static final byte[] KEY = "PLACEHOLDER_KEY0".getBytes();

    private static Activity keypad(int maxLength) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransKeyActivity.class)
                .putExtra("mTK_keypadType", 5).putExtra("mTK_inputType", 2).putExtra("mTK_label", "password")
                .putExtra("mTK_maxLength", maxLength).putExtra("mTK_cryptType", 1).putExtra("mTK_secureKey", KEY);
        // setup() runs create, start and resume, so the key views exist before any key is pressed.
        return Robolectric.buildActivity(TransKeyActivity.class, intent).setup().get();
    }

    @Test
    public void resultHoldsTheTypedKeysEncrypted() {
        Activity screen = keypad(100);
        // p, w, 1 and x are typed, "삭제" removes the x, and "완료" finishes, leaving "pw1": three
        // characters.
        Keys.press(screen.getWindow().getDecorView(), "p", "w", "1", "x", "삭제", "완료");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(3, result.getIntExtra("mTK_dataLength", 0));
        // One '*' for each kept key.
        assertEquals("***", result.getStringExtra("mTK_dummyData"));
        String cipherData = result.getStringExtra("mTK_cipherData");

        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(result.getByteArrayExtra("mTK_secureKey"));
        // The buffer is sized to the expected plain length, 3; the call fills it and returns true
        // on success.
        byte[] clear = new byte[3];
        assertTrue(cipher.getDecryptCipherData(cipherData, clear));
        assertArrayEquals("pw1".getBytes(), clear);

        // Another key (the callers' -4221 path), a changed Ex text: no plain text.
        TransKeyCipher wrong = new TransKeyCipher("SEED");
        wrong.setSecureKey("PLACEHOLDER_KEY1".getBytes());
        // A different key of the same length must give false rather than some other plain text.
        assertFalse(wrong.getDecryptCipherData(cipherData, new byte[3]));
        String ex = result.getStringExtra("mTK_cipherDataEx");
        assertTrue(cipher.getDecryptCipherDataExWithPadding(ex, new byte[3]));
        // Swaps the 41st character between '0' and '1' (any other character becomes '0'), so
        // exactly one character of the Ex text differs.
        String changed = (ex.charAt(40) == '0' ? "1" : "0");
        assertFalse(cipher.getDecryptCipherDataExWithPadding(ex.substring(0, 40) + changed + ex.substring(41), new byte[3]));
    }

    @Test
    public void keysPastTheMaximumAreNotTaken() {
        Activity screen = keypad(2);
        // With a maximum of 2, "c" is dropped and the result counts only a and b.
        Keys.press(screen.getWindow().getDecorView(), "a", "b", "c", "완료");
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("mTK_dataLength", 0));
    }

    @Test
    public void cancelGivesCanceled() {
        Activity screen = keypad(100);
        // A typed key before cancelling still gives RESULT_CANCELED, and the screen finishes.
        Keys.press(screen.getWindow().getDecorView(), "a", "취소");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
