/*
 * Mutable holder for a byte payload together with a sequence number, major and minor versions and
 * a status. Its toString labels each value.
 */
package com.dalleria.oms.auth.data;

import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.model.TokenInfoTable;

import java.util.Arrays;

public class AuthInfo {
    private byte[] bytes;
    /**
     * getMajor and setMajor read and write this field.
     */
    private short majors;
    private short minor;
    private int seq;
    private short status;

    public short getMajor() {
        return this.majors;
    }

    public short getStatus() {
        return this.status;
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    @Override
    public String toString() {
        // The text runs in the order bytes, seq, major, minor, status. Each value is preceded by a
        // label taken in turn from AppRegistration.unscramble or TokenInfoTable.decodeString, and
        // a final label closes the string.
        String userCode = AppRegistration.unscramble("");
        StringBuilder builder = new StringBuilder(userCode);
        byte[] data = this.bytes;
        String userCode2 = TokenInfoTable.decodeString("");
        StringBuilder append = builder.append(Arrays.toString(data)).append(userCode2).append(this.seq);
        String userCode3 = AppRegistration.unscramble("");
        StringBuilder append2 = append.append(userCode3).append(this.majors);
        String userCode4 = TokenInfoTable.decodeString("");
        StringBuilder append3 = append2.append(userCode4).append(this.minor);
        String userCode5 = AppRegistration.unscramble("");
        String userCode6 = TokenInfoTable.decodeString("");
        return append3.append(userCode5).append(this.status).append(userCode6).toString();
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setMajor(short major) {
        this.majors = major;
    }

    public short getMinor() {
        return this.minor;
    }

    public int getSeq() {
        return this.seq;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
