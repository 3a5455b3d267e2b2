/*
 * Converts a register command between a byte array and an object. parse walks the array field by
 * field and fills a new instance through its setters. encode asks getLength, which runs validate
 * first, for the total size, then writes the fields back in the order parse expects. Each field is
 * a 2-byte tag, a 2-byte length and its value, and an outer tag and length wrap all the others.
 * The app id and user-verify token may be absent, and an index out of range during either
 * direction is turned into a ProtocolException.
 */
package com.dalleria.oms.auth.command2;

import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.dalleria.common.logger.OnePassLogger;

import java.util.Arrays;

/**
 * Register command, encoded and decoded as a TLV message.
 */
public class RegisterCommand {

	private static final String TAG = "RegisterCmd";



	/**
	 * Returns a new instance or throws ProtocolException. The accepted order is: outer command
	 * tag, authenticator index, optional app id, final challenge hash, username, attestation type,
	 * key-handle access token, then an optional user-verify token; a wrong tag at any position is
	 * rejected.
	 */
	public static RegisterCommand parse(byte[] contents) throws ProtocolException{
		OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));

		try {
			RegisterCommand register = new RegisterCommand();
			// start_lv0 is where the outer tag sits; start_lv1 skips the 4-byte outer tag and
			// length to reach the first inner field.
			int start_lv0 = 0;
			int start_lv1 = 4;

			// A null array is rejected before any read so it never reaches the index-based reads
			// below.
			if (contents == null){
				OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException();
			}

			short cmd = LittleEndianCodec.readShort(contents, start_lv0); //start_lv0 = 0
			if (cmd != TlvTags.TAG_UAFV1_REGISTER_CMD){
				OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(GetInfoCommand.decodeString(""));
			}

			// The outer length counts only the bytes after the 4-byte outer header, so it must
			// equal contents.length - 4; a 40-byte array must declare 36.
			int len_lv0 = LittleEndianCodec.readShort(contents, start_lv0 + 2);
			if (len_lv0 + 2 + 2 != contents.length){
				OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				throw new ProtocolException(SignCommand.decodeString(""));
			}

			short reg = LittleEndianCodec.readShort(contents, start_lv1); //start_lv1 = 4
			if (reg != TlvTags.TAG_AUTHENTICATOR_INDEX){
				OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(GetInfoCommand.decodeString(""));
			}

			short len_lv1 = LittleEndianCodec.readShort(contents, start_lv1 + 2); //start_lv1(4) + 2
			// The index value must be exactly one byte long, which fixes where the next field
			// starts.
			if (len_lv1 != 0x0001){
				OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				throw new ProtocolException(SignCommand.decodeString(""));
			}

			// The single index byte follows its own tag and length, at offset 4 + 4 = 8.
			byte cmd_type = contents[start_lv1 + 4 + 0]; //start_lv1(4) + 4 + 0
			register.setAuthenticatorIndex(Byte.valueOf(cmd_type));

			// With the index length fixed at 1, the next field starts at 4 + 4 + 1 = 9.
			int start_lv2 = 4 + 4 + len_lv1;
			short tag = LittleEndianCodec.readShort(contents, start_lv2);
			int offset;

			// When the app id is present, offset keeps its whole size (4 + value) so later reads
			// skip it; a 10-byte app id gives offset 14, and the next tag is read at 9 + 14 = 23.
			if (tag == TlvTags.TAG_APPID) {
				short appIdLength = LittleEndianCodec.readShort(contents, start_lv2 + 2);
				register.setAppId(LittleEndianCodec.copyRange(contents, start_lv2 + 4, appIdLength));
				offset = 4 + appIdLength;
				tag = LittleEndianCodec.readShort(contents, start_lv2 + offset);
			} else {
				offset = 0;
			}

			// Whether or not an app id came first, the next tag must be 0x2e0a, the same tag
			// encode writes ahead of the final challenge hash.
			if (tag != 0x2e0a) {
				OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(GetInfoCommand.decodeString(""));
			}
			short data = LittleEndianCodec.readShort(contents, start_lv2 + offset + 2);
			register.setFinalChallengeHash(LittleEndianCodec.copyRange(contents, start_lv2 + offset + 4, data));

			// start_lv2 still points at the field after the index, so the app id size in offset is
			// added along with the hash field; with no app id and a 32-byte hash it becomes 9 + 4
			// + 32 = 45.
			start_lv2 = start_lv2 + 4 + data + offset;
			data = LittleEndianCodec.readShort(contents, start_lv2);
			if(data != TlvTags.TAG_USERNAME){
				OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				throw new ProtocolException(SignCommand.decodeString(""));
			}
			short usernameLength = LittleEndianCodec.readShort(contents, start_lv2 + 2);
			register.setUsername(LittleEndianCodec.copyRange(contents, start_lv2 + 4, usernameLength));

			start_lv2 = start_lv2 + 4 + usernameLength;
			data = LittleEndianCodec.readShort(contents, start_lv2);
			if (data != TlvTags.TAG_ATTESTATION_TYPE){
				OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(GetInfoCommand.decodeString(""));
			}
			short vlen = LittleEndianCodec.readShort(contents, start_lv2 + 2);
			// The attestation type is read as a 2-byte value right after its header, while the
			// cursor then moves on by the declared length vlen.
			register.setAttestationType(LittleEndianCodec.readShort2(contents, start_lv2 + 4));

			start_lv2 = start_lv2 + 4 + vlen;
			data = LittleEndianCodec.readShort(contents, start_lv2);
			if (data != TlvTags.TAG_KEYHANDLE_ACCESS_TOKEN){
				OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				throw new ProtocolException(SignCommand.decodeString(""));
			}
			short nlen = LittleEndianCodec.readShort(contents, start_lv2 + 2);
			register.setKhAccessToken(LittleEndianCodec.copyRange(contents, start_lv2 + 4, nlen));

			start_lv2 = start_lv2 + 4 + nlen;

			// If the access token ends exactly at the end of the array, the user-verify token is
			// taken as absent and the command is returned with it set to null.
			if (start_lv2 == contents.length) {
				OnePassLogger.w(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				register.setUvToken(null);
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				return register;
			}

			data = LittleEndianCodec.readShort(contents, start_lv2);
			if (data != TlvTags.TAG_USERVERIFY_TOKEN){
				OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(GetInfoCommand.decodeString(""));
			}
			short uvTokenLength = LittleEndianCodec.readShort(contents, start_lv2 + 2);
			register.setUvToken(LittleEndianCodec.copyRange(contents, start_lv2 + 4, uvTokenLength));

			start_lv2 = start_lv2 + 4 + uvTokenLength;
			// After the user-verify token nothing may follow, so trailing bytes are rejected.
			if (start_lv2 != contents.length) {
				OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				throw new ProtocolException(SignCommand.decodeString(""));
			}

			OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			return register;
		} catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString("") + e.getMessage());
			OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			throw new ProtocolException(GetInfoCommand.decodeString(""));
		}
	}


	/**
	 * Boxed Byte and Short let validate tell an unset index or attestation type (null) apart from
	 * a value of zero.
	 */
	private Byte authenticatorIndex;
	private byte[] finalChallengeHash;
	private byte[] appId;
	private byte[] username;
	private Short attestationType;
	private byte[] khAccessToken;
	private byte[] uvToken;


	/**
	 * Sizes the output with getLength, so a missing required field surfaces here as
	 * ProtocolException before any byte is written.
	 */
	public byte[] encode() throws ProtocolException {
		OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));

		try {
			short wLen = getLength();
			byte[] result = new byte[wLen];
			int start_lv0 = 0;
			int start_lv1 = 4;
			int start_lv2 = start_lv1;

			LittleEndianCodec.writeShort2(TlvTags.TAG_UAFV1_REGISTER_CMD, result, start_lv0);
			// The outer length excludes the 4-byte outer header, matching the length check in
			// parse.
			LittleEndianCodec.writeShort((short)(wLen - 4), result, start_lv0 + 2);
			LittleEndianCodec.writeShort2(TlvTags.TAG_AUTHENTICATOR_INDEX, result, start_lv2);
			LittleEndianCodec.writeShort((short)0x0001, result, start_lv2 + 2);
			result[start_lv2 + 4 + 0] = authenticatorIndex;
			start_lv2 = start_lv2 + 4 + 1;

			if (appId != null) {
				LittleEndianCodec.writeShort2(TlvTags.TAG_APPID, result, start_lv2);
				LittleEndianCodec.writeShort((short)appId.length, result, start_lv2 + 2);
				LittleEndianCodec.copyInto(appId, result, start_lv2 + 4);
				start_lv2 = start_lv2 + 4 + appId.length;
			}

			// The hash field gets tag 0x2e0a, the tag parse requires at this position.
			LittleEndianCodec.writeShort2((short)0x2e0a, result, start_lv2);
			LittleEndianCodec.writeShort((short)finalChallengeHash.length, result, start_lv2 + 2);
			LittleEndianCodec.copyInto(finalChallengeHash, result, start_lv2 + 4);
			start_lv2 = start_lv2 + 4 + finalChallengeHash.length;

			LittleEndianCodec.writeShort2(TlvTags.TAG_USERNAME, result, start_lv2);
			LittleEndianCodec.writeShort((short)username.length, result, start_lv2 + 2);
			LittleEndianCodec.copyInto(username, result, start_lv2 + 4);
			start_lv2 = start_lv2 + 4 + username.length;

			LittleEndianCodec.writeShort2(TlvTags.TAG_ATTESTATION_TYPE, result, start_lv2);
			// The attestation type always takes a length of 2 and a 2-byte value, the same 6 bytes
			// getLength counts for it.
			LittleEndianCodec.writeShort((short)2, result, start_lv2 + 2);
			LittleEndianCodec.writeShort(attestationType, result, start_lv2 + 4);
			start_lv2 = start_lv2 + 4 + 2;

			LittleEndianCodec.writeShort2(TlvTags.TAG_KEYHANDLE_ACCESS_TOKEN, result, start_lv2);
			LittleEndianCodec.writeShort((short)khAccessToken.length, result, start_lv2 + 2);
			LittleEndianCodec.copyInto(khAccessToken, result, start_lv2 + 4);
			start_lv2 = start_lv2 + 4 + khAccessToken.length;

			if (uvToken != null) {
				LittleEndianCodec.writeShort2(TlvTags.TAG_USERVERIFY_TOKEN, result, start_lv2);
				LittleEndianCodec.writeShort((short)uvToken.length, result, start_lv2 + 2);
				LittleEndianCodec.copyInto(uvToken,result, start_lv2 + 4);
				start_lv2 = start_lv2 + 4 + uvToken.length;
			}

			// The cursor must land exactly on the size getLength computed; any other value means
			// the two disagree about the layout, and a ProtocolException is thrown instead of
			// returning the array.
			if (start_lv2 == wLen) {
				OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				return result;
			}
			OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			throw new ProtocolException(GetInfoCommand.decodeString(""));
		} catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString("") + e.getMessage());
			OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			throw new ProtocolException(SignCommand.decodeString(""));
		}
	}

	/**
	 * @return the appId
	 */
	public byte[] getAppId() {
		return appId;
	}

	/**
 * @return the khAccessToken
 */
	public byte[] getKhAccessToken() {
		return khAccessToken;
	}


	/**
	 * @return the username
	 */
	public byte[] getUsername() {
		return username;
	}

	/**
	 * @return the uvToken
	 */
	public byte[] getUvToken() {
		return uvToken;
	}

	/**
	 * Arrays go through Arrays.toString, so unset arrays print as null instead of throwing.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(GetInfoCommand.decodeString("")).append(authenticatorIndex)
				.append(SignCommand.decodeString("")).append(Arrays.toString(finalChallengeHash))
				.append(GetInfoCommand.decodeString("")).append(Arrays.toString(khAccessToken))
				.append(SignCommand.decodeString("")).append(Arrays.toString(username))
				.append(GetInfoCommand.decodeString("")).append(Arrays.toString(uvToken))
				.append(SignCommand.decodeString("")).append(Arrays.toString(appId))
				.append(GetInfoCommand.decodeString("")).append(attestationType)
				.append(SignCommand.decodeString(""));
		return builder.toString();
	}

	/**
	 * @param finalChallengeHash the finalChallengeHash to set
	 */
	public void setFinalChallengeHash(byte[] finalChallengeHash) {
		// Setters store the given array itself, so later changes to the caller's array show up in
		// this command and in what encode writes.
		this.finalChallengeHash = finalChallengeHash;
	}


	/**
	 * @param bs the appId to set
	 */
	public void setAppId(byte[] bs) {
		this.appId = bs;
	}


	/**
	 * @param uvToken the uvToken to set
	 */
	public void setUvToken(byte[] uvToken) {
		this.uvToken = uvToken;
	}

	/**
	 * Adds 2 bytes plus the value for each of hash, access token and username, and 4 plus the
	 * value for user-verify token and app id, skipping any null field; the index and attestation
	 * type are not counted. A 32-byte hash, 16-byte token and 5-byte username alone give 34 + 18 +
	 * 7 = 59.
	 */
	public short getPayloadLength() {
		OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
		int length = 0;
		final short MIN_REG_LEN = (short) 2;
		if (finalChallengeHash != null) {
			length += MIN_REG_LEN + finalChallengeHash.length;
		}
		if (khAccessToken != null) {
			length += MIN_REG_LEN + khAccessToken.length;
		}
		if (username != null) {
			length += MIN_REG_LEN + username.length;
		}
		if (uvToken != null) {
			length += 4 + uvToken.length;
		}
		if (appId != null) {
			length += 4 + appId.length;
		}
		OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
		return (short) length;
	}

	/**
	 * @param bs the username to set
	 */
	public void setUsername(byte[] bs) {
		this.username = bs;
	}

	/**
	 * Runs validate first so every required array is known to be non-null before its length is
	 * read below; a validation failure is logged and rethrown unchanged.
	 */
	short getLength() throws ProtocolException {
		OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));

		try {
			validate();
		} catch (ProtocolException e) {
			OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			throw e;
		}

		// each field takes a 2-byte tag and a 2-byte length besides its value
		short size = (short) (2 + 2);
		// Authenticator index field: its tag and length plus one value byte. With a 32-byte hash,
		// 5-byte username, 16-byte token and no optional fields, the total is 4 + 5 + 36 + 9 + 6 +
		// 20 = 80.
		size += 2 + 2 + 1; //cmd
		size += (appId != null) ? (short) (2 + 2 + appId.length)
				: 0;
		size += 2 + 2 + finalChallengeHash.length;
		size += 2 + 2 + username.length;
		// Attestation type field: its tag and length plus a fixed 2-byte value.
		size += 2 + 2 + 2;
		size += 2 + 2 + khAccessToken.length;
		size += (uvToken != null) ? (short) (2 + 2 + uvToken.length)
				: 0;
		OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
		return size;
	}

	/**
	 * Checks in a fixed order and throws on the first problem found, so only one failure is
	 * reported per call; app id and user-verify token are not checked, as both are optional.
	 * Returns true only when every check passes.
	 */
	boolean validate() throws ProtocolException {
		OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));

		if (authenticatorIndex == null) {
			OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			throw new ProtocolException(GetInfoCommand.decodeString(""));
		}

		if (finalChallengeHash == null) {
			OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			throw new ProtocolException(SignCommand.decodeString(""));
		}

		if (username == null) {
			OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			throw new ProtocolException(GetInfoCommand.decodeString(""));
		}

		if (attestationType == null) {
			OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			throw new ProtocolException(SignCommand.decodeString(""));
		}

		// Only these two attestation type values are accepted; any other set value fails here.
		if (((this.attestationType.shortValue() != 15879) && (this.attestationType.shortValue() != 15880))) {
			OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			throw new ProtocolException(GetInfoCommand.decodeString(""));
		}

		if (khAccessToken == null) {
			OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			throw new ProtocolException(SignCommand.decodeString(""));
		}

		OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
		return true;
	}

	/**
	 * @return the attestationType
	 */
	public Short getAttestationType() {
		return attestationType;
	}

	/**
	 * @return the authenticatorIndex
	 */
	public Byte getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	/**
	 * @return the finalChallengeHash
	 */
	public byte[] getFinalChallengeHash() {
		return finalChallengeHash;
	}

	/**
	 * @param attestationType the attestationType to set
	 */
	public void setAttestationType(Short attestationType) {
		this.attestationType = attestationType;
	}

	/**
	 * @param authenticatorIndex the authenticatorIndex to set
	 */
	public void setAuthenticatorIndex(Byte authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

	/**
	 * @param bs the khAccessToken to set
	 */
	public void setKhAccessToken(byte[] bs) {
		this.khAccessToken = bs;
	}
}
