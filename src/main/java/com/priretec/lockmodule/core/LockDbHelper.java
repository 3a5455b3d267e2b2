/*
 * Creates and upgrades the pattern-lock SQLite schema through the SQLiteOpenHelper lifecycle at
 * schema version 3. The framework calls onCreate for a new database and onUpgrade when the stored
 * version is older, and each runs one SQL statement with logging around it.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalleria.common.logger.OnePassLogger;

/**
 * SQLiteOpenHelper for pattern lock database.
 */
class LockDbHelper extends SQLiteOpenHelper {
    /**
     * Version 3 is the number the framework compares with the version stored on disk to choose
     * between onCreate and onUpgrade; the null factory selects the default cursors.
     */
    public LockDbHelper(Context context) {
        super(context, "", null, 3);
        OnePassLogger.d(PatternLockDbManager.unscramble(""), LockStrings.decode(""),
                PatternLockDbManager.unscramble(""));
        OnePassLogger.d(LockStrings.decode(""), PatternLockDbManager.unscramble(""),
                LockStrings.decode(""));
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        OnePassLogger.d(PatternLockDbManager.unscramble(""), LockStrings.decode(""), PatternLockDbManager.unscramble(""));
        // A failing statement is logged and swallowed, so onCreate returns normally and the
        // framework still records the database at version 3 even though the statement did not run.
        try {
            try {
                database.execSQL(LockStrings.decode(""));
                OnePassLogger.i("", PatternLockDbManager.unscramble(""), LockStrings.decode(""));
            } catch (Exception e) {
                OnePassLogger.e("", PatternLockDbManager.unscramble(""), new StringBuilder().insert(0, LockStrings.decode("")).append(e.getMessage()).toString());
                OnePassLogger.e("", PatternLockDbManager.unscramble(""), "");
            }
        } catch (Throwable th) {
            throw th;
        }
        OnePassLogger.d(LockStrings.decode(""), PatternLockDbManager.unscramble(""), LockStrings.decode(""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int i, int newVersion) {
        OnePassLogger.d(PatternLockDbManager.unscramble(""), LockStrings.decode(""), PatternLockDbManager.unscramble(""));
        OnePassLogger.i("", LockStrings.decode(""), new StringBuilder().insert(0, PatternLockDbManager.unscramble("")).append(i).toString());
        OnePassLogger.i("", LockStrings.decode(""), new StringBuilder().insert(0, PatternLockDbManager.unscramble("")).append(newVersion).toString());
        // Only a database stored at version 2 runs the statement; a version 1 database reaches
        // version 3 with no schema change here.
        if (i == 2) {
            try {
                // Only IllegalStateException is caught; any other exception from execSQL, such as
                // an SQLException, passes through the rethrow and leaves onUpgrade, aborting the
                // upgrade.
                try {
                    database.execSQL(LockStrings.decode(""));
                } catch (IllegalStateException illegalStateException) {
                    OnePassLogger.e("", PatternLockDbManager.unscramble(""), new StringBuilder().insert(0, LockStrings.decode("")).append(illegalStateException.getMessage()).toString());
                }
            } catch (Throwable th) {
                throw th;
            }
        }
        OnePassLogger.d(PatternLockDbManager.unscramble(""), LockStrings.decode(""), PatternLockDbManager.unscramble(""));
    }
}
