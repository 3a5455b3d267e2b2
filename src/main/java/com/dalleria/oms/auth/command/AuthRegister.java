/*
 * Turns a serialized register command into serialized register response bytes for one stored
 * authenticator, using either a software path (register) or a TEE-object path (registerWithTee).
 * Both paths parse the command, load the RegistrationState by authenticator index, check its
 * stored AttestationInfo, and check whether the requested attestation type is allowed. They then
 * build an AuthMessage from that state and the command. The random bytes placed in the message
 * extension are reused as the key handle checksum and are stored, with the command's key-handle
 * access token, through storeRegistration. That database write runs last, only after the response
 * bytes have been serialized. In register, every failure comes back as a status-only response from
 * errorResponse; registerWithTee does the same except where its own comments note otherwise.
 */
package com.dalleria.oms.auth.command;

import android.content.Context;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.priretec.fido.tlv2.AuthMessage;
import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.storage.FileStorage;
import com.priretec.fido.util.UrlSafeBase64Codec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.asm.model.TokenInfoTable;
import com.dalleria.oms.auth.data.AttestationInfo;
import com.dalleria.oms.auth.data.AuthChallenge;
import com.dalleria.oms.auth.data.RegistrationState;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.command2.RegisterCommand;
import com.dalleria.oms.auth.command2.RegisterCmdResp;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.AesCipher;
import com.dalleria.oms.auth.utility.RawKeyHandle;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/*
 * 처리 Flow
 *  1. 사용자 등록 명령을 parsing한다.
 *  2. TYPE이 등록되어 있고 허용되는지 확인한다.
 *  3. 일회용 키쌍(또는 TEE 키)을 만든다.
 *  4. 인증 메시지를 만들고 서명한다.
 *  5. register command response를 만든다.
 *  6. challenge DB에 입력한다.
 */
public class AuthRegister {
    public static boolean enabled = true;

	// TAG
	private static final String TAG = "Auth_Register";

