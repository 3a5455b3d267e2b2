/*
 * Decodes a registration assertion, held as nested entries of a 2-byte tag, a 2-byte length and a
 * value, into a RegAssertion. decode checks the outer tag 15873, resets tagTable and walks the
 * outer value with parseTlvEntry, which picks a handler by each entry's tag. Container handlers
 * call parseTlvEntry again on their own value, passing their own tag as parentTag, so leaf
 * handlers can check where they sit by comparing parentTag. Each handler returns the bytes it
 * consumed, the 4 header bytes plus the value, and each caller adds these up and requires the sum
 * to equal its own length. tagTable is shared by all handlers during one decode call: handlers use
 * it to reject duplicate tags, and validateRequiredTags uses it at the end to check which tags are
 * present.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.fido.uaf.util.TLVHelper;
import com.dalleria.touchen.onepass.sdk.structs.MessageDecoder;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An instance keeps its per-call state in tagTable, which decode replaces at the start of every
 * call, so two decode calls running at once on one instance would share the same table.
 */
public class RegAssertionDecoder {

    // Records which tags have already been decoded from the current assertion
    private Hashtable<Short, Boolean> tagTable;

    /**
     * Accepts tag 11788 once, and only directly inside the 15875 container that parseKrd handles;
     * it stores the value bytes that follow the 4-byte header and returns the header plus the
     * value length, so a 32-byte value returns 36.
     */
    private int parsePublicKey(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 11788;
        // Unboxing works only because initTagTable seeded key 11788 with FALSE; a missing key
        // would make get return null and the unboxing would throw NullPointerException.
        boolean alreadySet = this.tagTable.get(Short.valueOf(tag)).booleanValue();
        if (alreadySet) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        if (parentTag != 15875) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        // readLength has already checked that offset + 4 + length fits in tlv, so the copy below
        // stays inside the buffer.
        short length = readLength(tlv, offset);
        assertion.setPublicKey(TLVHelper.copyBytes(tlv, offset + 4, length));
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return length + 4;
    }

    /**
     * Treats 11796 as a container: its value is parsed as child entries with parentTag 11796. No
     * parentTag check is made here, so the entry is accepted under any parent.
     */
    private int parseRepeatedField11796(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 11796;
        if (this.tagTable.get(Short.valueOf(tag)).booleanValue()) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        int containerLen = readLength(tlv, offset);
        int innerOffset = offset + 4;
        int consumed = 0;
        // Each child returns its full size, so innerOffset always lands on the next child's tag;
        // for example, a container of length 10 holding children of 6 and 4 bytes ends with
        // consumed equal to 10.
        do {
            int len = parseTlvEntry(assertion, tlv, innerOffset, (short) 11796);
            consumed += len;
            innerOffset += len;
        } while (consumed < containerLen);
        // A child that runs past the container's end leaves consumed above containerLen, for
        // example 12 against 10, and is rejected here instead of being read as part of the next
        // sibling.
        if (consumed != containerLen) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return containerLen + 4;
    }

    private int parseKeyId(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 11785;
        boolean alreadySet = this.tagTable.get(Short.valueOf(tag)).booleanValue();
        if (alreadySet) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        if (parentTag != 15875) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        short length = readLength(tlv, offset);
        assertion.setKeyId(TLVHelper.copyBytes(tlv, offset + 4, length));
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return length + 4;
    }

    /**
     * Container whose children are parsed with parentTag 4516, which is the only parent that
     * parseBioId accepts.
     */
    private int parseRepeatedField4516(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 4516;
        if (this.tagTable.get(Short.valueOf(tag)).booleanValue()) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        int containerLen = readLength(tlv, offset);
        int innerOffset = offset + 4;
        int consumed = 0;
        do {
            int len = parseTlvEntry(assertion, tlv, innerOffset, (short) 4516);
            consumed += len;
            innerOffset += len;
        } while (consumed < containerLen);
        if (consumed != containerLen) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return containerLen + 4;
    }

    /**
     * Same container pattern as the other repeated fields, with children parsed under parentTag
     * 15890 and no check on its own parent.
     */
    private int parseRepeatedField15890(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 15890;
        boolean alreadySet = this.tagTable.get(Short.valueOf(tag)).booleanValue();
        if (alreadySet) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        int containerLen = readLength(tlv, offset);
        int innerOffset = offset + 4;
        int consumed = 0;
        do {
            int len = parseTlvEntry(assertion, tlv, innerOffset, (short) 15890);
            consumed += len;
            innerOffset += len;
        } while (consumed < containerLen);
        if (consumed != containerLen) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return containerLen + 4;
    }

