package sicherheit;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Verschluesselt mit dem oeffentlichen Schluessel aus einem PEM-Zertifikat (RSA/ECB/PKCS1Padding).
 */
public class EnCrypt_RSA {
	private RSAPublicKey key;

	public EnCrypt_RSA(String certificatePath){
		try {
			key = (RSAPublicKey) PEMCertificate.getInstance().readX509Certificate(certificatePath).getPublicKey();
		} catch (RSAException e) {
			System.out.println(e);
		}
	}

	public byte[] enCrypt(SecretKey sk){
		return enCryptobscure(sk.getEncoded());
	}

	/**
	 * Daten beliebiger Laenge, in Bloecken die in den Schluessel passen (Modullaenge - 11 Byte).
	 */
	public byte[] enCryptobscure(byte[] data){
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.ENCRYPT_MODE, key);
			return inBlocks(c, data, (key.getModulus().bitLength() + 7) / 8 - 11);
		} catch (GeneralSecurityException | RuntimeException e) {
			System.out.println(e);
			return null;
		}
	}

	/** Wendet die Chiffre blockweise (Bloecke der Groesse block) auf die Daten an. */
	static byte[] inBlocks(Cipher c, byte[] data, int block) throws GeneralSecurityException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block) {
			out.writeBytes(c.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return out.toByteArray();
	}
}
