/*
 * Converts one little-endian record to and from bytes. The layout is a 2-byte tag, a 2-byte body
 * length, two ints, five single bytes, and then zero or more 6-byte version entries made of three
 * shorts. parse checks the tag, reads the fixed fields at offsets 4 to 16 and derives the entry
 * count from the declared length. toBytes writes the same layout and takes the length field from
 * getSize. Both turn out-of-range array access into ProtocolException and pass every throwable on
 * through sneakyThrow, so neither declares a checked exception.
 */
package com.dalleria.oms.auth.command2;

import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.dalleria.oms.auth.data.TokenTable;

import java.util.Arrays;

public class ConfigCmdResp {
	
	private int sequence;
	private int timestamp;
	private byte mode;
	private byte state;
	private byte typeCode;
	private byte subType;
	private byte priority;
	/**
	 * Version entries after the fixed fields, 6 bytes each when encoded; parse stores null rather
	 * than an empty array when there are none, and getSize and toBytes accept either.
	 */
	private ProtocolVersion[] entries;
	
	public static ConfigCmdResp parse(byte[] data) {
		try {
			try {
				ConfigCmdResp response = new ConfigCmdResp();
				
				if(data == null) {
					throw new ProtocolException();
				}
				
				// A too-short array throws IndexOutOfBoundsException here, which the inner catch
				// maps to ProtocolException.
				if(LittleEndianCodec.readShort(data, 0) != TlvTags.TAG_TC_DISPLAY_PNG_CHARACTERISTICS) {
					throw new ProtocolException();
				}
				
				// Body length, not counting these first 4 bytes; it alone decides how many entries
				// are read, so bytes past it are ignored and a shorter array fails inside the
				// loop.
				short length = LittleEndianCodec.readShort(data, 2);
				
				response.setSequence(LittleEndianCodec.readInt(data, 4));
				response.setTimestamp(LittleEndianCodec.readInt(data, 8));
				response.setMode(data[12]);
				response.setState(data[13]);
				response.setTypeCode(data[14]);
				response.setSubType(data[15]);
				response.setPriority(data[16]);
				
				// length of the fixed fields that follow the length field
				short fixedLength = (short) (4 + 4 + 1 + 1 + 1 + 1 + 1);
				// Anything beyond the 13 fixed bytes must split into whole 6-byte entries: a
				// length of 25 gives (25-13)/6 = 2 entries at offsets 17 and 23, while a length of
				// 16 leaves 3 spare bytes and is rejected.
				if(length != fixedLength){
					if((length - fixedLength) % 6 != 0) {
						throw new ProtocolException();
					} else {
						
						int count = (length - fixedLength) / 6;
						ProtocolVersion[] entries = new ProtocolVersion[count];
						int pos = 17;
						
						for(int i = 0; i < count; i++) {
							ProtocolVersion protocolVersion = new ProtocolVersion();
							protocolVersion.setMajor(LittleEndianCodec.readShort2(data, pos));
							pos += 2;
							protocolVersion.setMinor(LittleEndianCodec.readShort2(data, pos));
							pos += 2;
							protocolVersion.setPatch(LittleEndianCodec.readShort2(data, pos));
							pos += 2;
							entries[i] = protocolVersion;
						}
						
						response.setEntries(entries);
					}
				} else {
					// A body of exactly 13 bytes means no entries.
					response.setEntries((ProtocolVersion[]) null);
				}
				
				return response;
				
			} catch (IndexOutOfBoundsException e) {
				throw new ProtocolException();
			}
		} catch (Throwable localThrowable) {
			// ProtocolException is checked, so it is rethrown through sneakyThrow to keep parse
			// free of a throws clause; the throw keyword only satisfies the compiler, because
			// sneakyThrow never returns.
			throw sneakyThrow(localThrowable);
		}
		
	}
	
	/**
	 * Body length that toBytes uses for both the length field and the buffer size: 13 fixed bytes
	 * plus 6 per entry, so two entries give 25 and a 29-byte buffer, the same length parse expects
	 * for two entries.
	 */
	int getSize() {
		if(entries != null) {
			return 13 + entries.length * (short) (short) 6;
		}
		return 13;
	}
	
