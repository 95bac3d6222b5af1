/*
 * Holds the GUI settings (window size, font and colours) and stores them as "KEY = value" lines in
 * gui.config in the working directory. The no-argument constructor starts from defaults and, if
 * the file can be opened, reads it into SettingItem pairs and applies each through the matching
 * setter. Any read or number error resets everything to defaults. The six-argument constructor
 * takes the given values and writes them to the file at once. Colours are stored as the integer
 * from Color.getRGB, and getColorInHex turns a colour into an HTML-style "#rrggbb" string.
 */
package GUI;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * Object to set application settings,
 * stores data in config file
 * 
 */
public class Settings
{
	
    public static final String APP_NAME           = "AdBee";   
    public static final String APP_VER            = " Ver.1.1 ";
    public static final String AUTHORS            = "________________________________________ \n"
        + "Alex Beispiel - GUI\n"
        + "Bert Muster - Verwaltung\n"
        + "Chris Probe - Sicherheit & ZenveVo\n"
        + "Dana Exempel - Nachrichten & Routing\n"    		  
        + "======================================== \n"
        + "TU Braunschweig \n"
        + "Software Entwicklungspraktikum 2007\n";
    
    
    /**
     * These paths are built from the working directory when the class loads, so starting the
     * program from another directory uses a different config file and different message and data
     * folders.
     */
    public static final String CNF_FILE  = System.getProperty("user.dir") + File.separator + "gui.config";
    public static final String MSG_DIR	 = System.getProperty("user.dir") + File.separator + "nachricht" + File.separator;
    public static final String CERT_DIR	 = System.getProperty("user.dir") + File.separator + "data" + File.separator;
    public static final int    BOUND_X  		    = 100;
    public static final int    BOUND_Y  	        = 100;
    public static final int RECEIVEPORT                   = 8888;
    public static final int    DEFAULT_WIDTH         	= 800;
    public static final int    DEFAULT_HEIGHT        	= 640;  
    public static final String DEFAULT_FONT_NAME  		= "Arial";
    public static final int	   DEFAULT_FONT_SIZE   		= 3;
    public static final java.awt.Color DEFAULT_FONT_COLOR    	= Color.DARK_GRAY;
    public static final java.awt.Color DEFAULT_TABBACK_COLOR 	= Color.WHITE;
       
    /**
     * The width and height are read by MainWindow to size the frame. No range check is applied to
     * them anywhere here.
     */
    private int width;
    private int heigt;
    private String font_name;
    private int font_size;
    private Color font_color;
    private Color tabback_color; 
    
            
    //------------------------------------------------------------------------------------------------------------  
    public Settings()
    {
    	// Defaults are used when the file is missing or when reading it hits an I/O error or a
    	// value that is not a number.
    	// set default parameters, which the config-file overrides for the keys it holds
    	setDefaultValues();
    	// When the file cannot be opened, the defaults set just above stay in effect.
    	if (existsGUIConfig())
		{
			// read from config-file
			if (! readGUIConfigFile())
			{
				// A failed read may already have applied earlier lines, since values are set one
				// by one. For example, "WIDTH = 900" followed by "HEIGHT = x" leaves width 900
				// until this reset restores 800 by 640.
				setDefaultValues();
			}
		}
    }
    //------------------------------------------------------------------------------------------------------------    

    //------------------------------------------------------------------------------------------------------------    
    public Settings(int width, int heigt, String font_name, int font_size, java.awt.Color font_color, java.awt.Color tabback_color)
    {
    	this.width = width;
        this.heigt = heigt;
        this.font_name = font_name;
        this.font_size = font_size;
        this.font_color = font_color;
        this.tabback_color = tabback_color;
        // Saves immediately, so building a Settings this way overwrites gui.config. Write errors
        // are only printed.
        writeGUIConfigFile();    	
    }
    //------------------------------------------------------------------------------------------------------------
        
    
    //------------------------------------------------------------------------------------------------------------    
    /**
     * Sets default values
     */
    public void setDefaultValues()
    {
    	// Resets only the fields in memory; the config file is left unchanged until
    	// writeGUIConfigFile is called.
    	this.width = Settings.DEFAULT_WIDTH;
    	this.heigt = Settings.DEFAULT_HEIGHT;
    	this.font_name = Settings.DEFAULT_FONT_NAME;
    	this.font_size = Settings.DEFAULT_FONT_SIZE;
    	this.font_color = Settings.DEFAULT_FONT_COLOR;
    	this.tabback_color = Settings.DEFAULT_TABBACK_COLOR;
    }
    //------------------------------------------------------------------------------------------------------------

    
    //------------------------------------------------------------------------------------------------------------    
    public int getWidth()
    {
    	return this.width;
    }
    //------------------------------------------------------------------------------------------------------------    
       
    
    //------------------------------------------------------------------------------------------------------------    
    public void setWidth(int width)
    {
    	// Accepted as given, with no bounds check.
    	this.width = width;
    }
    //------------------------------------------------------------------------------------------------------------    
    

