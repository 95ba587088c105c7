/*
 * Encrypts and decrypts strings with AES under one fixed built-in key, storing the ciphertext as
 * Base64 text. encrypt and decrypt each get the key from generateKey and use the platform's
 * default mode and padding for the bare AES name, so decrypt undoes exactly what encrypt did. Both
 * convert between strings and bytes with the platform's default charset.
 */
package com.galtatro;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class CipherUtil
{
	private static final String algorithm = "AES";
	/**
	 * Sixteen bytes, which makes this a 128-bit AES key.
	 */
	private static final byte[] keyValue =
	      new byte[] {'p','l','a','c','e','h','o','l','d','e','r','k','e','y','1','6'};
	private static final String debugTag = "CipherUtil"; 
	
	private static Key generateKey() 
	{
        Key key = new SecretKeySpec(keyValue, algorithm);
        Trace.debug(debugTag, "key.toString()=" + key.toString());
	    return key;
    }
    
    public static String encrypt(String valueToEnc) throws Exception 
    {
    	
        Key key = generateKey();
	    Cipher c = Cipher.getInstance(algorithm);
	    c.init(Cipher.ENCRYPT_MODE, key);
	    byte[] encValue = c.doFinal(valueToEnc.getBytes());
	    String encryptedValue = Base64.encodeToString(encValue, Base64.DEFAULT);
	    
	    return encryptedValue;
    }

    public static String decrypt(String encryptedValue) throws Exception 
    {
    	
    	Key key = generateKey();
	    Cipher c = Cipher.getInstance(algorithm);
	    c.init(Cipher.DECRYPT_MODE, key);
	    byte[] decordedValue = Base64.decode(encryptedValue, Base64.DEFAULT);
	    byte[] decValue = c.doFinal(decordedValue);
	    String decryptedValue = new String(decValue);
	    
	    return decryptedValue;
    }
    
}
