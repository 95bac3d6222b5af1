/*
 * Shows one of three modal option panes, chosen by the kind string passed to the constructor: a
 * confirmation to exit the program, a confirmation to leave the active channel, or a plain
 * message. Confirmed actions are handed back to the MainWindow, which does the actual work.
 */
package GUI;

import javax.swing.JOptionPane;

public class SimpleActionDialog extends JOptionPane{

	// Eine JOptionDialog Class mit der die Frage zum Schliessen 
	// einer Tab bzw. zum schliessen des Programms gestellt oder
	// eine Meldung angezeigt wird
	
	public static final String EXIT_DIALOG       = "EXIT";
	public static final String LEAVE_CHANNEL_DIALOG      = "CLOSE";
	public static final String USER_MESSAGE     = "MESSAGE";
		
	private MainWindow mw = null;
	
	public SimpleActionDialog(MainWindow mw, String dialog, String message){
		
		this.mw = mw;
		
		
		// The kind is matched by reference, so callers must pass these constants themselves; any
		// other string shows nothing.
		if(dialog == EXIT_DIALOG){
			exitProgramm();		
		} else if(dialog == LEAVE_CHANNEL_DIALOG){
			closeTab(mw.getActiveChannel());
		} else if(dialog == USER_MESSAGE){
			displayMessage(message);
		}
	}
	

	private void exitProgramm(){
		
		int returnvalue = showConfirmDialog(this, "Exit Program now?", "Exit Program", JOptionPane.OK_CANCEL_OPTION);
		
		
		// Returns 0 for OK and 2 for Cancel; closing the window gives -1, which does nothing, just
		// like Cancel.
		switch(returnvalue){
		case 0:
			mw.exitProgramm();
			break; 
		case 2:
			break; 
		}
		
	}
	
	private void closeTab(String channelName){
		
		
		int returnvalue = showConfirmDialog(this, new StringBuilder("Leave Channel : ").append(channelName).append("?").toString(), "Leave Channel", JOptionPane.OK_CANCEL_OPTION);
		
		
		switch(returnvalue){
		case 0:
			mw.leaveChannel(channelName);
			break; 
		case 2:
			break; 
		}
				
	}
			
	private void displayMessage(String errorMessage){
		
		
		int returnvalue = showConfirmDialog(this, errorMessage,"AdBee Ver.1.1 - Message", JOptionPane.DEFAULT_OPTION);
		
		
		switch(returnvalue){
		
		case 0:
			break; 
			
		}
				
	}
}
