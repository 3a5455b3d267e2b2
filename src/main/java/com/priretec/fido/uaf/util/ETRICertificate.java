/*
 * File and key utilities: generates an RSA key pair, reads a whole file into memory, writes a byte
 * array to a file, and unscrambles text. Failures are reported by return value, null for key
 * generation and reading and false for writing, and key and read errors are logged under
 * CLASS_NAME rather than thrown.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.client.asm.protocol.StatusCode;
import com.priretec.fido.uaf.protocol.AuthCriteria;
import com.dalleria.common.logger.OnePassLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class ETRICertificate {

	public static KeyPair generateRsaKeyPair() {
		SecureRandom random = null;
		KeyPairGenerator generator = null;
		try {
			// Both lookups share one catch, so if either the random source or the RSA generator is
			// unavailable the method logs and returns null, and callers must check for it.
			random = SecureRandom.getInstance("");
			generator = KeyPairGenerator.getInstance("RSA");
		} catch(NoSuchAlgorithmException ne) {
			OnePassLogger.d(CLASS_NAME, AuthCriteria.unmask(""), ne.getMessage());
			return null;
		}
		// The key modulus is 2048 bits, seeded from the SecureRandom obtained above.
		generator.initialize(2048, random);
		return generator.generateKeyPair();
	}

	public static byte[] readFile(String srcPath) {
		byte[] fileContent = null;

		FileInputStream fis;

		try {
			fis = new FileInputStream(srcPath);

			// Reads in 512-byte chunks into a growable buffer, so the file size need not be known
			// beforehand; the loop ends when read returns -1 at end of file.
			ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int reads;

			while((reads = fis.read(buffer)) != -1) {
				dataBuffer.write(buffer, 0, reads);
			}

			fis.close();

			fileContent = dataBuffer.toByteArray();

		} catch(FileNotFoundException fe) {
			OnePassLogger.d(CLASS_NAME, AuthCriteria.unmask(""), fe.getMessage());
			return null;

		} catch(IOException ie) {
			OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), ie.getMessage());
			return null;
		}

		return fileContent;
	}

	/**
	 * Creates or overwrites the file with exactly buf. An exception from close is ignored, so the
	 * result reflects only opening and writing.
	 */
	public static boolean writeFile(byte[] buf, String fname) {
		try {
			File f = new File(fname);
			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(buf);
			} finally {
				try {
					fos.close();
				} catch (IOException ex) {
				}
			}
		} catch (IOException ex) {
			return false;
		}
		return true;
	}
	
	/**
	 * Uses the same backward pairwise XOR scheme as the other unscramblers, here with 0x75 for the
	 * last character of each pair and 0x04 for the one before it.
	 */
	public static String unscrambleText(String scrambled) {
		int end = scrambled.length();
		char[] chars = new char[end];
		for (int i = end - 1; i >= 0; --i) {
			char ch = scrambled.charAt(i);
			chars[i--] = (char) (ch ^ 0x75);
			if (i >= 0) {
				ch = scrambled.charAt(i);
				chars[i] = (char) (ch ^ 0x04);
			} else break;
		}
		return new String(chars);
	}

	/**
	 * Tag passed to the logger for every failure message in this class.
	 */
	private static final String CLASS_NAME = "ETRICertificate";
}
