/*
 * Sends and receives framed messages over a TCP socket. Each frame is a type byte, a two-byte
 * big-endian length and the payload. The four-argument constructor tries a primary server, falls
 * back to a second one and sets a five-minute read timeout; the two-argument constructor connects
 * to one server only. writeMessage builds frames and readMessage parses them, keeping the last
 * frame's type in responseType. close releases the streams and the socket.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.utility.RandomKeyGenerator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class SocketClient
{
  protected Socket socket = null;
  protected DataOutputStream output = null;
  protected DataInputStream input = null;
  private boolean connected = false;
  protected byte responseType;
  /**
   * 300000 ms is five minutes; the four-argument constructor passes the same value as a literal.
   */
  public static final int TIMEOUT_MS = 300000;

  public SocketClient(String serverMame, int port, String serverMame2, int port2)
    throws CryptoException2
  {
    try
    {
      InetAddress ip = InetAddress.getByName(serverMame);

      this.socket = new Socket(ip, port);
      this.output = new DataOutputStream(this.socket.getOutputStream());
      this.input = new DataInputStream(this.socket.getInputStream());
      // Set only on this path, so it stays false when the fallback server is used.
      this.connected = true;
    }
    catch (IOException e)
    {
    }
    DebugLog.logError("", 
      StringDecoder.decodeString("") + this.connected);
    // Fall back to the second server when the first one is unreachable
    if (!this.connected)
    {
      try
      {
        InetAddress ip = InetAddress.getByName(serverMame2);

        DebugLog.logError("", RandomKeyGenerator.unscramble(""));
        DebugLog.logError("", StringDecoder.decodeString("") + ip + 
          RandomKeyGenerator.unscramble("") + port2);
        this.socket = new Socket(ip, port2);
        DebugLog.logError("", StringDecoder.decodeString(""));

        this.output = new DataOutputStream(this.socket.getOutputStream());
        this.input = new DataInputStream(this.socket.getInputStream());
      }
      catch (IOException e)
      {
        throw new CryptoException2(RandomKeyGenerator.unscramble(""));
      }

    }

    try
    {
      // Applies to whichever socket connected; a failure here is only printed and the client is
      // still built.
      this.socket.setSoTimeout(300000);
    }
    catch (SocketException e) {
      e.printStackTrace();
    }
  }

  public SocketClient(String serverName, int port)
    throws CryptoException2
  {
    try
    {
      InetAddress ip = InetAddress.getByName(serverName);

      this.socket = new Socket(ip, port);
      this.output = new DataOutputStream(this.socket.getOutputStream());
      this.input = new DataInputStream(this.socket.getInputStream());
    } catch (IOException e) {
      throw new CryptoException2(RandomKeyGenerator.unscramble(""));
    }
  }

  public void writeMessage(byte[] data, byte dataType)
    throws CryptoException2
  {
    try
    {
      byte[] transmitData = new byte[data.length + 3];
      transmitData[0] = dataType;

      int datalen = data.length;

      // High byte first: a 300-byte payload gives 0x01 then 0x2C, so a payload must fit in 16
      // bits.
      transmitData[1] = ((byte)(datalen >> 8 & 0xFF));
      transmitData[2] = ((byte)(datalen & 0xFF));

      System.arraycopy(data, 0, transmitData, 3, data.length);

      // One write call sends the header and the payload together.
      this.output.write(transmitData);
    } catch (IOException e) {
      throw new CryptoException2(RandomKeyGenerator.unscramble(""));
    }
  }

  /**
   * No frame header is added; the bytes go out as given.
   */
  public void writeRaw(byte[] data)
    throws IOException
  {
    this.output.write(data);
  }

  /**
   * Reads until the buffer is full or the stream ends; I/O errors propagate unchecked.
   */
  public void readFully(byte[] data) {
    try
    {
      int bufLen = data.length;
      int offset = 0;
      while (bufLen > 0)
      {
        int ret = this.input.read(data, offset, bufLen);
        // On end of stream, the rest of the buffer is left as it was.
        if (ret == -1) {
          return;
        }

        bufLen -= ret;
        offset += ret;
      }
    }
    catch (Throwable t)
    {
      throw rethrowUnchecked(t);
    }
  }

  public byte[] readMessage()
    throws CryptoException2
  {
    try
    {
      byte[] header = new byte[3];
      this.input.readFully(header);

      this.responseType = header[0];

      int intRH = header[1] & 0xFF;
      int intLH = header[2] & 0xFF;
      // Both bytes are read unsigned, so 0x01 and 0x2C give 300 and the largest possible value is
      // 65535.
      int chunklen = intRH * 256 + intLH;
      if ((chunklen < 0) || (chunklen > 65536))
        throw new CryptoException2(RandomKeyGenerator.unscramble("") + chunklen);
      // An empty frame yields null rather than an empty array, though responseType has already
      // been updated.
      if (chunklen == 0) {
        return null;
      }
      byte[] chunklen_data = new byte[chunklen];
      // DataInputStream.readFully throws EOFException if the stream ends early, and the catch
      // below turns that into CryptoException2.
      this.input.readFully(chunklen_data);
      return chunklen_data;
    } catch (IOException e) {
      throw new CryptoException2(StringDecoder.decodeString(""));
    }
  }

  public void readInto(byte[] buffer) throws IOException {
    // Makes a single read call, which may fill only part of the buffer.
    this.input.read(buffer);
  }

  public void close()
    throws CryptoException2
  {
    try
    {
      if (this.input != null)
        this.input.close();
      if (this.output != null)
        this.output.close();
      if (this.socket != null)
        this.socket.close(); 
    }
    catch (IOException e) {
      throw new CryptoException2(StringDecoder.decodeString("") + e.getMessage());
    }
  }

  /**
   * T is inferred as RuntimeException at the call site, so a checked Throwable passes through
   * without a throws clause. The return type lets callers write throw, and the method never
   * returns normally.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
