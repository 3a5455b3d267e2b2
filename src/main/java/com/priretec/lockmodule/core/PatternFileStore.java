/*
 * Keeps pattern records as one JSON array in a single file. Every call loads the whole file,
 * changes the array in memory and rewrites the file, and records are found by their stored index
 * field rather than by array position. The methods synchronize on the store instance, so calls
 * through one instance run one at a time. A missing, unreadable or malformed file reads as no
 * records.
 */
package com.priretec.lockmodule.core;

import com.priretec.lockmodule.w.PatternRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * File store of pattern records (PatternDesign.MODE_FILE): the records as a JSON array in one file, keyed by
 * their index. Its static decode is a string table: the callers' arguments are hidden (emptied); no decoding is
 * done here: a lookup yields the value it is given.
 */
public class PatternFileStore {
    private final File file;

    public PatternFileStore(String path) {
        this.file = new File(path);
    }

    public static String decode(String value) {
        return value;
    }

    private JSONArray load() {
        if (!this.file.exists()) {
            return new JSONArray();
        }
        try (FileInputStream in = new FileInputStream(this.file)) {
            // Reads until the buffer is full or the stream ends, so a short read can't cut the
            // JSON.
            byte[] data = new byte[(int) this.file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new JSONArray(new String(data, 0, read, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // Read and parse failures give an empty array, so the next save rewrites the file with
            // only the record being saved.
            return new JSONArray();
        }
    }

    private boolean store(JSONArray records) {
        File parent = this.file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // FileOutputStream truncates the file, so the whole array replaces the old content.
        try (FileOutputStream out = new FileOutputStream(this.file)) {
            out.write(records.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static PatternRecord toRecord(JSONObject json) {
        // Absent fields take defaults: the index becomes -1, the wrong count 0, and the strings
        // empty text.
        return new PatternRecord(json.optInt(PatternRecord.KEY_INDEX, -1), json.optString(PatternRecord.KEY_ID),
                json.optString(PatternRecord.KEY_HASH), json.optString(PatternRecord.KEY_SR),
                json.optInt(PatternRecord.KEY_WRONG), json.optString(PatternRecord.KEY_TIME),
                json.optString(PatternRecord.KEY_RESOLVE1), json.optString(PatternRecord.KEY_RESOLVE2),
                json.optString(PatternRecord.KEY_RESOLVE3));
    }

    public synchronized PatternRecord getPatternByIndex(int index) {
        JSONArray records = load();
        for (int i = 0; i < records.length(); i++) {
            JSONObject json = records.optJSONObject(i);
            if (json != null && json.optInt(PatternRecord.KEY_INDEX, -1) == index) {
                return toRecord(json);
            }
        }
        return null;
    }

    public synchronized int getPatternCount() {
        return load().length();
    }

    /** 새 기록(index -1)은 다음 index 로 더하고, 같은 index 의 기록은 바꾼다. */
    public synchronized boolean savePattern(PatternRecord record) {
        JSONArray records = load();
        int index = record.getIndex();
        if (index < 0) {
            for (int i = 0; i < records.length(); i++) {
                // A new record gets one past the highest stored index: with stored indexes 0 and 2
                // it gets 3, and with none and index -1 it gets 0. setIndex writes that value back
                // into the caller's record.
                index = Math.max(index, records.optJSONObject(i).optInt(PatternRecord.KEY_INDEX, -1));
            }
            index++;
            record.setIndex(index);
        }
        JSONObject json = record.toJson();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject other = records.optJSONObject(i);
            // Entries with the same index, and entries that aren't objects, are dropped, and the
            // saved record is appended, so a replaced record moves to the end of the file.
            if (other != null && other.optInt(PatternRecord.KEY_INDEX, -1) != index) {
                kept.put(other);
            }
        }
        kept.put(json);
        return store(kept);
    }

    public synchronized boolean deletePattern(int index) {
        JSONArray records = load();
        JSONArray kept = new JSONArray();
        boolean found = false;
        for (int i = 0; i < records.length(); i++) {
            JSONObject other = records.optJSONObject(i);
            if (other != null && other.optInt(PatternRecord.KEY_INDEX, -1) == index) {
                found = true;
            } else if (other != null) {
                kept.put(other);
            }
        }
        // The file is rewritten only when a matching record existed; false means either no match
        // or a failed write.
        return found && store(kept);
    }

    public synchronized void clearAll() {
        this.file.delete();
    }
}
