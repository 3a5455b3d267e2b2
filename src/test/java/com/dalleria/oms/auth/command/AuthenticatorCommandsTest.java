/*
 * Builds each authenticator command or response with its own class, encodes it, parses the bytes
 * back and compares field by field, so a change to either the writer or the reader of a format
 * shows up. Other tests exercise the authenticator side directly: AuthOpenSettings and
 * GetInfoCommand replying with status codes to unsupported or malformed input.
 * AuthVerify.isStillValid is tested too, deciding from an AttestationInfo config whether the UV
 * token passed in still holds. In that config, version switches user verification on, signature is
 * the expected token, timestamp is when it was issued and flags its lifetime.
 */
package com.dalleria.oms.auth.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalleria.oms.auth.command2.AuthenticatorInfo2;
import com.dalleria.oms.auth.command2.DeregisterCmdResp;
import com.dalleria.oms.auth.command2.DeregisterCommand;
import com.dalleria.oms.auth.command2.GetInfoCmdResp;
import com.dalleria.oms.auth.command2.OpenSettingsCmd;
import com.dalleria.oms.auth.command2.OpenSettingsCmdResp;
import com.dalleria.oms.auth.command2.RegisterCommand;
import com.dalleria.oms.auth.command2.SignCmdResp;
import com.dalleria.oms.auth.command2.SignCommand;
import com.dalleria.oms.auth.data.AttestationInfo;
import com.priretec.fido.tlv.ProtocolException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The authenticator commands the ASM handlers send, as the authenticator reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorCommandsTest {

    @Test
    public void openSettingsAnswersCommandNotSupported() throws Exception {
        OpenSettingsCmd cmd = new OpenSettingsCmd();
        cmd.setAuthenticatorIndex((byte) 3);
        // The context argument is null; this path produces its answer without one.
        byte[] resp = new AuthOpenSettings().openSettings(null, cmd.toBytes());
        assertEquals(Short.valueOf((short) 6), OpenSettingsCmdResp.parse(resp).getValue());

        // a malformed command gets the general error status
        byte[] broken = Arrays.copyOf(cmd.toBytes(), 7);
        // The first seven bytes are too few to be a full command. The error reply is read with
        // DeregisterCmdResp, so its bytes must be in a form that DeregisterCmdResp.fromBytes
        // accepts.
        assertEquals(Short.valueOf((short) 1), DeregisterCmdResp.fromBytes(new AuthOpenSettings().openSettings(null, broken)).getStatusCode());
    }

    @Test
    public void getInfoAnswersAMalformedCommandWithTheGeneralError() throws Exception {
        // Three arbitrary bytes are not a valid command, yet the reply still parses as a
        // GetInfoCmdResp carrying status 1.
        byte[] resp = new GetInfoCommand().getInfo(RuntimeEnvironment.getApplication(), new byte[] {1, 2, 3});
        assertEquals(Short.valueOf((short) 1), GetInfoCmdResp.parse(resp).getResultCode());
    }

    @Test
    public void uvTokenIsValidAsTheAuthenticatorsConfigSays() {
        // the check register and sign make on the UV token the ASM passes (configtble: userverify, tokenlifetime)
        AttestationInfo config = new AttestationInfo();
        // Version 0 means no user verification is configured, so even a null token passes.
        config.setVersion(0);
        assertTrue("no user verification asked", AuthVerify.isStillValid(config, null));

        // Version 1 turns verification on: the passed token must equal signature, and timestamp
        // puts the token's issue 5000 ms in the past.
        config.setVersion(1);
        config.setSignature(new byte[] {4, 5, 6});
        config.setTimestamp(System.currentTimeMillis() - 5000);
        // Once verification is on, a null token fails, and so does one that differs only in its
        // last byte.
        assertFalse(AuthVerify.isStillValid(config, null));
        assertFalse(AuthVerify.isStillValid(config, new byte[] {4, 5, 7}));
        // A flags value of 0 means no lifetime, so the token's age is not checked.
        config.setFlags(0);
        assertTrue("a token without lifetime stays valid", AuthVerify.isStillValid(config, new byte[] {4, 5, 6}));
        // The token is 5000 ms old, so a lifetime of 60 keeps it and a lifetime of 2 does not;
        // counting the lifetime in seconds fits both cases.
        config.setFlags(60);
        assertTrue(AuthVerify.isStillValid(config, new byte[] {4, 5, 6}));
        config.setFlags(2);
        assertFalse("token past its lifetime", AuthVerify.isStillValid(config, new byte[] {4, 5, 6}));
    }

    @Test
    public void deregisterCommandKeepsItsFields() throws Exception {
        DeregisterCommand cmd = new DeregisterCommand();
        cmd.setAuthenticatorIndex((byte) 2);
        cmd.setAppId("https://app.example".getBytes());
        cmd.setKeyId(new byte[] {1, 2, 3, 4});
        cmd.setKhAccessToken(new byte[] {9, 8, 7});
        // encode and parse must agree on field order and lengths; each getter below checks one
        // field.
        DeregisterCommand read = DeregisterCommand.parse(cmd.encode());
        assertEquals(Byte.valueOf((byte) 2), read.getAuthenticatorIndex());
        assertArrayEquals("https://app.example".getBytes(), read.getAppId());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, read.getKeyId());
        assertArrayEquals(new byte[] {9, 8, 7}, read.getKhAccessToken());

        // the app ID is optional
        cmd.setAppId(null);
        // A null app ID comes back as null, not as an empty array.
        assertNull(DeregisterCommand.parse(cmd.encode()).getAppId());

        // This encoding has no app ID. Dropping its last byte leaves it shorter than its length
        // field says, so parse must throw ProtocolException; returning normally reaches fail.
        byte[] truncated = Arrays.copyOf(cmd.encode(), cmd.encode().length - 1);
        try {
            DeregisterCommand.parse(truncated);
            fail("a command shorter than its length field was read");
        } catch (ProtocolException expected) {
        }
    }

    @Test
    public void registerCommandKeepsItsFields() throws Exception {
        RegisterCommand cmd = new RegisterCommand();
        cmd.setAuthenticatorIndex((byte) 1);
        cmd.setAppId("https://app.example".getBytes());
        cmd.setFinalChallengeHash(new byte[32]);
        cmd.setUsername("user".getBytes());
        cmd.setAttestationType((short) 15880);
        cmd.setKhAccessToken(new byte[] {5, 6, 7});
        cmd.setUvToken(new byte[] {1});
        RegisterCommand read = RegisterCommand.parse(cmd.encode());
        assertEquals(Byte.valueOf((byte) 1), read.getAuthenticatorIndex());
        assertArrayEquals("https://app.example".getBytes(), read.getAppId());
        assertArrayEquals(new byte[32], read.getFinalChallengeHash());
        assertArrayEquals("user".getBytes(), read.getUsername());
        assertEquals(Short.valueOf((short) 15880), read.getAttestationType());
        assertArrayEquals(new byte[] {5, 6, 7}, read.getKhAccessToken());
        assertArrayEquals(new byte[] {1}, read.getUvToken());
    }

    @Test
    public void signCommandKeepsItsFields() throws Exception {
        SignCommand cmd = new SignCommand();
        cmd.setAuthenticatorIndex((byte) 1);
        cmd.setAppId("https://app.example".getBytes());
        cmd.setFinalChallengeHash(new byte[32]);
        // Handles of 2 and 3 bytes check that each key handle keeps its own length through parse.
        cmd.setKeyHandles(new byte[][] {{1, 2}, {3, 4, 5}});
        cmd.setKhAccessToken(new byte[] {7, 7});
        cmd.setTransactionContent("pay 10".getBytes());
        cmd.setUvToken(new byte[] {9});
        // SignCommand is serialised with toBytes, where the other commands use encode.
        SignCommand read = SignCommand.parse(cmd.toBytes());
        assertEquals(Byte.valueOf((byte) 1), read.getAuthenticatorIndex());
        assertArrayEquals("https://app.example".getBytes(), read.getAppId());
        assertArrayEquals(new byte[32], read.getFinalChallengeHash());
        assertArrayEquals(new byte[][] {{1, 2}, {3, 4, 5}}, read.getKeyHandles());
        assertArrayEquals(new byte[] {7, 7}, read.getKhAccessToken());
        assertArrayEquals("pay 10".getBytes(), read.getTransactionContent());
        assertArrayEquals(new byte[] {9}, read.getUvToken());
    }

    @Test
    public void signResponsesWithTheSameErrorStatusAreTheSame() throws Exception {
        SignCmdResp failed = new SignCmdResp();
        failed.setStatus((short) 8);
        // Two separate parses of the same bytes are compared with isSameAs, not equals.
        assertTrue(SignCmdResp.parse(failed.serialize()).isSameAs(SignCmdResp.parse(failed.serialize())));
    }

    @Test
    public void getInfoResponseKeepsTheAuthenticator() throws Exception {
        AuthenticatorInfo2 info = new AuthenticatorInfo2();
        info.setType((byte) 2);
        info.setKeyId("0012#0002".getBytes());
        info.setStatus((short) 1);
        info.setAlgorithm((byte) 10);
        info.setTimestamp(4);
        info.setCount((short) 1);
        info.setSequence((short) 1);
        info.setTimeout((short) 0);
        info.setMode((short) 1);
        info.setAttachment("text/plain".getBytes());
        info.setPayload(new byte[0]);
        // The codes are a boxed Short array, so assertArrayEquals compares them element by element
        // with equals.
        info.setCodes(new Short[] {(short) 15879});
        GetInfoCmdResp resp = new GetInfoCmdResp();
        resp.setResultCode((short) 0);
        resp.setSubType((byte) 1);
        resp.setEntries(new AuthenticatorInfo2[] {info});
        GetInfoCmdResp read = GetInfoCmdResp.parse(resp.toBytes());
        assertEquals(Short.valueOf((short) 0), read.getResultCode());
        // Only the first entry is checked; the response was built with exactly one.
        AuthenticatorInfo2 entry = read.getEntries()[0];
        assertEquals(Byte.valueOf((byte) 2), entry.getType());
        assertArrayEquals("0012#0002".getBytes(), entry.getKeyId());
        assertEquals(Integer.valueOf(4), entry.getTimestamp());
        assertArrayEquals("text/plain".getBytes(), entry.getAttachment());
        assertArrayEquals(new Short[] {(short) 15879}, entry.getCodes());
    }
}
