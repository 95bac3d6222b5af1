/*
 * Drives the send, resend and receive singletons of the message layer directly and checks delivery
 * rules. It covers which acks stop a resend, how an expired message is nacked to its sender or
 * routed again later, and that resending does not block while a message is taken for sending. It
 * also checks that the receiver keeps waiting after a wake-up with no message, that anonymous
 * paths reach every member, and that the receive worker survives unusable input. The singletons
 * outlive each test, so setUp resets the active user and empties both send queues; other shared
 * state is not reset here.
 */
package nachricht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.junit.Before;
import org.junit.Test;

import GUI.AddBeeTab;
import GUI.MainWindow;
import routing.Link;
import routing.Routingtable;
import verwaltung.AnonymousChannel;
import verwaltung.ChannelManagement;
import verwaltung.ClosedChannel;
import verwaltung.User;
import verwaltung.UserManagement;

/**
 * Unacknowledged messages are resent, expired ones are nacked back to their sender, and nacked
 * messages go out again once a route is known.
 */
public class DeliveryTest {
	/**
	 * The prepared list is where resent and re-routed messages land and the unprepared list is
	 * where generated nacks land, as the assertions below read them.
	 */
	private SendManagement sm = SendManagement.getInstance();

	@Before
	public void setUp() {
		// Messages sent as "me" count as own messages, which the expiry test uses to tell its own
		// message from a foreign one.
		UserManagement.getInstance().setActiveUser(new User("me"));
		// Emptying both queues lets each test assert on the first or only element.
		sm.getPreparedList().clear();
		sm.getUnpreparedList().clear();
	}

	@Test
	public void onlyMatchingAcksStopTheResend() {
		// Both messages go to the same neighbour with different ids, so only an ack's id and
		// address can tell them apart.
		GetCertificateMessage acked = new GetCertificateMessage("me", "bob");
		GetCertificateMessage lost = new GetCertificateMessage("me", "bob");
		for (GetCertificateMessage m : new GetCertificateMessage[] {acked, lost}) {
			m.setNextReceiver(new Link("/127.0.0.1", 5002));
			// Backdating by three seconds makes both overdue for testForAcks, so any one left
			// unacknowledged is put back for sending.
			m.setCurrentTime(System.currentTimeMillis() - 3000);
			TimeoutSender.getInstance().addMessage(m);
		}
		AckMessage ack = new AckMessage(acked.getId(), "me");
		ack.setIp("/127.0.0.1");
		ack.setPort(5002);
		TimeoutSender.getInstance().addAck(ack);
		// Same id as lost but from port 5003, not the 5002 it was sent to; the test expects this
		// ack to be ignored, so an ack must match id, IP and port together.
		AckMessage otherPort = new AckMessage(lost.getId(), "me");
		otherPort.setIp("/127.0.0.1");
		otherPort.setPort(5003);
		TimeoutSender.getInstance().addAck(otherPort);
		// One pass drops acked and resends lost, which is then the only entry in the prepared
		// list.
		TimeoutSender.getInstance().testForAcks();
		assertEquals(1, sm.getPreparedList().size());
		assertSame(lost, sm.getPreparedList().getFirst());
	}

	@Test
	public void expiredMessagesAreNackedToTheirSenderAndResentByIt() {
		// Sent by bob rather than the active user, so on expiry it is nacked back to bob.
		GetKeyMessage foreign = new GetKeyMessage("bob", "carol", "secret", "id@host");
		foreign.setTtl(1);
		// Backdated 2.5 seconds past a ttl of 1, so getPreparedMessage must return null instead of
		// handing it out.
		foreign.setCurrentTime(System.currentTimeMillis() - 2500);
		sm.addPreparedMessage(foreign);
		assertNull(sm.getPreparedMessage());
		// The nack waits in the unprepared list and wraps the same object, not a copy.
		NackMessage nack = (NackMessage) sm.getUnpreparedList().getFirst();
		assertEquals("bob", nack.getTargetReceiver());
		assertSame(foreign, nack.getMessage());

		// An own expired message is not nacked; it is kept until a route to carol appears.
		GetKeyMessage mine = new GetKeyMessage("me", "carol", "secret", "id@host");
		mine.setTtl(1);
		mine.setCurrentTime(System.currentTimeMillis() - 2500);
		sm.addPreparedMessage(mine);
		assertNull(sm.getPreparedMessage());
		HelloMessage hello = new HelloMessage("carol");
		hello.setIp("/127.0.0.1");
		hello.setPort(5003);
		// A hello from carol's address creates the route that was missing.
		Routingtable.getInstance().handleHelloMessage(hello);
		// After ten passes the stored message is expected back in the prepared list.
		for (int i = 0; i < 10; i++) {
			PeriodicSavedMessageSender.getInstance().testNewSends();
		}
		assertSame(mine, sm.getPreparedList().getFirst());
		// Resending resets the ttl from 1 to 300 and takes the next hop from the new hello.
		assertEquals(300, mine.getTtl());
		assertEquals("/127.0.0.1:5003", mine.getNextReceiver().toString());
	}

