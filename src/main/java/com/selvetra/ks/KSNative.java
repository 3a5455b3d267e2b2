/*
 * Wraps one JNI library that exposes certificate requests, CMP issue and update steps, hashing,
 * Base64, block ciphers, DH and signing as native methods. It also adds Java helpers that pick a
 * signature type from a certificate and call the matching native signer. Each FromStore method
 * reads the certificate and key PEM for an alias, decodes them and unwraps the key with the
 * password through unwrapKey, then calls the same-named method that takes raw bytes. That method
 * rejects a null key, picks the type through detectSignType or detectKoscomType, and maps native
 * failures to KsException codes.
 */
package com.selvetra.ks;

import android.util.Log;

import java.io.IOException;

final public class KSNative
{
    // 설정된 경로가 있으면 그 경로에서, 없으면 라이브러리 이름으로 JNI 라이브러리를 로드한다.
    static {
        // A non-empty LibraryConfig.jniLibraryPath is loaded as a file path with System.load;
        // otherwise System.loadLibrary resolves a library name. A load failure throws out of this
        // initializer, so no method of the class can then be used.
        String libPath = LibraryConfig.jniLibraryPath;
        if ( libPath != null && !libPath.equals("") )
        {
            System.load(LibraryConfig.jniLibraryPath);
        }
        else
        {
            System.loadLibrary(NativeNames.decode(""));
        }
    }

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static KSNative instance = null;


    /**
     * Private, so code outside the class obtains an instance only through getInstance.
     */
    private KSNative(){}

    public static KSNative getInstance()
    {
        if(instance == null)
        {
            instance = new KSNative();
        }
        return instance;
    }

    public native int[] PKCS10CertReq(byte[] pucPriKEY,
                                     int        iKLen,
                                     byte[] pucCertReq,
                                     int        iCLen,
                                     String     pwcCountry,
                                     String     pwcOrg,
                                     String     pwcOrgUnit,
                                     String     pwcCommonName,
                                     String     pwcAdds,
                                     String     pwcPwd,
                                     int        iAlg);

    /**
     * The issue methods are numbered Init, 1, 2, 3 and Final, and the update methods follow the
     * same pattern. Nothing in this class calls them or enforces an order, so the sequence is left
     * to callers and the native side.
     */
    public native int cmpIssueInit(String pwcCA,
                                    String     pwcNetProxy,
                                    byte[] pucNetProxyInf,
                                    int        iNetProxyInfLen,
                                    int        iBuffLen             ,
                                    int        iCAType);

    public native int cmpIssue1(byte[] pucCertReq,
                                 int        iPKCS10Len);

    public native int cmpIssue2(byte[] pucCert,
                                 byte[] pucRef,
                                 int        iRefMaxLen,
                                 int        iCertMaxLen);

    public native int cmpIssue3(byte[] pucCert,
                                 byte[] pucRef,
                                 int        iRefLen,
                                 int        iCertLen);

    public native int cmpIssueFinal();

    public native int cmpUpdateInit(byte[] pucCert,
                                     byte[] pucPriKey,
                                     int        iKeyLen,
                                     byte[] pucPwd,
                                     int        iPwdLen,
                                     int        iBuffLen             ,
                                     int        iCAType);

    public native int cmpUpdate1(byte[] pucCertReq);

    public native int cmpUpdate2(byte[] pucCert,
                                  byte[] pucRef,
                                  int        iRefLen);

    public native int cmpUpdate3(byte[] pucCert,
                                  byte[] pucRef,
                                  int        iRefLen);

    public native int cmpGetUserKey(byte[] pucDirectory);


    public native int cmpGetUserCert(byte[] pucCertReq);


    public native int cmpGetKmKey(byte[] pucCertReq);

    public native int cmpGetKmCert(byte[] pucCertReq);

    public native int cmpUpdateFinal();

    public native int cmpGetErrMsg(byte[] pucErrMsg);


