/*
 * Builds the application's main frame, holds GUI-wide state (connection flag, Mac flag, settings)
 * and passes requests from dialogs and management code on to the tab, list, send and menu
 * components. The constructor picks the look and feel and loads the settings, and only then builds
 * the components, since the frame takes its size from the settings. Most changes funnel into
 * updateGUI, which rebuilds the channel and user lists and brings the send box and menu in line
 * with the flag set by setConnection. Closing the window only opens a confirmation dialog;
 * exitProgramm disconnects if needed and ends the JVM. A static field gives shared access through
 * getInstance, though the constructor is public and setInstance can replace the stored frame.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import verwaltung.Channel;
import verwaltung.ChannelManagement;
import verwaltung.GuiManagement;

/**
 * Class for main window frame
 */
public class MainWindow extends JFrame implements ActionListener, ChangeListener, WindowListener
{

	/**
	 * Shared frame returned by getInstance. It stays null until getInstance or setInstance sets
	 * it; creating a MainWindow with new does not store it here.
	 */
	private static MainWindow instance;
	
    private AddBeeMenu addBeeMenu;
    private AddBeeTab addBeeTab;
    private AddBeeList addBeeList;
    private AddBeeSend addBeeSend;
    /**
     * Set only through setConnection. updateGUI pushes it to the send box and menu, and
     * exitProgramm uses it to decide whether to disconnect.
     */
    private boolean isConnected;
    /**
     * True only when the system look and feel class name contains "apple". Dialogs read it through
     * isMac to decide whether their buttons get flat borders.
     */
    private boolean isMac;
    private Settings settings;
    private String image;
    
    
    /**
     * Constructor for class MainWindow
     */
    public MainWindow()
    {
        super(Settings.APP_NAME + Settings.APP_VER);
        
        // set mac look and feel
        try
        {
	        // The system look and feel is applied only in this case; elsewhere Swing's default
	        // stays. Any failure here is printed, and the frame is still built with isMac possibly
	        // left false.
	        if (UIManager.getSystemLookAndFeelClassName().contains("apple"))
	        {
	            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "AdBee");
	            isMac = true;
	        }
        } catch (Exception e) 
        {
        	e.printStackTrace();
        }
        
        // The frame listens to its own window events, so windowClosing can intercept the close
        // button.
        addWindowListener(this);
        
        // load settings
        settings = new Settings();
        // Starts disconnected, so the first updateGUI disables the send box. The settings were
        // loaded just above because loadMainWindow sizes the frame from them.
        isConnected = false;
        
        // load GUI after fixing look and feel
        loadMainWindow();
    }
//------------------------------------------------------------------------------------------------------------    
    // singleton 
    public static MainWindow getInstance()
    {
    	// Creates and shows the frame on the first call only; later calls return the same object.
    	if (instance == null)
    	{
    		instance = new MainWindow();
    	}
    	return instance; 
    }
    
    public void setInstance(MainWindow newinstance){
    	// Replaces the shared frame, for example with one built by new. Passing null makes the
    	// next getInstance build a new frame.
    	instance=newinstance;
    }
//------------------------------------------------------------------------------------------------------------    
    
    
//------------------------------------------------------------------------------------------------------------    
    /**
     * Initializes GUI
     */
    private void loadMainWindow()
    {
        pack();
        // The title bar's close button does nothing by itself; windowClosing below opens the exit
        // confirmation instead.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
          
        // load size from settings
        setBounds(Settings.BOUND_X, Settings.BOUND_Y, settings.getWidth(), settings.getHeight());
        setResizable(true);
 
        // add menu to GUI
        addBeeMenu = new AddBeeMenu(this);
        setJMenuBar(addBeeMenu);
         
        addBeeTab = new AddBeeTab(this);
        // Tabs stay in one scrolling row instead of wrapping when many channels are open.
        addBeeTab.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        
        addBeeList = new AddBeeList(this);
        // Must be created before the setStatusText call below, which forwards to this panel.
        addBeeSend = new AddBeeSend(this);

        // split GUI into 2 horizontal parts
    	JSplitPane jsp = new JSplitPane();
        jsp.setLeftComponent(addBeeTab); 
        jsp.setRightComponent(addBeeList);
    	jsp.setOneTouchExpandable(true);
    	jsp.setContinuousLayout(true);
    	// Leaves about 170 pixels for the right-hand list: with the default width of 800 the
    	// divider sits at 630.
    	jsp.setDividerLocation(getWidth() - 170);
    	
    	// set status message
        setStatusText("Welcome to AdBee | INFO: Press 'ALT' + 'S' to send a message.");
        getContentPane().setLayout(new BorderLayout());
        
        // create and add Panels to GUI in the center
        getContentPane().add(jsp, BorderLayout.CENTER);
        
        // create and add Panels to GUI at the bottom of GUI
        getContentPane().add(addBeeSend, BorderLayout.SOUTH);
        
        // Registered after the tabs exist, so each later tab switch runs stateChanged.
        addBeeTab.addChangeListener(this);

        setVisible(true);

    }
