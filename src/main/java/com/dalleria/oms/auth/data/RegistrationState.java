/*
 * Mutable holder for the fields of a registration result. It holds the challenge, public key, key
 * handle and attestation bytes; the counter, version, flags and timestamp; the major and minor
 * versions, status, length, sequence, type and error code; and the enrolled and verified flags.
 * There is a getter and setter per field, and a toString that prints every field with a label.
 */
package com.dalleria.oms.auth.data;

import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.utility.crypto.ContentInfoParser;

import java.util.Arrays;

public class RegistrationState {
    private byte[] attestation;
    /**
     * Field widths differ: version and flags are bytes, counter and timestamp are ints, and the
     * rest are shorts. Wider values need casts, so (short) 40000 stores -25536.
     */
    private int counter;
    private short errorCode;
    private byte flags;
    private boolean enrolled;
    private byte[] keyHandle;
    private short length;
    private short major;
    private short minor;
    /**
     * Array fields keep the caller's reference, so changes the caller makes later show through the
     * getters.
     */
    private byte[] publicKey;
    private byte[] challenge;
    private boolean verified;
    private byte version;
    private int timestamp;
    private short status;
    /**
     * This field is read and written through getSeq and setSeq.
     */
    private short sequence;
    private short type;

    public short getType() {
        return this.type;
    }

    public short getSeq() {
        return this.sequence;
    }

    public short getStatus() {
        return this.status;
    }

    public byte[] getPublicKey() {
        return this.publicKey;
    }

    public byte[] getChallenge() {
        return this.challenge;
    }

    public short getMinor() {
        return this.minor;
    }

    public short getMajor() {
        return this.major;
    }

    @Override
    public String toString() {
        // Labels alternate between RandomKeyGenerator.unscramble and
        // ContentInfoParser.decodeString. Values print in the order challenge, version, public
        // key, key handle, counter, major, minor, flags, timestamp, status, length, sequence,
        // type, error code, attestation, enrolled, verified, then a closing label. Null arrays
        // print as "null" and booleans as true or false.
        StringBuilder sb = new StringBuilder(RandomKeyGenerator.unscramble(""));
        sb.append(Arrays.toString(this.challenge));
        sb.append(ContentInfoParser.decodeString(""));
        sb.append(this.version);
        sb.append(RandomKeyGenerator.unscramble(""));
        sb.append(Arrays.toString(this.publicKey));
        sb.append(ContentInfoParser.decodeString(""));
        sb.append(Arrays.toString(this.keyHandle));
        sb.append(RandomKeyGenerator.unscramble(""));
        sb.append(this.counter);
        sb.append(ContentInfoParser.decodeString(""));
        sb.append(this.major);
        sb.append(RandomKeyGenerator.unscramble(""));
        sb.append(this.minor);
        sb.append(ContentInfoParser.decodeString(""));
        sb.append(this.flags);
        sb.append(RandomKeyGenerator.unscramble(""));
        sb.append(this.timestamp);
        sb.append(ContentInfoParser.decodeString(""));
        sb.append(this.status);
        sb.append(RandomKeyGenerator.unscramble(""));
        sb.append(this.length);
        sb.append(ContentInfoParser.decodeString(""));
        sb.append(this.sequence);
        sb.append(RandomKeyGenerator.unscramble(""));
        sb.append(this.type);
        sb.append(ContentInfoParser.decodeString(""));
        sb.append(this.errorCode);
        sb.append(RandomKeyGenerator.unscramble(""));
        sb.append(Arrays.toString(this.attestation));
        sb.append(ContentInfoParser.decodeString(""));
        sb.append(this.enrolled);
        sb.append(RandomKeyGenerator.unscramble(""));
        sb.append(this.verified);
        sb.append(ContentInfoParser.decodeString(""));
        return sb.toString();
    }

    public byte getVersion() {
        return this.version;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getLength() {
        return this.length;
    }

    public short getErrorCode() {
        return this.errorCode;
    }

    public void setMajor(short major) {
        this.major = major;
    }

    public byte getFlags() {
        return this.flags;
    }

    public byte[] getAttestation() {
        return this.attestation;
    }

    public int getCounter() {
        return this.counter;
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public byte[] getKeyHandle() {
        return this.keyHandle;
    }

    /**
     * Both booleans stay false until they are set.
     */
    public boolean isEnrolled() {
        return this.enrolled;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    public void setErrorCode(short errorCode) {
        this.errorCode = errorCode;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setAttestation(byte[] attestation) {
        this.attestation = attestation;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setSeq(short sequence) {
        this.sequence = sequence;
    }
}
