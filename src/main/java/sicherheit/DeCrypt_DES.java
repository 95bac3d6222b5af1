/*
 * Turns DES-CBC ciphertext back into bytes or UTF-8 text; deCryptToString builds on deCryptToByte,
 * and both return null, after printing the exception, when decryption fails.
 */
package sicherheit;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Entschluesselt mit dem Kanalschluessel und dem IV der Nachricht (DES-CBC, PKCS5 Padding).
 */
public class DeCrypt_DES {
	private SecretKey key;
	private byte[] iv;

	public DeCrypt_DES(SecretKey key, byte[] iv){
		this.key = key;
		// The array is kept by reference, not copied.
		this.iv = iv;
	}

	public byte[] deCryptToByte(byte[] data){
		try {
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			System.out.println(e);
			return null;
		}
	}

	public String deCryptToString(byte[] data){
		// A null from a failed decryption is passed on instead of being decoded.
		byte[] plain = deCryptToByte(data);
		return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
	}
}
