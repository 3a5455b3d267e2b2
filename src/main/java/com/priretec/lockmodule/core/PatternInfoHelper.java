/*
 * Gives one interface over two pattern stores. The store is chosen once in the constructor: a file
 * store under a path built from the app data directory and the store name, or a database manager.
 * Every public method checks the mode and delegates to the matching store. Only the chosen store
 * is created, so the other field stays null for the object's lifetime. Name-based operations work
 * only in database mode; in file mode they return false or null without touching the file store.
 * updatePattern chains getPattern, savePattern and deletePattern on the same instance.
 */
package com.priretec.lockmodule.core;

import android.content.Context;

import com.priretec.lockmodule.AuthStrings;
import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.w.PatternRecord;
import com.dalleria.common.logger.OnePassLogger;

public class PatternInfoHelper {
    private String storePath;
    /**
     * Overwritten by the constructor, so this default only matters before construction finishes.
     */
    private int mode = PatternDesign.MODE_DB;
    /**
     * Exactly one of dbStore and fileStore is created in the constructor; the other stays null.
     */
    private PatternLockDbManager dbStore = null;
    private PatternFileStore fileStore = null;
    /**
     * Static reference values compared against mode; defaultMode is not read anywhere in this
     * class.
     */
    private static int fileMode = PatternDesign.MODE_FILE;
    private static int defaultMode = PatternDesign.MODE_DB;

    private static final String TAG = "PatternInfoHelper";

    /**
     * Only a db_mode equal to MODE_FILE selects the file store; any other value, including unknown
     * ones, selects the database store.
     */
    public PatternInfoHelper(Context context, String storeName, int db_mode) {
        OnePassLogger.d(TAG, "PatternInfoHelper", ErrorMessages.decode(""));
        OnePassLogger.i(TAG, "PatternInfoHelper", AuthStrings.decode("") + storeName);
        OnePassLogger.i(TAG, "PatternInfoHelper", ErrorMessages.decode("") + db_mode);
        mode = db_mode;
        StringBuilder pathBuilder = new StringBuilder();
        // The store path is the parent of getFilesDir(), which is the app's data directory,
        // followed by a decoded piece and then storeName. Only the file store receives this path.
        pathBuilder.append(context.getFilesDir().getParent()).append(AuthStrings.decode("")).append(storeName);
        storePath = pathBuilder.toString();
        if (mode == fileMode)
            fileStore = new PatternFileStore(storePath);
        else
            dbStore = new PatternLockDbManager(context);
        OnePassLogger.d(TAG, "PatternInfoHelper", ErrorMessages.decode(""));
    }

    /**
     * Unlike getPattern and deletePattern, this method does not check for a negative index and
     * passes it straight to the store.
     */
    public boolean hasPattern(int mIndex) {
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        OnePassLogger.i(TAG, AuthStrings.decode(""), ErrorMessages.decode("") + mIndex);
        boolean result;

        if (mode == fileMode)
            result = (fileStore.getPatternByIndex(mIndex) != null);
        else
            result = dbStore.hasPatternIndex(mIndex);

        OnePassLogger.i(TAG, AuthStrings.decode(""), ErrorMessages.decode("") + result);
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        return result;
    }


