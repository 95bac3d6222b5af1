/*
 * Shows the shared peer list in a modal dialog and lets the user remove selected peers or add one
 * from an IP address or host name and a port. The constructor takes the peer list singleton,
 * builds the list panel with its remove button on top and the address fields with the insert
 * button below, then shows the dialog. Because the dialog is modal, that last call blocks until
 * the dialog is closed. Both buttons report to actionPerformed, which changes the peer list and
 * then reloads the whole display from it, so the JList always mirrors the singleton rather than
 * keeping its own copy.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import nachricht.MessageMessage;
import nachricht.NackMessage;
import nachricht.SendManagement;

import routing.Link;
import routing.Peerlist;

import verwaltung.Channel;
import verwaltung.ChannelManagement;
import verwaltung.User;
import verwaltung.UserManagement;

/**
 * Infrascructur Dialog to view, insert and remove peers of the peer list
 * 
 */
public class InfrascructurDialog extends JDialog implements ActionListener
{
	
	/**
	 * actionPerformed matches the event's action command against these labels, because a JButton's
	 * command defaults to its text. The leading and trailing spaces are part of that match.
	 */
	public static final String BUTTON_INSERT_TEXT = " Insert ";
	public static final String BUTTON_REMOVE_TEXT = " Remove ";
	
	
	private MainWindow mw; 
	private JButton insert;
	private JButton remove;
	private JList peerList;
	private JTextField ip;
	private JTextField port;
	/**
	 * Peer list singleton: every change is made on it, and the display is always read back from
	 * it.
	 */
	private Peerlist pl;
	
    /**
     * 
     * @param mw: MainWindow
     */
  //------------------------------------------------------------------------------------------------------------  
    public InfrascructurDialog(MainWindow mw)
    {
        // Passing true makes the dialog modal, so the main window takes no input while it is open.
        super(mw, Settings.APP_NAME + Settings.APP_VER + " - Peerlist", true);
        this.mw = mw;
        // Must be assigned before peerList() runs below, because that method fills the list from
        // it.
        pl = Peerlist.getInstance();
        pack();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Opens 30 pixels right of and below the main window's corner at 300 by 340 pixels. For
        // example, a main window at (100, 100) puts the dialog at (130, 130).
        setBounds(mw.getLocation().x + 30, mw.getLocation().y + 30, 300, 340);
        setResizable(true);
        setLayout(new BorderLayout());
        
        // create and add Panels to GUI on top of GUI
        JPanel itemsTop = new JPanel(new BorderLayout());
        itemsTop.add(peerList(), BorderLayout.NORTH);
        add(itemsTop, BorderLayout.NORTH);
        
        // create and add Panels to GUI at the bottom of GUI
        JPanel itemsBotton = new JPanel(new BorderLayout());
        itemsBotton.add(ipAdress(), BorderLayout.NORTH);
        itemsBotton.add(initButton(), BorderLayout.SOUTH);
        add(itemsBotton, BorderLayout.SOUTH);        
        
        // For a modal dialog this call does not return until the dialog is closed, so the
        // constructor finishes only after the user is done with it.
        setVisible(true);
    }
  //------------------------------------------------------------------------------------------------------------      
    