    /**
     * The value must be exactly 8 bytes, holding two ints: the int at offset + 4 becomes the sign
     * counter and the int at offset + 8 becomes the reg counter, and the method returns 12.
     */
    private int parseCounters(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 11789;
        boolean alreadySet = this.tagTable.get(Short.valueOf(tag)).booleanValue();
        if (alreadySet) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        if (parentTag != 15875) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        int length = readLength(tlv, offset);
        // A fixed length guarantees that both int reads stay inside the value; a 6-byte value, for
        // example, is rejected before anything is read.
        if (length != 8) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        assertion.setSignCounter(Integer.valueOf(TLVHelper.readIntAt(tlv, offset + 4)));
        assertion.setRegCounter(Integer.valueOf(TLVHelper.readIntAt(tlv, offset + 8)));
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return length + 4;
    }

    /**
     * Same single-occurrence, parent-15875 rule as parseKeyId; it stores the raw value bytes as
     * the final challenge.
     */
    private int parseFinalChallenge(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 11786;
        boolean alreadySet = this.tagTable.get(Short.valueOf(tag)).booleanValue();
        if (alreadySet) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        if (parentTag != 15875) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        short length = readLength(tlv, offset);
        assertion.setFinalChallenge(TLVHelper.copyBytes(tlv, offset + 4, length));
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return length + 4;
    }

    /**
     * Returns the number of bytes the entry at offset occupies, so that loops can advance by it.
     * parentTag is passed through unchanged so that the chosen handler can enforce where its tag
     * may appear.
     */
    private int parseTlvEntry(RegAssertion assertion, byte[] tlv, int offset, short parentTag) throws AuthException {
        short tag = TLVHelper.readShort(tlv, offset);
        // Tags.isComposite splits tags into leaf and container groups, and each switch covers only
        // one group; a container tag number therefore reaches its handler only when isComposite
        // reports it as composite.
        if (!Tags.isComposite(tag)) {
            switch (tag) {
                // Tag 420 is stepped over without storing anything, but readLength still
                // bounds-checks its length before the size is returned.
                case 420:
                    return readLength(tlv, offset) + 4;
                case 421:
                    return parseBioId(assertion, tlv, offset, parentTag);
                case 11781:
                    return parseCertificateList(assertion, tlv, offset, parentTag);
                case 11782:
                    return parseSignature(assertion, tlv, offset, parentTag);
                case 11785:
                    return parseKeyId(assertion, tlv, offset, parentTag);
                case 11786:
                    return parseFinalChallenge(assertion, tlv, offset, parentTag);
                case 11787:
                    return parseAaid(assertion, tlv, offset, parentTag);
                case 11788:
                    return parsePublicKey(assertion, tlv, offset, parentTag);
                case 11789:
                    return parseCounters(assertion, tlv, offset, parentTag);
                case 11790:
                    return parseAssertionInfo(assertion, tlv, offset, parentTag);
                // Tag 11795 is handled the same way as 420: its length is checked and the entry is
                // skipped.
                case 11795:
                    short len = readLength(tlv, offset);
                    return len + 4;
                case 11796:
                    return parseRepeatedField11796(assertion, tlv, offset, parentTag);
                // Leaf tags with no handler are passed to skipUnknownTag, which fails on critical
                // tags and otherwise returns the size so the entry is skipped.
                default:
                    short skipLen = readLength(tlv, offset);
                    return skipUnknownTag(tag, skipLen);
            }
        }
        switch (tag) {
            case 4516:
                return parseRepeatedField4516(assertion, tlv, offset, parentTag);
            case 15875:
                return parseKrd(assertion, tlv, offset, parentTag);
            case 15879:
                return parseAttestationBasicFull(assertion, tlv, offset, parentTag);
            case 15880:
                return parseAttestationBasicSurrogate(assertion, tlv, offset, parentTag);
            // Tag 15889 is refused wherever it appears, at any nesting depth.
            case 15889:
                throw new AuthException(MessageDecoder.decode(""));
            case 15890:
                return parseRepeatedField15890(assertion, tlv, offset, parentTag);
            default:
                short skipLen2 = readLength(tlv, offset);
                return skipUnknownTag(tag, skipLen2);
        }
    }

