/*
 * Checks the XML form of messages by writing each with getXML and reading it back with
 * Message.parseXML. Every type must come back as the same class with the same getConcat result and
 * ttl, and a nack must carry its inner message whole. Documents without the expected namespace,
 * with unexpected elements, or not XML at all must give null, and input split over two streams
 * must still parse. The last test reads a certificate from a PEM file holding two blocks.
 */
package nachricht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

/**
 * Every message a client writes passes the schema on the receiving side and comes back as its
 * own type; anything else is refused.
 */
public class MessageXmlTest {

	/**
	 * Writes into memory and parses the bytes back, returning whatever parseXML gives, null
	 * included.
	 */
	private static Message roundTrip(Message msg) {
		StringWriter w = new StringWriter();
		msg.getXML(w);
		return Message.parseXML(new ByteArrayInputStream(w.toString().getBytes()));
	}

	private static LinkedList<String> list(String... s) {
		return new LinkedList<String>(Arrays.asList(s));
	}

	@Test
	public void everyMessageTypePassesTheSchema() {
		KeyMessage key = new KeyMessage("bob", "alice", "secret", "id@host", NachrichtSettings.CIPHER_ALGORITHM);
		key.setKey(new byte[] {1, 2, 3});
		CertificateMessage cert = new CertificateMessage("bob", "alice", "carol");
		cert.setCertificate("MIIB".getBytes());
		LinkedList<Destination> dests = new LinkedList<Destination>();
		dests.add(new Destination("carol", 2));
		Message[] all = {
			new MessageMessage(300, false, 0, "bob", list("alice", "carol"), "2026-01-01T00:00:00", "news", "id@host", "hi",
				new LinkedList<Attachment>(Arrays.asList(new Attachment("notes", "application/octet-stream", new byte[] {7})))),
			new AckMessage("42", "bob"),
			new NackMessage("carol", new GetKeyMessage("bob", "alice", "secret", "id@host")),
			new ChannelMessage("bob", "news", "id@host", "daily", list("alice", "bob"), true),
			cert, new GetCertificateMessage("bob", "alice"), key, new GetKeyMessage("bob", "alice", "secret", "id@host"),
			new HelloMessage("bob"), new RoutingMessage(dests), new JoinMessage("bob", "news", "id@host"),
			new LeaveMessage("bob", "news", "id@host"), new ObscureMessage("alice", new byte[] {9, 9})};
		// Each message gets the same ttl, signature and signature type, so the round trip covers
		// these common fields too.
		for (Message msg : all) {
			msg.setTtl(5);
			msg.setSignature(new byte[] {1, 2});
			msg.setSigntype("MD5");
			Message back = roundTrip(msg);
			// The class name is the failure text; a null result fails here before getConcat could
			// throw.
			assertTrue(msg.getClass().getSimpleName(), back != null && back.getClass() == msg.getClass());
			// Equal getConcat results show the content survived unchanged.
			assertEquals(msg.getConcat(), back.getConcat());
			assertEquals(5, back.getTtl());
		}
	}

	@Test
	public void nackCarriesTheWholeMessageBack() {
		MessageMessage msg = new MessageMessage(300, false, 0, "bob", list("alice"), "2026-01-01T00:00:00", "news", "id@host",
			"lost", null);
		// The target receiver comes back as bob, the inner message's sender, not carol.
		NackMessage back = (NackMessage) roundTrip(new NackMessage("carol", msg));
		assertEquals("bob", back.getTargetReceiver());
		assertEquals("lost", ((MessageMessage) back.getMessage()).getText());
	}

	@Test
	public void otherDocumentsAreRefused() {
		// Without the namespace the document is refused; with it, an unexpected element inside
		// hello is refused, and non-XML gives null rather than an exception.
		assertNull(Message.parseXML(new ByteArrayInputStream("<chat-message><hello/></chat-message>".getBytes())));
		assertNull(Message.parseXML(new ByteArrayInputStream(
			"<chat-message xmlns=\"http://www.ibr.cs.tu-bs.de/chat-message\"><hello><greeting>x</greeting></hello></chat-message>"
				.getBytes())));
		assertNull(Message.parseXML(new ByteArrayInputStream("not xml".getBytes())));
	}

	@Test
	public void messagesAreReadWholeWithOrWithoutReceivers() {
		// A null receiver list must read back as an empty list.
		MessageMessage msg = new MessageMessage(300, false, 0, "bob", null, "2026-01-01T00:00:00", "news", "id@host", "hi", null);
		StringWriter w = new StringWriter();
		msg.getXML(w);
		byte[] xml = w.toString().getBytes();
		// Splitting the bytes over a SequenceInputStream checks that parseXML reads the whole
		// stream, not only what the first read returns.
		int half = xml.length / 2;
		Message back = Message.parseXML(new SequenceInputStream(new ByteArrayInputStream(xml, 0, half),
			new ByteArrayInputStream(xml, half, xml.length - half)));
		assertEquals("hi", ((MessageMessage) back).getText());
		assertTrue(((MessageMessage) back).getReceiver().isEmpty());
	}

	@Test
	public void certificatesAreReadFromTheFirstPemBlockOnly() throws Exception {
		File pem = File.createTempFile("chain", ".pem");
		// Two PEM blocks, the first spread over two lines.
		Files.write(pem.toPath(), ("-----BEGIN CERTIFICATE-----\nAAAA\nBBBB\n-----END CERTIFICATE-----\n"
			+ "-----BEGIN CERTIFICATE-----\nCCCC\n-----END CERTIFICATE-----\n").getBytes());
		CertificateMessage cert = new CertificateMessage("bob", "alice", "carol");
		cert.readPEM(pem);
		// Only the first block's lines are kept, joined without the line break; the second block
		// is ignored.
		assertEquals("AAAABBBB", new String(cert.getCertificate()));
		try {
			// A missing file must raise IOException, which the empty catch accepts.
			cert.readPEM(new File(pem.getPath() + ".missing"));
			fail("no such file");
		} catch (IOException e) {
		}
	}
}
