package com.priretec.fido.crypto;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv2.AuthMessage;
import com.priretec.fido.tlv2.TlvMessage;
import com.dalleria.oms.asm.model.AuthenticatorInfoTable;
import com.dalleria.oms.auth.utility.crypto.Asn1Codec;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Verifies digital signatures of protocol messages.
 */
public class SignatureChecker
{
    /**
     * Verifies a TLV message signature using a provided encoded public key.
     *
     * @param message      The TLV message to verify
     * @param pubKey       The encoded public key
     * @param keyEncoding  The encoding of the public key
     * @param alg          The algorithm for signature verification
     * @return true if signature is valid, false otherwise
     * @throws ProtocolException if verification fails
     */
    public static boolean verifyWithAuthData(
        final TlvMessage message,
        final byte[] pubKey,
        final short keyEncoding,
        final short alg) throws ProtocolException
    {
        final byte[] messageData = message.encode();
        final byte[] signature = message.getSignature();

        // Get the public key
        PublicKey publicKey = CryptoHelper2.decodePublicKey(pubKey, keyEncoding, alg);

        // Verify the signature
        return switch (alg) {
            case 1 -> SignatureDispatch.verifyRsaDigest(messageData, signature, publicKey);
            case 2 -> SignatureDispatch.verifyRsaPss(messageData, signature, publicKey);
            case 3 -> SignatureDispatch.verifyEcdsa(messageData, signature, publicKey);
            case 4 -> SignatureDispatch.verifyEcdsaDigest(messageData, signature, publicKey);
            case 5 -> SignatureDispatch.verifyEdDsaDigest(messageData, signature, publicKey);
            case 6 -> SignatureDispatch.verifyEdDsa(messageData, signature, publicKey);
            default -> throw new ProtocolException(Asn1Codec.unmaskString(""));
        };
    }

    /**
     * Verifies an authenticator record signature.
     * <p>
     * Extended records take the public key from the first certificate in their units;
     * other records carry an encoded public key.
     *
     * @param authenticatorInfoRecord The record to verify
     * @return true if signature is valid, false otherwise
     * @throws ProtocolException if verification fails
     */
    public static boolean verifyRecord(
        final AuthMessage authenticatorInfoRecord) throws ProtocolException
    {
        PublicKey publicKey;

        if (authenticatorInfoRecord.isExtended()) {
            // Extended message: Get the public key from the certificate in units array
            final byte[][] units = authenticatorInfoRecord.getUnits();
            if (units == null) {
                throw new ProtocolException();
            }
            final X509Certificate certificate = CryptoHelper2.parseCertificate(units[0]);
            publicKey = certificate.getPublicKey();
        } else {
            // Simple message: decode the carried public key
            final byte[] rawPublicKey = authenticatorInfoRecord.getSignature();
            final short keyType = authenticatorInfoRecord.getSequence();
            final short signatureAlg = authenticatorInfoRecord.getType();
            publicKey = CryptoHelper2.decodePublicKey(rawPublicKey, keyType, signatureAlg);
        }

        final byte[] messageData = authenticatorInfoRecord.getRaw();

        // Get the signature bytes
        final byte[] signature = authenticatorInfoRecord.getPayload();

        // Get the signature algorithm
        final short signatureAlg = authenticatorInfoRecord.getType();

        // Verify the signature
        return switch (signatureAlg) {
            case 1 -> SignatureDispatch.verifyRsaDigest(messageData, signature, publicKey);
            case 2 -> SignatureDispatch.verifyRsaPss(messageData, signature, publicKey);
            case 3 -> SignatureDispatch.verifyEcdsa(messageData, signature, publicKey);
            case 4 -> SignatureDispatch.verifyEcdsaDigest(messageData, signature, publicKey);
            case 5 -> SignatureDispatch.verifyEdDsaDigest(messageData, signature, publicKey);
            case 6 -> SignatureDispatch.verifyEdDsa(messageData, signature, publicKey);
            default -> throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        };
    }

    /**
     * Decodes an XOR-encoded string.
     *
     * @param encoded The XOR-encoded string
     * @return The decoded string
     */
    public static String xorDecode(final String encoded) {
        // Walking from the end, characters are XOR'd alternately with 0x4C and 0x11
        final int length = encoded.length();
        char[] part1 = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            char a = encoded.charAt(i);
            char b = 0x4c;
            part1[i] = (char)(a ^ b);
            
            i--;
            if (i < 0) {
                break;
            }
            
            a = 0x11;
            b = encoded.charAt(i);
            part1[i] = (char)(a ^ b);
        }
        return new String(part1);
    }
}
