/*
 * Turns the append jobs of an InfoJob into command objects and serializes them as one Base64 JSON
 * string. buildCommandList walks the job list in order and hands each entry to buildJobObject.
 * buildJobObject switches on the job name and fills a matching context object from the AppendJob,
 * from process-wide values in OnePassDataManager and AuthKeyManager, and from key material in
 * RsaKeyStore or BioAuthKeyManager. The certificate jobs also have side effects: they generate a
 * new key pair in the OPBioCertManager singleton and, when the key manager accepts it, make its
 * public-key hash the current bio key alias. The extra object argument is read only by the two
 * select jobs, which need it to be a String.
 */
package com.dalleria.touchen.onepass.sdk.common;

import com.priretec.fido.uaf.metadata.BiometricAccuracyDescriptor;
import com.dalleria.common.json.TraceLogger;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.content.Context;

import com.priretec.fido.uaf.processor.AuthResp;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.touchen.onepass.sdk.biokey.BioAuthKeyManager;
import com.dalleria.oms.asm.context.AdditionalCertInfoContext;
import com.dalleria.oms.asm.context.AdditionalIssueInfoContext;
import com.dalleria.touchen.onepass.sdk.context.BioTokenSaveContext;
import com.dalleria.touchen.onepass.sdk.context.BioTokenSelectContext;
import com.dalleria.oms.asm.context.CustomCmdsContext;
import com.dalleria.touchen.onepass.sdk.context.DeviceInfoUpdateContext;
import com.dalleria.touchen.onepass.sdk.context.InfoSecureChannelContext;
import com.dalleria.touchen.onepass.sdk.context.IssueCertContext;
import com.dalleria.touchen.onepass.sdk.context.IssueInfoContext;
import com.dalleria.touchen.onepass.sdk.context.RevokeCertContext;
import com.dalleria.touchen.onepass.sdk.context.SimpleAuthContext;
import com.dalleria.touchen.onepass.sdk.context.TokenSaveContext;
import com.dalleria.touchen.onepass.sdk.context.TokenSelectContext;
import com.dalleria.touchen.onepass.sdk.context.UpdateCertContext;
import com.dalleria.touchen.onepass.sdk.keymanager.AuthKeyManager;
import com.dalleria.touchen.onepass.sdk.keymanager.RsaKeyStore;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.structs.AppendJob;
import com.dalleria.touchen.onepass.sdk.structs.InfoJob;

import java.util.Arrays;

/**
 * All methods are static and the class keeps no state besides the log tag, so any state shared
 * between calls lives in the managers it calls.
 */
public class JobCommandBuilder {
	private static final String logTag = "RaonCommonFunction";
	
