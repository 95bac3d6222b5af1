package routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;

import nachricht.Destination;
import nachricht.GetCertificateMessage;
import nachricht.HelloMessage;
import nachricht.MessageMessage;
import nachricht.RoutingMessage;

import org.junit.Before;
import org.junit.Test;

import verwaltung.User;
import verwaltung.UserManagement;

/**
 * The distance vector rules, next hops, splitting and ageing of the routing table. Each test
 * class runs in its own JVM, so the singletons start empty.
 */
public class RoutingtableTest {
	private Routingtable rt = Routingtable.getInstance();

	@Before
	public void setUp() {
		UserManagement.getInstance().setActiveUser(new User("me"));
		// This hello also lists me, which the table must not add as a route.
		hello("/10.0.0.2", 5002, "bob", "me");
		hello("/10.0.0.3", 5003, "carol");
	}

	private void hello(String ip, int port, String... users) {
		HelloMessage h = new HelloMessage(new LinkedList<String>(Arrays.asList(users)));
		h.setIp(ip);
		h.setPort(port);
		rt.handleHelloMessage(h);
	}

	/**
	 * Adds me at one hop to every routing message, so each call also checks that the own user is
	 * never entered.
	 */
	private void routing(String ip, int port, String user, int hops) {
		LinkedList<Destination> d = new LinkedList<Destination>();
		d.add(new Destination(user, hops));
		d.add(new Destination("me", 1));
		rt.handleRoutingMessage(new RoutingMessage(d, ip, port));
	}

	@Test
	public void helloMakesDirectNeighboursSharingOneLinkPerAddress() {
		// A link prints as ip:port.
		assertEquals("/10.0.0.2:5002", rt.getNearUser().get("bob").toString());
		assertFalse(rt.getKeys().contains("me"));
		hello("/10.0.0.2", 5002, "bob");
		// A second hello from the same address reuses the existing Link object, and bob stays at
		// one hop.
		assertSame(rt.getNearUser().get("bob"), rt.getAllUser().get("bob").getLink());
		assertEquals(1, rt.getAllUser().get("bob").getHops());
	}

	@Test
	public void distanceVectorTakesNewShorterOrSameNeighbourRoutes() {
		// 3 hops advertised via bob become 3 + 1 = 4 with bob's link; a route prints as "hops #
		// link".
		routing("/10.0.0.2", 5002, "dave", 3);
		assertEquals("4 # /10.0.0.2:5002", rt.getAllUser().get("dave").toString());
		// 5 via carol gives 6, worse than 4, so the route stays.
		routing("/10.0.0.3", 5003, "dave", 5);
		assertEquals(4, rt.getAllUser().get("dave").getHops());
		// 1 via carol gives 2, shorter, so carol becomes the next hop.
		routing("/10.0.0.3", 5003, "dave", 1);
		assertEquals("2 # /10.0.0.3:5003", rt.getAllUser().get("dave").toString());
		// Carol is now the next hop, so her worse report is taken too: 6 + 1 = 7.
		routing("/10.0.0.3", 5003, "dave", 6);
		assertEquals(7, rt.getAllUser().get("dave").getHops());
		assertFalse(rt.getKeys().contains("me"));
	}

	@Test
	public void routingMessageCarriesEveryRouteWithItsSharedLink() {
		routing("/10.0.0.2", 5002, "dave", 1);
		RoutingMessage msg = rt.getRoutingMessage();
		// Three entries: bob, carol and dave, with none for me.
		assertEquals(3, msg.getDestinationlist().size());
		for (Destination d : msg.getDestinationlist()) {
			// Destinations hold the same Link objects as the table, not copies.
			assertSame(rt.getAllUser().get(d.getUser()).getLink(), d.getNextlink());
		}
	}

	@Test
	public void nextReceiverOnlyForKnownOtherUsers() {
		GetCertificateMessage toCarol = new GetCertificateMessage("me", "carol");
		assertTrue(rt.setNextReceiver(toCarol));
		assertEquals("/10.0.0.3:5003", toCarol.getNextReceiver().toString());
		// false for a message addressed to me, to an unknown user, for the routing message, and
		// for a MessageMessage with no receivers.
		assertFalse(rt.setNextReceiver(new GetCertificateMessage("carol", "me")));
		assertFalse(rt.setNextReceiver(new GetCertificateMessage("me", "nobody")));
		assertFalse(rt.setNextReceiver(rt.getRoutingMessage()));
		assertFalse(rt.setNextReceiver(message()));
	}

	private MessageMessage message(String... receivers) {
		return new MessageMessage(300, false, 0, "me", new LinkedList<String>(Arrays.asList(receivers)),
			"2026-01-01T00:00:00", "news", "id@host", "hi", null);
	}

	@Test
	public void splitGivesOnePartPerNextHopAndKeepsTheUnreachable() {
		// dave is reached through bob's link, so bob and dave share a next hop.
		routing("/10.0.0.2", 5002, "dave", 1);
		MessageMessage msg = message("bob", "carol", "dave", "nobody");
		LinkedList<MessageMessage> parts = rt.splitMessage(msg);
		// One part per next hop, with receivers kept in the order given.
		assertEquals(2, parts.size());
		assertEquals("[bob, dave]", parts.get(0).getReceiver().toString());
		assertEquals("[carol]", parts.get(1).getReceiver().toString());
		// The second part keeps the original message's id.
		assertEquals(msg.getId(), parts.get(1).getId());
		// Routed receivers leave the original message; only the unreachable one stays.
		assertEquals("[nobody]", msg.getReceiver().toString());
		// A message with only unreachable receivers yields no parts.
		assertTrue(rt.splitMessage(message("nobody")).isEmpty());
	}

	@Test
	public void routesNotRefreshedForAWholePeriodAgeOut() {
		routing("/10.0.0.2", 5002, "dave", 1);
		rt.age();
		hello("/10.0.0.2", 5002, "bob");
		// The first age passed with no refresh of dave or carol, and bob was refreshed in between,
		// so this second age keeps only bob.
		rt.age();
		assertEquals("[bob]", rt.getKeys().toString());
		assertEquals("[bob]", rt.getNearUser().keySet().toString());
		// With no refresh since the last age, bob goes too and the table is empty.
		rt.age();
		assertTrue(rt.getKeys().isEmpty());
	}
}
