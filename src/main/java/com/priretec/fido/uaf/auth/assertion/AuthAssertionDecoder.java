/*
 * Decodes a byte array of nested tag-length-value elements into an AuthAssertion. Each element has
 * a tag at its offset, a length at offset+2, and its value from offset+4. decode checks the outer
 * tag and walks its children through parseElement, which dispatches on the tag to a per-tag
 * parser. The group parsers call parseElement again for their own children, passing their own tag
 * down as the parent tag s. Every parser returns the bytes it consumed, header included, and
 * callers sum these to move the offset. All parsers share tagTable, which rejects repeated tags
 * and lets decode check at the end that the required tags appeared.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.protocol.ServerData;
import com.priretec.fido.uaf.util.TLVHelper;
import com.dalleria.touchen.onepass.sdk.DiscoveryController;

import java.util.Hashtable;

import lombok.SneakyThrows;

/**
 * Holds no state between calls other than tagTable, which decode rebuilds before any parsing, so
 * results never depend on an earlier decode.
 */
public class AuthAssertionDecoder {
    // Marks which tags have already been read, so that each may appear only once
    private Hashtable<Short,Boolean> tagTable;

    /**
     * Accepts the tag only once and only inside a 15876 parent, and its value must be exactly 4
     * bytes, read as an int from i+4.
     */
    private int parseSignCounter(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (this.tagTable.get((short) 11789).booleanValue()) {
            throw new AuthException(ServerData.decode(""));
        } else if (s != 15876) {
            throw new AuthException(DiscoveryController.decode(""));
        } else {
            short readShortAt = readLength(bArr, i);
            if (readShortAt != 4) {
                throw new AuthException(ServerData.decode(""));
            } else {
                authAssertion.setSignCounter(Integer.valueOf(TLVHelper.readIntAt(bArr, i + 4)));
                this.tagTable.put((short) 11789, Boolean.TRUE);
                // Consumes header plus value: 4 + 4 = 8 bytes, so the next sibling starts at i+8.
                return readShortAt + 4;
            }
        }
    }

    /**
     * Same duplicate and parent checks as the sign counter, but the value must be exactly 9 bytes;
     * those bytes are stored through setAAID.
     */
    private int parseNineByteField(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (this.tagTable.get((short) 11787).booleanValue()) {
            throw new AuthException(DiscoveryController.decode(""));
        } else if (s != 15876) {
            throw new AuthException(ServerData.decode(""));
        } else {
            int readShortAt = readLength(bArr, i);
            if (readShortAt != 9) {
                throw new AuthException(DiscoveryController.decode(""));
            } else {
                authAssertion.setAAID(TLVHelper.copyBytes(bArr, i + 4, readShortAt));
                Hashtable hashtable = this.tagTable;
                Short valueOf = Short.valueOf((short) 11787);
                Boolean bool = Boolean.TRUE;
                hashtable.put(valueOf, bool);
                return readShortAt + 4;
            }
        }
    }

    /**
     * Must sit directly under the outer 15874 element, and its children are parsed with 15876 as
     * their parent, which is the parent most leaf parsers demand.
     */
    private int parseSignedData(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (this.tagTable.get((short) 15876).booleanValue()) {
            throw new AuthException(DiscoveryController.decode(""));
        } else if (s != 15874) {
            throw new AuthException(ServerData.decode(""));
        } else {
            int readShortAt = readLength(bArr, i);
            int i2 = 0;
            int i3 = i + 4;
            // Sums each child's consumed size until it reaches the declared length; a child that
            // overruns makes the total exceed it. For example, declared length 20 with children of
            // 8 and 13 bytes gives 21, which fails the check below.
            do {
                int i4 = parseElement(authAssertion, bArr, i3, (short) 15876);
                i2 += i4;
                i3 += i4;
            } while (i2 < readShortAt);
            if (i2 != readShortAt) {
                throw new AuthException(DiscoveryController.decode(""));
            } else {
                // The flag is set only after the children parse, so a nested 15876 inside this
                // element is also rejected as a repeat.
                this.tagTable.put((short) 15876, Boolean.TRUE);
                readShortAt += 4;
                // The signed data is the whole element, header included
                authAssertion.setSignedData(TLVHelper.copyBytes(bArr, i, readShortAt));
                return readShortAt;
            }
        }
    }

    /**
     * The value length is not fixed here; it is limited only by readLength's bounds check.
     */
    private int parseAuthnrNonce(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (this.tagTable.get((short) 11791).booleanValue()) {
            throw new AuthException(DiscoveryController.decode(""));
        } else if (s != 15876) {
            throw new AuthException(ServerData.decode(""));
        } else {
            short readShortAt = readLength(bArr, i);
            authAssertion.setAuthnrNonce(TLVHelper.copyBytes(bArr, i + 4, readShortAt));
            Hashtable hashtable = this.tagTable;
            Short valueOf = Short.valueOf((short) 11791);
            Boolean bool = Boolean.TRUE;
            hashtable.put(valueOf, bool);
            return readShortAt + 4;
        }
    }

