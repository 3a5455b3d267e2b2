package com.dalleria.touchen.onepass.biocertmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bio certificate module's key store (com.dalleria.touchen.onepass.biocertmanager; no file of it in
 * the first commit): one SQLite table of bio keys by alias, holding the wrapped key, the four record values
 * (aaid, key id, private key, certificate) and the session values it was made under. Only the members the
 * OnePass SDK calls.
 */
public class OPBioSQLiteOpenHandler extends SQLiteOpenHelper {
    private static final String DB_NAME = "opbiokeys.db";
    private static final String TABLE = "biokeys";
    private static final String[] COLUMNS = {"alias", "wrapped", "value1", "value2", "value3", "value4",
            "reserved1", "reserved2", "sessionId", "lastRequest", "appId", "deviceId"};

    public OPBioSQLiteOpenHandler(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (");
        for (int i = 0; i < COLUMNS.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(COLUMNS[i]).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String alias, String wrapped, String value1, String value2, String value3, String value4,
                       String reserved1, String reserved2, String sessionId, String lastRequest, String appId,
                       String deviceId) {
        String[] values = {alias, wrapped, value1, value2, value3, value4, reserved1, reserved2, sessionId,
                lastRequest, appId, deviceId};
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        getWritableDatabase().insert(TABLE, null, row);
    }

    public void update(String alias, String wrapped, String value1, String value2, String value3, String value4) {
        ContentValues row = new ContentValues();
        row.put("wrapped", wrapped);
        row.put("value1", value1);
        row.put("value2", value2);
        row.put("value3", value3);
        row.put("value4", value4);
        getWritableDatabase().update(TABLE, row, "alias = ?", new String[]{alias});
    }

    /** the wrapped key of the alias */
    public String select(String alias) {
        return read("wrapped", alias);
    }

    public String getEncPrivaekey(String alias) {
        return read("value3", alias);
    }

    public String getCertficate(String alias) {
        return read("value4", alias);
    }

    public String[] getAllCertificateList() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value4"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list.isEmpty() ? null : list.toArray(new String[list.size()]);
    }

    public void delete(String alias) {
        getWritableDatabase().delete(TABLE, "alias = ?", new String[]{alias});
    }

    /** the alias's record with this key id */
    public void delete(String alias, String keyId) {
        getWritableDatabase().delete(TABLE, "alias = ? AND value2 = ?", new String[]{alias, keyId});
    }

    /** the alias's records made under this session, request and app */
    public void delete(String alias, String sessionId, String lastRequest, String appId) {
        getWritableDatabase().delete(TABLE, "alias = ? AND sessionId = ? AND lastRequest = ? AND appId = ?",
                new String[]{alias, sessionId, lastRequest, appId});
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    private String read(String column, String alias) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{column}, "alias = ?", new String[]{alias},
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
