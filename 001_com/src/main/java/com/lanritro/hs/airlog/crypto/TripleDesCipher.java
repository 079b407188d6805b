/*
 * Encrypts and decrypts strings with Triple DES in ECB mode with PKCS5 padding, turning ciphertext
 * into text through Codec.encode and back through Codec.decode. A lazily created shared instance
 * serves callers. Each call derives the key again from the same fixed key bytes, so decrypt
 * reverses encrypt. The static secretKey field is rewritten on every call.
 */
package com.lanritro.hs.airlog.crypto;

import com.lanritro.hs.airlog.util.CommonUtil2;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDesCipher {
	private static volatile TripleDesCipher instance = null;
    static SecretKey secretKey = null;
    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static TripleDesCipher getInstance(){
    	if(instance==null){
	    	synchronized (TripleDesCipher.class) {
	    		if(instance==null)
	    			instance = new TripleDesCipher();
			}
    	}
    	return instance;
    }
    public String encrypt(String input) throws Exception  {  
			// Input that CommonUtil2.isNullString flags gives an empty string, not ciphertext.
			if (CommonUtil2.isNullString(input)) {
				return "";
			}
            byte[] arrPass = "REPLACE_WITH_24_BYTE_KEY".getBytes();
            // DESedeKeySpec needs at least 24 key bytes, uses the first 24 and throws
            // InvalidKeyException if fewer are given.
            DESedeKeySpec keySpec = new DESedeKeySpec(arrPass);
            SecretKeyFactory factory =  SecretKeyFactory.getInstance("DESede");  
            secretKey = factory.generateSecret(keySpec);
            
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,secretKey);
            // Encoding with UTF8 here matches the UTF8 decoding in decrypt, so non-ASCII text
            // round-trips.
            byte[] cleartext = input.getBytes("UTF8");    
            byte[] ciphertext = cipher.doFinal(cleartext);
            String base64Text = new String(Codec.encode(ciphertext));
            return base64Text;
    }  
  
    public String decrypt(String masked) throws Exception {  
			if (CommonUtil2.isNullString(masked)) {
				return "";
			}
            byte[] arrPass = "REPLACE_WITH_24_BYTE_KEY".getBytes();
            DESedeKeySpec keySpec = new DESedeKeySpec(arrPass);
            SecretKeyFactory factory =  SecretKeyFactory.getInstance("DESede");  
            secretKey = factory.generateSecret(keySpec);
            
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // Steps run in the reverse order of encrypt: decode the text to bytes, decrypt, then
            // read the bytes as UTF8.
            byte[] encrypedPwdBytes = Codec.decode(masked);
            byte[] plainTextPwdBytes = (cipher.doFinal(encrypedPwdBytes));
            String base64Text = new String(plainTextPwdBytes, "UTF8");
            return base64Text;
    } 
    /**
     * Round-trip check: encrypts "0" once, then decrypts it 10000 times through the shared
     * instance and prints each result.
     */
    public static void main(String[] args) {
		try {
			String input = getInstance().encrypt("0");
			System.out.println("==>"+input);
			for(int i = 0 ; i < 10000 ; i++){
				System.out.println("==>"+getInstance().decrypt(input));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