    /**
     * Optional in validateRequiredTags, but decode later requires or forbids it depending on the
     * authentication mode.
     */
    private int parseTrContentHash(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (this.tagTable.get((short) 11792).booleanValue()) {
            throw new AuthException(ServerData.decode(""));
        } else if (s != 15876) {
            throw new AuthException(DiscoveryController.decode(""));
        } else {
            short readShortAt = readLength(bArr, i);
            authAssertion.setTrContentHash(TLVHelper.copyBytes(bArr, i + 4, readShortAt));
            Hashtable hashtable = this.tagTable;
            Short valueOf = Short.valueOf((short) 11792);
            Boolean bool = Boolean.TRUE;
            hashtable.put(valueOf, bool);
            return readShortAt + 4;
        }
    }

    /**
     * Like the nonce, any length that fits in the buffer is accepted.
     */
    private int parseKeyId(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (this.tagTable.get((short) 11785).booleanValue()) {
            throw new AuthException(ServerData.decode(""));
        } else if (s != 15876) {
            throw new AuthException(DiscoveryController.decode(""));
        } else {
            short readShortAt = readLength(bArr, i);
            authAssertion.setKeyId(TLVHelper.copyBytes(bArr, i + 4, readShortAt));
            Hashtable hashtable = this.tagTable;
            Short valueOf = Short.valueOf((short) 11785);
            Boolean bool = Boolean.TRUE;
            hashtable.put(valueOf, bool);
            return readShortAt + 4;
        }
    }

    /**
     * Returns the number of bytes the element at i occupies, header included, so callers can step
     * to the next sibling; s is the tag of the enclosing element, which each leaf parser checks.
     */
    private int parseElement(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        short readShort = TLVHelper.readShort(bArr, i);
        // Non-composite tags go to the first switch and composite ones to the second, so one tag
        // value is looked up in one switch only.
        if (!Tags.isCompositeTag(readShort)) {
            switch (readShort) {
                // These two tags are skipped by their size without being recorded, so they may
                // repeat and are never required.
                case 420:
                case 11795:
                    return readLength(bArr, i) + 4;
                case 421:
                    return parseBioId(authAssertion, bArr, i, s);
                case 11782:
                    return parseSignature(authAssertion, bArr, i, s);
                case 11785:
                    return parseKeyId(authAssertion, bArr, i, s);
                case 11786:
                    return parseFinalChallengeField(authAssertion, bArr, i, s);
                case 11787:
                    return parseNineByteField(authAssertion, bArr, i, s);
                case 11789:
                    return parseSignCounter(authAssertion, bArr, i, s);
                case 11790:
                    return parseAssertionInfo(authAssertion, bArr, i, s);
                case 11791:
                    return parseAuthnrNonce(authAssertion, bArr, i, s);
                case 11792:
                    return parseTrContentHash(authAssertion, bArr, i, s);
                case 11796:
                    return parseExtensionsGroup(authAssertion, bArr, i, s);
                default:
                    return skipUnknownTag(readShort, readLength(bArr, i));
            }
        }
        switch (readShort) {
            case 4516:
                return parseAuthenticatorGroup(authAssertion, bArr, i, s);
            case 15876:
                return parseSignedData(authAssertion, bArr, i, s);
            // This composite tag is rejected wherever it appears.
            case 15889:
                throw new AuthException(DiscoveryController.decode(""));
            case 15890:
                return parseAttestationGroup(authAssertion, bArr, i, s);
            // Unlisted composite tags follow the same critical/non-critical rule as unlisted plain
            // tags.
            default:
                return skipUnknownTag(readShort, readLength(bArr, i));
        }
    }

    /**
     * Unlike the other leaves, the signature sits beside the 15876 element, directly under the
     * outer 15874 element, not inside it.
     */
    private int parseSignature(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (this.tagTable.get((short) 11782).booleanValue()) {
            throw new AuthException(ServerData.decode(""));
        } else if (s != 15874) {
            throw new AuthException(DiscoveryController.decode(""));
        } else {
            short readShortAt = readLength(bArr, i);
            authAssertion.setSignature(TLVHelper.copyBytes(bArr, i + 4, readShortAt));
            Hashtable hashtable = this.tagTable;
            Short valueOf = Short.valueOf((short) 11782);
            Boolean bool = Boolean.TRUE;
            hashtable.put(valueOf, bool);
            return readShortAt + 4;
        }
    }

