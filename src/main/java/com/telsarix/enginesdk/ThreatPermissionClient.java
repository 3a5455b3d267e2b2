/*
 * Sends a text payload to a fixed HTTPS collector inside a hybrid-encrypted envelope.
 * sendThreatPermissionInfo runs sendRequest on a one-shot background thread and waits for it with
 * a time limit, registering a static command around the send. sendRequest asks
 * makeThreatPermissionClientData for the envelope. That method encrypts a random 16-character key
 * with the embedded RSA public key and encrypts the payload with AES under that key and a fixed
 * IV. It then prefixes the ciphertext with a length-prefixed header and Base64-encodes the result,
 * which is form-posted. Each step reports failure as null or -1 rather than throwing.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.util.Base64;

import com.telsarix.digest.AES;

import java.net.URL;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;

/* threatPermission 전송을 담당할 클래스 */
class ThreatPermissionClient {

	/**
	 * Connect limit in milliseconds for the single HTTPS request; READ_TIMEOUT below bounds the
	 * read in the same way.
	 */
	private static final int CONN_TIMEOUT = 30000;
	
	/* 0. total header size, 1. version, 2. product code, 3. wrapping key length, 4. wrapping key, 5. file name length, 6. file name */
	private static final int HEADER_ENTRY = 7;
	
	private static final int HEADER_VERSION = 1;
	
	/**
	 * Its 16 ASCII characters give the 16-byte AES IV; because the IV is fixed, only the random
	 * per-message key varies between messages.
	 */
	private static final String IV = "threatPermission";
	
	private static final String KEY_GEN_ALGORITHM = "RSA";
	
	private static final int PRODUCT_CODE = 4;
	
	/*
	 *  -----BEGIN PUBLIC KEY-----
	 *  MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvo76N8OHVnaLGXNmczdiWfjMiWvyAPyNHe2EVBAdfGJ02MMU5R+5pUd3l      
	 *  Fm9y9muGLspG3EPM1fNfnUgwEyIQoR5PufNPxW0gryShhupBq4yGi5vUfHahdvDOtdPEb0c2l7ZPpXKpaB0ABKln9btYvP50    
	 *  3mJEPRsa/vfl8pBetQIDAQAB    
	 *  -----END PUBLIC KEY-----
	 */
	private static final String PUBLIC_KEY_BASE64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvo76N8OHVnaLGXNmczdiWfjMiWvyAPyNHe2EVBAdfGJ02MMU5R+5pUd3lFm9y9muGLspG3EPM1fNfnUgwEyIQoR5PufNPxW0gryShhupBq4yGi5vUfHahdvDOtdPEb0c2l7ZPpXKpaB0ABKln9btYvP503mJEPRsa/vfl8pBetQIDAQAB";
	
	private static final int READ_TIMEOUT = 30000;
	
	/**
	 * Upper bound on how long sendThreatPermissionInfo waits for the background send before giving
	 * up with -1.
	 */
	private static final int REQUEST_TIMEOUT = 60000;
	
	private static final String RSA_PADDING_ALG = "RSA/ECB/PKCS1Padding";
	
	private static final String SERVER_URL ="https://collector.example/collect.jsp";
	