    public native int checkSign(byte[] pucSignedData,
                                 int        iSignLen,
                                 byte[] pucUserCNS,
                                 int        iCNSLen
    );

    /**
     * The destination buffer comes first, then the source and its length, the same order used by
     * base64_encode, base64_decode, MD5 and the afkdf methods. The int result is defined by the
     * native code.
     */
    public native int SHA1(byte[] pucHash,
                            byte[] pucSource,
                            int        iLen
    );

    public native int SHA256(byte[] pucHash,
                              byte[] pucSource,
                              int        iLen
    );


    public native int base64_encode( byte[] pucDest,
                                      byte[] pucSource,
                                      int        uiSourceSize
    );

    public native int base64_decode( byte[] pucDest,
                                      byte[] pucSource,
                                      int        uiSourceSize
    );

    public native int MD5(byte[] pucDest,
                          byte[] pucSource,
                          int        iLen
    );

    public native int getDHPubKey(
            byte[] ServerPublicKey
    );


    public native int getDHK(
            byte[] ClientArgument,
            byte[] ServerPublicKey
    );


    public native int getVersion(
            byte[] version
    );


	public native int selfTestDH();

    public native int qrdecrypt(
            byte[] pucDest,
            byte[] pucQrData,
            int iQrDataLen
    );


    /**
     * Each CBC cipher takes output, input and size, key and size, then IV and size. The caller
     * allocates pucDes before the call.
     */
    public native int AESCBCencrypt(
            byte[] pucDes,
            byte[] pucSrc,
            int        iSrcSize,
            byte[] pucKey,
            int        iKeySize,
            byte[] pucIV,
            int        iIVSize
    );

    public native int AESCBCdecrypt(
            byte[] pucDes,
            byte[] pucSrc,
            int        iSrcSize,
            byte[] pucKey,
            int        iKeySize,
            byte[] pucIV,
            int        iIVSize
    );


    public native int TDESCBCencrypt(
            byte[] pucDes,
            byte[] pucSrc,
            int        iSrcSize,
            byte[] pucKey,
            int        iKeySize,
            byte[] pucIV,
            int        iIVSize
    );

    public native int TDESCBCdecrypt(
            byte[] pucDes,
            byte[] pucSrc,
            int        iSrcSize,
            byte[] pucKey,
            int        iKeySize,
            byte[] pucIV,
            int        iIVSize

    );


    public native int SEEDCBCencrypt(
            byte[] pucDes,
            byte[] pucSrc,
            int        iSrcSize,
            byte[] pucKey,
            int        iKeySize,
            byte[] pucIV,
            int        iIVSize
    );

    public native int SEEDCBCdecrypt(
            byte[] pucDes,
            byte[] pucSrc,
            int        iSrcSize,
            byte[] pucKey,
            int        iKeySize,
            byte[] pucIV,
            int        iIVSize
    );


    public native int  EnvIDNandRandom(
            byte[] pucDst,
            byte[] pucSrc,
            int        iSrcSize,
            byte[] pucKey,
            int        iKeySize,
            byte[] pucRandom,
            int        iRandomSize
    );

    public native int EnvIDNandRandomWhitoutIDN(
            byte[] pucDst,
            byte[] pucSrc,
            int        iSrcSize,
            byte[] pucKey,
            int        iKeySize
    );


    public native int pkcs1Verify(
            byte[] pucUserCert,
            int        iUserCertLen,
            byte[] pucDigest,
            int        iDigestLen,
            byte[] pucDn,
            int        iDnLen
    );

    /**
     * Called by briefSign for every sign type except 6 and 9. Any negative result is turned into
     * ERR_SIGN there.
     */
    public native int BriefSign(byte[] Output,
                                 byte[] pucDigest,
                                 int        iDigestLen,
                                 byte[] pucKey,
                                 int        iKeySize,
                                 int        iSignlen
    );

