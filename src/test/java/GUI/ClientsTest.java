/*
 * Runs each client as a child JVM executing GUI.ClientProcess in its own directory, after a shell
 * script has prepared that user's files there. cmd writes one command line to stdin and reads
 * stdout up to END, keeping the RESULT line as the answer and every line in log; await repeats cmd
 * until the answer contains a text. The clients sit in static fields, so later tests rely on the
 * channels, peers and routes set up by earlier ones.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of JOBS.md with three real clients, each its own JVM and working directory, exchanging
 * real UDP messages on 127.0.0.1 in infrastructure mode: alice - bob - carol, where alice and
 * carol only know bob; carol's platform charset is ISO-8859-1. Tests run in name order and build
 * on each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientsTest {
	static Path base;
	/**
	 * dave stays null until job08b starts it, which is why stopClients checks for null.
	 */
	static Client alice, bob, carol, dave;

	static class Client {
		final String id;
		final Path dir;
		final int port;
		final Charset charset;
		/**
		 * Every stdout line of the child from all commands so far, not only the answers.
		 */
		final StringBuilder log = new StringBuilder();
		Process process;
		PrintWriter in;
		BufferedReader out;

		Client(String id, int port) throws Exception {
			this(id, port, Charset.defaultCharset());
		}

		Client(String id, int port, Charset charset) throws Exception {
			this.id = id;
			this.port = port;
			this.charset = charset;
			dir = base.resolve(id);
			// Later commands expect data/<id>-cert.pem and data/<id>-key.pem inside dir, so the
			// script must exit with 0.
			Process ca = new ProcessBuilder("bash", "stubs/ca/make-user.sh", id, dir.toString()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			assertEquals(0, ca.waitFor());
			start();
		}

		void start() throws Exception {
			List<String> cmd = new ArrayList<String>();
			cmd.add(System.getProperty("java.home") + "/bin/java");
			// Limits the child to the Java SE modules and exports one internal java.xml package to
			// classpath code.
			cmd.add("--limit-modules");
			cmd.add("java.se");
			cmd.add("--add-exports");
			cmd.add("java.xml/com.sun.org.apache.xerces.internal.impl.dv.util=ALL-UNNAMED");
			// Sets the child's platform charset; the pipes below use the same charset, so both
			// sides decode a line alike.
			cmd.add("-Dfile.encoding=" + charset.name());
			cmd.add("-cp");
			cmd.add(System.getProperty("java.class.path"));
			cmd.add("GUI.ClientProcess");
			// stderr goes to err.log and stays out of the answers read from stdout.
			process = new ProcessBuilder(cmd).directory(dir.toFile())
				.redirectError(dir.resolve("err.log").toFile()).start();
			in = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), charset), true);
			out = new BufferedReader(new InputStreamReader(process.getInputStream(), charset));
		}

		String cmd(String line) throws Exception {
			in.println(line);
			String result = null, l;
			// Ends at END or when the stream closes because the child exited; a later RESULT line
			// replaces an earlier one.
			while ((l = out.readLine()) != null && !l.equals("END")) {
				log.append(l).append('\n');
				if (l.startsWith("RESULT ")) result = l.substring(7);
			}
			// No RESULT line before END or the end of the stream fails the test.
			if (result == null) fail(id + " gave no answer to " + line);
			return result;
		}

		/** Repeats cmd until its answer contains expected. */
		String await(String line, String expected, int seconds) throws Exception {
			String r = "";
			// With seconds 40 the deadline is 40000 ms ahead, and a 500 ms sleep follows each try,
			// so at most 80 tries.
			for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(500)) {
				r = cmd(line);
				if (r.contains(expected)) return r;
			}
			// fail throws, so the return below is never reached.
			fail(id + ": '" + line + "' never showed '" + expected + "', last: " + r);
			return r;
		}

		void stop() {
			if (process != null) process.destroy();
		}
	}

	@BeforeClass
	public static void startClients() throws Exception {
		base = Files.createTempDirectory("adbee");
		alice = new Client("alice@adbee", 5101);
		bob = new Client("bob@adbee", 5102);
		// Unlike alice and bob, which use the test JVM's default, carol's platform charset is
		// ISO-8859-1.
		carol = new Client("carol@adbee", 5103, StandardCharsets.ISO_8859_1);
	}

	@AfterClass
	public static void stopClients() {
		for (Client c : new Client[] {alice, bob, carol, dave}) {
			if (c != null) c.stop();
		}
	}

	@Test
	public void job01_startShowsTheMainWindow() throws Exception {
		// Before connecting, the send field is disabled and the window is 800x640.
		assertEquals("Menu Settings Info send=false 800x640", alice.cmd("window"));
		assertEquals("", alice.cmd("tabs"));
	}

	@Test
	public void job02a_connectRefusesForeignCertificatesAndWrongKeys() throws Exception {
		// In alice's data directory, creates a self-signed certificate of another organisation and
		// an eve certificate signed by a second CA carrying the AdBee CA's name.
		Process ca = new ProcessBuilder("bash", "-c", "openssl genrsa -traditional -out data/mallory-key.pem 1024"
			+ " && openssl req -x509 -key data/mallory-key.pem -days 30 -out data/mallory-cert.pem"
			+ " -subj /O=Elsewhere/CN=mallory/emailAddress=mallory@elsewhere"
			+ " && openssl req -x509 -newkey rsa:1024 -nodes -keyout data/fakeca-key.pem -days 30 -out data/fakeca.pem"
			+ " -subj '/O=AdBee/CN=AdBee CA/emailAddress=ca@adbee'"
			+ " && openssl req -new -key data/mallory-key.pem -subj /O=AdBee/CN=eve/emailAddress=eve@adbee"
			+ " | openssl x509 -req -days 30 -CA data/fakeca.pem -CAkey data/fakeca-key.pem -out data/eve-cert.pem")
			.directory(alice.dir.toFile())
			.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, ca.waitFor());
		// alice's certificate paired with bob's key must be refused.
		Files.copy(bob.dir.resolve("data/bob@adbee-key.pem"), alice.dir.resolve("data/bob-key.pem"));
		assertEquals("DIALOG Private KEY is corrupted false",
			alice.cmd("connect data/alice@adbee-cert.pem data/bob-key.pem 5101"));
		assertEquals("DIALOG Certificate Authority is not trusted false",
			alice.cmd("connect data/mallory-cert.pem data/mallory-key.pem 5101"));
		// eve's issuer has the right name but a different key.
		assertEquals("DIALOG Certificate Authority is not trusted false", // a CA of the same name
			alice.cmd("connect data/eve-cert.pem data/mallory-key.pem 5101"));
		assertEquals("DIALOG X509Certificate File not Found false", alice.cmd("connect data/none.pem data/none.pem 5101"));
	}

	@Test
	public void job02b_connectOpensTheAnonymousChannel() throws Exception {
		for (Client c : new Client[] {alice, bob, carol}) {
			// A successful connect answers the window title, which ends with the user id.
			assertTrue(c.cmd("connect data/" + c.id + "-cert.pem data/" + c.id + "-key.pem " + c.port).endsWith(" - " + c.id));
		}
		assertEquals("anonymous;", alice.cmd("tabs"));
		assertTrue(alice.cmd("window").contains("send=true"));
		assertTrue(alice.cmd("tab anonymous").contains("Welcome to Channel 'anonymous'"));
	}

	@Test
	public void job03_04_usersFindEachOtherThroughThePeersOfThePeerListDialog() throws Exception {
		// peer inserts the address, then answers with the list the dialog shows afterwards.
		assertEquals("DIALOG peers [127.0.0.1:5102] ", alice.cmd("peer 127.0.0.1 5102"));
		// Entered as localhost, the peer is listed as 127.0.0.1.
		assertEquals("DIALOG peers [127.0.0.1:5101] ", bob.cmd("peer localhost 5101"));
		bob.cmd("peer 127.0.0.1 5103");
		// The unknown host and port 1000 each open a message dialog, answered in turn, and nothing
		// is added.
		assertEquals("DIALOG Wrong IP adress. DIALOG Wrong Port. Port allowed between 1000 and 65535 DIALOG peers [] ",
			carol.cmd("peer nohost.invalid 1000"));
		carol.cmd("peer 127.0.0.1 5109");
		carol.cmd("peer 127.0.0.1 5102");
		// Removing 5109 by its ip:port entry leaves bob as carol's only peer.
		assertEquals("DIALOG peers [127.0.0.1:5102] ", carol.cmd("unpeer 127.0.0.1:5109"));
		// alice and carol only know bob, so seeing each other shows routing through him.
		alice.await("users anonymous", "[alice@adbee, bob@adbee, carol@adbee]", 40);
		carol.await("users anonymous", "[alice@adbee, bob@adbee, carol@adbee]", 40);
	}

	@Test
	public void job05_createdChannelReachesTheOthers() throws Exception {
		assertEquals("true", alice.cmd("create news false"));
		assertTrue(alice.cmd("tab news").contains("Welcome to Channel 'news' - about news"));
		// A duplicate name and a name with a slash are each refused with a dialog.
		assertEquals("DIALOG The chosen Name already exists. false", alice.cmd("create news false"));
		assertEquals("DIALOG Channel name is not valid [a-zA-Z0-9_.-]{1,16} false", alice.cmd("create bad/name false"));
		bob.await("channels", "news", 20);
		carol.await("channels", "news", 20);
	}

	@Test
	public void job06_joinAnOpenChannel() throws Exception {
		carol.cmd("join news");
		assertEquals("anonymous;news;", carol.cmd("tabs"));
		alice.await("tab news", "carol@adbee has joined", 20);
		alice.await("users news", "[alice@adbee, carol@adbee]", 20);
		// Polls up to 40 times at 500 ms, about 20 s, for carol's certificate to be stored at
		// alice.
		for (int i = 0; i < 40 && !Files.exists(alice.dir.resolve("data/carol@adbee.pem")); i++) Thread.sleep(500);
		assertTrue(Files.exists(alice.dir.resolve("data/carol@adbee.pem")));
	}

	@Test
	public void job07_chatIsRoutedThroughBobAndShownAsTyped() throws Exception {
		carol.cmd("open news");
		// Markup characters and umlauts, sent by the ISO-8859-1 client, must show at alice exactly
		// as typed.
		carol.cmd("send hi there, x<y & 'q', grüße");
		assertTrue(carol.cmd("tab news").contains("carol@adbee"));
		String shown = alice.await("tab news", "hi there, x<y & 'q', grüße", 30);
		assertTrue(shown.contains("carol@adbee"));
		assertFalse(shown.contains("not trusted"));
		alice.cmd("open news");
		alice.cmd("send hello carol");
		carol.await("tab news", "hello carol", 30);
	}

	@Test
	public void job08_closedChannelWithInvitationAndKey() throws Exception {
		// The trailing true makes create build a closed channel.
		assertEquals("true", bob.cmd("create secret true"));
		alice.await("channels", "secret", 20);
		bob.cmd("invite secret alice@adbee");
		alice.await("tab news", "You were invited to Channel: secret", 30);
		alice.cmd("join secret");
		bob.cmd("open secret");
		bob.cmd("send secret hello");
		alice.await("tab secret", "secret hello", 40);
		alice.cmd("open secret");
		alice.cmd("send secret reply");
		String shown = bob.await("tab secret", "secret reply", 40);
		assertFalse(shown.contains("not trusted"));
		carol.await("channels", "secret", 70);
		carol.cmd("join secret");
		// carol is not invited, so her join shows up as a request in bob's tab.
		bob.await("tab secret", "carol@adbee wants to join secret", 30);
		String key = alice.cmd("key secret");
		assertTrue(key.startsWith("["));
		// The key alice holds must never appear in anything bob's process wrote to stdout.
		assertFalse(bob.log.toString().contains(key));
	}

	@Test
	public void job08b_channelsOfTheSameNameCanBothBeJoinedAndInvitedTo() throws Exception {
		// dave connects through bob and creates a closed channel with the same name as alice's
		// open news.
		dave = new Client("dave@adbee", 5104);
		dave.cmd("connect data/dave@adbee-cert.pem data/dave@adbee-key.pem 5104");
		dave.cmd("peer 127.0.0.1 5102");
		assertEquals("true", dave.cmd("create news true"));
		bob.cmd("peer 127.0.0.1 5104");
		// bob lists the second channel named news as news[1].
		bob.await("channels", "news[1]", 70);
		dave.await("users anonymous", "bob@adbee", 30);
		assertEquals("DIALOG invite bob@adbee ", dave.cmd("invite news bob@adbee"));
		bob.await("users news[1]", "bob@adbee", 30);
		bob.cmd("join news");
		bob.cmd("join news[1]");
		assertEquals("anonymous;secret;news;news[1];", bob.cmd("tabs"));
		assertTrue(bob.cmd("tab news[1]").contains("Welcome to Channel 'news' - about news"));
		carol.await("channels", "news[1]", 70);
		bob.cmd("invite news[1] carol@adbee");
		carol.await("users news[1]", "carol@adbee", 30);
		// dave must not appear among the users of alice's news, so the two channels stay apart.
		assertFalse(carol.cmd("users news").contains("dave"));
	}

	@Test
	public void job09_anonymousMessageReachesEveryoneAsAnonymous() throws Exception {
		alice.cmd("open anonymous");
		alice.cmd("send psst");
		assertTrue(bob.await("tab anonymous", "psst", 90).contains("anonymous"));
		carol.await("tab anonymous", "psst", 90);
	}

	@Test
	public void job10_fileWithoutExtensionArrivesTrusted() throws Exception {
		Path file = base.resolve("notes");
		Files.write(file, "some notes".getBytes());
		alice.cmd("open news");
		alice.cmd("attach " + file);
		alice.cmd("send file for you");
		carol.await("tab news", "file for you", 30);
		assertFalse(carol.cmd("tab news").contains("not trusted"));
		// Received files land under received_files/<sender>/<name> in the receiver's directory,
		// content unchanged.
		assertEquals("some notes", new String(Files.readAllBytes(base.resolve("carol@adbee/received_files/alice@adbee/notes"))));
	}

	@Test
	public void job11_leaveAChannel() throws Exception {
		carol.cmd("leave news");
		assertFalse(carol.cmd("tabs").contains("news"));
		alice.await("tab news", "carol@adbee has left", 30);
	}

	@Test
	public void job12_windowSettingsAreSavedAndUsed() throws Exception {
		assertEquals("true", bob.cmd("settings 900 700"));
		assertTrue(new String(Files.readAllBytes(bob.dir.resolve("gui.config"))).contains("900"));
		// erin never connects, so port 0 is never used.
		Client again = new Client("erin@adbee", 0);
		Files.copy(bob.dir.resolve("gui.config"), again.dir.resolve("gui.config"));
		// An empty FONT_NAME is appended to the copied config, and the restart makes the new
		// process read the file.
		Files.write(again.dir.resolve("gui.config"), "\nFONT_NAME = \n".getBytes(), StandardOpenOption.APPEND);
		again.stop();
		again.start();
		assertEquals("900x700", again.cmd("size"));
		again.stop();
	}

	@Test
	public void job13_versionDialog() throws Exception {
		assertTrue(bob.cmd("version").startsWith("DIALOG AdBee Ver.1.1 "));
	}

	/**
	 * Written before job14_03 but runs after it under name order, with carol already gone.
	 */
	@Test
	public void job15_broadcastCommandSetsTheHelloAddress() throws Exception {
		alice.cmd("send /broadcast 127.0.0.1");
		assertEquals("127.0.0.1", alice.cmd("broadcast"));
	}

	@Test
	public void job14_03_exitSendsLeaveAndTheUserDisappears() throws Exception {
		// carol left news in job11, so she joins again first.
		carol.cmd("join news");
		alice.await("users news", "carol@adbee", 30);
		carol.cmd("exit");
		alice.await("tab news", "carol@adbee has left", 30);
		carol.process.waitFor();
		// Waits up to 150 s for carol to drop out of alice's anonymous user list.
		alice.await("users anonymous", "[alice@adbee, bob@adbee, dave@adbee]", 150);
	}
}