	private static final String TAG = "ThreatPermissionClient";
	/**
	 * Form field name under which the Base64 envelope is posted.
	 */
	private String CLIENT_DATA_KEY = "clientData";
	/* 안드로이드 context 객체*/
	private Context context;
	/**
	 * Set only while sendThreatPermissionInfo waits, and reset in its finally block.
	 */
	private Future future = null;
	
	
	ThreatPermissionClient(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null on any failure, including a missing android id, instead of throwing;
	 * sendRequest treats null as -1.
	 */
	private String makeThreatPermissionClientData(String threatPermission) {
		
		try {
			/* Client Data Encrypt */
			byte[] encMessage;
			byte[] header;
			
			/* Wrapping Key Encrypt */
			byte[] encryptWrappingKey;
			PublicKey publicKey = SDKUtils.getPublicKey(PUBLIC_KEY_BASE64.getBytes(), KEY_GEN_ALGORITHM);
			
			/* 1. Wrapping key 만들기 */
			String wrappingKey = SDKUtils.randomString(16);
						
			/* 2. Wrapping key 공개키로 암호화 */
			Cipher wrapKeyCipher = Cipher.getInstance(RSA_PADDING_ALG);
			wrapKeyCipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// Only this RSA ciphertext carries the AES key, and its length goes into header field
			// 3 so that the receiver can split the header.
			encryptWrappingKey = wrapKeyCipher.doFinal(wrappingKey.getBytes());									
																	
			/* 3. Client Data 만들기 */			
			encMessage = AES.encrypt(threatPermission, wrappingKey.getBytes(), IV.getBytes());			
						
			/* 4. Client Data Header(version + product code + wrapped key data + local file name)를 만들기*/
			header = makeThreatPermissionHeader(encryptWrappingKey);
			if(header == null) {
				return null;
			}
			
			/* 5. Header + encrypted Client Data 를 합함 */
			byte[] makedClientData = new byte[header.length + encMessage.length];						
						
			// Layout: the header first, then the AES ciphertext running to the end of the array.
			System.arraycopy(header, 0, makedClientData, 0, header.length);	/* header Copy */
			System.arraycopy(encMessage, 0, makedClientData, header.length, encMessage.length);	/* encrypted Client Data Copy */						
					
			// NO_WRAP avoids line breaks, so the value stays on one line in the form body.
			return Base64.encodeToString(makedClientData, Base64.NO_WRAP);	
			
		} catch (Throwable e) {				
			e.printStackTrace();
		}
		
		return null;
	}
	
	/* Threat Permission Header의 local file 이름 만들기 */
	private String makeThreatPermissionFileName() {		
		try {
			String androidId = MetadataManager.getString(
					MetadataManager.ID.METADATA_ID_ANDROID_ID);
			
			if(androidId == null) {
				return null;
			}
			
			long currentTimeMillis = System.currentTimeMillis();
			
			// Example: id 0xab12 at 5000123 ms gives ab12_5000123; Locale.US keeps the digits
			// ASCII.
			return String.format(
					Locale.US,
					"%s_%d",
					androidId.substring(2),
					currentTimeMillis);
		} catch (Exception e) {
			return null;
		}
	}
	
	/* threatPermission 전송 시 사용할 Header를 생성하는 메소드 */
	private byte[] makeThreatPermissionHeader(byte[] wrappingKey) {

		// Keys 0 to 6 let the copy loop below read the entries in index order: total length,
		// version, product code, key length, key, name length, name.
		HashMap<Integer, byte[]> headerData = new HashMap<Integer, byte[]>();
		
		/* 1. Buffer에 format version 담기 */		
		byte[] version = SDKUtils.intToByteArray(HEADER_VERSION);
		headerData.put(1, version);
		
		/* 2. Buffer에 product code 담기 */
		byte[] productCode = SDKUtils.intToByteArray(PRODUCT_CODE);
		headerData.put(2, productCode);
		
		/* 3. Buffer에 wrapping key Data length 담기 */
		byte[] wrappingKeyLength = SDKUtils.intToByteArray(wrappingKey.length);
		headerData.put(3, wrappingKeyLength);
		
		/* 4. Buffer에 wrapping key Data 담기 */
		headerData.put(4, wrappingKey);
		
		/* 5. Buffer에 local file name data length 생성 */
		String localFileName = makeThreatPermissionFileName();
		if(localFileName == null) {
			return null;
		}
		
		byte[] localFileNameLength = SDKUtils.intToByteArray(localFileName.length());
		headerData.put(5, localFileNameLength);
		
		/* 6. Buffer에 localFileName 담기 */
		byte[] localFileNameData = localFileName.getBytes();
		headerData.put(6, localFileNameData);			
				
		/* 7. Total Header length 만들기*/
		int totalHeaderSize = version.length + productCode.length + wrappingKeyLength.length + wrappingKey.length 
														+ localFileNameLength.length + localFileNameData.length + (Integer.SIZE / Byte.SIZE);					
												
		byte totalHeaderLength[] = SDKUtils.intToByteArray(totalHeaderSize);										
		headerData.put(0, totalHeaderLength);
				
		if(headerData.size() != HEADER_ENTRY) {
			return null;
		}
		
		byte[] makedHeader = new byte[totalHeaderSize];
		
		byte[] headerBuf;
		int beginHeader = 0;
		
		/* 8. header에 값 담기 */
		for(int i = 0; i < headerData.size(); i++) {
			headerBuf = headerData.get(i);			
			
			System.arraycopy(headerBuf, 0, makedHeader, beginHeader, headerBuf.length);
			// Each entry starts where the previous one ended, so the entries are packed with no
			// separators.
			beginHeader += headerBuf.length;
		}		
		
		return makedHeader;
	}
	
	/**
	 * Also returns 0 when openConnection yields null. The server reply is only logged, so any
	 * reply that can be read without an exception counts as success.
	 */
	private int sendRequest(final String threatPermission) {
		SDKLogger.normalLog(TAG, "threatPermission sendRequest function start.");
				
		HttpsURLConnection conn = null;
		
		try {
			/* clientData 생성 */			
			String clientData = makeThreatPermissionClientData(threatPermission);
			
			if(clientData == null) {
				
				SDKLogger.normalLog(TAG, "Threat Permission Header data generation failed");
				return -1;
			}
			
			SDKLogger.normalLog(TAG, "Threat Permission data generation success");
			
			/* threatPermission 서버 전송 HTTP Connection 생성 */			
			conn = (HttpsURLConnection) (new URL(SERVER_URL).openConnection());
			
			/* HttpsURLConnection 생성시 failed 핸들링 */
			if(conn != null) {
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				conn.setConnectTimeout(CONN_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");				
						
				// Reading the response completes the exchange, so the body has to be fully written
				// first.
				SDKUtils.writeStream(conn, 
									SDKUtils.buildRequest(CLIENT_DATA_KEY, clientData));
				
				// 서버 응답 로그
				String response = SDKUtils.readStream(conn);
				
				SDKLogger.normalLog(TAG, "server apply message: " + response);				
			}
		} catch (Throwable e) {				
			e.printStackTrace();
			SDKLogger.normalLog(TAG, "Threat Permission send request failed");

			return -1;
		}
		
		return 0;
	}
	
	/**
	 * A new single-thread executor is created for each call; shutdownNow in finally interrupts the
	 * task if it is still running after a timeout or failure.
	 */
	int sendThreatPermissionInfo(final String threatPermission) {
		int result = 0;
		ExecutorService executor = Executors.newSingleThreadExecutor();
		
		try {		
			future = executor.submit(new Callable<Integer>() {
								
				/* Execution Thread*/
				public Integer call() {	
					int ret = 0;
					
					/* Fake command 추가 */
					SDKCommandManager.CommandInfo commandInfo = SDKCommandManager.createStaticCommand(45,
							AntiVirus.getCommandHistoryPath(context));
															
					ret = sendRequest(threatPermission);
					
					// 등록된 fake command 삭제
					SDKCommandManager.destroyStaticCommand(commandInfo);
					
					return ret;
				}
			});		
					
			 // Blocks the caller for at most REQUEST_TIMEOUT; a timeout, an interruption or an
			 // exception in the task all end as -1.
			 result = (Integer) future.get(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			
			result = -1;
		} finally {
			future = null;
			executor.shutdownNow();
		}
		
		return result;
	}

}