    public native int icrpcore(
            byte[] pucAuKer,
            byte[] pucDataStr,
            byte[] pucAVal,
            byte[] pucMAuKer,
            int        iType
    );


    public native int icrpcore2(
            byte[] pucAuKer,
            byte[] pucDataStr,
            byte[] pucAVal,
            byte[] pucMAuKer,
            int        iType
    );


    /**
     * KoscomBriefSign and KoscomSign receive their algID from detectKoscomType, not from
     * detectSignType.
     */
    public native int KoscomBriefSign(byte[] sig, byte[] hash,int iHashLen, byte[] key, int keyLen, int algID);
    public native int KoscomSign(byte[] sig, byte[] data,int iHashLen, byte[] cert,int certLen , byte[] key, int keyLen, int algID);
    /**
     * Reached through cmsSign, with the type from detectSignType.
     */
    public native int CmsSign(byte[] sig, byte[] data,int iDataLen, byte[] cert,int certLen , byte[] key, int keyLen, int algID);
    public native int CmsSignWithSigningTime(byte[] sig, byte[] data,int iDataLen, byte[] cert,int certLen, byte[] key, int keyLen, byte[] strSigTime, int sgniningTimeLen, int algID);

    public native int CmsSignFile(byte[] sig, byte[] data,int iDataLen, byte[] cert,int certLen, byte[] key, int keyLen, byte[] strSigTime, int sgniningTimeLen,  byte[] strSigFile, int signFileLength , int algID);
    /**
     * Used by briefSign only for types 6 and 9, which come from the RSA branch of detectSignType.
     */
    public native int GpkiBriefSign(byte[] sig, byte[] data,int iDataLen, byte[] cert,int certLen, byte[] key, int keyLen, int algID);
    public native int KSVerifyChain(byte[] chain,int chainLen, byte[] root,int rootLen);   // 인증서 체인, 인증서체인길이, 루트인증서, 루트인증서 길이

    public native int afkdf1(byte[] pucDest, byte[] pucSource, int iLen);

    public native int afkdf2(byte[] pucDest, byte[] pucSource, int iLen);

    public native int afkdf3(byte[] pucDest, byte[] pucSource, int iLen);

    // 인증서 알고리즘에 따라 Koscom 서명 함수에 넘길 유형 값을 구한다.
    private int detectKoscomType(byte[] cert)
    {
        CertificateInfo cParser;
        int signType;
        // The result stays ERR_UNKNOWN_TYPE when parsing fails or no branch matches. Callers pass
        // the value to the native signer unchanged, even when it is this error code.
        signType = KsException.ERR_UNKNOWN_TYPE;
        try {
            // Only KsException is caught here. Any other exception propagates to koscomBriefSign
            // or koscomSign, whose catch of Exception reports it as ERR_NATIVE.
            cParser = new CertificateParser(cert);
        }
        catch(KsException e)
        {
            return signType;
        }

        // The branches are tested in order, and the first match sets the type to 2 or 20.
        if (cParser.algorithm.equals("") )
        {
            signType = 2;
        }
        else if (cParser.algorithm.equals(""))
        {
            signType = 20;
        }

        return signType;
    }


