/*
 * Modal dialog that collects a certificate file, a private key file, an infrastructure mode and a
 * receive port before connecting. The constructor builds the panels, and those builders create the
 * fields that the rest of the class reads. It then seeds the mode boxes and the port field from
 * Peerlist and blocks in setVisible until the dialog is disposed. actionPerformed handles every
 * control: the open buttons store the chosen files, the mode boxes switch Peerlist's mode at once,
 * and Connect checks the port, stores it and asks GuiManagement to validate the files before
 * updating the main window.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import routing.Peerlist;

import verwaltung.GuiManagement;
import verwaltung.UserManagement;


public class ConnectingDialog extends JDialog implements ActionListener {
	public static final String BUTTON_TEXT = " Connect ";
	/**
	 * The check box texts double as their action commands, which actionPerformed matches against
	 * these constants to tell the two mode boxes apart.
	 */
	public static final String CHECKBOX_ISON_TEXT = " isOn";
	public static final String CHECKBOX_ISOFF_TEXT = " isOFF ";

	private MainWindow mw;

	private JButton save;
	private JTextField name;
	private JButton cert;
	private JButton pKey;
	private JLabel certStatus;
	private JLabel pKeyStatus;
	private JFileChooser certFile;
	private JFileChooser pKeyFile;
	private File certFile_;
	private File pKeyFile_;
	private JTextField receivePort;
	private JCheckBox isOn;
	private JCheckBox isOff;
	private JPanel receivePortPanel;

	public ConnectingDialog(MainWindow mw) {
		// Passing true makes the dialog modal, so the final setVisible(true) in this constructor
		// does not return until the dialog is closed.
		super(mw, "AdBee Ver.1.1  - Connect", true);
		this.mw = mw;
		pack();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Places the dialog 30 px right of and below the main window's corner, at a fixed size of
		// 300x315.
		setBounds(mw.getLocation().x+30, mw.getLocation().y+30, 300, 315);
		setResizable(true);
		setLayout(new BorderLayout());

		JPanel items = new JPanel(new BorderLayout());
		items.add(certFile(), BorderLayout.CENTER);
		items.add(pKeyFile(), BorderLayout.SOUTH);
		add(items, BorderLayout.NORTH);

		JPanel itemsTop = new JPanel(new BorderLayout());
		itemsTop.add(initInfrastructurModus(), BorderLayout.NORTH);
		itemsTop.add(initButton(), BorderLayout.SOUTH);
		add(itemsTop, BorderLayout.SOUTH);

	
		// This step must follow initInfrastructurModus, which creates isOn, isOff,
		// receivePortPanel and receivePort. The port panel is shown only while infrastructure mode
		// is on.
		isOn.setSelected(Peerlist.getInstance().getInfrastructureMode());
		isOff.setSelected(!Peerlist.getInstance().getInfrastructureMode());
		receivePortPanel.setVisible(isOn.isSelected());
		receivePort.setText(Integer.toString(Peerlist.getInstance().getReceivePort()));
		setVisible(true);
		
	}

	private JButton initButton() {
		save = new JButton(BUTTON_TEXT);
		save.setHorizontalAlignment(SwingConstants.CENTER);
		save.setContentAreaFilled(true);
		save.setMnemonic('C');
		save.addActionListener(this);
		save.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
		// On platforms other than Mac the button border is replaced by an empty 2 px border and is
		// not painted.
		if (!mw.isMac()) {
			save.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			save.setBorderPainted(false);
		}
		return save;
	}

	private JPanel certFile() {

		JPanel jp = new JPanel();
		jp.setLayout(new BorderLayout());
		jp.setBorder(new TitledBorder("Certificate"));

		// Both file choosers start in Settings.CERT_DIR.
		certFile = new JFileChooser(new File(Settings.CERT_DIR));
		certFile.setDialogTitle("open Certificate");
		certFile.setFileFilter(new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
				// Directories stay visible so the user can navigate. Files must end in .pem,
				// compared in lower case, so "KEY.PEM" is accepted too.
				if (f.getName().toLowerCase().endsWith(".pem") || f.isDirectory()) {
					return true;
				}else{
					return false;
				}
			}

			public String getDescription() {
				return "Certificate(*.pem)";
			}
		});
		
		cert = new JButton("open Certificate");
		cert.setHorizontalAlignment(SwingConstants.CENTER);
		cert.setContentAreaFilled(true);
		cert.setMnemonic('A');
		cert.addActionListener(this);
		cert.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
		if (!mw.isMac()) {
			cert.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			cert.setBorderPainted(false);
		}
		
		certStatus = new JLabel();
		// The preferred height of 17 keeps the status line one row tall, and BorderLayout
		// stretches its width.
		certStatus.setPreferredSize(new Dimension(15, 17));		
		certStatus.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		certStatus.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
		certStatus.setText("Please choose File");
		jp.add(certStatus, BorderLayout.NORTH);
		
		jp.add(cert, BorderLayout.SOUTH);
		return jp;
	}
	
	private JPanel pKeyFile() {
		JPanel jp = new JPanel();
		jp.setLayout(new BorderLayout());
		jp.setBorder(new TitledBorder("Private KEY"));
		
		pKeyFile = new JFileChooser(new File(Settings.CERT_DIR));
		pKeyFile.setDialogTitle("open Private KEY");
		pKeyFile.setFileFilter(new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
				if (f.getName().toLowerCase().endsWith(".pem") || f.isDirectory()) {
					return true;
				}else{
					return false;
				}
			}

			public String getDescription() {
				return "Private KEY(*.pem)";
			}
		});
		
		pKey = new JButton("open Private KEY");
		pKey.setHorizontalAlignment(SwingConstants.CENTER);
		pKey.setContentAreaFilled(true);
		pKey.setMnemonic('K');
		pKey.addActionListener(this);
		pKey.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
		if(!mw.isMac()) {
			pKey.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			pKey.setBorderPainted(false);
		}
		
		pKeyStatus = new JLabel();
		pKeyStatus.setPreferredSize(new Dimension(15, 17));
		pKeyStatus.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		pKeyStatus.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
		pKeyStatus.setText("Please choose File");
		jp.add(pKeyStatus, BorderLayout.NORTH);
		
		jp.add(pKey, BorderLayout.SOUTH);
		
		return jp;
	}
	
	private JPanel initInfrastructurModus() {

		JPanel jp = new JPanel();
		jp.setLayout(new BorderLayout());
		jp.setBorder(new TitledBorder("Infrastructur Modus & Port"));

		JPanel jp0 = new JPanel();
		jp0.setLayout(new FlowLayout());
		jp0.setBorder(new TitledBorder("Modus"));
		isOn = new JCheckBox(CHECKBOX_ISON_TEXT);
		isOn.addActionListener(this);
		isOn.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		isOn.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
		isOff = new JCheckBox(CHECKBOX_ISOFF_TEXT);
		isOff.addActionListener(this);
		isOff.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		isOff.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
		// The group makes the two check boxes mutually exclusive, so only one mode is selected at
		// a time.
		ButtonGroup group = new ButtonGroup();
		   group.add(isOn);
		   group.add(isOff);
		
		jp0.add(isOn);
		jp0.add(isOff);
		
		receivePortPanel = new JPanel();
		receivePortPanel.setLayout(new BorderLayout());
		receivePortPanel.setBorder(new TitledBorder("Port-Number"));
		receivePort = new JTextField();
		receivePort.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		receivePort.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
		receivePortPanel.add(receivePort, BorderLayout.NORTH);
		
		// The port field goes above the mode boxes, so hiding it leaves only the mode choice
		// visible.
		jp.add(receivePortPanel, BorderLayout.NORTH);
		jp.add(jp0, BorderLayout.SOUTH);
		
		return jp;
	}


	public void actionPerformed(ActionEvent event) {
		
		if (event.getSource() == cert) {
			// If the chooser is cancelled, the previously chosen file and its status text stay
			// unchanged.
			if (certFile.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				certFile_ = certFile.getSelectedFile();
				certStatus.setText("Certificate loaded...");
			}
		}
		if (event.getSource() == pKey) {
			if (pKeyFile.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				pKeyFile_ = pKeyFile.getSelectedFile();
				pKeyStatus.setText("Private KEY loaded...");
			}
		}
		if (event.getSource() == save) {
			// Connect needs both files to have been chosen. Otherwise it only shows a message and
			// leaves the dialog open.
			if((certFile_ != null) && (pKeyFile_ != null)) {
				int portAdress = 0;
				try{
				 
				 // Text that is not a number throws NumberFormatException, which is caught below.
				 // The bounds are strict, so 1001 to 65534 pass, while 1000 and 65535 take the
				 // port message branch.
				 portAdress = Integer.parseInt(receivePort.getText());
				 if((portAdress >1000) &(portAdress < 65535)){
				// The port is written to Peerlist before the files are validated, so it stays set
				// even when validateConnect returns false.
				Peerlist.getInstance().setReceivePort(Integer.parseInt(receivePort.getText()));
				// The certificate is passed as an absolute path string and the key as a File. A
				// false result leaves the dialog open with no message from here.
				if(GuiManagement.getInstance().validateConnect(certFile_.getAbsolutePath(),pKeyFile_)) {
					System.out.println("GUI | Certificate  : "+certFile_.getAbsoluteFile());
					System.out.println("GUI | Private KEY  : "+pKeyFile_.getAbsoluteFile());
					System.out.println(Peerlist.getInstance().getReceivePort());
					// On success the active user's id is added to the window title, the window is
					// marked connected and refreshed, and disposing the dialog lets the blocked
					// constructor return.
					mw.setTitle(mw.getTitle()+" - "+UserManagement.getInstance().getActiveUser().getId());
					mw.setConnection(true);
					mw.updateGUI();
					dispose();
					setVisible(false);
				}
				 }else {
					 mw.displayDialog("Wrong Port. Port allowed between 1000 and 65535");
					 portAdress = 0;
				 }
				}catch (NumberFormatException e) {
					mw.displayDialog("Wrong Port. Only numbers allowed");
					portAdress = 0;
				}
				
			}else {
				mw.displayDialog("Please select your Cert and Private Key files");
			}
		}else if (event.getActionCommand() == CHECKBOX_ISON_TEXT) {
			receivePortPanel.setVisible(true);
			Peerlist.getInstance().activateInfrastructureMode();
		}else if(event.getActionCommand() == CHECKBOX_ISOFF_TEXT) {
			// Choosing off hides the port field and resets Peerlist's port to
			// Settings.RECEIVEPORT, though the text field keeps whatever was typed.
			receivePortPanel.setVisible(false);
			Peerlist.getInstance().deaktivateInfrastructureMode();
			Peerlist.getInstance().setReceivePort(Settings.RECEIVEPORT);
		}

	}

}
