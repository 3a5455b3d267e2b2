/*
 * Runs two authenticator routines, each inside a pair of transactions opened on the AuthDbHelper
 * and AsmDbHelper singletons. verifyAuthData loads a parsed request and two raw assets, draws 32
 * generated bytes, and hands them to AuthBridge.process. It then saves a registration record and
 * updates the authenticator index with the stored version. verifyAuthState runs AuthBridge.verify
 * and then deletes the registration record. Each routine returns false at its first failing step,
 * marks both transactions successful only after every step succeeds, and ends both transactions on
 * every return path after they begin.
 */
package com.dalleria.oms.asm.check;

import android.content.Context;

import com.priretec.fido.model.ServiceRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.utility.RegistrationHelper;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.utility.crypto.HexCodec;
import com.dalleria.oms.auth.utility.crypto.SeedByteGenerator;
import com.dalleria.oms.auth.utility.AuthBridge;
import com.dalleria.oms.auth.utility.AssetReader;

/**
 * Holds only static methods and string constants, used here as log text, asset names and record
 * keys.
 */
public class AuthCheck {
	/**
	 * Serves as the log tag for every log call in this class.
	 */
	private static final String emptyValueQ = "";
	public final static String emptyValueN = "";
	public final static String emptyValueC = "";
	public final static String emptyValueE = "";
	public final static String emptyValueT = "";
	public final static String emptyValueO = "";
	public final static String emptyValueV = "";
	public final static String emptyValueH = "";
	public final static String emptyValueB = "";
	public final static String emptyValueJ = "";

	/**
	 * Returns true only when the asset loads, the bridge call, the record save and the index
	 * update all succeed.
	 */
	public static boolean verifyAuthData(Context context) {
		OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
		AuthDbHelper authDbHelper;
		AsmDbHelper asmDbHelper;
		short version;
		boolean result = true;

		// A missing or unparsable request fails before any transaction is opened, so there is
		// nothing to end.
		ServiceRequest request = AssetReader.parseAsset(context, emptyValueN);
		if (request == null) {
			OnePassLogger.w(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			result = false;
			OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			return result;
		}

		// Wraps the asset bytes in a one-element array because AuthBridge.process takes a byte[][]
		// for this argument.
		byte[][] clientSeedParam = new byte[1][];
		clientSeedParam[0] = AssetReader.readAsset(context, emptyValueC);
		if (clientSeedParam[0] == null) {
			OnePassLogger.w(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			result = false;
			OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			return result;
		}

		byte[] signatureParam = AssetReader.readAsset(context, emptyValueE);
		if (signatureParam == null) {
			OnePassLogger.w(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			result = false;
			OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			return result;
		}

		SeedByteGenerator generator = new SeedByteGenerator();
		// Requests 32 bytes; a null result is treated as failure before any database work starts.
		byte[] pinParam = generator.generate(32);
		if (pinParam == null) {
			OnePassLogger.w(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			result = false;
			OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			return result;
		}

		authDbHelper = AuthDbHelper.getInstance(context);
		asmDbHelper = AsmDbHelper.getInstance(context);
		version = asmDbHelper.getStoredVersion();

		// Both transactions stay open across the bridge call, record save and index update, so
		// those three steps succeed or fail together.
		authDbHelper.beginTransaction();
		asmDbHelper.beginTransaction();

		// The numeric arguments are fixed and passed to the bridge unchanged.
		result = AuthBridge.process(context, request, signatureParam,
				clientSeedParam, pinParam, (short) 64,
				(byte) 10, (short) 4);

		if (result) {
			result = RegistrationHelper.saveRecord(context, request, 4,
					emptyValueT, emptyValueH);
			if (result) {
				// The index is keyed by the request name, encoded with the platform default
				// charset.
				result = authDbHelper.updateAuthenticatorIndex(request.getName().getBytes(),
						(byte) version);
				if (!result) {
					// Every failure path ends both transactions without marking them successful.
					authDbHelper.endTransaction();
					asmDbHelper.endTransaction();
					OnePassLogger.w(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
					result = false;
					OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
					return result;
				}

			} else {
				authDbHelper.endTransaction();
				asmDbHelper.endTransaction();
				OnePassLogger.w(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
				result = false;
				OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
				return result;
			}

		} else {
			authDbHelper.endTransaction();
			asmDbHelper.endTransaction();
			OnePassLogger.w(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			result = false;
			OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			return result;
		}

		// Reached only when all three steps return true.
		authDbHelper.setTransactionSuccessful();
		asmDbHelper.markTransactionSuccessful();
		authDbHelper.endTransaction();
		asmDbHelper.endTransaction();
		OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
		return result;

	}

	/**
	 * Uses the same transaction pairing as verifyAuthData, but removes a record instead of
	 * creating one.
	 */
	public static boolean verifyAuthState(Context context) {
		OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
		AuthDbHelper authDbHelper = AuthDbHelper.getInstance(context);
		AsmDbHelper asmDbHelper = AsmDbHelper.getInstance(context);
		boolean result = true;

		authDbHelper.beginTransaction();
		asmDbHelper.beginTransaction();

		result = AuthBridge.verify(context, emptyValueO.getBytes());
		if (!result) {
			OnePassLogger.w(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			authDbHelper.endTransaction();
			asmDbHelper.endTransaction();
			result = false;
			OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			return result;
		}

		// Deletes by the same key that verifyAuthData passes to saveRecord, so it targets the
		// record that method created.
		result = RegistrationHelper.deleteRecord(context, emptyValueT);
		if (!result) {
			OnePassLogger.w(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			authDbHelper.endTransaction();
			asmDbHelper.endTransaction();
			result = false;
			OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
			return result;
		}

		// Both transactions are marked successful only after the verify call and the delete have
		// both succeeded.
		authDbHelper.setTransactionSuccessful();
		asmDbHelper.markTransactionSuccessful();
		authDbHelper.endTransaction();
		asmDbHelper.endTransaction();
		OnePassLogger.d(emptyValueQ, HexCodec.xorDecode(emptyValueE), HexCodec.xorDecode(emptyValueB));
		return result;
	}

}
