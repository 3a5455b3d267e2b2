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
        OnePassLogger.d("", "", LockStatusContext.decodeXor(""));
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

        OnePassLogger.i("", "", LockStatusContext.decodeXor("") + open);
        setLockFlagChecked(true);

        OnePassLogger.d("", "", PublicKeyDecoder.decodeString(""));
    }

    public static synchronized AsmDbHelper getInstance(Context context) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        if(instance == null) {
            instance = new AsmDbHelper(context);
            OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }

        if(instance != null && ! instance.isOpen()) {
            instance = null;
        } else {
            instance.setContext(context);
        }

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        return instance;
    }

    private void initDatabase() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        String[] assetList = {dbName};

        for(int i = 0; i < assetList.length; i++) {
            String name = assetList[i];

            File file = new File(context.getDatabasePath(name).getParent());
            file.mkdirs();
            File f = new File(file, name);
            if(f.exists()) {
                OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

                if(isSchemaChanged()) {
                    OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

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
                    OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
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
                    OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
                } finally {
                    try {
                        if(is != null) is.close();
                        if(fos != null) fos.close();
                    } catch(IOException ex) {
                        OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
                    }
                }
            }
        }

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
    }

    boolean isSchemaChanged() {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));

        if(checkDigestChanged()) {
            OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));

            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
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
        writeDatabase.execSQL(LockStatusContext.decodeXor(""));

        AuthenticatorInfo2[] ntInfo = queryItems(true);
        AuthenticatorInfo2[] clInfo = getItemsFromWriteDb();

        if(clInfo.length != ntInfo.length) {
            OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
            return true;
        }

        for(int i = 0; i < clInfo.length; i++) {
            boolean b = false;
            for(int j = 0; j < ntInfo.length; j++) {
                if(clInfo[i].getIcon().compareToIgnoreCase(ntInfo[j].getIcon()) == 0) {
                    OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + clInfo[i].getIcon() + PublicKeyDecoder.decodeString("") + ntInfo[j].getIcon());
                    OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

                    b = true;
                    break;
                }
            }

            if(! b) {
                OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

                if(clInfo.length != ntInfo.length) {
                    OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

                    OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                    return true;
                } else {

                    OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                    return true;
                }
            }
        }

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return false;
    }

    private boolean checkDigestChanged() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String savedDigest = pref.getString("", "");

        String digest = computeAssetDigest();

        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + savedDigest);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + digest);

        if(savedDigest.equals(digest)) {
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

            return true;
        }

        OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        SharedPreferences.Editor e = pref.edit();
        e.putString("", digest);
        e.commit();

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return false;
    }

    private void saveDigestPref() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String digest = computeAssetDigest();

        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + digest);

        SharedPreferences.Editor e = pref.edit();
        e.putString("", digest);
        e.commit();

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
    }

    public String[] queryColumnByKey(String primaryKey) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + primaryKey);

        String[] values = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decodeXor("") + primaryKey +
                    PublicKeyDecoder.decodeString("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""),
                        PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("",
                        LockStatusContext.decodeXor(""),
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
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            values = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }

        return values;
    }

    boolean restoreDatabase() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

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
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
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
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
        } finally {
            try {
                if(is != null) {
                    is.close();
                }
                if(fos != null) {
                    fos.close();
                }
            } catch(IOException e) {
                OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            }
        }

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public void close() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        setLockFlagChecked(false);
        database.close();
        setLockFlagChecked(true);

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
    }

    public boolean isOpen() {
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + open);
        return open;
    }

    boolean copyDatabaseFromAssets() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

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
                OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
                is = null;
            }

            if(is == null) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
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
                OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            } finally {
                try {
                    if(is != null) is.close();
                    if(fos != null) fos.close();
                } catch(IOException e) {
                    OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
                }
            }
        }

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public void beginTransaction() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        setLockFlagChecked(false);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + database.inTransaction());
        if(! database.inTransaction()) {
            database.beginTransactionWithListenerNonExclusive(new TransactionListener(this));
        }
        setLockFlagChecked(true);

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
    }

    public short getStoredVersion() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, null, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                setLockFlagChecked(true);
                return ConfigTable.getAuthIndex(cursor);
            }

            OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }

        return -1;
    }

    public AuthenticatorInfo2 getItemById(short id) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decodeXor("") + id;
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                AuthenticatorInfo2 info = readItem(cursor);
                setLockFlagChecked(true);
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
                return info;
            }
            OnePassLogger.w("", PublicKeyDecoder.decodeString(""), id + LockStatusContext.decodeXor(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        } catch(Exception e) {
            OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        }

        return null;
    }

    public boolean insertAllItems() {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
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
                    OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
                    return false;
                }
            } catch(Exception ex) {
                OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + ex.getMessage());
                setLockFlagChecked(true);
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
                return false;
            }
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        return true;
    }

    public boolean insertAuthInfo(AuthenticatorInfo2 authInfo) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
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
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public boolean deleteByName(String value) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        if(value == null) {
            OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + value);

        setLockFlagChecked(false);
        try {
            String whereClause = LockStatusContext.decodeXor("") + value
                    + PublicKeyDecoder.decodeString("");

            this.database.delete("", whereClause, null);
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public boolean updateField(String key, String value) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + key);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + value);

        ContentValues contentValues = new ContentValues();

        setLockFlagChecked(false);
        try {
            String whereClause = LockStatusContext.decodeXor("") + key
                    + PublicKeyDecoder.decodeString("");
            contentValues.put("", value);

            if(this.database.update("", contentValues, whereClause, null) != 1) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public AuthenticatorInfo2[] queryItems(boolean isLocalFido) {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + isLocalFido);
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

                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
                return items;
            }

            OnePassLogger.w("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        } catch(Exception e) {
            OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        }

        return null;
    }

    public AuthenticatorInfo2[] getAllItems() {
        return queryItems(false);
    }

    public AuthenticatorInfo2[] getItemsFromWriteDb() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        Cursor cursor = null;

        try {
            setLockFlag(false);
            cursor = this.writeDatabase.query("", null, null, null, null, null, "");

            int len = cursor.getCount();
            if(len <= 0) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlag(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return items;
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlag(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }
        return null;
    }

    private AuthenticatorInfo2 readItem(Cursor cursor) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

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
        user.setAttachmentHint((int) AuthenticatorInfoTable.getAttachmentHint(cursor));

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
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return user;
    }

    public AuthenticatorInfo2 getItemByName(String key) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + key);

        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decodeXor("")
                    + key
                    + PublicKeyDecoder.decodeString("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                AuthenticatorInfo2 info = readItem(cursor);
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                return info;
            }

            OnePassLogger.w("", LockStatusContext.decodeXor(""),
                    key + PublicKeyDecoder.decodeString(""));
            setLockFlagChecked(true);
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }

        return null;
    }

    public void markTransactionSuccessful() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        setLockFlagChecked(false);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + database.inTransaction());
        if(database.inTransaction()) {
            database.setTransactionSuccessful();
        }
        setLockFlagChecked(true);

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
    }

    public boolean updateShortField(String key, short value) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + key);
        try {
            ContentValues contentValues = new ContentValues();
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decodeXor("") + key
                    + PublicKeyDecoder.decodeString("");
            contentValues.put("", value);

            if(this.database.update("", contentValues, whereClause, null) != 1) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public boolean updateAllShort(short value) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        try {
            ContentValues contentValues = new ContentValues();
            setLockFlagChecked(false);
            contentValues.put("", value);

            if(this.database.update("", contentValues, null, null) != 1) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public boolean updateBlobField(String key, byte[] value) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + key);

        try {
            ContentValues contentValues = new ContentValues();
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decodeXor("")
                    + key + PublicKeyDecoder.decodeString("");
            contentValues.put("", value);

            if(this.database.update("", contentValues, whereClause, null) != 1) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public AuthRecord getEntry(String keyInfo, String appId) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        Cursor cursor = null;
        if(keyInfo == null) {
            OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return null;
        }
        if(appId == null) {
            OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return null;
        }

        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + keyInfo);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + appId);

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decodeXor("") + keyInfo
                    + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decodeXor("") + appId
                    + PublicKeyDecoder.decodeString("");

            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 0) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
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
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                return entry;
            } else {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + keyInfo + LockStatusContext.decodeXor("") + appId + PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            }
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }

        return null;
    }

    public boolean insertRecord(AuthRecord auth) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        ContentValues values = new ContentValues();

        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + auth.toString());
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
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        } catch(Exception ex) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public String[] queryNames(String keyInfo, String appId, String personaId) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + keyInfo + LockStatusContext.decodeXor("") + appId + PublicKeyDecoder.decodeString("") + personaId);
        String[] names = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decodeXor("") + keyInfo
                    + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decodeXor("") + appId
                    + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decodeXor("") + personaId
                    + PublicKeyDecoder.decodeString("");
            String[] columns = { "" };
            cursor = this.database.query(true, "", columns, whereClause, null, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            names = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }
        return names;
    }

    public ArrayList<TokenData> loadEntries() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        ArrayList<TokenData> entries = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, null, null, null, null, null);

            if(cursor.getCount() == 0) {
                setLockFlagChecked(true);
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            entries = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }

        return entries;
    }

    public boolean updateEntries(ArrayList<TokenData> records) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        if(records == null) {
            OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }
        if(records.size() == 0) {
            OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        setLockFlag(false);

        for(int i = 0; i < records.size(); i++) {
            String whereClause = LockStatusContext.decodeXor("")
                    + records.get(i).getLabel()
                    + PublicKeyDecoder.decodeString("");
            try {
                ContentValues values = new ContentValues();
                values.put("", records.get(i).getPayload());
                values.put("", records.get(i).getDigest());

                if(this.writeDatabase.update("", values, whereClause, null) != 1) {
                    OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                    setLockFlag(true);
                    OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                    return false;
                }
            } catch(SQLException ex) {
                OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
                setLockFlag(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                return false;
            } catch(Exception ex) {
                OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + ex.getMessage());
                setLockFlag(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                return false;
            }
        }

        setLockFlag(true);
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public ArrayList<AuthRecord> loadRecords() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        ArrayList<AuthRecord> registerInfos = null;

        Cursor cursor = null;
        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, null, null, null, null, null);

            if(cursor.getCount() == 0) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            registerInfos = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }
        return registerInfos;
    }

    public boolean deleteRecord(String keyInfo) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + keyInfo);

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decodeXor("")
                    + keyInfo + PublicKeyDecoder.decodeString("");
            this.database.delete("", whereClause, null);
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public byte[] getBytesByKey(String keyId) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + keyId);

        String whereClause = LockStatusContext.decodeXor("")
                + keyId + PublicKeyDecoder.decodeString("");
        Cursor cursor = null;
        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                return TokenInfoTable.getAsmToken(cursor);
            }

            OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }
        return null;
    }

    public String queryFirstField(String primaryKey, String key, String secondValue, String value, String tableName) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + primaryKey);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + key);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + secondValue);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + value);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + tableName);
        String result = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decodeXor("")
                    + primaryKey + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decodeXor("") + key + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decodeXor("") + secondValue + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decodeXor("") + value + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decodeXor("") + tableName + PublicKeyDecoder.decodeString("");

            cursor = this.database.query("", null, whereClause, null, null, null, null);
            int count = cursor.getCount();

            if(count == 0) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            } else if(count == 1) {
                cursor.moveToFirst();
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                result = RegisterInfoTable.getKeyHandle(cursor);
                return result;
            } else {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + key + LockStatusContext.decodeXor("") + tableName + PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            }
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }
        return null;
    }

    public String[] queryKeyHandles(String firstValue, String secondValue, String thirdValue, String fourthValue) {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + firstValue);
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + secondValue);
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + thirdValue);
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + fourthValue);
        String[] keyHandles = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = PublicKeyDecoder.decodeString("")
                    + firstValue + LockStatusContext.decodeXor("") + ""
                    + PublicKeyDecoder.decodeString("") + secondValue + LockStatusContext.decodeXor("") + ""
                    + PublicKeyDecoder.decodeString("") + thirdValue + LockStatusContext.decodeXor("") + ""
                    + PublicKeyDecoder.decodeString("") + fourthValue + LockStatusContext.decodeXor("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.w("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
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
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        } catch(Exception e) {
            OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + e.getMessage());
            keyHandles = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        }
        return keyHandles;
    }

    public String[] queryKeyIdsByPair(String keyInfo, String appId) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + keyInfo);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + appId);
        String[] keyIds = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decodeXor("") + keyInfo
                    + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decodeXor("") + appId
                    + PublicKeyDecoder.decodeString("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            keyIds = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }
        return keyIds;
    }

    public byte[] getUvTokenByKey(String keyId) {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + keyId);

        String whereClause = PublicKeyDecoder.decodeString("")
                + keyId + LockStatusContext.decodeXor("");
        Cursor cursor = null;
        try {
            setLockFlagChecked(false);
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
                return TokenInfoTable.getUvToken(cursor);
            }

            OnePassLogger.w("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        } catch(Exception e) {
            OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        }
        return null;
    }

    public String[] queryKeyIds(String keyInfo) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + keyInfo);
        String[] keyIds = null;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decodeXor("") + keyInfo
                    + PublicKeyDecoder.decodeString("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);

            if(! cursor.moveToFirst()) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            keyIds = null;
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        }
        return keyIds;
    }

    public String queryKeyHandle(String firstValue, String secondValue, String thirdValue, String fourthValue) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + firstValue);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + secondValue);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + thirdValue);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + fourthValue);
        String keyHandle = null;
        // set once the row count was handled; the closing debug log then swaps its argument order
        boolean resolved = false;
        Cursor cursor = null;

        try {
            setLockFlagChecked(false);
            String whereClause = LockStatusContext.decodeXor("")
                    + firstValue + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decodeXor("") + secondValue + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decodeXor("") + thirdValue + PublicKeyDecoder.decodeString("") + ""
                    + LockStatusContext.decodeXor("") + fourthValue + PublicKeyDecoder.decodeString("");
            cursor = this.database.query("", null, whereClause, null, null, null, null);
            int count = cursor.getCount();

            if(count == 0) {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                setLockFlagChecked(true);
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
                resolved = true;
            } else if(count == 1) {
                cursor.moveToFirst();
                setLockFlagChecked(true);
                keyHandle = RegisterInfoTable.getKeyHandle(cursor);
                resolved = true;
            } else {
                OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + fourthValue + LockStatusContext.decodeXor(""));
                setLockFlagChecked(true);
            }
        } catch(Exception e) {
            OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            setLockFlagChecked(true);
            if(resolved) {
                OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            } else {
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
            }
        }
        return keyHandle;
    }

    public void endTransaction() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        setLockFlagChecked(false);
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + database.inTransaction());
        if(database.inTransaction()) {
            database.endTransaction();
        }
        OnePassLogger.i("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + database.inTransaction());
        setLockFlagChecked(true);

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
    }

    private synchronized void setLockFlag(boolean checkChanged) {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + checkChanged);

        File f = new File(context.getDatabasePath(dbName).getPath());
        byte[] unlockedData = EMPTY_VALUE.getBytes();
        byte[] lockedData = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

        dbLock.lock();
        if(! f.exists()) {
            dbLock.unlock();

            OnePassLogger.d("",
                    LockStatusContext.decodeXor(""),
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
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
        }

        dbLock.unlock();

        OnePassLogger.d("",
                LockStatusContext.decodeXor(""),
                PublicKeyDecoder.decodeString(""));
    }

    private synchronized boolean setLockFlagChecked(boolean isLock) {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        OnePassLogger.i("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + isLock);

        File f = new File(context.getDatabasePath(dbName).getPath());
        byte[] unlockedData = EMPTY_VALUE.getBytes();
        byte[] lockedData = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        dbLock.lock();
        if(! f.exists()) {
            OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            dbLock.unlock();

            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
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
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            dbLock.unlock();

            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        dbLock.unlock();

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public boolean insertEntries(ArrayList<AuthRecord> records) {
        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        if(records == null) {
            OnePassLogger.w("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
            return false;
        }

        if(records.size() == 0) {
            OnePassLogger.w("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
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
                OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + e.getMessage());
                setLockFlag(true);
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
                return false;
            } catch(Exception e) {
                OnePassLogger.e("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor("") + e.getMessage());
                setLockFlag(true);
                OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
                return false;
            }
        }

        setLockFlag(true);

        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
        return true;
    }

    public boolean deleteRecordByPair(String keyInfo, String appId) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        if(keyInfo == null) {
            OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        if(appId == null) {
            OnePassLogger.w("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        setLockFlagChecked(false);
        try {
            String whereClause = LockStatusContext.decodeXor("")
                    + keyInfo + PublicKeyDecoder.decodeString("")
                    + "" + LockStatusContext.decodeXor("") + appId
                    + PublicKeyDecoder.decodeString("");
            this.database.delete("", whereClause, null);
        } catch(Exception e) {
            OnePassLogger.e("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString("") + e.getMessage());
            setLockFlagChecked(true);
            OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
            return false;
        }

        setLockFlagChecked(true);
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
        return true;
    }

    public void releaseContext() {
        OnePassLogger.d("", "", LockStatusContext.decodeXor(""));

        this.context = null;

        OnePassLogger.d("", "", PublicKeyDecoder.decodeString(""));
    }

    public void setContext(Context context) {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        this.context = context;

        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));
    }

    public String computeAssetDigest() {
        OnePassLogger.d("", LockStatusContext.decodeXor(""), PublicKeyDecoder.decodeString(""));

        InputStream is = null;

        byte[] digest = null;
        try {
            is = context.getAssets().open(dbName);
            byte[] buffer = new byte[4096];
            MessageDigest md = MessageDigest.getInstance(LockStatusContext.decodeXor(""));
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
                    LockStatusContext.decodeXor("") + e.getMessage());
        }

        if(digest == null) {
            OnePassLogger.w("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));

            OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
            return null;
        }

        String digestString = EMPTY_VALUE;
        for(int i = 0; i < digest.length; i++) {
            digestString += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
        }

        OnePassLogger.d("", PublicKeyDecoder.decodeString(""), LockStatusContext.decodeXor(""));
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
