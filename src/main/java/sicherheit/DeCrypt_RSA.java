package sicherheit;

import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Entschluesselt mit dem eigenen privaten Schluessel aus einer PEM-Datei (RSA/ECB/PKCS1Padding).
 * Misslingt es, ist das Ergebnis null (deCrypt) bzw. leer (deCryptobscure).
 */
public class DeCrypt_RSA {
	private RSAPrivateKey key;

	public DeCrypt_RSA(String privateKeyPath){
		try {
			key = (RSAPrivateKey) PEMCertificate.getInstance().readRSAPrivateKeyPair(privateKeyPath).getPrivate();
		} catch (RSAException | RuntimeException e) {
			System.out.println(e);
		}
	}

	public SecretKey deCrypt(byte[] data){
		byte[] plain = deCryptobscure(data);
		return plain.length == 0 ? null : new SecretKeySpec(plain, "DES");
	}

	/**
	 * Daten beliebiger Laenge, in Bloecken der Modullaenge.
	 */
	public byte[] deCryptobscure(byte[] data){
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, key);
			return EnCrypt_RSA.inBlocks(c, data, (key.getModulus().bitLength() + 7) / 8);
		} catch (GeneralSecurityException | RuntimeException e) {
			System.out.println(e);
			return new byte[0];
		}
	}
}
