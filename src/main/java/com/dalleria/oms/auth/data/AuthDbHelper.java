/*
 * Stores authenticator registration data in SQLite: authenticator rows, key rows, certificates,
 * image and palette rows, and config rows keyed by aaid. It uses a main database file plus a
 * temporary copy named auth_sw_tmp.db that is only used while refreshing the main file.
 * getInstance builds one shared helper, and its constructor runs prepareDatabase. That method
 * copies the packaged asset into place when no file exists. When needsRestore reports a
 * difference, it instead carries key and config rows into a fresh asset copy and swaps that copy
 * in. Most methods wrap their work in setDatabaseLock(false) and setDatabaseLock(true), build
 * WHERE clauses from hex text of byte keys, and report failures as false or null.
 */
package com.dalleria.oms.auth.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.model.AuthData;
import com.priretec.fido.model.ServiceRequest;
import com.priretec.fido.model.ShortTriple;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.auth.utility.crypto.CryptoException2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

public class AuthDbHelper {
	private static final String TAG = "AuthDBHelper"; //$NON-NLS-1$

	boolean enabled = true;
	/**
	 * Only read by getDbName; none of the file paths in this class are built from this field.
	 */
	private final String dbName = "";
	private final int version = 1;

	/**
	 * Shared helper returned by getInstance. It is set back to null when a freshly built helper is
	 * not ready, so the next getInstance call runs the constructor again.
	 */
	private static AuthDbHelper instance = null;
	/**
	 * Handle to the main database file, opened read-write by the constructor and by needsRestore.
	 * Almost every query and write goes through it; only the restore helpers use tmpDatabase.
	 */
	private SQLiteDatabase database = null;
	@SuppressWarnings("unused")
	private final String tmpDbName = "auth_sw_tmp.db";
	/**
	 * Handle to auth_sw_tmp.db, opened only inside needsRestore. insertKeyInfos, updateConfigs and
	 * getTmpAuthenticators dereference it, so they depend on needsRestore having run first in the
	 * same restore pass.
	 */
	private SQLiteDatabase tmpDatabase = null;
	/**
	 * Supplies database paths, assets and default preferences to nearly every method. release sets
	 * it to null, and setContext or getInstance replace it.
	 */
	private Context context = null;
	/**
	 * Set only by the constructor: true when the first setDatabaseLock(false) found and opened the
	 * file and the handle was opened; getInstance drops any helper where it is false.
	 */
	private boolean ready = false;

	
	private AuthDbHelper(Context context)
	{
		OnePassLogger.d(TAG, "AuthDBHelper", CryptoException2.decodeString(""));
		
		this.context = context;

		// prepareDatabase has to come first. It creates the file from the asset when it is absent
		// and may swap in the refreshed temp copy. The setDatabaseLock call below returns false
		// when no file exists yet.
		prepareDatabase();

		// A false result means the file is missing or could not be opened. The helper then stays
		// not ready, and getInstance returns null.
		if (setDatabaseLock(false)) {
			// Reads the first bytes of the file before SQLite opens it; nothing read there feeds
			// back into this constructor.
			verifyDatabaseHeader();
			// Replaces any handle left in the field by prepareDatabase, which closes its own
			// handles before returning, so only this handle stays open.
			database = SQLiteDatabase.openDatabase(context.getDatabasePath("").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			// One setup statement is run on the newly opened handle before the helper is marked
			// ready. If it throws, the constructor fails rather than leaving a half-ready helper.
			String sql = AuthenticatorInfo2.decodeString("");
			database.execSQL(sql);
			ready = true;
		} else {
			ready = false;
		}
		
		OnePassLogger.i(TAG, "AuthDBHelper", CryptoException2.decodeString("") + ready);
		// Runs on both branches, so the file is put back into its locked state even when opening
		// failed; with no file it just returns false.
		setDatabaseLock(true);

		
		OnePassLogger.d(TAG, "AuthDBHelper", AuthenticatorInfo2.decodeString(""));
	}

	/**
	 * Makes sure each name in authDbs exists as a file in the app's database directory. An
	 * existing file is refreshed only when needsRestore returns true. In that case its key and
	 * config rows are copied into the temp database, both handles are closed, the temp file is
	 * copied over the main file, and the asset hash is saved. A missing file is copied byte by
	 * byte from the packaged asset of the same name.
	 */
	private void prepareDatabase() {
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		// A single entry, so the loop body runs once.
		String[] authDbs = {""};
		
		for(int i = 0; i < authDbs.length; i++)
		{
			// The directory is created if needed; mkdirs also returns false when the directory
			// already exists, so its result is not checked.
			File file = new File(context.getDatabasePath(authDbs[i]).getParent());
			file.mkdirs();

			file = new File(file, authDbs[i]);
			if (file.exists()) {
				OnePassLogger.i(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));

				// needsRestore opens both database and tmpDatabase as a side effect whenever it
				// gets past its hash check. That is why the other branch closes each handle when
				// it is not null.
				if (needsRestore()) {
					// Key rows from the main file are inserted into the temp copy before config
					// rows are written. updateConfigs only updates rows the fresh asset already
					// contains, and each update must match exactly one row.
					ArrayList<AuthChallenge> keys = getKeyInfos();
					this.insertKeyInfos(keys);
					ArrayList<AttestationInfo> configs = getConfigs();
					this.updateConfigs(configs);
					// Both handles are closed before the file copy so that no open connection
					// refers to the file being deleted and rewritten.
					database.close();

					tmpDatabase.close();
					replaceDatabaseWithTmp();

					// Records the asset hash after the swap, using the same preference key that
					// isHashChanged compares against on the next start.
					saveHashToPrefs();
				} else {
					if(database != null) {
						database.close();
					}

					if(tmpDatabase != null) {
						tmpDatabase.close();
					}
				}
			}
			
			// This is a separate check rather than an else. If the restore branch deleted the main
			// file and then failed to copy the temp file, the asset copy below still recreates it.
			if (!file.exists()) {
				InputStream inFid = null;
				FileOutputStream outFid = null;

				try {
					// When the asset cannot be opened, the error is logged and the whole method
					// returns at the null check below, skipping any later entries.
					inFid = context.getAssets().open(authDbs[i]);
				}
				catch(IOException e) {
					OnePassLogger.e(TAG, CryptoException2.decodeString(""),
							AuthenticatorInfo2.decodeString("") + e.getMessage());
				}

				if (inFid == null) {
					return;
				}

				try {
					outFid = new FileOutputStream(file);
					// Copies in 4096-byte chunks; read returns -1 at end of stream, which ends the
					// loop.
					byte[] buf = new byte[4096];
					int nBytesRead = inFid.read(buf, 0, buf.length);
					while (nBytesRead > 0) {
						outFid.write(buf, 0, nBytesRead);
						nBytesRead = inFid.read(buf, 0, buf.length);
					}
					outFid.flush();
				} catch (Exception e) {
					OnePassLogger.e(TAG, CryptoException2.decodeString(""),
							AuthenticatorInfo2.decodeString("") + e.getMessage());
				} finally {
					try {
						if (inFid != null) inFid.close();
						if (outFid != null) outFid.close();
					} catch (IOException e) {
						OnePassLogger.e(TAG, CryptoException2.decodeString(""),
								AuthenticatorInfo2.decodeString("") + e.getMessage());
					}
				}
			}
		}

		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
	}
	
	/**
	 * Reads up to the first 15 bytes of the main database file, the same span that
	 * setDatabaseLock(true) overwrites. It returns nothing, and an absent file or a read error
	 * only produces log entries.
	 */
	private void verifyDatabaseHeader()
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		File file = new File(context.getDatabasePath("").getPath());
		byte[] header = new byte[15];
		
