/*
 * Reads and writes the register command response frame: a little-endian header of tag and
 * remaining length, a status TLV, and, only when the status is 0, a details TLV followed by an
 * optional extra TLV. parse walks the input with a running offset, checks each tag and the
 * declared total length, and fills a new instance through its setters. toBytes goes the other way:
 * it calls computeLength, which runs validate first, to size one buffer, then writes each field at
 * the same offsets. matches compares status, details and extra of two instances. The raw details
 * bytes that parse keeps are reachable only through getData.
 */
package com.dalleria.oms.auth.command2;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.priretec.fido.tlv2.AuthMessage;
import com.priretec.fido.tlv2.TlvParser;
import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.util.ValueUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.utility.crypto.CryptoException2;

import java.util.Arrays;

//바이트 구조 정의
//ushort  - 시작 태그 13826
//ushort  - 나머지 데이터 길이
//ushort  - status 태그 10248
//ushort  - status 길이, 항상 2
//ushort  - status, 0 이면 정상 처리
//status 가 0 이면 다음이 이어진다
//ushort  - details 태그 10255
//ushort  - details 길이
//byte[]  - details TLV
//[선택] ushort - extra 태그 10241
//ushort  - extra 길이
//byte[]  - extra
public class RegisterCmdResp {
	
	private static final String TAG = "RegisterCmdResp";
	
	/**
	 * Parsed details TLV. It must be non-null whenever status is 0, or validate throws and
	 * serialization fails.
	 */
	private AuthMessage details;
	/**
	 * Optional payload of the trailing TLV. When null, toBytes and computeLength leave that TLV
	 * out.
	 */
	private byte[] extra;
	/**
	 * Set only by parse, to the exact slice handed to TlvParser. It stays null for instances built
	 * through setters and for responses with a non-zero status.
	 */
	private byte[] data; //details 원본 바이트
	
	/**
	 * Boxed so that an unset status can be detected. validate rejects null before toBytes ever
	 * unboxes it for writing.
	 */
	private Short status;
		