    /**
     * Accepts the 15879 container once, only at the top level, and only if the 15880 container has
     * not been seen, so the two attestation forms exclude each other. Its children are parsed with
     * parent 15879, which parseCertificateList requires and parseSignature accepts. It records the
     * full form on the assertion.
     */
    private int parseAttestationBasicFull(RegAssertion assertion, byte[] tlv, int offset, short parentTag) throws AuthException {
        if (this.tagTable.get(Short.valueOf((short) 15880)).booleanValue()) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        boolean alreadySet = this.tagTable.get(Short.valueOf((short) 15879)).booleanValue();
        if (alreadySet) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        if (parentTag != 15873) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        short tag = 15879;
        int containerLen = readLength(tlv, offset);
        int innerOffset = offset + 4;
        int consumed = 0;
        do {
            int len = parseTlvEntry(assertion, tlv, innerOffset, (short) 15879);
            consumed += len;
            innerOffset += len;
        } while (consumed < containerLen);
        if (consumed != containerLen) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        assertion.setAttestationBasicFull(true);
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return containerLen + 4;
    }

    /**
     * The value must be exactly 9 bytes; those bytes are stored as the AAID, and the method
     * returns 13.
     */
    private int parseAaid(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 11787;
        boolean alreadySet = this.tagTable.get(Short.valueOf(tag)).booleanValue();
        if (alreadySet) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        if (parentTag != 15875) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        int length = readLength(tlv, offset);
        if (length != 9) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        assertion.setAAID(TLVHelper.copyBytes(tlv, offset + 4, length));
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return length + 4;
    }

    /**
     * The 7-byte value is split as a 2-byte version at idx, a 1-byte mode at idx + 2, a 2-byte
     * signature algorithm at idx + 3 and a 2-byte public key algorithm at idx + 5, which gives 2 +
     * 1 + 2 + 2 = 7.
     */
    private int parseAssertionInfo(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 11790;
        boolean alreadySet = this.tagTable.get(Short.valueOf(tag)).booleanValue();
        if (alreadySet) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        if (parentTag != 15875) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        int length = readLength(tlv, offset);
        if (length != 7) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        int idx = offset + 4;
        short version = TLVHelper.readShortChecked(tlv, idx);
        assertion.setAuthenticatorVersion(Short.valueOf(version));
        byte authMode = tlv[idx + 2];
        assertion.setAuthenticationMode(Byte.valueOf(authMode));
        short sigAlg = TLVHelper.readShortChecked(tlv, idx + 3);
        assertion.setSignatureAlgAndEncoding(Short.valueOf(sigAlg));
        short pubAlg = TLVHelper.readShortChecked(tlv, idx + 5);
        assertion.setPublicKeyAlgAndEncoding(Short.valueOf(pubAlg));
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return length + 4;
    }

    // Consumes consecutive entries carrying the same tag as one list
    private int parseCertificateList(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 11781;
        boolean alreadySet = this.tagTable.get(Short.valueOf(tag)).booleanValue();
        if (alreadySet) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        if (parentTag != 15879) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        // Unlike the other handlers, this method keeps reading entries while the next tag is also
        // 11781 and returns the sum of their sizes; two certificates of 300 and 500 bytes, for
        // example, return 304 + 504 = 808.
        int consumed = 0;
        int count = 0;
        ArrayList<byte[]> certList = new ArrayList<>();
        do {
            short len = readLength(tlv, offset);
            byte[] certBytes = TLVHelper.copyBytes(tlv, offset + 4, len);
            count++;
            certList.add(certBytes);
            int total = len + 4;
            consumed += total;
            offset += total;
        } while (offset != tlv.length && TLVHelper.readShort(tlv, offset) == tag);
        byte[][] certArray = new byte[count][];
        certList.toArray(certArray);
        assertion.setCertificates(certArray);
        // The tag is marked once for the whole run, so a later separate run of 11781 entries is
        // rejected as a duplicate.
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return consumed;
    }

