/*
 * Input panel where the user types and sends chat text. Enter or the Send button runs
 * actionPerformed. Input starting with "/broadcast " sets the broadcast address on the routing
 * table's UDP sender. Anything else goes to GuiManagement.incomingMessage together with the
 * current attachments. On success the text is echoed into the active channel's tab and the field
 * and attachments are cleared, except in an anonymous channel, where nothing is shown. The panel
 * starts disabled until isEnabled(true) is called.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import routing.Routingtable;

import verwaltung.AnonymousChannel;
import verwaltung.Channel;
import verwaltung.ChannelManagement;
import verwaltung.GuiManagement;
import verwaltung.UserManagement;

public class AddBeeSend extends JPanel implements ActionListener {
    public final static String BUTTON_TEXT = "Send";
    
    private MainWindow mw;
    private JTextField inputText;
    private JButton inputButton;
    private JLabel status;
    /**
     * Files for the next message; null means none are attached, and it is reset to null after each
     * successful send.
     */
    private Vector<File> attachementFileList;
    
    public AddBeeSend(MainWindow mw) {
	this.mw = mw;
	loadInput();
	// Field and button stay disabled until the caller enables them.
	isEnabled(false);
    }

    private void loadInput() {
	// input text
	inputText = new JTextField();
	inputText.setPreferredSize(new Dimension(20,27));
	inputText.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	inputText.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
	inputText.setForeground(Color.DARK_GRAY);
	// Enter in the field triggers the same send as the button.
	inputText.addActionListener(this);
	// input button
	
	inputButton = new JButton(BUTTON_TEXT);
	inputButton.setHorizontalAlignment(JLabel.CENTER);
	inputButton.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
	inputButton.setContentAreaFilled(true);
	inputButton.setMnemonic('S');
	inputButton.addActionListener(this);
	// On platforms other than macOS the button border is hidden and replaced by a small empty
	// padding.
	if(mw.isMac() == false){inputButton.setBorderPainted(false);inputButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));}
	// send status
	status = new JLabel();
	status.setPreferredSize(new Dimension(15,17));
	status.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	status.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
	// input panel
	JPanel jp = new JPanel();
	jp.setLayout(new BorderLayout());
	jp.add(inputText, BorderLayout.NORTH);
	jp.add(inputButton, BorderLayout.SOUTH);
	// send panel
	setLayout(new BorderLayout());
	setBorder(new TitledBorder("AdBee ;)"));
	add(jp, BorderLayout.NORTH);
	add(status, BorderLayout.SOUTH);
    }
    
    public void actionPerformed(ActionEvent event) {
	// The prefix includes the trailing space, so a bare "/broadcast" is handled as an ordinary
	// message.
	if(getInputText().startsWith("/broadcast ")) {
		String tmp = getInputText();
		tmp = tmp.replaceFirst("/broadcast ","");
		try {
			InetAddress.getByName(tmp);
			Routingtable.getInstance().getUDPSend().setBroadcast(tmp);	
			System.out.println(Routingtable.getInstance().getUDPSend().getBroadcast());
		} catch (UnknownHostException e) {
			//Abfrage für "/broadcast"
			System.out.println("falscher String");
		}	
		// The field is cleared whether or not the address was accepted.
		setInputText("");
	}else{
	// When incomingMessage returns false, the text and attachments are left as they are and no
	// status is shown.
	if (GuiManagement.getInstance().incomingMessage(getInputText(), attachementFileList) == true) {
	    String sender = UserManagement.getInstance().getActiveUser().getId();
	    Channel chan = ChannelManagement.getInstance().getActiveChannel();
	    // Anonymous messages are not echoed locally and set no status, but the input and
	    // attachments are still cleared.
	    if (chan instanceof AnonymousChannel) {
		// wenn anonymous gib keine Anzeige und keine Statusmeldung
		setInputText("");
		setAttachementFiles(null);
		return;
	    }
	    String timestamp = ChannelManagement.getInstance().getTimestamp();
	    // The raw timestamp from ChannelManagement is converted into its display form before
	    // rendering.
	    timestamp = ChannelManagement.getInstance().parseTimestamp(timestamp);
	    setStatusText("Message Send");
		// The echo uses the channel's getIntername value as its channel name, which AddBeeTab
		// matches against tab titles to find the tab.
		AddBeeMessage msg = new AddBeeMessage (mw, chan.getIntername(), sender, timestamp, getInputText(), "#ffffff");
		mw.displayMessage(msg);
		mw.getAddBeeTab().scrollToBottom(chan.getIntername());
	    setInputText("");
	    setAttachementFiles(null);
	}
	}
    }


    /* Getter + Setter + Checks */
    
    public void isEnabled(boolean isEnabled) {
	// Switches the field and the button together; the status label is not affected.
	inputText.setEnabled(isEnabled);
	inputButton.setEnabled(isEnabled);
    }
    
    public String getStatusText() { return status.getText(); }
    public void setStatusText(String text) { status.setText(text); }
    
    public String getInputText() { return inputText.getText(); }
    public void setInputText(String text) { inputText.setText(text); }	
    
    public void setAttachementFiles(Vector<File> attachementFileList) {
	this.attachementFileList = attachementFileList;
	// A non-null list also shows its count, e.g. three files give "3 File(s) attached to Message";
	// null leaves the previous status text in place.
	if (this.attachementFileList != null) setStatusText(attachementFileList.size() + " File(s) attached to Message");
    }
    
    public Vector<File> getAttachementFiles() { return this.attachementFileList; }
}