    public PatternRecord getPattern(int mIndex) {
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        OnePassLogger.i(TAG, AuthStrings.decode(""), ErrorMessages.decode("") + mIndex);
        // A negative index is rejected here, before either store is consulted.
        if (mIndex < 0) {
            OnePassLogger.i(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
            OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
            return null;
        }
        PatternRecord pattern;

        if (mode == fileMode)
            pattern = fileStore.getPatternByIndex(mIndex);
        else
            pattern = dbStore.getPatternByIndex(mIndex);

        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        return pattern;
    }

    /**
     * In database mode, this method deletes the record whose id equals patternName. In file mode
     * it does nothing. A null or empty name returns false before any store is touched.
     */
    public boolean validatePattern(String patternName) {
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
        if (patternName == null || patternName.isEmpty()) {
            OnePassLogger.w(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + patternName);
            OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
            return false;
        }
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + patternName);

        boolean result;

        if (mode == fileMode) {
            result = false;
        }
        else {
            result = dbStore.deletePatternById(patternName);
        }

        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + result);
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
        return true;
    }

    public PatternRecord getPatternByName(String patternName) {
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        // A null or empty name returns null in both modes.
        if (patternName == null || patternName.isEmpty()) {
            OnePassLogger.w(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
            OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
            return null;
        }
        OnePassLogger.i(TAG, AuthStrings.decode(""), ErrorMessages.decode("") + patternName);
        PatternRecord pattern = null;

        if (mode == fileMode) {
            pattern = null; //FileStore does not lookup by name.
        }
        else {
            pattern = dbStore.getPatternById(patternName);
        }

        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        return pattern;
    }

    /**
     * The count comes directly from whichever store is active, with no filtering.
     */
    public int getPatternCount() {
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        int result;
        if (mode == fileMode)
            result = fileStore.getPatternCount();
        else
            result = dbStore.getPatternCount();
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        return result;
    }

    //check if such a pattern name exists.
    public boolean hasPatternName(String patternName) {
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        OnePassLogger.i(TAG, AuthStrings.decode(""), ErrorMessages.decode("") + patternName);
        boolean result;

        // The file store has no lookup by name, so in file mode the answer is false even if
        // matching records exist.
        if (mode == fileMode) {
            result = false;
        }
        else {
            result = dbStore.hasPatternId(patternName);
        }

        OnePassLogger.i(TAG, AuthStrings.decode(""), ErrorMessages.decode("") + result);
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        return result;
    }

    public boolean savePattern(PatternRecord pattern) {
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        // A null record is rejected with false, and neither store is called.
        if (pattern == null || pattern.equals("")) {
            OnePassLogger.w(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
            OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
            return false;
        }
        boolean result;

        if (mode == fileMode)
            result = fileStore.savePattern(pattern);
        else
            result = dbStore.savePattern(pattern);

        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        return result;
    }

    public boolean deletePattern(int mIndex) {
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        OnePassLogger.i(TAG, AuthStrings.decode(""), ErrorMessages.decode("") + mIndex);
        // A negative index returns false without calling either store.
        if (mIndex < 0) {
            OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
            OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
            return false;
        }

        boolean result;
        if (mode == fileMode)
            result = fileStore.deletePattern(mIndex);
        else
            result = dbStore.deletePatternByIndex(mIndex);

        OnePassLogger.i(TAG, AuthStrings.decode(""), ErrorMessages.decode("") + result);
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        return true;
    }

    public void clearAll() {
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        // Any exception from either store is caught and only logged, so the caller gets no signal
        // that clearing failed.
        try {
            if (mode == fileMode)
                fileStore.clearAll();
            else
                dbStore.deleteAllPatterns();
        } catch (Exception e) {
            OnePassLogger.e(TAG, AuthStrings.decode(""), ErrorMessages.decode("") + e.getMessage());
        }

        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
    }

    public void updatePattern(int mIndex, String newLabel) {
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
        OnePassLogger.i(TAG, AuthStrings.decode(""), ErrorMessages.decode("") + mIndex);
        OnePassLogger.i(TAG, AuthStrings.decode(""), ErrorMessages.decode("") + newLabel);
        // getPattern returns null for a negative or unknown index, and in that case nothing is
        // saved or deleted.
        PatternRecord pattern = getPattern(mIndex);
        if(pattern != null) {
            //save again with the index reset and the new label, then delete the record at the old index.
            pattern.setIndex(-1);
            pattern.setLabel(newLabel);
            // The results of savePattern and deletePattern are not checked, so the delete at the
            // old index runs whatever the save returned.
            savePattern(pattern);
            deletePattern(mIndex);
        }
        OnePassLogger.d(TAG, AuthStrings.decode(""), ErrorMessages.decode(""));
    }
}
