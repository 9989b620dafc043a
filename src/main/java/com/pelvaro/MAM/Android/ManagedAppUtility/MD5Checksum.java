/*
 * Computes a file's MD5 digest and renders it as a 32-character lowercase hex string.
 * getMD5Checksum is the public entry point.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Checksum {

	/**
	 * Reads the file in 1 KB blocks. Throws UncheckedIOException if the file cannot be read;
	 * returns null if MD5 is unavailable.
	 */
	private static byte[] calculateChecksum(String filename) {

		InputStream in = null;
		try {
			byte[] buffer = new byte[1024];
			in = new FileInputStream(filename);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int bytesRead;

			// Zero-length reads are skipped, and only -1 ends the loop, so the whole file is
			// consumed.
			while (true) {
				bytesRead = in.read(buffer);
				if (bytesRead > 0) {
					digest.update(buffer, 0, bytesRead);
				}
				if (bytesRead == -1)
					break;
			}

			in.close();

			return digest.digest();

		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getMD5Checksum(String filename) {

		String chkSum = "";
		byte[] mdbytes = calculateChecksum(filename);

		for (int i = 0; i < mdbytes.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) then keeps a zero-padded
			// pair. For example, byte 0x0a becomes 0x10a, then "10a", then "0a".
			chkSum += Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		return (chkSum);
	}

}
