/*
 * Copies, reads and writes files, either as raw bytes or as text in a named encoding, using
 * java.io streams. Each method reports failure through its return value, false or null, instead of
 * throwing, so callers must check it.
 */
package com.priretec.fido.util;

import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil {


	/**
	 * Copies in 4096-byte blocks until read returns -1 or 0, creating or truncating the
	 * destination. Any FileNotFoundException or other IOException is printed to standard output
	 * and returned as false.
	 */
	public static boolean copyFile(String inFile, String outFile) {
	  File src = null;
	  File dst = null;
	  FileInputStream in = null;
	  FileOutputStream out = null;
	  int c;
	
	  try {
	    src = new File(inFile);
	    dst = new File(outFile);
	      
	    in = new FileInputStream(src);
	    out = new FileOutputStream(dst);
	    byte[] buf = new byte[4096];
	    while (true) {
	      c = in.read(buf);
	      if (c<=0)
	        break;
	      out.write(buf,0,c);
	    }
	    in.close();
	    out.close();
	  } catch (FileNotFoundException e) {
	    System.out.println(e);
	    return false;
	  } catch (IOException e) {
	    System.out.println(e);
	    return false;
	  }
	  return true;
	}
	
	public static byte[] readFileBytes(String path) {
		FileInputStream fin = null;
		byte[] data = null;
		
		try {
			File file = new File(path);
			fin = new FileInputStream(file);
			// The buffer is sized from File.length cast to int and filled by one read call. For an
			// empty file, reading into a zero-length array returns 0, not -1, so the result is an
			// empty array rather than null.
			data = new byte[(int)file.length()];

			int len = fin.read(data);
	
			if (len==-1) {
				return null;
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (fin != null) {
				try {fin.close();} catch (IOException e) { /*ignore*/ }
			}
		}
		return data;
	}

	public static boolean writeFileBytes(byte[] data, String path) {
		FileOutputStream fout = null;
		
		try {
            File file = new File(path);
            // Creates or truncates the file. Only an exception from opening or writing gives
            // false; failures on close are ignored.
            fout = new FileOutputStream(file);
            fout.write(data);
        } catch (IOException e) {
        	return false;
        } finally {
            if(fout != null) {
            	try {fout.close();} catch (IOException e) { /*ignore*/ }
            }
        }

        return true;
	}

	public static String readFileText(String path, String encoding) {
        BufferedReader reader = null;
		
        try {
			File file = new File(path);
			FileInputStream fin = new FileInputStream(file);
			// An unsupported encoding name throws UnsupportedEncodingException, an IOException, so
			// the method returns null.
			InputStreamReader in = new InputStreamReader(fin, encoding);
			reader = new BufferedReader(in);
			
			StringBuffer sb = new StringBuffer();
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// readLine strips each line terminator, and the string from Sha1Digest.xorDecode
				// is appended after every line, the last one included.
				sb.append(line).append(Sha1Digest.xorDecode(""));
			}

			return sb.toString();
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {reader.close();} catch (IOException e) { /*ignore*/ }
			}
		}
	}

	public static boolean writeFileText(String contents, String path, String encoding) {
		BufferedWriter reader = null;
		
		try {
            File file = new File(path);
            FileOutputStream fout = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(fout, encoding);
            reader = new BufferedWriter(writer);
            // Text goes to the OutputStreamWriter directly. Closing the BufferedWriter in the
            // finally block flushes and closes that writer and the file stream.
            writer.write(contents);
        } catch (IOException e) {
        	return false;
        } finally {
        	if (reader != null) {
        		try {reader.close();} catch (IOException e) {/*ignore*/ }
        	}
        }
		
		return true;
	}

}