    private int parseFinalChallengeField(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (this.tagTable.get((short) 11786).booleanValue()) {
            throw new AuthException(DiscoveryController.decode(""));
        } else if (s != 15876) {
            throw new AuthException(ServerData.decode(""));
        } else {
            short readShortAt = readLength(bArr, i);
            authAssertion.setFinalChallenge(TLVHelper.copyBytes(bArr, i + 4, readShortAt));
            Hashtable hashtable = this.tagTable;
            Short valueOf = Short.valueOf((short) 11786);
            Boolean bool = Boolean.TRUE;
            hashtable.put(valueOf, bool);
            return readShortAt + 4;
        }
    }

    /**
     * The 5-byte value is split as a 2-byte authenticator version, a 1-byte authentication mode
     * and a 2-byte signature algorithm field at offsets 0, 2 and 3.
     */
    private int parseAssertionInfo(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (this.tagTable.get((short) 11790).booleanValue()) {
            throw new AuthException(ServerData.decode(""));
        } else if (s != 15876) {
            throw new AuthException(DiscoveryController.decode(""));
        } else {
            int readShortAt = readLength(bArr, i);
            if (readShortAt != 5) {
                throw new AuthException(ServerData.decode(""));
            }
            // Moves i to the start of the value, so the reads below index from i rather than from
            // i+4.
            i += 4;
            authAssertion.setAuthenticatorVersion(Short.valueOf(TLVHelper.readShortChecked(bArr, i)));
            authAssertion.setAuthenticationMode(Byte.valueOf(bArr[i + 2]));
            authAssertion.setSignatureAlgAndEncoding(Short.valueOf(TLVHelper.readShortChecked(bArr, i + 3)));
            Hashtable hashtable = this.tagTable;
            Short valueOf = Short.valueOf((short) 11790);
            Boolean bool = Boolean.TRUE;
            hashtable.put(valueOf, bool);
            return readShortAt + 4;
        }
    }

    /**
     * Group parsers do not check their own parent tag; they pass 4516 down so that a bio id is
     * accepted only within this group.
     */
    private int parseAuthenticatorGroup(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (this.tagTable.get((short) 4516).booleanValue()) {
            throw new AuthException(DiscoveryController.decode(""));
        }
        short readShortAt = readLength(bArr, i);
        int i2 = 0;
        int i3 = i + 4;
        do {
            int i4 = parseElement(authAssertion, bArr, i3, (short) 4516);
            i2 += i4;
            i3 += i4;
        } while (i2 < readShortAt);
        if (i2 != readShortAt) {
            throw new AuthException(ServerData.decode(""));
        }
        this.tagTable.put((short) 4516, Boolean.TRUE);
        return readShortAt + 4;
    }

    /**
     * Children are parsed with 11796 as parent, so leaf tags that demand a 15876 parent are
     * rejected inside this group; only skipped or unknown non-critical tags pass.
     */
    private int parseExtensionsGroup(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (this.tagTable.get((short) 11796).booleanValue()) {
            throw new AuthException(ServerData.decode(""));
        }
        short readShortAt = readLength(bArr, i);
        int i2 = 0;
        int i3 = i + 4;
        do {
            int i4 = parseElement(authAssertion, bArr, i3, (short) 11796);
            i2 += i4;
            i3 += i4;
        } while (i2 < readShortAt);
        if (i2 != readShortAt) {
            throw new AuthException(DiscoveryController.decode(""));
        }
        this.tagTable.put((short) 11796, Boolean.TRUE);
        return readShortAt + 4;
    }

    /**
     * Same pattern as the extensions group, with 15890 passed down as parent.
     */
    private int parseAttestationGroup(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (this.tagTable.get((short) 15890).booleanValue()) {
            throw new AuthException(DiscoveryController.decode(""));
        }
        short readShortAt = readLength(bArr, i);
        int i3 = 0;
        int i4 = i + 4;
        do {
            int i5 = parseElement(authAssertion, bArr, i4, (short) 15890);
            i3 += i5;
            i4 += i5;
        } while (i3 < readShortAt);
        if (i3 != readShortAt) {
            throw new AuthException(ServerData.decode(""));
        }
        this.tagTable.put((short) 15890, Boolean.TRUE);
        return readShortAt + 4;
    }

    /**
     * Has no duplicate check up front: it reads the value before consulting tagTable, because
     * repeats must still be consumed so that the caller's offset stays correct.
     */
    private int parseBioId(AuthAssertion authAssertion, byte[] bArr, int i, short s) throws AuthException {
        if (s != 4516) {
            throw new AuthException(ServerData.decode(""));
        }
        short readShortAt = readLength(bArr, i);
        byte[] copyBytes = TLVHelper.copyBytes(bArr, i + 4, readShortAt);
        // Only the first occurrence is kept; repeats are skipped
        if (!this.tagTable.get((short) 421).booleanValue()) {
            authAssertion.setBioId(copyBytes);
            this.tagTable.put((short) 421, Boolean.TRUE);
        }
        return readShortAt + 4;
    }

