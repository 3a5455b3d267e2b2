/*
 * Keeps pattern-lock records in a local SQLite database and maps each row's columns to and from
 * PatternRecord objects. Each public read or write opens the database through a new helper if the
 * shared handle is not open, runs one statement, and closes the helper in a finally block, so no
 * connection is kept between calls. Writes run between beginTransaction and endTransaction, and
 * they call setTransactionSuccessful only after the statement has run, so a statement that throws
 * is rolled back. The read and write methods catch exceptions, log them and return null or false.
 * savePattern chooses between insert and update by first looking the record up by its label.
 */
package com.priretec.lockmodule.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.priretec.lockmodule.w.PatternRecord;
import com.dalleria.common.logger.OnePassLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds a single helper and database handle in fields that every operation replaces
 * on open and closes on exit. Overlapping calls on the same instance therefore share, and can
 * close, one another's handle.
 */
public class PatternLockDbManager {
    public static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "PatternLockDB.db";
    private static final String TAG = "DBManager";

    /**
     * Null until the first open. After closeDatabase it still refers to the closed object, which
     * is why isDatabaseOpen checks isOpen as well as null.
     */
    private SQLiteDatabase database;
    private LockDbHelper dbHelper;

    public static final String COLUMN_INDEX   = "PATTERN_INDEX";
    public static final String COLUMN_ID      = "PATTERN_ID";
    public static final String COLUMN_HASH    = "PATTERN_HASH";
    public static final String COLUMN_SR      = "PATTERN_SR";
    public static final String COLUMN_WRONG   = "PATTERN_WRONG";
    public static final String COLUMN_TIME    = "PATTERN_TIME";
    public static final String COLUMN_RESOLVE1 = "PATTERN_RESOLVE1";
    public static final String COLUMN_RESOLVE2 = "PATTERN_RESOLVE2";
    public static final String COLUMN_RESOLVE3 = "PATTERN_RESOLVE3";

    /**
     * Despite its prefix, this is the table name that the query, insert, update and delete calls
     * below pass as their first argument.
     */
    public static final String COLUMN_LOCK = "PATTERN_LOCK";
    private Context context;

    public static final int WRONG_LIMIT = 3;

    /**
     * Only the context is stored here. No database work happens until the first operation calls
     * openDatabase.
     */
    public PatternLockDbManager(Context context) {
        OnePassLogger.d(TAG, TAG, unscramble(""));
        this.context = context;
        OnePassLogger.d(TAG, TAG, unscramble(""));
    }

