/*
 * Keeps one SQLite database of authenticator, registration and token rows. The database ships as
 * an app asset and is copied into the app's database directory when no file is there yet.
 * getInstance builds a single AsmDbHelper: its constructor runs initDatabase to copy or migrate
 * the file, then opens the main handle, and a null return from getInstance means that open failed.
 * The database methods bracket their work with a false lock-flag write before touching a handle
 * and a true write after, through setLockFlagChecked or setLockFlag, and the static dbLock
 * serializes those writes. When the asset's digest differs from the one saved in shared
 * preferences, isSchemaChanged swaps in the asset copy, and initDatabase then moves registration
 * and token rows through the second handle before restoring the file and saving the digest.
 */
package com.dalleria.oms.asm.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LockStatusContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class AsmDbHelper {
    /**
     * Process-wide helper returned by getInstance. getInstance clears it when open is false, and
     * close() clears it too, so the next getInstance call builds and opens a fresh helper rather
     * than handing back a closed one.
     */
    private static AsmDbHelper instance = null;
    /**
     * Used three ways: as the asset name to copy and digest, as the database file under
     * getDatabasePath, and as the file whose start the lock-flag methods write to.
     */
    private final   String   dbName  = "";
    /**
     * Name of a sibling file in the database directory; restoreDatabase copies it over the dbName
     * file at the end of a migration.
     */
    private final   String   keyName = "";
    private final   int version = 1;
    /**
     * Every path lookup, asset open and preference read goes through this field. releaseContext
     * sets it to null, so those calls fail until setContext or getInstance supplies a Context
     * again.
     */
    private Context context = null;
    /**
     * True only when the constructor's first lock-flag write succeeded and the main handle opened.
     * getInstance reads it to decide whether to keep the helper, and close() sets it back to
     * false.
     */
    private boolean open    = false;
    /**
     * Main read-write handle that serves every query, insert, update, delete and transaction. It
     * is opened in the constructor, or earlier inside isSchemaChanged during a migration, and
     * initDatabase closes it again after a migration.
     */
    private SQLiteDatabase database = null;
    /**
     * Second read-write handle on the same path, opened only inside isSchemaChanged.
     * getItemsFromWriteDb, insertEntries and updateEntries use it during a migration, and
     * initDatabase closes it before restoreDatabase replaces the file.
     */
    private SQLiteDatabase writeDatabase = null;
    private static final String EMPTY_VALUE = "";
    /**
     * Static, so lock-flag writes from any helper instance take turns. The synchronized modifier
     * on the two flag methods only guards a single instance.
     */
    private static final ReentrantLock dbLock = new ReentrantLock();

    /**
     * The order matters: initDatabase may delete, recopy or restore the file, so it must finish
     * before a handle opens. The flag write at the next step doubles as an existence and
     * writability check, because setLockFlagChecked returns false when the file is missing or the
     * write throws.
     */
    private AsmDbHelper(Context context) {
        OnePassLogger.d("", "", LockStatusContext.decode(""));
        this.context = context;
        initDatabase();

        if(setLockFlagChecked(false)){
            // When the check passes, the handle is opened read-write on the copied file. A decoded
            // statement then runs on it before open is set, so callers only ever see a helper
            // whose statement has already been applied.
            database = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
            database.execSQL(LockStatusContext.decode(""));
            open = true;
        } else {
            open = false;
        }

        OnePassLogger.i("", "", LockStatusContext.decode("") + open);
        // Restores the flag whether or not the open succeeded. When the file is missing, this call
        // returns false again and writes nothing.
        setLockFlagChecked(true);

        OnePassLogger.d("", "", LockStatusContext.decode(""));
    }

    /**
     * Synchronized, so two threads cannot both construct a helper. Every non-null return first
     * passes the caller's Context to setContext, so later file and asset calls use the most recent
     * caller's Context. When the helper did not open, the stored instance is dropped and null is
     * returned, and the next call tries construction again from scratch.
     */
    public static synchronized AsmDbHelper getInstance(Context context) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        if(instance == null) {
            instance = new AsmDbHelper(context);
            OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }

        // After the block above, instance cannot be null, so this test in effect only checks
        // whether the helper opened.
        if(instance != null && ! instance.isOpen()) {
            instance = null;
        } else {
            instance.setContext(context);
        }

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        return instance;
    }

    /**
     * Works in two phases for the single name in assetList. If the file exists, it asks
     * isSchemaChanged whether the asset changed and migrates rows when it did. Then, if no file
     * exists (first start, or a migration whose restore found no source file), it copies the asset
     * in 4096-byte chunks. If the asset cannot be opened, it returns early and leaves no file, so
     * the constructor's open step fails.
     */
    private void initDatabase() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        String[] assetList = {dbName};

        for(int i = 0; i < assetList.length; i++) {
            String name = assetList[i];

            File file = new File(context.getDatabasePath(name).getParent());
            file.mkdirs();
            File f = new File(file, name);
            if(f.exists()) {
                OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode(""));

                // A true result means isSchemaChanged has already replaced the file with the asset
                // copy and opened both handles. The steps below therefore read through database
                // and write through writeDatabase.
                if(isSchemaChanged()) {
                    OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode(""));

                    loadRecords();
                    // Registration rows are loaded and reinserted through insertEntries. Token
                    // rows are then loaded, and their payload and digest are copied onto the
                    // matching labels through updateEntries.
                    ArrayList<AuthRecord> registerInfos = loadRecords();
                    insertEntries(registerInfos);
                    ArrayList<TokenData> tokenInfos = loadEntries();
                    updateEntries(tokenInfos);
                    // Both handles must be closed before restoreDatabase deletes and rewrites the
                    // file. The digest is then saved, so the next start's checkDigestChanged finds
                    // a match and skips migration.
                    database.close();
                    writeDatabase.close();
                    restoreDatabase();
                    saveDigestPref();
                } else {
                    // When isSchemaChanged returned false, the handles are open only if the digest
                    // differed but the two authenticator lists still matched. When the digest
                    // matched they were never opened, which is why each handle is checked for null
                    // first.
                    if(database != null) {
                        database.close();
                    }
                    if(writeDatabase != null) {
                        writeDatabase.close();
                    }
                }
            }

            // Existence is checked again here because the migration branch may have removed the
            // file: restoreDatabase deletes the target before it looks for its source.
            if(! f.exists()) {
                InputStream is = null;

                try {
                    is = context.getAssets().open(name);
                } catch(IOException e) {
                    OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
                    is = null;
                }

                // Without the asset there is nothing to copy. Returning here leaves the directory
                // without a database file, so setLockFlagChecked(false) in the constructor returns
                // false and open stays false.
                if(is == null) {
                    return;
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                    byte[] b = new byte[4096];
                    // Reads up to 4096 bytes at a time and writes exactly the count returned. The
                    // loop ends when read returns -1 at the end of the asset.
                    int i1 = is.read(b, 0, b.length);
                    while(i1 > 0){
                        fos.write(b, 0, i1);
                        i1 = is.read(b, 0, b.length);
                    }
                    fos.flush();
                } catch(Exception e) {
                    OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
                } finally {
                    try {
                        if(is != null) is.close();
                        if(fos != null) fos.close();
                    } catch(IOException ex) {
                        OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + ex.getMessage());
                    }
                }
            }
        }

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
    }

    /**
     * Returns false at once when checkDigestChanged finds the stored digest equal to the asset's.
     * Otherwise it overwrites the database file with the asset, opens both handles, and compares
     * the two authenticator lists. It returns true when their lengths differ or when any entry
     * read from writeDatabase has an icon with no case-insensitive match in the main list.
     * Example: [A,B] against [a,b] gives false, while [A,B] against [A,C] gives true when it
     * reaches B.
     */
    boolean isSchemaChanged() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        if(checkDigestChanged()) {
            OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode(""));

            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }

        // Flags are written to the old file first. copyDatabaseFromAssets then deletes that file
        // and copies the asset, so the second setLockFlag(false) lands on the new copy.
        setLockFlagChecked(false);
        setLockFlag(false);
        copyDatabaseFromAssets();
        setLockFlag(false);

        database = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        database.execSQL(LockStatusContext.decode(""));

        writeDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        writeDatabase.execSQL(LockStatusContext.decode(""));

        // Passing true bypasses the ALLOWED_AAID_LIST filter in queryItems, so both lists hold
        // every row of their handle.
        AuthenticatorInfo2[] ntInfo = queryItems(true);
        AuthenticatorInfo2[] clInfo = getItemsFromWriteDb();

        if(clInfo.length != ntInfo.length) {
            OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return true;
        }

        // Each entry from writeDatabase is searched for in the main list, and the inner loop stops
        // at the first case-insensitive icon match.
        for(int i = 0; i < clInfo.length; i++) {
            boolean b = false;
            for(int j = 0; j < ntInfo.length; j++) {
                if(clInfo[i].getIcon().compareToIgnoreCase(ntInfo[j].getIcon()) == 0) {
                    OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + clInfo[i].getIcon() + LockStatusContext.decode("") + ntInfo[j].getIcon());
                    OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

                    b = true;
                    break;
                }
            }

            if(! b) {
                OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode(""));

                // Both branches return true; the extra length test only changes which messages are
                // logged.
                if(clInfo.length != ntInfo.length) {
                    OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode(""));

                    OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                    return true;
                } else {

                    OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                    return true;
                }
            }
        }

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return false;
    }

    /**
     * True means the digest stored in preferences equals the one freshly computed from the asset.
     * On a mismatch it stores the new digest and returns false. commit() writes synchronously, so
     * a second call with an unchanged asset returns true.
     */
    private boolean checkDigestChanged() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String savedDigest = pref.getString("", "");

        String digest = computeAssetDigest();

        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + savedDigest);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + digest);

        if(savedDigest.equals(digest)) {
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

            return true;
        }

        OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        // Saving here, before any migration runs, means a migration that fails partway is not
        // repeated on the next start unless the asset changes again.
        SharedPreferences.Editor e = pref.edit();
        e.putString("", digest);
        e.commit();

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return false;
    }

    /**
     * Performs the same digest write as the mismatch branch of checkDigestChanged, without
     * comparing first. initDatabase calls it after a migration has restored the file.
     */
    private void saveDigestPref() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String digest = computeAssetDigest();

        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + digest);

        SharedPreferences.Editor e = pref.edit();
        e.putString("", digest);
        e.commit();

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
    }

    /**
     * Builds a selection around primaryKey and returns the key handle of each matching row, in
     * cursor order. The result array is sized from getCount: for example, three matching rows give
     * a length-3 array. It returns null when nothing matches or when the query throws.
     */
    public String[] queryColumnByKey(String primaryKey) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + primaryKey);

        String[] values = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + primaryKey +
                    LockStatusContext.decode("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            // moveToFirst returns false on an empty cursor, which is the no-match case. It also
            // positions the cursor for the first read in the loop below.
            if(! cursor.moveToFirst()) {
                OnePassLogger.w("", LockStatusContext.decode(""),
                        LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("",
                        LockStatusContext.decode(""),
                        LockStatusContext.decode(""));
                return null;
            }

            values = new String[cursor.getCount()];

            int index = 0;
            while(true) {
                String value = RegisterInfoTable.getKeyHandle(cursor);
                values[index++] = value;

                if(! cursor.moveToNext()) {
                    break;
                }
            }

            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            values = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }

        return values;
    }

    /**
     * Deletes the dbName file before opening the keyName source. If the source is missing, it
     * returns false and leaves no database file behind. Once the source has opened it returns
     * true, even if the copy itself threw, because that error is only logged.
     */
    boolean restoreDatabase() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        File file = new File(context.getDatabasePath(dbName).getParent());
        File target = new File(file, dbName);

        File source = new File(file, keyName);
        if(target.exists()) {
            target.delete();
        }

        FileOutputStream fos = null;
        InputStream is;
        try {
            is = new FileInputStream(source);
        } catch(IOException e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            is = null;
        }

        if(is == null) {
            return false;
        }

        try {
            fos = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int bytes_read = is.read(buffer, 0, 4096);
            while(bytes_read > 0) {
                fos.write(buffer, 0, bytes_read);
                bytes_read = is.read(buffer, 0, 4096);
            }
            fos.flush();
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
        } finally {
            try {
                if(is != null) {
                    is.close();
                }
                if(fos != null) {
                    fos.close();
                }
            } catch(IOException e) {
                OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            }
        }

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * Only the main handle is closed here. Clearing instance makes the next getInstance call build
     * and open a new helper, while any reference already held still points at this closed one.
     */
    public void close() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        setLockFlagChecked(false);
        database.close();
        open = false;
        instance = null;
        setLockFlagChecked(true);

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
    }

    public boolean isOpen() {
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + open);
        return open;
    }

    /**
     * Deletes any existing database file before opening the asset, so a missing asset leaves no
     * file at all. That is the only case that returns false; a copy error partway through still
     * returns true.
     */
    boolean copyDatabaseFromAssets() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        String[] assetList = {dbName};
        for(String s : assetList) {
            String name = s;

            File file = new File(context.getDatabasePath(name).getParent());
            file.mkdirs();
            File f = new File(file, name);
            if(f.exists()) {
                f.delete();
            }

            InputStream is;
            try {
                is = context.getAssets().open(name);
            } catch(IOException e) {
                OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
                is = null;
            }

            if(is == null) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return false;
            }

            FileOutputStream fos = null;
            try {
                // The copy loop works the same way as the one in initDatabase: 4096-byte chunks
                // until read returns -1.
                fos = new FileOutputStream(f);
                byte[] b = new byte[4096];
                int bytes_read = is.read(b, 0, 4096);
                while(bytes_read > 0) {
                    fos.write(b, 0, bytes_read);
                    bytes_read = is.read(b, 0, 4096);
                }
                fos.flush();
            } catch(Exception e) {
                OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            } finally {
                try {
                    if(is != null) is.close();
                    if(fos != null) fos.close();
                } catch(IOException e) {
                    OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
                }
            }
        }

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * Starts a transaction only when none is active, so a second call joins the running
     * transaction instead of nesting. Non-exclusive mode lets other connections read while it
     * runs, and the TransactionListener built on this helper receives the begin, commit and
     * rollback callbacks. Call markTransactionSuccessful and then endTransaction to commit;
     * endTransaction without that mark rolls the work back.
     */
    public void beginTransaction() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        setLockFlagChecked(false);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + database.inTransaction());
        if(! database.inTransaction()) {
            database.beginTransactionWithListenerNonExclusive(new TransactionListener(this));
        }
        setLockFlagChecked(true);

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
    }

    /**
     * Expects the queried table to hold exactly one row and returns the value
     * ConfigTable.getAuthIndex reads from it. Zero rows, several rows, or an exception all give
     * -1.
     */
    public short getStoredVersion() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, null, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                setLockFlagChecked(true);
                // The return expression is evaluated before the finally block runs, so the value
                // is read before the cursor is closed.
                return ConfigTable.getAuthIndex(cursor);
            }

            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }

        return -1;
    }

    /**
     * The id is appended to a decoded selection prefix. Only a single matching row is turned into
     * an AuthenticatorInfo2; zero or several matches, or an exception, return null.
     */
    public AuthenticatorInfo2 getItemById(short id) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + id;
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                AuthenticatorInfo2 info = readItem(cursor);
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return info;
            }
            OnePassLogger.w("", LockStatusContext.decode(""), id + LockStatusContext.decode(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }

        return null;
    }

    /**
     * Takes the allowed-AAID-filtered list from getAllItems and inserts one row per item: its icon
     * plus a new id from TokenInfoTable.generateRandomId. The same ContentValues is reused, and
     * both keys are overwritten on each pass. It stops at the first failure, and rows inserted
     * before that stay unless an enclosing transaction is ended without being marked successful.
     */
    public boolean insertAllItems() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        ContentValues contentValues = new ContentValues();
        AuthenticatorInfo2[] authInfo = getAllItems();
        setLockFlagChecked(false);

        for(int i = 0; i < authInfo.length; i++) {
            contentValues.put("", authInfo[i].getIcon());
            String label = TokenInfoTable.generateRandomId();
            contentValues.put("", label);

            try {
                // insertOrThrow reports failure by throwing SQLException, which the catch below
                // turns into a false result.
                if(this.database.insertOrThrow("", null, contentValues) == -1) {
                    setLockFlagChecked(true);
                    OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                    return false;
                }
            } catch(Exception ex) {
                OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + ex.getMessage());
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return false;
            }
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * Writes one authenticator row from the getters of authInfo. Booleans are stored as the
     * integers 1 and 0, and readItem later reads the row back into an AuthenticatorInfo2. It
     * returns false if the insert throws.
     */
    public boolean insertAuthInfo(AuthenticatorInfo2 authInfo) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        int zero = 0;
        int one = 1;
        ContentValues contentValues = new ContentValues();
        setLockFlagChecked(false);

        contentValues.put("", authInfo.getIcon());
        contentValues.put("", authInfo.getAttachmentHint());
        contentValues.put("", authInfo.getTcContentType());
        if(authInfo.getIsSecondFactorOnly()) {
            contentValues.put("", one);
        } else {
            contentValues.put("", zero);
        }

        if(authInfo.getIsRoamingAuthenticator()) {
            contentValues.put("", one);
        } else {
            contentValues.put("", zero);
        }

        contentValues.put("", authInfo.getAuthenticatorVersion());
        contentValues.put("", authInfo.getKeyProtection());
        contentValues.put("", authInfo.getDescription());
        contentValues.put("", authInfo.getAuthenticatorIndex());

        contentValues.put("", authInfo.getAuthenticatorType());
        contentValues.put("", authInfo.getMatcherProtection());
        contentValues.put("", authInfo.getUserVerification());

        if(authInfo.getIsUserEnrolled()) {
            contentValues.put("", one);
        } else {
            contentValues.put("", zero);
        }

        if(authInfo.getHasSettings()) {
            contentValues.put("", one);
        } else {
            contentValues.put("", zero);
        }

        contentValues.put("", authInfo.getAaid());
        contentValues.put("", authInfo.getAuthenticationAlg());

        contentValues.put("", authInfo.getSupportedExtensionIds());
        contentValues.put("", authInfo.getTcDisplay());
        contentValues.put("", authInfo.getAssertionScheme());
        contentValues.put("", authInfo.getAttestationTypes());
        contentValues.put("", authInfo.getTitle());
        try {
            if(this.database.insertOrThrow("", null, contentValues) == -1) {
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * A null value returns false before the flag or the database is touched. Otherwise the result
     * is true whenever delete did not throw, even when no row matched, because the count delete
     * returns is not checked.
     */
    public boolean deleteByName(String value) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        if(value == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + value);

        setLockFlagChecked(false);
        try {
            String whereClause = LockStatusContext.decode("") + value
                    + LockStatusContext.decode("");

            this.database.delete("", whereClause, null);
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * The row is chosen by key and its value replaced. Success requires exactly one changed row:
     * for example, if two rows match, both are changed and the method still returns false.
     */
    public boolean updateField(String key, String value) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + key);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + value);

        ContentValues contentValues = new ContentValues();

        setLockFlagChecked(false);
        try {
            String whereClause = LockStatusContext.decode("") + key
                    + LockStatusContext.decode("");
            contentValues.put("", value);

            if(this.database.update("", contentValues, whereClause, null) != 1) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * Reads every row in the order set by the decoded orderBy. With isLocalFido true, or with
     * ASMProcessorActivity.ALLOWED_AAID_LIST null or empty, all rows are returned. Otherwise only
     * rows whose icon matches a list entry, ignoring case, are kept. When no row exists or the
     * query throws, the result is null rather than an empty array, so callers must check for null.
     */
    public AuthenticatorInfo2[] queryItems(boolean isLocalFido) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + isLocalFido);
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, null, null, null, null, "");

            if(cursor.getCount() > 0) {
                ArrayList<AuthenticatorInfo2> entries = new ArrayList<AuthenticatorInfo2>();
                cursor.moveToFirst();

                while(true) {
                    AuthenticatorInfo2 authInfo = readItem(cursor);

                    if(isLocalFido) {
                        entries.add(authInfo);
                    } else if(ASMProcessorActivity.ALLOWED_AAID_LIST == null
                            || ASMProcessorActivity.ALLOWED_AAID_LIST.length <= 0) {
                        entries.add(authInfo);
                    } else {
                        // The icon value is turned into a String so it can be compared against the
                        // list entries with equalsIgnoreCase.
                        String aaid = new String(authInfo.getIcon());
                        for(int i = 0; i < ASMProcessorActivity.ALLOWED_AAID_LIST.length; i++) {
                            if(ASMProcessorActivity.ALLOWED_AAID_LIST[i].equalsIgnoreCase(aaid)) {
                                entries.add(authInfo);
                                break;
                            }
                        }

                        // Reading stops early once the kept count equals the list length. Example:
                        // with list [X,Y] and rows X, Z, Y, W, the count reaches 2 at Y and W is
                        // never read.
                        if(ASMProcessorActivity.ALLOWED_AAID_LIST.length == entries.size())
                            break;
                    }

                    if(! cursor.moveToNext()) {
                        break;
                    }
                }

                AuthenticatorInfo2[] items = (AuthenticatorInfo2[])entries
                        .toArray(new AuthenticatorInfo2[entries.size()]);
                // Unlike the other readers, the finally block here does not write the flag, so
                // each exit path sets it to true itself.
                setLockFlagChecked(true);

                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return items;
            }

            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }

        return null;
    }

    /**
     * The allowed-AAID-filtered form of queryItems; insertAllItems depends on that filtering.
     */
    public AuthenticatorInfo2[] getAllItems() {
        return queryItems(false);
    }

    /**
     * Reads every row through writeDatabase without any filter and in the decoded order. It
     * returns null when the table is empty or the query throws. The leading flag write uses
     * setLockFlag, so its result is not checked.
     */
    public AuthenticatorInfo2[] getItemsFromWriteDb() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        Cursor cursor = null;

        try {
            setLockFlag(false);
            cursor = this.writeDatabase.query("", null, null, null, null, null, "");

            int len = cursor.getCount();
            if(len <= 0) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlag(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return (AuthenticatorInfo2[]) null;
            }
            ArrayList<AuthenticatorInfo2> entries = new ArrayList<AuthenticatorInfo2>();
            cursor.moveToFirst();
            while(true) {
                AuthenticatorInfo2 user = readItem(cursor);
                entries.add(user);
                if(! cursor.moveToNext()) {
                    break;
                }
            }
            // The array is sized from the count taken before the loop, and the loop adds one entry
            // per row.
            AuthenticatorInfo2[] items = entries.toArray(new AuthenticatorInfo2[len]);
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return items;
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlag(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }
        return null;
    }

    /**
     * Reads the cursor's current row into a new AuthenticatorInfo2 and does not move the cursor.
     * It writes the flag false and then true on its own, so once it returns the flag is already
     * true, even inside a caller's bracket.
     */
    private AuthenticatorInfo2 readItem(Cursor cursor) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        AuthenticatorInfo2 user = new AuthenticatorInfo2();
        setLockFlagChecked(false);

        // each column goes to the member that insertAuthInfo writes it from and the handlers read it by
        user.setIcon(AuthenticatorInfoTable.getAaid(cursor));
        user.setAttachmentHint(AuthenticatorInfoTable.getAuthenticatorIndex(cursor));
        user.setTcContentType(AuthenticatorInfoTable.getAsmVersions(cursor));
        user.setIsSecondFactorOnly(AuthenticatorInfoTable.getIsUserEnrolled(cursor));
        user.setIsRoamingAuthenticator(AuthenticatorInfoTable.getHasSettings(cursor));
        user.setAuthenticatorVersion(AuthenticatorInfoTable.getAssertionScheme(cursor));

        user.setKeyProtection(AuthenticatorInfoTable.getAuthenticationAlg(cursor));
        user.setDescription(AuthenticatorInfoTable.getAttestationTypes(cursor));
        user.setAuthenticatorIndex(AuthenticatorInfoTable.getUserVerification(cursor));
        user.setAuthenticatorType(AuthenticatorInfoTable.getKeyProtection(cursor));
        user.setMatcherProtection(AuthenticatorInfoTable.getMatcherProtection(cursor));
        user.setUserVerification(AuthenticatorInfoTable.getAttachmentHint(cursor));

        user.setIsUserEnrolled(AuthenticatorInfoTable.getIsSecondFactorOnly(cursor));
        user.setHasSettings(AuthenticatorInfoTable.getIsRoamingAuthenticator(cursor));
        user.setAaid(AuthenticatorInfoTable.getSupportedExtensionIds(cursor));
        user.setAuthenticationAlg(AuthenticatorInfoTable.getTcDisplay(cursor));

        user.setSupportedExtensionIds(AuthenticatorInfoTable.getTcContentType(cursor));
        user.setTcDisplay(AuthenticatorInfoTable.getUnnamedColumn(cursor));
        user.setAssertionScheme(AuthenticatorInfoTable.getTitle(cursor));
        user.setAttestationTypes(AuthenticatorInfoTable.getDescription(cursor));
        user.setTitle(AuthenticatorInfoTable.getIcon(cursor));

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return user;
    }

    /**
     * Looks up a row by key the same way getItemById looks one up by id: one match gives the
     * mapped item, and anything else gives null.
     */
    public AuthenticatorInfo2 getItemByName(String key) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + key);

        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("")
                    + key
                    + LockStatusContext.decode("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                AuthenticatorInfo2 info = readItem(cursor);
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return info;
            }

            OnePassLogger.w("", LockStatusContext.decode(""),
                    key + LockStatusContext.decode(""));
            setLockFlagChecked(true);
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }

        return null;
    }

    /**
     * Does nothing outside a transaction. Call it after the last database write and before
     * endTransaction, because SQLite commits marked work only when endTransaction runs.
     */
    public void markTransactionSuccessful() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        setLockFlagChecked(false);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + database.inTransaction());
        if(database.inTransaction()) {
            database.setTransactionSuccessful();
        }
        setLockFlagChecked(true);

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
    }

    /**
     * Updates one short column for the row selected by key. As with updateField, only exactly one
     * changed row counts as success.
     */
    public boolean updateShortField(String key, short value) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + key);
        try {
            ContentValues contentValues = new ContentValues();
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + key
                    + LockStatusContext.decode("");
            contentValues.put("", value);

            if(this.database.update("", contentValues, whereClause, null) != 1) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * Passes no selection, so every row of the table receives the value. It returns true only when
     * the table holds exactly one row: with three rows, all three are changed and the result is
     * false.
     */
    public boolean updateAllShort(short value) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        try {
            ContentValues contentValues = new ContentValues();
            setLockFlagChecked(false);
            contentValues.put("", value);

            if(this.database.update("", contentValues, null, null) != 1) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * The blob counterpart of updateField, with the same exactly-one-row rule.
     */
    public boolean updateBlobField(String key, byte[] value) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + key);

        try {
            ContentValues contentValues = new ContentValues();
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("")
                    + key + LockStatusContext.decode("");
            contentValues.put("", value);

            if(this.database.update("", contentValues, whereClause, null) != 1) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * Needs both keyInfo and appId to be non-null. It maps a single matching row into an
     * AuthRecord, and returns null for zero matches, several matches, or an exception.
     */
    public AuthRecord getEntry(String keyInfo, String appId) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        Cursor cursor = null;
        if(keyInfo == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return null;
        }
        if(appId == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return null;
        }

        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + keyInfo);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + appId);

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + keyInfo
                    + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + appId
                    + LockStatusContext.decode("");

            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 0) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            } else if(cursor.getCount() == 1) {
                AuthRecord entry = new AuthRecord();
                cursor.moveToFirst();
                // This column-to-setter mapping matches loadRecords line for line. Change the two
                // together, or records read one way will differ from records read the other way.
                entry.setPersonaId(RegisterInfoTable.getAaid(cursor));
                entry.setKeyInfo(RegisterInfoTable.getCallerId(cursor));
                entry.setCallerId(RegisterInfoTable.getPersonaId(cursor));
                entry.setAppId(RegisterInfoTable.getAppId(cursor));
                entry.setKeyHandle(RegisterInfoTable.getKeyHandle(cursor));
                entry.setAaid(RegisterInfoTable.getKeyId(cursor));
                entry.setTimestamp(RegisterInfoTable.getTimestamp(cursor));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return entry;
            } else {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode("") + keyInfo + LockStatusContext.decode("") + appId + LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            }
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }

        return null;
    }

    /**
     * Writes the seven registration columns in a fixed order. insertEntries writes the same seven
     * columns in the same order to writeDatabase during a migration.
     */
    public boolean insertRecord(AuthRecord auth) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        ContentValues values = new ContentValues();

        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + auth.toString());
        setLockFlagChecked(false);

        values.put("", auth.getPersonaId());
        values.put("", auth.getCallerId());
        values.put("", auth.getKeyInfo());
        values.put("", auth.getAppId());
        values.put("", auth.getKeyHandle());
        values.put("", auth.getAaid());
        values.put("", auth.getTimestamp());

        try {
            if(this.database.insertOrThrow("", null, values) == -1) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * The distinct query (its first argument is true) returns a single column, so rows with equal
     * values collapse into one: values a, a and b give two entries. Each entry is read with
     * RegisterInfoTable.getAppId, and the result is null when nothing matches or the query throws.
     */
    public String[] queryNames(String keyInfo, String appId, String personaId) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + keyInfo + LockStatusContext.decode("") + appId + LockStatusContext.decode("") + personaId);
        String[] names = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + keyInfo
                    + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + appId
                    + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + personaId
                    + LockStatusContext.decode("");
            String[] columns = { "" };
            cursor = this.database.query(true, "", columns, whereClause, null, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return null;
            }

            names = new String[cursor.getCount()];

            int index = 0;
            while(true) {
                String name = RegisterInfoTable.getAppId(cursor);
                names[index++] = name;
                if(! cursor.moveToNext()) {
                    break;
                }
            }

            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            names = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }
        return names;
    }

    /**
     * Loads each token row into a TokenData holding a label, a payload and a digest. It returns
     * null, not an empty list, when the table is empty or the query throws.
     */
    public ArrayList<TokenData> loadEntries() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        ArrayList<TokenData> entries = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, null, null, null, null, null);

            if(cursor.getCount() == 0) {
                setLockFlagChecked(true);
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return null;
            }

            cursor.moveToFirst();

            entries = new ArrayList<TokenData>();
            while(true) {
                TokenData val = new TokenData();
                val.setLabel(TokenInfoTable.getAaid(cursor));
                val.setPayload(TokenInfoTable.getAsmToken(cursor));
                val.setDigest(TokenInfoTable.getUvToken(cursor));
                entries.add(val);

                if(! cursor.moveToNext()) {
                    break;
                }
            }

            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            entries = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }

        return entries;
    }

    /**
     * For each record, the label selects a row in writeDatabase, and that row's payload and digest
     * are replaced. Each update must change exactly one row. Example: with three records where the
     * second label matches nothing, the first update stays and the method returns false without
     * trying the third. A null or empty list returns false before any flag write.
     */
    public boolean updateEntries(ArrayList<TokenData> records) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        if(records == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }
        if(records.size() == 0) {
            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }

        // setLockFlag returns nothing, so a missing file or a failed write here does not stop the
        // updates.
        setLockFlag(false);

        for(int i = 0; i < records.size(); i++) {
            String whereClause = LockStatusContext.decode("")
                    + records.get(i).getLabel()
                    + LockStatusContext.decode("");
            try {
                ContentValues values = new ContentValues();
                values.put("", records.get(i).getPayload());
                values.put("", records.get(i).getDigest());

                if(this.writeDatabase.update("", values, whereClause, null) != 1) {
                    OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                    setLockFlag(true);
                    OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                    return false;
                }
            } catch(SQLException ex) {
                OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + ex.getMessage());
                setLockFlag(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return false;
            } catch(Exception ex) {
                OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + ex.getMessage());
                setLockFlag(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return false;
            }
        }

        setLockFlag(true);
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * Reads every registration row into AuthRecord objects, using the same mapping as getEntry. It
     * returns null when the table is empty or the query throws; initDatabase passes that result
     * straight to insertEntries.
     */
    public ArrayList<AuthRecord> loadRecords() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        ArrayList<AuthRecord> registerInfos = null;

        Cursor cursor = null;
        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, null, null, null, null, null);

            if(cursor.getCount() == 0) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return null;
            }

            cursor.moveToFirst();

            registerInfos = new ArrayList<AuthRecord>();

            while(true) {
                AuthRecord entry = new AuthRecord();
                entry.setPersonaId(RegisterInfoTable.getAaid(cursor));
                entry.setKeyInfo(RegisterInfoTable.getCallerId(cursor));
                entry.setCallerId(RegisterInfoTable.getPersonaId(cursor));
                entry.setAppId(RegisterInfoTable.getAppId(cursor));
                entry.setKeyHandle(RegisterInfoTable.getKeyHandle(cursor));
                entry.setAaid(RegisterInfoTable.getKeyId(cursor));
                entry.setTimestamp(RegisterInfoTable.getTimestamp(cursor));
                registerInfos.add(entry);

                if(! cursor.moveToNext()) {
                    break;
                }
            }

            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            registerInfos = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }
        return registerInfos;
    }

    /**
     * Deletes the rows that match keyInfo. It returns true unless delete throws, however many rows
     * were removed.
     */
    public boolean deleteRecord(String keyInfo) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + keyInfo);

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("")
                    + keyInfo + LockStatusContext.decode("");
            this.database.delete("", whereClause, null);
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * Needs exactly one matching row and returns the token bytes TokenInfoTable.getAsmToken reads
     * from it. They are read before the finally block closes the cursor; zero or several matches
     * give null.
     */
    public byte[] getBytesByKey(String keyId) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + keyId);

        String whereClause = LockStatusContext.decode("")
                + keyId + LockStatusContext.decode("");
        Cursor cursor = null;
        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return TokenInfoTable.getAsmToken(cursor);
            }

            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }
        return null;
    }

    /**
     * All five inputs are joined into one selection. Only a single match returns its key handle;
     * zero or several matches, or an exception, give null, and the several-matches case logs key
     * and tableName.
     */
    public String queryFirstField(String primaryKey, String key, String secondValue, String value, String tableName) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + primaryKey);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + key);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + secondValue);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + value);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + tableName);
        String result = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("")
                    + primaryKey + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + key + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + secondValue + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + value + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + tableName + LockStatusContext.decode("");

            cursor = this.database.query("", null, whereClause, null, null, null, null);
            int count = cursor.getCount();

            if(count == 0) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            } else if(count == 1) {
                cursor.moveToFirst();
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                result = RegisterInfoTable.getKeyHandle(cursor);
                return result;
            } else {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode("") + key + LockStatusContext.decode("") + tableName + LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            }
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }
        return null;
    }

    /**
     * Like queryColumnByKey, but matching on four values. It returns the key handle of every
     * matching row, or null when nothing matches.
     */
    public String[] queryKeyHandles(String firstValue, String secondValue, String thirdValue, String fourthValue) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + firstValue);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + secondValue);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + thirdValue);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + fourthValue);
        String[] keyHandles = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("")
                    + firstValue + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + secondValue + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + thirdValue + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + fourthValue + LockStatusContext.decode("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return null;
            }

            keyHandles = new String[cursor.getCount()];

            int index = 0;
            while(true) {
                String keyHandle = RegisterInfoTable.getKeyHandle(cursor);
                keyHandles[index++] = keyHandle;
                if(! cursor.moveToNext()) {
                    break;
                }
            }

            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            keyHandles = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }
        return keyHandles;
    }

    /**
     * Returns the key id of every row matching keyInfo and appId. Unlike the other lookups, an
     * empty result is logged at info level.
     */
    public String[] queryKeyIdsByPair(String keyInfo, String appId) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + keyInfo);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + appId);
        String[] keyIds = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + keyInfo
                    + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + appId
                    + LockStatusContext.decode("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return null;
            }

            keyIds = new String[cursor.getCount()];

            int index = 0;
            while(true) {
                String keyId = RegisterInfoTable.getKeyId(cursor);
                keyIds[index++] = keyId;
                if(! cursor.moveToNext()) {
                    break;
                }
            }

            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            keyIds = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }
        return keyIds;
    }

    /**
     * The branch for a single match returns without writing the flag itself. The finally block
     * sets it to true after the token bytes have been read.
     */
    public byte[] getUvTokenByKey(String keyId) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + keyId);

        String whereClause = LockStatusContext.decode("")
                + keyId + LockStatusContext.decode("");
        Cursor cursor = null;
        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return TokenInfoTable.getUvToken(cursor);
            }

            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }
        return null;
    }

    /**
     * Returns the key id of every row matching keyInfo alone, or null when none match or the query
     * throws.
     */
    public String[] queryKeyIds(String keyInfo) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + keyInfo);
        String[] keyIds = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + keyInfo
                    + LockStatusContext.decode("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return null;
            }

            keyIds = new String[cursor.getCount()];

            int index = 0;
            while(true) {
                String keyId = RegisterInfoTable.getKeyId(cursor);
                keyIds[index++] = keyId;
                if(! cursor.moveToNext()) {
                    break;
                }
            }

            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            keyIds = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        }
        return keyIds;
    }

    /**
     * Same four-value selection as queryKeyHandles, but a result comes only from a single matching
     * row. Zero or several matches leave keyHandle null.
     */
    public String queryKeyHandle(String firstValue, String secondValue, String thirdValue, String fourthValue) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + firstValue);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + secondValue);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + thirdValue);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + fourthValue);
        String keyHandle = null;
        // set once the row count was handled; the closing debug log then swaps its argument order
        boolean resolved = false;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("")
                    + firstValue + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + secondValue + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + thirdValue + LockStatusContext.decode("") + ""
                    + LockStatusContext.decode("") + fourthValue + LockStatusContext.decode("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);
            int count = cursor.getCount();

            if(count == 0) {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                resolved = true;
            } else if(count == 1) {
                cursor.moveToFirst();
                setLockFlagChecked(true);
                keyHandle = RegisterInfoTable.getKeyHandle(cursor);
                resolved = true;
            } else {
                OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode("") + fourthValue + LockStatusContext.decode(""));
                setLockFlagChecked(true);
            }
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            if(resolved) {
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            } else {
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            }
        }
        return keyHandle;
    }

    /**
     * Ends the transaction only if one is active. Per Android's SQLiteDatabase, that commits when
     * markTransactionSuccessful ran and rolls back otherwise. The second log line records the
     * state after ending.
     */
    public void endTransaction() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        setLockFlagChecked(false);
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + database.inTransaction());
        if(database.inTransaction()) {
            database.endTransaction();
        }
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + database.inTransaction());
        setLockFlagChecked(true);

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
    }

    /**
     * Opens the dbName file with RandomAccessFile, positioned at offset 0, and writes lockedData
     * when checkChanged is true or unlockedData otherwise. A missing file is skipped and an
     * IOException is only logged, so callers cannot tell whether the write happened. dbLock is
     * released on both exit paths.
     */
    private synchronized void setLockFlag(boolean checkChanged) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + checkChanged);

        File f = new File(context.getDatabasePath(dbName).getPath());
        byte[] unlockedData = EMPTY_VALUE.getBytes();
        byte[] lockedData = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

        dbLock.lock();
        if(! f.exists()) {
            dbLock.unlock();

            OnePassLogger.d("",
                    LockStatusContext.decode(""),
                    LockStatusContext.decode(""));
            return;
        }

        try {
            RandomAccessFile raf = new RandomAccessFile(f, LockStatusContext.decode(""));
            if(checkChanged) {
                raf.write(lockedData);
            } else {
                raf.write(unlockedData);
            }
            raf.close();
        } catch(IOException e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
        }

        dbLock.unlock();

        OnePassLogger.d("",
                LockStatusContext.decode(""),
                LockStatusContext.decode(""));
    }

    /**
     * Performs the same write as setLockFlag but reports the outcome. It returns true only when
     * the file existed and both the write and the close succeeded, and false when the file is
     * missing or an IOException occurs. The constructor relies on that result to decide whether to
     * open the database.
     */
    private synchronized boolean setLockFlagChecked(boolean isLock) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        OnePassLogger.i("", LockStatusContext.decode(""), LockStatusContext.decode("") + isLock);

        File f = new File(context.getDatabasePath(dbName).getPath());
        byte[] unlockedData = EMPTY_VALUE.getBytes();
        byte[] lockedData = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        dbLock.lock();
        if(! f.exists()) {
            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            dbLock.unlock();

            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }

        try {
            RandomAccessFile raf = new RandomAccessFile(f, LockStatusContext.decode(""));
            if(isLock) {
                raf.write(lockedData);
            } else {
                raf.write(unlockedData);
            }
            raf.close();
        } catch(IOException e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            dbLock.unlock();

            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }

        dbLock.unlock();

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * A null or empty list returns false before any flag write. Otherwise each record's seven
     * columns are inserted through writeDatabase, and the loop stops at the first failure, leaving
     * earlier inserts in place. It starts with setLockFlagChecked(false) but finishes with
     * setLockFlag(true).
     */
    public boolean insertEntries(ArrayList<AuthRecord> records) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        if(records == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }

        if(records.size() == 0) {
            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }

        ContentValues values = null;
        setLockFlagChecked(false);
        for(int i = 0; i < records.size(); i++) {
            values = new ContentValues();
            values.put("", records.get(i).getPersonaId());
            values.put("", records.get(i).getCallerId());
            values.put("", records.get(i).getKeyInfo());
            values.put("", records.get(i).getAppId());
            values.put("", records.get(i).getKeyHandle());
            values.put("", records.get(i).getAaid());
            values.put("", records.get(i).getTimestamp());

            try {
                if(this.writeDatabase.insertOrThrow("", null, values) == -1) {
                    // This failure path returns without the closing debug log that the catch
                    // branches write.
                    setLockFlag(true);
                    return false;
                }
            } catch(SQLException e) {
                OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
                setLockFlag(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return false;
            } catch(Exception e) {
                OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
                setLockFlag(true);
                OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
                return false;
            }
        }

        setLockFlag(true);

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * Needs both values to be non-null. It deletes the rows matching the pair and returns true
     * unless delete throws, even when nothing matched.
     */
    public boolean deleteRecordByPair(String keyInfo, String appId) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        if(keyInfo == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }

        if(appId == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }

        setLockFlagChecked(false);
        try {
            String whereClause = LockStatusContext.decode("")
                    + keyInfo + LockStatusContext.decode("")
                    + "" + LockStatusContext.decode("") + appId
                    + LockStatusContext.decode("");
            this.database.delete("", whereClause, null);
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return false;
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return true;
    }

    /**
     * After this call, any method that builds the file path or reads assets or preferences
     * dereferences a null Context. setContext, or getInstance on an existing helper, restores it.
     */
    public void releaseContext() {
        OnePassLogger.d("", "", LockStatusContext.decode(""));

        this.context = null;

        OnePassLogger.d("", "", LockStatusContext.decode(""));
    }

    public void setContext(Context context) {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        this.context = context;

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
    }

    /**
     * Streams the dbName asset through a MessageDigest whose algorithm name comes from
     * LockStatusContext.decode. The result is lowercase hex, two characters per digest byte. Any
     * exception, such as a missing asset or an unknown algorithm, gives null.
     */
    public String computeAssetDigest() {
        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));

        InputStream is = null;

        byte[] digest = null;
        try {
            is = context.getAssets().open(dbName);
            byte[] buffer = new byte[4096];
            MessageDigest md = MessageDigest.getInstance(LockStatusContext.decode(""));
            int num;
            // read returns -1 at the end of the stream. A read of zero bytes adds nothing to the
            // digest and the loop goes on.
            do {
                num = is.read(buffer);
                if(num > 0) {
                    md.update(buffer, 0, num);
                }
            } while(num != -1);
            is.close();

            digest = md.digest();
        } catch(Exception e) {
            OnePassLogger.e("",
                    LockStatusContext.decode(""),
                    LockStatusContext.decode("") + e.getMessage());
        }

        if(digest == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), LockStatusContext.decode(""));

            OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
            return null;
        }

        String digestString = EMPTY_VALUE;
        for(int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits, and dropping the first leaves two with a
            // leading zero kept. Example: byte 0x0a gives 10+256=266, which is "10a", which
            // becomes "0a"; byte -1 gives 255+256=511, which is "1ff", which becomes "ff".
            digestString += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
        }

        OnePassLogger.d("", LockStatusContext.decode(""), LockStatusContext.decode(""));
        return digestString;
    }

    public String getDatabaseName() {
        return "";
    }

    public void onCreate(SQLiteDatabase database) {
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
