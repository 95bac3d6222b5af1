package sicherheit;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Verschluesselt mit dem Kanalschluessel im DES-CBC Modus (PKCS5 Padding). Der IV wird im
 * Konstruktor zufaellig gewaehlt, jeder Aufruf von enCrypt beginnt mit ihm.
 */
public class EnCrypt_DES {
	private SecretKey key;
	private byte[] iv = new byte[8];

	public EnCrypt_DES(SecretKey key){
		this.key = key;
		new SecureRandom().nextBytes(iv);
	}

	public byte[] getIv(){
		return iv;
	}

	public byte[] enCrypt(String text){
		return enCrypt(text.getBytes(StandardCharsets.UTF_8));
	}

	public byte[] enCrypt(byte[] data){
		try {
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			System.out.println(e);
			return null;
		}
	}
}
