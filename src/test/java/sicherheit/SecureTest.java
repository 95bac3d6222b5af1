/*
 * Creates users u1 to u3 with certificate and key files once for the class, then checks the Secure
 * singleton and the DES and RSA helpers against them. It covers certificate validity and trust,
 * whether a key fits a certificate, symmetric round trips, wrapping keys and long data, signatures
 * and layered anonymous messages. Before signing or unwrapping, the tests call isValidKey with the
 * acting user's certificate and key, so that call is expected to set the key Secure then uses.
 */
package sicherheit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import javax.crypto.SecretKey;

import nachricht.Message;
import nachricht.MessageMessage;
import nachricht.ObscureMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import verwaltung.User;
import verwaltung.UserManagement;

/**
 * The cryptography that certificates, signatures, closed channels, key exchange and anonymous
 * messages rest on, with users issued by the CA stand-in.
 */
public class SecureTest {
	static Path dir;
	static Secure secure = Secure.getInstance();

	@BeforeClass
	public static void makeUsers() throws Exception {
		// The script writes each user's files under the data subdirectory of this directory.
		dir = Files.createTempDirectory("adbee");
		for (String id : new String[] {"u1", "u2", "u3"}) {
			// The script gets the user id and the directory; its output is discarded and only exit
			// code 0 is required.
			Process p = new ProcessBuilder("bash", "stubs/ca/make-user.sh", id, dir.toString())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			assertEquals(0, p.waitFor());
			User u = new User(id);
			// The certificate location lets Secure find each user's certificate through user
			// management.
			u.setCertificateloc(cert(id));
			UserManagement.getInstance().addUser(u);
		}
	}

	static String cert(String id) {
		return dir.resolve("data/" + id + "-cert.pem").toString();
	}

	static String key(String id) {
		return dir.resolve("data/" + id + "-key.pem").toString();
	}

	@Test
	public void certificateChecksOfTheConnect() throws Exception {
		Secure.isValidX509Certificate(cert("u1"), new Date());
		secure.isTrustedCA(cert("u1"));
		try {
			// A date about 400 days ahead must lie past the certificate's validity, giving
			// RSANotValid with the text "Certificate Expired".
			Secure.isValidX509Certificate(cert("u1"), new Date(System.currentTimeMillis() + 400L * 24 * 3600 * 1000));
			fail("expired");
		} catch (RSANotValid e) {
			assertEquals("Certificate Expired", e.getMessage());
		}
		assertTrue(secure.isValidKey(cert("u1"), key("u1")));
		try {
			// u2's key does not fit u1's certificate, which must throw rather than return false.
			secure.isValidKey(cert("u1"), key("u2"));
			fail("foreign key");
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void desRoundTripForTextAndAttachmentFields() {
		SecretKey key = Secure.createKey();
		EnCrypt_DES en = new EnCrypt_DES(key);
		// Non-ASCII letters and markup characters check that text comes back unchanged.
		byte[] text = en.enCrypt("grüße, x<y");
		// Nine bytes, one more than a DES block of eight, so padding comes into play.
		byte[] data = en.enCrypt(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8});
		// Decryption needs the same key and the IV the encryptor chose.
		DeCrypt_DES de = new DeCrypt_DES(key, en.getIv());
		assertEquals("grüße, x<y", de.deCryptToString(text));
		assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8}, de.deCryptToByte(data));
		// Cipher text cut to five bytes gives null instead of an exception.
		assertNull(de.deCryptToString(Arrays.copyOf(text, 5)));
	}

	@Test
	public void rsaWrapsChannelKeysAndLongData() {
		SecretKey key = Secure.createKey();
		// The channel key is wrapped with u2's certificate and unwrapped with u2's private key.
		SecretKey back = new DeCrypt_RSA(key("u2")).deCrypt(new EnCrypt_RSA(cert("u2")).enCrypt(key));
		assertEquals(key, back);
		// Unwrapping with another user's key gives null.
		assertNull(new DeCrypt_RSA(key("u1")).deCrypt(new EnCrypt_RSA(cert("u2")).enCrypt(key)));
		// 1000 bytes exceed what one RSA operation takes with common key sizes, so enCryptobscure
		// must handle longer data.
		byte[] data = new byte[1000];
		Arrays.fill(data, (byte) 'x');
		byte[] crypt = new EnCrypt_RSA(cert("u3")).enCryptobscure(data);
		assertArrayEquals(data, new DeCrypt_RSA(key("u3")).deCryptobscure(crypt));
		// Truncated cipher text decrypts to an empty array, not null or an exception.
		assertEquals(0, new DeCrypt_RSA(key("u3")).deCryptobscure(Arrays.copyOf(crypt, 100)).length);
	}

	private MessageMessage message(String sender, LinkedList<String> receivers) {
		return new MessageMessage(300, false, 0, sender, receivers, "2026-01-01T00:00:00", "news", "id@host", "hello", null);
	}

	@Test
	public void signaturesAreCheckedAgainstTheSendersCertificate() throws Exception {
		// certificate(msg) is expected to sign with the key set by this call.
		secure.isValidKey(cert("u1"), key("u1"));
		MessageMessage msg = message("u1", new LinkedList<String>(Arrays.asList("u2")));
		assertTrue(secure.certificate(msg));
		assertTrue(secure.authentificate(msg));
		msg.setText("forged");
		// Changing the text after signing must make the check fail.
		assertFalse(secure.authentificate(msg));
		UserManagement.getInstance().addUser(new User("nocert"));
		try {
			// A known user without a certificate location makes authentificate throw.
			secure.authentificate(message("nocert", new LinkedList<String>()));
			fail("no certificate yet");
		} catch (NoCertificateAvaibleException e) {
		}
	}

	@Test
	public void anonymousMessageIsUnwrappedLayerByLayer() throws Exception {
		UserManagement.getInstance().setActiveUser(UserManagement.getInstance().getUser("u1"));
		// The outermost layer is for u3, so the last receiver unwraps first.
		Message wrapped = secure.obscure(message(null, new LinkedList<String>(Arrays.asList("u1", "u2", "u3"))));
		for (String id : new String[] {"u3", "u2", "u1"}) {
			assertEquals(id, ((ObscureMessage) wrapped).getReceiver());
			// Each receiver's key is set before that receiver unwraps its layer.
			secure.isValidKey(cert(id), key(id));
			wrapped = secure.deobscure(wrapped);
		}
		assertEquals("hello", ((MessageMessage) wrapped).getText());
		// The innermost message comes out with its flood flag set.
		assertTrue(wrapped.getFlood());
	}
}
