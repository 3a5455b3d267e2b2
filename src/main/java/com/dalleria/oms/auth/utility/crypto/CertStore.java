/*
 * A client session that talks to a server through framed messages on a SocketClient and stores the
 * certificate it receives. connect creates the socket on first use and runs the status exchange,
 * so it must come before any frame is read or written. Every frame has a three-byte header (a
 * phase byte and a big-endian body length) followed by the body. fetchCertificate sends a
 * key-exchange request and returns the decrypted name from the reply. importCertificate reads the
 * server's data, answers it, verifies the result and then writes the token and session key to a
 * per-issuer folder on external storage. The closeOnFail flag decides whether a failure closes the
 * socket.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class CertStore extends SecureSession2
{
    private final static String TAG = "";

    private Context appContext;
    private boolean connected;
    private SocketClient socket;
    /**
     * Last status from exchange or importCertificate; connect checks it for a retry and
     * importCertificate returns it.
     */
    private int resultCode;
    private String host;
    private int port;
    private String contextName;
    /**
     * Set only through setReady, which importCertificate calls with true, and read back by
     * paddedDeviceId.
     */
    private boolean ready;
    private int timeoutMs;
    /**
     * Set to true when connect creates the socket. Error handlers close the channel only while it
     * is true, and fetchCertificate clears it before closing.
     */
    private boolean closeOnFail;

    public CertStore(String host, int port, String context, int timeoutMs, Context ctx)
    {
        super(ctx);
        this.appContext = ctx;
        this.host = host;
        this.port = port;
        this.contextName = context;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Returns the ready flag and nothing else.
     */
    public boolean paddedDeviceId()
    {
        return this.ready;
    }

    public void setCloseOnFail(boolean flag)
    {
        this.closeOnFail = flag;
    }

    /** Reads one frame: a type byte, a two-byte big-endian length and the body. */
    private byte[] readFrame() throws Exception
    {
        byte[] DC = new byte[3];
        socket.readFully(DC);
        // The phase byte is ignored and the next two bytes give the body length. For example, 0x20
        // 0x00 gives 32*256 = 8192, the largest length accepted, while 0x20 0x01 gives 8193 and
        // throws.
        int pos = (DC[1] & 255) * 256 + (DC[2] & 255);
        if (pos > 8192 || pos < 0)
        {
            throw new Exception(Base64Codec.decodeString("") + pos);
        }
        byte[] RC = new byte[pos];
        socket.readFully(RC);
        return RC;
    }

    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    /**
     * Sends the finalizeSession output as a phase-1 frame and returns the status parsed from the
     * single reply frame.
     */
    public int exchange() throws Exception
    {
        byte[] sendData = finalizeSession();
        writeFrame(sendData, 1);
        byte[] recvData = readFrame();
        return parseStatus(recvData);
    }

    public void connect() throws Exception
    {
        // The socket is built once and then reused, and building it also turns on closeOnFail.
        if(socket == null)
        {
            socket = new SocketClient(host, port, contextName, timeoutMs );
            setCloseOnFail(true);
        }
        if (!connected)
        {
            resultCode = exchange();
            // A status of -100 gets exactly one more exchange, and its status is not checked
            // again.
            if(resultCode == -100 ) {
                resultCode = exchange();
            }
            else if (resultCode > 0) {
                connected = true;
            }
        }
        // Any path through connect that does not throw leaves connected true.
        connected = true;
    }

    public CertStore(String user, String host, int port, String context, int timeoutMs, Context ctx)
    {
        super(user, ctx);
        this.appContext = ctx;
        this.host = host;
        this.port = port;
        this.contextName = context;
        this.timeoutMs = timeoutMs;
    }

    private void writeFrame(byte[] data, int phase) throws IOException
    {
        // The length is split high byte first. For example, a 300-byte body gives a header of
        // phase, 0x01, 0x2C.
        byte[] wire = new byte[3 + data.length];
        wire[0] = (byte) phase;
        wire[1] = (byte) ((data.length >>> 8) & 255);
        wire[2] = (byte) (data.length & 255);
        System.arraycopy(data, 0, wire, 3, data.length);
        socket.writeRaw(wire);
    }

    public String fetchCertificate() throws CryptoException
    {
        DebugLog.logError(CertStore.TAG, CryptoException2.decodeString(""));
        byte[] sendData;
        // Runs only when the external storage state equals the decoded value, otherwise it throws
        // CryptoException. Every failure inside the try returns null instead.
        if ( Environment.getExternalStorageState().equals(Base64Codec.decodeString(""))) {
            DebugLog.logError(CertStore.TAG, Base64Codec.decodeString(""));
            try {
                DebugLog.logInfo(CryptoException2.decodeString(""));
                connect();
                DebugLog.logInfo(Base64Codec.decodeString(""));
                sendData = buildKeyExchangeRequest();
                writeFrame(sendData, 101);
                DebugLog.logInfo(CryptoException2.decodeString(""));

                byte[] recvData = readFrame();

                byte[] valueData = decryptPayload(recvData);
                // The decrypted reply is read as text in the platform default charset.
                String certName = new String(valueData);
                DebugLog.logInfo(Base64Codec.decodeString("") + certName);
                connected = true;

                DebugLog.logInfo(CryptoException2.decodeString(""));
                byte[] namePacket = encodeHeader();
                // The phase-103 frame is sent without waiting for a reply.
                writeFrame(namePacket, 103);

                DebugLog.logInfo(Base64Codec.decodeString(""));
                return certName;
            }
            catch (IOException e) {
                if(closeOnFail)
                {
                    closeOnFail = false;
                    closeChannel();
                }
                return null;
            }
            catch (CryptoException e1) {
                if(closeOnFail)
                {
                    closeOnFail = false;
                    closeChannel();
                }
                return null;
            }
            catch (Exception ioex) {
                if (closeOnFail) {
                    closeOnFail = false;
                    closeChannel();
                }
                return null;
            }
        }
        else {
            throw new CryptoException(CryptoException2.decodeString(""));
        }

    }

    /**
     * Returns -207 if connect fails. Returns -208 if saving fails or if an IOException occurs
     * while closeOnFail is set, -209 for an IOException otherwise, and -210 for any other
     * exception. Otherwise it returns the verifyResponse status.
     */
    public int importCertificate()
	{
		try {
            connect();
		} catch (Exception ioex) {
			return -207;
		}

		try {
    		setReady(true);
			// The server speaks first here, so a frame is read before anything is sent.
			byte[] plainData = readFrame();

			processHandshakeResponse(plainData);

			byte[] encData = encodeHeaderOnly();

			writeFrame(encData, 105);

			plainData = readFrame();

			resultCode = verifyResponse(plainData);

			// Saving runs whatever value verifyResponse returned.
			boolean avail = saveToStorage();
            if(!avail) {
                return -208;
            }

            return resultCode;
		} catch (IOException ioex) {
    		if( closeOnFail ) {
    			resultCode = -208;
    		}
    		else {
    			resultCode = -209;
    		}
		}  catch (Exception ioex) {
			resultCode = -210;
		}
		finally
		{
    		// The finally block also runs after the successful returns, so the channel is closed
    		// on success as well whenever closeOnFail is set.
    		if( closeOnFail ) {
    			closeChannel();
    		}
		}
    	return resultCode;
	}

    /**
     * Builds a CryptoValue from the token and picks a folder from the digest text of its content
     * info. Known issuer names map to fixed folders, and any other name is checked and created. A
     * subfolder named by getFormatted then receives the token and session key files, after which
     * both arrays are zeroed and nulled. Any exception returns false.
     */
    private boolean saveToStorage() {
        String certDirName = null;
        try {
            CryptoValue certInfo = new CryptoValue( token);
            DebugLog.logInfo(CryptoException2.decodeString(""));
            String org = new String(certInfo.contentInfo.getDigest());
            DebugLog.logInfo(Base64Codec.decodeString(""));

            if(org.equals("yessign"))
            {
                certDirName = "/sdcard/NPKI/yessign/USER";
            }
            else if(org.equals("SignKorea"))
            {
                certDirName = "/sdcard/NPKI/SignKorea/USER";
            }
            else if(org.equals("KICA"))
            {
                certDirName = "/sdcard/NPKI/KICA/USER";
            }
            else if(org.equals("CrossCert"))
            {
                certDirName = "/sdcard/NPKI/CrossCert/USER";
            }
            else if(org.equals("TradeSign"))
            {
                certDirName = "/sdcard/NPKI/TradeSign/USER";
            }
            else if(org.equals(""))
            {
                certDirName = "/sdcard/NPKI/NCASign/USER";
            }
            else
            {
                // The issuer name becomes a path segment, so names such as ".." or "a/b" are
                // refused with false.
                if (!isPlainName(org)) {
                    return false;
                }
                certDirName = CryptoException2.decodeString("") + org + Base64Codec.decodeString("") + "USER";
                File stgPath = new File( CryptoException2.decodeString("") + org);
                if(!stgPath.exists()) {
                    stgPath.mkdir();
                }
                File userPath = new File( certDirName );
                if(!userPath.exists()) {
                    userPath.mkdir();
                }
            }

            DebugLog.logInfo(Base64Codec.decodeString(""));

            NpkiCertLoader.ensureDirectories();
            DebugLog.logInfo(CryptoException2.decodeString(""));

            // The formatted value also becomes a folder name, so it gets the same single-segment
            // check.
            if (!isPlainName(String.valueOf(certInfo.getFormatted()))) {
                return false;
            }
            String certDir = certDirName + Base64Codec.decodeString("")+certInfo.getFormatted();
            File userPath = new File( certDir );
            userPath.mkdir();

            DebugLog.logInfo(CryptoException2.decodeString("")+certDir+Base64Codec.decodeString(""));

            DebugLog.logBytes("cert",token);

            Base64Codec.writeFile(certDir + Base64Codec.decodeString(""), this.token, false);
            Base64Codec.writeFile(certDir + CryptoException2.decodeString(""), this.sessionKey, false);

            // wipe the written material from memory
            int lenToken = this.token.length;
            for(int i =0;i<lenToken;i++) {
                this.token[i] =0;
            }
            DebugLog.logInfo(Base64Codec.decodeString(""));
            DebugLog.logBytes("cert",token);
            this.token = null;

            int lenSessionKey = this.sessionKey.length;
            for(int i =0;i<lenSessionKey;i++) {
                this.sessionKey[i] =0;
            }
            DebugLog.logInfo(CryptoException2.decodeString(""));
            DebugLog.logBytes(Base64Codec.decodeString(""),sessionKey);
            this.sessionKey = null;
            DebugLog.logInfo(CryptoException2.decodeString(""));
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns false for ".", "..", or any name containing a slash, backslash or NUL. For example,
     * "abc" gives true and "x\y" gives false.
     */
    private static boolean isPlainName(String name) {
        return !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

	/**
	 * Only CryptoException2 from close is printed and swallowed; any other exception propagates to
	 * the caller.
	 */
	public void closeChannel()
	{
	    try {
	    	socket.close();
	    }
	    catch (CryptoException2 e)
	    {
	        e.printStackTrace();
		}
	}
}