    /**
     * The signature may sit inside either attestation container, 15879 or 15880, and is accepted
     * only once.
     */
    private int parseSignature(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 11782;
        boolean alreadySet = this.tagTable.get(Short.valueOf(tag)).booleanValue();
        if (alreadySet) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        if (parentTag != 15879 && parentTag != 15880) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        short length = readLength(tlv, offset);
        assertion.setSignature(TLVHelper.copyBytes(tlv, offset + 4, length));
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return length + 4;
    }

    /**
     * Accepts 15875 once and only at the top level. Its children are parsed with parent 15875,
     * which parsePublicKey, parseKeyId, parseCounters, parseFinalChallenge, parseAaid and
     * parseAssertionInfo all require.
     */
    private int parseKrd(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 15875;
        boolean alreadySet = this.tagTable.get(Short.valueOf(tag)).booleanValue();
        if (alreadySet) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        if (parentTag != 15873) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        int containerLen = readLength(tlv, offset);
        int innerOffset = offset + 4;
        int consumed = 0;
        do {
            int len = parseTlvEntry(assertion, tlv, innerOffset, (short) 15875);
            consumed += len;
            innerOffset += len;
        } while (consumed < containerLen);
        if (consumed != containerLen) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        int entryLen = containerLen + 4;
        // Unlike the leaf handlers, this stores the whole entry starting at offset, including its
        // 4-byte tag and length header, as the KRD.
        byte[] krd = TLVHelper.copyBytes(tlv, offset, entryLen);
        assertion.setKRD(krd);
        return entryLen;
    }

    /**
     * Must sit under 4516. Repeated entries are allowed: only the first value is stored, and later
     * entries are still consumed and their sizes returned, so the container's byte count still
     * adds up.
     */
    private int parseBioId(RegAssertion assertion, byte[] tlv, int offset, short parentTag)
            throws AuthException {
        short tag = 421;
        if (parentTag != 4516) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        int length = readLength(tlv, offset);
        byte[] bioId = TLVHelper.copyBytes(tlv, offset + 4, length);
        boolean alreadySet = this.tagTable.get(Short.valueOf(tag)).booleanValue();
        if (!alreadySet) {
            assertion.setBioId(bioId);
            this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        }
        return length + 4;
    }

