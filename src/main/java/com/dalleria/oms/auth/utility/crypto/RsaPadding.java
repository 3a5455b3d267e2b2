/*
 * Implements RSA with PKCS#1 v1.5 padding on MultiPrecisionMath int-word arrays. Each operation
 * measures the modulus in bytes and builds or checks a padded block one byte shorter than the
 * modulus. bytesToInts turns that block into little-endian words, a private or public modular
 * exponentiation follows, and intsToBytes converts the result back. Type-1 blocks wrap a SHA-1
 * DigestInfo for signing and verification, type-2 blocks carry random nonzero padding for
 * encryption, and unpad strips the padding after private decryption. pkcs1Verify hands the whole
 * check to a native routine instead.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

public class RsaPadding
{

    public static final int BLOCK_SIZE = 64;

    // RsaPadding 공개 API: encryptWithPrivateKey
    // 의미: RSA 개인키 서명/암호화
    // 사용처: modPowPrivate + padType1
    public byte[] encryptWithPrivateKey(IntArrayParser param_info, byte[] input_data)
            throws CryptoException
    {
        // Pads to modulus_bytes - 1 so the padded number stays below the modulus, then widens the
        // result to the full length: a 128-byte modulus gives a 127-byte block and 128 output
        // bytes.
        int modulus_bytes;
        modulus_bytes = MultiPrecisionMath.byteLength(param_info.dataF, param_info.lenU);
        return intsToBytes(modPowPrivateChecked(param_info, bytesToInts(padType1(input_data, modulus_bytes - 1))),
                modulus_bytes);
    }

    // RsaPadding 공개 API: encryptWithPublicKey
    // 의미: RSA 공개키 암호화
    // 사용처: modPowPublic + padType2
    public byte[] encryptWithPublicKey(PublicKeyDecoder param_info, byte[] input_data)
            throws CryptoException
    {
        int modulus_bytes;
        // Same flow with a random type-2 block and the public exponent.
        modulus_bytes = MultiPrecisionMath.byteLength(param_info.modulusWords, param_info.modulusLength);
        return intsToBytes(modPowPublicChecked(param_info, bytesToInts(padType2(input_data, modulus_bytes - 1))),
                modulus_bytes);
    }

    // RsaPadding 공개 API: padType1
    // 의미: PKCS#1 v1.5 type-1 패딩 (SHA-1 digest 포함)
    // 사용처: 서명/암호화 전 패딩
    public byte[] padType1(byte[] m, int block_len)
            throws CryptoException
{
        byte[] some;
        Sha1Digest sha1;
        byte[] digest;
        byte[] work;
        int ps_len2;
        byte[] ps2;
        int i;
        byte[] em;
        // DigestInfo header of a SHA-1 digest (PKCS#1)
        some = new byte[]{0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14};
        sha1 = new Sha1Digest();
        digest = new byte[20];
        sha1.update(m, 0, m.length);
        sha1.digestTo(digest, 0);
        // work is the 15-byte header followed by the 20-byte SHA-1 of m, 35 bytes in all; m is
        // hashed here, so callers pass the message itself and not its digest.
        work = new byte[35];
        System.arraycopy(some, 0, work, 0, 15);
        System.arraycopy(digest, 0, work, 15, 20);
        // Requiring 45 bytes leaves at least 8 0xFF bytes beside the type byte, the zero separator
        // and the 35 bytes.
        if (block_len < 45)
        {
            throw new CryptoException(AuthenticatorInfoTable.decodeString("") + block_len);
        }
        ps_len2 = block_len - 35 - 2;
        ps2 = new byte[ps_len2];
        i = 0;
        while (i < ps_len2)
        {
            ps2[i] = -1;
            i += 1;
        }
        // The layout is 01, 0xFF bytes, 00, then work; block_len 127 gives 1 + 90 + 1 + 35 bytes.
        em = new byte[block_len];
        em[0] = 1;
        System.arraycopy(ps2, 0, em, 1, ps_len2);
        em[1 + ps_len2] = 0;
        System.arraycopy(work, 0, em, 1 + ps_len2 + 1, 35);
        return em;
    }

    // RsaPadding 공개 API: decryptWithPrivateKey
    // 의미: RSA 개인키 복호/서명 복원
    // 사용처: modPowPrivate + unpad
    public byte[] decryptWithPrivateKey(IntArrayParser param_info, byte[] input_data)
            throws CryptoException
    {
        int modulus_bytes;
        modulus_bytes = MultiPrecisionMath.byteLength(param_info.dataF, param_info.lenU);
        // The ciphertext must be exactly the modulus length; the result is written into
        // modulus_bytes - 1 bytes, the width the pad methods produce, before unpad reads it.
        if ((modulus_bytes != input_data.length))
        {
            throw new CryptoException(AuthenticatorInfoTable.decodeString(""));
        }
        return unpad(intsToBytes(modPowPrivate(param_info, bytesToInts(input_data)), modulus_bytes - 1));
    }

    // RsaPadding 공개 API: verifyWithPublicKey
    // 의미: RSA 서명 검증
    // 사용처: modPowPublic + padType1
    public int verifyWithPublicKey(PublicKeyDecoder param_info, byte[] input_data, byte[] input_data2)
            throws CryptoException
{
        int modulus_bytes;
        byte[] em_a;
        byte[] em;
        Asn1Codec asn1;
        modulus_bytes = MultiPrecisionMath.byteLength(param_info.modulusWords, param_info.modulusLength);
        // Recovers the block from the signature with the public key, rebuilds the expected type-1
        // block from input_data, and returns the int that Asn1Codec.compareArrays gives for the
        // two.
        if ((input_data2.length != modulus_bytes))
        {
            throw new CryptoException(AuthenticatorInfo2.decodeString(""));
        }
        em_a = intsToBytes(modPowPublic(param_info, bytesToInts(input_data2)), modulus_bytes - 1);
        em = padType1(input_data, modulus_bytes - 1);
        asn1 = new Asn1Codec();
        return asn1.compareArrays(em_a, em);
    }

    // RsaPadding 공개 API: modPowPrivate
    // 의미: 개인키 지수 모듈러 거듭제곱 (CRT 값이 있으면 CRT 경로 사용)
    // 오류 처리: CryptoException
    public int[] modPowPrivate(IntArrayParser param_info, int[] input_data)
            throws CryptoException
{
        MultiPrecisionMath mpm;
        int[] m1;
        int[] m2;
        int[] x1;
        int[] x2;
        int h_len2;
        int[] h1;
        int h2;
        int diff;
        int[] r1;
        int[] r2;
        int[] r3;
        int h_len1;
        int[] result;
        mpm = new MultiPrecisionMath();
        if ((input_data.length > param_info.lenU))
        {
            throw new CryptoException(AuthenticatorInfo2.decodeString("") + input_data.length);
        }
        // The split path runs only when lenG, lenO and lenS are all nonzero; otherwise plainModPow
        // raises the input to dataH modulo dataF directly.
        if (( !((param_info.lenG == 0))) && ( !((param_info.lenO == 0))) && ( !((param_info.lenS == 0))))
        {
            int h_len = input_data.length;
            m1 = new int[h_len];
            System.arraycopy(input_data, 0, m1, 0, input_data.length);
            m2 = mpm.toMontgomery(m1, h_len, param_info.dataM, param_info.lenE);
            x1 = mpm.multiplyMod(m2, m2.length, param_info.dataZ, param_info.lenG, param_info.dataM, param_info.lenE);
            // m1 is refilled from input_data so the second toMontgomery call starts from the
            // original words even if the first one changed m1.
            System.arraycopy(input_data, 0, m1, 0, input_data.length);
            x2 = mpm.toMontgomery(m1, h_len, param_info.dataV, param_info.lenC);
            h1 = mpm.multiplyMod(x2, x2.length, param_info.dataI, param_info.lenO, param_info.dataV, param_info.lenC);
            // The following steps read mpm.resultWords and mpm.workspace as the call just before
            // them left them, so they must keep this order on the same mpm instance.
            h_len2 = mpm.significantWords(x1, x1.length, param_info.dataM, param_info.lenE);
            h2 = mpm.subtractMod(mpm.resultWords, h_len2, h1, h1.length);
            diff = h2;
            // When the difference compares greater than dataM, one dataM is subtracted before the
            // reductions.
            if ((mpm.compareMod(mpm.workspace, h2, param_info.dataM, param_info.lenE) > 0))
            {
                diff = mpm.subtractMod(mpm.workspace, h2, param_info.dataM, param_info.lenE);
            }
            r1 = mpm.reduceMod(mpm.workspace, diff, param_info.dataN, param_info.lenS);
            r2 = mpm.toMontgomery(r1, r1.length, param_info.dataM, param_info.lenE);
            r3 = mpm.reduceMod(r2, r2.length, param_info.dataV, param_info.lenC);
            h_len1 = mpm.significantWords(h1, h1.length, r3, r3.length);
            result = new int[h_len1];
            System.arraycopy(mpm.resultWords, 0, result, 0, h_len1);
            return result;
        }
        return mpm.plainModPow(input_data, param_info.dataH, param_info.dataF);
    }

    // RsaPadding 공개 API: padType2
    // 의미: PKCS#1 v1.5 type-2 패딩
    // 사용처: 공개키 암호화 전 패딩
    public byte[] padType2(byte[] m, int block_len)
            throws CryptoException
{
        int host_bytes_len;
        int ps_len2;
        SeedByteGenerator seed;
        byte[] host_bytes2;
        byte ps1;
        byte[] ps2;
        int i;
        byte[] em;
        host_bytes_len = m.length;
        // At most block_len - 10 message bytes fit, keeping at least 8 padding bytes: with
        // block_len 127 and a 16-byte m, ps_len2 is 109 and the block is 02, 109 random bytes, 00,
        // m.
        if ((host_bytes_len > block_len - 10))
        {
            throw new CryptoException(AuthenticatorInfoTable.decodeString("") + host_bytes_len + AuthenticatorInfo2.decodeString("") + block_len);
        }
        ps_len2 = block_len - host_bytes_len - 2;
        seed = new SeedByteGenerator((short)1);
        host_bytes2 = seed.generate(ps_len2);
        ps2 = host_bytes2;
        i = 0;
        // 패딩 바이트에 0이 남지 않도록 다시 생성한다
        while (i < ps_len2)
        {
            // Each zero is replaced by fresh single bytes until it is nonzero, because unpad takes
            // the first zero after the type byte as the end of the padding.
            ps1 = ps2[i];
            if ((ps1 == 0))
            {
                do
                {
                    ps1 = seed.generate(1)[0];
                    ps2[i] = ps1;
                } while ((ps1 == 0));
            }
            i += 1;
        }
        em = new byte[block_len];
        em[0] = 2;
        System.arraycopy(ps2, 0, em, 1, ps_len2);
        em[1 + ps_len2] = 0;
        System.arraycopy(m, 0, em, 1 + ps_len2 + 1, host_bytes_len);
        return em;
    }

    // RsaPadding 공개 API: unpad
    // 의미: 패딩 제거
    // 사용처: decryptWithPrivateKey
    public byte[] unpad(byte[] em)
            throws CryptoException
{
        int idx;
        int scanned;
        byte value;
        // Blocks under 10 bytes are refused. When em[0] is 2 the scan starts at index 1; otherwise
        // em[1] must be 0 and the scan starts at index 2.
        if ((em.length < 10))
        {
            throw new CryptoException(AuthenticatorInfo2.decodeString(""));
        }
        idx = 0;
        if ((em[0] == 2))
        {
            idx = 1;
        }
        else
        {
            if ((em[1] != 0))
            {
                throw new CryptoException(AuthenticatorInfoTable.decodeString("") + em[0]);
            }
            idx = 2;
        }
        scanned = 0;
        // 구분자 0 바로 뒤까지 이동한다
        while (scanned < em.length - 2)
        {
            // idx ends one past the first zero, or the scan stops after em.length - 2 bytes. In
            // the 127-byte block above the zero sits at index 110, so idx is 111 and 16 bytes are
            // returned.
            value = em[idx];
            idx += 1;
            if ((value == 0))
            {
                break;
            }
            scanned += 1;
        }
        if ((idx == em.length - 2))
        {
            throw new CryptoException(AuthenticatorInfo2.decodeString(""));
        }
        else
        {
            if ((idx < 8))
            {
                throw new CryptoException(AuthenticatorInfoTable.decodeString(""));
            }
            else
            {
                int rest_len = em.length - idx;
                byte[] root = new byte[rest_len];
                System.arraycopy(em, idx, root, 0, em.length - idx);
                return root;
            }
        }
    }

    // RsaPadding 공개 API: modPowPublic
    // 의미: 범위 확인 후 공개키 지수 모듈러 거듭제곱
    // 오류 처리: CryptoException
    public int[] modPowPublic(PublicKeyDecoder param_info, int[] input_data)
            throws CryptoException
{
        // The width is checked here and again in modPowPublicChecked, which does the arithmetic.
        if ((input_data.length > param_info.modulusLength))
        {
            throw new CryptoException(AuthenticatorInfoTable.decodeString(""));
        }
        return modPowPublicChecked(param_info, input_data);
    }

    // 공개 API: 범위를 확인한 뒤 공개키 지수 모듈러 거듭제곱을 수행한다.
    // 오류 처리: CryptoException
    public int[] modPowPublicChecked(PublicKeyDecoder param_info, int[] input_data)
            throws CryptoException
{
    MultiPrecisionMath mpm;
    mpm = new MultiPrecisionMath();
    if (input_data.length > param_info.modulusLength)
    {
        throw new CryptoException(AuthenticatorInfoTable.decodeString("") + input_data.length + AuthenticatorInfo2.decodeString("") + param_info.modulusLength);
    }
    // A fresh MultiPrecisionMath computes the result through multiplyMod, with exponentWords and
    // modulusWords as operands.
    return mpm.multiplyMod(input_data, input_data.length, param_info.exponentWords, param_info.exponentWords.length, param_info.modulusWords, param_info.modulusWords.length);
}

    // 공개 API: 범위를 확인한 뒤 개인키 지수 모듈러 거듭제곱을 수행한다.
    // 오류 처리: CryptoException
    public int[] modPowPrivateChecked(IntArrayParser param_info, int[] input_data)
            throws CryptoException
{
    if (input_data.length > param_info.lenU)
    {
        throw new CryptoException(AuthenticatorInfo2.decodeString("") + input_data.length);
    }
    return modPowPrivate(param_info, input_data);
}

    // RsaPadding static: big-endian 바이트 배열을 little-endian int 워드 배열로 변환
    public static int[] bytesToInts(byte[] data)
{
    int idx;
    int[] result;
    idx = 0;
    // Byte k from the end goes into word k / 4 at bit offset 8 * (k % 4), so 01 02 03 04 05
    // becomes {0x02030405, 0x01}; XOR into the zeroed array acts as OR because each byte slot is
    // written once.
    result = new int[((data.length + 3) / 4)];
    while (idx < data.length)
    {
        result[(idx >>> 2)] = (result[(idx >>> 2)] ^ ((data[(data.length - idx - 1)] & 0xFF) << ((idx & 3) * 8)));
        idx += 1;
    }
    return result;
}

    public static int[] bytesToIntsOffset(byte[] data, int iStart)
{
    int idx;
    int[] result;
    idx = 0;
    // Only the last data.length - iStart bytes are read: 5 bytes with iStart 1 give one word built
    // from data[1] to data[4].
    result = new int[((data.length - iStart + 3) / 4)];
    while (idx < data.length - iStart)
    {
        result[(idx >>> 2)] = (result[(idx >>> 2)] ^ ((data[(data.length - idx - 1)] & 0xFF) << ((idx & 3) * 8)));
        idx += 1;
    }
    return result;
}

    // RsaPadding static: int 워드 배열을 지정 길이의 big-endian 바이트 배열로 변환
    public static byte[] intsToBytes(int[] words, int iLen)
{
    int idx;
    byte[] result;
    idx = 0;
    // Writes the low iLen bytes of the words in big-endian order and drops any higher ones; iLen
    // must not exceed 4 * words.length, or the words index runs past the end. {0x02030405, 0x01}
    // with iLen 5 gives 01 02 03 04 05.
    result = new byte[iLen];
    while (idx < iLen)
    {
        result[(iLen - idx - 1)] = ((byte)((words[(idx >>> 2)] >>> ((idx & 3) << 3)) & 0xFF));
        idx += 1;
    }
    return result;
}

    // RsaPadding 공개 API: pkcs1Verify
    // 의미: 네이티브 PKCS#1 검증 수행
    // 오류 처리: Exception
    public static int pkcs1Verify(byte[] data, byte[] sign, byte[] cryptoKey)
            throws Exception
{
    CryptoValue info = new CryptoValue(cryptoKey);
    byte[] keyBytes = info.getNBytes();
    int alg;
    int len;
    // alg is 2 when hashAlgorithm equals the first decoded name, 20 when it equals the second and
    // 0 otherwise; it goes to KSNative.nativePkcs1Verify with the bytes from getNBytes.
    if (info.hashAlgorithm.equals("")) {
        alg = 2;
    } else {
        alg = info.hashAlgorithm.equals("") ? 20 : 0;
    }
    len = KSNative.nativePkcs1Verify(data, data.length, keyBytes, keyBytes.length, sign, sign.length, alg);
    // A negative native result becomes an Exception carrying the code; any other value is returned
    // unchanged.
    if (len < 0) {
        throw new Exception(AuthenticatorInfo2.decodeString("") + len);
    } else {
        return len;
    }
}
}