	// 등록 명령에 대한 인증 메시지를 일회용 키쌍으로 만든다.
	private static AuthMessage buildSoftwareRequest(RegisterCommand registerCmd,
                                                    RegistrationState registration, KeyPair tempKeypair,
                                                    byte[][] units, byte[] entropy) throws ProtocolException {
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));

		// Builds the message for the software path. Key, sequence, type and session id come from
		// the stored registration's challenge, error code, type and counter. The nonce is the
		// command's final challenge hash, the version is 1 and the lifetime is 0. Each catch below
		// logs the failure and throws a new ProtocolException, so the caller never sees the
		// original cause.
		AuthMessage result = new AuthMessage();
		result.setKey(registration.getChallenge());
		result.setVersion(Short.valueOf((short) 1));
		result.setMode(TlvTags.AUTHENTICATION_MODE_USER_VERIFIED);
		result.setSequence(registration.getErrorCode());
		result.setType(registration.getType());
		result.setNonce(registerCmd.getFinalChallengeHash());

		// Caller-supplied entropy is used as given, whatever its length; only a null value leads
		// to a fresh 32-byte random array. The chosen bytes go into the extension, and register
		// later reads them back through getExtension for the key handle checksum and the stored
		// challenge row.
		byte[] txnRandom = entropy;
		if (txnRandom == null) {
			txnRandom = new byte[32];
			try {
				CryptoHelper2.fillRandom(txnRandom);
			} catch (ProtocolException e) {
				OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
				OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
						TokenInfoTable.decodeString("") + e.getMessage());
				OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
				throw new ProtocolException(TokenInfoTable.decodeString(""));
			}
		}
		result.setExtension(txnRandom);
		OnePassLogger.printHex(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""), txnRandom);

		result.setSessionId(registration.getCounter());
		result.setLifetime(0);

		/*
		 * 일회용 공개키를 인코딩한다.
		 */
		byte[] tempPub;
		try {
			// The temp public key is encoded with the registration's error code and type, the same
			// pair passed to setSequence and setType above. The result fills the message signature
			// field.
			tempPub = CryptoHelper2.encodePublicKey(tempKeypair.getPublic(), registration.getErrorCode(),
					registration.getType());
		} catch (ProtocolException e) {
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			throw new ProtocolException(TokenInfoTable.decodeString(""));
		}

		result.setSignature(tempPub);

		try {
			/*
			 * 요청된 auth type에 따라서 분리한다.
			 */
			byte[] tlvPart = result.buildHeader();
			short regAuthType = registration.getType();

			// 15879 타입이면 내장 키로 서명하고 unit을 함께 넣는다.
			if (registerCmd.getAttestationType().shortValue() != 15879) {
				result.setExtended(false);

				// Any attestation type other than 15879 passes the header through
				// decryptWithPrivateKey with the temp private key, and no units are attached. For
				// example, with type 15880 the message is not extended and carries only this
				// payload.
				byte[] signBy = CryptoHelper2.decryptWithPrivateKey(tempKeypair.getPrivate(), tlvPart,
						regAuthType);
				result.setPayload(signBy);
			} else {
				result.setExtended(true);

				// On this branch the key is not the temp key but one recovered from the
				// registration's stored public key field through decryptWithEmbeddedKey. It is
				// then decoded for the registration type. The certificate units loaded by the
				// caller are attached only here.
				PrivateKey defaultKey = CryptoHelper2
						.decodePrivateKey(decryptWithEmbeddedKey(registration.getPublicKey()), regAuthType);
				byte[] signBy = CryptoHelper2.decryptWithPrivateKey(defaultKey, tlvPart, regAuthType);
				OnePassLogger.i(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
				OnePassLogger.printHex(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""), signBy);
				result.setPayload(signBy);
				result.setUnits(units);
			}
		} catch (ProtocolException e) {
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			throw new ProtocolException(TokenInfoTable.decodeString(""));
		}

		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
		return result;
	}

	/**
	 * Builds the message for the TEE-object path with the same header fields as
	 * buildSoftwareRequest. Here the extension is the caller's txnRandom as given, and the public
	 * key comes from tee.getPublicKey with that same array. registerWithTee passes the array it
	 * already used for createKey and readyToSign.
	 */
	private static AuthMessage buildTeeRequest(RegisterCommand registerCmd, RegistrationState registration,
                                               byte[][] units, TEE tee, byte[] txnRandom) throws ProtocolException {
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));

		AuthMessage result = new AuthMessage();
		result.setKey(registration.getChallenge());
		result.setVersion(Short.valueOf((short) 1));
		result.setMode(TlvTags.AUTHENTICATION_MODE_USER_VERIFIED);
		result.setSequence(registration.getErrorCode());
		result.setType(registration.getType());
		result.setNonce(registerCmd.getFinalChallengeHash());

		result.setExtension(txnRandom);
		result.setSessionId(registration.getCounter());
		result.setLifetime(0);

		/*
		 * TEE에서 일회용 공개키를 가져온다.
		 */
		PublicKey publicKey = tee.getPublicKey(txnRandom);
		byte[] tempPub = null;
		// A null public key from the TEE object ends the build with a ProtocolException before any
		// header is made.
		if (publicKey != null) {
			try {
				tempPub = CryptoHelper2.encodePublicKey(publicKey, registration.getErrorCode(),
						registration.getType());
			} catch (ProtocolException e) {
				OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
				OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
						TokenInfoTable.decodeString("") + e.getMessage());
				OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
				throw new ProtocolException(TokenInfoTable.decodeString(""));
			}
		} else {
			// 키를 얻지 못한 경우

			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			throw new ProtocolException(TokenInfoTable.decodeString(""));
		}

		result.setSignature(tempPub);

		try {
			/*
			 * 요청된 auth type에 따라서 분리한다.
			 */
			byte[] tlvPart = result.buildHeader();
			short regAuthType = registration.getType();

			// Only attestation type 15879 can be built on this path. Any other type throws inside
			// the try, so the catch below logs it again and rethrows a fresh ProtocolException.
			// isAuthTypeSupported can still pass 15880 in registerWithTee, which then ends here
			// with status 1.
			if (registerCmd.getAttestationType().shortValue() == 15879) {
				result.setExtended(true);

				PrivateKey defaultKey = CryptoHelper2
						.decodePrivateKey(decryptWithEmbeddedKey(registration.getPublicKey()), regAuthType);
				byte[] payload = CryptoHelper2.decryptWithPrivateKey(defaultKey, tlvPart, regAuthType);
				result.setPayload(payload);
				result.setUnits(units);
			} else {
				OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
				throw new ProtocolException(TokenInfoTable.decodeString(""));
			}
		} catch (ProtocolException e) {
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			throw new ProtocolException(TokenInfoTable.decodeString(""));
		}

		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
		return result;
	}

	/**
	 * Serializes the message and writes it twice through FileStorage: once as raw bytes and once
	 * as URL-safe Base64 text in UTF-8, each under a name that begins with reqType. If
	 * serialization throws, nothing is written and the method returns.
	 */
	private static void logRequest(AuthMessage request, String reqType) {
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
		OnePassLogger.i(TAG, TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString("") + reqType);

		byte[] msg = null;
		try {
			msg = request.serializeMessage();
		} catch (ProtocolException e) {
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			return;
		}

		FileStorage.writeStorageBytes(msg, reqType + TokenInfoTable.decodeString(""));
		FileStorage.writeStorageText(UrlSafeBase64Codec.encodeToString(msg),
				reqType + TokenInfoTable.decodeString(""),
				"UTF-8");
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
	}

	/**
	 * Builds a RegisterCmdResp that carries only the status. Callers in this class use 1 for
	 * parse, lookup and crypto failures, 2 when AuthVerify.isStillValid rejects the UV token, and
	 * 7 for an attestation type the registration state does not allow. If toBytes throws, the
	 * error is logged and null is returned.
	 */
	private static byte[] errorResponse(short status) {
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
		OnePassLogger.i(TAG, TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString("") + status);

		RegisterCmdResp result = new RegisterCmdResp();
		result.setStatus(status);
		byte[] resByte = null;
		try {
			resByte = result.toBytes();
		} catch (ProtocolException e) {
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
		}
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
		return resByte;
	}

	/*
	 * 요청된 타입이 현재 등록 상태에서 허용되는지 확인한다.
	 */
	private static boolean isAuthTypeSupported(short regAuthType, RegistrationState curReg) {
		// 15879 is allowed only when curReg.isEnrolled() is true, 15880 only when
		// curReg.isVerified() is true, and every other value is refused. For example, a command
		// asking for 15880 on a registration that is enrolled but not verified gets false, which
		// callers turn into status 7.
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString(""));
		OnePassLogger.i(TAG, TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString("") + regAuthType);

		if (regAuthType == 15879) {
			if (curReg.isEnrolled()) {
				OnePassLogger.i(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
				OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
						TokenInfoTable.decodeString(""));
				return true;
			} else {
				OnePassLogger.i(TAG, TokenInfoTable.decodeString(""),
						TokenInfoTable.decodeString(""));
				OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
						TokenInfoTable.decodeString(""));
				return false;
			}
		} else if (regAuthType == 15880) {
			if (curReg.isVerified()) {
				OnePassLogger.i(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
				OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
						TokenInfoTable.decodeString(""));
				return true;
			} else {
				OnePassLogger.i(TAG, TokenInfoTable.decodeString(""),
						TokenInfoTable.decodeString(""));
				OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
						TokenInfoTable.decodeString(""));
				return false;
			}
		} else {
			OnePassLogger.i(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return false;
		}
	}

	/*
	 * 1. challenge DB에 유효한지 확인한다. 2. challenge DB에 입력한다.
	 */
	private static boolean storeRegistration(AuthDbHelper dbHelper, RegistrationState curReg, byte[] userId,
                                             byte[] txnRandom) {
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));

		// Challenge가 유효한지 확인한다.
		if (!dbHelper.updateRegCounter(curReg.getChallenge(), curReg.getCounter() + 1)) {
			OnePassLogger.w(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + curReg.getCounter());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			return false;
		}

		// The new row pairs the challenge with the key-handle access token as its key handle, puts
		// the message extension random in the public key slot, and starts its own counter at 0.
		AuthChallenge authChallenge = new AuthChallenge();
		authChallenge.setChallenge(curReg.getChallenge());
		authChallenge.setKeyHandle(userId);
		authChallenge.setPublicKey(txnRandom);
		authChallenge.setCounter(0);

		// 저장에 실패했다면 오류로 종료한다.
		if (!dbHelper.insertKeyInfo(authChallenge)) {
			OnePassLogger.w(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + authChallenge.toString());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			return false;
		}

		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
		return true;
	}

	/**
	 * Entry point for the software path. On success it returns status 0 with the AuthMessage and
	 * the encrypted key handle; otherwise it returns a status-only response from errorResponse. A
	 * non-null entropy replaces the extension random. Checks run in this order: parse,
	 * authenticator lookup, config lookup, UV token validity, attestation type, then key pair
	 * generation.
	 */
	public byte[] register(Context context, byte[] requestByte, byte[] tempRandom, byte[] entropy) {
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
		OnePassLogger.i(TAG, TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString("") + ByteUtils.toHexString(requestByte));

		RegisterCommand registerCmd = null;
		try {
			registerCmd = RegisterCommand.parse(requestByte);
		} catch (ProtocolException e) {
			// A command that cannot be parsed gets status 1 before the database helper is
			// obtained.
			byte[] responseByte = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(responseByte));
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return responseByte;
		}

		AuthMessage authReq = null;

		RegisterCmdResp regResponse = new RegisterCmdResp();
		AuthDbHelper dbHelper = AuthDbHelper.getInstance(context);

		// The command's authenticator index selects the stored registration. That registration's
		// challenge then keys the config, certificate and counter lookups below.
		RegistrationState curReg = dbHelper.getAuthenticatorByIndex(registerCmd.getAuthenticatorIndex());
		if (curReg == null) {
			byte[] responseByte = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + registerCmd.getAuthenticatorIndex()
							+ TokenInfoTable.decodeString("") + ByteUtils.toHexString(responseByte));
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return responseByte;
		}

		AttestationInfo authentication = dbHelper.getConfig(curReg.getChallenge());
		if (authentication == null) {
			byte[] responseByte = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(responseByte));
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return responseByte;
		}

		// This is the only check that uses the UV token and the only one that answers with status
		// 2; registerWithTee has no such step.
		if (!AuthVerify.isStillValid(authentication, registerCmd.getUvToken())) {
			byte[] responseByte = errorResponse((short) 2);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(responseByte));
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return responseByte;
		}

		if (!isAuthTypeSupported(registerCmd.getAttestationType().shortValue(), curReg)) {
			byte[] responsByte = errorResponse((short) 7);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(responsByte));
			return responsByte;
		}

		/*
		 * 일회용 키쌍을 만든다.
		 */
		KeyPair tempKeypair;
		try {
			// The temp key pair is generated for the registration type. buildSoftwareRequest
			// passes the same type to encodePublicKey and to the payload step.
			tempKeypair = CryptoHelper2.generateKeyPair(curReg.getType());
		} catch (ProtocolException e) {
			byte[] responsByte = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(responsByte));
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return responsByte;
		}

		// Certificate units are loaded for every request, but buildSoftwareRequest attaches them
		// only for attestation type 15879.
		byte[][] units = dbHelper.getCerts(curReg.getChallenge());
		try {
			authReq = buildSoftwareRequest(registerCmd, curReg, tempKeypair, units, entropy);
		} catch (ProtocolException e) {
			byte[] responseByte = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(responseByte));
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return responseByte;
		}

		// The key handle bundles the command's access token, the encoded temp private key, the
		// username as salt and the extension random as checksum. The same random therefore links
		// the response message, this handle and the stored challenge row.
		RawKeyHandle keyHandle = new RawKeyHandle();
		keyHandle.setHandleData(registerCmd.getKhAccessToken());
		keyHandle.setWrappedKey(tempKeypair.getPrivate().getEncoded());
		keyHandle.setSalt(registerCmd.getUsername());
		keyHandle.setChecksum(authReq.getExtension());

		byte[] macVerify;

		try {
			// When tempRandom is non-null it is the encrypt argument, in place of the key handle
			// stored with the registration.
			if (tempRandom != null) {
				macVerify = keyHandle.encrypt(tempRandom);
			} else {
				byte[] test = curReg.getKeyHandle();
				macVerify = keyHandle.encrypt(test);
			}
		} catch (ProtocolException e) {
			byte[] responseByte = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(responseByte));
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return responseByte;
		}

		// The response is serialized before storeRegistration, so a serialization failure leaves
		// the database unchanged. If storing fails after that, the serialized bytes are dropped
		// and status 1 is returned instead.
		regResponse.setStatus((short) 0);
		regResponse.setDetails(authReq);
		regResponse.setExtra(macVerify);

		byte[] responseByte = null;
		try {
			responseByte = regResponse.toBytes();
		} catch (ProtocolException e) {
			byte[] result = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(result));
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return result;
		}

		if (!storeRegistration(dbHelper, curReg, registerCmd.getKhAccessToken(), authReq.getExtension())) {
			byte[] result = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(result));
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return result;
		}

		OnePassLogger.i(TAG, TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString("") + ByteUtils.toHexString(responseByte));
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
		return responseByte;
	}

	/**
	 * Entry point for the TEE-object path. Unlike register, it skips the UV token check, draws its
	 * own 32-byte random, and calls createKey and readyToSign on the TEE object before the message
	 * is built. A failed random fill returns null and a createKey or readyToSign failure
	 * propagates as a ProtocolException. Every other failure returns a status-only response.
	 */
	public byte[] registerWithTee(Context context, byte[] requestByte, TEE tee) throws ProtocolException {
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
		OnePassLogger.i(TAG, TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString("") + ByteUtils.toHexString(requestByte));

		/*
		 * 등록 명령을 parsing한다. 에러가 발생하면 오류 응답을 돌려준다.
		 */
		RegisterCommand registerCmd = null;
		try {
			registerCmd = RegisterCommand.parse(requestByte);
		} catch (ProtocolException e) {
			byte[] result = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(result));
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return result;
		}

		AuthMessage authReq = null;
		RegisterCmdResp regResponse = new RegisterCmdResp();
		AuthDbHelper dbHelper = AuthDbHelper.getInstance(context);

		/*
		 * 사용자 등록이 완료된 authenticator 인지 확인한다.
		 */
		RegistrationState curReg = dbHelper.getAuthenticatorByIndex(registerCmd.getAuthenticatorIndex());
		if (curReg == null) {
			byte[] result = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + registerCmd.getAuthenticatorIndex()
							+ TokenInfoTable.decodeString("") + ByteUtils.toHexString(result));
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return result;
		}

		/*
		 * 등록에 쓸 인증 정보가 있는지 확인한다.
		 */
		AttestationInfo authentication = dbHelper.getConfig(curReg.getChallenge());
		if (authentication == null) {
			byte[] result = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(result));
			return result;
		}

		/*
		 * 등록할 auth type이 등록 가능한 상태인지 확인한다.
		 */
		if (!isAuthTypeSupported(registerCmd.getAttestationType().shortValue(), curReg)) {
			byte[] responsByte = errorResponse((short) 7);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(responsByte));
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return responsByte;
		}

		/*
		 * TEE 키 생성에 쓸 난수를 만든다.
		 */
		byte[] txnRandom = new byte[32];
		try {
			CryptoHelper2.fillRandom(txnRandom);
		} catch (ProtocolException e) {
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return null;
		}

		try {
			// createKey runs before readyToSign. A failure in either is rethrown with its code
			// negated and its message kept; for example, code 5 leaves as -5.
			tee.createKey(txnRandom);
			tee.readyToSign(txnRandom);
		} catch (ProtocolException e) {
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			throw new ProtocolException(e.getCode() * -1, e.getMessage());
		}

		// Units are attached only on the 15879 branch of buildTeeRequest, the only branch that
		// path accepts.
		byte[][] units = dbHelper.getCerts(curReg.getChallenge());
		try {
			authReq = buildTeeRequest(registerCmd, curReg, units, tee, txnRandom);
		} catch (ProtocolException e) {
			byte[] result = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(result));
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return result;
		}

		// Unlike register, the wrapped key field gets a one-byte array, and encrypt gets a new
		// 16-byte array rather than a value from the caller or the registration.
		byte[] testRandom = new byte[1];
		byte[] userId = new byte[16];

		RawKeyHandle keyHandle = new RawKeyHandle();
		keyHandle.setHandleData(registerCmd.getKhAccessToken());
		keyHandle.setWrappedKey(testRandom);
		keyHandle.setSalt(registerCmd.getUsername());
		keyHandle.setChecksum(authReq.getExtension());
		byte[] responseByte = null;
		try {
			// If encrypt throws, the exception is only logged. responseByte stays null and becomes
			// the response extra, and the method still goes on with status 0.
			responseByte = keyHandle.encrypt(userId);
		} catch (ProtocolException e) {
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
		}

		/*
		 * Register Command에 대한 response를 만든다. 1. status 2. detail 3. extra data
		 */
		regResponse.setStatus((short) 0);
		regResponse.setDetails(authReq);
		regResponse.setExtra(responseByte);
		try {
			responseByte = regResponse.toBytes();
		} catch (ProtocolException e) {
			byte[] result = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(result));
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return result;
		}
		// Same ordering as register: the challenge row is written only after the response has
		// serialized.
		if (!storeRegistration(dbHelper, curReg, registerCmd.getKhAccessToken(), authReq.getExtension())) {
			byte[] result = errorResponse((short) 1);
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + ByteUtils.toHexString(result));
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return result;
		}
		OnePassLogger.i(TAG, TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString("") + ByteUtils.toHexString(responseByte));
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""));
		return responseByte;
	}

	/**
	 * Recovers bytes with AesCipher, keyed by the eighteenth of twenty hex-decoded table entries,
	 * with a 16-byte array as the second argument, then strips padding when the tail matches.
	 * Returns null if any table entry is null or empty, or if decryption throws CryptoException.
	 */
	public static byte[] decryptWithEmbeddedKey(byte[] input) {
		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString(""));

		String lineKeys[] = { TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString(""), TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString(""), TokenInfoTable.decodeString("") };
		byte[][] arrKeys = new byte[20][32];
		byte[] tempKey = null;

		/*
		 * 16진수 문자열을 바이트로 변환한다.
		 */
		for (int i = 0; i < 20; i++) {
			// All twenty entries must be non-empty, because one empty entry anywhere returns null
			// before decryption, even though only index 17 is read below.
			if ((lineKeys[i] == null) || (lineKeys[i].length() == 0)) {
				return null;
			}
			// Each entry is read as hex pairs, two characters per byte, and integer division drops
			// an odd trailing character. For example, "0aff" yields the bytes 0x0a and (byte)
			// 0xff, which is -1.
			tempKey = new byte[lineKeys[i].length() / 2];
			for (int j = 0; j < tempKey.length; j++) {
				tempKey[j] = (byte) Integer.parseInt(lineKeys[i].substring(j * 2, j * 2 + 2), 16);
			}
			arrKeys[i] = tempKey;
		}

		AesCipher cipher = new AesCipher();
		byte[] decrypted = null;
		try {
			byte[] truncate = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			decrypted = cipher.decrypt(input, truncate, arrKeys[17]);

			// 마지막 바이트 값만큼 같은 값이 이어지면 padding으로 보고 제거한다.
			byte pad = decrypted[decrypted.length - 1];
			boolean comp = true;

			if (pad <= 0) {
				comp = false;
			} else {
				int i = decrypted.length - 1;
				while (i > ((decrypted.length - 1) - pad)) {
					if (decrypted[i] != pad) {
						comp = false;
						break;
					}
					i--;
				}
			}

			if (comp == true) {
				byte[] temp = new byte[decrypted.length - pad];
				System.arraycopy(decrypted, 0, temp, 0, decrypted.length - pad);
				decrypted = temp;
			} else {
				// Without valid padding, the method still returns a new array with the same
				// contents rather than the array from decrypt.
				byte[] temp = new byte[decrypted.length];
				System.arraycopy(decrypted, 0, temp, 0, decrypted.length);
				decrypted = temp;
			}
		} catch (CryptoException e) {
			OnePassLogger.e(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
					TokenInfoTable.decodeString(""));
			return null;
		}

		OnePassLogger.d(TAG, TokenInfoTable.decodeString(""),
				TokenInfoTable.decodeString(""));

		return decrypted;
	}

	/**
	 * Maps a digit to its character for a radix from 2 to 36. Digits 0 to 9 become '0' to '9'.
	 * Digits from 10 upward become lowercase letters because 'W' is 87, so 10 gives 97 ('a') and
	 * 35 gives 'z'. An out-of-range digit or radix yields the NUL character.
	 */
	private static char toRadixDigit(int d, int radix) {
		if (d >= radix || d < 0 || radix < 2 || radix > 36)
			return 0;
		return (char) (d < 10 ? d + '0' : d + 'W');
	}

	/**
	 * Returns true for 0x00 to 0x1F and for 0x7F to 0x9F. Every character above 0x9F counts as
	 * printable.
	 */
	private static boolean isNonPrintable(char c) {
		if (c <= '\u009F' && (c <= '\u001F' || c >= '\u007F'))
			return true;

		return false;
	}
}
