/*
 * Modal dialog that reads a channel name, a description and a closed flag, then asks
 * ChannelManagement to create a closed or an open channel. The constructor builds the panels,
 * which create the fields that actionPerformed reads, and then blocks in setVisible until the
 * dialog is disposed. The dialog closes only when the creation call reports success; otherwise it
 * stays open with the input intact.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import verwaltung.ChannelManagement;


public class CreateChannelDialog extends JDialog implements ActionListener {
	public static final String BUTTON_TEXT = "Create Channel";

	private MainWindow mw;

	private JButton save;
	private JTextField name;
	private JTextField desc;
	private JCheckBox closed;

	public CreateChannelDialog(MainWindow mw) {
		super(mw, "AdBee Ver.1.1  - Create Channel", true);
		this.mw = mw;
		pack();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Places the dialog 30 px right of and below the main window's corner, at a fixed size of
		// 300x205.
		setBounds(mw.getLocation().x+30, mw.getLocation().y+30, 300, 205);
		setResizable(true);
		setLayout(new BorderLayout());

		JPanel items = new JPanel(new BorderLayout());
		items.add(channelName(), BorderLayout.NORTH);
		items.add(channelDescription(), BorderLayout.SOUTH);
		add(items, BorderLayout.NORTH);

		JPanel itemsTop = new JPanel(new BorderLayout());
		itemsTop.add(closedChannel(), BorderLayout.NORTH);
		itemsTop.add(initButton(), BorderLayout.SOUTH);
		add(itemsTop, BorderLayout.SOUTH);

		setVisible(true);
	}


	/**
	 * Only the Create button registers this listener, so every event here comes from pressing it.
	 */
	public void actionPerformed(ActionEvent event) {
		// Both fields must be non-empty, with whitespace counting as text. For example, a name "x"
		// with an empty description does nothing and shows no message.
		if((name.getText().length()>0)&(desc.getText().length()>0)) {
			if(closed.isSelected()) {
				// A false result from ChannelManagement keeps the dialog open so the user can
				// change the input.
				if(ChannelManagement.getInstance().createClosedChannel(name.getText(), desc.getText())) {
					this.setVisible(false);
					this.dispose();
				}
			}
			else{	
				if(ChannelManagement.getInstance().createOpenChannel(name.getText(), desc.getText())) {
					this.setVisible(false);
					this.dispose();
				}
			}
		}
	}

	private JButton initButton() {
		save = new JButton(BUTTON_TEXT);
		save.setHorizontalAlignment(SwingConstants.CENTER);
		save.setContentAreaFilled(true);
		save.setMnemonic('C');
		save.addActionListener(this);
		save.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
		if(!mw.isMac()) {
			save.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
			save.setBorderPainted(false);
		}
		return save;
	}

	private JPanel channelName() {
		JPanel jp = new JPanel();
		jp.setLayout(new BorderLayout());
		jp.setBorder(new TitledBorder("Channel Name"));
		
		name = new JTextField();
		name.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		name.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
		jp.add(name, BorderLayout.CENTER);
		
		return jp;
	}
	
	private JPanel channelDescription() {
		JPanel jp = new JPanel();
		jp.setLayout(new BorderLayout());
		jp.setBorder(new TitledBorder("Channel Description"));
		
		desc = new JTextField();
		desc.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		desc.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
		jp.add(desc, BorderLayout.CENTER);
		
		return jp;
	}
	
	/**
	 * Leaving this box unchecked makes actionPerformed create an open channel.
	 */
	private JPanel closedChannel() {
		JPanel jp = new JPanel();
		jp.setLayout(new BorderLayout());
		jp.setBorder(new TitledBorder("Channel"));
		
		closed = new JCheckBox("is closed");
		closed.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		closed.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
		jp.add(closed, BorderLayout.CENTER);
		
		return jp;
	}
}