    // 인증서 알고리즘에 따라 네이티브 서명 함수에 넘길 유형 값을 구한다.
    public int detectSignType(byte[] cert)
    {
        CertificateInfo cParser;
        int signType;
        int subjalgTag;
        // This default also covers an unrecognised algorithm, so a caller can't tell that case
        // apart from a certificate that failed to parse.
        signType = KsException.ERR_UNKNOWN_TYPE;
        try {
            cParser = new CertificateParser(cert);

            // A zero result from compareRegion over the first RSA_OID_BYTES.length bytes of the
            // OID selects the RSA branch. This test runs before the string comparisons and takes
            // precedence over them.
            if (ByteUtil.compareRegion(cParser.algorithmOidBin, 0, SignatureConstants.RSA_OID_BYTES, 0, SignatureConstants.RSA_OID_BYTES.length) == 0)
            {
                // For RSA, the tag read at offset 0 of publicKeyBody decides the type. Tag 0x0100
                // or 0x0101 gives 9, and any other tag, such as 0x0030, gives 6.
                subjalgTag = ByteUtil.readTag(cParser.publicKeyBody, 0).tag;
                if ( (subjalgTag == 0x0101) || (subjalgTag == 0x0100) )
                {
                    signType = 9;
                }
                else
                {
                    signType = 6;
                }
            }
            else if (cParser.algorithm.equals(""))
            {
                signType = 2;
            }
            else if (cParser.algorithm.equals(""))
            {
                signType = 20;
            }
        }
        catch(KsException e)
        {
            // Any KsException thrown inside the try returns ERR_UNKNOWN_TYPE, even if signType had
            // already been set.
            return KsException.ERR_UNKNOWN_TYPE;
        }

        return signType;
    }


    public int briefSignFromStore(byte[] signature, byte[] in, String alias, byte[] pwd)
    {
        byte[] clientCert;
        byte[] priKey;
        try
        {
            // The certificate and the key are both looked up under the same alias. An IOException
            // from reading or decoding either one returns ERR_IO before the password is used.
            clientCert = PemUtil.decodePem(PemUtil.readCertPem(alias));
            priKey   = PemUtil.decodePem(PemUtil.readKeyPem (alias));
        }
        catch (IOException e)
        {
            return KsException.ERR_IO;
        }

        // 비밀번호로 개인키를 복호화한다.
        priKey = unwrapKey(priKey, pwd);
        // A wrong password makes unwrapKey return null, and briefSign reports that as ERR_PASSWORD
        // without calling native code.
        return briefSign(signature, in, clientCert, priKey);
    }

    public int briefSign(byte[] signature, byte[] in, byte[] clientCert, byte[] priKey)
    {
        int rv = 0;
        // This check runs first, so a failed unwrap never reaches native code.
        if(priKey == null){
            return KsException.ERR_PASSWORD;
        }
        // 서명
        int signType;
        // Only 6 and 9 are branched on below. Every other value, ERR_UNKNOWN_TYPE included, goes
        // to BriefSign unchanged.
        signType = detectSignType(clientCert);
        // Logs the chosen type at error level on every call.
        Log.e(LogTags.decode(""), NativeNames.decode("") + signType);

        try
        {
            if(signType == 6 || signType == 9)
            {
                // in.length is read inside the try, so a null input throws NullPointerException,
                // which the catch below reports as ERR_NATIVE.
                rv = GpkiBriefSign(signature, in, in.length, clientCert, clientCert.length, priKey, priKey.length, signType);
            }
            else
            {
                rv = BriefSign(signature, in, in.length, priKey, priKey.length, signType);
            }

            // Every negative native result collapses to ERR_SIGN, which drops the native code.
            // Zero and positive results are returned as the native layer gave them.
            if(rv<0){
                rv = KsException.ERR_SIGN;
            }
        }
        catch (Exception e)
        {
            rv = KsException.ERR_NATIVE;
        }
        return rv;
    }

    public int cmsSignFromStore(byte[] signature, byte[] in, String alias, byte[] pwd)
    {
        byte[] clientCert;
        byte[] priKey;
        try
        {
            clientCert = PemUtil.decodePem(PemUtil.readCertPem(alias));
            priKey   = PemUtil.decodePem(PemUtil.readKeyPem (alias));
        }
        catch (IOException e)
        {
            return KsException.ERR_IO;
        }

        // 비밀번호로 개인키를 복호화한다.
        priKey = unwrapKey(priKey, pwd);
        // Follows the same load and unwrap path as briefSignFromStore, then signs with CmsSign.
        return cmsSign(signature, in, clientCert, priKey);
    }
    public int cmsSign(byte[] signature, byte[] in, byte[] clientCert, byte[] priKey)
    {
        int rv = 0;
        if(priKey == null){
            return KsException.ERR_PASSWORD;
        }
        // 서명
        int signType;
        signType = detectSignType(clientCert);

        try
        {
            // Unlike briefSign, this sends every sign type to CmsSign, including 6, 9 and
            // ERR_UNKNOWN_TYPE.
            rv = CmsSign(signature, in, in.length, clientCert, clientCert.length, priKey, priKey.length, signType);

            if(rv<0){
                rv = KsException.ERR_SIGN;
            }
        }
        catch (Exception e)
        {
            rv = KsException.ERR_NATIVE;
        }
        return rv;
    }