//------------------------------------------------------------------------------------------------------------    
    
//------------------------------------------------------------------------------------------------------------    
    /**
     * Implemented actionPerformed for custom class
     */
    public void actionPerformed(ActionEvent arg0)
    {
    	// Each menu or button action is handed, with its event, to a new EventHandling object.
    	new EventHandling(this, arg0);
    }
//------------------------------------------------------------------------------------------------------------    
    
    
//------------------------------------------------------------------------------------------------------------    
    /**
     * Implemented stateChanged for custom class
     */
    public void stateChanged(ChangeEvent arg0)
    {
        // Passes the newly selected tab index, which JTabbedPane reports as -1 when no tab is
        // selected.
        new EventHandling(this, addBeeTab.getSelectedIndex());
    }
//------------------------------------------------------------------------------------------------------------    
    
    
//------------------------------------------------------------------------------------------------------------
    /**
     * Invokes connecting dialog
     */
    public void connect()
    {
       new ConnectingDialog(this);
    }
//------------------------------------------------------------------------------------------------------------    
    
    
    /**
     * Switch connect flag for enabling chat send box
     * 
     * @param isConnected: Connect flag
     */
    //------------------------------------------------------------------------------------------------------------    
    public void setConnection(boolean isConnected)
    {
    	// Only stores the flag; the send box and menu change at the next updateGUI.
    	this.isConnected = isConnected;
    }
    //------------------------------------------------------------------------------------------------------------    
   
    
    /**
     * Get connection status
     * 
     * @return Connection status
     */
//------------------------------------------------------------------------------------------------------------    
   public boolean getConnection()
   {
	   return this.isConnected;
   }
//------------------------------------------------------------------------------------------------------------
    
    
    /**
     * Update GUI list content
     */
//------------------------------------------------------------------------------------------------------------    
    public void updateGUI()
    {
    	// update channel list
       int selected = -5;
       // Remembers the selection by position, because replacing the list data below clears it. The
       // initial -5 is always overwritten here.
       selected = addBeeList.getChannelList().getSelectedIndex();
       addBeeList.setChannelList(GuiManagement.getInstance().getNameList());
       // -1 means nothing was selected, so nothing is restored. Otherwise the same position is
       // reselected, e.g. index 2 stays 2, even if the new list puts a different channel there.
       if (selected >= 0)
       {
    	   addBeeList.getChannelList().setSelectedIndex(selected);
       }
	   // A new CellRenderer is installed on every update.
	   addBeeList.getChannelList().setCellRenderer(new CellRenderer(addBeeList.getChannelList()));

       // update user list 
       if (ChannelManagement.getInstance().getActiveChannel() != null)
       {
    	   // Without an active channel the user list keeps its previous contents.
    	   addBeeList.setUserList(ChannelManagement.getInstance().getActiveChannel().getNameList());
       }
       // update send box availablity
       addBeeSend.isEnabled(isConnected);
       
       // update connection menu entry 
       addBeeMenu.setConnected(isConnected);
    }
//------------------------------------------------------------------------------------------------------------

    /**
     * 
     * @return true, if this is running on a mac
     */