    /**
     * Returns the filled assertion or throws an AuthException. Because sneakyThrow rethrows
     * whatever was thrown, callers receive it unchecked even though decode declares no exceptions.
     */
    public RegAssertion decode(byte[] tlv) {
        try {
            RegAssertion assertion = new RegAssertion();
            int consumed = 0;
            // The outer entry must start at index 0 and carry tag 15873; every top-level handler
            // requires that value as its parentTag.
            short tag = TLVHelper.readShort(tlv, 0);
            if (tag != 15873) {
                throw new AuthException(MessageDecoder.decode(""));
            }
            // The table must be reset before any handler runs, because every handler unboxes the
            // result of tagTable.get and needs the seeded keys.
            initTagTable();
            short containerLen = readLength(tlv, 0);
            // Children start right after the outer 4-byte header, and parentTag 15873 marks them
            // as top-level entries.
            int innerOffset = 4;
            do {
                int entryLen = parseTlvEntry(assertion, tlv, innerOffset, (short) 15873);
                consumed += entryLen;
                innerOffset += entryLen;
            } while (consumed < containerLen);
            if (consumed != containerLen) {
                throw new AuthException(MetadataTOCJwt.decodeMessage(""));
            }
            try {
                // Walking the entries only checks each entry's own shape; this call checks that
                // the required tags were all present.
                validateRequiredTags();
                return assertion;
            } catch (AuthException validationErr) {
                throw validationErr;
            }
        } catch (Throwable thrown) {
            // Rethrows the same Throwable object unchanged, including AuthException and runtime
            // errors, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Seeds all 15 tags that the handlers look up with FALSE. A new handler that calls
     * tagTable.get on a new tag needs its key added here, or the unboxing would throw
     * NullPointerException.
     */
    private void initTagTable() {
        this.tagTable = new Hashtable<>();
        this.tagTable.put(Short.valueOf((short) 15875), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11787), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11790), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11786), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11785), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11789), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11788), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 15879), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11782), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11781), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 15880), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 15890), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11796), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 4516), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 421), Boolean.FALSE);
    }

    /**
     * Mirror of parseAttestationBasicFull for 15880: it fails if 15879 was already seen, requires
     * a top-level position, parses its children under parent 15880 and records the non-full form.
     */
    private int parseAttestationBasicSurrogate(RegAssertion assertion, byte[] tlv, int offset, short parentTag) throws AuthException {
        short otherTag = 15879;
        if (this.tagTable.get(Short.valueOf(otherTag)).booleanValue()) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        short tag = 15880;
        boolean alreadySet = this.tagTable.get(Short.valueOf(tag)).booleanValue();
        if (alreadySet) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        if (parentTag != 15873) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        int containerLen = readLength(tlv, offset);
        int innerOffset = offset + 4;
        int consumed = 0;
        do {
            int len = parseTlvEntry(assertion, tlv, innerOffset, (short) 15880);
            consumed += len;
            innerOffset += len;
        } while (consumed < containerLen);
        if (consumed != containerLen) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        assertion.setAttestationBasicFull(false);
        this.tagTable.put(Short.valueOf(tag), Boolean.TRUE);
        return containerLen + 4;
    }

    /**
     * Lets a non-critical unknown entry be stepped over by returning length + 4; a critical one
     * fails with a message that includes the tag number.
     */
    private int skipUnknownTag(short tag, short length) throws AuthException {
        boolean isCritical = Tags.isCritical(tag);
        if (isCritical) {
            throw new AuthException(MessageDecoder.decode("") + tag + MetadataTOCJwt.decodeMessage(""));
        }
        return length + 4;
    }

    // Reads the length of the entry at offset and checks that its value fits in the buffer
    private short readLength(byte[] tlv, int offset) throws AuthException {
        // The length sits in the 2 bytes after the 2-byte tag, at offset + 2.
        short length = TLVHelper.readShortAt(tlv, offset + 2);
        // With offset 10 in a 20-byte buffer, a length of 6 passes because 10 + 4 + 6 = 20, while
        // a length of 7 gives 21 and is rejected. A negative short is also rejected.
        if (length < 0 || offset + 4 + length > tlv.length) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        return length;
    }

    /**
     * Runs after the whole buffer has been walked and fails on the first missing item. Tags 15875,
     * 11787, 11790, 11786, 11785, 11789, 11788 and 11782 are each required. Then exactly one
     * attestation form is checked, with certificates required under the full form and not allowed
     * under the surrogate form.
     */
    private void validateRequiredTags() throws AuthException {
        boolean mandatoryBool = this.tagTable.get(Short.valueOf((short) 15875)).booleanValue();
        if (!mandatoryBool) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        mandatoryBool = this.tagTable.get(Short.valueOf((short) 11787)).booleanValue();
        if (!mandatoryBool) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        mandatoryBool = this.tagTable.get(Short.valueOf((short) 11790)).booleanValue();
        if (!mandatoryBool) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        mandatoryBool = this.tagTable.get(Short.valueOf((short) 11786)).booleanValue();
        if (!mandatoryBool) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        mandatoryBool = this.tagTable.get(Short.valueOf((short) 11785)).booleanValue();
        if (!mandatoryBool) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        mandatoryBool = this.tagTable.get(Short.valueOf((short) 11789)).booleanValue();
        if (!mandatoryBool) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        mandatoryBool = this.tagTable.get(Short.valueOf((short) 11788)).booleanValue();
        if (!mandatoryBool) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        mandatoryBool = this.tagTable.get(Short.valueOf((short) 11782)).booleanValue();
        if (!mandatoryBool) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        boolean fullPresent = this.tagTable.get(Short.valueOf((short) 15879)).booleanValue();
        boolean surrogatePresent = this.tagTable.get(Short.valueOf((short) 15880)).booleanValue();
        // The two handlers already stop both forms from being present, so this only has to reject
        // the case where neither form appears.
        if (!fullPresent && !surrogatePresent) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        boolean certPresent = this.tagTable.get(Short.valueOf((short) 11781)).booleanValue();
        // The full form must contain at least one certificate entry.
        if (fullPresent && !certPresent) {
            throw new AuthException(MetadataTOCJwt.decodeMessage(""));
        }
        if (surrogatePresent && certPresent) {
            throw new AuthException(MessageDecoder.decode(""));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so this throws the original object; the
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees that the path ends.
        throw (T) thrown;
    }
}
