package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.auth.command2.ConfigCmdResp;

import java.io.File;

public class SignatureUtil 
{
	// 디렉터리 안의 파일들과 디렉터리 자체를 삭제한다.
	public static int deleteRecursive(String dirPath) 
	{
		String path = dirPath;
		File file = new File(path);
		
		String[] fList = file.list();
		
		for(int i = 0; i < fList.length ; i++) 
		{
			File pFile = new File(path + Base64URLHelper.unscramble("") + fList[i]);
			boolean result = pFile.delete();
			
			if(result == false) {
				return -300;
			}
		}
		
		boolean oresult = file.delete();
		
		if(oresult == false) {
			return -301;
		}
		
		return 0;
	}

	// SignatureUtil 클래스의 공개 메서드: verifySignature
    /**
     * Logs the digest and signature and passes them to PasswordValidator.
     *
     * @param path filesPath
     * @param digest digest data
     * @param signature signature data
     * @return result code
     * @throws CryptoException CryptoException
     */
	public static int verifySignature(String path, byte[] digest, byte[] signature) throws CryptoException {
		int result = -1;
		PasswordValidator passwordValid = new PasswordValidator();
		DebugLog.logBytes(Base64URLHelper.unscramble(""), digest);
		DebugLog.logBytes(ConfigCmdResp.xorDecode(""), signature);
		result = passwordValid.saveVerified(path, digest, signature);
		return result;
	}

	// SignatureUtil 클래스의 공개 메서드: verifyDigest
    /**
     * Passes the signature to PasswordValidator.
     *
     * @param path filesPath
     * @param signature signature data
     * @return result code
     * @throws CryptoException CryptoException
     */
	public static int verifyDigest(String path, byte[] signature) throws CryptoException {
		int result = -1;
		PasswordValidator passwordValid = new PasswordValidator();
		result = passwordValid.checkSecretFile(path, signature);
		return result;
	}
}