    /**
     * Builds a new helper on each call and asks it for a writable handle. It returns this on
     * success and null on failure. The callers here ignore the result, so a failed open leaves the
     * database field as it was, and the caller's next statement fails inside its own try, which
     * turns the failure into null or false.
     */
    private PatternLockDbManager openDatabase() {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        try {
            dbHelper = new LockDbHelper(context);
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "failed to Open SQL");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return null;
        }
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        return this;
    }

    /**
     * 현재 저장된 패턴의 개수를 반환합니다.
     */
    public int getPatternCount() {
        int nPatternCount = 0;
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));

        List<PatternRecord> records = getAllPatterns();

        if (records == null) {
            nPatternCount = 0;
            OnePassLogger.e(TAG, unscramble(""), "no Registered Data");
        } else {
            nPatternCount = records.size();
        }
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        return nPatternCount;
    }

    /**
     * Returns an empty list when there are no rows and null on any exception, including a column
     * missing from the result. The finally block closes the database on both paths, after the
     * return value has been computed.
     */
    public ArrayList<PatternRecord> getAllPatterns() {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));

        ArrayList<PatternRecord> records = new ArrayList<PatternRecord>();
        String sql = unscramble("");

        try {
            if (!isDatabaseOpen()) {
                openDatabase();
            }

            // The statement text comes from unscramble and takes no bound arguments.
            Cursor cursor = database.rawQuery(sql, null);

            // The cursor starts before the first row, so moveToNext visits each row once. Columns
            // are looked up by name, so their order in the result does not matter.
            while (cursor.moveToNext()) {
                int index = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_INDEX));
                String registerId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID));
                String hash = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HASH));
                String sr = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SR));
                String time = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIME));
                String resolve1 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESOLVE1));
                String resolve2 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESOLVE2));
                String resolve3 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESOLVE3));
                int wrong = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_WRONG));

                PatternRecord record = new PatternRecord(index, registerId, hash, sr, wrong, time, resolve1, resolve2, resolve3);
                records.add(record);

                OnePassLogger.i(TAG, unscramble(""), unscramble("") + index);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + registerId);
                OnePassLogger.i(TAG, unscramble(""), unscramble(""));
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + sr);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + wrong);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + time);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve1);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve2);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve3);
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "no Registered Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            // The finally block still runs closeDatabase before this null reaches the caller.
            return null;
        } finally {
            closeDatabase();
        }

        OnePassLogger.d(TAG, unscramble(""), unscramble(""));

        return records;
    }

    /**
     * A null or empty ID returns null without querying. The finally block still calls
     * closeDatabase, even though this call opened nothing.
     */
    public PatternRecord getPatternById(String patternId) {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + patternId);

        PatternRecord data;
        try {
            if (patternId == null || patternId.isEmpty()) {
                OnePassLogger.w(TAG, unscramble(""), unscramble(""));
                OnePassLogger.w(TAG, unscramble(""), "등록된 데이터가 없습니다");
                OnePassLogger.d(TAG, unscramble(""), unscramble(""));
                return null;
            }

            if (!isDatabaseOpen()) {
                openDatabase();
            }

            // The ID is passed as a bound argument, not spliced into SQL. If several rows share
            // the ID, only the first one the cursor returns is used.
            Cursor cursor = database.query(COLUMN_LOCK, null, COLUMN_ID + " = ?", new String[]{patternId}, null, null, null);

            // No matching row gives null, the same result as a read error, so callers such as
            // savePattern treat both as "not stored".
            if (cursor.moveToFirst()) {
                String pattern = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HASH));
                String sr = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SR));
                String time = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIME));
                int wrong = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_WRONG));
                String resolve1 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESOLVE1));
                String resolve2 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESOLVE2));
                String resolve3 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESOLVE3));
                String registerId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID));
                int index = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_INDEX));

                // Here the record's index comes from the row itself, unlike in getPatternByIndex.
                data = new PatternRecord(index, registerId, pattern, sr, wrong, time, resolve1, resolve2, resolve3);

                OnePassLogger.i(TAG, unscramble(""), unscramble("") + index);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + registerId);
                OnePassLogger.i(TAG, unscramble(""), unscramble(""));
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + sr);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + wrong);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + time);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve1);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve2);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve3);
            } else {
                OnePassLogger.i(TAG, unscramble(""), unscramble(""));
                return null;
            }
        } catch (CursorIndexOutOfBoundsException cursorIndexOutOfBoundsException) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + cursorIndexOutOfBoundsException.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "no Registered Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return null;
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "no Registered Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return null;
        } finally {
            closeDatabase();
        }
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        return data;
    }

    /**
     * Negative indexes are rejected before the database is opened, so only non-negative integers
     * reach the query text below.
     */
    public PatternRecord getPatternByIndex(int index) {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + index);

        PatternRecord data;
        try {
            if (index < 0) {
                OnePassLogger.w(TAG, unscramble(""), unscramble("") + index);
                OnePassLogger.d(TAG, unscramble(""), unscramble(""));
                return null;
            }

            if (!isDatabaseOpen()) {
                openDatabase();
            }

            // The int is concatenated into the statement. Because negatives were rejected above,
            // only digits are inserted, for example 7 becomes the text "7".
            String query = unscramble("") + index + unscramble("");
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                String pattern = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HASH));
                String sr = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SR));
                String time = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIME));
                int wrong = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_WRONG));
                String resolve1 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESOLVE1));
                String resolve2 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESOLVE2));
                String resolve3 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESOLVE3));
                String registerId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID));

                // The record's index is the argument passed in, not a value read from the row. The
                // index column is not read at all in this method.
                data = new PatternRecord(index, registerId, pattern, sr, wrong, time, resolve1, resolve2, resolve3);

                OnePassLogger.i(TAG, unscramble(""), unscramble("") + index);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + registerId);
                OnePassLogger.i(TAG, unscramble(""), unscramble(""));
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + sr);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + wrong);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + time);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve1);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve2);
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve3);
            } else {
                OnePassLogger.i(TAG, unscramble(""), unscramble(""));
                return null;
            }
        } catch (CursorIndexOutOfBoundsException cursorIndexOutOfBoundsException) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + cursorIndexOutOfBoundsException.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "no Registered Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return null;
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "no Registered Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return null;
        } finally {
            closeDatabase();
        }
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        return data;
    }

    /**
     * Returns true only when a row with this ID exists and its time column is non-null and
     * non-empty. A row whose time is null or empty returns false, the same as a missing row or an
     * error.
     */
    public boolean hasPatternId(String patternId) {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));

        try {
            if (patternId == null || patternId.isEmpty()) {
                OnePassLogger.e(TAG, unscramble(""), unscramble(""));
                OnePassLogger.d(TAG, unscramble(""), unscramble(""));
                return false;
            }

            if (!isDatabaseOpen()) {
                openDatabase();
            }

            Cursor cursor = database.query(COLUMN_LOCK, null, COLUMN_ID + " = ?", new String[]{patternId}, null, null, null);

            // An empty result makes getString throw, which is handled below
            cursor.moveToFirst();
            // Despite the variable name, the value read here is the time column, so the check
            // below depends on whether a time was stored.
            String hashPattern = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIME));

            if (hashPattern != null && !hashPattern.isEmpty()) {
                OnePassLogger.d(TAG, unscramble(""), unscramble(""));
                return true;
            }
        } catch (CursorIndexOutOfBoundsException cursorIndexOutOfBoundsException) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + cursorIndexOutOfBoundsException.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "no Registered Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "no Registered Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        } finally {
            closeDatabase();
        }
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        return false;
    }

    /**
     * Uses the same rule as hasPatternId, but selects the row with the index-based statement: the
     * answer is true only for a row with a non-empty time value.
     */
    public boolean hasPatternIndex(int index) {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + index);

        try {
            if (index < 0) {
                OnePassLogger.w(TAG, unscramble(""), "등록된 데이터가 없습니다");
                OnePassLogger.d(TAG, unscramble(""), unscramble(""));
                return false;
            }

            if (!isDatabaseOpen()) {
                openDatabase();
            }

            String query = unscramble("") + index + unscramble("");

            Cursor cursor = database.rawQuery(query, null);

            // An empty result makes getString throw, which is handled below
            cursor.moveToFirst();
            // This reads the time column too, so a row stored with a null time reports false here.
            String hashPattern = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIME));

            if (hashPattern != null && !hashPattern.isEmpty()) {
                OnePassLogger.d(TAG, unscramble(""), unscramble(""));
                return true;
            }
        } catch (CursorIndexOutOfBoundsException cursorIndexOutOfBoundsException) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + cursorIndexOutOfBoundsException.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "no Registered Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "no Registered Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        } finally {
            closeDatabase();
        }
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        return false;
    }

    /**
     * Rejects a null or empty ID, hash or sr, and a negative wrongCount, in that order, before
     * anything is opened. A wrongCount of 0 is accepted. The time and the three resolve fields are
     * not checked and may be null.
     */
    private boolean insertPattern(String registerId, String hash, String sr, int wrongCount, String time, String resolve1, String resolve2, String resolve3) {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));

        if (registerId == null || registerId.isEmpty()) {
            OnePassLogger.w(TAG, unscramble(""), unscramble(""));
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        }

        if (hash == null || hash.equals("")) {
            OnePassLogger.w(TAG, unscramble(""), unscramble(""));
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        }

        if (sr == null || sr.equals("")) {
            OnePassLogger.w(TAG, unscramble(""), unscramble(""));
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        }

        if (wrongCount < 0) {
            OnePassLogger.w(TAG, unscramble(""), unscramble("") + wrongCount);
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        }

        OnePassLogger.i(TAG, unscramble(""), unscramble("") + registerId);
        OnePassLogger.i(TAG, unscramble(""), unscramble(""));
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + sr);
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + wrongCount);
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + time);
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve1);
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve2);
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve3);

        try {
            if (!isDatabaseOpen()) {
                openDatabase();
            }

            beginTransaction();

            ContentValues values = new ContentValues();
            // The index column is written as -1, and updatePattern writes the same value. The
            // stored index is therefore -1 for any row written through this class.
            values.put(COLUMN_INDEX, -1);
            values.put(COLUMN_ID, registerId);
            values.put(COLUMN_HASH, hash);
            values.put(COLUMN_SR, sr);
            values.put(COLUMN_WRONG, wrongCount);
            values.put(COLUMN_TIME, time);
            values.put(COLUMN_RESOLVE1, resolve1);
            values.put(COLUMN_RESOLVE2, resolve2);
            values.put(COLUMN_RESOLVE3, resolve3);

            database.insert(COLUMN_LOCK, null, values);

            // Marking the transaction successful here is what makes endTransaction commit. If
            // insert throws, this step is skipped and endTransaction rolls the write back.
            setTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "failed to Insert Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        } finally {
            // The transaction must end while the handle is still open, so endTransaction comes
            // before closeDatabase.
            endTransaction();
            closeDatabase();
        }
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        return true;
    }

    /**
     * Uses the same input checks as insertPattern. The ID is used only in the WHERE clause and is
     * left out of the values, so the stored ID never changes. Every row with that ID receives the
     * new values.
     */
    private boolean updatePattern(String registerId, String hash, String sr, int wrongCount, String time, String resolve1, String resolve2, String resolve3) {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));

        if (registerId == null || registerId.isEmpty()) {
            OnePassLogger.w(TAG, unscramble(""), unscramble(""));
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        }

        if (hash == null || hash.equals("")) {
            OnePassLogger.w(TAG, unscramble(""), unscramble(""));
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        }

        if (sr == null || sr.equals("")) {
            OnePassLogger.w(TAG, unscramble(""), unscramble(""));
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        }

        if (wrongCount < 0) {
            OnePassLogger.w(TAG, unscramble(""), unscramble("") + wrongCount);
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        }

        OnePassLogger.i(TAG, unscramble(""), unscramble("") + registerId);
        OnePassLogger.i(TAG, unscramble(""), unscramble(""));
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + sr);
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + wrongCount);
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + time);
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve1);
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve2);
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + resolve3);

        try {
            if (!isDatabaseOpen()) {
                openDatabase();
            }

            beginTransaction();

            ContentValues values = new ContentValues();
            values.put(COLUMN_INDEX, -1);
            values.put(COLUMN_HASH, hash);
            values.put(COLUMN_SR, sr);
            values.put(COLUMN_WRONG, wrongCount);
            values.put(COLUMN_TIME, time);
            values.put(COLUMN_RESOLVE1, resolve1);
            values.put(COLUMN_RESOLVE2, resolve2);
            values.put(COLUMN_RESOLVE3, resolve3);

            // The count of changed rows is not examined, so success here means the statement ran,
            // whether or not it matched a row.
            database.update(COLUMN_LOCK, values, COLUMN_ID + " = ?", new String[]{registerId});

            setTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "failed to Insert Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        } finally {
            endTransaction();
            closeDatabase();
        }
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        return true;
    }

    /**
     * The record's label is used as its row ID. When the lookup returns null, whether because no
     * row exists or because the read failed, an insert is attempted; otherwise the row is updated.
     * The lookup and the write each open and close the database on their own and are not one
     * transaction.
     */
    public boolean savePattern(PatternRecord patternRecord) {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));

        try {
            if (patternRecord == null) {
                OnePassLogger.w(TAG, unscramble(""), unscramble(""));
                OnePassLogger.d(TAG, unscramble(""), unscramble(""));
                return false;
            }

            // getPatternById closes the database before returning, so insertPattern and
            // updatePattern reopen it.
            PatternRecord data = getPatternById(patternRecord.getLabel());

            if (data == null) {
                if (!insertPattern(patternRecord.getLabel(), patternRecord.getHash(), patternRecord.getSr(),
                        patternRecord.getWrongCount(), patternRecord.getTime(),
                        patternRecord.getResolve1(), patternRecord.getResolve2(), patternRecord.getResolve3())) {

                    OnePassLogger.e(TAG, unscramble(""), unscramble(""));
                    OnePassLogger.d(TAG, unscramble(""), unscramble(""));
                    return false;
                }
            } else {
                try {
                    if (!updatePattern(patternRecord.getLabel(), patternRecord.getHash(), patternRecord.getSr(),
                            patternRecord.getWrongCount(), patternRecord.getTime(),
                            patternRecord.getResolve1(), patternRecord.getResolve2(), patternRecord.getResolve3())) {

                        OnePassLogger.e(TAG, unscramble(""), "failed to Insert Data");
                        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
                        return false;
                    }
                } catch (Exception e) {
                    OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
                    OnePassLogger.e(TAG, unscramble(""), "failed to Insert Data");
                    OnePassLogger.d(TAG, unscramble(""), unscramble(""));
                    return false;
                }
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "failed to Insert Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        }
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        return true;
    }

    /**
     * A null or empty ID returns false without opening anything. Otherwise the result is true once
     * the delete statement runs, even if no row had that ID.
     */
    public boolean deletePatternById(String patternId) {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));

        try {
            if (patternId == null || patternId.isEmpty()) {
                OnePassLogger.w(TAG, unscramble(""), unscramble("") + patternId);
                OnePassLogger.d(TAG, unscramble(""), unscramble(""));
                return false;
            }

            if (!isDatabaseOpen()) {
                openDatabase();
            }

            beginTransaction();

            // The ID is bound as an argument, and all rows with that ID are removed together.
            database.delete(COLUMN_LOCK, COLUMN_ID + " = ?", new String[]{patternId});

            setTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "failed to Delete Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        } finally {
            endTransaction();
            closeDatabase();
        }

        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        return true;
    }

    /**
     * Negative indexes are rejected. Otherwise the index is concatenated into a statement run with
     * execSQL inside a transaction, and the result is true whenever that statement does not throw.
     */
    public boolean deletePatternByIndex(int index) {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        OnePassLogger.i(TAG, unscramble(""), unscramble("") + index);

        try {
            if (index < 0) {
                OnePassLogger.w(TAG, unscramble(""), unscramble("") + index);
                OnePassLogger.d(TAG, unscramble(""), unscramble(""));
                return false;
            }

            if (!isDatabaseOpen()) {
                openDatabase();
            }

            beginTransaction();

            String query = unscramble("") + index + unscramble("");
            database.execSQL(query);

            setTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "failed to Delete Data");
            OnePassLogger.d(TAG, unscramble(""), unscramble(""));
            return false;
        } finally {
            endTransaction();
            closeDatabase();
        }

        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        return true;
    }

    /**
     * Reads every record, then deletes each one by its label. Each delete has its own open,
     * transaction and close, and its result is only logged. If getAllPatterns returns null,
     * iterating it throws into the catch and nothing is deleted. When two records share a label,
     * the first delete removes both, and the second still reports true.
     */
    public void deleteAllPatterns() {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        OnePassLogger.i(TAG, unscramble(""), unscramble(""));

        try {
            ArrayList<PatternRecord> listDeletePatterns = getAllPatterns();

            for (PatternRecord patternRecord : listDeletePatterns) {
                boolean nResult = deletePatternById(patternRecord.getLabel());
                OnePassLogger.i(TAG, unscramble(""), unscramble("") + patternRecord.getIndex() + unscramble("") + nResult);
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "failed to Delete Data");
        }
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
    }

    /**
     * Both conditions are needed: the field is null before the first open and holds a closed
     * handle after each closeDatabase.
     */
    private boolean isDatabaseOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Closes through the helper, which also closes the handle it gave out. The database field is
     * kept, so the next operation sees a closed handle and reopens.
     */
    private void closeDatabase() {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
        try {
            // If no open has ever succeeded, database is null. The resulting exception is caught
            // and logged below rather than passed to the caller.
            if (database.isOpen()) {
                dbHelper.close();
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, unscramble(""), unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, unscramble(""), "failed to Close SQL");
        }

        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
    }

    /**
     * Does nothing when no handle exists. On older API levels it always starts a transaction. On
     * newer ones it starts one only when none is active, so a transaction already open on this
     * handle absorbs the caller's work.
     */
    public void beginTransaction() {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));

        if (database == null) {
            OnePassLogger.e(TAG, unscramble(""), unscramble(""));
            return;
        }

        OnePassLogger.i(TAG, unscramble(""), unscramble("") + database.inTransaction());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            database.beginTransaction();
        } else {
            if (!database.inTransaction()) {
                // Begins an immediate-mode transaction and registers a listener for its commit and
                // rollback events.
                database.beginTransactionWithListenerNonExclusive(new EmptyTransactionListener(this));
            }
        }

        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
    }

    /**
     * Ends the transaction only if one is active. The active transaction commits if it was marked
     * successful and otherwise rolls back.
     */
    public void endTransaction() {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));

        if (database == null) {
            OnePassLogger.e(TAG, unscramble(""), unscramble(""));
            return;
        }

        OnePassLogger.i(TAG, unscramble(""), unscramble("") + database.inTransaction());

        if (database.inTransaction()) {
            database.endTransaction();
        }

        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
    }

    /**
     * The inTransaction guard turns a call made without an active transaction into a no-op rather
     * than an error from the database.
     */
    public void setTransactionSuccessful() {
        OnePassLogger.d(TAG, unscramble(""), unscramble(""));

        if (database == null) {
            OnePassLogger.e(TAG, unscramble(""), unscramble(""));
            return;
        }

        OnePassLogger.i(TAG, unscramble(""), unscramble("") + database.inTransaction());

        if (database.inTransaction()) {
            database.setTransactionSuccessful();
        }

        OnePassLogger.d(TAG, unscramble(""), unscramble(""));
    }

    // Walks from the end, XORing characters alternately with 0x42 and 0x39
    public static String unscramble(String s) {
        // The output has the same length as the input. Working back from the last character,
        // positions take 0x42 and 0x39 in turn: for length 4, indexes 3 and 1 use 0x42 and indexes
        // 2 and 0 use 0x39.
        char[] result = new char[s.length()];
        int idx = s.length() - 1;
        while (idx >= 0) {
            result[idx] = (char)(s.charAt(idx) ^ 0x42);
            idx--;
            // This guard stops the second step from reading past the front when the length is odd,
            // for example length 3, where index 0 is handled by the 0x42 step.
            if (idx >= 0) {
                result[idx] = (char)(s.charAt(idx) ^ 0x39);
                idx--;
            }
        }
        return new String(result);
    }
}
