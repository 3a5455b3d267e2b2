package com.dalleria.common.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class RaonHttpRequestTest {

    @Test
    public void base64RoundTripsUrlSafeUnpaddedAndRejectsForeignCharacters() {
        Random random = new Random(7);
        for (int len = 0; len < 70; len++) {
            byte[] raw = new byte[len];
            random.nextBytes(raw);
            byte[] encoded = Base64Utils.encodeBytes(raw);
            assertArrayEquals(Base64.getUrlEncoder().withoutPadding().encode(raw), encoded);
            assertArrayEquals(raw, Base64Utils.decodeBytes(encoded));
        }
        // padded and wrapped input decodes too
        assertArrayEquals("ab".getBytes(), Base64Utils.decodeString("YWI=\n"));
        try {
            Base64Utils.decodeString("YW*I");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void callbackGetsTheRequestThreadsErrorWhenThePostFails() throws Exception {
        final int[] code = {0};
        final String[] message = {null};
        RaonHttpRequest.response(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/none", 1, "{}",
                new IRaonHTTPCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        code[0] = errorCode;
                        message[0] = errorMessage;
                    }

                    @Override
                    public void onSuccess(String response, String channelBindings, String token) {
                        fail("no server answers");
                    }
                });
        long deadline = System.currentTimeMillis() + 10000;
        while (code[0] == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(6034, code[0]);
        assertTrue(message[0] != null);
        assertEquals("http://127.0.0.1:1/none", RaonHttpRequest.currentUrl);
    }
}
