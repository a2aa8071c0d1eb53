/*
 * Encrypts text with AES through Bouncy Castle, adding that provider once on first use.
 */
package com.melmevex.gwifi.library.util;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AesCrypto {
	public static boolean initialized = false; 
	public static void registerProvider() {
		if (!initialized) {
			Security.addProvider(new BouncyCastleProvider());
			initialized = true;
		}
	}

	/**
	 * Pads the UTF-8 bytes to a multiple of 16, so 5 bytes give 16 and 16 bytes give 32. Any
	 * failure, such as a key that is not 16, 24 or 32 bytes, prints the stack trace and returns
	 * null.
	 */
	public static byte[] encryptAes(String content, byte[] key) {
		AesCrypto.registerProvider();
		byte[] encodedByte = null;
		
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");			
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		
			encodedByte = cipher.doFinal(content.getBytes("UTF-8"));  
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encodedByte;
	}

}