		if(file.exists()) {
			FileInputStream inputStream = null;

			try {
				inputStream = new FileInputStream(file);
				// A single read call, so fewer than 15 bytes may land in the buffer for a short
				// file.
				inputStream.read(header);
			} catch (IOException e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			} finally {
				if(inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
					}
				}
			}
		}

		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
	}
	
	/**
	 * Saves the current asset hash to default preferences. commit writes synchronously, so the
	 * value is stored before prepareDatabase goes on to open the refreshed file.
	 */
	private void saveHashToPrefs()
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String hashValue = computeAssetHash();
		OnePassLogger.i(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + hashValue);
		
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("", hashValue);
		prefsEditor.commit();
		
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
	}
	
	/**
	 * Builds the shared helper on first use. If the new helper is not ready, the field is cleared
	 * and null is returned, so callers must check for null and a later call retries the whole
	 * constructor. A ready helper receives the caller's context on every call, replacing the
	 * previous one. synchronized keeps two threads from building two helpers at once.
	 */
	public static synchronized AuthDbHelper getInstance(Context context)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));

		if (instance == null) {
			instance = new AuthDbHelper(context);
		}

		if (instance != null && !instance.isReady()) {
			instance = null;
		} else {
			instance.setContext(context);
		}

		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));

		return instance;
	}

	/**
	 * Copies key rows into tmpDatabase during the restore in prepareDatabase; null or empty input
	 * returns false before any file is touched. Each element's getChallenge, getPublicKey,
	 * getKeyHandle and getCounter go into the aaid, keyid, khaccesstoken and signcounter columns.
	 * No transaction wraps the loop, so the first failed insert returns false and the rows
	 * inserted before it stay.
	 */
	public boolean insertKeyInfos(ArrayList<AuthChallenge> challenges)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		
		if (challenges == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		if (challenges.size() == 0)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		// The temp file is unlocked once for the whole loop, and each exit path below calls
		// setTmpLock(true).
		setTmpLock(false);

		for (int x = 0; x < challenges.size(); x++) {
			ContentValues values = new ContentValues();

			values.put("aaid", challenges.get(x).getChallenge());
			values.put("keyid", challenges.get(x).getPublicKey());
			values.put("khaccesstoken", challenges.get(x).getKeyHandle());
			values.put("signcounter", challenges.get(x).getCounter());
			
			try {
				// insertOrThrow reports most failures as SQLException; the -1 check covers a
				// failure reported through the return value instead. Both paths end the same way.
				if (tmpDatabase.insertOrThrow("keyinfotbl", null, values) == -1) {
					OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
					setTmpLock(true);
					OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
					return false;
				}
			}
			catch (SQLException e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
				setTmpLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return false;
			}
			catch (Exception e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
				setTmpLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return false;
			}
		}

		setTmpLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Deletes any existing auth_sw_tmp.db and writes a fresh byte copy of the packaged asset.
	 * computeAssetHash hashes the same asset name, so the temp copy corresponds to the hash just
	 * checked. Returns false when the asset cannot be opened.
	 */
	boolean copyAssetToTmp()
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		String[] tmpDb = {"auth_sw_tmp.db"};
		
		File file = new File(context.getDatabasePath(tmpDb[0]).getParent());
		file.mkdirs();
		
		file = new File(file, tmpDb[0]);
		// Removing the old file first means the copy starts from an empty file even if the
		// previous temp copy was longer.
		if (file.exists())
		{
			file.delete();
		}

		InputStream inFid = null;
		FileOutputStream outFid = null;
		
		try {
			inFid = context.getAssets().open("");
		}
		catch(IOException e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""),
					AuthenticatorInfo2.decodeString("") + e.getMessage());
		}

		if (inFid == null) {
			return false;
		}

		try {
			outFid = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int nBytesRead = inFid.read(buf, 0, buf.length);
			while (nBytesRead > 0) {
				outFid.write(buf, 0, nBytesRead);
				nBytesRead = inFid.read(buf, 0, buf.length);
			}
			outFid.flush();
		} catch (Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""),
					AuthenticatorInfo2.decodeString("") + e.getMessage());
		} finally {
			try {
				if (inFid != null) inFid.close();
				if (outFid != null) outFid.close();
			} catch (IOException e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""),
						AuthenticatorInfo2.decodeString("") + e.getMessage());
			}
		}

		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Copies auth_sw_tmp.db over the main database file in the same directory. The destination is
	 * deleted before the source is opened. If the temp file cannot be opened, false comes back
	 * with the main file already gone, and prepareDatabase then recreates it from the asset.
	 */
	boolean replaceDatabaseWithTmp()
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		File file = new File(context.getDatabasePath("").getParent());
		File dstFile = new File(file, "");
		
		File srcFile = new File(file, "auth_sw_tmp.db");
		
		if (dstFile.exists())
		{
			dstFile.delete();
		}
		
		InputStream inFid = null;
		FileOutputStream outFid = null;
		
		try {
			inFid = new FileInputStream(srcFile);
		}
		catch(IOException e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""),
					AuthenticatorInfo2.decodeString("") + e.getMessage());
		}

		if (inFid == null) {
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}

		try {
			// FileOutputStream creates the destination afresh, since it was deleted just above.
			outFid = new FileOutputStream(dstFile);
			byte[] buf = new byte[4096];
			int nBytesRead = inFid.read(buf, 0, buf.length);
			while (nBytesRead > 0) {
				outFid.write(buf, 0, nBytesRead);
				nBytesRead = inFid.read(buf, 0, buf.length);
			}
			outFid.flush();
		} catch (Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""),
					AuthenticatorInfo2.decodeString("") + e.getMessage());
		} finally {
			try {
				if (inFid != null) inFid.close();
				if (outFid != null) outFid.close();
			} catch (IOException e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""),
						AuthenticatorInfo2.decodeString("") + e.getMessage());
			}
		}
		
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Adds one configtble row per authenticator returned by getAuthenticators, so only aaids that
	 * pass the allowed-list filter get a config row. userverify and tokenlifetime come from
	 * TokenTable.getMinVersion and TokenTable.getDbVersion.
	 */
	public boolean insertConfigs()
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		// A single ContentValues is reused across rows; each pass overwrites the same three keys,
		// so every insert carries exactly those columns.
		ContentValues values = new ContentValues();

		RegistrationState[] supportedAuthenticators = getAuthenticators();

		setDatabaseLock(false);

		for (int i = 0; i < supportedAuthenticators.length; i++) 
		{
			values.put("aaid", supportedAuthenticators[i].getChallenge());
			values.put("userverify", TokenTable.getMinVersion());
			values.put("tokenlifetime", TokenTable.getDbVersion());

			try {
				// The first failing insert returns false; rows inserted earlier in the loop stay
				// in the table.
				if (database.insertOrThrow("configtble", null, values) == -1) {
					OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
					setDatabaseLock(true);
					OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
					return false;
				}
			}
			catch(Exception e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return false;
			}
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Opens the main database file with RandomAccessFile and writes at offset 0. It returns false
	 * when the file is missing or an IOException occurs, and true otherwise; the constructor's
	 * ready flag depends on that result. Almost every method calls it with false before touching
	 * database and with true afterwards, including on error paths.
	 */
	private boolean setDatabaseLock(boolean lock)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		OnePassLogger.i(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + lock);
		
		File file = new File(context.getDatabasePath("").getPath());

		byte[] lockVal = new byte[0];
		// Fifteen zero bytes, the same length verifyDatabaseHeader reads from the start of the
		// file.
		byte[] unlockVal = new byte[] {'\0', '\0', '\0', '\0',
				'\0', '\0', '\0', '\0',
				'\0', '\0', '\0', '\0',
				'\0', '\0', '\0',};

		if(file.exists()) {
			RandomAccessFile randomAccessFile = null;
			try {
				randomAccessFile = new RandomAccessFile(file, AuthenticatorInfo2.decodeString(""));
				// With lock true the first 15 bytes are overwritten with zeros. With lock false a
				// zero-length array is written, which changes no bytes, so only the open and close
				// take place.
				if (lock)
				{
					randomAccessFile.write(unlockVal);
				}
				else
				{
					randomAccessFile.write(lockVal);
				}

				randomAccessFile.close();
			} catch (IOException e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return false;
			}
		} else {
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}

		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return true;
	}

	/**
	 * Returns false at once when isHashChanged returns true, which happens when the saved hash
	 * equals the current asset hash. Otherwise the saved hash has just been replaced. The method
	 * then copies the asset to auth_sw_tmp.db, opens both handles and compares the two
	 * authenticator lists. It returns true when their sizes differ or some temp aaid is missing
	 * from the main list, and false when every temp aaid is found. The handles stay open for
	 * prepareDatabase to use and close.
	 */
	boolean needsRestore()
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		
		if (isHashChanged())
		{
			OnePassLogger.i(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}

		// The main file is unlocked before it is opened below. setTmpLock is called around the
		// copy, and the first call acts on the previous temp file if one exists.
		setDatabaseLock(false);
		
		setTmpLock(false);
		copyAssetToTmp();
		setTmpLock(false);
		
		// Both handles opened here replace whatever the fields held; prepareDatabase closes them
		// after the restore or in its other branch.
		database = SQLiteDatabase.openDatabase(context.getDatabasePath("").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		String sql = CryptoException2.decodeString("");
		database.execSQL(sql);

		tmpDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath("auth_sw_tmp.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		String sql2 = AuthenticatorInfo2.decodeString("");
		tmpDatabase.execSQL(sql2);
		
		// criteriaCheck true returns every stored row without the allowed-list filter, so the
		// comparison covers the whole main table.
		RegistrationState[] regAuths = queryAuthenticators(true);
		RegistrationState[] tmpAuths = getTmpAuthenticators();
		
		// Example: three rows in the main table and two in the fresh asset copy give true here
		// without any per-row comparison.
		if (tmpAuths.length != regAuths.length)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return true;
		}
		
		else
		{
			// Example: temp aaids A and B against main aaids B and C. A is never found, so the
			// method returns true. Both lists went through readAuthenticator, so aaids are
			// compared after the same nine-byte cut.
			for (int x = 0; x < tmpAuths.length; x++)
			{
				boolean found = false;
				for (int y = 0; y < regAuths.length; y++)
				{
					if (Arrays.equals(tmpAuths[x].getChallenge(), regAuths[y].getChallenge()))
					{
						found = true;
					}
				}
				
				if (!found)
				{
					OnePassLogger.i(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
					if (tmpAuths.length != regAuths.length)
					{
						OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
						OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
						return true;
					}
					
					OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
					return true;
				}
			}
		}

		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return false;
	}
	
	/**
	 * Marks the open transaction on database as successful, so the next endTransaction commits it
	 * instead of rolling back. Without an open transaction only the lock writes and logging
	 * happen.
	 */
	public void setTransactionSuccessful()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		
		setDatabaseLock(false);
		OnePassLogger.i(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + database.inTransaction());
		
		if (database.inTransaction())
		{
			database.setTransactionSuccessful();
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
	}
	
	/**
	 * Same header write as setDatabaseLock, but on auth_sw_tmp.db. It returns nothing: a missing
	 * file is skipped and an IOException is only logged.
	 */
	private void setTmpLock(boolean lock)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		OnePassLogger.i(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + lock);
		
		File file = new File(context.getDatabasePath("auth_sw_tmp.db").getPath());

		byte[] lockVal = new byte[0];
		byte[] unlockVal = new byte[] {'\0', '\0', '\0', '\0',
				'\0', '\0', '\0', '\0',
				'\0', '\0', '\0', '\0',
				'\0', '\0', '\0',};

		if(file.exists()) {
			RandomAccessFile randomAccessFile = null;
			try {
				randomAccessFile = new RandomAccessFile(file, CryptoException2.decodeString(""));
				if (lock)
				{
					randomAccessFile.write(unlockVal);
				}
				else
				{
					randomAccessFile.write(lockVal);
				}

				randomAccessFile.close();
			} catch (IOException e) {
				OnePassLogger.e(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
			}
		}
		
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
	}
	
	/**
	 * Resets the config row for aaid. Version and flags return to TokenTable.getMinVersion and
	 * TokenTable.getDbVersion, attestation and signature become null, and the timestamp becomes
	 * zero. The row is then written through updateConfig. When getConfig finds no single matching
	 * row it returns null, and the resulting exception on the setter call is caught and reported
	 * as false.
	 */
	public boolean updateConfigForAaid(byte[] aaid)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		try {
			
			AttestationInfo config = getConfig(aaid);
			
			config.setVersion(TokenTable.getMinVersion());
			config.setFlags(TokenTable.getDbVersion());
			config.setAttestation(null);
			config.setTimestamp(0l);
			config.setSignature(null);
			
			if (!updateConfig(config))
			{
				OnePassLogger.w(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
				OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
				return false;
			}
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return false;
		}
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		return true;
	}
	
	/**
	 * Reads every configtble row into an AttestationInfo. Columns map as aaid to publicKey,
	 * userverify to version, tokenlifetime to flags, passcode to attestation, tokencreationtime to
	 * timestamp and tokenvalue to signature, the same mapping updateConfig writes back. An empty
	 * table returns null rather than an empty list.
	 */
	public ArrayList<AttestationInfo> getConfigs()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		Cursor dbCursor = null;
		
		try
		{
			setDatabaseLock(false);
			dbCursor = database.query("configtble", null, null, null, null, null, null);
			
			if (dbCursor.getCount() == 0)
			{
				OnePassLogger.w(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
				return null;
			}
			
			ArrayList<AttestationInfo> configs = new ArrayList<AttestationInfo>();
			
			// moveToFirst followed by do-while is only reached after the count check, so the first
			// row always exists here.
			dbCursor.moveToFirst();
			do
			{
				AttestationInfo config = new AttestationInfo();
				
				config.setPublicKey(TokenTable.getAaid(dbCursor));
				config.setVersion(TokenTable.getUserVerify(dbCursor));
				config.setFlags(TokenTable.getTokenLifetime(dbCursor));
				config.setAttestation(TokenTable.getPasscode(dbCursor));
				config.setTimestamp(TokenTable.getTokenCreationTime(dbCursor));
				config.setSignature(TokenTable.getTokenValue(dbCursor));
				
				configs.add(config);
			} while (dbCursor.moveToNext());
			
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return configs;
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return null;
		}
		finally
		{
			// The finally block closes the cursor on every exit, including the early null return
			// and the exception path.
			if (dbCursor!= null)
			{
				dbCursor.close();
			}
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		}
	}
	
	/**
	 * Closes database between the two lock writes. getInstance keeps returning this same ready
	 * helper afterwards, so later methods that use database run against a closed handle.
	 */
	public void closeDatabase()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		setDatabaseLock(false);
		database.close();
		setDatabaseLock(true);
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
	}

	/**
	 * Ends the open transaction, committing when setTransactionSuccessful was called since
	 * beginTransaction and rolling back otherwise. Unlike most methods it writes no lock state.
	 */
	public void endTransaction()
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		if(database.inTransaction()) {
			database.endTransaction();
		}
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
	}

	/**
	 * Drops the context reference. setContext or getInstance must supply a new one before any
	 * method that builds a path, opens an asset or reads preferences runs again.
	 */
	public void release()
	{	
		OnePassLogger.d(TAG, "release", CryptoException2.decodeString(""));
		context = null;
		OnePassLogger.d(TAG, "release", AuthenticatorInfo2.decodeString(""));
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public boolean isReady() {
		OnePassLogger.i(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + ready);
		return ready;
	}
	
	/**
	 * Reads every keyinfotbl row from database into AuthChallenge objects. aaid, keyid,
	 * khaccesstoken and signcounter go to challenge, publicKey, keyHandle and counter, mirroring
	 * insertKeyInfos. An empty table gives null, which insertKeyInfos then rejects during a
	 * restore.
	 */
	public ArrayList<AuthChallenge> getKeyInfos()
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		Cursor dbCursor = null;
		
		try
		{
			setDatabaseLock(false);
			dbCursor = database.query("keyinfotbl", null, null, null, null, null, null);
			
			if (dbCursor.getCount() == 0)
			{
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return null;
			}
			
			ArrayList<AuthChallenge> keyInfoList = new ArrayList<AuthChallenge>();
			
			dbCursor.moveToFirst();
			do
			{
				AuthChallenge keyInfo = new AuthChallenge();
				
				keyInfo.setChallenge(KeyInfoTable.getAaid(dbCursor));
				keyInfo.setPublicKey(KeyInfoTable.getKeyId(dbCursor));
				keyInfo.setKeyHandle(KeyInfoTable.getKhAccessToken(dbCursor));
				keyInfo.setCounter(KeyInfoTable.getSignCounter(dbCursor));
				
				keyInfoList.add(keyInfo);
			} while (dbCursor.moveToNext());
			
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return keyInfoList;
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		}
	}
	
	/**
	 * Reads authenticatortbl from tmpDatabase, ordered by aaid and built through
	 * readAuthenticator, with setTmpLock around the read. An empty table or a read failure gives
	 * null.
	 */
	public RegistrationState[] getTmpAuthenticators()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		setTmpLock(false);
		Cursor dbCursor = null;
		
		try
		{
			dbCursor = tmpDatabase.query("authenticatortbl", null, null, null, null, null, "aaid");

			int numRegistered = dbCursor.getCount();
			if (numRegistered <= 0)
			{
				OnePassLogger.w(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
				setTmpLock(true);
				OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
				return null;
			}
			
			ArrayList<RegistrationState> registeredAuthenticators = new ArrayList<RegistrationState>();
			
			dbCursor.moveToFirst();
			do
			{
				RegistrationState registeredAuthenticator = readAuthenticator(dbCursor);
				registeredAuthenticators.add(registeredAuthenticator);
			} while (dbCursor.moveToNext());

			// The array is sized to the cursor count, which equals the list size because every row
			// is added.
			RegistrationState[] arr = (RegistrationState[])registeredAuthenticators.toArray(new RegistrationState[numRegistered]);
			
			setTmpLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return arr;
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
			setTmpLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		}
	}
	
	/**
	 * Writes each config's values onto the tmpDatabase configtble row selected by the hex text of
	 * its getPublicKey. Each update must change exactly one row. An aaid missing from the fresh
	 * asset copy updates zero rows, which stops the loop with false and leaves earlier updates
	 * applied. Null or empty input returns false without touching the temp file.
	 */
	public boolean updateConfigs(ArrayList<AttestationInfo> configs)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		
		if (configs == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		if (configs.size() == 0)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		setTmpLock(false);

		for (int x = 0; x < configs.size(); x++) {
			// The hex text is placed directly into the where clause rather than passed as
			// whereArgs.
			String aaid2 = ByteUtils.toHexString(configs.get(x).getPublicKey());
			String whereClause = CryptoException2.decodeString("") + aaid2 + AuthenticatorInfo2.decodeString("");
			
			try {
				ContentValues values = new ContentValues();
				values.put("userverify", configs.get(x).getVersion());
				values.put("tokenlifetime", configs.get(x).getFlags());
				values.put("passcode", configs.get(x).getAttestation());
				values.put("tokencreationtime", configs.get(x).getTimestamp());
				values.put("tokenvalue", configs.get(x).getSignature());
				
				if (tmpDatabase.update("configtble", values, whereClause, null) != 1) {
					OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
					setTmpLock(true);
					OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
					return false;
				}
			}
			catch (SQLException e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
				setTmpLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return false;
			}
			catch (Exception e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
				setTmpLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return false;
			}
		}

		setTmpLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Adds a single key row to database with the same column mapping as insertKeyInfos. Any insert
	 * failure returns false after the lock write.
	 */
	public boolean insertKeyInfo(AuthChallenge keyInfo)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		ContentValues values = new ContentValues();
		
		setDatabaseLock(false);

		values.put("aaid", keyInfo.getChallenge());
		values.put("keyid", keyInfo.getPublicKey());
		values.put("khaccesstoken", keyInfo.getKeyHandle());
		values.put("signcounter", keyInfo.getCounter());

		try {
			if (database.insertOrThrow("keyinfotbl", null, values) == -1) {
				OnePassLogger.w(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
				return false;
			}
		}
		catch (SQLException e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return false;
		}
		catch (Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return false;
		}
		
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		return true;
	}

	/**
	 * Starts a non-exclusive transaction on database with a TxListener bound to this helper, but
	 * only when none is open, so repeated calls do not nest transactions. Pair it with
	 * setTransactionSuccessful and endTransaction.
	 */
	public void beginTransaction()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		setDatabaseLock(false);
		if (!database.inTransaction())
		{
			if(!database.inTransaction()) {
				database.beginTransactionWithListenerNonExclusive(new TxListener(this));
			}
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
	}
	
	/**
	 * Turns a ServiceRequest and key material into the RegistrationState that
	 * insertAuthenticatorRow stores. The aaid bytes come from getName().getBytes() in the platform
	 * default charset. The counter starts at 0, and regCounter goes into minor. getMode is stored
	 * twice, as both status and length. getToken().getBytes() becomes the attestation bytes.
	 */
	private RegistrationState buildAuthenticator(ServiceRequest registrationRequest, byte[] publicKey, byte[] keyHandle, short regCounter, byte authenticatorIndex, short tagAaid)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		
		RegistrationState authenticator = new RegistrationState();

		authenticator.setChallenge(registrationRequest.getName().getBytes());
		authenticator.setPublicKey(publicKey);
		authenticator.setKeyHandle(keyHandle);
		authenticator.setCounter(0);

		authenticator.setMinor(regCounter);
		

		authenticator.setFlags(authenticatorIndex);
		authenticator.setTimestamp(tagAaid);
		authenticator.setStatus(registrationRequest.getMode());
		authenticator.setLength(registrationRequest.getMode());
		authenticator.setMajor(registrationRequest.getLevel());

		authenticator.setSeq(registrationRequest.getPriority());

		authenticator.setType(registrationRequest.getRetries());
		authenticator.setErrorCode(registrationRequest.getLimit());
		authenticator.setAttestation(registrationRequest.getToken().getBytes());
		
		// Every code must be one of the two tags below. A null array, or any other value, makes
		// the method return null, which insertAuthenticator reports as false.
		short[] tags = registrationRequest.getCodes();
		
		if (tags == null)
		{
			OnePassLogger.e(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return null;
		}

		final short TAG_PRESENCE = (short)15879;
		final short TAG_USER_VERIFY = (short)15880;
		
		// Example: codes holding TAG_PRESENCE and TAG_USER_VERIFY set both enrolled and verified.
		// A repeated tag just sets the same flag again. A code of 0 anywhere in the array returns
		// null even after earlier tags were applied.
		for (int x = 0; x < tags.length; x++)
		{
			switch (tags[x])
			{
				case TAG_PRESENCE:
					authenticator.setEnrolled(true);
					break;
				case TAG_USER_VERIFY:
					authenticator.setVerified(true);
					break;
				default:
					OnePassLogger.e(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + tags[x]);
					OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
					return null;
			}
		}
		
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		return authenticator;
	}
	
	/**
	 * Deletes the keyinfotbl rows selected by the hex text of aaid. The delete count is not
	 * checked, so matching no rows still returns true; only an exception returns false.
	 */
	public boolean deleteKeyInfosByAaid(byte[] aaid)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		
		setDatabaseLock(false);
		String selection = null;

		try
		{
			String aaid2 = ByteUtils.toHexString(aaid);
			selection = CryptoException2.decodeString("") + aaid2 + AuthenticatorInfo2.decodeString("");
			
			String[] selectionArgs = null;
			database.delete("keyinfotbl", selection, selectionArgs);

			setDatabaseLock(true);
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Compares the hash saved in default preferences with a fresh computeAssetHash. When they
	 * differ, the new hash is saved and false is returned; when they match, true is returned.
	 * needsRestore treats true as the signal to skip the restore.
	 */
	private boolean isHashChanged()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String prevHash = prefs.getString("", "");
		String newHash = computeAssetHash();
		
		OnePassLogger.i(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + prevHash);
		OnePassLogger.i(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + newHash);
		
		// prevHash is never null because getString is given a non-null default. A null newHash
		// from an unreadable asset therefore counts as a difference.
		if (!prevHash.equals(newHash)) {
			OnePassLogger.w(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString("", newHash);
			prefsEditor.commit();
			
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return false;
		}
		
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		return true;
	}

	/**
	 * Streams the packaged asset through MessageDigest in 4096-byte reads and returns the digest
	 * as lowercase hex, two characters per byte. It returns null when the asset cannot be opened
	 * or the digest algorithm is unavailable, since digest is then never assigned.
	 */
	public String computeAssetHash()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		byte[] digest = null;
		byte[] buf = new byte[4096];

		InputStream is;
		try {
			is = context.getAssets().open("");

			int nbytes = 0;
			MessageDigest messageDigest = MessageDigest.getInstance(AuthenticatorInfo2.decodeString(""));
			// The loop runs until read returns -1; a zero-length read feeds nothing to the digest
			// and simply reads again.
			do {
				nbytes = is.read(buf);

				if (nbytes > 0) {
					messageDigest.update(buf, 0, nbytes);
				}
			} while (nbytes != -1);

			is.close();
			digest = messageDigest.digest();
		}
		catch (Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
		}
		
		if (digest == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		
		String assetHash = "";
		
		for (int i = 0; i < digest.length; i++)
		{
			// Masking with 0xff maps a negative byte to 0 to 255. Adding 256 then forces three hex
			// digits, so dropping the first keeps a leading zero. Example: byte 0x05 gives 261,
			// "105", then "05". Byte -6 gives 250 + 256 = 506, "1fa", then "fa".
			int toHex = (int)digest[i] & 0xff;
			toHex = toHex + 256;
			String toHexStr = Integer.toString(toHex, 16);
			assetHash = assetHash + toHexStr.substring(1);
		}
		
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return assetHash;
	}
	
	/**
	 * Deletes the authenticatortbl rows selected by the hex text of aaid. Only that table is
	 * touched: certificate, image, palette, key and config rows for the same aaid remain. A delete
	 * that matches nothing still returns true.
	 */
	public boolean deleteAuthenticators(byte[] aaid)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		
		setDatabaseLock(false);
		String selection = null;

		try
		{
			String aaidStr = ByteUtils.toHexString(aaid);
			
			selection = CryptoException2.decodeString("") + aaidStr + AuthenticatorInfo2.decodeString("");

			String[] selectionArgs = null;
			database.delete("authenticatortbl", selection, selectionArgs);
			
			setDatabaseLock(true);
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Deletes the key rows matching both aaid and keyid; the selection joins an aaid condition and
	 * a keyid condition built from their hex text. A null argument returns false before unlocking,
	 * and matching no rows still returns true.
	 */
	public boolean deleteKeyInfo(byte[] aaid, byte[] keyid)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		
		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		if (keyid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		String selection = null;
		
		try {
			setDatabaseLock(false);
			String aaid2 = ByteUtils.toHexString(aaid);
			String keyid2 = ByteUtils.toHexString(keyid);
			
			selection = CryptoException2.decodeString("") + aaid2 + AuthenticatorInfo2.decodeString("")
					+ "keyid" + CryptoException2.decodeString("") + keyid2 + AuthenticatorInfo2.decodeString("");
			
			String[] selectionArgs = null;
			database.delete("keyinfotbl", selection, selectionArgs);
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Filtered listing: rows are limited by ASMProcessorActivity.ALLOWED_AAID_LIST through
	 * queryAuthenticators(false).
	 */
	public RegistrationState[] getAuthenticators()
	{
		return queryAuthenticators(false);
	}
	
	/**
	 * Reads authenticatortbl from database, ordered by aaid and built through readAuthenticator.
	 * With criteriaCheck true every row is returned. With false, a row is kept only when its aaid
	 * text equals an entry of ALLOWED_AAID_LIST, ignoring case; a null or empty list admits every
	 * row. An empty table or a read failure returns null.
	 */
	public RegistrationState[] queryAuthenticators(boolean criteriaCheck)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		OnePassLogger.i(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + criteriaCheck);

		setDatabaseLock(false);

		Cursor dbCursor = null;

		try
		{
			dbCursor = database.query("authenticatortbl", null, null, null, null, null, 
					"aaid");
			int numRegistered = dbCursor.getCount();
			
			if (numRegistered <= 0)
			{
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return null;
			}
			
			ArrayList<RegistrationState> registeredAuthenticators = new ArrayList<RegistrationState>();
			
			if (criteriaCheck)
			{
				dbCursor.moveToFirst();
				do
				{
					RegistrationState registeredAuthenticator = readAuthenticator(dbCursor);
					registeredAuthenticators.add(registeredAuthenticator);
					
				} while (dbCursor.moveToNext());
			}
			else
			{
				dbCursor.moveToFirst();
				do
				{
					RegistrationState registeredAuthenticator = readAuthenticator(dbCursor);
					
					// The list is checked per row, so a null or empty list adds each row as soon
					// as it is read.
					if (ASMProcessorActivity.ALLOWED_AAID_LIST == null || ASMProcessorActivity.ALLOWED_AAID_LIST.length <= 0) {
						registeredAuthenticators.add(registeredAuthenticator);
					} else {
						// The aaid bytes become a String in the default charset, which is then
						// compared to the list entries.
						String aaidStr = new String(registeredAuthenticator.getChallenge());
						
						// The inner loop does not stop at the first match, so a list that holds
						// the same entry twice adds that row twice.
						for (int x = 0; x < ASMProcessorActivity.ALLOWED_AAID_LIST.length; x++)
						{
							if (ASMProcessorActivity.ALLOWED_AAID_LIST[x].equalsIgnoreCase(aaidStr))
							{
								registeredAuthenticators.add(registeredAuthenticator);
							}
						}
						
						// Stop reading once every allowed AAID has been collected
						if (ASMProcessorActivity.ALLOWED_AAID_LIST.length == registeredAuthenticators.size())
						{
							break;
						}
					}
				} while (dbCursor.moveToNext());
			}

			// Sized to the rows kept, so a filter that matches nothing gives a zero-length array,
			// whereas an empty table gives null.
			RegistrationState[] arr = (RegistrationState[])registeredAuthenticators.toArray(new RegistrationState[registeredAuthenticators.size()]);
			
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return arr;
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		}
	}
	
	/**
	 * Returns the certificate blobs for aaid from certtble, ordered by seq. insertCerts numbers
	 * them from 0, so result index x is the certificate inserted at position x. A null aaid, no
	 * matching rows or a failure returns null.
	 */
	public byte[][] getCerts(byte[] aaid)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		Cursor dbCursor = null;

		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		
		setDatabaseLock(false);
		
		try {
			String aaid2 = ByteUtils.toHexString(aaid);

			String selection = CryptoException2.decodeString("") + aaid2 + AuthenticatorInfo2.decodeString("");
			String sortOrder = "seq";
			
			dbCursor = database.query("certtble", null, selection, null, null, null, sortOrder);
			
			
			int numCerts = dbCursor.getCount();
			if (numCerts > 0)		
			{
				byte[][] certs = new byte[numCerts][];
				dbCursor.moveToFirst();
				// x starts at 0 and the loop ends when moveToNext fails after the last row, so
				// exactly numCerts slots are filled.
				for (int x = 0;;)
				{
					byte[] nextCert = CertTable.getCert(dbCursor);
					certs[x++] = nextCert;
					if (!dbCursor.moveToNext())
					{
						break;
					}
				}

				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return certs;
			}
			else
			{
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), ByteUtils.toHexString(aaid) + AuthenticatorInfo2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return null;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		}
	}
	
	/**
	 * Exactly one configtble row must match the hex aaid; zero rows or several both return null.
	 * Fields are filled with the same mapping as getConfigs.
	 */
	public AttestationInfo getConfig(byte[] aaid)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		Cursor dbCursor = null;

		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		
		setDatabaseLock(false);
		
		try {
			String aaid2 = ByteUtils.toHexString(aaid);

			String selection = CryptoException2.decodeString("") + aaid2 + AuthenticatorInfo2.decodeString("");
			
			dbCursor = database.query("configtble", null, selection, null, null, null, null);
			
			int numTokens = dbCursor.getCount();
			if (numTokens == 1)		
			{
				AttestationInfo config = new AttestationInfo();
				
				dbCursor.moveToFirst();
				config.setPublicKey(TokenTable.getAaid(dbCursor));
				config.setVersion(TokenTable.getUserVerify(dbCursor));
				config.setFlags(TokenTable.getTokenLifetime(dbCursor));
				config.setAttestation(TokenTable.getPasscode(dbCursor));
				config.setTimestamp(TokenTable.getTokenCreationTime(dbCursor));
				config.setSignature(TokenTable.getTokenValue(dbCursor));

				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return config;
			}
			else
			{
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return null;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		}
	}

	/**
	 * Finds the authenticatortbl row selected by the hex text of the single authenticatorIndex
	 * byte. Anything other than exactly one matching row returns null.
	 */
	public RegistrationState getAuthenticatorByIndex(byte authenticatorIndex)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		Cursor dbCursor = null;
		
		try
		{
			setDatabaseLock(false);
			String authIndexStr = ByteUtils.toHexString(new byte[] {authenticatorIndex});
			
			String selection = AuthenticatorInfo2.decodeString("") + authIndexStr + CryptoException2.decodeString("");
			dbCursor = database.query("authenticatortbl", null, selection, null, null, null, null);
			
			int numAuthenticators = dbCursor.getCount();
			if (numAuthenticators != 1)
			{
				OnePassLogger.w(TAG, AuthenticatorInfo2.decodeString(""), authenticatorIndex + CryptoException2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
				return null;
			}
			
			dbCursor.moveToFirst();

			RegistrationState registeredAuthenticator = readAuthenticator(dbCursor);
			
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return registeredAuthenticator;
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		}
	}
	
	/**
	 * Finds the authenticatortbl row selected by the hex text of aaid; a null aaid, no match,
	 * several matches or a failure returns null.
	 */
	public RegistrationState getAuthenticator(byte[] aaid)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		Cursor dbCursor = null;

		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		
		setDatabaseLock(false);
		
		try {
			String aaidStr = ByteUtils.toHexString(aaid);
			
			String selection = CryptoException2.decodeString("") + aaidStr + AuthenticatorInfo2.decodeString("");
			
			dbCursor = database.query("authenticatortbl", null, selection, null, null, null, null);
			
			int numAuthenticators = dbCursor.getCount();
			if (numAuthenticators == 1)		
			{
				RegistrationState regAuthenticator = null;
				
				OnePassLogger.i(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				dbCursor.moveToFirst();
				regAuthenticator = readAuthenticator(dbCursor);
				
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return regAuthenticator;
			}
			else
			{
				OnePassLogger.i(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return null;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		}
	}
	
	/**
	 * Builds a RegistrationState from the row the cursor is already positioned on, reading through
	 * AuthenticatorTable getters. It mirrors the insertAuthenticatorRow columns:
	 * authenticatorindex to version, attestprivkey to publicKey, wrapkey to keyHandle, regcounter
	 * to counter, and so on down to contenttype to attestation.
	 */
	private RegistrationState readAuthenticator(Cursor dbCursor)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		
		RegistrationState registeredAuthenticator = new RegistrationState();
		
		byte[] challenge = AuthenticatorTable.getAaid(dbCursor);
		// Example: a 12-byte stored aaid keeps bytes 0 to 8. A stored aaid shorter than nine bytes
		// makes arraycopy throw, which each caller catches and turns into null.
		byte[] challenge2 = new byte[9];
		
		// Stored AAIDs are cut to their first nine bytes
		if (challenge.length != 9)
		{
			System.arraycopy(challenge, 0, challenge2, 0, 9);
			challenge = challenge2;
		}
		
		registeredAuthenticator.setChallenge(challenge);
		registeredAuthenticator.setPublicKey(AuthenticatorTable.getAttestPrivKey(dbCursor));
		registeredAuthenticator.setKeyHandle(AuthenticatorTable.getWrapKey(dbCursor));
		registeredAuthenticator.setCounter(AuthenticatorTable.getRegCounter(dbCursor));
		
		registeredAuthenticator.setVersion(AuthenticatorTable.getAuthenticatorIndex(dbCursor));
		
		registeredAuthenticator.setMajor(AuthenticatorTable.getAuthenticatorVersion(dbCursor));
		registeredAuthenticator.setMinor(AuthenticatorTable.getAuthenticatorType(dbCursor));
		registeredAuthenticator.setFlags(AuthenticatorTable.getMaxKeyHandles(dbCursor));
		
		registeredAuthenticator.setTimestamp(AuthenticatorTable.getUserVerification(dbCursor));
		
		registeredAuthenticator.setStatus(AuthenticatorTable.getKeyProtection(dbCursor));
		registeredAuthenticator.setLength(AuthenticatorTable.getMatcherProtection(dbCursor));
		registeredAuthenticator.setSeq(AuthenticatorTable.getTcDisplay(dbCursor));
		registeredAuthenticator.setType(AuthenticatorTable.getAuthenticationAlg(dbCursor));
		registeredAuthenticator.setErrorCode(AuthenticatorTable.getPublicKeyAlg(dbCursor));
		registeredAuthenticator.setAttestation(AuthenticatorTable.getContentType(dbCursor));
		
		// Only the value 1 sets enrolled or verified; insertAuthenticatorRow writes 0 or 1 into
		// these two columns.
		if (AuthenticatorTable.getAttestFull(dbCursor) == 1)
		{
			registeredAuthenticator.setEnrolled(true);
		}
		else
		{
			registeredAuthenticator.setEnrolled(false);
		}
		
		if (AuthenticatorTable.getAttestSurrogate(dbCursor) == 1)
		{
			registeredAuthenticator.setVerified(true);
		}
		else
		{
			registeredAuthenticator.setVerified(false);
		}

		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return registeredAuthenticator;
	}
	
	/**
	 * Finds one key row by aaid and keyid; anything other than a single match returns null. The
	 * returned object takes aaid and keyid from the arguments rather than from the row, so only
	 * khaccesstoken and signcounter come from the database.
	 */
	public AuthChallenge getKeyInfo(byte[] aaid, byte[] keyid)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		Cursor dbCursor = null;
		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		
		if (keyid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		
		setDatabaseLock(false);
		
		try {
			String aaid2 = ByteUtils.toHexString(aaid);
			String keyid2 = ByteUtils.toHexString(keyid);
			
			String selection = CryptoException2.decodeString("") + aaid2 + AuthenticatorInfo2.decodeString("")
					+ "keyid" + CryptoException2.decodeString("") + keyid2 + AuthenticatorInfo2.decodeString("");
			
			dbCursor = database.query("keyinfotbl", null, selection, null, null, null, null);
			
			int numKeyInfos = dbCursor.getCount();
			if (numKeyInfos == 1)		
			{
				AuthChallenge keyInfo = new AuthChallenge();
				
				dbCursor.moveToFirst();
				keyInfo.setChallenge(aaid);
				keyInfo.setPublicKey(keyid);
				keyInfo.setKeyHandle(KeyInfoTable.getKhAccessToken(dbCursor));
				keyInfo.setCounter(KeyInfoTable.getSignCounter(dbCursor));
				
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return keyInfo;
			}
			else
			{
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + ByteUtils.toHexString(aaid)
						+ CryptoException2.decodeString("") + ByteUtils.toHexString(keyid) + AuthenticatorInfo2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return null;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		}
	}
	
	/**
	 * Counts keyinfotbl rows with a full-table query. It returns 0 both for an empty table and on
	 * failure, so callers cannot tell the two apart.
	 */
	public int getKeyInfoCount()
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		
		try {
			setDatabaseLock(false);
			
			Cursor dbCursor = database.query("keyinfotbl", null, 
					null, null, null, null, null);
			
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			int count = dbCursor.getCount();
			dbCursor.close();
			return count;
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return 0;
		}
	}
	
	/**
	 * Returns the palette rows stored for aaid with the given seq, which insertImageInfos sets to
	 * the owning image's index. Each AuthInfo carries the caller's aaid and the row's seq. The
	 * secondary, tertiary and primary shorts go into major, minor and status. Unlike most lookups,
	 * a null aaid or a read failure throws ProtocolException. No rows still returns null.
	 */
	public AuthInfo[] getPalettes(byte[] aaid, int seq) throws ProtocolException
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		Cursor dbCursor = null;
		boolean completed = false;
		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			throw new ProtocolException(CryptoException2.decodeString(""));
		}
		
		setDatabaseLock(false);
		
		try {
			String aaid2 = ByteUtils.toHexString(aaid);
			
			String selection = AuthenticatorInfo2.decodeString("") + aaid2 + CryptoException2.decodeString("")
					+ "seq" + AuthenticatorInfo2.decodeString("") + seq;
			dbCursor = database.query("pallettetbl", null, selection, null, null, null, "seq");
			
			int numPalettes = dbCursor.getCount();
			if (numPalettes > 0)		
			{
				AuthInfo[] auths = new AuthInfo[numPalettes];
				dbCursor.moveToFirst();
				for (int x = 0;;)
				{
					AuthInfo authenticator = new AuthInfo();
					authenticator.setBytes(aaid);
					
					authenticator.setSeq(PaletteTable.getSeq(dbCursor));
					authenticator.setMajor(PaletteTable.getSecondaryShort(dbCursor));
					authenticator.setMinor(PaletteTable.getTertiaryShort(dbCursor));
					authenticator.setStatus(PaletteTable.getPrimaryShort(dbCursor));
					
					auths[x++] = authenticator;

					if (!dbCursor.moveToNext())
					{
						break;
					}
				}

				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				completed = true;
				return auths;
			}
			else
			{
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + numPalettes);
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				completed = true;
				return null;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			throw new ProtocolException(CryptoException2.decodeString(""));
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			// completed only selects which closing log entry is written; it is false only when an
			// exception was turned into ProtocolException.
			if (completed)
			{
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			}
			else
			{
				OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			}
		}
	}
	
	/**
	 * Returns one ImageInfo per image row for aaid, ordered by seq, with width, height and the
	 * five one-byte columns that insertImageInfos wrote. Each seq can then be passed to
	 * getPalettes for that image's palette rows. A null aaid or a failure throws
	 * ProtocolException; no rows returns null.
	 */
	public ImageInfo[] getImageInfos(byte[] aaid) throws ProtocolException
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		Cursor dbCursor = null;
		boolean completed = false;
		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			throw new ProtocolException(CryptoException2.decodeString(""));
		}
		
		setDatabaseLock(false);
		
		try {
			String aaid2 = ByteUtils.toHexString(aaid);

			String selection = AuthenticatorInfo2.decodeString("") + aaid2 + CryptoException2.decodeString("");
			
			String sortOrder = "seq";
			
			dbCursor = database.query("", null, selection, null, null, null, sortOrder);
			
			int numJpegs = dbCursor.getCount();
			if (numJpegs > 0)		
			{
				ImageInfo[] jpegs = new ImageInfo[numJpegs];
				dbCursor.moveToFirst();
				for (int x = 0;;)
				{
					ImageInfo jpeg = new ImageInfo();
					jpeg.setAaid(aaid);
					jpeg.setSeq(ImageColumns.getSeq(dbCursor));
					jpeg.setWidth(ImageColumns.getWidth(dbCursor));
					jpeg.setHeight(ImageColumns.getHeight(dbCursor));
					jpeg.setBitDepth(ImageColumns.getBitDepth(dbCursor));
					jpeg.setColorType(ImageColumns.getColorType(dbCursor));
					jpeg.setCompression(ImageColumns.getCompression(dbCursor));
					jpeg.setFilter(ImageColumns.getFilter(dbCursor));
					jpeg.setInterlace(ImageColumns.getInterlace(dbCursor));
					
					jpegs[x++] = jpeg;

					if (!dbCursor.moveToNext())
					{
						break;
					}
				}

				setDatabaseLock(true);
				OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
				completed = true;
				return jpegs;
			}
			else
			{
				OnePassLogger.w(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + numJpegs);
				setDatabaseLock(true);
				OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
				completed = true;
				return null;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			throw new ProtocolException(AuthenticatorInfo2.decodeString(""));
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			if (completed)
			{
				OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			}
			else
			{
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			}
		}
	}
	
	/**
	 * Inserts each certificate with seq equal to its array index, the order getCerts reads back.
	 * It uses the handle passed in rather than the field. An empty array inserts nothing and
	 * returns true. The first failed insert returns false and leaves earlier rows in place.
	 */
	private boolean insertCerts(SQLiteDatabase dbHandle, byte[] aaid, byte[][] certs)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		
		setDatabaseLock(false);
		
		for (int x = 0; x < certs.length; x++) {
			ContentValues values = new ContentValues();

			values.put("aaid", aaid);
			values.put("seq", x);
			values.put("cert", certs[x]);

			try {
				if (dbHandle.insertOrThrow("certtble", null, values) == -1) {
					OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
					setDatabaseLock(true);
					OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
					return false;
				}
			}
			catch(SQLException e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return false;
			}
			catch(Exception e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return false;
			}
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Writes one authenticatortbl row from the given state. Version and flags are single bytes
	 * stored as one-byte blobs in authenticatorindex and maxkeyhandles. The two boolean flags
	 * become 0 or 1 in attestfull and attestsurrogate, which readAuthenticator decodes.
	 */
	private boolean insertAuthenticatorRow(SQLiteDatabase dbHandle, RegistrationState registeredAuthenticator)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		ContentValues values = new ContentValues();

		setDatabaseLock(false);
		values.put("aaid", registeredAuthenticator.getChallenge());

		values.put("authenticatorindex", new byte[] {registeredAuthenticator.getVersion()});

		values.put("attestprivkey", registeredAuthenticator.getPublicKey());
		values.put("wrapkey", registeredAuthenticator.getKeyHandle());
		values.put("regcounter", registeredAuthenticator.getCounter());

		values.put("authenticatorversion", registeredAuthenticator.getMajor());
		values.put("authenticatortype", registeredAuthenticator.getMinor());

		values.put("maxkeyhandles", 
				new byte[] {registeredAuthenticator.getFlags()});
		values.put("userverification", 
				registeredAuthenticator.getTimestamp());
		values.put("keyprotection", 
				registeredAuthenticator.getStatus());
		values.put("matcherprotection", 
				registeredAuthenticator.getLength());
		values.put("tcdisplay", 
				registeredAuthenticator.getSeq());
		values.put("authenticationalg", 
				registeredAuthenticator.getType());
		values.put("publickeyalg", 
				registeredAuthenticator.getErrorCode());
		values.put("contenttype", 
				registeredAuthenticator.getAttestation());
		
		// Stored as integers because readAuthenticator tests these columns for equality with 1.
		if (registeredAuthenticator.isEnrolled())
		{
			values.put("attestfull", 1);
		}
		else
		{
			values.put("attestfull", 0);
		}
		
		if (registeredAuthenticator.isVerified())
			values.put("attestsurrogate", 1);
		else values.put("attestsurrogate", 0);

		try {
			if (dbHandle.insertOrThrow("authenticatortbl", null, values) == -1) {
				OnePassLogger.w(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
				setDatabaseLock(true);
				return false;
			}
		}
		catch(SQLException e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return false;
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
			return false;
		}
		
		OnePassLogger.d(TAG, AuthenticatorInfo2.decodeString(""), CryptoException2.decodeString(""));
		return true;
	}
	
	/**
	 * Registration path. buildAuthenticator runs first, then the authenticator row is inserted,
	 * then certificates when the enrolled flag is set, then image and palette rows when the
	 * request has entries. No transaction is opened here, so a failure in a later step leaves the
	 * rows already written. Callers needing all or nothing can use beginTransaction,
	 * setTransactionSuccessful and endTransaction around this call.
	 */
	public boolean insertAuthenticator(ServiceRequest registrationRequest, byte[] keyHandle, byte[][] certs, byte[] publicKey, short regCounter, byte authenticatorIndex, short tagAaid)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		RegistrationState authenticator = buildAuthenticator(registrationRequest, keyHandle, publicKey, regCounter, authenticatorIndex, tagAaid);
		
		if (authenticator == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		setDatabaseLock(false);
		
		if (!insertAuthenticatorRow(database, authenticator))
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		// The aaid is taken from the built state, from the request's name bytes, so the
		// certificate, image and palette rows share the key of the authenticator row.
		byte[] aaid = authenticator.getChallenge();
		
		if (authenticator.isEnrolled())
		{
			// An enrolled authenticator requires certificates; null certs returns false after the
			// authenticator row is already in the table.
			if (certs == null)
			{
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return false;
			}
			
			if (!insertCerts(database, aaid, certs))
			{
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return false;
			}
		}
		
		// Entries are optional: a null array skips image storage, while a failed image or palette
		// insert fails the whole registration.
		if (registrationRequest.getEntries() != null && !insertImageInfos(database, aaid, registrationRequest.getEntries()))
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
			return false;
		}

		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Inserts one image row per AuthData with seq set to its index, followed by that image's
	 * palette rows carrying the same aaid and seq. getLength and getTotal become width and height.
	 * Delta, beta, alpha, gamma and epsilon become one-byte blobs for bitdepth, colortype,
	 * compression, filter and interlace. Example: two images, the first with three palette
	 * entries, give image rows with seq 0 and 1 and three palette rows with seq 0.
	 */
	private boolean insertImageInfos(SQLiteDatabase dbHandle, byte[] aaid, AuthData[] fullImages)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
		setDatabaseLock(false);
		
		for (int x = 0; x < fullImages.length; x++) {
			ContentValues values = new ContentValues();

			values.put("aaid", aaid);
			values.put("seq", x);
			values.put("width", fullImages[x].getLength());
			values.put("height", fullImages[x].getTotal());

			values.put("bitdepth", 
					new byte[] {fullImages[x].getDelta()});
			values.put("colortype", 
					new byte[] {fullImages[x].getBeta()});
			values.put("compression", 
					new byte[] {fullImages[x].getAlpha()});
			values.put("filter", 
					new byte[] {fullImages[x].getGamma()});
			values.put("interlace", 
					new byte[] {fullImages[x].getEpsilon()});
			
			try {
				if (dbHandle.insertOrThrow("", null, values) == -1) {
					OnePassLogger.w(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
					setDatabaseLock(true);
					OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
					return false;
				}
			}
			catch(SQLException e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return false;
			}
			catch(Exception e) {
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
				return false;
			}
			
			ShortTriple[] palettes = fullImages[x].getEntries();
			if (palettes != null)
			{
				for (int y = 0; y < palettes.length; y++)
				{
					// A fresh ContentValues is used so that the image columns from the insert
					// above do not carry over into the palette rows.
					values = new ContentValues();

					values.put("aaid", aaid);
					values.put("seq", x);
					values.put("", palettes[y].getFirst());
					values.put("", palettes[y].getSecond());
					values.put("", palettes[y].getThird());

					try {
						if (dbHandle.insertOrThrow("pallettetbl", null, values) == -1) {
							OnePassLogger.w(TAG, 
									CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
							setDatabaseLock(true);
							OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
							return false;
						}
					}
					catch(SQLException e) {
						OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
						setDatabaseLock(true);
						OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
						return false;
					}
					catch(Exception e) {
						OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
						setDatabaseLock(true);
						OnePassLogger.d(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString(""));
						return false;
					}
				}
			}
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), 
				AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Runs, on the handle passed in, the statements returned by
	 * AuthenticatorTable.getLockStatusName, CertTable.getCertSchemaName,
	 * ImageColumns.getTableName, PaletteTable.getPaletteName, KeyInfoTable.getTableName and
	 * TokenTable.getSchemaName, in that order, between the two lock writes.
	 */
	public void createTables(SQLiteDatabase dbHandle)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), 
				AuthenticatorInfo2.decodeString(""));
		setDatabaseLock(false);
		
		dbHandle.execSQL(AuthenticatorTable.getLockStatusName());
		dbHandle.execSQL(CertTable.getCertSchemaName());
		dbHandle.execSQL(ImageColumns.getTableName());
		dbHandle.execSQL(PaletteTable.getPaletteName());
		dbHandle.execSQL(KeyInfoTable.getTableName());
		dbHandle.execSQL(TokenTable.getSchemaName());
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), 
				AuthenticatorInfo2.decodeString(""));
	}
	
	/**
	 * Runs six fixed statements and then createTables. oldVersion and newVersion are not read, so
	 * every upgrade follows the same steps.
	 */
	public void upgradeTables(SQLiteDatabase dbHandle, int oldVersion, int newVersion)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), 
				AuthenticatorInfo2.decodeString(""));
		setDatabaseLock(false);
		
		dbHandle.execSQL(CryptoException2.decodeString(""));
		dbHandle.execSQL(AuthenticatorInfo2.decodeString(""));
		dbHandle.execSQL(CryptoException2.decodeString(""));
		dbHandle.execSQL(AuthenticatorInfo2.decodeString(""));
		dbHandle.execSQL(CryptoException2.decodeString(""));
		dbHandle.execSQL(AuthenticatorInfo2.decodeString(""));
		
		createTables(dbHandle);
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), 
				AuthenticatorInfo2.decodeString(""));
	}
	
	/**
	 * Writes a config back to the configtble row selected by the hex text of getPublicKey, using
	 * the column mapping getConfigs reads. The aaid column is not among the values, so the row key
	 * stays unchanged. Exactly one row must be updated; otherwise false is returned.
	 */
	public boolean updateConfig(AttestationInfo config)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""),
				AuthenticatorInfo2.decodeString(""));
		setDatabaseLock(false);
		
		String aaid2 = ByteUtils.toHexString(config.getPublicKey());

		String whereClause = CryptoException2.decodeString("") + aaid2 + AuthenticatorInfo2.decodeString("");
		
		String[] whereArgs = null;
		
		try {
			ContentValues values = new ContentValues();
			values.put("userverify", config.getVersion());
			values.put("tokenlifetime", config.getFlags());
			values.put("passcode", config.getAttestation());
			values.put("tokencreationtime", config.getTimestamp());
			values.put("tokenvalue", config.getSignature());
			
			int rowsUpdated = database.update("configtble",
					values,
					whereClause, 
					whereArgs);

			if (rowsUpdated != 1) {
				OnePassLogger.w(TAG, CryptoException2.decodeString(""),
						AuthenticatorInfo2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""),
						AuthenticatorInfo2.decodeString(""));
				return false;
			}
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""),
					AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""),
				AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Replaces authenticatorindex for the row selected by the hex aaid with a one-byte blob, the
	 * same form insertAuthenticatorRow writes; exactly one row must change.
	 */
	public boolean updateAuthenticatorIndex(byte[] aaid, byte index)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), 
				AuthenticatorInfo2.decodeString(""));
		setDatabaseLock(false);
		String aaid2 = ByteUtils.toHexString(aaid);

		String whereClause = CryptoException2.decodeString("") + aaid2 + AuthenticatorInfo2.decodeString("");
		
		String[] whereArgs = null;
		
		try {
			ContentValues values = new ContentValues();
			values.put("authenticatorindex", new byte[] {index});
			
			int rowsUpdated = database.update("authenticatortbl",
					values,
					whereClause, 
					whereArgs);
			
			if (rowsUpdated != 1) {
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), 
						AuthenticatorInfo2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), 
						AuthenticatorInfo2.decodeString(""));
				return false;
			}
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), 
					AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), 
				AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Rewrites the key row selected by aaid and keyid. Those two columns receive the same values
	 * they were selected by, so in practice only khaccesstoken and signcounter change. Exactly one
	 * row must be updated.
	 */
	public boolean updateKeyInfo(AuthChallenge keyInfo)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), 
				AuthenticatorInfo2.decodeString(""));
		String aaid2 = ByteUtils.toHexString(keyInfo.getChallenge());
		String keyid2 = ByteUtils.toHexString(keyInfo.getPublicKey());
		String whereClause = CryptoException2.decodeString("") + aaid2 + AuthenticatorInfo2.decodeString("")
				+ "keyid" + CryptoException2.decodeString("") + keyid2 + AuthenticatorInfo2.decodeString("");
		String[] whereArgs = null;
		
		setDatabaseLock(false);
		
		try {
			ContentValues values = new ContentValues();
			values.put("aaid", keyInfo.getChallenge());
			values.put("keyid", keyInfo.getPublicKey());
			values.put("khaccesstoken", keyInfo.getKeyHandle());
			values.put("signcounter", keyInfo.getCounter());
			
			int rowsUpdated = database.update("keyinfotbl",
					values,
					whereClause, 
					whereArgs);

			if (rowsUpdated != 1) {
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), 
						AuthenticatorInfo2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""),
						AuthenticatorInfo2.decodeString(""));
				return false;
			}
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""),
					AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""),
				AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Sets regcounter on the authenticatortbl row selected by the hex aaid; rowsUpdated must be
	 * exactly 1, so a missing aaid returns false.
	 */
	public boolean updateRegCounter(byte[] aaid, int regCounter)
	{
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), 
				AuthenticatorInfo2.decodeString(""));
		String aaid2 = ByteUtils.toHexString(aaid);
		String whereClause = CryptoException2.decodeString("") + aaid2 + AuthenticatorInfo2.decodeString("");
		String[] whereArgs = null;
		
		setDatabaseLock(false);
		
		try {
			ContentValues values = new ContentValues();
			values.put("regcounter", regCounter);
			
			int rowsUpdated = database.update("authenticatortbl",
					values,
					whereClause, 
					whereArgs);

			if (rowsUpdated != 1) {
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), 
						AuthenticatorInfo2.decodeString(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decodeString(""),
						AuthenticatorInfo2.decodeString(""));
				return false;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decodeString(""),
					AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decodeString(""),
				AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 *  @return the database name
	 */
	public String getDbName() {
		return dbName;
	}	
	
}
