/*
 * Zeroes char and byte arrays in place, converts chars to UTF-8 bytes while clearing the work
 * buffer, and reads the device's Android ID as bytes.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.provider.Settings;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 패턴 입력값(char[]/byte[])의 변환과 사용 후 지우기.
 */
public final class CharArrayWiper {
    private CharArrayWiper() {
    }

    public static void wipe(char[] data) {
        if (data != null) {
            Arrays.fill(data, '\0');
        }
    }

    public static void wipe(byte[] data) {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
    }

    /** UTF-8 바이트로 변환 (중간 버퍼는 지운다) */
    public static byte[] toBytes(char[] data) {
        if (data == null) {
            return null;
        }
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        // The encoder's array can be longer than its content, so only position to limit is copied
        // before the whole array is zeroed; the caller still has to wipe its own char[].
        byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), (byte) 0);
        return bytes;
    }

    /** 기기 식별값 (ANDROID_ID) 의 바이트 */
    public static byte[] getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ID gives a zero-length array, never null.
        return (id == null ? "" : id).getBytes(StandardCharsets.UTF_8);
    }
}