	/**
	 * Returns a populated response or throws ProtocolException. Any IndexOutOfBoundsException
	 * raised while reading a truncated buffer is caught below and turned into the
	 * ProtocolException at the end of the method.
	 */
	public static RegisterCmdResp parse(byte[] v) throws ProtocolException {
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
		
		try {

			RegisterCmdResp resp = new RegisterCmdResp();

			// Mandatory fields
			if (v == null)
			{
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException();
			}

			// offset 0: 시작 태그
			if (LittleEndianCodec.readShort(v, 0) != TlvTags.TAG_UAFV1_REGISTER_CMD_RESPONSE)
			{
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(CryptoException2.decodeString(""));
			}

			// offset 2: 나머지 데이터 길이
			int length = LittleEndianCodec.readShort(v, 2);

			// The length field counts everything after the 4-byte header. A bare failure response
			// has length 6 and is therefore exactly 10 bytes long.
			if ((length + 4) != v.length)
			{
				OnePassLogger.e(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
				OnePassLogger.d(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
				throw new ProtocolException(SignCommand.decodeString(""));
			}

			// Running offset into v. Each TLV advances it by 4 header bytes plus its value length.
			int index = 4;

			// offset 4: status 태그 - 10248
			if (LittleEndianCodec.readShort(v, index) != TlvTags.TAG_STATUS_CODE)
			{
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(CryptoException2.decodeString(""));
			}

			// offset 6: status 길이, 항상 2
			length = LittleEndianCodec.readShort(v, index + 2);

			if (length != 2)
			{
				OnePassLogger.e(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
				OnePassLogger.d(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
				throw new ProtocolException(SignCommand.decodeString(""));
			}

			// Moves past the status tag and length to offset 8, where the 2-byte status value
			// starts.
			index += 4;

			// offset 8: status
			short status = LittleEndianCodec.readShort2(v, index);
			resp.setStatus(status);
			// After this step index is 10, the fixed end of the status TLV.
			index += length;

			// status 가 0 이 아니면 details 없이 반환
			if (status != 0)
			{
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), new StringBuilder().insert(0, SignCommand.decodeString("")).append(status).toString());
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				return resp;
			}

			// offset 10: 정상 응답인 경우 details TLV 태그 확인
			if (LittleEndianCodec.readShort(v, index) != TlvTags.TAG_AUTHENTICATOR_ASSERTION)
			{
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(CryptoException2.decodeString(""));
			}

			// Declared byte count of the details value, which starts 4 bytes after its tag.
			length = LittleEndianCodec.readShort(v, index + 2);

			byte[] detailBytes = ByteUtils.copyRange(v, index + 4, length);
			
			// Nested TLV decoding is left to TlvParser, and any ProtocolException it throws passes
			// straight out of parse.
			AuthMessage details = (new TlvParser()).parse(detailBytes);
			resp.setDetails(details);

			//-- Response 받은 데이터 값 set
			resp.data = detailBytes;
			
			// Advanced by the copied array's length. For a 20-byte details value, index goes from
			// 10 to 34.
			index += 4 + detailBytes.length;

			// [optional] extra data tag
			if (index < v.length)
			{
				if (LittleEndianCodec.readShort(v, index) != TlvTags.TAG_KEYHANDLE)
				{
					OnePassLogger.e(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
					OnePassLogger.d(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
					throw new ProtocolException(SignCommand.decodeString(""));
				}

				length = LittleEndianCodec.readShort(v, index + 2);
				resp.setExtra(LittleEndianCodec.copyRange(v, index + 4, length));

				index += 4 + length;
			}

			// Catches trailing bytes and length fields that disagree. Example: details of 20 bytes
			// and extra of 8 give index 46, which must equal v.length, so the header length must
			// be 42.
			if (index != v.length)
			{
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(CryptoException2.decodeString(""));
			}

			OnePassLogger.d(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
			return resp;
			
		} catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(TAG, SignCommand.decodeString(""), new StringBuilder().insert(0, CryptoException2.decodeString("")).append(e.getMessage()).toString());
			OnePassLogger.e(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
			OnePassLogger.d(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
		}
		throw new ProtocolException(SignCommand.decodeString(""));
		
	}

	// It might be null
	public byte[] getData() {
		return this.data;
	}

	/**
	 * Serializes in the same layout parse reads, so parse(toBytes()) yields an instance that
	 * matches this one. Invalid state surfaces as ProtocolException from computeLength.
	 */
	public byte[] toBytes() throws ProtocolException {
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				
		try {
			// Also validates, so a null status or missing details fails here, before any buffer is
			// allocated.
			int length = this.computeLength();

			byte[] buffer = new byte[length];

			// 1. 시작 태그
			LittleEndianCodec.writeShort2(TlvTags.TAG_UAFV1_REGISTER_CMD_RESPONSE, buffer, 0);

			// 2. 나머지 데이터 길이
			LittleEndianCodec.writeShort((short) (length - 4), buffer, 2);

			// 3. status 태그 - 10248
			LittleEndianCodec.writeShort2(TlvTags.TAG_STATUS_CODE, buffer, 4);

			// 4. status 길이, 항상 2
			LittleEndianCodec.writeShort((short) 2, buffer, 6);

			// 5. status
			LittleEndianCodec.writeShort(status, buffer, 8);

			// status 가 0 이 아니면 details 없이 반환
			if (status != 0)
			{
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), new StringBuilder().insert(0, SignCommand.decodeString("")).append(status).toString());
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				return buffer;
			}

			// computeLength sized the buffer from details.getLength(). If that differs from this
			// serialized length, writing either overruns the buffer and ends in the catch, or
			// leaves index short of length.
			byte[] detailBuffer = this.details.serializeMessage();
			int index = 10;

			// 6. details TLV
			LittleEndianCodec.writeShort2(TlvTags.TAG_AUTHENTICATOR_ASSERTION, buffer, index);
			index += 2;

			LittleEndianCodec.writeShort((short) detailBuffer.length, buffer, index);
			index += 2;

			LittleEndianCodec.copyInto(detailBuffer, buffer, index);
			index += detailBuffer.length;

			// 7. [optional] extra data tag
			if (this.extra != null)
			{
				LittleEndianCodec.writeShort2(TlvTags.TAG_KEYHANDLE, buffer, index);
				index += 2;

				LittleEndianCodec.writeShort((short) this.extra.length, buffer, index);
				index += 2;

				LittleEndianCodec.copyInto(this.extra, buffer, index);
				index += this.extra.length;
			}

			// Guards that the sizing pass and the writing pass agree byte for byte.
			if (index != length)
			{
				OnePassLogger.e(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				throw new ProtocolException(CryptoException2.decodeString(""));
			}

			return buffer;
			
		} catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(TAG, SignCommand.decodeString(""), new StringBuilder().insert(0, CryptoException2.decodeString("")).append(e.getMessage()).toString());
			OnePassLogger.e(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
			OnePassLogger.d(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
		}
		
		throw new ProtocolException(SignCommand.decodeString(""));
	}

	@Override
	public String toString() {
		// Includes status, details and the raw extra and data arrays, with null arrays printed by
		// Arrays.toString.
		return new StringBuilder()
			.insert(0, CryptoException2.decodeString(""))
			.append(this.status).append(SignCommand.decodeString(""))
			.append(this.details).append(CryptoException2.decodeString(""))
			.append(Arrays.toString(this.extra)).append(SignCommand.decodeString("")).append(Arrays.toString(this.data))
			.append(CryptoException2.decodeString("")).toString();
	}
	
	
	/**
	 * Total frame size in bytes, header included. Example: status 0, details of 20 bytes and extra
	 * of 8 give 10 + 24 + 12 = 46.
	 */
	private short computeLength() throws ProtocolException {
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
		
		try {
			this.validate();
		} catch (ProtocolException e) {
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), new StringBuilder().insert(0, SignCommand.decodeString("")).append(e.getMessage()).toString());
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
			throw e;
		}

		// 시작 태그 + 길이 + status 태그 + status 길이 + status
		short length = (short) (2 + 2 + 2 + 2 + 2);

		// 문제가 있었으면
		if (this.status != 0)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), new StringBuilder().insert(0, SignCommand.decodeString("")).append(this.status).toString());
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
			return length;
		}

		// details 태그 + 길이 + details
		length += 2 + 2 + this.details.getLength();

		// extra 태그 + 길이 + extra
		if (this.extra != null)
		{
			length += 2 + 2 + this.extra.length;
		}

		OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
		return length;
	}
	
	/**
	 * Either returns true or throws, never false. For a non-zero status, details and extra are not
	 * checked at all.
	 */
	boolean validate() throws ProtocolException {
		OnePassLogger.d(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
		
		if (this.status == null)
		{
			OnePassLogger.e(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
			OnePassLogger.d(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
			throw new ProtocolException(SignCommand.decodeString(""));
		}

		// 문제가 있었으면
		if (this.status != 0)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), new StringBuilder().insert(0, SignCommand.decodeString("")).append(this.status).toString());
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
			return true;
		}

		if (this.details == null)
		{
			OnePassLogger.e(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
			throw new ProtocolException(CryptoException2.decodeString(""));
		}

		OnePassLogger.d(TAG, SignCommand.decodeString(""), CryptoException2.decodeString(""));
		return true;
	}
	
	/**
	 * Field comparison of status, details and extra. The raw data bytes are ignored, so a parsed
	 * response can match one built through setters.
	 */
	public boolean matches(RegisterCmdResp other) {
		OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
		
		if (other == null)
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
			return false;
		}

		// Status is compared first, and any mismatch ends the comparison immediately.
		if (!ValueUtil.equalsShort(this.status, other.getStatus()))
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), new StringBuilder().insert(0, SignCommand.decodeString("")).append(this.status).toString());
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
			return false;
		}

		// Two responses with null details count as equal here, while a null on only one side is a
		// mismatch.
		if (this.details == null)
		{
			if (other.getDetails() != null)
			{
				OnePassLogger.w(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
				return false;
			}
		}
		else if (!this.details.matches(other.getDetails()))
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
			return false;
		}

		// Extra arrays are compared through ValueUtil rather than by reference.
		if (!ValueUtil.equalsBytes(this.extra, other.getExtra()))
		{
			OnePassLogger.w(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
			OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
			return false;
		}

		OnePassLogger.d(TAG, CryptoException2.decodeString(""), SignCommand.decodeString(""));
		return true;
	}
	
	public byte[] getExtra() {
		return extra;
	}

	public AuthMessage getDetails() {
		return details;
	}

	public Short getStatus() {
		return status;
	}

	public void setExtra(byte[] extra) {
		this.extra = extra;
	}

	public void setDetails(AuthMessage details) {
		this.details = details;
	}

	public void setStatus(Short status) {
		this.status = status;
	}
	
}
