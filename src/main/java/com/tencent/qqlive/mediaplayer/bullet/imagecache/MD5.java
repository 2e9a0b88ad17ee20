package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File names of cached images: the MD5 of the URL in hex.
 */
public class MD5 {
	public static String toMD5(String text) {
		try {
			// UTF-8 makes the bytes, and so the name, the same on every device.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask keeps negative bytes to two digits, so 16 bytes give 32 hex characters.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must supply MD5, so this is not expected.
			throw new IllegalStateException(e);
		}
	}
}
