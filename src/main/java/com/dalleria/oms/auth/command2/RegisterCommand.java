package com.dalleria.oms.auth.command2;

import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.common.logger.OnePassLogger;

import java.util.Arrays;

/**
 * Register command, encoded and decoded as a TLV message.
 */
public class RegisterCommand {

	private static final String TAG = "RegisterCmd";



	public static RegisterCommand parse(byte[] contents) throws ProtocolException{
		OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));

		try {
			RegisterCommand register = new RegisterCommand();
			int start_lv0 = 0;
			int start_lv1 = 4;

			if (contents == null){
				OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException();
			}

			short cmd = LittleEndianCodec.readShort(contents, start_lv0); //start_lv0 = 0
			if (cmd != 0x3402){
				OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(GetInfoCommand.decodeString(""));
			}

			int len_lv0 = LittleEndianCodec.readShort(contents, start_lv0 + 2);
			if (len_lv0 + 2 + 2 != contents.length){
				OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				throw new ProtocolException(SignCommand.decodeString(""));
			}

			short reg = LittleEndianCodec.readShort(contents, start_lv1); //start_lv1 = 4
			if (reg != 0x280D){
				OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(GetInfoCommand.decodeString(""));
			}

			short len_lv1 = LittleEndianCodec.readShort(contents, start_lv1 + 2); //start_lv1(4) + 2
			if (len_lv1 != 0x0001){
				OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				throw new ProtocolException(SignCommand.decodeString(""));
			}

			byte cmd_type = contents[start_lv1 + 4 + 0]; //start_lv1(4) + 4 + 0
			register.setType(Byte.valueOf(cmd_type));

			int start_lv2 = 4 + 4 + len_lv1;
			short tag = LittleEndianCodec.readShort(contents, start_lv2);
			int offset;

			if (tag == 0x2804) {
				short challengelength = LittleEndianCodec.readShort(contents, start_lv2 + 2);
				register.setChallenge(LittleEndianCodec.copyRange(contents, start_lv2 + 4, challengelength));
				offset = 4 + challengelength;
				tag = LittleEndianCodec.readShort(contents, start_lv2 + offset);
			} else {
				offset = 0;
			}

			if (tag != 0x2e0a) {
				OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(GetInfoCommand.decodeString(""));
			}
			short data = LittleEndianCodec.readShort(contents, start_lv2 + offset + 2);
			register.setAppId(LittleEndianCodec.copyRange(contents, start_lv2 + offset + 4, data));

			start_lv2 = start_lv2 + 4 + data + offset;
			data = LittleEndianCodec.readShort(contents, start_lv2);
			if(data != 0x2806){
				OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				throw new ProtocolException(SignCommand.decodeString(""));
			}
			short usernameLength = LittleEndianCodec.readShort(contents, start_lv2 + 2);
			register.setUsername(LittleEndianCodec.copyRange(contents, start_lv2 + 4, usernameLength));

			start_lv2 = start_lv2 + 4 + usernameLength;
			data = LittleEndianCodec.readShort(contents, start_lv2);
			if (data != 0x2807){
				OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(GetInfoCommand.decodeString(""));
			}
			short vlen = LittleEndianCodec.readShort(contents, start_lv2 + 2);
			register.setVersion(LittleEndianCodec.readShort2(contents, start_lv2 + 4));

			start_lv2 = start_lv2 + 4 + vlen;
			data = LittleEndianCodec.readShort(contents, start_lv2);
			if (data != 0x2805){
				OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
				throw new ProtocolException(SignCommand.decodeString(""));
			}
			short nlen = LittleEndianCodec.readShort(contents, start_lv2 + 2);
			register.setUserId(LittleEndianCodec.copyRange(contents, start_lv2 + 4, nlen));

			start_lv2 = start_lv2 + 4 + nlen;

			if (start_lv2 == contents.length) {
				OnePassLogger.w(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				register.setExtraData(null);
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				return register;
			}

			data = LittleEndianCodec.readShort(contents, start_lv2);
			if (data != 0x2803){
				OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(GetInfoCommand.decodeString(""));
			}
			short extralength = LittleEndianCodec.readShort(contents, start_lv2 + 2);
			register.setExtraData(LittleEndianCodec.copyRange(contents, start_lv2 + 4, extralength));

			start_lv2 = start_lv2 + 4 + extralength;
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


	private Byte type;
	private byte[] appId;
	private byte[] challenge;
	private byte[] username;
	private Short version;
	private byte[] userId;
	private byte[] extraData;


	public byte[] encode() throws ProtocolException {
		OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));

		try {
			short wLen = getLength();
			byte[] result = new byte[wLen];
			int start_lv0 = 0;
			int start_lv1 = 4;
			int start_lv2 = start_lv1;

			LittleEndianCodec.writeShort2((short)0x3402, result, start_lv0);
			LittleEndianCodec.writeShort((short)(wLen - 4), result, start_lv0 + 2);
			LittleEndianCodec.writeShort2((short)0x280D, result, start_lv2);
			LittleEndianCodec.writeShort((short)0x0001, result, start_lv2 + 2);
			result[start_lv2 + 4 + 0] = type;
			start_lv2 = start_lv2 + 4 + 1;

			if (challenge != null) {
				LittleEndianCodec.writeShort2((short)0x2804, result, start_lv2);
				LittleEndianCodec.writeShort((short)challenge.length, result, start_lv2 + 2);
				LittleEndianCodec.copyInto(challenge, result, start_lv2 + 4);
				start_lv2 = start_lv2 + 4 + challenge.length;
			}

			LittleEndianCodec.writeShort2((short)0x2e0a, result, start_lv2);
			LittleEndianCodec.writeShort((short)appId.length, result, start_lv2 + 2);
			LittleEndianCodec.copyInto(appId, result, start_lv2 + 4);
			start_lv2 = start_lv2 + 4 + appId.length;

			LittleEndianCodec.writeShort2((short)0x2806, result, start_lv2);
			LittleEndianCodec.writeShort((short)username.length, result, start_lv2 + 2);
			LittleEndianCodec.copyInto(username, result, start_lv2 + 4);
			start_lv2 = start_lv2 + 4 + username.length;

			LittleEndianCodec.writeShort2((short)0x2807, result, start_lv2);
			LittleEndianCodec.writeShort((short)2, result, start_lv2 + 2);
			LittleEndianCodec.writeShort(version, result, start_lv2 + 4);
			start_lv2 = start_lv2 + 4 + 2;

			LittleEndianCodec.writeShort2((short)0x2805, result, start_lv2);
			LittleEndianCodec.writeShort((short)userId.length, result, start_lv2 + 2);
			LittleEndianCodec.copyInto(userId, result, start_lv2 + 4);
			start_lv2 = start_lv2 + 4 + userId.length;

			if (extraData != null) {
				LittleEndianCodec.writeShort2((short)0x2803, result, start_lv2);
				LittleEndianCodec.writeShort((short)extraData.length, result, start_lv2 + 2);
				LittleEndianCodec.copyInto(extraData,result, start_lv2 + 4);
				start_lv2 = start_lv2 + 4 + extraData.length;
			}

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
	 * @return the challenge
	 */
	public byte[] getChallenge() {
		return challenge;
	}

	/**
 * @return the userId
 */
	public byte[] getUserId() {
		return userId;
	}


	/**
	 * @return the username
	 */
	public byte[] getUsername() {
		return username;
	}

	/**
	 * @return the extraData
	 */
	public byte[] getExtraData() {
		return extraData;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(GetInfoCommand.decodeString("")).append(type)
				.append(SignCommand.decodeString("")).append(Arrays.toString(appId))
				.append(GetInfoCommand.decodeString("")).append(Arrays.toString(userId))
				.append(SignCommand.decodeString("")).append(Arrays.toString(username))
				.append(GetInfoCommand.decodeString("")).append(Arrays.toString(extraData))
				.append(SignCommand.decodeString("")).append(Arrays.toString(challenge))
				.append(GetInfoCommand.decodeString("")).append(version)
				.append(SignCommand.decodeString(""));
		return builder.toString();
	}

	/**
	 * @param appId the appId to set
	 */
	public void setAppId(byte[] appId) {
		this.appId = appId;
	}


	/**
	 * @param bs the challenge to set
	 */
	public void setChallenge(byte[] bs) {
		this.challenge = bs;
	}


	/**
	 * @param extraData the extraData to set
	 */
	public void setExtraData(byte[] extraData) {
		this.extraData = extraData;
	}

	public short getPayloadLength() {
		OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
		int length = 0;
		final short MIN_REG_LEN = (short) 2;
		if (appId != null) {
			length += MIN_REG_LEN + appId.length;
		}
		if (userId != null) {
			length += MIN_REG_LEN + userId.length;
		}
		if (username != null) {
			length += MIN_REG_LEN + username.length;
		}
		if (extraData != null) {
			length += 4 + extraData.length;
		}
		if (challenge != null) {
			length += 4 + challenge.length;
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
		size += 2 + 2 + 1; //cmd
		size += (challenge != null) ? (short) (2 + 2 + challenge.length)
				: 0;
		size += 2 + 2 + appId.length;
		size += 2 + 2 + username.length;
		size += 2 + 2 + 2;
		size += 2 + 2 + userId.length;
		size += (extraData != null) ? (short) (2 + 2 + extraData.length)
				: 0;
		OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
		return size;
	}

	boolean validate() throws ProtocolException {
		OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));

		if (type == null) {
			OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			throw new ProtocolException(GetInfoCommand.decodeString(""));
		}

		if (appId == null) {
			OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			throw new ProtocolException(SignCommand.decodeString(""));
		}

		if (username == null) {
			OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			throw new ProtocolException(GetInfoCommand.decodeString(""));
		}

		if (version == null) {
			OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			throw new ProtocolException(SignCommand.decodeString(""));
		}

		if (((this.version.shortValue() != 15879) && (this.version.shortValue() != 15880))) {
			OnePassLogger.e(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
			throw new ProtocolException(GetInfoCommand.decodeString(""));
		}

		if (userId == null) {
			OnePassLogger.e(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			OnePassLogger.d(TAG, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
			throw new ProtocolException(SignCommand.decodeString(""));
		}

		OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), SignCommand.decodeString(""));
		return true;
	}

	/**
	 * @return the version
	 */
	public Short getVersion() {
		return version;
	}

	/**
	 * @return the type
	 */
	public Byte getType() {
		return type;
	}

	/**
	 * @return the appId
	 */
	public byte[] getAppId() {
		return appId;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(Short version) {
		this.version = version;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(Byte type) {
		this.type = type;
	}

	/**
	 * @param bs the userId to set
	 */
	public void setUserId(byte[] bs) {
		this.userId = bs;
	}
}
