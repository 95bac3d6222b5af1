package GUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import routing.Peerlist;
import routing.Routingtable;
import verwaltung.ChannelManagement;
import verwaltung.ClosedChannel;
import verwaltung.GuiManagement;
import verwaltung.UserManagement;

/**
 * One AdBee client in its own JVM and working directory, driven by the tests line by line over
 * stdin. Each command does what the matching dialog or menu entry does; every answer ends with
 * a line "END".
 */
public class ClientProcess {
	static MainWindow mw;
	static String invitee;
	static String[] peerAction;

	public static void main(String[] args) throws Exception {
		SwingUtilities.invokeAndWait(() -> mw = MainWindow.getInstance());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] c = line.split(" ", 2);
			String arg = c.length > 1 ? c[1] : "";
			String[] out = {""};
			CountDownLatch done = new CountDownLatch(1);
			SwingUtilities.invokeLater(() -> {
				try {
					out[0] = run(c[0], arg);
				} catch (RuntimeException e) { // answered, so that a broken job fails its test instead of hanging the run
					out[0] = e.toString();
				} finally {
					done.countDown();
				}
			});
			String dialogs = "";
			while (!done.await(500, TimeUnit.MILLISECONDS)) {
				String[] text = {null};
				SwingUtilities.invokeAndWait(() -> text[0] = answerDialog());
				if (text[0] != null) dialogs += "DIALOG " + text[0] + " ";
			}
			System.out.println("RESULT " + (dialogs + out[0]).replace("\n", " "));
			System.out.println("END");
		}
	}

	static String run(String cmd, String arg) {
		String[] a = arg.split(" ");
		switch (cmd) {
		case "connect": // certificate key port, as the connecting dialog
			Peerlist.getInstance().activateInfrastructureMode();
			Peerlist.getInstance().setReceivePort(Integer.parseInt(a[2]));
			if (!GuiManagement.getInstance().validateConnect(new File(a[0]).getAbsolutePath(), new File(a[1]))) return "false";
			mw.setTitle(mw.getTitle() + " - " + UserManagement.getInstance().getActiveUser().getId());
			mw.setConnection(true);
			mw.updateGUI();
			return mw.getTitle();
		case "peer": // host port: Settings > Infrastructor Modus, IP-Adress and Port-Number filled, Insert
		case "unpeer": // ip:port: Settings > Infrastructor Modus, the peer selected, Remove
			peerAction = a;
			menuItem(AddBeeMenu.JM7_TXT).doClick();
			return "";
		case "version": // Info > Version
			menuItem(AddBeeMenu.JM8_TXT).doClick();
			return "";
		case "create": // name closed description, as the create channel dialog
			return arg.endsWith(" true") ? "" + ChannelManagement.getInstance().createClosedChannel(a[0], "about " + a[0])
				: "" + ChannelManagement.getInstance().createOpenChannel(a[0], "about " + a[0]);
		case "channels":
			return GuiManagement.getInstance().getNameList().toString();
		case "users":
			return ChannelManagement.getInstance().getChannelByName(arg).getNameList().toString();
		case "join": // channel list popup > join
			GuiManagement.getInstance().joinChannel(arg);
			return "";
		case "invite": // channel list popup > invite, then the user is picked in the dialog
			invitee = a[1];
			new InviteUserDialog(mw, ChannelManagement.getInstance().getChannelByName(a[0]));
			return "";
		case "open": // click on a tab
			mw.setActiveChannel(arg);
			return mw.getActiveChannel();
		case "attach": // Menu > Send File
			Vector<File> files = new Vector<File>();
			files.add(new File(arg));
			mw.setAttachementFiles(files);
			return "";
		case "send": // send box and Enter
			AddBeeSend send = find(mw.getContentPane(), AddBeeSend.class);
			send.setInputText(arg);
			send.actionPerformed(new ActionEvent(send, ActionEvent.ACTION_PERFORMED, AddBeeSend.BUTTON_TEXT));
			return "";
		case "tab": // text shown in a channel's tab
			AddBeeTab tabs = mw.getAddBeeTab();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				if (tabs.getTitleAt(i).equals(arg)) {
					JEditorPane p = find((JScrollPane) tabs.getComponentAt(i), JEditorPane.class);
					if (p == null) return "";
					try {
						return p.getDocument().getText(0, p.getDocument().getLength());
					} catch (Exception e) {
						return e.toString();
					}
				}
			}
			return "no tab";
		case "tabs":
			String t = "";
			for (int i = 0; i < mw.getAddBeeTab().getTabCount(); i++) t += mw.getAddBeeTab().getTitleAt(i) + ";";
			return t;
		case "leave": // tab popup > leave Channel, confirmed
			mw.leaveChannel(arg);
			return "";
		case "key": // the key of a closed channel
			return Arrays.toString(((ClosedChannel) ChannelManagement.getInstance().getChannelByName(arg)).getKey().getEncoded());
		case "broadcast":
			return Routingtable.getInstance().getUDPSend().getBroadcast();
		case "settings": // Settings > Window Settings > Update
			mw.getSettings().setWidth(Integer.parseInt(a[0]));
			mw.getSettings().setHeigt(Integer.parseInt(a[1]));
			return "" + mw.getSettings().writeGUIConfigFile();
		case "window": // what the user sees of the main window
			String menus = "";
			for (int i = 0; i < mw.getJMenuBar().getMenuCount(); i++) menus += mw.getJMenuBar().getMenu(i).getText() + " ";
			return menus + "send=" + find(find(mw.getContentPane(), AddBeeSend.class), JTextField.class).isEnabled() + " " + mw.getWidth() + "x" + mw.getHeight();
		case "size":
			return mw.getWidth() + "x" + mw.getHeight();
		case "exit": // Menu > Exit, confirmed
			new Thread(() -> mw.exitProgramm()).start();
			return "";
		default:
			return "unknown " + cmd;
		}
	}

	/**
	 * Reads the text of a showing message or confirm dialog and presses its first button (OK);
	 * with none showing, does the pending step in the peer list dialog.
	 */
	static String answerDialog() {
		InfrascructurDialog peers = null;
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof InviteUserDialog) {
				JList users = find((InviteUserDialog) w, JList.class);
				users.setSelectedValue(invitee, false);
				int last = users.getModel().getSize() - 1;
				boolean cut = last >= 0 && users.getPreferredSize().height < users.getCellBounds(0, last).height;
				button((InviteUserDialog) w, InviteUserDialog.BUTTON_TEXT).doClick();
				return "invite " + invitee + (cut ? ", not every user can be scrolled to" : "");
			}
			if (w.isShowing() && w instanceof InfrascructurDialog) peers = (InfrascructurDialog) w;
			JOptionPane pane = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JOptionPane.class) : null;
			if (pane != null) {
				find(pane, JButton.class).doClick();
				return pane.getMessage().toString();
			}
		}
		return peers == null ? null : peers(peers);
	}

	/** Fills in the peer list dialog and presses Insert or Remove; with that done, closes it and reads its list. */
	static String peers(InfrascructurDialog d) {
		JList list = find(d, JList.class);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++) shown.add(list.getModel().getElementAt(i).toString());
		if (peerAction == null) {
			d.dispose();
			return "peers " + shown;
		}
		String button = InfrascructurDialog.BUTTON_REMOVE_TEXT;
		if (peerAction.length == 2) {
			List<JTextField> fields = findAll(d, JTextField.class, new ArrayList<JTextField>());
			fields.get(0).setText(peerAction[0]);
			fields.get(1).setText(peerAction[1]);
			button = InfrascructurDialog.BUTTON_INSERT_TEXT;
		} else {
			list.setSelectedIndex(shown.indexOf(peerAction[0]));
		}
		peerAction = null;
		// pressed later: a wrong address or port opens a message dialog that the next call answers
		SwingUtilities.invokeLater(button(d, button)::doClick);
		return null;
	}

	static JMenuItem menuItem(String text) {
		for (int i = 0; i < mw.getJMenuBar().getMenuCount(); i++) {
			for (Component item : mw.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) return (JMenuItem) item;
			}
		}
		return null;
	}

	static JButton button(Container c, String text) {
		for (JButton b : findAll(c, JButton.class, new ArrayList<JButton>())) {
			if (text.equals(b.getText())) return b;
		}
		return null;
	}

	static <T> T find(Container c, Class<T> type) {
		List<T> found = findAll(c, type, new ArrayList<T>());
		return found.isEmpty() ? null : found.get(0);
	}

	static <T> List<T> findAll(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) findAll((Container) child, type, found);
		}
		return found;
	}
}