	@Test
	public void aResendWhileAMessageIsTakenForSendingGoesThrough() throws Exception {
		// Stamped with the current time, so it is not expired and getPreparedMessage hands it out.
		GetKeyMessage sent = new GetKeyMessage("me", "carol", "secret", "id@host");
		sent.setCurrentTime();
		sm.addPreparedMessage(sent);
		Thread sender = new Thread(sm::getPreparedMessage);
		Thread resend = new Thread(() -> sm.addPreparedMessage(new HelloMessage("me")));
		sender.setDaemon(true);
		resend.setDaemon(true);
		// The sender thread stalls wherever it needs this lock, yet the resend thread must finish
		// within three seconds, so adding to the prepared list may not wait on a stalled sender.
		synchronized (TimeoutSender.getInstance().getMessages()) { // as testForAcks, which resends under this lock
			sender.start();
			// Half a second lets the sender take the message before the resend starts.
			Thread.sleep(500);
			resend.start();
			resend.join(3000);
			assertFalse(resend.isAlive());
		}
		sender.join(3000);
		// Removal returning true shows the taken message was registered for ack tracking once the
		// lock was released; removing it also keeps it out of later tests.
		assertTrue(TimeoutSender.getInstance().getMessages().remove(sent));
	}

	@Test
	public void theReceiverWaitsOnThroughAWakeUpWithoutMessage() throws Exception {
		// Notifying on the inbox without adding anything imitates a wake-up with no message.
		LinkedList<Message> inbox = ReceiveManagement.getInstance().getList();
		Thread taker = new Thread(ReceiveManagement.getInstance()::getMessage);
		taker.setDaemon(true);
		taker.start();
		Thread.sleep(300);
		synchronized (inbox) {
			inbox.notifyAll();
		}
		Thread.sleep(300);
		// getMessage must go back to waiting on an empty inbox rather than return, so the taker is
		// still alive.
		assertTrue(taker.isAlive());
	}

	@Test
	public void anonymousPathsAreDrawnFromAllMembers() throws Exception {
		AnonymousChannel anon = new AnonymousChannel("anonymous", "Anonymous@Anonymous", "");
		// Ten members m0 to m9 join both the user management and the channel.
		for (int i = 0; i < 10; i++) {
			User u = new User("m" + i);
			UserManagement.getInstance().addUser(u);
			anon.addUser(u);
		}
		ChannelManagement.getInstance().getList().add(anon);
		Thread preparer = new Thread(MessagePreparer.getInstance());
		preparer.setDaemon(true);
		preparer.start();
		Set<String> chosen = new HashSet<String>();
		// Thirty draws should reach the last member m9 at least once; a choice that never reached
		// the last member would fail here.
		for (int run = 0; run < 30; run++) {
			MessageMessage msg = new MessageMessage(300, false, 0, null, new LinkedList<String>(), "2026-01-01T00:00:00",
				"anonymous", "Anonymous@Anonymous", "psst", null);
			sm.addUnpreparedMessage(msg);
			// Waits up to 50 times 20 ms for the preparer thread to fill in the receivers.
			for (int i = 0; i < 50 && msg.getReceiver().isEmpty(); i++) Thread.sleep(20);
			chosen.addAll(msg.getReceiver());
		}
		// The preparer runs until interrupted; the channel is then removed again.
		preparer.interrupt();
		preparer.join(3000);
		ChannelManagement.getInstance().getList().remove(anon);
		assertTrue(chosen.toString(), chosen.contains("m9"));
	}

	@Test
	public void aNackForSomeoneElseIsRoutedOn() throws Exception {
		// connect is expected to start the worker that handles the inbox in the order messages are
		// added.
		ReceiveManagement.getInstance().connect();
		// neither a certificate of an unknown user nor a closed channel's message before its key
		// stops the worker, and the message is shown only once it can be decrypted
		CertificateMessage cert = new CertificateMessage("bob", "me", "stranger");
		cert.setCertificate("MIIB".getBytes());
		ReceiveManagement.getInstance().addMessage(cert);
		ClosedChannel secret = new ClosedChannel("secret", "secret@host", "");
		secret.setInternname("secret");
		secret.setVisible(true);
		secret.addUser(UserManagement.getInstance().getActiveUser());
		ChannelManagement.getInstance().getList().add(secret);
		AddBeeTab tabs = MainWindow.getInstance().getAddBeeTab();
		// The tab gives the worker a pane where a decrypted message would appear.
		tabs.createClosedChannel("secret", "");
		MessageMessage locked = new MessageMessage(300, false, 0, "bob", new LinkedList<String>(), "2026-01-01T00:00:00",
			"secret", "secret@host", null, null);
		locked.addReceiver("me");
		// IV and cipher text exist but no channel key has arrived, so the message cannot be
		// decrypted yet.
		locked.setIv(new byte[8]);
		locked.setCryptText(new byte[8]);
		ReceiveManagement.getInstance().addMessage(locked);
		// Addressed to carol, not me, so the worker must forward it rather than unwrap it here.
		NackMessage nack = new NackMessage("carol", new GetKeyMessage("bob", "alice", "secret", "id@host"));
		ReceiveManagement.getInstance().addMessage(nack);
		LinkedList<Message> queue = sm.getUnpreparedList();
		// Polls up to five seconds; the nack appears only if the worker got past the certificate
		// and the locked message.
		for (int i = 0; i < 50 && !queue.contains(nack); i++) Thread.sleep(100);
		assertTrue(queue.contains(nack));
		// The queue must end with a GetKeyMessage, not with the forwarded nack.
		assertTrue(queue.get(queue.size() - 1) instanceof GetKeyMessage);
		JEditorPane shown = (JEditorPane) ((JScrollPane) tabs.getComponentAt(tabs.indexOfTab("secret"))).getViewport().getView();
		// Either no view exists or its text lacks the sender bob, so the undecryptable message was
		// not shown.
		assertFalse(shown != null && shown.getText().contains("bob"));
	}
}
