/*
 * Menu bar with three menus (Menu, Settings and Info), and every item in them reports to the
 * single ActionListener passed in by the caller. Each item gets a mnemonic and a shortcut built on
 * the platform's menu modifier key. Create-channel, send-file and the infrastructure item start
 * disabled. setConnected switches them together with Start, which is enabled exactly when they are
 * not.
 */
package GUI;

import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class AddBeeMenu extends JMenuBar {
    /**
     * A menu item's action command defaults to its text, so the shared listener can tell the items
     * apart by these strings.
     */
    public static final String JM1_TXT = "Start";
    public static final String JM2_TXT = "";
    public static final String JM3_TXT = "Create new Channel";
    public static final String JM4_TXT = "Send File";
    public static final String JM5_TXT = "Exit";
    public static final String JM6_TXT = "Window Settings";
    public static final String JM7_TXT = "Infrastructor Modus";
    public static final String JM8_TXT = "Version";
    
    private JMenu mainMenu;
    private JMenuItem startItem;
    private JMenuItem createChannelItem;
    private JMenuItem sendFileItem;
    private JMenuItem exitItem;
    private JMenu settingsMenu;
    private JMenuItem windowSettingsItem;
    private JMenuItem infrastructureItem;
    private JMenu infoMenu;
    private JMenuItem versionItem;


    /**
     * The whole bar is built here, and the given listener is the only route by which item clicks
     * leave this class.
     */
    public AddBeeMenu(ActionListener al) { LoadMenu(al); }

    private void setCtrlAccelerator(JMenuItem jmi, char acc) {
	// The char widens to an int key code, which matches the VK constant only for upper-case
	// letters and digits, so letters must be passed in upper case. The modifier comes from the
	// toolkit: 'S' gives Ctrl+S on most platforms and Command+S on macOS.
	KeyStroke ks = KeyStroke.getKeyStroke(acc, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	jmi.setAccelerator(ks);
    }

    private void LoadMenu(ActionListener al) {
	mainMenu = new JMenu("Menu");
	mainMenu.setMnemonic('M');
	startItem = new JMenuItem(JM1_TXT);
	startItem.setMnemonic('S');
	setCtrlAccelerator(startItem, 'S');
	startItem.addActionListener(al);
	mainMenu.add(startItem);
	mainMenu.addSeparator();
	createChannelItem = new JMenuItem(JM3_TXT);
	// Stays disabled until setConnected(true) is called, like the send-file and infrastructure
	// items.
	createChannelItem.setEnabled(false);
	createChannelItem.setMnemonic('K');
	setCtrlAccelerator(createChannelItem, 'K');
	createChannelItem.addActionListener(al);
	mainMenu.add(createChannelItem);
	sendFileItem = new JMenuItem(JM4_TXT);
	sendFileItem.setEnabled(false);
	sendFileItem.setMnemonic('F');
	setCtrlAccelerator(sendFileItem, 'F');
	sendFileItem.addActionListener(al);
	mainMenu.add(sendFileItem);
	mainMenu.addSeparator();
	exitItem = new JMenuItem(JM5_TXT);
	exitItem.setMnemonic('X');
	setCtrlAccelerator(exitItem, 'X');
	exitItem.addActionListener(al);
	mainMenu.add(exitItem);
	add(mainMenu);
	settingsMenu = new JMenu("Settings");
	settingsMenu.setMnemonic('E');
	windowSettingsItem = new JMenuItem(JM6_TXT);
	windowSettingsItem.setMnemonic('W');
	setCtrlAccelerator(windowSettingsItem, 'W');
	windowSettingsItem.addActionListener(al);
	settingsMenu.add(windowSettingsItem);
	infrastructureItem = new JMenuItem(JM7_TXT);
	infrastructureItem.setEnabled(false);
	infrastructureItem.setMnemonic('O');
	setCtrlAccelerator(infrastructureItem, 'O');
	infrastructureItem.addActionListener(al);
	settingsMenu.add(infrastructureItem);
	add(settingsMenu);
	infoMenu = new JMenu("Info");
	infoMenu.setMnemonic('I');
	versionItem = new JMenuItem(JM8_TXT);
	versionItem.setMnemonic('R');
	setCtrlAccelerator(versionItem, 'R');
	versionItem.addActionListener(al);
	infoMenu.add(versionItem);
	add(infoMenu);
    }

    public void setConnected(boolean isConnected) {
	// Start is the inverse of the connection state and is available only while disconnected. Exit,
	// Window Settings and Version are not touched and stay enabled in both states.
	startItem.setEnabled(isConnected ? false : true);
	createChannelItem.setEnabled(isConnected);
	sendFileItem.setEnabled(isConnected);
	infrastructureItem.setEnabled(isConnected);
    }
}
