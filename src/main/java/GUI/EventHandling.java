/*
 * Dispatches main window events. The int constructor copies the window's active channel into
 * ChannelManagement and refreshes the window. The ActionEvent constructor maps a menu command's
 * text to a handler that opens a dialog or calls the window. Each instance does all its work in
 * its constructor and keeps only the window reference.
 */
package GUI;

import java.awt.event.ActionEvent;

import verwaltung.Channel;
import verwaltung.ChannelManagement;


public class EventHandling {

	private MainWindow mw;

	public EventHandling(MainWindow mw, int ID) {
		System.out.println("GUI | ChangeEvent   : " + ID);

		this.mw = mw;

		ChannelManagement.getInstance().setActiveChannel(mw.getActiveChannel());
		
		System.out.println("GUI | ActiveChannel : " + mw.getActiveChannel());

		mw.updateGUI();

	}

	public EventHandling(MainWindow mw, ActionEvent av) {
		System.out.println("GUI | ActionEvent   : " + av.getActionCommand());

		this.mw = mw;

		// A command that matches none of these texts is only logged and otherwise ignored.
		if (av.getActionCommand() == "Start") {
			eventConnect();
		} else if (av.getActionCommand() == "Create new Channel") {
			eventCreateNewChannel();
		} else if (av.getActionCommand() == "Exit") {
			eventExitProgram();
		} else if (av.getActionCommand() == "Window Settings") {
			eventWindowSettings();
		} else if (av.getActionCommand() == "Infrastructor Modus") {
			eventInfrastructorModus();
		} else if (av.getActionCommand() == "Version") {
			eventVersion();
		} else if (av.getActionCommand() == "Send File") {
			eventSendFile();
		} else if (av.getActionCommand() == "leave Channel") {
			eventCloseChannel();
		} else if (av.getActionCommand() == "invite") {
			eventInviteUser();
		}
	}

	private void eventConnect() {
		mw.connect();
	}

	public void eventCreateNewChannel() {
		new CreateChannelDialog(mw);
	}

	private void eventSendFile() {
		new AttachementDialog(mw);
	}

	private void eventExitProgram() {
		// Exit and leave Channel both go through SimpleActionDialog, with "EXIT" or "CLOSE"
		// telling it which action to confirm.
		new SimpleActionDialog(mw, "EXIT", "");
	}

	private void eventWindowSettings() {
		new WindowSettingDialog(mw);
	}

	private void eventInfrastructorModus() {
		new InfrascructurDialog(mw);
	}

	private void eventVersion() {
		// The version and credits text is shown through the main window's message dialog.
		mw
				.displayDialog("AdBee Ver.1.1 \n________________________________________ \nAlex Berger - GUI\nJonas Keller - Verwaltung\nMarek Lindt - Sicherheit & ZenveVo\nPaul Wendt - Nachrichten & Routing\n======================================== \nTU Braunschweig \nSoftware Entwicklungspraktikum 2007\n");
	}

	private void eventCloseChannel() {
		new SimpleActionDialog(mw, "CLOSE", "");
	}

	private void eventInviteUser() {
		Channel chan = mw.getSelectedChannelFromList();
		// With no channel selected in the window's list, no invite dialog opens.
		if (chan != null)
			new InviteUserDialog(mw, chan);
	}
}
