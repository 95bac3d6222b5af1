package nachricht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;

import routing.Link;
import routing.Routingtable;
import verwaltung.User;
import verwaltung.UserManagement;

/**
 * Unacknowledged messages are resent, expired ones are nacked back to their sender, and nacked
 * messages go out again once a route is known.
 */
public class DeliveryTest {
	private SendManagement sm = SendManagement.getInstance();

	@Before
	public void setUp() {
		UserManagement.getInstance().setActiveUser(new User("me"));
		sm.getPreparedList().clear();
		sm.getUnpreparedList().clear();
	}

	@Test
	public void onlyMatchingAcksStopTheResend() {
		GetCertificateMessage acked = new GetCertificateMessage("me", "bob");
		GetCertificateMessage lost = new GetCertificateMessage("me", "bob");
		for (GetCertificateMessage m : new GetCertificateMessage[] {acked, lost}) {
			m.setNextReceiver(new Link("/127.0.0.1", 5002));
			m.setCurrentTime(System.currentTimeMillis() - 3000);
			TimeoutSender.getInstance().addMessage(m);
		}
		AckMessage ack = new AckMessage(acked.getId(), "me");
		ack.setIp("/127.0.0.1");
		ack.setPort(5002);
		TimeoutSender.getInstance().addAck(ack);
		AckMessage otherPort = new AckMessage(lost.getId(), "me");
		otherPort.setIp("/127.0.0.1");
		otherPort.setPort(5003);
		TimeoutSender.getInstance().addAck(otherPort);
		TimeoutSender.getInstance().testForAcks();
		assertEquals(1, sm.getPreparedList().size());
		assertSame(lost, sm.getPreparedList().getFirst());
	}

	@Test
	public void expiredMessagesAreNackedToTheirSenderAndResentByIt() {
		GetKeyMessage foreign = new GetKeyMessage("bob", "carol", "secret", "id@host");
		foreign.setTtl(1);
		foreign.setCurrentTime(System.currentTimeMillis() - 2500);
		sm.addPreparedMessage(foreign);
		assertNull(sm.getPreparedMessage());
		NackMessage nack = (NackMessage) sm.getUnpreparedList().getFirst();
		assertEquals("bob", nack.getTargetReceiver());
		assertSame(foreign, nack.getMessage());

		GetKeyMessage mine = new GetKeyMessage("me", "carol", "secret", "id@host");
		mine.setTtl(1);
		mine.setCurrentTime(System.currentTimeMillis() - 2500);
		sm.addPreparedMessage(mine);
		assertNull(sm.getPreparedMessage());
		HelloMessage hello = new HelloMessage("carol");
		hello.setIp("/127.0.0.1");
		hello.setPort(5003);
		Routingtable.getInstance().handleHelloMessage(hello);
		for (int i = 0; i < 10; i++) {
			PeriodicSavedMessageSender.getInstance().testNewSends();
		}
		assertSame(mine, sm.getPreparedList().getFirst());
		assertEquals(300, mine.getTtl());
		assertEquals("/127.0.0.1:5003", mine.getNextReceiver().toString());
	}

	@Test
	public void aNackForSomeoneElseIsRoutedOn() throws Exception {
		ReceiveManagement.getInstance().connect();
		NackMessage nack = new NackMessage("carol", new GetKeyMessage("bob", "alice", "secret", "id@host"));
		ReceiveManagement.getInstance().addMessage(nack);
		LinkedList<Message> queue = sm.getUnpreparedList();
		for (int i = 0; i < 50 && !queue.contains(nack); i++) Thread.sleep(100);
		assertTrue(queue.contains(nack));
	}
}
