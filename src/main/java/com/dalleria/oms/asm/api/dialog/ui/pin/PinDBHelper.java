package com.dalleria.oms.asm.api.dialog.ui.pin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Handler class for pin data management.
 */
public class PinDBHelper extends SQLiteOpenHelper
{
    private static final String CLASS_NAME = "PinDBHelper";

    /**
     * Result code for an NIDCN encoding failure.
     */
    public static int ERR_NIDCN_ENCODE_FAIL = -1;

    /**
     * Result code for an invalid parameter provided while performing DB operations.
     */
    public static int ERR_INVALID_PARAM = -2;

    private final static String dbName = "";
    private final static int dbVersion = 1;
    private String tableName = "t_passcode";

    Context mContext;

    /**
     * Constructor for PinDBHelper
     * @param context Context
     */
    public PinDBHelper(Context context)
    {
        super(context, dbName, null, dbVersion);
        mContext = context;
    }

    /**
     * Writes header bytes at the start of the DB file, if the file exists.
     * Called with false before and with true after each DB operation.
     * @param clearHeader true to write the cleared (zeroed) header, false to write the empty header
     */
    private synchronized void updateHeader(boolean clearHeader)
    {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        File dbFile = new File(mContext.getDatabasePath(dbName).getPath());
        byte[] emptyHeader = new byte[]{};
        byte[] clearedHeader = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

        if(dbFile.exists() == true) {
            try {
                RandomAccessFile rFile = new RandomAccessFile(dbFile, RandomKeyGenerator.unscramble(""));

                // Writes the cleared header when clearHeader is set, else the empty header.
                if(clearHeader == true) {
                    rFile.write(clearedHeader);
                }
                else{
                    rFile.write(emptyHeader);
                }

                rFile.close();
            } catch (IOException e) {
                OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            }
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }
    /**
     * Helper method that begins a transaction only if none is in progress.
     * @param db SQLiteDatabase
     */
    public void beginTransaction(SQLiteDatabase db)
    {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        if(db == null)
        {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + db.inTransaction());

        if(db.inTransaction() == false)
        {
            db.beginTransactionWithListenerNonExclusive(new SQLiteTransactionListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onCommit() {

                }

                @Override
                public void onRollback() {

                }
            });
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Deletes nidcn data.
     * @param nidcn nidcn of the data to delete
     * @return Number of data entries deleted, or ERR_INVALID_PARAM for an invalid nidcn
     */
    public int delete(String nidcn)
    {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        if(nidcn == null || nidcn.equals(""))
        {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return PinDBHelper.ERR_INVALID_PARAM;
        }

        updateHeader(false);
        int deletedNum= 0 ;
        SQLiteDatabase db = getWritableDatabase();
        String sql = RandomKeyGenerator.unscramble("") + " = ?";

        try
        {
            beginTransaction(db);
            deletedNum = db.delete(tableName, sql, new String[]{nidcn});
            setTransactionSuccessful(db);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
        } finally {
            endTransaction(db);

            db.close();

        }
        updateHeader(true);

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return deletedNum;
    }

    /**
     * Helper method that ends the transaction only if one is in progress.
     * @param db SQLiteDatabase
     */
    public void endTransaction(SQLiteDatabase db)
    {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        if(db == null)
        {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + db.inTransaction());

        if(db.inTransaction() == true)
        {
            db.endTransaction();
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Stores nidcn data in the pin db.
     * @param nidcn NIDCN to store
     * @param pin Pin information to store
     * @return The stored rowId, or ERR_INVALID_PARAM for invalid parameters
     */
    public long insert(String nidcn, byte[] pin)
    {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        if(nidcn == null || nidcn.equals(""))
        {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return PinDBHelper.ERR_INVALID_PARAM;
        }

        if(pin == null)
        {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return PinDBHelper.ERR_INVALID_PARAM;
        }

        // Write the empty header before the DB operation.
        updateHeader(false);
        long rowId = 0;
        SQLiteDatabase db = getWritableDatabase();

        try
        {
            ContentValues values = new ContentValues();
            values.put(RandomKeyGenerator.unscramble(""), nidcn);
            values.put("passcode", pin);

            beginTransaction(db);
            rowId = db.insert(tableName, null, values);
            setTransactionSuccessful(db);
            values.clear();
        } catch (Exception e){
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
        } finally {
            endTransaction(db);

            db.close();

        }
        updateHeader(true);

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return rowId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        String sql = RandomKeyGenerator.unscramble("") + tableName + RandomKeyGenerator.unscramble("");
        db.execSQL(sql);

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Retrieves the pin information stored for the nidcn.
     * @param nidcn NIDCN to search for
     * @return Pin information, or null if the nidcn is invalid or the query fails.
     */
    public byte[] select(String nidcn)
    {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        if(nidcn == null || nidcn.equals(""))
        {
            OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return null;
        }

        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + nidcn);

        updateHeader(false);
        byte[] resultData = null;
        SQLiteDatabase db = getReadableDatabase();

        String sql = RandomKeyGenerator.unscramble("") + " = ?";

        Cursor cs = db.query(tableName, new String[]{"passcode"}, sql, new String[]{nidcn}, null, null, null);

        if(cs != null)
        {
            while(cs.moveToNext())
                resultData = cs.getBlob(0);
        }
        else
        {
            OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return null;
        }

        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + resultData);

        cs.close();
        db.close();

        // Write the cleared header again once the query is complete.
        updateHeader(true);

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return resultData;
    }

    /**
     * Helper method that marks the transaction successful only if one is in progress.
     * @param db SQLiteDatabase
     */
    public void setTransactionSuccessful(SQLiteDatabase db)
    {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        if(db == null)
        {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + db.inTransaction());

        if(db.inTransaction() == true)
        {
            db.setTransactionSuccessful();
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }
}