	public byte getSubType() {
		return subType;
	}

	public byte getPriority() {
		return priority;
	}
	
	public byte getTypeCode() {
		return typeCode;
	}

	@Override
	public String toString(){
		// Appends the fields in declaration order between strings from TokenTable.xorDecode and
		// AuthenticatorInfoTable.decodeString; Arrays.toString yields "null" when entries is null.
		StringBuilder s = new StringBuilder();
		s.insert(0, TokenTable.xorDecode(""));
		s.append(sequence);
		s.append(AuthenticatorInfoTable.decodeString(""));
		s.append(timestamp);
		s.append(TokenTable.xorDecode(""));
		s.append(mode);
		s.append(AuthenticatorInfoTable.decodeString(""));
		s.append(state);
		s.append(TokenTable.xorDecode(""));
		s.append(typeCode);
		s.append(AuthenticatorInfoTable.decodeString(""));
		s.append(subType);
		s.append(TokenTable.xorDecode(""));
		s.append(priority);
		s.append(AuthenticatorInfoTable.decodeString(""));
		s.append(Arrays.toString(entries));
		s.append(TokenTable.xorDecode(""));
		return s.toString();
	}
	
	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public byte getMode() {
		return mode;
	}

	public void setTypeCode(byte typeCode) {
		this.typeCode = typeCode;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public byte[] toBytes() {
		
		try {
			try {
				int size = getSize();
				// The 4 extra bytes hold the tag and length, which getSize does not count.
				byte[] raw = new byte[size + 4];
				LittleEndianCodec.writeShort2(TlvTags.TAG_TC_DISPLAY_PNG_CHARACTERISTICS, raw, 0);
				LittleEndianCodec.writeShort((short) size, raw, 2);
				LittleEndianCodec.writeInt(sequence, raw, 4);
				LittleEndianCodec.writeInt(timestamp, raw, 8);
				raw[12] = mode;
				raw[13] = state;
				raw[14] = typeCode;
				raw[15] = subType;
				raw[16] = priority;
				// Without entries the record ends after priority at offset 16.
				if (entries == null)
					return raw;
				int pos = 17;
				// Each entry writes major, minor and patch as consecutive shorts from offset 17,
				// in the same order parse reads them.
				for (int i = 0; i < entries.length; i++) {
					LittleEndianCodec.writeShort(entries[i].getMajor(), raw, pos);
					pos += 2;
					LittleEndianCodec.writeShort(entries[i].getMinor(), raw, pos);
					pos += 2;
					LittleEndianCodec.writeShort(entries[i].getPatch(), raw, pos);
					pos += 2;

				}
				return raw;
			} catch (IndexOutOfBoundsException e) {
				throw new ProtocolException();
			}
		} catch (Throwable localThrowable) {
			throw sneakyThrow(localThrowable);
		}
	}

	public byte getState() {
		return state;
	}

	public ProtocolVersion[] getEntries() {
		return entries;
	}
	
	public int getSequence() {
		return sequence;
	}

	public void setSubType(byte subType) {
		this.subType = subType;
	}

	public void setEntries(ProtocolVersion[] entries) {
		this.entries = entries;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	// decodes a string by XOR-ing its characters alternately with 0x20 and 0x2e, starting from the end
	public static String xorDecode(String enc) {
        int len = enc.length();
        char arr[] = new char[len];

        // Keys are assigned from the end, so a 3-character input uses 0x20 at index 2, 0x2e at
        // index 1 and 0x20 again at index 0; a character's key depends on its distance from the
        // end, not from the start.
        for (int i = len - 1; i >= 0;) {
            arr[i] = (char) (enc.charAt(i) ^ 0x20);
            i--;
            if (i >= 0) {
                arr[i] = (char) (enc.charAt(i) ^ 0x2e);
                i--;
            } else {
                break;
            }
        }
        return new String(arr);
    }

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so this unchecked cast lets a
		// checked throwable escape undeclared.
		throw (T) thrown;
	}
}
