/*
 * File I/O helpers that turn failures into return values: reads return null, and writes and copies
 * return false, instead of throwing. Text is read line by line in a named charset and rejoined
 * with a separator obtained from another class, bytes are read and written whole, and copyFile
 * streams the data in 4096-byte chunks. Each method opens its own streams and closes them in a
 * finally block, ignoring errors from close.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.metadata.MetadataTOCJwt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileHelper {
	public static String readText(String file, String charset) {
		InputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		StringBuffer buf = new StringBuffer();

		try {
			fis = new FileInputStream(new File(file));
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so it also yields null.
			isr = new InputStreamReader(fis, charset);
			br = new BufferedReader(isr);
			String token = null;

			// readLine strips line terminators, so the decoded separator is appended after every
			// line, the last one included; an empty file gives "".
			while((token = br.readLine()) != null){
				buf.append(token);
				buf.append(MetadataTOCJwt.decodeString(""));
			}
		} catch(IOException e) {
			return null;
		} finally {
			// Closing the BufferedReader also closes the reader and file stream beneath it; the
			// isr close covers the case where br was never built.
			if (br != null) {
				try { br.close(); } catch(IOException e) {}
			}
			if (isr != null) {
				try { isr.close(); } catch(Exception e2) {}
			}
		}
		return buf.toString();
	}

	public static boolean writeText(String data, String file, String charset) {
		OutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;

		try {
			fos = new FileOutputStream(new File(file));
			osw = new OutputStreamWriter(fos, charset);
			bw = new BufferedWriter(osw);
			osw.write(data);
		} catch(IOException e) {
			return false;
		} finally {
			if (bw != null) {
				// Closing the BufferedWriter closes osw and the file stream beneath it, flushing
				// any characters the encoder still holds.
				try { bw.close(); } catch(IOException e) {}
			}
			if (osw != null) {
				try { osw.close(); } catch(Exception e2) {}
			}
		}
		return true;
	}

	public static byte[] readBytes(String file) {
		InputStream fis = null;
		byte[] buffer = null;
		int readSize = 0;

		try {
			File f = new File(file);
			fis = new FileInputStream(f);

			// The buffer is sized from the length the file reports before reading, narrowed to
			// int.
			buffer = new byte[(int) f.length()];
			readSize = fis.read(buffer);
		} catch(IOException e) {
			return null;
		} finally {
			if (fis != null) {
				try { fis.close(); } catch(IOException e) {}
			}
		}
		// An empty file gives a zero-length buffer, for which read returns 0 rather than -1, so
		// the result is an empty array, not null.
		if (readSize == -1) return null;
		return buffer;
	}

	public static boolean writeBytes(byte[] data, String file) {
		FileOutputStream fos = null;

		try {
			File f = new File(file);
			// Opening an existing file truncates it, so its old contents are replaced by data.
			fos = new FileOutputStream(f);
			fos.write(data);
		} catch(IOException e) {
			return false;
		} finally {
			if (fos != null) {
				try { fos.close(); } catch(IOException e) {}
			}
		}
		return true;
	}

	public static boolean copyFile(String srFile, String dtFile){
		InputStream in = null;
		OutputStream out = null;

		try { 
			File f1 = new File(srFile); 
			File f2 = new File(dtFile); 
			in = new FileInputStream(f1); 
			out = new FileOutputStream(f2); 

			byte[] buf = new byte[4096]; 
			int len; 
			// For a FileInputStream and a non-empty buffer, read returns -1 at end of file, which
			// ends the loop.
			while ((len = in.read(buf)) > 0){ 
				out.write(buf, 0, len); 
			} 
			// The finally block closes both streams again; closing an already closed file stream
			// has no effect.
			in.close(); 
			out.close(); 

			return true;
		}
		catch(FileNotFoundException ex){ 
			// Errors are printed to standard output, and control falls through to return false.
			System.out.println(ex); 
		} catch(IOException e){ 
			System.out.println(e); 
		} finally{
			if (in != null) {
				try { in.close(); } catch(Exception e) {}
			}
			if (out != null) {
				try { out.close(); } catch(Exception e) {}
			}
		}
		return false;
	}
	
	/**
	 * Uses the same backward pairwise XOR scheme as the other unscramblers, here with 0x57 for the
	 * last character of each pair and 0x23 for the one before it.
	 */
	public static String unscrambleFileText(String scrambled) {
		int end = scrambled.length();
		char[] chars = new char[end];
		for (int i = end - 1; i >= 0; --i) {
			char ch = scrambled.charAt(i);
			chars[i--] = (char) (ch ^ 0x57);
			if (i >= 0) {
				ch = scrambled.charAt(i);
				chars[i] = (char) (ch ^ 0x23);
			} else break;
		}
		return new String(chars);
	}
}
