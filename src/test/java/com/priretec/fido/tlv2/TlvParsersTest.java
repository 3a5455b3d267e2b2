package com.priretec.fido.tlv2;

import static org.junit.Assert.fail;

import org.junit.Test;

/** The authenticator's register (TlvParser) and sign (TlvParser2) details, as the ASM reads them. */
public class TlvParsersTest {

    @Test(timeout = 10000)
    public void anUnknownElementIsSkippedByItsUnsignedLength() {
        // an optional element (tag 0x0001) that declares 0xFFFC bytes runs past the end instead of being re-read
        byte[] message = {0x01, 0x3E, 0x04, 0x00, 0x01, 0x00, (byte) 0xFC, (byte) 0xFF};
        try {
            new TlvParser().parse(message);
            fail("register details parsed");
        } catch (Exception expected) {
        }
        message[0] = 0x02;
        try {
            new TlvParser2().parse(message);
            fail("sign details parsed");
        } catch (Exception expected) {
        }
    }
}
