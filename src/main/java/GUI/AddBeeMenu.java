package GUI;

import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class AddBeeMenu extends JMenuBar {
    public static final String JM1_TXT = "Start";
    public static final String JM2_TXT = "";
    public static final String JM3_TXT = "Create new Channel";
    public static final String JM4_TXT = "Send File";
    public static final String JM5_TXT = "Exit";
    public static final String JM6_TXT = "Window Settings";
    public static final String JM7_TXT = "Infrastructor Modus";
    public static final String JM8_TXT = "Version";
    
    private JMenu jm1;
    private JMenuItem jmi_1;
    private JMenuItem jmi_2;
    private JMenuItem jmi_3;
    private JMenuItem jmi_4;
    private JMenu jm2;
    private JMenuItem jmi_5;
    private JMenuItem jmi_6;
    private JMenu jm3;
    private JMenuItem jmi_7;


    public AddBeeMenu(ActionListener al) { LoadMenu(al); }

    private void setCtrlAccelerator(JMenuItem jmi, char acc) {
	// The char widens to an int key code, so letters must be upper case ('S' equals
	// KeyEvent.VK_S). The modifier is the platform's menu key: Ctrl on most systems, Command on
	// macOS.
	KeyStroke ks = KeyStroke.getKeyStroke(acc, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	jmi.setAccelerator(ks);
    }

    private void LoadMenu(ActionListener al) {
	jm1 = new JMenu("Menu");
	jm1.setMnemonic('M');
	jmi_1 = new JMenuItem(JM1_TXT);
	jmi_1.setMnemonic('S');
	setCtrlAccelerator(jmi_1, 'S');
	jmi_1.addActionListener(al);
	jm1.add(jmi_1);
	jm1.addSeparator();
	// Field numbers and text constants don't line up: jmi_2 carries JM3_TXT, jmi_3 carries
	// JM4_TXT, and so on.
	jmi_2 = new JMenuItem(JM3_TXT);
	// Starts disabled and is switched on only by setConnected(true).
	jmi_2.setEnabled(false);
	jmi_2.setMnemonic('K');
	setCtrlAccelerator(jmi_2, 'K');
	jmi_2.addActionListener(al);
	jm1.add(jmi_2);
	jmi_3 = new JMenuItem(JM4_TXT);
	jmi_3.setEnabled(false);
	jmi_3.setMnemonic('F');
	setCtrlAccelerator(jmi_3, 'F');
	jmi_3.addActionListener(al);
	jm1.add(jmi_3);
	jm1.addSeparator();
	jmi_4 = new JMenuItem(JM5_TXT);
	jmi_4.setMnemonic('X');
	setCtrlAccelerator(jmi_4, 'X');
	jmi_4.addActionListener(al);
	jm1.add(jmi_4);
	add(jm1);
	jm2 = new JMenu("Settings");
	jm2.setMnemonic('E');
	jmi_5 = new JMenuItem(JM6_TXT);
	jmi_5.setMnemonic('W');
	setCtrlAccelerator(jmi_5, 'W');
	jmi_5.addActionListener(al);
	jm2.add(jmi_5);
	jmi_6 = new JMenuItem(JM7_TXT);
	jmi_6.setEnabled(false);
	jmi_6.setMnemonic('O');
	setCtrlAccelerator(jmi_6, 'O');
	jmi_6.addActionListener(al);
	jm2.add(jmi_6);
	add(jm2);
	jm3 = new JMenu("Info");
	jm3.setMnemonic('I');
	jmi_7 = new JMenuItem(JM8_TXT);
	jmi_7.setMnemonic('R');
	setCtrlAccelerator(jmi_7, 'R');
	jmi_7.addActionListener(al);
	jm3.add(jmi_7);
	add(jm3);
    }

    /**
     * Start is usable only while disconnected. Create channel, send file and infrastructure mode
     * are usable only while connected. Exit, window settings and version are never changed here.
     */
    public void setConnected(boolean isConnected) {
	jmi_1.setEnabled(isConnected ? false : true);
	jmi_2.setEnabled(isConnected);
	jmi_3.setEnabled(isConnected);
	jmi_6.setEnabled(isConnected);
    }
}