    //------------------------------------------------------------------------------------------------------------    
    public int getHeight()
    {
    	return this.heigt;
    }
    //------------------------------------------------------------------------------------------------------------

    
    //------------------------------------------------------------------------------------------------------------    
    public void setHeigt(int heigt)
    {
    	this.heigt = heigt;        
    }
    //------------------------------------------------------------------------------------------------------------

    
    //------------------------------------------------------------------------------------------------------------    
    public String getFontName()
    {
    	return this.font_name;
    }
    //------------------------------------------------------------------------------------------------------------
    
    
    //------------------------------------------------------------------------------------------------------------    
    public void setFontName(String font_name)
    {
    	this.font_name = font_name;
    }
    //------------------------------------------------------------------------------------------------------------

    
    //------------------------------------------------------------------------------------------------------------    
    public int getFontSize()
    {
    	return this.font_size;
    }
    //------------------------------------------------------------------------------------------------------------
    
    
    //------------------------------------------------------------------------------------------------------------    
    public void setFontSize(int font_size)
    {
    	this.font_size = font_size;
    }
    //------------------------------------------------------------------------------------------------------------

    
    //------------------------------------------------------------------------------------------------------------    
    public Color getFontColor()
    {
    	return this.font_color;
    }
    //------------------------------------------------------------------------------------------------------------
    
    
    //------------------------------------------------------------------------------------------------------------    
    public void setFontColor(Color font_color)
    {
    	// A null colour is ignored and the old one kept, so colours set through the setters never
    	// become null; writeGUIConfigFile calls getRGB on them.
    	if (font_color != null)
    	{
    		this.font_color = font_color;
    	}    	
    }
    //------------------------------------------------------------------------------------------------------------

    
    //------------------------------------------------------------------------------------------------------------    
    public Color getTabBackColor()
    {
    	return this.tabback_color;
    }
    //------------------------------------------------------------------------------------------------------------
    
    
    //------------------------------------------------------------------------------------------------------------    
    public void setTabBackColor(Color tabback_color)
    {
    	// Same null rule as for the font colour.
    	if (tabback_color != null)
    	{
    		this.tabback_color = tabback_color;
    	}    	
    }
    //------------------------------------------------------------------------------------------------------------

    
    //------------------------------------------------------------------------------------------------------------    
    public static String getColorInHex(Color c)
    {
    	// two hex digits per component, as required by "#RRGGBB"
    	return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }
    //------------------------------------------------------------------------------------------------------------

    
    //------------------------------------------------------------------------------------------------------------    
    /**
     * private class for items in settings config
     */
    private class SettingItem 
    {
    	/**
    	 * Key names match those written by writeGUIConfigFile. The value is a String after
    	 * reading, and a boxed Integer or a String when writing.
    	 */
    	public String key;
    	public Object value;
    	
    	public SettingItem(String key, Object value)
    	{
    		this.key = key;
    		this.value = value;
    	}

    	/**
    	 * Produces exactly the "KEY = value" form that readGUIConfigFile splits on, e.g. "WIDTH =
    	 * 800".
    	 */
    	public String toString()
    	{
    		return key + " = " +  value;
    	}