//------------------------------------------------------------------------------------------------------------
    public boolean isMac()
    {
    	return isMac;
    }

    /**
     * @return the addBeeTab
     */
    public AddBeeTab getAddBeeTab() {
		return addBeeTab;
	}

	/**
	 * @param addBeeTab the addBeeTab to set
	 */
	public void setAddBeeTab(AddBeeTab addBeeTab) {
		this.addBeeTab = addBeeTab;
	}

	/**
     * @return the addBeeList
     */
    public AddBeeList getAddBeeList() {
		return addBeeList;
	}
//------------------------------------------------------------------------------------------------------------
    
    /**
     * creates public channel
     * 
     * @param name: Channel name
     * @param description: Channel description
     */
//------------------------------------------------------------------------------------------------------------
    public void createOpenChannel(String name, String description)
    {
    	// The tab is created first, and the channel must then be findable under this name, since
    	// displayWelcomeToUser reads its description and intername.
    	addBeeTab.createOpenChannel(name, description);
    	displayWelcomeToUser(ChannelManagement.getInstance().getChannelByName(name));
    	updateGUI();
    }
//------------------------------------------------------------------------------------------------------------
    
    
    /**
     * Create secret channel
     * 
     * @param name: Channel name
     * @param description: Channel description
     */
//------------------------------------------------------------------------------------------------------------
    public void createClosedChannel(String name, String description)
    {
    	// Same order as for open channels: tab first, then the welcome text, then a refresh.
    	addBeeTab.createClosedChannel(name, description);
    	displayWelcomeToUser(ChannelManagement.getInstance().getChannelByName(name));
    	updateGUI();
    }
//------------------------------------------------------------------------------------------------------------
    
    
    /**
     * Leave specified channel
     * 
     * @param name: Channel name
     */
//------------------------------------------------------------------------------------------------------------
    public void leaveChannel(String name)
    {
    	// The tab is removed only when the management layer reports the channel left; the lists
    	// are refreshed either way.
    	if (GuiManagement.getInstance().leaveChannel(name))
    	{
    		addBeeTab.leaveChannel(name);
    	}
    	updateGUI();
    }
//------------------------------------------------------------------------------------------------------------
  
    
    /**
     * Set active channel
     * 
     * @param name: Channel name
     */
//------------------------------------------------------------------------------------------------------------
    public void setActiveChannel(String name)
    {
    	addBeeTab.setActiveChannel(name);
    	updateGUI();
    }
//------------------------------------------------------------------------------------------------------------

    
    /**
     * Get active channel
     * 
     * @return Active channel
     */
//------------------------------------------------------------------------------------------------------------
    public String getActiveChannel()
    {
    	// Returns the active channel's name as the tab component reports it, not a Channel object.
    	return addBeeTab.getActiveChannel();
    }
//------------------------------------------------------------------------------------------------------------
    
    /**
     * Set attachment files
     * 
     * @param attachementFiles Vector that contains File objectes
     */
//------------------------------------------------------------------------------------------------------------
    public void setAttachementFiles(Vector<File> attachementFiles)
    {
    	addBeeSend.setAttachementFiles(attachementFiles);
    }
//------------------------------------------------------------------------------------------------------------

    
    /**
     * Get attachment files
     * 
     * @return Vector that contains File objectes
     */
//------------------------------------------------------------------------------------------------------------
    public Vector<File> getAttachementFiles()
    {
    	return addBeeSend.getAttachementFiles();
    }
//------------------------------------------------------------------------------------------------------------
    /**
     * Get selected channel from list
     * 
     * @return Selected channel
     */
//------------------------------------------------------------------------------------------------------------
    public Channel getSelectedChannelFromList()
    {
    	if (!addBeeList.getChannelList().isSelectionEmpty())
		{
    		// Looks the channel up by the displayed text of the selected entry, so that text must
    		// equal the channel name. With no selection the method returns null.
    		return ChannelManagement.getInstance().getChannelByName(addBeeList.getChannelList().getSelectedValue().toString());
		}
    	else return null;
    }    
//------------------------------------------------------------------------------------------------------------
    
    /**
     * Get class with user settings
     * 
     * @return setting class
     */
//------------------------------------------------------------------------------------------------------------
    public Settings getSettings()
    {
    	return this.settings;
    }
//------------------------------------------------------------------------------------------------------------
    
    /**
     * Pass through method to display messages
     * 
     * @param msg Chat message
     */
