package GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import verwaltung.Channel;
import verwaltung.GuiManagement;
import verwaltung.UserManagement;

/**
 * Invite User Dialog for inviting new users to a channel
 * 
 */
public class InviteUserDialog extends JDialog implements ActionListener
{

    public static final String BUTTON_TEXT = " Invite User) ";
    
    private MainWindow mw;
    private JButton save;
    private JList userList;
    private Channel c;
    
    /**
     * Constructor for class InviteUserDialog
     * 
     * @param mw: MainWindow
     * @param c: Channel
     */
    public InviteUserDialog(MainWindow mw,Channel c)
    {
        // Modal dialog, so the setVisible(true) at the end blocks until the dialog closes. The
        // user list must be filled before that call.
        super(mw, Settings.APP_NAME + Settings.APP_VER + " - Invite User", true);
        this.mw = mw;
        this.c = c;
        pack();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setBounds(mw.getLocation().x + 30, mw.getLocation().y + 30, 300, 250);
        setResizable(true);
        setLayout(new BorderLayout());
        
        // create and add Panels to GUI on top of GUI
        add(initFileList(), BorderLayout.NORTH);
        
        // create and add Panels to GUI at the bottom of GUI
        add(initButton(), BorderLayout.SOUTH);
        
        // list users, who aren't in the channel yet
        userList.setListData(UserManagement.getInstance().getdisjointUser(c));
        
        // Must stay last. Anything placed after it would run only once the dialog has been closed.
        setVisible(true);
    }
    
    
    /**
     * Initializes button
     * 
     * @return save button
     */
    public JButton initButton()
    {
    	save=new JButton(InviteUserDialog.BUTTON_TEXT);
        save.setHorizontalAlignment(SwingConstants.CENTER);
        save.setContentAreaFilled(true);
        // Alt+S triggers the button.
        save.setMnemonic(KeyEvent.VK_S);
        save.addActionListener(this);
        save.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
        if (! mw.isMac())
        {
            save.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            save.setBorderPainted(false); 
        }
        return save;      
    }
    
    
    /**
     * Initializes user list
     * 
     * @return user list panel
     */
    private JPanel initFileList()
    {
        JPanel jp = new JPanel();
        jp.setLayout(new BorderLayout());
        jp.setBorder(new TitledBorder("Select User to Invite"));
        // The field is created here, so initFileList must run before the constructor sets the list
        // data.
        userList = new JList();
        userList.setMinimumSize(new Dimension(15, 17));
        userList.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        userList.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
        jp.add(new JScrollPane(userList), BorderLayout.CENTER);
        return jp;
    }
    
    
  //------------------------------------------------------------------------------------------------------------  
    /**
     * Sends the selected invitations
     */
	@Override
	public void actionPerformed(ActionEvent arg0) {

		// Only the save button is registered with this listener. The source check keeps any other
		// event out.
		if (arg0.getSource() == save)
        {
    		// With an empty selection a hint is shown and the dialog stays open.
    		if(!userList.isSelectionEmpty()){
    			Object[] s = userList.getSelectedValues();

    			for (int i = 0; i < s.length; i++)
    			{
    				System.out.println("invite user : "+s[i]);
    				// Sends one invitation per selected user, using the channel's intername and the text
    				// of the user's toString.
    				GuiManagement.getInstance().inviteUser(c.getIntername(),s[i].toString());

    			}
        		// The dialog closes only after every selected user has been passed on.
        		this.dispose();
        		this.setVisible(false);
    		}
    		else mw.displayDialog("Please select a User");

        }
		
	}
 //------------------------------------------------------------------------------------------------------------    
}
