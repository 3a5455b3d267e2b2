/*
 * Holds a three-part protocol version as mutable short fields, filled either by the three-argument
 * constructor or one at a time through the setters.
 */
package com.dalleria.oms.auth.command2;

import com.priretec.fido.model.ShortPair;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;

public class ProtocolVersion {

    private short major;
    private short minor;
    private short patch;

    /**
     * Leaves major, minor and patch at the Java default of zero until a setter assigns them.
     */
    public ProtocolVersion() {
    }

    public ProtocolVersion(final short major, final short minor, final short patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }


    @Override
    public String toString() {
        // Interleaves the three numbers with strings returned by the two decode calls, so major 1,
        // minor 0, patch 2 appear in that order.
        return AuthenticatorInfo2.decodeString("") + this.major + ShortPair.xorDecode("") + this.minor
                + AuthenticatorInfo2.decodeString("") + this.patch + ShortPair.xorDecode("");
    }

    /**
     * Get the major protocol version
     */
    public short getMajor() {
        return this.major;
    }

    public void setMajor(short major) {
        this.major = major;
    }

    /**
     * Get the minor protocol version
     */
    public short getMinor() {
        return this.minor;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    /**
     * Get the patch protocol version
     */
    public short getPatch() {
        return this.patch;
    }

    public void setPatch(short patch) {
        this.patch = patch;
    }
}