	/**
	 * The order of appendJobs is kept in the command list, with one entry per job, including the
	 * null result of an unknown job name or of a cert job whose issue-type check fails. A null job
	 * list is only logged, and the empty context is still serialized and returned.
	 */
	public static String buildCommandList(InfoJob jobInfo, Context mContext, Object object) {
		OnePassLogger.d(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
		
		AppendJob[] appendJobs = jobInfo.getAppendJobList();
		CustomCmdsContext mCustomCmdsContext = new CustomCmdsContext();

		if (appendJobs != null) {
			for (AppendJob appendJob : appendJobs) {
				Object returnObj = buildJobObject(appendJob, mContext, object);
				mCustomCmdsContext.addCommand(returnObj);
			}
		} else {
			OnePassLogger.i(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
		}
		
		OnePassLogger.d(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
		return mCustomCmdsContext.toJSONB64();
	}
	
	/**
	 * Returns null for an unknown job name, and also for issueCert, updateCert and revokeCert when
	 * their issue-type check fails. A null job name makes the String switch throw
	 * NullPointerException.
	 */
	public static Object buildJobObject(AppendJob appendJob, Context contexts, Object object) {
		OnePassLogger.d(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
		String job = appendJob.getJob();
  
		OnePassLogger.i(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble("") + job);
		Object returnObject = null;
		
		switch (job) {
			case "simpleCert":
			{
				// The transaction id is read from OnePassDataManager.getLastResponse(), so it
				// reflects whatever response was stored there last.
				SimpleAuthContext mSimpleAuth = new SimpleAuthContext(contexts);
				mSimpleAuth.setTrId(OnePassDataManager.getLastResponse());
				
				returnObject = (Object) mSimpleAuth.getObject();
			}
			break;
			
			case "deviceInfoReg":
			{
				DeviceInfoUpdateContext mDeviceInfoUpdate = new DeviceInfoUpdateContext();
				mDeviceInfoUpdate.init(contexts);
				
				String pushId = OnePassDataManager.getAppName();
			
				mDeviceInfoUpdate.setPushId(pushId);
				
				returnObject = (Object) mDeviceInfoUpdate.getObject();
			}
			break;
			
			case "tokenSave":
			{
				OnePassLogger.i(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
				TokenSaveContext mTokenSave = new TokenSaveContext();
				// AuthKeyManager is used both as an instance, for signing, and through static
				// methods for the account name and the authorized flag.
				AuthKeyManager mAuthKeyManager = new AuthKeyManager(contexts);
				
				// Latest info secure channel info
				InfoSecureChannelContext mInfoSecureChannel = appendJob.getSecureChannel();
				// A missing secure channel is only logged; further down it makes the secure token
				// null instead of failing the job.
				if (mInfoSecureChannel == null) {
					OnePassLogger.i(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
				}
				
				RsaKeyStore rsaKeyStore2 = new RsaKeyStore(contexts);
				// Set secure channel version
				mTokenSave.setSecureChannelVersion("");
				// Set token serial number
				mTokenSave.setTokenSN(AuthKeyManager.getAccountName());
				// Set device public key
				try {
					// If reading the public key throws, the error is logged, the device public key
					// is left unset, and the job still returns a command object.
					mTokenSave.setDevicePuk(Base64URLHelper.encodeUrlToString(rsaKeyStore2.getPublicKey2().getEncoded()));
				} catch (Exception e) {
					OnePassLogger.e(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble("") + e.getMessage());
				}
				// Sign secure token
				AuthKeyManager.setAuthorized(true);
				// The signed data uses the same account name that is sent as the token serial
				// number, together with the server public key and nonce from the secure channel.
				// setAuthorized(true) is called just before this and is not reset in this method.
				String encSignToken = mInfoSecureChannel == null ? null : mAuthKeyManager.signData(mInfoSecureChannel.getServerPukToByte(), AuthKeyManager.getAccountName(), mInfoSecureChannel.getNonce());
				mTokenSave.setSecureToken(encSignToken);
				// Set package name
				mTokenSave.setPackageNm(OnePassDataManager.getUserId());
				
				returnObject = (Object) mTokenSave.getObject();
			}
			break;
			
			case "bioTokenSave":
			{
				OnePassLogger.i(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
				BioTokenSaveContext mBioTokenSave = new BioTokenSaveContext();
				// Follows the same flow as tokenSave, but the serial number, signing key and alias
				// all come from the BioAuthKeyManager singleton, and the RsaKeyStore is opened
				// with the extra true flag. No authorized flag is set here.
				BioAuthKeyManager mBioAuthKeyManager = BioAuthKeyManager.getInstance(contexts);
				
				// Latest info secure channel info
				InfoSecureChannelContext mInfoSecureChannel = appendJob.getSecureChannel();
				if (mInfoSecureChannel == null) {
					OnePassLogger.i(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
				}
				
				RsaKeyStore rsaKeyStore2 = new RsaKeyStore(contexts, true);
				// Set secure channel version
				mBioTokenSave.setSecureChannelVersion("");
				// Set token serial number
				mBioTokenSave.setTokenSN(mBioAuthKeyManager.getAlias());
				// Set device public key
				try {
					mBioTokenSave.setDevicePuk(Base64URLHelper.encodeUrlToString(rsaKeyStore2.getPublicKey2().getEncoded()));
				} catch (Exception e) {
					OnePassLogger.e(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble("") + e.getMessage());
				}
				// Sign secure token
				String encSignToken = mInfoSecureChannel == null ? null : mBioAuthKeyManager.signData(mInfoSecureChannel.getServerPukToByte(), mBioAuthKeyManager.getAlias(), mInfoSecureChannel.getNonce());
				mBioTokenSave.setSecureToken(encSignToken);
				// Set package name
				mBioTokenSave.setPackageNm(OnePassDataManager.getUserId());
				
				returnObject = (Object) mBioTokenSave.getObject();
			}
			break;
			
			case "tokenSelect":
			{
				// The caller's object must be a String: its bytes in the platform default charset
				// are Base64URL-encoded as the nonce, so a null or non-String argument throws
				// before getObject is reached.
				TokenSelectContext mTokenSelect = new TokenSelectContext();
				
				// Set secure channel version
				mTokenSelect.setSecureChannelVersion("");
				// Set token serial number
				mTokenSelect.setTokenSN(AuthKeyManager.getAccountName());
				// Set package name
				mTokenSelect.setPackageNm(OnePassDataManager.getUserId());
				// Set nonce
				mTokenSelect.setNonce(Base64URLHelper.encodeUrlToString(((String) object).getBytes()));
				
				returnObject = (Object) mTokenSelect.getObject();
			}
			break;
			
			case "bioTokenSelect":
			{
				OnePassLogger.i(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
				// Unlike bioTokenSave, the serial number here comes from
				// AuthKeyManager.getAccountName(), not from the bio alias, and the nonce comes
				// from the String argument in the same way as tokenSelect.
				BioTokenSelectContext mBioTokenSelect = new BioTokenSelectContext();
				
				// Set secure channel version
				mBioTokenSelect.setSecureChannelVersion("");
				// Set token serial number
				mBioTokenSelect.setTokenSN(AuthKeyManager.getAccountName());
				// Set package name
				mBioTokenSelect.setPackageNm(OnePassDataManager.getUserId());
				// Set nonce
				mBioTokenSelect.setNonce(Base64URLHelper.encodeUrlToString(((String) object).getBytes()));
				
				returnObject = (Object) mBioTokenSelect.getObject();
			}
			break;
			
			case "issueCert":
			{
				OnePassLogger.i(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
				// getIssueInfo() must not be null for this job. The whole block, including key
				// generation and the alias change, runs only when the issue type equals the
				// compared literal; a null issue type does not match, and the job then yields
				// null.
				AdditionalIssueInfoContext mAdditionalInfo = appendJob.getIssueInfo();
				// Check issue type
				if ("".equals(mAdditionalInfo.getIssueType())) {
					// The CA code, address, reference number and auth code are set on the shared
					// singleton before generateKeyPair runs, and they stay set on it after this
					// method returns.
					OPBioCertManager mBioCertManager = OPBioCertManager.getInstance(contexts);
					
					mBioCertManager.setCaCode(mAdditionalInfo.getCaCode());
					mBioCertManager.setCaAddress(mAdditionalInfo.getCaAddress());
					
					mBioCertManager.setRefNum(mAdditionalInfo.getRefNumber());
					mBioCertManager.setAuthCode(mAdditionalInfo.getAuthCode());
					
					TraceLogger.start(SdkCodeException.decodeString(""));
					mBioCertManager.generateKeyPair();
					TraceLogger.end(AuthResp.unscramble(""));
					
					// The request carries the public-key info of the key pair just generated as
					// its pukHash, and evid is left null.
					IssueCertContext mIssueCertContext = new IssueCertContext();
					IssueInfoContext mIssueInfoContext = new IssueInfoContext();
					mIssueInfoContext.setIssueType(mAdditionalInfo.getIssueType());
					mIssueInfoContext.setRefNumber(mAdditionalInfo.getRefNumber());
					mIssueInfoContext.setAuthCode(mAdditionalInfo.getAuthCode());
					mIssueInfoContext.setCaCode(mAdditionalInfo.getCaCode());
					mIssueInfoContext.setPukHash(mBioCertManager.getPubkeyInfoB64());
					mIssueInfoContext.setEvid(null);
						
					mIssueCertContext.setIssueInfoContext(mIssueInfoContext);
					
					returnObject = mIssueCertContext.getObject();
					
					// The key bookkeeping below runs after the command object is built, so its
					// outcome does not change what is returned.
					BioAuthKeyManager mBioAuthKeyManager = BioAuthKeyManager.getInstance(contexts);
					
					String publicKeyHashBase64 = mBioCertManager.getPubkeyInfoB64();
					// A fresh 32-byte random handle is passed to verifyAndStoreKey and zero-filled
					// as soon as the call returns.
					byte[] pendingHandle = new RandomByteGenerator().generateBytes(32);
					int ret = mBioAuthKeyManager.verifyAndStoreKey(publicKeyHashBase64, pendingHandle);
					Arrays.fill(pendingHandle, (byte) 0);
					
					// Only on the OK result code is the new public-key hash registered and set as
					// the alias; otherwise the code is logged and setAlias is not called.
					if (ret == RaonResultCode.RESULT_OK) {
						mBioAuthKeyManager.registerAlias(publicKeyHashBase64);
						mBioAuthKeyManager.setAlias(publicKeyHashBase64);
					} else {
						OnePassLogger.i(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble("") + ret);
					}
				}
			}
			break;
			
			case "revokeCert":
			{
				OnePassLogger.i(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
				// getCertInfo() must return a non-null array. One matching entry is enough to emit
				// a revoke command; the revoke context gets no fields from the cert infos, and
				// with no match the job yields null.
				AdditionalCertInfoContext[] mAdditionalInfos = appendJob.getCertInfo();
				boolean bProcessRevoke = false;
				// Check issue type
				for (AdditionalCertInfoContext mAdditionalInfo : mAdditionalInfos) {
					if ("".equals(mAdditionalInfo.getIssueType())) {
						bProcessRevoke = true;
						break;
					}
				}
				
				if (bProcessRevoke) {
					RevokeCertContext mRevokeCertContext = new RevokeCertContext();
					returnObject = mRevokeCertContext.getObject();
				}
			}
			break;
			
			case "updateCert":
			{
				OnePassLogger.i(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
				// Works like issueCert, but only the CA address and code are set before the key
				// pair is generated, and the request carries no reference number or auth code.
				AdditionalIssueInfoContext mAdditionalInfo = appendJob.getIssueInfo();
				// Check issue type
				if ("".equals(mAdditionalInfo.getIssueType())) {
					
					// Set CA address and CA code
					OPBioCertManager mBioCertManager = OPBioCertManager.getInstance(contexts);
					mBioCertManager.setCaAddress(mAdditionalInfo.getCaAddress());
					mBioCertManager.setCaCode(mAdditionalInfo.getCaCode());
					
					TraceLogger.start("updateCert");
					mBioCertManager.generateKeyPair();
					TraceLogger.end("updateCert");
					UpdateCertContext mUpdateCert = new UpdateCertContext();
					IssueInfoContext mIssueInfoContext = new IssueInfoContext();
					mIssueInfoContext.setIssueType(mAdditionalInfo.getIssueType());
					mIssueInfoContext.setCaCode(mAdditionalInfo.getCaCode());
					mIssueInfoContext.setPukHash(mBioCertManager.getPubkeyInfoB64());
					
					mUpdateCert.setIssueInfoContext(mIssueInfoContext);
					
					returnObject = mUpdateCert.getObject();
					
					BioAuthKeyManager mBioAuthKeyManager = BioAuthKeyManager.getInstance(contexts);
					
					String publicKeyHashBase64 = mBioCertManager.getPubkeyInfoB64();
					// ret starts at 0; if any load or the store call throws, the error is logged
					// and that 0 is what gets compared with the OK code below.
					int ret = 0;
					try {
						// The current private key, certificate, encrypted private key and alias
						// are copied into OPBioCertManager before verifyAndStoreKey and before the
						// alias switch below, so the old values are read while the old alias is
						// still set.
						mBioCertManager.setOldTokenData(mBioAuthKeyManager.loadPrivateKey());
						mBioCertManager.setOldCertificate(mBioAuthKeyManager.loadCertificate());
						mBioCertManager.setOldEncPricateKey(mBioAuthKeyManager.loadEncPrivateKey());
						mBioCertManager.setOldTokenKey(mBioAuthKeyManager.getAlias());
						byte[] pendingHandle = new RandomByteGenerator().generateBytes(32);
						ret = mBioAuthKeyManager.verifyAndStoreKey(publicKeyHashBase64, pendingHandle);
						Arrays.fill(pendingHandle, (byte) 0);
					} catch (Exception e) {
						OnePassLogger.e(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble("") + e.getMessage());
					}
					
					// Uses the same alias switch as issueCert: the new hash is registered and
					// selected only on the OK code.
					if (ret == RaonResultCode.RESULT_OK) {
						mBioAuthKeyManager.registerAlias(publicKeyHashBase64);
						mBioAuthKeyManager.setAlias(publicKeyHashBase64);
					} else {
						OnePassLogger.i(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble("") + ret);
					}
				}
			}
			break;
			
			// Unknown job names produce null, and buildCommandList still adds that null to the
			// command list.
			default:
				returnObject = null;
		}
		
		OnePassLogger.d(logTag, BiometricAccuracyDescriptor.decode(""), AuthResp.unscramble(""));
		return returnObject;
	}
}
