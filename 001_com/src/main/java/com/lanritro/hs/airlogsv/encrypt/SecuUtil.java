/*
 * Encrypts and decrypts strings with Triple DES (DESede, ECB mode, PKCS5 padding) under a key
 * built from a fixed string, carrying ciphertext as Base64 text. NetworkHelper calls encrypt on
 * each request header value. Every call rebuilds the key and a new Cipher, so the lazily created
 * singleton keeps no per-call state except the static desKey, which each call overwrites with the
 * same key.
 */
package com.lanritro.hs.airlogsv.encrypt;

import com.lanritro.hs.airlogsv.util.CommonUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class SecuUtil {

	/**
	 * Java accepts "UTF8" as a name for UTF-8; both directions use it for the plaintext so
	 * non-ASCII text round-trips.
	 */
	private static final String CHAR_SET = "UTF8";
	// 24-byte DESede key
	private static final String ENC_KEY_STRING = "ENC_KEY_PLACEHOLDER_0000";
	
	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile SecuUtil INSTANCE = null;
	
	static SecretKey desKey;

	public static SecuUtil getInstance() {
		if (INSTANCE == null) {
			synchronized (SecuUtil.class) {
				if (INSTANCE == null) {
					INSTANCE = new SecuUtil();
				}
			}
		}
		return INSTANCE;
	}
	
	public String encrypt(String str) throws Exception {
		String result = "";
		
		// Empty input yields "" instead of ciphertext, so decrypt("") also returns "".
		if ( CommonUtil.isNullString(str)) {
			return result;
		}

		// getBytes() uses the platform default charset; DESedeKeySpec reads the first 24 bytes and
		// throws InvalidKeyException if there are fewer.
		byte[] keyBytes = ENC_KEY_STRING.getBytes(); 
		DESedeKeySpec desSpec = new DESedeKeySpec(keyBytes);
		
		// KeySpec으로부터 SecretKey를 만드는 팩토리
		SecretKeyFactory sFactory = SecretKeyFactory.getInstance("DESede");
		desKey = sFactory.generateSecret(desSpec);		// 시큐리티키

		// ECB is deterministic and PKCS5 pads to 8-byte blocks: encrypting "0" (1 byte) gives 8
		// bytes, which standard Base64 writes as 12 characters ending in one '='.
		Cipher c1 = Cipher.getInstance("DESede"+"/ECB/PKCS5Padding");
		c1.init(Cipher.ENCRYPT_MODE, desKey);
		byte[] creditCardNumber = str.getBytes(CHAR_SET);
		byte[] cipherText = c1.doFinal(creditCardNumber);

		result = new String(Base64.encode(cipherText));
		return result;
	}
	
	public String decrypt(String str) throws Exception {
		String result = "";
		
		if ( CommonUtil.isNullString(str)) {
			return result;
		}

		byte[] keyBytes = ENC_KEY_STRING.getBytes(); 
		DESedeKeySpec desSpec = new DESedeKeySpec(keyBytes);

		// KeySpec으로부터 SecretKey를 만드는 팩토리
		SecretKeyFactory sFactory = SecretKeyFactory.getInstance("DESede");
		desKey = sFactory.generateSecret(desSpec);		// 시큐리티키

		Cipher c1 = Cipher.getInstance("DESede"+"/ECB/PKCS5Padding");
		c1.init(Cipher.DECRYPT_MODE, desKey);
		// Input that is not Base64 of correctly padded ciphertext under this key makes doFinal
		// throw, and the exception reaches the caller.
		byte[] bytePlainText = c1.doFinal(Base64.decode(str));
		result = new String(bytePlainText, CHAR_SET);
		return result;
	}
	
	/**
	 * Round-trip check: encrypts "0" once and decrypts it 10000 times, and each decrypt prints "0"
	 * again.
	 */
	public static void main(String[] args) {
		try {
			String instr = SecuUtil.getInstance().encrypt("0");

			System.out.println("==>" + instr);
			
			for(int i = 0;i < 10000; i++) {
				System.out.println("==>" + SecuUtil.getInstance().decrypt(instr));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