    /**
     * Lombok's SneakyThrows lets the checked AuthException thrown here and by the parsers leave
     * decode without a throws clause.
     */
    @SneakyThrows
    public AuthAssertion decode(byte[] bArr) {
        AuthAssertion authAssertion = new AuthAssertion();
        int i = 0;
        // The outer tag is checked before the table is built, so a wrong first tag fails without
        // touching tagTable.
        if (TLVHelper.readShort(bArr, 0) != 15874) {
            throw new AuthException(DiscoveryController.decode(""));
        }
        // Must run before any parser, since every parser calls booleanValue on tagTable.get and an
        // unregistered key would return null.
        initTagTable();
        short i3 = readLength(bArr, 0);
        // Children start right after the outer 4-byte header; i counts the bytes consumed and i5
        // is the absolute offset.
        int i5 = 4;
        do {
            int i6 = parseElement(authAssertion, bArr, i5, (short) 15874);
            i += i6;
            i5 += i6;
        } while (i < i3);
        // With declared length 30 and children of 12 and 18 bytes, i ends at exactly 30; any other
        // total means the last child crossed the outer element's end.
        if (i != i3) {
            throw new AuthException(ServerData.decode(""));
        }
        // Runs after the loop because a required tag may appear anywhere among the children or
        // their nested groups.
        validateRequiredTags();
        // Mode 1 must come without a transaction content hash and mode 2 with one; other modes are
        // not checked. Mode is set only by parseAssertionInfo, whose presence validateRequiredTags
        // has already ensured.
        if (authAssertion.getAuthenticationMode() == 1 && authAssertion.getTrContentHash() != null) {
            throw new AuthException(DiscoveryController.decode(""));
        } else if (authAssertion.getAuthenticationMode() == 2 && authAssertion.getTrContentHash() == null) {
            throw new AuthException(ServerData.decode(""));
        } else {
            return authAssertion;
        }
    }

    /**
     * Registers all 13 tags that the parsers look up, each as not yet seen.
     */
    private void initTagTable() {
        this.tagTable = new Hashtable<>();
        this.tagTable.put(Short.valueOf((short) 15876), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11787), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11790), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11791), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11786), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11785), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11792), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11789), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11782), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 15890), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 11796), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 4516), Boolean.FALSE);
        this.tagTable.put(Short.valueOf((short) 421), Boolean.FALSE);
    }

    /**
     * A non-critical unknown tag is skipped by its size, for example length 6 consumes 10 bytes; a
     * critical one aborts decoding with a message that includes the tag number.
     */
    private int skipUnknownTag(short s, short s2) throws AuthException {
        if (!Tags.isCriticalTag(s)) {
            return s2 + 4;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.insert(0, DiscoveryController.decode(""));
        stringBuilder.append(s);
        stringBuilder.append(ServerData.decode(""));
        throw new AuthException(stringBuilder.toString());
    }

    // Reads the length of the element at offset i; it must fit in the buffer after the header
    private static short readLength(byte[] bArr, int i) throws AuthException {
        // The length is read at i+2, after the tag; a negative value or one reaching past the
        // buffer end is rejected.
        short length = TLVHelper.readShortAt(bArr, i + 2);
        // For a 20-byte buffer and an element at offset 8, the value may span at most 20 - 8 - 4 =
        // 8 bytes.
        if (length < 0 || length > bArr.length - i - 4) {
            throw new AuthException(ServerData.decode(""));
        }
        return length;
    }

    /**
     * Checks eight tags, all but the transaction content hash, the three groups and the bio id;
     * the first missing one determines the exception.
     */
    private void validateRequiredTags() throws AuthException {
        if (!this.tagTable.get((short) 15876).booleanValue()) {
            throw new AuthException(ServerData.decode(""));
        } else if (!this.tagTable.get((short) 11787).booleanValue()) {
            throw new AuthException(DiscoveryController.decode(""));
        } else if (!this.tagTable.get((short) 11790).booleanValue()) {
            throw new AuthException(ServerData.decode(""));
        } else if (!this.tagTable.get((short) 11791).booleanValue()) {
            throw new AuthException(DiscoveryController.decode(""));
        } else if (!this.tagTable.get((short) 11786).booleanValue()) {
            throw new AuthException(ServerData.decode(""));
        } else if (!this.tagTable.get((short) 11785).booleanValue()) {
            throw new AuthException(DiscoveryController.decode(""));
        } else if (!this.tagTable.get((short) 11789).booleanValue()) {
            throw new AuthException(ServerData.decode(""));
        } else if (!this.tagTable.get((short) 11782).booleanValue()) {
            throw new AuthException(DiscoveryController.decode(""));
        }
    }
}
