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
	private final String dbName = "";
	private final int version = 1;

	private static AuthDbHelper instance = null;
	private SQLiteDatabase database = null;
	@SuppressWarnings("unused")
	private final String tmpDbName = "auth_sw_tmp.db";
	private SQLiteDatabase tmpDatabase = null;
	private Context context = null;
	private boolean ready = false;

	
	private AuthDbHelper(Context context)
	{
		OnePassLogger.d(TAG, "AuthDBHelper", CryptoException2.decode(""));
		
		this.context = context;

		prepareDatabase();

		if (setDatabaseLock(false)) {
			verifyDatabaseHeader();
			database = SQLiteDatabase.openDatabase(context.getDatabasePath("").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			String sql = AuthenticatorInfo2.decode("");
			database.execSQL(sql);
			ready = true;
		} else {
			ready = false;
		}
		
		OnePassLogger.i(TAG, "AuthDBHelper", CryptoException2.decode("") + ready);
		setDatabaseLock(true);

		
		OnePassLogger.d(TAG, "AuthDBHelper", AuthenticatorInfo2.decode(""));
	}

	private void prepareDatabase() {
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		String[] authDbs = {""};
		
		for(int i = 0; i < authDbs.length; i++)
		{
			File file = new File(context.getDatabasePath(authDbs[i]).getParent());
			file.mkdirs();

			file = new File(file, authDbs[i]);
			if (file.exists()) {
				OnePassLogger.i(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));

				if (needsRestore()) {
					ArrayList<AuthChallenge> keys = getKeyInfos();
					this.insertKeyInfos(keys);
					ArrayList<AttestationInfo> configs = getConfigs();
					this.updateConfigs(configs);
					database.close();

					tmpDatabase.close();
					replaceDatabaseWithTmp();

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
			
			if (!file.exists()) {
				InputStream inFid = null;
				FileOutputStream outFid = null;

				try {
					inFid = context.getAssets().open(authDbs[i]);
				}
				catch(IOException e) {
					OnePassLogger.e(TAG, CryptoException2.decode(""),
							AuthenticatorInfo2.decode("") + e.getMessage());
				}

				if (inFid == null) {
					return;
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
					OnePassLogger.e(TAG, CryptoException2.decode(""),
							AuthenticatorInfo2.decode("") + e.getMessage());
				} finally {
					try {
						if (inFid != null) inFid.close();
						if (outFid != null) outFid.close();
					} catch (IOException e) {
						OnePassLogger.e(TAG, CryptoException2.decode(""),
								AuthenticatorInfo2.decode("") + e.getMessage());
					}
				}
			}
		}

		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
	}
	
	private void verifyDatabaseHeader()
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		File file = new File(context.getDatabasePath("").getPath());
		byte[] header = new byte[15];
		
		if(file.exists()) {
			FileInputStream inputStream = null;

			try {
				inputStream = new FileInputStream(file);
				inputStream.read(header);
			} catch (IOException e) {
				OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			} finally {
				if(inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
					}
				}
			}
		}

		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
	}
	
	private void saveHashToPrefs()
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String hashValue = computeAssetHash();
		OnePassLogger.i(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + hashValue);
		
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("", hashValue);
		prefsEditor.commit();
		
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
	}
	
	public static synchronized AuthDbHelper getInstance(Context context)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));

		if (instance == null) {
			instance = new AuthDbHelper(context);
		}

		if (instance != null && !instance.isReady()) {
			instance = null;
		} else {
			instance.setContext(context);
		}

		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));

		return instance;
	}

	public boolean insertKeyInfos(ArrayList<AuthChallenge> challenges)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		
		if (challenges == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}
		
		if (challenges.size() == 0)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}
		
		setTmpLock(false);

		for (int x = 0; x < challenges.size(); x++) {
			ContentValues values = new ContentValues();

			values.put("aaid", challenges.get(x).getChallenge());
			values.put("keyid", challenges.get(x).getPublicKey());
			values.put("khaccesstoken", challenges.get(x).getKeyHandle());
			values.put("signcounter", challenges.get(x).getCounter());
			
			try {
				if (tmpDatabase.insertOrThrow("keyinfotbl", null, values) == -1) {
					OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
					setTmpLock(true);
					OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
					return false;
				}
			}
			catch (SQLException e) {
				OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
				setTmpLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return false;
			}
			catch (Exception e) {
				OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
				setTmpLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return false;
			}
		}

		setTmpLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return true;
	}
	
	boolean copyAssetToTmp()
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		String[] tmpDb = {"auth_sw_tmp.db"};
		
		File file = new File(context.getDatabasePath(tmpDb[0]).getParent());
		file.mkdirs();
		
		file = new File(file, tmpDb[0]);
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
			OnePassLogger.e(TAG, CryptoException2.decode(""),
					AuthenticatorInfo2.decode("") + e.getMessage());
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
			OnePassLogger.e(TAG, CryptoException2.decode(""),
					AuthenticatorInfo2.decode("") + e.getMessage());
		} finally {
			try {
				if (inFid != null) inFid.close();
				if (outFid != null) outFid.close();
			} catch (IOException e) {
				OnePassLogger.e(TAG, CryptoException2.decode(""),
						AuthenticatorInfo2.decode("") + e.getMessage());
			}
		}

		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return true;
	}
	
	boolean replaceDatabaseWithTmp()
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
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
			OnePassLogger.e(TAG, CryptoException2.decode(""),
					AuthenticatorInfo2.decode("") + e.getMessage());
		}

		if (inFid == null) {
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}

		try {
			outFid = new FileOutputStream(dstFile);
			byte[] buf = new byte[4096];
			int nBytesRead = inFid.read(buf, 0, buf.length);
			while (nBytesRead > 0) {
				outFid.write(buf, 0, nBytesRead);
				nBytesRead = inFid.read(buf, 0, buf.length);
			}
			outFid.flush();
		} catch (Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""),
					AuthenticatorInfo2.decode("") + e.getMessage());
		} finally {
			try {
				if (inFid != null) inFid.close();
				if (outFid != null) outFid.close();
			} catch (IOException e) {
				OnePassLogger.e(TAG, CryptoException2.decode(""),
						AuthenticatorInfo2.decode("") + e.getMessage());
			}
		}
		
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return true;
	}
	
	public boolean insertConfigs()
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		ContentValues values = new ContentValues();

		RegistrationState[] supportedAuthenticators = getAuthenticators();

		setDatabaseLock(false);

		for (int i = 0; i < supportedAuthenticators.length; i++) 
		{
			values.put("aaid", supportedAuthenticators[i].getChallenge());
			values.put("userverify", TokenTable.getDefaultUserVerify());
			values.put("tokenlifetime", TokenTable.getDefaultTokenLifetime());

			try {
				if (database.insertOrThrow("configtble", null, values) == -1) {
					OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
					setDatabaseLock(true);
					OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
					return false;
				}
			}
			catch(Exception e) {
				OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return false;
			}
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return true;
	}
	
	private boolean setDatabaseLock(boolean lock)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		OnePassLogger.i(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + lock);
		
		File file = new File(context.getDatabasePath("").getPath());

		byte[] lockVal = new byte[0];
		byte[] unlockVal = new byte[] {'\0', '\0', '\0', '\0',
				'\0', '\0', '\0', '\0',
				'\0', '\0', '\0', '\0',
				'\0', '\0', '\0',};

		if(file.exists()) {
			RandomAccessFile randomAccessFile = null;
			try {
				randomAccessFile = new RandomAccessFile(file, AuthenticatorInfo2.decode(""));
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
				OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return false;
			}
		} else {
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}

		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return true;
	}

	boolean needsRestore()
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		
		if (isHashChanged())
		{
			OnePassLogger.i(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}

		setDatabaseLock(false);
		
		setTmpLock(false);
		copyAssetToTmp();
		setTmpLock(false);
		
		database = SQLiteDatabase.openDatabase(context.getDatabasePath("").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		String sql = CryptoException2.decode("");
		database.execSQL(sql);

		tmpDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath("auth_sw_tmp.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		String sql2 = AuthenticatorInfo2.decode("");
		tmpDatabase.execSQL(sql2);
		
		RegistrationState[] regAuths = queryAuthenticators(true);
		RegistrationState[] tmpAuths = getTmpAuthenticators();
		
		if (tmpAuths.length != regAuths.length)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return true;
		}
		
		else
		{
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
					OnePassLogger.i(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
					if (tmpAuths.length != regAuths.length)
					{
						OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
						OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
						return true;
					}
					
					OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
					return true;
				}
			}
		}

		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return false;
	}
	
	public void setTransactionSuccessful()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		
		setDatabaseLock(false);
		OnePassLogger.i(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + database.inTransaction());
		
		if (database.inTransaction())
		{
			database.setTransactionSuccessful();
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
	}
	
	private void setTmpLock(boolean lock)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		OnePassLogger.i(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + lock);
		
		File file = new File(context.getDatabasePath("auth_sw_tmp.db").getPath());

		byte[] lockVal = new byte[0];
		byte[] unlockVal = new byte[] {'\0', '\0', '\0', '\0',
				'\0', '\0', '\0', '\0',
				'\0', '\0', '\0', '\0',
				'\0', '\0', '\0',};

		if(file.exists()) {
			RandomAccessFile randomAccessFile = null;
			try {
				randomAccessFile = new RandomAccessFile(file, CryptoException2.decode(""));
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
				OnePassLogger.e(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + e.getMessage());
			}
		}
		
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
	}
	
	public boolean updateConfigForAaid(byte[] aaid)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		try {
			
			AttestationInfo config = getConfig(aaid);
			
			config.setVersion(TokenTable.getDefaultUserVerify());
			config.setFlags(TokenTable.getDefaultTokenLifetime());
			config.setAttestation(null);
			config.setTimestamp(0l);
			config.setSignature(null);
			
			if (!updateConfig(config))
			{
				OnePassLogger.w(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
				OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
				return false;
			}
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + e.getMessage());
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return false;
		}
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		return true;
	}
	
	public ArrayList<AttestationInfo> getConfigs()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		Cursor dbCursor = null;
		
		try
		{
			setDatabaseLock(false);
			dbCursor = database.query("configtble", null, null, null, null, null, null);
			
			if (dbCursor.getCount() == 0)
			{
				OnePassLogger.w(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
				return null;
			}
			
			ArrayList<AttestationInfo> configs = new ArrayList<AttestationInfo>();
			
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
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return configs;
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return null;
		}
		finally
		{
			if (dbCursor!= null)
			{
				dbCursor.close();
			}
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		}
	}
	
	public void closeDatabase()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		setDatabaseLock(false);
		database.close();
		setDatabaseLock(true);
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
	}

	public void endTransaction()
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		if(database.inTransaction()) {
			database.endTransaction();
		}
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
	}

	public void release()
	{	
		OnePassLogger.d(TAG, "release", CryptoException2.decode(""));
		context = null;
		OnePassLogger.d(TAG, "release", AuthenticatorInfo2.decode(""));
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public boolean isReady() {
		OnePassLogger.i(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + ready);
		return ready;
	}
	
	public ArrayList<AuthChallenge> getKeyInfos()
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		Cursor dbCursor = null;
		
		try
		{
			setDatabaseLock(false);
			dbCursor = database.query("keyinfotbl", null, null, null, null, null, null);
			
			if (dbCursor.getCount() == 0)
			{
				OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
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
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return keyInfoList;
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		}
	}
	
	public RegistrationState[] getTmpAuthenticators()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		setTmpLock(false);
		Cursor dbCursor = null;
		
		try
		{
			dbCursor = tmpDatabase.query("authenticatortbl", null, null, null, null, null, "aaid");

			int numRegistered = dbCursor.getCount();
			if (numRegistered <= 0)
			{
				OnePassLogger.w(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
				setTmpLock(true);
				OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
				return null;
			}
			
			ArrayList<RegistrationState> registeredAuthenticators = new ArrayList<RegistrationState>();
			
			dbCursor.moveToFirst();
			do
			{
				RegistrationState registeredAuthenticator = readAuthenticator(dbCursor);
				registeredAuthenticators.add(registeredAuthenticator);
			} while (dbCursor.moveToNext());

			RegistrationState[] arr = (RegistrationState[])registeredAuthenticators.toArray(new RegistrationState[numRegistered]);
			
			setTmpLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return arr;
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + e.getMessage());
			setTmpLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		}
	}
	
	public boolean updateConfigs(ArrayList<AttestationInfo> configs)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		
		if (configs == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}
		
		if (configs.size() == 0)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}
		
		setTmpLock(false);

		for (int x = 0; x < configs.size(); x++) {
			String aaid2 = ByteUtils.toHexString(configs.get(x).getPublicKey());
			String whereClause = CryptoException2.decode("") + aaid2 + AuthenticatorInfo2.decode("");
			
			try {
				ContentValues values = new ContentValues();
				values.put("userverify", configs.get(x).getFlags());
				values.put("tokenlifetime", configs.get(x).getTimestampPlaceholder());
				values.put("passcode", configs.get(x).getAttestation());
				values.put("tokencreationtime", configs.get(x).getTimestamp());
				values.put("tokenvalue", configs.get(x).getSignature());
				
				if (tmpDatabase.update("configtble", values, whereClause, null) != 1) {
					OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
					setTmpLock(true);
					OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
					return false;
				}
			}
			catch (SQLException e) {
				OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
				setTmpLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return false;
			}
			catch (Exception e) {
				OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
				setTmpLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return false;
			}
		}

		setTmpLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return true;
	}
	
	public boolean insertKeyInfo(AuthChallenge keyInfo)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		ContentValues values = new ContentValues();
		
		setDatabaseLock(false);

		values.put("aaid", keyInfo.getChallenge());
		values.put("keyid", keyInfo.getPublicKey());
		values.put("khaccesstoken", keyInfo.getKeyHandle());
		values.put("signcounter", keyInfo.getCounter());

		try {
			if (database.insertOrThrow("keyinfotbl", null, values) == -1) {
				OnePassLogger.w(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
				return false;
			}
		}
		catch (SQLException e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return false;
		}
		catch (Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return false;
		}
		
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		return true;
	}

	public void beginTransaction()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		setDatabaseLock(false);
		if (!database.inTransaction())
		{
			if(!database.inTransaction()) {
				database.beginTransactionWithListenerNonExclusive(new TxListener(this));
			}
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
	}
	
	private RegistrationState buildAuthenticator(ServiceRequest registrationRequest, byte[] publicKey, byte[] keyHandle, short regCounter, byte authenticatorIndex, short tagAaid)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		
		RegistrationState authenticator = new RegistrationState();

		authenticator.setChallenge(registrationRequest.getAaid().getBytes());
		authenticator.setPublicKey(publicKey);
		authenticator.setKeyHandle(keyHandle);
		authenticator.setCounter(0);

		authenticator.setMinor(regCounter);
		

		authenticator.setFlags(authenticatorIndex);
		authenticator.setTimestamp(tagAaid);
		authenticator.setStatus(registrationRequest.getMode());
		authenticator.setLength(registrationRequest.getMode());
		authenticator.setMajor(registrationRequest.getAuthenticatorVersion());

		authenticator.setSequence(registrationRequest.getPriority());

		authenticator.setType(registrationRequest.getAuthenticationAlgorithm());
		authenticator.setErrorCode(registrationRequest.getPublicKeyAlgorithm());
		authenticator.setAttestation(registrationRequest.getToken().getBytes());
		
		short[] tags = registrationRequest.getAttestationTypes();
		
		if (tags == null)
		{
			OnePassLogger.e(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return null;
		}

		final short TAG_PRESENCE = (short)15879;
		final short TAG_USER_VERIFY = (short)15880;
		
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
					OnePassLogger.e(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + tags[x]);
					OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
					return null;
			}
		}
		
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		return authenticator;
	}
	
	public boolean deleteKeyInfosByAaid(byte[] aaid)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		
		setDatabaseLock(false);
		String selection = null;

		try
		{
			String aaid2 = ByteUtils.toHexString(aaid);
			selection = CryptoException2.decode("") + aaid2 + AuthenticatorInfo2.decode("");
			
			String[] selectionArgs = null;
			database.delete("keyinfotbl", selection, selectionArgs);

			setDatabaseLock(true);
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return true;
	}
	
	private boolean isHashChanged()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String prevHash = prefs.getString("", "");
		String newHash = computeAssetHash();
		
		OnePassLogger.i(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + prevHash);
		OnePassLogger.i(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + newHash);
		
		if (!prevHash.equals(newHash)) {
			OnePassLogger.w(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString("", newHash);
			prefsEditor.commit();
			
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return false;
		}
		
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		return true;
	}

	public String computeAssetHash()
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		byte[] digest = null;
		byte[] buf = new byte[4096];

		InputStream is;
		try {
			is = context.getAssets().open("");

			int nbytes = 0;
			MessageDigest messageDigest = MessageDigest.getInstance(AuthenticatorInfo2.decode(""));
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
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
		}
		
		if (digest == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return null;
		}
		
		String assetHash = "";
		
		for (int i = 0; i < digest.length; i++)
		{
			int toHex = (int)digest[i] & 0xff;
			toHex = toHex + 256;
			String toHexStr = Integer.toString(toHex, 16);
			assetHash = assetHash + toHexStr.substring(1);
		}
		
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return assetHash;
	}
	
	public boolean deleteAuthenticators(byte[] aaid)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		
		setDatabaseLock(false);
		String selection = null;

		try
		{
			String aaidStr = ByteUtils.toHexString(aaid);
			
			selection = CryptoException2.decode("") + aaidStr + AuthenticatorInfo2.decode("");

			String[] selectionArgs = null;
			database.delete("authenticatortbl", selection, selectionArgs);
			
			setDatabaseLock(true);
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return true;
	}
	
	public boolean deleteKeyInfo(byte[] aaid, byte[] keyid)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		
		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}
		
		if (keyid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}
		
		String selection = null;
		
		try {
			setDatabaseLock(false);
			String aaid2 = ByteUtils.toHexString(aaid);
			String keyid2 = ByteUtils.toHexString(keyid);
			
			selection = CryptoException2.decode("") + aaid2 + AuthenticatorInfo2.decode("")
					+ "keyid" + CryptoException2.decode("") + keyid2 + AuthenticatorInfo2.decode("");
			
			String[] selectionArgs = null;
			database.delete("keyinfotbl", selection, selectionArgs);
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return true;
	}
	
	public RegistrationState[] getAuthenticators()
	{
		return queryAuthenticators(false);
	}
	
	public RegistrationState[] queryAuthenticators(boolean criteriaCheck)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		OnePassLogger.i(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + criteriaCheck);

		setDatabaseLock(false);

		Cursor dbCursor = null;

		try
		{
			dbCursor = database.query("authenticatortbl", null, null, null, null, null, 
					"aaid");
			int numRegistered = dbCursor.getCount();
			
			if (numRegistered <= 0)
			{
				OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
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
					
					if (ASMProcessorActivity.ALLOWED_AAID_LIST == null || ASMProcessorActivity.ALLOWED_AAID_LIST.length <= 0) {
						registeredAuthenticators.add(registeredAuthenticator);
					} else {
						String aaidStr = new String(registeredAuthenticator.getChallenge());
						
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

			RegistrationState[] arr = (RegistrationState[])registeredAuthenticators.toArray(new RegistrationState[registeredAuthenticators.size()]);
			
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return arr;
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		}
	}
	
	public byte[][] getCerts(byte[] aaid)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		Cursor dbCursor = null;

		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return null;
		}
		
		setDatabaseLock(false);
		
		try {
			String aaid2 = ByteUtils.toHexString(aaid);

			String selection = CryptoException2.decode("") + aaid2 + AuthenticatorInfo2.decode("");
			String sortOrder = "seq";
			
			dbCursor = database.query("certtble", null, selection, null, null, null, sortOrder);
			
			
			int numCerts = dbCursor.getCount();
			if (numCerts > 0)		
			{
				byte[][] certs = new byte[numCerts][];
				dbCursor.moveToFirst();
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
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return certs;
			}
			else
			{
				OnePassLogger.w(TAG, CryptoException2.decode(""), ByteUtils.toHexString(aaid) + AuthenticatorInfo2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return null;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		}
	}
	
	public AttestationInfo getConfig(byte[] aaid)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		Cursor dbCursor = null;

		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return null;
		}
		
		setDatabaseLock(false);
		
		try {
			String aaid2 = ByteUtils.toHexString(aaid);

			String selection = CryptoException2.decode("") + aaid2 + AuthenticatorInfo2.decode("");
			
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
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return config;
			}
			else
			{
				OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return null;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		}
	}

	public RegistrationState getAuthenticatorByIndex(byte authenticatorIndex)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		Cursor dbCursor = null;
		
		try
		{
			setDatabaseLock(false);
			String authIndexStr = ByteUtils.toHexString(new byte[] {authenticatorIndex});
			
			String selection = AuthenticatorInfo2.decode("") + authIndexStr + CryptoException2.decode("");
			dbCursor = database.query("authenticatortbl", null, selection, null, null, null, null);
			
			int numAuthenticators = dbCursor.getCount();
			if (numAuthenticators != 1)
			{
				OnePassLogger.w(TAG, AuthenticatorInfo2.decode(""), authenticatorIndex + CryptoException2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
				return null;
			}
			
			dbCursor.moveToFirst();

			RegistrationState registeredAuthenticator = readAuthenticator(dbCursor);
			
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return registeredAuthenticator;
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		}
	}
	
	public RegistrationState getAuthenticator(byte[] aaid)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		Cursor dbCursor = null;

		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return null;
		}
		
		setDatabaseLock(false);
		
		try {
			String aaidStr = ByteUtils.toHexString(aaid);
			
			String selection = CryptoException2.decode("") + aaidStr + AuthenticatorInfo2.decode("");
			
			dbCursor = database.query("authenticatortbl", null, selection, null, null, null, null);
			
			int numAuthenticators = dbCursor.getCount();
			if (numAuthenticators == 1)		
			{
				RegistrationState regAuthenticator = null;
				
				OnePassLogger.i(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				dbCursor.moveToFirst();
				regAuthenticator = readAuthenticator(dbCursor);
				
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return regAuthenticator;
			}
			else
			{
				OnePassLogger.i(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return null;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		}
	}
	
	private RegistrationState readAuthenticator(Cursor dbCursor)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		
		RegistrationState registeredAuthenticator = new RegistrationState();
		
		byte[] challenge = AuthenticatorTable.getAaid(dbCursor);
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
		registeredAuthenticator.setSequence(AuthenticatorTable.getTcDisplay(dbCursor));
		registeredAuthenticator.setType(AuthenticatorTable.getAuthenticationAlg(dbCursor));
		registeredAuthenticator.setErrorCode(AuthenticatorTable.getPublicKeyAlg(dbCursor));
		registeredAuthenticator.setAttestation(AuthenticatorTable.getContentType(dbCursor));
		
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

		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return registeredAuthenticator;
	}
	
	public AuthChallenge getKeyInfo(byte[] aaid, byte[] keyid)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		Cursor dbCursor = null;
		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return null;
		}
		
		if (keyid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return null;
		}
		
		setDatabaseLock(false);
		
		try {
			String aaid2 = ByteUtils.toHexString(aaid);
			String keyid2 = ByteUtils.toHexString(keyid);
			
			String selection = CryptoException2.decode("") + aaid2 + AuthenticatorInfo2.decode("")
					+ "keyid" + CryptoException2.decode("") + keyid2 + AuthenticatorInfo2.decode("");
			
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
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return keyInfo;
			}
			else
			{
				OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + ByteUtils.toHexString(aaid)
						+ CryptoException2.decode("") + ByteUtils.toHexString(keyid) + AuthenticatorInfo2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return null;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return null;
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		}
	}
	
	public int getKeyInfoCount()
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		
		try {
			setDatabaseLock(false);
			
			Cursor dbCursor = database.query("keyinfotbl", null, 
					null, null, null, null, null);
			
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			int count = dbCursor.getCount();
			dbCursor.close();
			return count;
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return 0;
		}
	}
	
	public AuthInfo[] getPalettes(byte[] aaid, int seq) throws ProtocolException
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		Cursor dbCursor = null;
		boolean completed = false;
		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			throw new ProtocolException(CryptoException2.decode(""));
		}
		
		setDatabaseLock(false);
		
		try {
			String aaid2 = ByteUtils.toHexString(aaid);
			
			String selection = AuthenticatorInfo2.decode("") + aaid2 + CryptoException2.decode("")
					+ "seq" + AuthenticatorInfo2.decode("") + seq;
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
					authenticator.setMajor(PaletteTable.getSecond(dbCursor));
					authenticator.setMinor(PaletteTable.getThird(dbCursor));
					authenticator.setStatus(PaletteTable.getFirst(dbCursor));
					
					auths[x++] = authenticator;

					if (!dbCursor.moveToNext())
					{
						break;
					}
				}

				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				completed = true;
				return auths;
			}
			else
			{
				OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + numPalettes);
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				completed = true;
				return null;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			throw new ProtocolException(CryptoException2.decode(""));
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			if (completed)
			{
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			}
			else
			{
				OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			}
		}
	}
	
	public ImageInfo[] getImageInfos(byte[] aaid) throws ProtocolException
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		Cursor dbCursor = null;
		boolean completed = false;
		if (aaid == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			throw new ProtocolException(CryptoException2.decode(""));
		}
		
		setDatabaseLock(false);
		
		try {
			String aaid2 = ByteUtils.toHexString(aaid);

			String selection = AuthenticatorInfo2.decode("") + aaid2 + CryptoException2.decode("");
			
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
				OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
				completed = true;
				return jpegs;
			}
			else
			{
				OnePassLogger.w(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + numJpegs);
				setDatabaseLock(true);
				OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
				completed = true;
				return null;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			throw new ProtocolException(AuthenticatorInfo2.decode(""));
		}
		finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}

			if (completed)
			{
				OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			}
			else
			{
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			}
		}
	}
	
	private boolean insertCerts(SQLiteDatabase dbHandle, byte[] aaid, byte[][] certs)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		
		setDatabaseLock(false);
		
		for (int x = 0; x < certs.length; x++) {
			ContentValues values = new ContentValues();

			values.put("aaid", aaid);
			values.put("seq", x);
			values.put("cert", certs[x]);

			try {
				if (dbHandle.insertOrThrow("certtble", null, values) == -1) {
					OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
					setDatabaseLock(true);
					OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
					return false;
				}
			}
			catch(SQLException e) {
				OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return false;
			}
			catch(Exception e) {
				OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return false;
			}
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return true;
	}
	
	private boolean insertAuthenticatorRow(SQLiteDatabase dbHandle, RegistrationState registeredAuthenticator)
	{
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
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
				registeredAuthenticator.getSequence());
		values.put("authenticationalg", 
				registeredAuthenticator.getType());
		values.put("publickeyalg", 
				registeredAuthenticator.getErrorCode());
		values.put("contenttype", 
				registeredAuthenticator.getAttestation());
		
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
				OnePassLogger.w(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
				setDatabaseLock(true);
				return false;
			}
		}
		catch(SQLException e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return false;
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
			return false;
		}
		
		OnePassLogger.d(TAG, AuthenticatorInfo2.decode(""), CryptoException2.decode(""));
		return true;
	}
	
	public boolean insertAuthenticator(ServiceRequest registrationRequest, byte[] keyHandle, byte[][] certs, byte[] publicKey, short regCounter, byte authenticatorIndex, short tagAaid)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		RegistrationState authenticator = buildAuthenticator(registrationRequest, keyHandle, publicKey, regCounter, authenticatorIndex, tagAaid);
		
		if (authenticator == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}
		
		setDatabaseLock(false);
		
		if (!insertAuthenticatorRow(database, authenticator))
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}
		
		byte[] aaid = authenticator.getChallenge();
		
		if (authenticator.isEnrolled())
		{
			if (certs == null)
			{
				OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return false;
			}
			
			if (!insertCerts(database, aaid, certs))
			{
				OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return false;
			}
		}
		
		if (registrationRequest.getImageInfos() != null && !insertImageInfos(database, aaid, registrationRequest.getImageInfos()))
		{
			OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
			return false;
		}

		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
		return true;
	}
	
	private boolean insertImageInfos(SQLiteDatabase dbHandle, byte[] aaid, AuthData[] fullImages)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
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
					OnePassLogger.w(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
					setDatabaseLock(true);
					OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
					return false;
				}
			}
			catch(SQLException e) {
				OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return false;
			}
			catch(Exception e) {
				OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
				return false;
			}
			
			ShortTriple[] palettes = fullImages[x].getEntries();
			if (palettes != null)
			{
				for (int y = 0; y < palettes.length; y++)
				{
					values = new ContentValues();

					values.put("aaid", aaid);
					values.put("seq", x);
					values.put("", palettes[y].getFirst());
					values.put("", palettes[y].getSecond());
					values.put("", palettes[y].getThird());

					try {
						if (dbHandle.insertOrThrow("pallettetbl", null, values) == -1) {
							OnePassLogger.w(TAG, 
									CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
							setDatabaseLock(true);
							OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
							return false;
						}
					}
					catch(SQLException e) {
						OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
						setDatabaseLock(true);
						OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
						return false;
					}
					catch(Exception e) {
						OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
						setDatabaseLock(true);
						OnePassLogger.d(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode(""));
						return false;
					}
				}
			}
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""), 
				AuthenticatorInfo2.decode(""));
		return true;
	}
	
	public void createTables(SQLiteDatabase dbHandle)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), 
				AuthenticatorInfo2.decode(""));
		setDatabaseLock(false);
		
		dbHandle.execSQL(AuthenticatorTable.getLockStatusName());
		dbHandle.execSQL(CertTable.getCertSchemaName());
		dbHandle.execSQL(ImageColumns.getTableName());
		dbHandle.execSQL(PaletteTable.getPaletteName());
		dbHandle.execSQL(KeyInfoTable.getTableName());
		dbHandle.execSQL(TokenTable.getSchemaName());
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""), 
				AuthenticatorInfo2.decode(""));
	}
	
	public void upgradeTables(SQLiteDatabase dbHandle, int oldVersion, int newVersion)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), 
				AuthenticatorInfo2.decode(""));
		setDatabaseLock(false);
		
		dbHandle.execSQL(CryptoException2.decode(""));
		dbHandle.execSQL(AuthenticatorInfo2.decode(""));
		dbHandle.execSQL(CryptoException2.decode(""));
		dbHandle.execSQL(AuthenticatorInfo2.decode(""));
		dbHandle.execSQL(CryptoException2.decode(""));
		dbHandle.execSQL(AuthenticatorInfo2.decode(""));
		
		createTables(dbHandle);
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""), 
				AuthenticatorInfo2.decode(""));
	}
	
	public boolean updateConfig(AttestationInfo config)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""),
				AuthenticatorInfo2.decode(""));
		setDatabaseLock(false);
		
		String aaid2 = ByteUtils.toHexString(config.getPublicKey());

		String whereClause = CryptoException2.decode("") + aaid2 + AuthenticatorInfo2.decode("");
		
		String[] whereArgs = null;
		
		try {
			ContentValues values = new ContentValues();
			values.put("userverify", config.getFlags());
			values.put("tokenlifetime", config.getTimestampPlaceholder());
			values.put("passcode", config.getAttestation());
			values.put("tokencreationtime", config.getTimestamp());
			values.put("tokenvalue", config.getSignature());
			
			int rowsUpdated = database.update("configtble",
					values,
					whereClause, 
					whereArgs);

			if (rowsUpdated != 1) {
				OnePassLogger.w(TAG, CryptoException2.decode(""),
						AuthenticatorInfo2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""),
						AuthenticatorInfo2.decode(""));
				return false;
			}
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""),
					AuthenticatorInfo2.decode(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""),
				AuthenticatorInfo2.decode(""));
		return true;
	}
	
	public boolean updateAuthenticatorIndex(byte[] aaid, byte index)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), 
				AuthenticatorInfo2.decode(""));
		setDatabaseLock(false);
		String aaid2 = ByteUtils.toHexString(aaid);

		String whereClause = CryptoException2.decode("") + aaid2 + AuthenticatorInfo2.decode("");
		
		String[] whereArgs = null;
		
		try {
			ContentValues values = new ContentValues();
			values.put("authenticatorindex", new byte[] {index});
			
			int rowsUpdated = database.update("authenticatortbl",
					values,
					whereClause, 
					whereArgs);
			
			if (rowsUpdated != 1) {
				OnePassLogger.w(TAG, CryptoException2.decode(""), 
						AuthenticatorInfo2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""), 
						AuthenticatorInfo2.decode(""));
				return false;
			}
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""), 
					AuthenticatorInfo2.decode(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""), 
				AuthenticatorInfo2.decode(""));
		return true;
	}
	
	public boolean updateKeyInfo(AuthChallenge keyInfo)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), 
				AuthenticatorInfo2.decode(""));
		String aaid2 = ByteUtils.toHexString(keyInfo.getChallenge());
		String keyid2 = ByteUtils.toHexString(keyInfo.getPublicKey());
		String whereClause = CryptoException2.decode("") + aaid2 + AuthenticatorInfo2.decode("")
				+ "keyid" + CryptoException2.decode("") + keyid2 + AuthenticatorInfo2.decode("");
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
				OnePassLogger.w(TAG, CryptoException2.decode(""), 
						AuthenticatorInfo2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""),
						AuthenticatorInfo2.decode(""));
				return false;
			}
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""),
					AuthenticatorInfo2.decode(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""),
				AuthenticatorInfo2.decode(""));
		return true;
	}
	
	public boolean updateRegCounter(byte[] aaid, int regCounter)
	{
		OnePassLogger.d(TAG, CryptoException2.decode(""), 
				AuthenticatorInfo2.decode(""));
		String aaid2 = ByteUtils.toHexString(aaid);
		String whereClause = CryptoException2.decode("") + aaid2 + AuthenticatorInfo2.decode("");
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
				OnePassLogger.w(TAG, CryptoException2.decode(""), 
						AuthenticatorInfo2.decode(""));
				setDatabaseLock(true);
				OnePassLogger.d(TAG, CryptoException2.decode(""),
						AuthenticatorInfo2.decode(""));
				return false;
			}
		}
		
		catch(Exception e) {
			OnePassLogger.e(TAG, CryptoException2.decode(""), AuthenticatorInfo2.decode("") + e.getMessage());
			setDatabaseLock(true);
			OnePassLogger.d(TAG, CryptoException2.decode(""),
					AuthenticatorInfo2.decode(""));
			return false;
		}
		
		setDatabaseLock(true);
		OnePassLogger.d(TAG, CryptoException2.decode(""),
				AuthenticatorInfo2.decode(""));
		return true;
	}
	
	/**
	 *  @return the database name
	 */
	public String getDbName() {
		return dbName;
	}	
	
}