    	/**
    	 * As an inner class it calls the setters of the enclosing Settings. Unknown keys are
    	 * ignored; a non-numeric value for a numeric key throws NumberFormatException, which
    	 * readGUIConfigFile catches.
    	 */
    	public void setCurrentValue()
    	{
    		if (key.equals("WIDTH"))
        	{
    			setWidth(Integer.parseInt(value.toString()));
        	} else if (key.equals("HEIGHT"))
        	{
        		setHeigt(Integer.parseInt(value.toString()));
        	} else if (key.equals("FONT_NAME"))
        	{
        		setFontName(value.toString());
        	} else if (key.equals("FONT_SIZE"))
        	{
        		setFontSize(Integer.parseInt(value.toString()));
        	} else if (key.equals("FONT_COLOR"))
        	{
        		// The stored integer includes the alpha byte, which new Color(int) drops, so the
        		// colour comes back opaque. For example, DARK_GRAY is written as -12566464
        		// (0xFF404040) and read back as (64, 64, 64).
        		setFontColor(new Color(Integer.parseInt(value.toString())));
        	} else if (key.equals("TABBACK_COLOR"))
        	{
        		setTabBackColor(new Color(Integer.parseInt(value.toString())));
        	}
    	}
    }   
    //------------------------------------------------------------------------------------------------------------
    
    
    //------------------------------------------------------------------------------------------------------------    
    /**
     * Writes current settings to config file
     * 
     * @return true if successful
     */
    public boolean writeGUIConfigFile()
    {
    	// The items are written in this fixed order, one per line.
    	Vector<SettingItem> values = new Vector<SettingItem>();
    	
    	values.add(new SettingItem("WIDTH", getWidth()));
    	values.add(new SettingItem("HEIGHT", getHeight()));
    	values.add(new SettingItem("FONT_NAME", getFontName()));
    	values.add(new SettingItem("FONT_SIZE", getFontSize()));
    	// getRGB puts alpha in the top byte, so opaque colours are written as negative numbers;
    	// white, for example, becomes -1.
    	values.add(new SettingItem("FONT_COLOR", getFontColor().getRGB()));
    	values.add(new SettingItem("TABBACK_COLOR", getTabBackColor().getRGB()));
    	
    	// FileWriter truncates an existing file, so afterwards it holds only these six lines. The
    	// try-with-resources block closes the writer even when writing fails.
    	try (BufferedWriter bw = new BufferedWriter(new FileWriter(Settings.CNF_FILE)))
    	{
			for (int i = 0; i < values.size(); i++)
	    	{
				bw.write(values.get(i).toString());
				bw.newLine();
	    	}
	    	return true;
			
		} catch (IOException e)
		{
			// no normal error parsing, only for debugging 
			e.printStackTrace();
		}
		// False only when opening or writing the file failed.
		return false;
    }
    //------------------------------------------------------------------------------------------------------------
    

    //------------------------------------------------------------------------------------------------------------    
    /**
     * Reads settings from config file
     * 
     * @return whether successful
     */
    public boolean readGUIConfigFile()
    {
    	// Lines are collected first and applied afterwards, so an I/O error while reading leaves
    	// the current values untouched.
    	Vector<SettingItem> values = new Vector<SettingItem>();
		
    	try (BufferedReader br = new BufferedReader(new FileReader(Settings.CNF_FILE)))
    	{
			// ready() is true while unread characters remain, so the loop stops at the end of the
			// file.
			while (br.ready())
			{
				String line = br.readLine();
				// Splits at " = ", and the value is the second part. A line without a value, such as
				// a blank one, is skipped.
				String[] lineArray = line.split(" = ");
				
				// A value containing " = " splits into more than two parts and is dropped, as
				// would be a font name containing that sequence.
				if (lineArray.length == 2)
					values.add(new SettingItem(lineArray[0], lineArray[1]));
			}
			
			// set values from config-file
			for (int i = 0; i < values.size(); i++)
	    	{
				// Applied in file order, so a key that appears again later overrides the earlier
				// line.
				values.get(i).setCurrentValue();
	    	}		
	    	// Also returns true when the file held no recognised lines, in which case the defaults
	    	// stay.
	    	return true;
		} catch (IOException | NumberFormatException e)
		{
			// no normal error parsing, only for debugging 
			e.printStackTrace();
		}
		return false;     	
    }    
    //------------------------------------------------------------------------------------------------------------
    
    
    //------------------------------------------------------------------------------------------------------------    
    /**
     * Check if config file exists
     * 
     * @return whether config file exists
     */
    public boolean existsGUIConfig()
    {
    	try
		{
			// Opening and closing a reader is the existence test. Any failure to open, such as a
			// missing file or a directory at that path, counts as absent.
			new FileReader(Settings.CNF_FILE).close();
			return true;
		} catch (IOException e)
		{
			return false;
		}		
    }    
    //------------------------------------------------------------------------------------------------------------      
}