    public int koscomBriefSignFromStore(byte[] signature, byte[] in, String alias, byte[] pwd)
    {
        byte[] clientCert;
        byte[] priKey;
        try
        {
            clientCert = PemUtil.decodePem(PemUtil.readCertPem(alias));
            priKey   = PemUtil.decodePem(PemUtil.readKeyPem (alias));
        }
        catch (IOException e)
        {
            return KsException.ERR_IO;
        }

        // 비밀번호로 개인키를 복호화한다.
        priKey = unwrapKey(priKey, pwd);
        // The password is checked only through the null result of unwrapKey, which koscomBriefSign
        // turns into ERR_PASSWORD.
        return koscomBriefSign(signature, in, clientCert, priKey);
    }


    public int koscomBriefSign(byte[] signature, byte[] in, byte[] clientCert, byte[] priKey)
    {
        int rv = 0;
        if(priKey == null){
            return KsException.ERR_PASSWORD;
        }


        try
        {
            // detectKoscomType can only yield 2, 20 or ERR_UNKNOWN_TYPE, so an RSA certificate
            // never gets 6 or 9 here.
            rv = KoscomBriefSign(signature, in, in.length, priKey, priKey.length, detectKoscomType(clientCert));

            if(rv<0){
                rv = KsException.ERR_SIGN;
            }
        }
        catch (Exception e)
        {
            rv = KsException.ERR_NATIVE;
        }
        return rv;
    }




    public int koscomSignFromStore(byte[] signature, byte[] in, String alias, byte[] pwd)
    {
        byte[] clientCert;
        byte[] priKey;
        try
        {
            clientCert = PemUtil.decodePem(PemUtil.readCertPem(alias));
            priKey   = PemUtil.decodePem(PemUtil.readKeyPem (alias));
        }
        catch (IOException e)
        {
            return KsException.ERR_IO;
        }

        // 비밀번호로 개인키를 복호화한다.
        priKey = unwrapKey(priKey, pwd);
        // Same store lookup as koscomBriefSignFromStore, except that the certificate also reaches
        // the native signer.
        return koscomSign(signature, in, clientCert, priKey);
    }




    public int koscomSign(byte[] signature, byte[] in, byte[] clientCert, byte[] priKey)
    {
        int rv = 0;
        if(priKey == null){
            return KsException.ERR_PASSWORD;
        }


        try
        {
            // Unlike koscomBriefSign, this call also passes the certificate and its length to
            // native code.
            rv = KoscomSign(signature, in, in.length, clientCert, clientCert.length, priKey, priKey.length, detectKoscomType(clientCert));

            if(rv<0){
                rv = KsException.ERR_SIGN;
            }
        }
        catch (Exception e)
        {
            rv = KsException.ERR_NATIVE;
        }
        return rv;
    }


    public byte[] unwrapKey(byte[] priKey, byte[] pwd)
    {
        // 비밀번호로 개인키를 복호화한다. 실패하면 null 을 돌려준다.
        KeyUnwrapper unwrapper = new KeyUnwrapper();
        try {
            priKey = unwrapper.unwrap(priKey, pwd);
        } catch (KsException e) {
            // The printed stack trace is the only record of why unwrapping failed. Callers see
            // just null, which each sign method reports as ERR_PASSWORD.
            e.printStackTrace();
            priKey = null;
        }
        return priKey;
    }

}
