/*
 * Holds one stored pattern entry: index, label, hash, sr value, wrong-attempt count, time and
 * three resolve strings. toJson writes these under the KEY_ constants, with the label stored under
 * KEY_ID. The hash and sr are kept in StringBuffers so their characters can be overwritten in
 * place by scrub and replaced through setHash and setSr without a new buffer. toString builds a
 * one-line description from all fields.
 */
package com.priretec.lockmodule.w;

import com.priretec.lockmodule.core.PatternFileStore;
import com.priretec.lockmodule.core.ErrorMessages;

import org.json.JSONException;
import org.json.JSONObject;

public class PatternRecord {
    public static final String KEY_HASH = "PATTERN_HASH";
    public static final String KEY_ID = "PATTERN_ID";
    public static final String KEY_INDEX = "PATTERN_INDEX";
    public static final String KEY_RESOLVE1 = "PATTERN_RESOLVE1";
    public static final String KEY_RESOLVE2 = "PATTERN_RESOLVE2";
    public static final String KEY_RESOLVE3 = "PATTERN_RESOLVE3";
    public static final String KEY_SR = "PATTERN_SR";
    public static final String KEY_TIME = "PATTERN_TIME";
    public static final String KEY_WRONG = "PATTERN_WRONG";
    private StringBuffer hashBuffer;
    private int index = -1;
    private String label;
    private String resolve1;
    private String resolve2;
    private String resolve3;
    private StringBuffer srBuffer;
    private String time;
    private int wrongCount;

    /**
     * sr and hash must not be null, because StringBuffer(String) throws NullPointerException on
     * null.
     */
    public PatternRecord(int index, String label, String hash, String sr, int wrongCount, String time, String resolve1, String resolve2, String resolve3) {
        this.index = index;
        this.srBuffer = new StringBuffer(sr);
        this.hashBuffer = new StringBuffer(hash);
        this.wrongCount = wrongCount;
        this.time = time;
        this.resolve1 = resolve1;
        this.resolve2 = resolve2;
        this.resolve3 = resolve3;
        this.label = label;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSr() {
        // Returns a new String, so a later scrub or setSr does not change strings already handed
        // out.
        return this.srBuffer.toString();
    }

    public void setSr(String sr) {
        // Truncating to zero and appending keeps the same buffer object; a null argument appends
        // the text "null".
        this.srBuffer.setLength(0);
        this.srBuffer.append(sr);
    }

    public String getHash() {
        return this.hashBuffer.toString();
    }

    public void setHash(String hash) {
        this.hashBuffer.setLength(0);
        this.hashBuffer.append(hash);
    }

    public String getResolve1() {
        return this.resolve1;
    }

    public void setResolve1(String resolve1) {
        this.resolve1 = resolve1;
    }

    public String getResolve2() {
        return this.resolve2;
    }

    public void setResolve2(String resolve2) {
        this.resolve2 = resolve2;
    }

    public int getWrongCount() {
        return this.wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public String getResolve3() {
        return this.resolve3;
    }

    public void setResolve3(String resolve3) {
        this.resolve3 = resolve3;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(KEY_INDEX, this.index);
            jSONObject.put(KEY_ID, this.label);
            // The buffers themselves are put into the object, not String copies.
            jSONObject.put(KEY_HASH, this.hashBuffer);
            jSONObject.put(KEY_SR, this.srBuffer);
            jSONObject.put(KEY_WRONG, this.wrongCount);
            jSONObject.put(KEY_TIME, this.time);
            jSONObject.put(KEY_RESOLVE1, this.resolve1);
            jSONObject.put(KEY_RESOLVE2, this.resolve2);
            jSONObject.put(KEY_RESOLVE3, this.resolve3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    // Overwrites the secret buffers in place
    public void scrub() {
        // Two counters walk the two buffers separately, so the buffers may differ in length.
        int i = 0;
        int i2 = 0;
        while (i2 < this.srBuffer.length()) {
            // Each character becomes 'A' and the length is kept; for example, a hash of "9f2"
            // becomes "AAA", and getHash returns that.
            this.srBuffer.setCharAt(i2, 'A');
            i2++;
        }
        while (i < this.hashBuffer.length()) {
            this.hashBuffer.setCharAt(i, 'A');
            i++;
        }
    }

    @Override
    public String toString() {
        // The five string fields after the wrong count are each followed by a single quote, and
        // the text ends with a closing brace.
        return new StringBuilder().insert(0, PatternFileStore.decode("")).append(this.index).append(ErrorMessages.decode("")).append(this.srBuffer).append(PatternFileStore.decode("")).append(this.hashBuffer).append(ErrorMessages.decode("")).append(this.wrongCount).append(PatternFileStore.decode("")).append(this.resolve1).append('\'').append(ErrorMessages.decode("")).append(this.resolve2).append('\'').append(PatternFileStore.decode("")).append(this.resolve3).append('\'').append(ErrorMessages.decode("")).append(this.time).append('\'').append(PatternFileStore.decode("")).append(this.label).append('\'').append('}').toString();
    }
}