//------------------------------------------------------------------------------------------------------------
    public void displayMessage(AddBeeMessage msg)
    {
    	// Adds the message to the tab named by its channel, then scrolls that tab so the newest
    	// message is visible.
    	addBeeTab.addMessage(msg);
    	addBeeTab.scrollToBottom(msg.getChannelName());
    }
//------------------------------------------------------------------------------------------------------------

    
    /**
     * Set status text
     * 
     * @param text Status message
     */
//------------------------------------------------------------------------------------------------------------    
    public void setStatusText(String text)
    {
    	// The status line lives in the send panel, so this needs addBeeSend to exist already.
    	addBeeSend.setStatusText(text);
    }
//------------------------------------------------------------------------------------------------------------
    
    /**
     * Show specified dialog
     * 
     * @param dialog Para meter for action dialog
     */
//------------------------------------------------------------------------------------------------------------
    public void displayDialog(String dialog)
    {
    	// Every call opens a new message dialog.
    	new SimpleActionDialog(this, "MESSAGE", dialog);
    }
//------------------------------------------------------------------------------------------------------------
    
    /**
     * Shows a welcome message at user's tab after creating a new channel
     * 
     * @param c
     */
//------------------------------------------------------------------------------------------------------------
    public void displayWelcomeToUser(Channel c)
    {
    	String description = "";
    	// An empty description adds nothing after the channel name.
    	if (c.getDescription().length() > 0)
    	{
    		description = " - " +  c.getDescription();
    	}
    	// The text is plain, AddBeeMessage escapes it. For channel "news" with description "daily"
    	// it reads: Welcome to Channel 'news'  - daily. The colour comes from the settings as
    	// "#RRGGBB". The tab is the one titled with the channel's intername.
    	AddBeeMessage msg = new AddBeeMessage(this, Settings.getColorInHex(settings.getFontColor()), c.getIntername(), "Welcome to Channel \'" + c.getName() + "\' " + description);
    	displayMessage(msg);
    }
//------------------------------------------------------------------------------------------------------------
 
    
    /**
     * Exit program
     */
//------------------------------------------------------------------------------------------------------------
    public void exitProgramm()
    {
    	if (isConnected)
    	{
    		GuiManagement.getInstance().disconnect();
    	}
    	// Gives the disconnect half a second to go out before the JVM ends; an interruption only
    	// shortens the wait.
    	try
    	{
    		// wait a while for disconnecting
    		Thread.sleep(500);
    	}
    	catch (InterruptedException e){}
    	// Ends the whole JVM with status 0 whether or not the disconnect has finished.
    	System.exit(0);
    }
//------------------------------------------------------------------------------------------------------------
    
    /**
     * Asks for confirmation before exiting
     */
//------------------------------------------------------------------------------------------------------------
    public void windowClosing(WindowEvent arg0)
    {
    	// Each close attempt opens the exit confirmation. Because of DO_NOTHING_ON_CLOSE, the
    	// frame stays open unless that dialog ends the program.
    	new SimpleActionDialog(this, "EXIT", "");
    }
//------------------------------------------------------------------------------------------------------------

//------------------------------------------------------------------------------------------------------------
    public void windowActivated(WindowEvent arg0)
    {
    }
//------------------------------------------------------------------------------------------------------------

//------------------------------------------------------------------------------------------------------------
    public void windowClosed(WindowEvent arg0)
    {
    }
//------------------------------------------------------------------------------------------------------------

//------------------------------------------------------------------------------------------------------------
    public void windowDeactivated(WindowEvent arg0)
    {
    }
//------------------------------------------------------------------------------------------------------------

//------------------------------------------------------------------------------------------------------------
    public void windowDeiconified(WindowEvent arg0)
    {
    }
//------------------------------------------------------------------------------------------------------------

//------------------------------------------------------------------------------------------------------------
    public void windowIconified(WindowEvent arg0)
    {
    }
//------------------------------------------------------------------------------------------------------------

//------------------------------------------------------------------------------------------------------------
    public void windowOpened(WindowEvent arg0)
    {
    }
//------------------------------------------------------------------------------------------------------------
}
