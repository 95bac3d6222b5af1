/*
 * Lets the user edit the width, height, font size, font name and font and tab colours held in the
 * MainWindow's settings, and save them to disk. The constructor builds the panels, and their
 * helper methods create the input fields as a side effect. It then copies the current settings
 * into those fields, adds the Update button and shows the dialog modally, so the constructor
 * returns only once the dialog is closed. The colour buttons write to the settings at once. Update
 * parses the text fields, and it writes the config file and closes the dialog only if every number
 * parsed.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class WindowSettingDialog extends JDialog implements ActionListener{
	
	public final static String BUTTON_TEXT = " Update "; 		
	
	private MainWindow mw = null;
	
	private JButton update;
	
	private JTextField i_width;
	private JTextField i_height;
	private JComboBox i_fontName;
	private JTextField i_fontSize;
	
	private JButton showColorForFont;
	private JButton showColorForTab;
	
	
	public WindowSettingDialog(MainWindow mw){
		
		// Modal, so the later setVisible(true) blocks the constructor until the dialog is
		// disposed.
		super(mw, "AdBee Ver.1.1  - Window settings", true);
		
		pack();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Set after pack(), so this fixed 300 by 400 size wins; the dialog sits 30 pixels right of
		// and below the main window's corner.
		setBounds(mw.getLocation().x + 30, mw.getLocation().y + 30, 300, 400);
		setResizable(false);
		this.setLayout(new BorderLayout());
		
		this.mw = mw;
		
		//-- GUI Building-----------------------------------------------------
		
		JPanel jp_top = new JPanel(new BorderLayout());
		jp_top.setBorder(new TitledBorder("Window Settings"));
		
		JPanel jp_top_1 = new JPanel(new BorderLayout());
			// Each builder method returns its panel and also assigns the matching input field or
			// button, so all of them must run before the settings are copied into the fields
			// below.
			jp_top_1.add(windowSettingsWidth(), BorderLayout.NORTH);
			jp_top_1.add(windowSettingsHeigth(), BorderLayout.SOUTH);
		
		JPanel jp_top_2 = new JPanel(new BorderLayout());
			jp_top_2.add(windowSettingsFontSize(), BorderLayout.NORTH);
			jp_top_2.add(windowSettingsFontColor(), BorderLayout.SOUTH);
		
		jp_top.add(jp_top_1, BorderLayout.NORTH);
		jp_top.add(jp_top_2, BorderLayout.CENTER);
		
		JPanel jp_bottom_1 = new JPanel(new BorderLayout());
	
		jp_bottom_1.add(windowSettingsTabColor(), BorderLayout.NORTH);
		jp_top.add(jp_bottom_1, BorderLayout.SOUTH);
		
		// Dialog layout: window settings at the top and the font-name list in the centre;
		// initButton later puts Update at the bottom.
		add(jp_top,BorderLayout.NORTH);
		add(windowSettingsFontName(), BorderLayout.CENTER);
				
		// auslesen und anzeigen
		
		i_width.setText(new StringBuilder().append(mw.getSettings().getWidth()).toString());
		i_height.setText(new StringBuilder().append(mw.getSettings().getHeight()).toString());
		i_fontSize.setText(new StringBuilder().append(mw.getSettings().getFontSize()).toString());
		
		// Selects the entry whose text equals the saved font name. With no match the combo box
		// keeps its first entry, Arial, and Update would then save that name.
		for(int i =0; i < i_fontName.getItemCount(); i++){
			if(i_fontName.getItemAt(i).toString().equals(mw.getSettings().getFontName())){
				i_fontName.setSelectedIndex(i);
			}
		}
		
		//-------------------------------------------------
		
		initButton();
			
		this.setVisible(true);
		
	}
	
	private void updateWindowsSettings(){
		
		// Each number is parsed on its own, so one bad field does not stop the others. For
		// example, width "abc" and height "600" store the default width, show one error message
		// and still store 600.
		boolean isError = false;
		
		try{
			
			mw.getSettings().setWidth(Integer.parseInt(i_width.getText()));
			
		}catch(Exception e){
			isError = true;
			mw.getSettings().setWidth(Settings.DEFAULT_WIDTH);
			mw.displayDialog("Only Numbers allowed");
		}
		try{
				
			mw.getSettings().setHeigt((Integer.parseInt(i_height.getText())));
				
		}catch(Exception e){
			isError = true;
			mw.getSettings().setHeigt(Settings.DEFAULT_HEIGHT);
			mw.displayDialog("Only Numbers allowed");
		}
		
		try{
				
			mw.getSettings().setFontSize(Integer.parseInt(i_fontSize.getText()));
				
		}catch(Exception e){
			isError = true;
			mw.getSettings().setFontSize(Settings.DEFAULT_FONT_SIZE);
			mw.displayDialog("Only Numbers allowed");
		}
		
		// nun die Schriftart uebernehmen
		
		mw.getSettings().setFontName(i_fontName.getSelectedItem().toString());
		
		// The font name has been taken whatever happened above. Only a fully valid form is written
		// to disk and closes the dialog. After an error, the in-memory settings already hold the
		// parsed values or defaults, but the file stays as it was and the dialog stays open for
		// correction.
		if(isError == false){
			
			mw.getSettings().writeGUIConfigFile();
			mw.displayDialog("Changes will take effect after restart only.");
			mw.setStatusText("Window Settings saved to Disk.");
			
			setVisible(false);
			dispose();		
		}
		
	}
	
	

	/**
	 * Handles the three buttons, telling them apart by event source.
	 */
	public void actionPerformed(ActionEvent arg0) {
			
		//-- Button on dialogs -----------------------------------------------
	
		if(arg0.getSource() == update){
			updateWindowsSettings();
		}else{
			if(arg0.getSource() == showColorForFont){
				
					// The chooser opens on the current colour, and its result goes straight into
					// the settings before Update is pressed and without writing the file.
					mw.getSettings().setFontColor(JColorChooser.showDialog(this, "AdBee Ver.1.1  - Select Font Color", 
																						mw.getSettings().getFontColor()));
				
			}else{
				if(arg0.getSource() == showColorForTab){
					
					mw.getSettings().setTabBackColor(JColorChooser.showDialog(this, "AdBee Ver.1.1  - Select Tab Color", 
							mw.getSettings().getTabBackColor()));	
				}
			}
		}
	
	}
	
	/**
	 * Builds Update with mnemonic U. It must run after mw is set, because its font comes from the
	 * settings.
	 */
	private void initButton(){
		
		// --the Update Button-------------------------------------------------------
		
		update = new JButton(BUTTON_TEXT);
		update.setHorizontalAlignment(JButton.CENTER);
		update.setContentAreaFilled(true);
		update.setMnemonic('U');
		update.addActionListener(this);
		update.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
		// Outside macOS the button is drawn flat, with a small empty border and no painted border;
		// on macOS the platform's own button look is kept.
		if(!(mw.isMac()== true)){  // mit dieser Abfrage wird es dem Spiel ein wenig Buttonstyle 
			// von Apple ueberzustuelpen.
		update.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		update.setBorderPainted(false);
		}
		//--Adding Button/s---------------------------------------------------------
		
		add(update, BorderLayout.SOUTH);
	}
	
	private JPanel windowSettingsWidth(){
		
		JPanel jp = new JPanel(new BorderLayout());
		jp.setBorder(new TitledBorder("Width"));
				
		i_width = new JTextField();
		i_width.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		i_width.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
		
		jp.add(i_width, BorderLayout.NORTH);
		
		return jp;
		
	}
	private JPanel windowSettingsHeigth(){
		
		JPanel jp = new JPanel(new BorderLayout());
		jp.setBorder(new TitledBorder("Heigth"));
				
		i_height = new JTextField();
		i_height.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		i_height.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
		jp.add(i_height, BorderLayout.NORTH);
		
		return jp;		
	}
	
	/**
	 * Offers a fixed list of eight font names. The list is not editable, so only these names can
	 * be saved.
	 */
	private JPanel windowSettingsFontName(){
		
		JPanel jp = new JPanel(new BorderLayout());
		jp.setBorder(new TitledBorder("Font Name"));
		
		Vector<String> v = new Vector<String>();
		
		v.add("Arial");
		v.add("SansSerif");
		v.add("Times New Roman");
		v.add("Courier New");
		v.add("Verdana");
		v.add("Helvetica");
		v.add("Georgia");
		v.add("System");
		
		i_fontName = new JComboBox(v);
		i_fontName.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		i_fontName.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
		
		jp.add(i_fontName, BorderLayout.NORTH);
		
		return jp;		
	}
	
	private JPanel windowSettingsFontSize(){
		
		JPanel jp = new JPanel(new BorderLayout());
		jp.setBorder(new TitledBorder("Font Size"));
				
		i_fontSize = new JTextField();
		i_fontSize.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		i_fontSize.setFont(new Font(mw.getSettings().getFontName(), Font.BOLD, 12));
		jp.add(i_fontSize, BorderLayout.NORTH);
		
		return jp;		
	}
	
	/**
	 * The colour buttons use mnemonics C and O and have no text field; the colour they pick is
	 * applied in actionPerformed.
	 */
	private JPanel windowSettingsFontColor(){
		
		JPanel jp = new JPanel(new BorderLayout());
		jp.setBorder(new TitledBorder("Font Color"));
		
		//--Select Button-------------------------------------
		
		showColorForFont = new JButton("Select Color");
		showColorForFont.setHorizontalAlignment(JButton.CENTER);
		showColorForFont.setContentAreaFilled(true);
		showColorForFont.setMnemonic('C');
		showColorForFont.addActionListener(this);
		showColorForFont.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
		
		if(!(mw.isMac()== true)){  // mit dieser Abfrage wird es dem Spiel ein wenig Buttonstyle 
			// von Apple ueberzustuelpen.
		showColorForFont.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		showColorForFont.setBorderPainted(false);
		}
		//--Showing Button-----------------------------------
		
		jp.add(showColorForFont, BorderLayout.NORTH);

return jp;
	}
	private JPanel windowSettingsTabColor(){
		
		JPanel jp = new JPanel(new BorderLayout());
		jp.setBorder(new TitledBorder("Tab Color"));
		
		//--Select Button-------------------------------------
		
		showColorForTab = new JButton("Select Color");
		showColorForTab.setHorizontalAlignment(JButton.CENTER);
		showColorForTab.setContentAreaFilled(true);
		showColorForTab.setMnemonic('O');
		showColorForTab.addActionListener(this);
		showColorForTab.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
		
		if(!(mw.isMac()== true)){  // mit dieser Abfrage wird es dem Spiel ein wenig Buttonstyle 
								   // von Apple ueberzustuelpen.
		showColorForTab.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		showColorForTab.setBorderPainted(false);
		}
		//--Showing Button-----------------------------------
		
		jp.add(showColorForTab, BorderLayout.NORTH);

		return jp;
		
	}
}
