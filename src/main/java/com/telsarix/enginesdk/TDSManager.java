/*
 * Copies a configuration file and its certificate from the app's assets into the SDK working
 * directory when the asset copy is newer, verifies both, and loads this package's activation flag
 * and per-mille ratio into a process-wide instance. initialize builds that instance once under the
 * class lock. The constructor runs patchTDS and then parseTDS, and on any failure it clears its
 * fields and rethrows, so INSTANCE stays null. checkTDSAvailability turns the ratio into the flag
 * that getTDSAvailability returns, and update repeats the parse and the check. destroy clears the
 * fields and drops the instance so that initialize can build a new one.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

class TDSManager {

	private static final String ACTIVATION_KEY = "activation";
	
	/**
	 * parseTDS turns activation on only when the trimmed value parses to exactly 1; 0 or any other
	 * integer leaves it off.
	 */
	private static final int ACTIVATION_VALUE_ON = 1;
	
	private static final boolean DEFAULT_ACTIVATION = true;
	
	/**
	 * Used together with DEFAULT_ACTIVATION when the file has no section for this package; 1000
	 * per mille makes checkTDSAvailability always report available.
	 */
	private static final int DEFAULT_RATIO = 1000;
	
	/**
	 * Volatile so that the unlocked null check in initialize sees a fully built instance published
	 * by another thread.
	 */
	private static volatile TDSManager INSTANCE = null;

	/**
	 * Set in initialize before the constructor runs, because parseTDS looks up this package's
	 * section by this name.
	 */
	private static String PACKAGE_NAME = null;
	
	private static final String RATIO_KEY = "ratio";
	
	private static final String TAG = "TDSManager";
	
	private static final String TDS_ASSET_PATH = "telsarix/engine/tds.ini";
	
	private static final String TDS_CERT_FILE = "tdscer";
	
	private static final String TDS_CERT_FILE_ASSET = "telsarix/engine/tdscer";
	
	private static final String TDS_FILE = "tds.ini";
	
	/**
	 * parseTDS keeps it in 0..1000, where 1000 selects every device and 0 selects none.
	 */
	private int ratio = 0;		/* TDS 반영률 (단위 : 0.1%) */
	
	private boolean activation = false;
	
	private boolean availability = false;		/* TDS 반영여부 */
	
	/* TDS file parser */
	private INIParser iniParser = new INIParser();
	
	/* TDS file paths */
	private String tdsPath = null;			// tds.ini path
	
	private String tdsCertPath = null;		// tdscer path
	
	private SDKVerify verifier = new SDKVerify();
	
	private TDSManager(Context context) throws SDKVerify.IntegrityException, IOException {

		try {
			/* working directory 확인 및 TDS 관련 파일 복사 */
			this.tdsPath = SDKContext.getWorkingDirectory(context) + TDS_FILE;
			this.tdsCertPath = SDKContext.getWorkingDirectory(context) + TDS_CERT_FILE;
			
			patchTDS(context);
			
			/* TDS 관련 정보 읽기 */
			parseTDS();
			
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "tds.ini error, " + e.toString());
			
			/* release instance */
			clear();
			
			/* rethrow */
			throw e;
		}		
	}

	/**
	 * Nulls the verifier and the parser, so a later parseTDS on this same object throws
	 * NullPointerException, which update turns into -1.
	 */
	private void clear() {
		this.verifier = null;
		this.iniParser = null;
		
		this.ratio = 0;
		this.activation = false;
		this.tdsPath = null;
		this.availability = false;
	}

	/**
	 * Returns null before initialize succeeds, after a failed construction and after destroy.
	 */
	static TDSManager getInstance() {
		return INSTANCE;
	}
	
	static void initialize(SDKContext sdkContext) throws SDKVerify.IntegrityException,
			IOException {

		if (sdkContext == null) {
			throw new IllegalArgumentException("context cannot be null");
		}

		// Double-checked: the unlocked check skips the lock once the instance is built, and the
		// locked check stops two threads from both constructing.
		if (INSTANCE == null) {

			synchronized (TDSManager.class) {

				if (INSTANCE == null) {
					Context baseContext = sdkContext.getBaseContext();

					/* Preconditioning */
					PACKAGE_NAME = baseContext.getPackageName();

					INSTANCE = new TDSManager(baseContext);
				}
			}
		}
	}

	/**
	 * Verifies both files before reading anything, then hands the parser the offset where the
	 * signature starts.
	 */
	private synchronized void parseTDS() throws SDKVerify.IntegrityException, IOException {
		/* tds file verify */
		if (!this.verifier.verifyFiles(new String[] { this.tdsPath, this.tdsCertPath })) {
			throw new SDKVerify.IntegrityException("tds.ini integrity check has failed.");
		}
		
		/* get start point of signature*/
		int signStart = this.verifier.getSignatureStartOffset(this.tdsPath);
		
		// An offset of 0 or less means no signature was found or nothing precedes it, so there is
		// no content to parse.
		if(signStart <= 0) {
			throw new SDKVerify.IntegrityException("cannot find signature tds.ini or empty contents.");
		}
		
		HashMap<String, Properties> tds = iniParser.parse(this.tdsPath, signStart);
				
		/* invalid data format */
		if (tds == null) {
			throw new InvalidPropertiesFormatException("Invalid tds.ini data format.");
		}
		
		// Example: for package a.b whose entry holds activation=1 and ratio=250, activation
		// becomes true and ratio 250, that is 25%.
		if (tds.containsKey(PACKAGE_NAME)) {
			Properties property = tds.get(PACKAGE_NAME);
			
			// A missing activation key gives a null property and so a NullPointerException, and a
			// non-numeric value throws NumberFormatException; both reach the caller.
			this.activation = (Integer.parseInt(property.getProperty(ACTIVATION_KEY).trim()) == ACTIVATION_VALUE_ON);
			if (this.activation) {
				this.ratio = Integer.parseInt(property.getProperty(RATIO_KEY));
				
				// An out-of-range ratio is reset to 0 before the throw, while activation stays
				// true from the line above.
				if (ratio < 0 || ratio > 1000) {
					this.ratio = 0;
					throw new InvalidPropertiesFormatException("Invalid tds.ini - Invalid ratio value.");
				}
			}
			else {
				this.ratio = 0;
			}
			
		} else {
			// default activation and default ratio
			this.activation = DEFAULT_ACTIVATION;
			this.ratio = DEFAULT_RATIO;
		}
	}

	/* TDS 파일들을 asset 에서 copy합니다 */
	private void patchTDS(Context context) throws IOException {
		// File.lastModified returns 0 for a missing file, so a missing local copy is replaced
		// whenever the asset time is positive.
		File tds = new File(this.tdsPath);
		long tdsLastModified = tds.lastModified();
		long assetTDSLastModified = SDKMetaData
				.getLastModifiedTime(TDS_ASSET_PATH);

		if (assetTDSLastModified > tdsLastModified) {
			// The stale copy is deleted first; a nonzero return from copyFromAsset is treated as
			// failure and aborts construction.
			tds.delete();

			if (SDKUtils.copyFromAsset(context, TDS_ASSET_PATH, this.tdsPath,
					assetTDSLastModified) != 0) {
				throw new IOException("Cannot copy tds.ini from assets.");
			}
		}

		File tdsCert = new File(this.tdsCertPath);
		long tdsCertLastModified = tdsCert.lastModified();
		long assetTDSCertLastModified = SDKMetaData
				.getLastModifiedTime(TDS_CERT_FILE_ASSET);

		if (assetTDSCertLastModified > tdsCertLastModified) {
			tdsCert.delete();

			if (SDKUtils.copyFromAsset(context, TDS_CERT_FILE_ASSET,
					this.tdsCertPath, assetTDSCertLastModified) != 0) {
				throw new IOException("Cannot copy tdscer from assets.");
			}
		}
	}
	
	/**
	 * Example: android id 0x1f gives 31, and at 5000123 ms (31 + 5000123) % 1000 = 154, so with
	 * ratio 200 the device is available and with ratio 150 it is not. Because the current time is
	 * part of the sum, repeated calls can give different answers.
	 */
	void checkTDSAvailability() {
		/* adopter id = |(android id + current time) % 1000| */
		try {
			/* full ratio: always available */
			if (ratio == 1000) {
				availability = true;
				return;
			}
			
			/* zero ratio: never available */
			if (ratio == 0) {
				availability = false;
				return;
			}			
			
			long oS_time = System.currentTimeMillis();
			String androidId = MetadataManager.getString(MetadataManager.ID.METADATA_ID_ANDROID_ID);

			// null 이면 이런 예외상황이 나타나니 적용 안함.
			if(androidId == null) {
				availability = false;
				return;
			}
			
			// substring(2) or the hex parse throws on a short or non-hex id; the outer catch logs
			// the exception and rethrows it.
			BigInteger androidIdVal = new BigInteger(androidId.substring(2), 16);	// parameter를 16진수인것이 명시되어 있으므로 
																						// 0x를 제외하고 넣어 주어야한다.

			long adopterId = (androidIdVal.longValue() + oS_time) % 1000;
			// longValue keeps only the low 64 bits and the sum can wrap negative, so % may yield
			// -999..-1; abs maps that back into 0..999.
			adopterId = Math.abs(adopterId);
			
			/* 얻어진 값이 TDS RATIO 미만일 경우 */
			if (adopterId < ratio) {
				SDKLogger.normalLog(TAG, "TDS Adopter percentage: " + ratio
						+ ", adopter id: " + adopterId);
				availability = true;
				return;
			}
			/* 얻어진 값이 TDS RATIO 이상일 경우 */
			else {
				availability = false;
				return;
			}
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "Failed to TDS Availability function, Throwable: "
							+ e.toString());

			throw e;
		}
	}
	
	/**
	 * Takes the same class lock as initialize, so a concurrent initialize either sees the old
	 * instance or builds a fresh one after the reset.
	 */
	void destroy() {
		synchronized (TDSManager.class) {
			clear();
			INSTANCE = null;
		}
	}
	
	boolean getTDSAvailability() {
		return this.availability;
	}
	
	/**
	 * Parsing comes first so that the check uses the newly read ratio. Any failure, including an
	 * integrity error, returns -1 and leaves availability as it was after the last successful
	 * check.
	 */
	int update() {
		try {
			parseTDS();
			checkTDSAvailability();
			
		} catch (Throwable e) {
			return -1;
		}
		
		return 0;
	}
}
