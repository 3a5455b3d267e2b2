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
import com.dalleria.oms.auth.utility.crypto.PublicKeyDecoder;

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
    private static AsmDbHelper instance = null;
    private final   String   dbName  = "";
    private final   String   keyName = "";
    private final   int version = 1;
    private Context context = null;
    private boolean open    = false;
    private SQLiteDatabase database = null;
    private SQLiteDatabase writeDatabase = null;
    private static final String EMPTY_VALUE = "";
    private static final ReentrantLock dbLock = new ReentrantLock();

    private AsmDbHelper(Context context) {
        OnePassLogger.d("", "", LockStatusContext.decode(""));
        this.context = context;
        initDatabase();

        if(setLockFlagChecked(false)){
            database = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
            database.execSQL(PublicKeyDecoder.decodeString(""));
            open = true;
        } else {
            open = false;
        }

        OnePassLogger.i("", "", LockStatusContext.decode("") + open);
        setLockFlagChecked(true);

        OnePassLogger.d("", "", PublicKeyDecoder.decodeString(""));
    }

    public static synchronized AsmDbHelper getInstance(Context context) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        if(instance == null) {
            instance = new AsmDbHelper(context);
            OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }

        if(instance != null && ! instance.isOpen()) {
            instance = null;
        } else {
            instance.setContext(context);
        }

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        return instance;
    }

    private void initDatabase() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        String[] assetList = {dbName};

        for(int i = 0; i < assetList.length; i++) {
            String name = assetList[i];

            File file = new File(context.getDatabasePath(name).getParent());
            file.mkdirs();
            File f = new File(file, name);
            if(f.exists()) {
                OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

                if(isSchemaChanged()) {
                    OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

                    loadRecords();
                    ArrayList<AuthRecord> registerInfos = loadRecords();
                    insertEntries(registerInfos);
                    ArrayList<TokenData> tokenInfos = loadEntries();
                    updateEntries(tokenInfos);
                    database.close();
                    writeDatabase.close();
                    restoreDatabase();
                    saveDigestPref();
                } else {
                    if(database != null) {
                        database.close();
                    }
                    if(writeDatabase != null) {
                        writeDatabase.close();
                    }
                }
            }

            if(! f.exists()) {
                InputStream is = null;

                try {
                    is = context.getAssets().open(name);
                } catch(IOException e) {
                    OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
                    is = null;
                }

                if(is == null) {
                    return;
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                    byte[] b = new byte[4096];
                    int i1 = is.read(b, 0, b.length);
                    while(i1 > 0){
                        fos.write(b, 0, i1);
                        i1 = is.read(b, 0, b.length);
                    }
                    fos.flush();
                } catch(Exception e) {
                    OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
                } finally {
                    try {
                        if(is != null) is.close();
                        if(fos != null) fos.close();
                    } catch(IOException ex) {
                        OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
                    }
                }
            }
        }

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
    }

    boolean isSchemaChanged() {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));

        if(checkDigestChanged()) {
            OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));

            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
            return false;
        }

        setLockFlagChecked(false);
        setLockFlag(false);
        copyDatabaseFromAssets();
        setLockFlag(false);

        database = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        database.execSQL(PublicKeyDecoder.decodeString(""));

        writeDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        writeDatabase.execSQL(LockStatusContext.decode(""));

        AuthenticatorInfo2[] ntInfo = queryItems(true);
        AuthenticatorInfo2[] clInfo = getItemsFromWriteDb();

        if(clInfo.length != ntInfo.length) {
            OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
            return true;
        }

        for(int i = 0; i < clInfo.length; i++) {
            boolean b = false;
            for(int j = 0; j < ntInfo.length; j++) {
                if(clInfo[i].getIcon().compareToIgnoreCase(ntInfo[j].getIcon()) == 0) {
                    OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + clInfo[i].getIcon() + PublicKeyDecoder.decodeString("") + ntInfo[j].getIcon());
                    OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

                    b = true;
                    break;
                }
            }

            if(! b) {
                OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

                if(clInfo.length != ntInfo.length) {
                    OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

                    OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                    return true;
                } else {

                    OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                    return true;
                }
            }
        }

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return false;
    }

    private boolean checkDigestChanged() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String savedDigest = pref.getString("", "");

        String digest = computeAssetDigest();

        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + savedDigest);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + digest);

        if(savedDigest.equals(digest)) {
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

            return true;
        }

        OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        SharedPreferences.Editor e = pref.edit();
        e.putString("", digest);
        e.commit();

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return false;
    }

    private void saveDigestPref() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String digest = computeAssetDigest();

        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + digest);

        SharedPreferences.Editor e = pref.edit();
        e.putString("", digest);
        e.commit();

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
    }

    public String[] queryColumnByKey(String primaryKey) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + primaryKey);

        String[] values = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + primaryKey +
                    PublicKeyDecoder.decodeString("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.w("", LockStatusContext.decode(""),
                        PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("",
                        LockStatusContext.decode(""),
                        PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            values = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }

        return values;
    }

    boolean restoreDatabase() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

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
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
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
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
        } finally {
            try {
                if(is != null) {
                    is.close();
                }
                if(fos != null) {
                    fos.close();
                }
            } catch(IOException e) {
                OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            }
        }

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public void close() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        setLockFlagChecked(false);
        database.close();
        setLockFlagChecked(true);

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
    }

    public boolean isOpen() {
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + open);
        return open;
    }

    boolean copyDatabaseFromAssets() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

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
                OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
                is = null;
            }

            if(is == null) {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                return false;
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                byte[] b = new byte[4096];
                int bytes_read = is.read(b, 0, 4096);
                while(bytes_read > 0) {
                    fos.write(b, 0, bytes_read);
                    bytes_read = is.read(b, 0, 4096);
                }
                fos.flush();
            } catch(Exception e) {
                OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            } finally {
                try {
                    if(is != null) is.close();
                    if(fos != null) fos.close();
                } catch(IOException e) {
                    OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
                }
            }
        }

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public void beginTransaction() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        setLockFlagChecked(false);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + database.inTransaction());
        if(! database.inTransaction()) {
            database.beginTransactionWithListenerNonExclusive(new TransactionListener(this));
        }
        setLockFlagChecked(true);

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
    }

    public short getStoredVersion() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, null, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                setLockFlagChecked(true);
                return ConfigTable.getAuthIndex(cursor);
            }

            OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }

        return -1;
    }

    public AuthenticatorInfo2 getItemById(short id) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + id;
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                AuthenticatorInfo2 info = readItem(cursor);
                setLockFlagChecked(true);
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
                return info;
            }
            OnePassLogger.w("", PublicKeyDecoder.decodeString(""), id + LockStatusContext.decode(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        }

        return null;
    }

    public boolean insertAllItems() {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        ContentValues contentValues = new ContentValues();
        AuthenticatorInfo2[] authInfo = getAllItems();
        setLockFlagChecked(false);

        for(int i = 0; i < authInfo.length; i++) {
            contentValues.put("", authInfo[i].getIcon());
            String label = TokenInfoTable.generateRandomId();
            contentValues.put("", label);

            try {
                if(this.database.insertOrThrow("", null, contentValues) == -1) {
                    setLockFlagChecked(true);
                    OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
                    return false;
                }
            } catch(Exception ex) {
                OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + ex.getMessage());
                setLockFlagChecked(true);
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
                return false;
            }
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        return true;
    }

    public boolean insertAuthInfo(AuthenticatorInfo2 authInfo) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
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
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public boolean deleteByName(String value) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        if(value == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + value);

        setLockFlagChecked(false);
        try {
            String whereClause = LockStatusContext.decode("") + value
                    + PublicKeyDecoder.decodeString("");

            this.database.delete("", whereClause, null);
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public boolean updateField(String key, String value) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + key);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + value);

        ContentValues contentValues = new ContentValues();

        setLockFlagChecked(false);
        try {
            String whereClause = LockStatusContext.decode("") + key
                    + PublicKeyDecoder.decodeString("");
            contentValues.put("", value);

            if(this.database.update("", contentValues, whereClause, null) != 1) {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public AuthenticatorInfo2[] queryItems(boolean isLocalFido) {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + isLocalFido);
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
                        String aaid = new String(authInfo.getIcon());
                        for(int i = 0; i < ASMProcessorActivity.ALLOWED_AAID_LIST.length; i++) {
                            if(ASMProcessorActivity.ALLOWED_AAID_LIST[i].equalsIgnoreCase(aaid)) {
                                entries.add(authInfo);
                                break;
                            }
                        }

                        if(ASMProcessorActivity.ALLOWED_AAID_LIST.length == entries.size())
                            break;
                    }

                    if(! cursor.moveToNext()) {
                        break;
                    }
                }

                AuthenticatorInfo2[] items = (AuthenticatorInfo2[])entries
                        .toArray(new AuthenticatorInfo2[entries.size()]);
                setLockFlagChecked(true);

                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
                return items;
            }

            OnePassLogger.w("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        }

        return null;
    }

    public AuthenticatorInfo2[] getAllItems() {
        return queryItems(false);
    }

    public AuthenticatorInfo2[] getItemsFromWriteDb() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        Cursor cursor = null;

        try {
            setLockFlag(false);
            cursor = this.writeDatabase.query("", null, null, null, null, null, "");

            int len = cursor.getCount();
            if(len <= 0) {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlag(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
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
            AuthenticatorInfo2[] items = entries.toArray(new AuthenticatorInfo2[len]);
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return items;
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlag(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }
        return null;
    }

    private AuthenticatorInfo2 readItem(Cursor cursor) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        AuthenticatorInfo2 user = new AuthenticatorInfo2();
        setLockFlagChecked(false);

        user.setAaid(AuthenticatorInfoTable.getAaid(cursor));
        user.setAuthenticatorIndex(AuthenticatorInfoTable.getAuthenticatorIndex(cursor));
        user.setAsmVersions(AuthenticatorInfoTable.getAsmVersions(cursor));
        user.setIsUserEnrolled(AuthenticatorInfoTable.getIsUserEnrolled(cursor));
        user.setHasSettings(AuthenticatorInfoTable.getHasSettings(cursor));
        user.setAssertionScheme(AuthenticatorInfoTable.getAssertionScheme(cursor));

        user.setAuthenticationAlg(AuthenticatorInfoTable.getAuthenticationAlg(cursor));
        user.setAttestationTypes(AuthenticatorInfoTable.getAttestationTypes(cursor));
        user.setUserVerification(AuthenticatorInfoTable.getUserVerification(cursor));
        user.setKeyProtection(AuthenticatorInfoTable.getKeyProtection(cursor));
        user.setMatcherProtection(AuthenticatorInfoTable.getMatcherProtection(cursor));
        user.setAttachmentHint(AuthenticatorInfoTable.getAttachmentHint(cursor));

        user.setIsSecondFactorOnly(AuthenticatorInfoTable.getIsSecondFactorOnly(cursor));
        user.setIsRoamingAuthenticator(AuthenticatorInfoTable.getIsRoamingAuthenticator(cursor));
        user.setSupportedExtensionIds(AuthenticatorInfoTable.getSupportedExtensionIds(cursor));
        user.setTcDisplay(AuthenticatorInfoTable.getTcDisplay(cursor));

        user.setTcContentType(AuthenticatorInfoTable.getTcContentType(cursor));
        user.setUnnamedColumn(AuthenticatorInfoTable.getUnnamedColumn(cursor));
        user.setTitle(AuthenticatorInfoTable.getTitle(cursor));
        user.setDescription(AuthenticatorInfoTable.getDescription(cursor));
        user.setIcon(AuthenticatorInfoTable.getIcon(cursor));

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return user;
    }

    public AuthenticatorInfo2 getItemByName(String key) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + key);

        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("")
                    + key
                    + PublicKeyDecoder.decodeString("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                AuthenticatorInfo2 info = readItem(cursor);
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                return info;
            }

            OnePassLogger.w("", LockStatusContext.decode(""),
                    key + PublicKeyDecoder.decodeString(""));
            setLockFlagChecked(true);
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }

        return null;
    }

    public void markTransactionSuccessful() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        setLockFlagChecked(false);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + database.inTransaction());
        if(database.inTransaction()) {
            database.setTransactionSuccessful();
        }
        setLockFlagChecked(true);

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
    }

    public boolean updateShortField(String key, short value) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + key);
        try {
            ContentValues contentValues = new ContentValues();
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + key
                    + PublicKeyDecoder.decodeString("");
            contentValues.put("", value);

            if(this.database.update("", contentValues, whereClause, null) != 1) {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public boolean updateAllShort(short value) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        try {
            ContentValues contentValues = new ContentValues();
            setLockFlagChecked(false);
            contentValues.put("", value);

            if(this.database.update("", contentValues, null, null) != 1) {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public boolean updateBlobField(String key, byte[] value) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + key);

        try {
            ContentValues contentValues = new ContentValues();
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("")
                    + key + PublicKeyDecoder.decodeString("");
            contentValues.put("", value);

            if(this.database.update("", contentValues, whereClause, null) != 1) {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public AuthRecord getEntry(String keyInfo, String appId) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        Cursor cursor = null;
        if(keyInfo == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return null;
        }
        if(appId == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return null;
        }

        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + keyInfo);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + appId);

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + keyInfo
                    + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decode("") + appId
                    + PublicKeyDecoder.decodeString("");

            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 0) {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            } else if(cursor.getCount() == 1) {
                AuthRecord entry = new AuthRecord();
                cursor.moveToFirst();
                entry.setPersonaId(RegisterInfoTable.getAaid(cursor));
                entry.setKeyInfo(RegisterInfoTable.getCallerId(cursor));
                entry.setCallerId(RegisterInfoTable.getPersonaId(cursor));
                entry.setAppId(RegisterInfoTable.getAppId(cursor));
                entry.setKeyHandle(RegisterInfoTable.getKeyHandle(cursor));
                entry.setAaid(RegisterInfoTable.getKeyId(cursor));
                entry.setTimestamp(RegisterInfoTable.getTimestamp(cursor));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                return entry;
            } else {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + keyInfo + LockStatusContext.decode("") + appId + PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            }
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }

        return null;
    }

    public boolean insertRecord(AuthRecord auth) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        ContentValues values = new ContentValues();

        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + auth.toString());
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
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public String[] queryNames(String keyInfo, String appId, String personaId) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + keyInfo + LockStatusContext.decode("") + appId + PublicKeyDecoder.decodeString("") + personaId);
        String[] names = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + keyInfo
                    + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decode("") + appId
                    + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decode("") + personaId
                    + PublicKeyDecoder.decodeString("");
            String[] columns = { "" };
            cursor = this.database.query(true, "", columns, whereClause, null, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            names = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }
        return names;
    }

    public ArrayList<TokenData> loadEntries() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        ArrayList<TokenData> entries = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, null, null, null, null, null);

            if(cursor.getCount() == 0) {
                setLockFlagChecked(true);
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            entries = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }

        return entries;
    }

    public boolean updateEntries(ArrayList<TokenData> records) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        if(records == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        if(records.size() == 0) {
            OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        setLockFlag(false);

        for(int i = 0; i < records.size(); i++) {
            String whereClause = LockStatusContext.decode("")
                    + records.get(i).getLabel()
                    + PublicKeyDecoder.decodeString("");
            try {
                ContentValues values = new ContentValues();
                values.put("", records.get(i).getPayload());
                values.put("", records.get(i).getDigest());

                if(this.writeDatabase.update("", values, whereClause, null) != 1) {
                    OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                    setLockFlag(true);
                    OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                    return false;
                }
            } catch(SQLException ex) {
                OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
                setLockFlag(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                return false;
            } catch(Exception ex) {
                OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
                setLockFlag(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        }

        setLockFlag(true);
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public ArrayList<AuthRecord> loadRecords() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        ArrayList<AuthRecord> registerInfos = null;

        Cursor cursor = null;
        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, null, null, null, null, null);

            if(cursor.getCount() == 0) {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            registerInfos = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }
        return registerInfos;
    }

    public boolean deleteRecord(String keyInfo) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + keyInfo);

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("")
                    + keyInfo + PublicKeyDecoder.decodeString("");
            this.database.delete("", whereClause, null);
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public byte[] getBytesByKey(String keyId) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + keyId);

        String whereClause = LockStatusContext.decode("")
                + keyId + PublicKeyDecoder.decodeString("");
        Cursor cursor = null;
        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                return TokenInfoTable.getAsmToken(cursor);
            }

            OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }
        return null;
    }

    public String queryFirstField(String primaryKey, String key, String secondValue, String value, String tableName) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + primaryKey);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + key);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + secondValue);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + value);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + tableName);
        String result = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("")
                    + primaryKey + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decode("") + key + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decode("") + secondValue + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decode("") + value + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decode("") + tableName + PublicKeyDecoder.decodeString("");

            cursor = this.database.query("", null, whereClause, null, null, null, null);
            int count = cursor.getCount();

            if(count == 0) {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            } else if(count == 1) {
                cursor.moveToFirst();
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                result = RegisterInfoTable.getKeyHandle(cursor);
                return result;
            } else {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + key + LockStatusContext.decode("") + tableName + PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            }
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }
        return null;
    }

    public String[] queryKeyHandles(String firstValue, String secondValue, String thirdValue, String fourthValue) {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + firstValue);
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + secondValue);
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + thirdValue);
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + fourthValue);
        String[] keyHandles = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = PublicKeyDecoder.decodeString("")
                    + firstValue + LockStatusContext.decode("") + ""
                    + PublicKeyDecoder.decodeString("") + secondValue + LockStatusContext.decode("") + ""
                    + PublicKeyDecoder.decodeString("") + thirdValue + LockStatusContext.decode("") + ""
                    + PublicKeyDecoder.decodeString("") + fourthValue + LockStatusContext.decode("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.w("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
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
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + e.getMessage());
            keyHandles = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        }
        return keyHandles;
    }

    public String[] queryKeyIdsByPair(String keyInfo, String appId) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + keyInfo);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + appId);
        String[] keyIds = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + keyInfo
                    + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decode("") + appId
                    + PublicKeyDecoder.decodeString("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            keyIds = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }
        return keyIds;
    }

    public byte[] getUvTokenByKey(String keyId) {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + keyId);

        String whereClause = PublicKeyDecoder.decodeString("")
                + keyId + LockStatusContext.decode("");
        Cursor cursor = null;
        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
                return TokenInfoTable.getUvToken(cursor);
            }

            OnePassLogger.w("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        } catch(Exception e) {
            OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        }
        return null;
    }

    public String[] queryKeyIds(String keyInfo) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + keyInfo);
        String[] keyIds = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("") + keyInfo
                    + PublicKeyDecoder.decodeString("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            keyIds = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        }
        return keyIds;
    }

    public String queryKeyHandle(String firstValue, String secondValue, String thirdValue, String fourthValue) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + firstValue);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + secondValue);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + thirdValue);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + fourthValue);
        String keyHandle = null;
        // set once the row count was handled; the closing debug log then swaps its argument order
        boolean resolved = false;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decode("")
                    + firstValue + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decode("") + secondValue + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decode("") + thirdValue + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decode("") + fourthValue + PublicKeyDecoder.decodeString("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);
            int count = cursor.getCount();

            if(count == 0) {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
                resolved = true;
            } else if(count == 1) {
                cursor.moveToFirst();
                setLockFlagChecked(true);
                keyHandle = RegisterInfoTable.getKeyHandle(cursor);
                resolved = true;
            } else {
                OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + fourthValue + LockStatusContext.decode(""));
                setLockFlagChecked(true);
            }
        } catch(Exception e) {
            OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            if(resolved) {
                OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            } else {
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
            }
        }
        return keyHandle;
    }

    public void endTransaction() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        setLockFlagChecked(false);
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + database.inTransaction());
        if(database.inTransaction()) {
            database.endTransaction();
        }
        OnePassLogger.i("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + database.inTransaction());
        setLockFlagChecked(true);

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
    }

    private synchronized void setLockFlag(boolean checkChanged) {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + checkChanged);

        File f = new File(context.getDatabasePath(dbName).getPath());
        byte[] unlockedData = EMPTY_VALUE.getBytes();
        byte[] lockedData = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

        dbLock.lock();
        if(! f.exists()) {
            dbLock.unlock();

            OnePassLogger.d("",
                    LockStatusContext.decode(""),
                    PublicKeyDecoder.decodeString(""));
            return;
        }

        try {
            RandomAccessFile raf = new RandomAccessFile(f, PublicKeyDecoder.decodeString(""));
            if(checkChanged) {
                raf.write(lockedData);
            } else {
                raf.write(unlockedData);
            }
            raf.close();
        } catch(IOException e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
        }

        dbLock.unlock();

        OnePassLogger.d("",
                LockStatusContext.decode(""),
                PublicKeyDecoder.decodeString(""));
    }

    private synchronized boolean setLockFlagChecked(boolean isLock) {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + isLock);

        File f = new File(context.getDatabasePath(dbName).getPath());
        byte[] unlockedData = EMPTY_VALUE.getBytes();
        byte[] lockedData = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        dbLock.lock();
        if(! f.exists()) {
            OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            dbLock.unlock();

            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        try {
            RandomAccessFile raf = new RandomAccessFile(f, PublicKeyDecoder.decodeString(""));
            if(isLock) {
                raf.write(lockedData);
            } else {
                raf.write(unlockedData);
            }
            raf.close();
        } catch(IOException e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            dbLock.unlock();

            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        dbLock.unlock();

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public boolean insertEntries(ArrayList<AuthRecord> records) {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        if(records == null) {
            OnePassLogger.w("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
            return false;
        }

        if(records.size() == 0) {
            OnePassLogger.w("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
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
                    setLockFlag(true);
                    return false;
                }
            } catch(SQLException e) {
                OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + e.getMessage());
                setLockFlag(true);
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
                return false;
            } catch(Exception e) {
                OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode("") + e.getMessage());
                setLockFlag(true);
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
                return false;
            }
        }

        setLockFlag(true);

        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
        return true;
    }

    public boolean deleteRecordByPair(String keyInfo, String appId) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        if(keyInfo == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        if(appId == null) {
            OnePassLogger.w("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        setLockFlagChecked(false);
        try {
            String whereClause = LockStatusContext.decode("")
                    + keyInfo + PublicKeyDecoder.decodeString("")
                    + "" + LockStatusContext.decode("") + appId
                    + PublicKeyDecoder.decodeString("");
            this.database.delete("", whereClause, null);
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public void releaseContext() {
        OnePassLogger.d("", "", LockStatusContext.decode(""));

        this.context = null;

        OnePassLogger.d("", "", PublicKeyDecoder.decodeString(""));
    }

    public void setContext(Context context) {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        this.context = context;

        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));
    }

    public String computeAssetDigest() {
        OnePassLogger.d("", LockStatusContext.decode(""), PublicKeyDecoder.decodeString(""));

        InputStream is = null;

        byte[] digest = null;
        try {
            is = context.getAssets().open(dbName);
            byte[] buffer = new byte[4096];
            MessageDigest md = MessageDigest.getInstance(LockStatusContext.decode(""));
            int num;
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
                    PublicKeyDecoder.decodeString(""),
                    LockStatusContext.decode("") + e.getMessage());
        }

        if(digest == null) {
            OnePassLogger.w("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));

            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
            return null;
        }

        String digestString = EMPTY_VALUE;
        for(int i = 0; i < digest.length; i++) {
            digestString += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
        }

        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decode(""));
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
