/*
 * Tabbed pane with one tab per joined channel, with the tab title as the key. Every added message
 * goes into one shared history. The tab for that message's channel is then rebuilt from scratch as
 * an HTML editor pane holding every history entry that maps to the same tab. Right, middle or
 * Ctrl+left clicks open a menu with the channel description and a leave item, whose action goes to
 * the main window. scrollToBottom moves a tab's view to the end after a rebuild.
 */
package GUI;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import verwaltung.Channel;
import verwaltung.ChannelManagement;

public class AddBeeTab extends JTabbedPane implements MouseListener {
    public static final String MENU_TEXT = "leave Channel";
    
    private MainWindow mw;
    /**
     * Messages for all channels in arrival order; entries are only ever added, and leaving a
     * channel does not remove them.
     */
    private AddBeeMessageHistory history;
	/**
	 * Holds the pane that scrollToBottom's queued task will scroll.
	 */
	private JScrollPane sp;

    public AddBeeTab(MainWindow mw) {
	this.mw = mw;
	this.history = new AddBeeMessageHistory();
	addMouseListener(this);
    }
    
    private void addChannel(boolean isClosed, String name, String description) {
    	// init channel
   	Icon icon = new ImageIcon();
    	   // The anonymous check runs last, so for a name matching "anonymous" in any letter case
    	   // it overrides the open or closed icon.
    	   if (isClosed)
    	   {
    		   icon = new ImageIcon(getClass().getResource("/gui_icon/closed.png"));
    	   }
    	   else
    	   {
    		   icon = new ImageIcon(getClass().getResource("/gui_icon/open.png"));
    	   }
    	   if (name.equalsIgnoreCase("anonymous"))
    	   {
    		   icon = new ImageIcon(getClass().getResource("/gui_icon/ano.png"));
    	   }
    	
	// The new tab starts with an empty scroll pane, and addMessage replaces it with rendered
	// content later.
	this.addTab(name, icon, new JScrollPane());
    }
    
    public void createOpenChannel(String name, String description) { this.addChannel(false, name, description); }
        
    public void createClosedChannel(String name, String description) { this.addChannel(true, name, description); }
    
    public String getActiveChannel() {
	// The empty string is returned when getTitleAt throws ArrayIndexOutOfBoundsException, e.g. for
	// the index -1 of an empty pane.
	try { return this.getTitleAt(this.getSelectedIndex()); } catch(ArrayIndexOutOfBoundsException e) { return ""; }
    }
    
    public void setActiveChannel(String name) {
    	// An unknown name yields -1, which JTabbedPane accepts as clearing the selection.
    	setSelectedIndex(getIDByTitle(name));
    }
    
    public void leaveChannel(String name) {
	int tabID = getIDByTitle(name);
	// Leaving a channel that has no tab does nothing.
	if(tabID > -1) this.removeTabAt(tabID);
    }
    private int getIDByTitle(String name) {
	// Exact, case-sensitive match; the first tab with that title wins, and -1 means no tab has it.
	for (int i=0; i < this.getTabCount(); i++) if (name.compareTo(this.getTitleAt(i)) == 0) return i;
	return -1;
    }
    
    private class AddBeeMessageHistory extends Vector<AddBeeMessage> {
    }
    
    public void addMessage(AddBeeMessage msg) {
	history.add(msg);
	int index = getIDByTitle(msg.getChannelName());
	// The tab's whole component is replaced with a fresh rendering of the history rather than
	// having one message appended.
	this.setComponentAt(index, displayMessages(index));
    }
    
    private JScrollPane displayMessages(int tabIndex) {
	JEditorPane jep = new JEditorPane();
	jep.setContentType("text/html");
	jep.setEditable(false);
	jep.addMouseListener(this);
	String htmlColor = Settings.getColorInHex(mw.getSettings().getTabBackColor());
	String content = "<html><body bgcolor=\"" + htmlColor + "\">";
	for(int i=0; i < history.size(); i++) {
	    // Each entry's channel name is mapped to a tab index, so entries of a channel without a
	    // tab give -1 and never match a shown tab.
	    if (tabIndex == getIDByTitle(history.get(i).getChannelName())) content += history.get(i).toString();
	}
	content += "</body></html>";
	jep.setText(content);
	// The editor takes the tabbed pane's preferred size.
	jep.setPreferredSize(getPreferredSize());
	JScrollPane p = new JScrollPane(jep);
	p.scrollRectToVisible(jep.getVisibleRect());
	return p;
    }
    
    // Popup on mouse click
    public void mouseClicked(MouseEvent event) {
	// Matches a right or middle click, or a Ctrl+left click that is not itself a popup trigger;
	// because of the XOR, a Ctrl+left click that is also a popup trigger does not match.
	if ((event.getButton() == MouseEvent.BUTTON3) || (event.getButton() == MouseEvent.BUTTON2) || (event.isPopupTrigger() ^ (event.getButton() == MouseEvent.BUTTON1 && event.isControlDown()))) {
	    if (event.getSource() instanceof JComponent) {
		// The anonymous channel gets no popup; this match is exact, unlike the case-insensitive
		// icon check.
		if (getActiveChannel().equals("anonymous") == false) {
		    Channel c = ChannelManagement.getInstance().getChannelByName(getActiveChannel());
		    displayPopUp(event, c);
                }
	    }
	}
    }
    
    private void displayPopUp(MouseEvent event, Channel c) {
	final JPopupMenu pm = new JPopupMenu();
	pm.setSize(200, 100);
	// channel description
	final JMenuItem mi0 = new JMenuItem(c.getDescription());
	mi0.setEnabled(false);
	// leave channel
	final JMenuItem mi1 = new JMenuItem(AddBeeTab.MENU_TEXT);
	// Leave is handled by the main window, which sees MENU_TEXT as the item's default action
	// command.
	mi1.addActionListener(mw);
	// build pop-up menu
	pm.add(mi0);
	pm.addSeparator();
	pm.add(mi1);
	pm.show(event.getComponent(), event.getX(), event.getY());
    }

    public void scrollToBottom(String name){
	sp = (JScrollPane)getComponentAt(getIDByTitle(name));
   		// The scroll is queued on the event thread so that it runs after events already pending,
   		// such as the layout of the newly set pane.
   		SwingUtilities.invokeLater(new Runnable() {
   		    @Override
   			public void run() {
   				sp.getVerticalScrollBar().setValue(sp.getVerticalScrollBar().getMaximum());
   			}
   		});
    }
    
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
}
