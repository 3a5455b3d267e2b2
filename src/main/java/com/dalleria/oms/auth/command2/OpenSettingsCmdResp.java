/*
 * Reads and writes a response made of an outer tag and length and then a nested status-code item
 * with its own tag, a length of 2 and a 2-byte value; toBytes always produces 10 bytes. parse
 * checks each header in turn and keeps only that value. toBytes rebuilds the layout after
 * computeLength, through isValueSet, has rejected a missing value. Each step logs through
 * OnePassLogger, with an error entry before each ProtocolException, and out-of-range reads or
 * writes are caught and reported as ProtocolException too.
 */
package com.dalleria.oms.auth.command2;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.TextUtil;

public class OpenSettingsCmdResp {

	/**
	 * Boxed so that null marks the value as unset, which isValueSet and therefore toBytes reject.
	 */
	private Short value;
	private static final String TAG = "OpenSettingsCmdResp";
	
	public static OpenSettingsCmdResp parse(byte[] b) throws ProtocolException {
		OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
		
		try {
			OpenSettingsCmdResp openSettingsCmdResp = new OpenSettingsCmdResp();
			if (b == null){
				OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
				OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
				throw new ProtocolException();
			}
			
			if (LittleEndianCodec.readShort(b, 0) != TlvTags.TAG_UAFV1_OPEN_SETTINGS_CMD_RESPONSE){
				OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
				OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
				throw new ProtocolException(Base64URLHelper.unscramble(""));
			}
			
			short length = LittleEndianCodec.readShort(b, 2);
			// The declared length plus the 4 header bytes must equal the whole array, so a 10-byte
			// message must declare 6.
			if (length + 4 != b.length){
				OnePassLogger.e(TAG, TextUtil.xorTransform(""), Base64URLHelper.unscramble(""));
				OnePassLogger.d(TAG, TextUtil.xorTransform(""), Base64URLHelper.unscramble(""));
				throw new ProtocolException(TextUtil.xorTransform(""));
			}
			
			// The nested item must be a status code, and the next check requires its own length to
			// be exactly 2.
			if (LittleEndianCodec.readShort(b, 4) != TlvTags.TAG_STATUS_CODE){
				OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
				OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
				throw new ProtocolException(Base64URLHelper.unscramble(""));
			}
			
			if (LittleEndianCodec.readShort(b, 6) != (short) 2){
				OnePassLogger.e(TAG, TextUtil.xorTransform(""), Base64URLHelper.unscramble(""));
				OnePassLogger.d(TAG, TextUtil.xorTransform(""), Base64URLHelper.unscramble(""));
				throw new ProtocolException(TextUtil.xorTransform(""));
			}
			
			// The value sits at offset 8; an array too short for it fails here and is caught
			// below.
			openSettingsCmdResp.setValue(LittleEndianCodec.readShort2(b, 8));
			OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
			return openSettingsCmdResp;
		} catch (IndexOutOfBoundsException e){
			OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), new StringBuilder().insert(0, TextUtil.xorTransform("")).append(e.getMessage()).toString());
			OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
			throw new ProtocolException(Base64URLHelper.unscramble(""));
		}
	}

	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.insert(0, Base64URLHelper.unscramble(""));
		builder.append(value);
		builder.append(TextUtil.xorTransform(""));
		return builder.toString();
	}
	
	/**
	 * Returns the full encoded size: 4 header bytes plus 6 for the status item (2 tag, 2 length, 2
	 * value), so 10. It fails first when value is null, logging the reason and rethrowing the same
	 * exception.
	 */
	private short computeLength() throws ProtocolException{
		OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
		
		try {
			isValueSet();
		} catch (ProtocolException exception){
			StringBuilder message = new StringBuilder();
			message.insert(0, TextUtil.xorTransform(""));
			message.append(exception.getMessage());
			OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), message.toString());
			OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
			throw exception;
		}
		
		OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
		short headerLength = 4;
		return (short) (headerLength + 6);
	}
	
	/**
	 * Returns true or throws; it never returns false, so callers rely on the exception rather than
	 * the result.
	 */
	boolean isValueSet() throws ProtocolException{
		OnePassLogger.d(TAG, TextUtil.xorTransform(""), Base64URLHelper.unscramble(""));
		
		if (value == null){
			OnePassLogger.e(TAG, TextUtil.xorTransform(""), Base64URLHelper.unscramble(""));
			OnePassLogger.d(TAG, TextUtil.xorTransform(""), Base64URLHelper.unscramble(""));
			throw new ProtocolException(TextUtil.xorTransform(""));
		} else {
			OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
			return true;
		}
	}
	
	public byte[] toBytes() throws ProtocolException{
		OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
		
		try {
			// computeLength must run before the writes, because its check is what guarantees value
			// is non-null when it is unboxed for the final writeShort.
			int len = computeLength();
			byte[] bytes = new byte[len];
			LittleEndianCodec.writeShort2(TlvTags.TAG_UAFV1_OPEN_SETTINGS_CMD_RESPONSE, bytes, 0);
			// The outer length excludes its own 4-byte header, giving 6.
			LittleEndianCodec.writeShort((short) (len - 4), bytes, 2);
			LittleEndianCodec.writeShort2(TlvTags.TAG_STATUS_CODE, bytes, 4);
			LittleEndianCodec.writeShort((short) 2, bytes, 6);
			LittleEndianCodec.writeShort(value, bytes, 8);
			if (10 != len) {
				OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
				OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), TextUtil.xorTransform(""));
				throw new ProtocolException(Base64URLHelper.unscramble(""));
			}
			OnePassLogger.d(TAG, TextUtil.xorTransform(""), Base64URLHelper.unscramble(""));
			return bytes;
		} catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(TAG, TextUtil.xorTransform(""), new StringBuilder().insert(0, Base64URLHelper.unscramble("")).append(e.getMessage()).toString());
			OnePassLogger.e(TAG, TextUtil.xorTransform(""), Base64URLHelper.unscramble(""));
			OnePassLogger.d(TAG, TextUtil.xorTransform(""), Base64URLHelper.unscramble(""));
			throw new ProtocolException(TextUtil.xorTransform(""));
		}
	}

	public Short getValue() {
		return value;
	}

	public void setValue(Short value) {
		this.value = value;
	}
	
}
