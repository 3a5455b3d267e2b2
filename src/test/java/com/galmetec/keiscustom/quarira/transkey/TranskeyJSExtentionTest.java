/*
 * Robolectric tests of the MTranskey interface on the started page's web view: setKey opens a
 * keypad from a semicolon-separated key=value string, keys are pressed on the activity's window,
 * and the page hears of it through javascript:inputValue(...) and javascript:doneValue(...) URLs
 * whose last argument is the count of characters typed.
 */
package com.galmetec.keiscustom.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.quarira.transkey.Keys;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.velrilin.eim_cl_and.CordovaPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The page's "MTranskey" interface, as KeisCustom added it to the started app's web view. */
@RunWith(RobolectricTestRunner.class)
public class TranskeyJSExtentionTest {
    /**
     * 32 hex digits, the 16-byte SEED key passed as keydata and used again to decrypt the result.
     */
    private static final String KEY = "00112233445566778899aabbccddeeff";

    private CordovaPage page;
    private WebView web;
    private TranskeyJSExtention mtranskey;

    @Before
    public void start() throws Exception {
        page = CordovaPage.start();
        web = (WebView) page.webView.getView();
        mtranskey = (TranskeyJSExtention) shadowOf(web).getJavascriptInterface("MTranskey");
    }

    private String lastUrl() {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void typedKeysReachThePageEncryptedOnDone() {
        mtranskey.setKey("keydata=" + KEY + ";keypadType=qwerty;maxLength=16");
        CordovaPage.idle();
        View screen = page.activity.getWindow().getDecorView();

        Keys.press(screen, "a");
        // After one key, inputValue carries empty text and the count 1.
        assertEquals("javascript:inputValue('','','1')", lastUrl());
        // Shift and "!@#" add no characters: the four typed are a, B, 7 and the quote.
        Keys.press(screen, "Shift", "B", "7", "!@#", "'");
        Keys.press(screen, "완료");

        // doneValue carries the text with its quote escaped by a backslash, the hex ciphertext and
        // the count 4.
        Matcher done = Pattern.compile("javascript:doneValue\\('aB7\\\\'','([0-9a-f]+)','4'\\)").matcher(lastUrl());
        assertTrue(lastUrl(), done.matches());
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(Utils.hexToByteArray(KEY));
        byte[] plain = new byte[4];
        // The 4-byte buffer matches the count; decrypting with padding recovers exactly aB7'.
        assertTrue(cipher.getDecryptCipherDataExWithPadding(done.group(1), plain));
        assertArrayEquals("aB7'".getBytes(), plain);
        assertNull("the keypad is closed", Keys.find(screen, "완료"));
    }

    @Test
    public void cancelTellsThePage() {
        mtranskey.setKey("keypadType=number;maxLength=6");
        CordovaPage.idle();
        View screen = page.activity.getWindow().getDecorView();

        Keys.press(screen, "1", "2");
        assertEquals("javascript:inputValue('','','2')", lastUrl());
        Keys.press(screen, "취소");
        // After "취소" the count drops to 0.
        assertEquals("javascript:inputValue('','','0')", lastUrl());
    }

    @Test
    public void aKeyWithoutValueOrAnEmptyPartIsLeftOut() {
        // "inputTitle=" has no value and ";;" is an empty part; both are skipped, and the number
        // keypad still opens and counts the press.
        mtranskey.setKey("keypadType=number;inputTitle=;;maxLength=6");
        CordovaPage.idle();
        Keys.press(page.activity.getWindow().getDecorView(), "1");
        assertEquals("javascript:inputValue('','','1')", lastUrl());
    }
}
