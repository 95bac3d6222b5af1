package nachricht;

/**
 * Holds an attachment either in plain form (filename, applicationtype, data) or in encrypted form
 * (the crypt fields plus iv). Each constructor fills only one of the two sets; the other stays
 * null.
 */
public class Attachment {
	private String filename;
	private byte[] cryptfilename;
	private String applicationtype;
	private byte[] cryptapplicationtype;
	private byte[] data;
	private byte[] cryptdata;
	private byte[] iv;
	
	/**
	 * Konstruktor fuer den Attachment-Konstruktor
	 * Hier werden die Daten die ins XML geschrieben werden als Klartext uebergeben.
	 * @param filename Dateiname
	 * @param applicationtype Applikationsdaten
	 * @param data Filedaten
	 */
	public Attachment(String filename, String applicationtype, byte[] data){
		this.applicationtype = applicationtype;
		this.filename = filename;
		this.data = data;
		// A null iv marks the plain form.
		this.iv = null;
	}
	
	/**
	 * Konstruktor fuer den Attachment-Konstruktor
	 * Hier werden die Daten die ins XML geschrieben werden verschluesselt uebergeben.
	 * @param iv Initialvector
	 * @param filename verschluesselter Dateiname
	 * @param applicationtype verschluesselte Applikationsdaten
	 * @param data verschluesselte Filedaten
	 */
	public Attachment(byte[] iv ,byte[] filename, byte[] applicationtype, byte[] data){
		// The arrays are kept by reference. Changing them later changes this attachment.
		this.cryptapplicationtype = applicationtype;
		this.cryptfilename = filename;
		this.cryptdata = data;
		this.iv = iv;
	}
	
	/**
	 * Gibt den Namen des Attachements im Klartext zurueck.
	 * @return Name des Attachements im Klartext
	 */
	public String getFilename() {
		return filename;
	}
	
	/**
	 * Setzt den Namen des Attachements im Klartext.
	 * @param filename Name des Attachements im Klartext
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	/**
	 * Gibt den verschluesselten Namen des Attachements zurueck.
	 * @return Verschluesselter Name des Attachements
	 */
	public byte[] getCryptFilename() {
		return cryptfilename;
	}
	
	/**
	 * Setzt den verschluesselten Namen des Attachements.
	 * @param cryptfilename Verschluesselter Name des Attachements
	 */
	public void setCryptFilename(byte[] cryptfilename) {
		this.cryptfilename = cryptfilename;
	}
	
	/**
	 * Gibt die Applikationsdaten des Attachements an im Klartext
	 * @return Applikationsdaten des Attachements im Klartext
	 */
	public String getApplicationtype() {
		return applicationtype;
	}
	
	/**
	 * Setzt die Applikationsdaten des Attachements im Klartext
	 * @param applicationtype Applikationsdaten des Attachements im Klartext
	 */
	public void setApplicationtype(String applicationtype) {
		this.applicationtype = applicationtype;
	}
	
	/**
	 * Gibt die verschluesselten Applikationsdaten des Attachements zurueck.
	 * @return Verschluesselte Applikationsdaten des Attachements
	 */
	public byte[] getCryptApplicationtype() {
		return cryptapplicationtype;
	}
	
	/**
	 * Setzt die verschluesselten Applikationsdaten des Attachements.
	 * @param cryptapplicationtype Verschluesselten Applikationsdaten des Attachements
	 */
	public void setCryptApplicationtype(byte[] cryptapplicationtype) {
		this.cryptapplicationtype = cryptapplicationtype;
	}
	
	/**
	 * Gibt die Bytes zurueck, die das eigentliche Anhaeng darstellen
	 * @return Eigentliches Attachement im Klartext
	 */
	public byte[] getData() {
		return data;
	}
	
	/**
	 * Setzt die Bytes, die das eigentliche Anhaeng darstellen.
	 * @param data Eigentliches Attachement in Klartext
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
	
	/**
	 * Gibt die verschluesselten Bytes zurueck, die das eigentliche Anhaeng darstellen.
	 * @return Eigentliche Anhaeng verschluesselt
	 */
	public byte[] getCryptData() {
		return cryptdata;
	}
	
	/**
	 * Setzt die verschluesselten Bytes, die das eigentliche Anhaeng darstellen.
	 * @param cryptdata Eigentliches Anhaeng verschluesselt
	 */
	public void setCryptData(byte[] cryptdata) {
		this.cryptdata = cryptdata;
	}

	/**
	 * Gibt den Initialvector von der De-/Verschluesselung des Anhaengs
	 * zurueck.
	 * @return Initialvector
	 */
	public byte[] getIv() {
		// This is null for an attachment built with the plain constructor, unless setIv was
		// called.
		return iv;
	}

	/**
	 * Setzt den Initialvector von der De-/Verschluesselung des Anhaengs
	 * @param iv Init-Vector
	 */
	public void setIv(byte[] iv) {
		this.iv = iv;
	}
}