  //------------------------------------------------------------------------------------------------------------  
    public void setPeerList (Vector<Link> list)
    {
    	// Replaces the whole list content, which also clears any selection.
    	peerList.setListData(list);    	
    }
  //------------------------------------------------------------------------------------------------------------      
  //------------------------------------------------------------------------------------------------------------  
    public void actionPerformed (ActionEvent arg0)
    {

    	// for tests
    	System.out.println(arg0.getActionCommand());
    	
    	// Remove Button     	
    	if (arg0.getActionCommand() == InfrascructurDialog.BUTTON_REMOVE_TEXT)
    	{
    		// Several peers can be selected at once, as the panel title says. An empty selection
    		// gives an empty array, and then only the refresh below runs.
    		Object[] s = peerList.getSelectedValues();
            for (int i = 0; i < s.length; i++)
            {
            	System.out.println("remove : " + s[i]);
            	// The list is filled only from the singleton's links, so each selected value is a
            	// Link; removal goes by its IP and port.
            	Link l = (Link) s[i];
            	pl.removeLink(l.getIp(), l.getPort());
            }     
            // Re-read once after all removals, so the display shows what the peer list now holds.
            setPeerList(pl.getLink());
    		
    	} else if (arg0.getActionCommand() == InfrascructurDialog.BUTTON_INSERT_TEXT) // Insert button
    	{
    		// Zero marks a port that is missing or rejected. A peer is added only when the port
    		// stays non-zero and an address was resolved.
    		int portAdress = 0;
    		InetAddress ipAdress = null;
    		try
    		{
    			// Accepts either a literal IP or a host name, which is resolved. Text that cannot
    			// be resolved lands in the catch with the address left null.
    			ipAdress = InetAddress.getByName(ip.getText());
    			
    		} catch (UnknownHostException e) {	
    			//Test Code für unverlässliche Nachrichten
    			if(ip.getText().compareTo("nack")==0){
    				Channel cc = ChannelManagement.getInstance().getActiveChannel();
    				LinkedList<User> usr = cc.getList();
    				String myuserid=UserManagement.getInstance().getActiveUser().getId();
    				LinkedList<String> rec = new LinkedList<String>();
    				String aimuser="";
    				for (User u : usr) {
    					if(u.getId().compareTo(myuserid)!=0){
    						aimuser=u.getId();
    						break;
    					}
    				}
    				for (User u : usr) {
    					if(u.getId().compareTo(aimuser)!=0)
    						rec.add(u.getId());
    				}
    				MessageMessage insertmsg = new MessageMessage(300, false, 200,aimuser,rec, ChannelManagement.getInstance().getTimestamp(),cc.getName(), cc.getId(), "Hello", null);
    				NackMessage nackmsg = new NackMessage(myuserid,insertmsg);
    				SendManagement.getInstance().addUnpreparedMessage(nackmsg);
    			}
    			
    			//ENDE TEST CODE
    			mw.displayDialog("Wrong IP adress.");
    			// After the error message the address stays null, so no peer is added, but the
    			// port below is still checked and its own error can appear too.
    			ipAdress = null;
    		}
    		try 
    		{
       			portAdress = Integer.parseInt(port.getText());
    			// Only 1001 to 65534 pass the strict comparisons: 8888 is kept, while 80, 1000 and
    			// 65535 are rejected and reset to 0.
    			if (! ((portAdress > 1000) & (portAdress <65535)))
    			{   
        			mw.displayDialog("Wrong Port. Port allowed between 1000 and 65535");
        			portAdress = 0;    
    			}			
   			} catch (Exception e)
   			{
       			// Reached when the text is not an integer, such as "88a" or an empty field, so
       			// both bad format and bad range end with port 0.
       			mw.displayDialog("Wrong Port. Only numbers allowed");
       			portAdress = 0;    			
   			}
   			if ((ipAdress != null)&(portAdress != 0)) 
   			{
   				// Stores the numeric text form of the resolved address, so a host name is kept as
   				// its IP rather than as the name typed.
   				pl.addPeer(ipAdress.getHostAddress(), portAdress);
   			}
   			// Both fields are cleared whether or not the peer was added, so after an error the
   			// user retypes both values.
   			ip.setText("");
   			port.setText("");
   			setPeerList(pl.getLink());   			
    	}
    }
  //------------------------------------------------------------------------------------------------------------
    
    /**
     * Initializes insert button
     * 
     * @return insert button
     */
  //------------------------------------------------------------------------------------------------------------    
    private JButton initButton()
    {
    	insert = new JButton(InfrascructurDialog.BUTTON_INSERT_TEXT);
        insert.setHorizontalAlignment(SwingConstants.CENTER);
        insert.setContentAreaFilled(true);
        insert.setMnemonic(KeyEvent.VK_I);
        insert.addActionListener(this);
        insert.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
        // Outside the Mac look and feel, the button gets a flat 2-pixel empty border with no
        // painted frame.
        if (! mw.isMac())
        {
            insert.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            insert.setBorderPainted(false); 
        }
        return insert;
    }
  //------------------------------------------------------------------------------------------------------------    
    
    /**
     * Initializes peer list panel with remove button
     * 
     * @return peer list panel
     */
  //------------------------------------------------------------------------------------------------------------    
    private JPanel peerList()
    {
        JPanel jp = new JPanel();
        jp.setLayout(new BorderLayout());
        // The title promises multiple selection, which relies on the JList default selection mode
        // allowing several items.
        jp.setBorder(new TitledBorder("Peer List - Multiple choice (STRG)"));
        
        peerList = new JList();
        // The list background follows the tab background colour from the settings.
        peerList.setBackground(mw.getSettings().getTabBackColor());
        
        remove = new JButton(InfrascructurDialog.BUTTON_REMOVE_TEXT);
        remove.setHorizontalAlignment(SwingConstants.CENTER);
        remove.setContentAreaFilled(true);
        remove.setMnemonic(KeyEvent.VK_R);
        remove.addActionListener(this);
        remove.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
        if (! mw.isMac())
        {
        	remove.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        	remove.setBorderPainted(false); 
        }
        jp.add(new JScrollPane(peerList), BorderLayout.CENTER);
        jp.add(remove, BorderLayout.SOUTH);
        // Fills the list at build time; this needs pl to be set already, which the constructor
        // does first.
        setPeerList(pl.getLink());
        return jp;
    }
  //------------------------------------------------------------------------------------------------------------ 
    
    
    //------------------------------------------------------------------------------------------------------------    
    private JPanel ipAdress()
    {
    	// Stacks two titled panels, the IP field above the port field, with each field filling its
    	// panel.
    	JPanel jp = new JPanel(new BorderLayout());
    	JPanel jp1 = new JPanel();
        jp1.setLayout(new BorderLayout());
        jp1.setBorder(new TitledBorder("IP-Adress"));
        
        JPanel jp2 = new JPanel();
        jp2.setLayout(new BorderLayout());
        jp2.setBorder(new TitledBorder("Port-Number"));
    	
        ip = new JTextField();
        ip.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    	
        ip.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
        
        port = new JTextField();
        port.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    	
        port.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
        
    	jp1.add(ip, BorderLayout.CENTER);
    	jp2.add(port, BorderLayout.CENTER);
    	
    	jp.add(jp1, BorderLayout.NORTH);
    	jp.add(jp2, BorderLayout.SOUTH);
    	return jp;
    }
  //------------------------------------------------------------------------------------------------------------ 
}
