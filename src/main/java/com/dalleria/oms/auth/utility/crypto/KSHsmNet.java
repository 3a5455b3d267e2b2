/*
 * A client for a key-storage server reached over a socket, which it drives with framed request and
 * reply packets. Each packet is a one-byte request code, a two-byte big-endian length and a body;
 * sendPacket writes that frame and readPacket returns the reply body. Most public operations first
 * go through ensureSession, which opens the connection on first use and runs the handshake, and
 * close resets that state. Request builders, reply parsers and the keyType, mode, key and
 * signature fields are inherited from SecureSession, so fetchOutput must run before getOutput,
 * getStatusCode or getLastCode have anything to report. Public int methods mostly turn exceptions
 * into codes: -101 for IOException and -1 otherwise.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.utility.Base64URLHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class KSHsmNet extends SecureSession implements Parcelable {

	private static final String EMPTY_E = "";
	private static final String EMPTY_M = "";
	
	/**
	 * Static reference to the most recently constructed instance; each constructor overwrites it.
	 */
	static KSHsmNet instance;
	
	private String address = null;
	private int port;
	
	/**
	 * Created lazily by ensureSession or queryStatus and set back to null by close.
	 */
	private SocketClient connection = null;
	private String keyName;
	public boolean ready;
	private ValidityInfo session;
	
	/**
	 * Becomes true once ensureSession has run its handshakes; close clears it, so the next session
	 * call reconnects and handshakes again.
	 */
	private boolean initialized;

	/**
	 * Stores the server endpoint only; no socket is opened until a call needs one.
	 */
	public KSHsmNet( String address, int port, Context ctx ) {
		super( ctx );
		this.address = address;
		this.port = port;
		
		initialized = false;
		instance = this;
	}
	
	/**
	 * Same as the other constructor, but also passes path to SecureSession.
	 */
	public KSHsmNet( String address, int port, String path, Context ctx ) {
		super( path, ctx );
		this.address = address;
		this.port = port;
		
		initialized = false;
		instance = this;
	}

	// 세션을 초기화하고 현재 유효하지 않은 인증서 수를 센다.
	public int countPending() {
		// A non-zero value from initialize (-1 or -200) is returned as is, so a non-negative
		// result is always a count: with three matching certificates of which one is not valid
		// now, the result is 1. CryptoException maps to -1, IOException to -101 and any other
		// exception to -1.
		try {
			int result = 0;
			
			if ( ( result = initialize() ) != 0 ) {
				return result;
			}
			Vector<ValidityInfo> certs = NpkiCertLoader.listMatchingCertificates( this );
			
			int count = 0;
			for ( int i = 0; i < certs.size(); i++ ) {
				if ( !certs.elementAt( i ).isValidNow() )
					count++;
			}
			
			if ( result != 0 )
				return result;
			
			return count;
		} catch ( CryptoException e ) {
			DebugLog.logInfo( e.toString() );
			return -1;
		} catch ( IOException e ) {
			DebugLog.logInfo( e.toString() );
			return -101;
		} catch ( Exception e ) {
			DebugLog.logInfo( e.toString() );
			return -1;
		}
	}
	
	// handshake 작업
	private int performHandshake() throws CryptoException, IOException {
		// A null from takeCodecOutput gives -101 without any traffic; otherwise the bytes go out
		// with code 1 and the reply is handed to importKeys, whose result is returned.
		int result = 0;
		
		byte[] packet = takeCodecOutput();
		
		if ( packet == null ) {
			return -101;
		}
		
		sendPacket( packet, 1 );
		
		byte[] handshakeResponse = readPacket();
		result = importKeys( handshakeResponse );
		
		return result;
	}

	/**
	 * Clears the connection and the initialized flag together so a later call starts a fresh
	 * handshake; if connection is already null, the exception is only logged and initialized keeps
	 * its value.
	 */
	public void close() {
		
		try {
			connection.close();
			connection = null;
			
			initialized = false;
		} catch ( Exception e ) {
			DebugLog.logInfo( Base64URLHelper.unscramble( "" ) );
		}
		
	}
	
	/**
	 * Needs an established session; the bytes from wrapRequest go out with code 230 and the reply
	 * comes back through applyCodec. Exceptions propagate instead of becoming codes.
	 */
	public byte[] decryptPayload(byte[] encryptedPayload)
			throws CryptoException, CryptoException2, IOException {

		ensureSession();

		DebugLog
				.logInfo(AuthenticateIn
						.unscramble(""));

		byte[] requestPacket = wrapRequest(encryptedPayload);

		sendPacket(requestPacket, 230);

		DebugLog.logInfo(Base64URLHelper.unscramble(""));

		byte[] serverResponse = readPacket();
		byte[] decodedPayload = applyCodec(serverResponse);

		DebugLog.logInfo(AuthenticateIn
				.unscramble(""));
		return decodedPayload;
	}
	
	// 응답을 검증하고 키 파일을 저장한다.
	public int persist() throws CryptoException, IOException {
		// Sends the buildHandshakeRequest bytes with code 102, verifies the reply and then stores
		// the key files; the files are written even when verifyResponse returns non-zero, and a
		// failed save replaces the result with -100.
		int result = 0;
		
		sendPacket( buildHandshakeRequest(), 102 );
		
		byte[] r = readPacket();
		DebugLog.logBytes( Base64URLHelper.unscramble( "" ), r );
		result = verifyResponse( r );
		
		if ( !saveKeyFiles() )
			result = -100;
		
		return result;
	}

	/**
	 * Skips ensureSession, so no handshake runs here: it opens the connection if needed, sends
	 * code 2 and returns byte 2 of the reply body, which therefore must be at least three bytes
	 * long.
	 */
	public byte queryStatus() throws CryptoException2, IOException {
		if ( connection == null ) {
			connection = new SocketClient( address, port );
		} else {
			DebugLog.logInfo( Base64URLHelper.unscramble( "" ) );
		}
		
		byte[] packet = buildPaddedHeader();
		DebugLog.logBytes( AuthenticateIn.unscramble( "" ), packet );
		sendPacket( packet, 2 );
		
		byte[] ret = readPacket();
		DebugLog.logBytes( Base64URLHelper.unscramble( "" ), ret );
		
		return ret[2];
	}
	
	// 인증서 번호를 검증하고 현재 유효하지 않은 인증서 수를 센다.
	public int checkCertificate( String certNo ) {
		// validate's -50x codes come back unchanged; only on 0 are the matching certificates
		// counted, with the same exception mapping as countPending.
		int result = 0;
		
		try {
			result = validate( certNo );
			
			DebugLog.logInfo( new StringBuilder().insert(0, Base64URLHelper.unscramble( "" ) ).append( result ).append( AuthenticateIn.unscramble( "" ) ).toString() );
			
			if ( result != 0 ) {
				DebugLog.logInfo( new StringBuilder().insert(0, Base64URLHelper.unscramble( "" ) ).append( result ).append( AuthenticateIn.unscramble( "" ) ).toString() );
				return result;
			}
			
			Vector<ValidityInfo> certs = NpkiCertLoader.listMatchingCertificates( this );
			
			int count = 0;
			for ( int i = 0; i < certs.size(); i++ ) {
				if ( !certs.elementAt( i ).isValidNow() )
					count++;
			}
			
			if ( result != 0 )
				return result;
			
			return count;
		} catch ( CryptoException e ) {
			DebugLog.logInfo( e.toString() );
			return -1;
		} catch ( IOException e ) {
			DebugLog.logInfo( e.toString() );
			return -101;
		} catch ( Exception e ) {
			DebugLog.logInfo( e.toString() );
			return -1;
		}
	}
	
	// 비밀번호를 확인하고 서명 요청을 보낸다.
	public int sign(String userName, byte[] pass) {
		// PasswordValidator.checkSecretFile runs before any traffic, and a non-zero result returns
		// at once. keyType 1 sends the auth request with code 105 straight away; other key types
		// first send buildUserRequest with code 12 and feed the reply to readServerHello. pass is
		// zeroed only after buildAuthRequest has used it, so returns before that point leave the
		// caller's array unchanged.
		int result = 0;
		PasswordValidator p = new PasswordValidator();

		if (super.keyType == 1) {
			try {
				result = p.checkSecretFile(userName, pass);
				DebugLog
						.logError(
								(Base64URLHelper.unscramble("")),
								new StringBuilder()
										.insert(0,
												AuthenticateIn
														.unscramble(""))
										.append(result).toString());

				if (result != 0)
					return result;

				// keyName is recorded only on the keyType 1 path, before the request is built.
				this.keyName = userName;
				byte[] requestPacket = buildAuthRequest(userName, pass);

				for (int i = 0; i < pass.length; i++) {
					pass[i] = 0;
				}

				if (requestPacket == null) {
					DebugLog
							.logError(
									Base64URLHelper
											.unscramble(""),
									new StringBuilder()
											.insert(0,
													AuthenticateIn
															.unscramble(""))
											.append(super.errorCode).toString());
					// A null request means buildAuthRequest failed, and the caller receives the
					// code it left in errorCode.
					return super.errorCode;
				}

				sendPacket(requestPacket, 105);
				byte[] responsePacket = readPacket();
				result = checkResultCode(responsePacket);
				DebugLog
						.logError(
								(Base64URLHelper.unscramble("")),
								new StringBuilder()
										.insert(0,
												AuthenticateIn
														.unscramble(""))
										.append(result).toString());
			} catch (CryptoException e) {
				DebugLog.logInfo(e.toString());
				return -1;
			} catch (IOException e) {
				DebugLog.logInfo(e.toString());
				return -101;
			} catch (Exception e) {
				DebugLog.logInfo(e.toString());
				return -1;
			}
		}
		else {
			try {
				result = p.checkSecretFile(userName, pass);
				DebugLog
						.logError(
								(Base64URLHelper.unscramble("")),
								new StringBuilder()
										.insert(0,
												AuthenticateIn
														.unscramble(""))
										.append(result).toString());
				
				if ( result != 0 )
					return result;
				
				byte[] hello = buildUserRequest( userName );
				sendPacket( hello, 12 );
				
				byte[] helloResult = readPacket();
				readServerHello( helloResult );
				
				byte[] reqPacket = buildAuthRequest( userName, pass );
				
				// 비밀번호를 memset 한다.
				for ( int i = 0; i < pass.length; i++ ) {
					pass[i] = 0;
				}
				
				sendPacket( reqPacket, 105 );
				byte[] signResult = readPacket();
				result = checkResultCode( signResult );
			} catch ( CryptoException e ) {
				DebugLog.logInfo( e.toString() );
				return -1;
			} catch ( IOException e ) {
				DebugLog.logInfo( e.toString() );
				return -101;
			} catch ( Exception e ) {
				DebugLog.logInfo( e.toString() );
				return -1;
			}
		}
		
		
		if ( result == 0 ) {
			return 0;
		} else {
			DebugLog.logError( Base64URLHelper.unscramble( "" ), new StringBuilder().insert(0, AuthenticateIn.unscramble( "" ) ).append( result ).toString() );
			return result;
		}
	}
	
	/**
	 * Decodes signature with the platform default charset.
	 */
	public String getResult() {
		return new String( this.signature );
	}
	
	/**
	 * Returns the pages array itself, not a copy, so callers see later changes to it.
	 */
	public byte [][] getBuffers() {
		return this.pages;
	}

	public ValidityInfo getSession() {
		return session;
	}
	
	/**
	 * Sends the buildSecureRequest bytes with code 102 and returns checkEmpty's verdict on the
	 * reply, or -1 or -101 on exceptions.
	 */
	public int getRemaining() {
		try {
			byte[] request = buildSecureRequest();
			sendPacket( request, 102 );

			byte[] response = readPacket();
			return checkEmpty(response);

		} catch (CryptoException e) {
			DebugLog.logInfo(e.toString());
			return -1;
		} catch (IOException e) {
			DebugLog.logInfo(e.toString());
			return -101;
		} catch (Exception e) {
			DebugLog.logInfo(e.toString());
			return -1;
		}
	}
	
	public String getKeyName() {
		return keyName;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	// 결과를 서버에 요청해서 받아온 뒤 문자열로 만든다.
	public String fetchOutput() throws IOException {
		// For keyType 1, code 103 is sent, parseResult sets mode, and mode picks the text: -1, 1
		// and 2 give the first public key; 3, 4, 19 and 20 give the signature; 17 and 18 give each
		// of the publicKeyCount keys followed by a newline; any other mode gives an empty string.
		// For keyType 2, code 10 is sent and the challenge returned; any other keyType returns
		// null.
		StringBuffer buf = new StringBuffer();

		if (super.keyType == 1) {
			byte[] request = buildResultRequest();
			DebugLog.logError("", new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(request).toString());
			sendPacket(request, 103);

			byte[] response = readPacket();
			DebugLog.logError("", new StringBuilder().insert(0, Base64URLHelper.unscramble("")).append(response).toString());
			parseResult(response);
			DebugLog.logError("", new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(this.mode).toString());

			switch (mode) {
			case -1:
			case 1:
			case 2:
				buf.append(new String(super.publicKeys[0]));
				DebugLog.logError("", new StringBuilder().insert(0, Base64URLHelper.unscramble("")).append(super.publicKeys).toString());
				DebugLog.logError("", new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(buf).toString());
				break;
			case 3:
			case 4:
			case 19:
			case 20:
				buf.append(new String(this.signature, Base64URLHelper.unscramble("")));
				DebugLog.logError("", new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(signature).toString());
				DebugLog.logError("", new StringBuilder().insert(0, Base64URLHelper.unscramble("")).append(buf).toString());
				break;
			case 17:
			case 18:
				for (int i = 0; i < super.publicKeyCount; i++) {
					buf.append(new StringBuilder().insert(0, new String(super.publicKeys[i], AuthenticateIn.unscramble(""))).append('\n').toString());
				}
				DebugLog.logError("", new StringBuilder().insert(0, Base64URLHelper.unscramble("")).append(super.publicKeys).toString());
				DebugLog.logError("", new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(buf).toString());
				break;
			default:
				break;
			}
			return buf.toString();
		}
		if (super.keyType == 2) {
			sendPacket(buildInputRequest(), 10);
			parseInputResponse(readPacket());
			return new String(this.challenge);
		}
		return null;
	}
	
	/**
	 * Rebuilds the text from what the last fetchOutput stored, without network traffic. Unlike
	 * fetchOutput, modes 1 and 17 return null here, and a charset failure is logged and leaves
	 * that part out.
	 */
	public String getOutput() {
		StringBuffer buf = new StringBuffer();

		DebugLog.logError("", new StringBuilder().insert(0, Base64URLHelper.unscramble("")).append(this.mode).toString());
	
		if (super.keyType == 1) {
			switch (mode) {
			case 1:
			case 17:
				return null;
			case 18:
			{
				for (int i = 0; i < super.publicKeyCount; i++) {
					try {
						buf.append(new StringBuilder().insert(0, new String(super.publicKeys[i], AuthenticateIn.unscramble(""))).append('\n').toString());
					} catch (UnsupportedEncodingException e) {
						OnePassLogger.e( "", Base64URLHelper.unscramble( "" ), e.getMessage() );
					}
				}
			}
				break;
			case -1:
			case 2:
			{
				try {
					buf.append(new String(super.publicKeys[0], AuthenticateIn.unscramble("")));
				} catch (UnsupportedEncodingException e) {
					OnePassLogger.e( "", Base64URLHelper.unscramble( "" ), e.getMessage() );
				}
				DebugLog.logError("", new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(buf).toString());
			}
				break;
			case 3:
			case 4:
			case 19:
			case 20:
			{
				try {
					buf.append(new String( this.signature, Base64URLHelper.unscramble("" ) ));
					DebugLog.logError("", new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(buf).toString());
				} catch (UnsupportedEncodingException e) {
					OnePassLogger.e( "", Base64URLHelper.unscramble( "" ), e.getMessage() );
				}

			}
				break;
			default:
				break;
			}
			
			DebugLog.logError("", new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(buf.toString()).toString());
			return buf.toString();
		} else if (super.keyType == 2) {
			return new String(this.challenge);
		}

		return null;
	}
	
 	/**
 	 * Reports pageCount; the mode set by parseResult comes from getLastCode instead.
 	 */
 	public int getStatusCode() {
		int out = pageCount;
		
		return out;
	}
 	
 	public int getLastCode() {
		int out = mode;
 		DebugLog.logInfo(new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(this.mode).toString());
		return out;
	}
	
	/********************************************************************************
	 * Util Methods
	 ********************************************************************************/

	private int initialize() throws CryptoException, CryptoException2,
			IOException {

		// After the session is ready, buildSimpleRequest goes out with code 101: a null request
		// gives -1, an empty reply gives -200, and otherwise parseHandshake reads the reply and 0
		// is returned.
		ensureSession();

		byte[] packet = buildSimpleRequest();

		DebugLog.logBytes(Base64URLHelper.unscramble(""),
				packet);

		if (packet == null) {
			return -1;
		}

		sendPacket(packet, 101);

		byte[] response = readPacket();

		DebugLog.logBytes(AuthenticateIn.unscramble(""),
				response);

		if (response.length == 0) {
			return -200;
		}

		parseHandshake(response);

		return 0;
	}

	/**
	 * Writes payload and sessionId as two files in a directory named from the CryptoValue parsed
	 * out of payload, then zeroes and nulls both fields. Any exception is logged and turns into
	 * false.
	 */
	private boolean saveKeyFiles() {
		try {

			CryptoValue rdn = new CryptoValue(payload);
			String basePath = new String(rdn.key.getBytes());

			String currDir = EMPTY_E;

			if (basePath.equals(EMPTY_E)) {
				currDir = EMPTY_E;
			} else if (basePath.equals(EMPTY_E)) {
				currDir = EMPTY_E;
			} else if (basePath.equals(EMPTY_E)) {
				currDir = EMPTY_E;
			} else if (basePath.equals(EMPTY_E)) {
				currDir = EMPTY_E;
			} else if (basePath.equals(EMPTY_E)) {
				currDir = EMPTY_E;
			} else if (basePath.equals(EMPTY_E)) {
				currDir = EMPTY_E;
			} else {
				// For a basePath outside the compared values, the target directory is built from
				// basePath, and both it and its parent are created if absent.
				currDir = new StringBuilder()
						.insert(0,
								AuthenticateIn.unscramble(""))
						.append(basePath)
						.append(Base64URLHelper.unscramble(""))
						.append(EMPTY_M).toString();

				File baseDir = new File(new StringBuilder().insert(0,
						AuthenticateIn.unscramble("")).append(
						basePath).toString());

				if (!baseDir.exists())
					baseDir.mkdir();

				File curretFile = new File(currDir);
				if (!curretFile.exists())
					curretFile.mkdir();
			}

			NpkiCertLoader.ensureDirectories();

			// rootPath is currDir, then a fixed string, then rdn.getFormatted(); mkdir failing on
			// an existing directory does not stop the save.
			String rootPath = new StringBuilder().insert(0, currDir).append(
					Base64URLHelper.unscramble(""))
					.append(rdn.getFormatted()).toString();

			File rootFile = new File(rootPath);
			rootFile.mkdir();

			DebugLog.logBytes("", payload);
			DebugLog
					.logBytes(AuthenticateIn.unscramble(""),
							sessionId);

			Base64Codec.writeFile(
					new StringBuilder().insert(0, rootPath).append(
							Base64URLHelper.unscramble(""))
							.toString(), payload, false);
			Base64Codec.writeFile(
					new StringBuilder().insert(0, rootPath).append(
							AuthenticateIn.unscramble(""))
							.toString(), sessionId, false);

			// payload 를 memset 한다.
			for (int i = 0, len = payload.length; i < len; i++) {
				payload[i] = 0;
			}
			DebugLog.logBytes("", payload);
			// Both buffers are wiped only after both files have been written; if either write
			// throws, the catch is reached first and the buffers stay as they were.
			payload = null;

			// 세션ID를 memset 한다.
			for (int i = 0, len = sessionId.length; i < len; i++) {
				sessionId[i] = 0;
			}
			DebugLog.logBytes(Base64URLHelper.unscramble(""),
					sessionId);
			sessionId = null;

			return true;
		} catch (Exception ex) {
			OnePassLogger.e("", AuthenticateIn.unscramble(
					""), ex.getMessage());
		}

		return false;
	}
	
	
	/**
	 * Only when initialized is false is the handshake performed, twice in a row. Both results only
	 * go to the log, and initialized becomes true either way, so later calls skip straight past.
	 */
	private void ensureSession() throws CryptoException, CryptoException2,
			IOException {

		if (connection == null) {
			connection = new SocketClient(address, port);
		} else {
			DebugLog.logInfo(Base64URLHelper.unscramble(""));
		}
		
		if (!initialized) {
			DebugLog.logInfo( AuthenticateIn.unscramble( "" ) );
			int result = performHandshake();
			DebugLog.logInfo( new StringBuilder().insert(0, Base64URLHelper.unscramble( "" ) ).append( result ).toString() );
			
			// handshake 를 한 번 더 수행한다.
			DebugLog.logInfo( AuthenticateIn.unscramble( "" ) );
			result = performHandshake();
			DebugLog.logInfo( new StringBuilder().insert(0, Base64URLHelper.unscramble( "" ) ).append( result ).toString() );
			
		} else {
			DebugLog.logInfo( Base64URLHelper.unscramble( "" ) );
		}

		initialized = true;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Header byte 0 is the reply code and is not returned; bytes 1 and 2 are a big-endian body
	 * length, so 0x01 0x2C gives 300. A length above 8192 raises an Exception. Each Throwable
	 * leaves through sneakyThrow unwrapped, so an IOException reaches the callers' IOException
	 * handlers, which give -101, and the size error reaches their generic handlers, which give -1.
	 */
	private byte[] readPacket() {
		try {
			byte[] header = new byte[3];
	
			connection.readFully(header);
	
			// 0x0f 헤더의 패킷은 건너뛴다.
			if (PhoneInfo.operatorCode == 76) {
				while (header[0] == (byte) 0x0f) {
					connection.readFully(header);
				}
			}
	
			DebugLog.logBytes(Base64URLHelper.unscramble(""), header);
	
			int size = (int) (header[1] & 0x0ff) * 0x100
					+ (int) (header[2] & 0x0ff);
	
			// 일단 패킷 길이가 8K 이상이면 이상한 경우로 간주
			if (size < 0 || size > 8192)
				throw new Exception(new StringBuilder()
						.insert(0, AuthenticateIn.unscramble(""))
						.append(size).toString());
	
			byte[] response = new byte[size];
	
			connection.readFully(response);
	
			DebugLog.logBytes(Base64URLHelper.unscramble(""),
					response);
			DebugLog.logError("", new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(response).toString());
	
			return response;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * The frame is code, high length byte, low length byte, then the body; a 300-byte packet gets
	 * 0x01 0x2C. Only the low 16 bits of the length fit, so a body over 65535 bytes carries a
	 * wrapped length, and code is cut to one byte, so 230 is sent as 0xE6.
	 */
	private void sendPacket(byte[] packet, int code)
		throws IOException {
		
		byte []buf = new byte[packet.length + 3];
		
		
		buf[0] = (byte) code;
		buf[1] = (byte) (( packet.length >>> 8 ) & 0x0ff );
		buf[2] = (byte) (( packet.length       ) & 0x0ff );	
		
		System.arraycopy( packet, 0, buf, 3, packet.length );
		
		connection.writeRaw( buf );
		
	}
	
	/**
	 * The buildStringRequest bytes go out with code 111 and the reply goes to processResponse.
	 * Codes -501, -502, -504, -505, -506 and -507 pass through, and any other result maps to 0. A
	 * null request gives -1 and an empty reply gives -200.
	 */
	private int validate( final String key ) throws CryptoException, CryptoException2, IOException {
		
		ensureSession();
		
		byte[] request = buildStringRequest( key );
		DebugLog.logBytes( Base64URLHelper.unscramble( "" ), request );
		
		if ( request == null )
			return -1;
		
		sendPacket( request, 111 );
		
		byte[] ret = readPacket();
		DebugLog.logBytes( AuthenticateIn.unscramble( "" ), ret );
		
		if ( ret.length == 0 ) {
			return -200;
		}
		
		int result = processResponse( ret );
		
		switch ( result ) {
		case -507:
			return -507;
		case -506:
			return -506;
		case -505:
			return -505;
		case -504:
			return -504;
		case -502:
			return -502;
		case -501:
			return -501;
		}			
		
		return 0;
	}
	
	/**
	 * Writes nothing into the parcel, so an object rebuilt through CREATOR gets none of this state
	 * from it.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		
	}
	
	// 검사 예외를 선언 없이 그대로 다시 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so a checked exception is rethrown as is, neither wrapped nor
		// declared; the RuntimeException return type lets callers write throw sneakyThrow(...) so
		// the compiler sees that path end.
		throw (T) thrown;
	}
	
	public static final Parcelable.Creator<KSHsmNet> CREATOR
		= new KSHsmNetCreator();
}
