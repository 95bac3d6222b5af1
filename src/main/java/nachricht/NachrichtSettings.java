package nachricht;

import java.io.File;

/**
 * NachrichtenSettings to save Settings in the NachrichtClass and also defines different Settings
 * that are necessary to implement a XMLParser and to get the needed files like, keys & certs, 
 * out of the data directory.
 *  
 */
public class NachrichtSettings {	

	// NachrichtenSettings wird als Singleton angelegt
	private static NachrichtSettings instance;
    
    // ----------- STANDARD XML ATTRIBUTES -------------
    public static final String NAMESPACE = "http://www.ibr.cs.tu-bs.de/chat-message";
	public static final String NAMESPACE_SCHEMA = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String SCHEMA_LOCATION = "http://www.ibr.cs.tu-bs.de/chat-message http://www.ibr.cs.tu-bs.de/courses/ss07/sep-cm/protocol/chat-message.xsd";
    
	//---------- Magic Numbers-----------	
	//Zeit zwischen den Versuchen unbestaetige Nachrichten zuzustellen (milliseconds)
	public  long getSavedMessageTimer() { return 1000;}
	
	//Zeit bis eine Nachricht nicht mehr bestaetigt wird (milliseconds)
	public  long getTimeout() { return 2000;}
	
	public long getPeriod() { return 1000;}
	public  long getChannelPeriod() { return (long) (50000+(10000*Math.random()));}
	public  long getRoutingPeriod() { return (long) (8000+(2000*Math.random()));}
	public  long getHelloPeriod() { return (long) (1500+(1000*Math.random())); }
    
    
    //-------------FILE-STRING SETTINGS-------------    
    
	public static final String DIR = System.getProperty("user.dir");
    public static final String FILE_SEPERATOR = File.separator;
    public static final String LINE_SEPERATOR = System.getProperty("line.separator");
    
    //---------- Crypto --------------
    public static final String SIGNTYPE ="MD5";
    public static final String CIPHER_ALGORITHM = "DES-CBC";    
    

    protected NachrichtSettings() {    	
    }

    
	/** getInstance()
	 * Returns the single instance, creating it on first use.
	 */
	public static NachrichtSettings getInstance() {
		if (instance == null) {
			instance = new NachrichtSettings();
		}
		return instance;
	}
  
    /** setInstance(NachrichtenSettings inst)
     * 
     * Replaces the single instance.
     * 
     * @param inst
     */
    public void setInstance(NachrichtSettings inst) {    	
    	NachrichtSettings.instance = inst;    	
    }
    
    
    
    public final static String KEY_DIR=DIR+FILE_SEPERATOR+"data"+FILE_SEPERATOR;
    public final static String CERTIFICATE_DIR=DIR+FILE_SEPERATOR+"data"+FILE_SEPERATOR;
   
}
