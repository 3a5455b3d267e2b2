/*
 * Turns an encrypted PKCS#8 private key and its password into the decrypted PrivateKeyInfo DER.
 * unwrap reads the algorithm identifier, then derives key and IV either with seedSha1KeyIv or with
 * PBKDF2 from the PBES2 parameters, and decrypts through cbc. cbc reports bad padding as null.
 * unwrap turns that, and a plaintext that does not parse as a private key, into ERR_PASSWORD. G
 * also uses cbc for its SEED helpers.
 */
package com.selvetra.ks;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.spongycastle.asn1.pkcs.PBEParameter;
import org.spongycastle.asn1.pkcs.PBES2Parameters;
import org.spongycastle.asn1.pkcs.PBKDF2Params;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

import java.security.MessageDigest;

/**
 * Decrypts an NPKI private key file (PKCS#8 EncryptedPrivateKeyInfo) with its password: seedCBCWithSHA1
 * (PBKDF1-SHA1, SEED-CBC) or PBES2 (PBKDF2, SEED-CBC or AES-CBC). Yields the DER PrivateKeyInfo.
 */
public class KeyUnwrapper {
    /** seedCBCWithSHA1 (KISA). */
    public static final ASN1ObjectIdentifier SEED_CBC_WITH_SHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
    /** seedCBC (KISA). */
    public static final ASN1ObjectIdentifier SEED_CBC = new ASN1ObjectIdentifier("1.2.410.200004.1.4");

    public byte[] unwrap(byte[] encryptedKey, byte[] password) throws KsException {
        EncryptedPrivateKeyInfo info;
        try {
            // A body that is not an EncryptedPrivateKeyInfo is a format error, not a password
            // error.
            info = EncryptedPrivateKeyInfo.getInstance(encryptedKey);
        } catch (Exception e) {
            throw new KsException(KsException.ERR_FORMAT, "not an encrypted private key");
        }
        AlgorithmIdentifier alg = info.getEncryptionAlgorithm();
        byte[] plain;
        // Only the SEED-with-SHA1 and PBES2 identifiers are accepted; anything else ends at the
        // ERR_FORMAT branch below.
        if (SEED_CBC_WITH_SHA1.equals(alg.getAlgorithm())) {
            PBEParameter pbe = PBEParameter.getInstance(alg.getParameters());
            // The iteration count is used as given; a count of 1 or less gives a single hash in
            // seedSha1KeyIv.
            byte[][] keyIv = seedSha1KeyIv(password, pbe.getSalt(), pbe.getIterationCount().intValue());
            plain = cbc(new SEEDEngine(), false, keyIv[0], keyIv[1], info.getEncryptedData());
        } else if (PKCSObjectIdentifiers.id_PBES2.equals(alg.getAlgorithm())) {
            PBES2Parameters pbes2 = PBES2Parameters.getInstance(alg.getParameters());
            PBKDF2Params kdf = PBKDF2Params.getInstance(pbes2.getKeyDerivationFunc().getParameters());
            // The encryption scheme is read as an AlgorithmIdentifier, so its OID picks the engine
            // and its parameters give the IV.
            AlgorithmIdentifier scheme = AlgorithmIdentifier.getInstance(pbes2.getEncryptionScheme().toASN1Primitive());
            BlockCipher engine;
            int keyLen;
            if (SEED_CBC.equals(scheme.getAlgorithm())) {
                engine = new SEEDEngine();
                // SEED and AES-128 take 16-byte keys and AES-256 takes 32; this byte length sets
                // how much PBKDF2 derives below.
                keyLen = 16;
            } else if (NISTObjectIdentifiers.id_aes128_CBC.equals(scheme.getAlgorithm())) {
                engine = new AESEngine();
                keyLen = 16;
            } else if (NISTObjectIdentifiers.id_aes256_CBC.equals(scheme.getAlgorithm())) {
                engine = new AESEngine();
                keyLen = 32;
            } else {
                throw new KsException(KsException.ERR_FORMAT, "unsupported cipher");
            }
            // Any PRF other than hmacWithSHA256 uses HMAC-SHA1.
            Digest prf = PKCSObjectIdentifiers.id_hmacWithSHA256.equals(kdf.getPrf().getAlgorithm())
                    ? new SHA256Digest() : new SHA1Digest();
            PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(prf);
            gen.init(password, kdf.getSalt(), kdf.getIterationCount().intValue());
            // generateDerivedParameters takes bits, hence keyLen * 8: a 16-byte key asks for 128
            // bits.
            byte[] key = ((KeyParameter) gen.generateDerivedParameters(keyLen * 8)).getKey();
            // The CBC IV is the OCTET STRING carried as the scheme parameters.
            byte[] iv = ASN1OctetString.getInstance(scheme.getParameters()).getOctets();
            plain = cbc(engine, false, key, iv, info.getEncryptedData());
        } else {
            throw new KsException(KsException.ERR_FORMAT, "unsupported key encryption");
        }
        // A wrong password usually breaks the PKCS#5 padding, which cbc reports as null.
        if (plain == null) {
            throw new KsException(KsException.ERR_PASSWORD, "wrong password");
        }
        // Padding can pass by chance with a wrong key (a random last byte of 01 already passes),
        // so the plaintext must also parse as a private key before it is returned.
        try {
            PrivateKeyInfo.getInstance(plain).parsePrivateKey();
        } catch (Exception e) {
            throw new KsException(KsException.ERR_PASSWORD, "wrong password");
        }
        return plain;
    }

    /** seedCBCWithSHA1: DK = PBKDF1-SHA1(password, salt, count); key = DK[0..16], iv = SHA1(DK[16..20])[0..16]. */
    static byte[][] seedSha1KeyIv(byte[] password, byte[] salt, int count) {
        try {
            // PBKDF1: the first round hashes password then salt, and each further round hashes the
            // previous 20-byte digest, so count 3 gives SHA1(SHA1(SHA1(password || salt))).
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(password);
            sha1.update(salt);
            byte[] dk = sha1.digest();
            for (int k = 1; k < count; k++) {
                dk = sha1.digest(dk);
            }
            // The first 16 of the 20 digest bytes form the SEED key.
            byte[] key = new byte[16];
            System.arraycopy(dk, 0, key, 0, 16);
            // The last 4 digest bytes are hashed again, and the first 16 bytes of that digest form
            // the IV. digest() reset sha1, so only these 4 bytes enter it.
            sha1.update(dk, 16, 4);
            byte[] iv = new byte[16];
            System.arraycopy(sha1.digest(), 0, iv, 0, 16);
            return new byte[][] {key, iv};
        } catch (Exception e) {
            // MessageDigest's checked exception is wrapped because this method declares none.
            throw new IllegalStateException(e);
        }
    }

    /** CBC with PKCS#5 padding; null when the padding does not check. */
    static byte[] cbc(BlockCipher engine, boolean encrypt, byte[] key, byte[] iv, byte[] data) {
        try {
            // PaddedBufferedBlockCipher adds PKCS#5 padding on encrypt and checks and strips it on
            // decrypt.
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine));
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int n = cipher.processBytes(data, 0, data.length, out, 0);
            n += cipher.doFinal(out, n);
            // getOutputSize is an upper bound, so the result is cut to the n bytes actually
            // written. For example, 32 encrypted bytes holding 20 bytes plus 12 of padding give a
            // 20-byte array.
            byte[] result = new byte[n];
            System.arraycopy(out, 0, result, 0, n);
            return result;
        } catch (Exception e) {
            // Any failure, from a wrong key length to bad padding, returns null instead of
            // throwing.
            return null;
        }
    }
}
