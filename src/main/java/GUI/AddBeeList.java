/*
 * Side panel that shows two stacked lists in a vertical split: channel names on top and user names
 * below, both filled from outside through the setters. A left click with a channel selected looks
 * that channel up in ChannelManagement and opens a popup with its description, a join item and an
 * invite item. The join item reports back to this panel, whose actionPerformed hands the selected
 * channel name to GuiManagement.joinChannel. The invite item is routed to the MainWindow listener
 * instead.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import verwaltung.Channel;
import verwaltung.ChannelManagement;
import verwaltung.ClosedChannel;
import verwaltung.GuiManagement;
import verwaltung.OpenChannel;
import verwaltung.UserManagement;

/**
 * The panel is its own listener: clicks on the channel list open the popup, and the join item's
 * action comes back here.
 */
public class AddBeeList extends JPanel implements ActionListener, MouseListener {
    /**
     * A JMenuItem's action command defaults to its text, so these labels are also the commands a
     * listener receives.
     */
    public static final String JM_JOIN_TXT = "join";
    public static final String JM_INVITE_TXT = "invite";
    
    private MainWindow mw;
    private JList channelList;
    private JList userList;

    public AddBeeList(MainWindow mw) {
	this.mw = mw;
	setLayout(new BorderLayout());
	
	// split pane
	JSplitPane jsp = new JSplitPane();
	jsp.setTopComponent(initChannelList());
	jsp.setBottomComponent(initUserList());
	jsp.setOrientation(JSplitPane.VERTICAL_SPLIT);	
	jsp.setOneTouchExpandable(true);
	jsp.setContinuousLayout(true);
	// The divider starts at a third of the main window's height as read at construction, e.g. a
	// 600-pixel window puts it at 200.
	jsp.setDividerLocation(mw.getHeight() / 3);

	add(new JScrollPane(jsp), BorderLayout.CENTER);
    }

    // channel list
    private JPanel initChannelList() {
	JLabel jlb = new JLabel(" Channel ", JLabel.CENTER);
	jlb.setPreferredSize(new Dimension(20,24));
	jlb.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
	
	channelList = new JList();
	channelList.setBackground(mw.getSettings().getTabBackColor());
	// Only the channel list gets this mouse listener, so clicks on the user list open no popup.
	channelList.addMouseListener(this);
	
	JPanel jp = new JPanel();
	jp.setLayout(new BorderLayout());
	jp.add(jlb, BorderLayout.NORTH);
	jp.add(channelList, BorderLayout.CENTER);
	
	return jp;
    }
    
    // user list
    private JPanel initUserList() {
	JLabel jlb = new JLabel(" User ", JLabel.CENTER);
	jlb.setPreferredSize(new Dimension(20,24));
	jlb.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	jlb.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
	
	userList = new JList();
	userList.setBackground(mw.getSettings().getTabBackColor());
	
	JPanel jp = new JPanel();
	jp.setLayout(new BorderLayout());
	jp.add(jlb, BorderLayout.NORTH);
	jp.add(userList, BorderLayout.CENTER);
	
	return jp;
    }

    /**
     * Replaces the whole list content with the given names; JList.setListData installs a new
     * model, which clears the current selection.
     */
    public void setChannelList(Vector<String> list) { channelList.setListData(list); }
    public JList getChannelList() { return channelList; }

    
    public void setUserList(Vector<String> list) { userList.setListData(list); }


    public void mouseClicked(MouseEvent event) {
	// popup at channel selection
	if (event.getButton() == MouseEvent.BUTTON1) {
	    if (channelList.isSelectionEmpty() == false) {
		// The list entry's text is the lookup key into ChannelManagement.
		Channel c = ChannelManagement.getInstance().getChannelByName(channelList.getSelectedValue().toString());
		displayPopUp(event, c);
	    }
	}
    }
    
    private void displayPopUp(MouseEvent event, Channel c) {
	JPopupMenu pm = new JPopupMenu();
	pm.setSize(200, 100);
	
	// channel description
	JMenuItem mi0 = new JMenuItem(c.getDescription());
	mi0.setEnabled(false);
	
	// join
	JMenuItem mi1 = new JMenuItem(JM_JOIN_TXT);
	// Join is enabled only for open or closed channels; any other Channel subtype gets a
	// greyed-out item.
	mi1.setEnabled((c instanceof OpenChannel) || (c instanceof ClosedChannel));
	mi1.addActionListener(this);
	
	// invite user
	JMenuItem mi2 = new JMenuItem(JM_INVITE_TXT);
	// Invite is enabled only for a closed channel that already contains the active user.
	mi2.setEnabled((c instanceof ClosedChannel) && (c.contains(UserManagement.getInstance().getActiveUser())));
	// Unlike join, invite is handled by the main window rather than by this panel.
	mi2.addActionListener(mw);
	
	// build pop-up menu
	pm.add(mi0);
	pm.addSeparator();
	pm.add(mi1);
	pm.add(mi2);
	pm.show(event.getComponent(), event.getX(), event.getY());
    }

    public void mouseEntered(MouseEvent event) {}
    public void mouseExited(MouseEvent event) {}
    public void mousePressed(MouseEvent event) {}
    public void mouseReleased(MouseEvent event) {}

    /**
     * Runs when the join item is chosen. It re-reads the list selection at that moment rather than
     * using the Channel the popup was built for, and does nothing if the selection is empty.
     */
    public void actionPerformed(ActionEvent event) { if (channelList.isSelectionEmpty() == false) { GuiManagement.getInstance().joinChannel(channelList.getSelectedValue().toString()); } }
}
