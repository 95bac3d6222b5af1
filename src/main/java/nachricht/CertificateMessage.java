package nachricht;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * Datenobjekt fuer Zertifikat-Nachrichten.
 * Diese Klasse ist ein Datenobjekt, das
 * zur Darstellung und dem transparenten Weitertransport von
 * Zertifikat - Nachrichten dient.
 * <p>
 * <code>&lt;certificate&gt;</code>
 * <p>
 *  <code>    &lt;sender&gt;</code><i>0</i><code>&lt;/sender&gt;</code><br>
 *  <code>    &lt;receiver&gt;</code><i>1</i><code>&lt;/receiver&gt;</code><br>
 *  <code>    &lt;messageid&gt;</code><i>2</i><code>&lt;/messageid&gt;</code><br>
 *  <code>    &lt;certificate&gt;</code><br>
 *  <code>    &lt;user&gt;</code><i>3</i><code>&lt;/user&gt;</code><br>
 *  <code>    &lt;data&gt;</code><i>4</i><code>&lt;/data&gt;</code><br>
 *  <code>    &lt;/certificate&gt;</code><br>
 * <code>&lt;/certificate&gt;</code>
 */
public class CertificateMessage extends Message implements SenderMessage, ReceiverInterface, AckInterface, 
	NackInterface{
	private String sender;
	private String receiver;
	private String certificateuser;
	private byte[] certificate;
	
	
	public CertificateMessage(){
	}
	
	public CertificateMessage(String sender,String receiver, String certuser){
		// Gets a fresh id from Message.getMessageid, ttl 32, no flooding and no delay. The
		// certificate stays null until setCertificate or readPEM. getConcat and createRootTree
		// need it non-null, because new String on a null array throws NullPointerException.
		super(Message.getMessageid(),32,false,0);
		this.receiver = receiver;
		this.sender = sender;
		this.certificateuser = certuser;
	}
	
	/**
	 * Gibt den Absender der Zertifikat-Nachricht aus
	 * @return Absender der Nachricht
	 */
	public String getSender() {
		return sender;
	}

	/**
	 * Setzt den Sender der Zertifikat-Nachricht
	 * @param sender Absender der Nachricht
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * Gibt den Empfaenger der Nachricht zurueck.
	 * @return Empfaenger der Nachricht
	 */
	public String getReceiver() {
		return receiver;
	}

	/**
	 * Setzt den Empfaenger der Nachricht
	 * @param receiver Empfaenger der Nachricht
	 */
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	/**
	 * Gibt den Empfaenger der Nachricht zurueck im Falle, dass diese
	 * nicht gerouted werden kann
	 * @return Empfaenger der Nachricht
	 */
	public String getTargetReceiver(){
		// Identical to getReceiver.
		return getReceiver();
	}
	
	public String getCertificateUser(){
		return certificateuser;
	}
	
	public void setCertificateUser(String user){
		certificateuser = user;
	}
	
	/**
	 * Gibt das eigentliche Zertifikat zurueck als Byte-Array
	 * @return eigentliches Zertifikat
	 */
	public byte[] getCertificate() {
		return certificate;
	}
	
	/**
	 * Setzen das Zertifikat als Byte-Array.
	 * @param certificate Zertifikat
	 */
	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	/**
	 * Liest den Base64-Inhalt zwischen BEGIN- und END-Zeile einer PEM-Datei
	 * als Zertifikat ein.
	 * @param pem PEM-Datei
	 * @throws IOException wenn die Datei fehlt oder nicht gelesen werden kann
	 */
	public void readPEM(File pem) throws IOException{
		StringBuffer pemBuffer = new StringBuffer();
		
		FileInputStream s1 = new FileInputStream(pem);
		String line;
		
		while((line=readLine(s1))!=null && !line.equals("-----BEGIN CERTIFICATE-----"));
		while((line=readLine(s1))!=null && !line.equals("-----END CERTIFICATE-----")){
				pemBuffer.append(line);
		}
		
		byte[] cert = new byte[pemBuffer.length()];
		// The certificate is the joined Base64 text as bytes in the platform charset, not the
		// decoded bytes. The array allocated just before is replaced.
		cert= pemBuffer.toString().getBytes();
		
		this.setCertificate(cert);
	}
	
	// Liest eine Zeile ohne Zeilenende, null am Ende des Streams
	private String readLine(InputStream stream) throws IOException{
		int c;
		StringBuffer l = new StringBuffer();
		// Reads one byte at a time and casts each byte to char, so multibyte characters are not
		// decoded. "\r" is dropped anywhere in the line. If the stream ends before a "\n", null is
		// returned and that last partial line is lost.
		while((c=stream.read())!='\n' && c>=0){
			if(c=='\r') continue;
			l.append((char)c);
		}
		if(c<0) return null;
		return l.toString();
	}
	
	/**
	 * Gibt alles konkatniert aus, was Vertraulichkeit und Authentizitaet
	 * sichert.
	 * @return Konkatinierter String
	 */
	@Override
	public String getConcat() {
		// Order is sender, id, certificate user, certificate text. For example, "a", "7", "u1" and
		// the bytes of "XYZ" give "a7u1XYZ".
		String result = "";
		result += getSender();
		result += getId();
		result += getCertificateUser();
		result += new String(getCertificate());
		return result;
	}
	

	/**
	 * Methode um die IP-Adresse zu erfahre, an welche die Ackknowledgment
	 * Nachricht gesendet werden soll.
	 * @return IP-Adresse
	 */
	public String getIp() {
		// If there is no next receiver, the NullPointerException is caught and null is returned.
		try{
			return getNextReceiver().getIp();
		}catch (NullPointerException e) {
			System.out.println("Kein Link verf\u00fcgbar aber abfrage wurde get\u00e4tigt");
		}
		return null;
	}
	
	/**
	 * Methode um den Port zu erfahren, an welche die Ackknowledgment
	 * Nachricht gesendet werden soll.
	 * @return Port
	 */
	public int getPort() {
		try{
			return getNextReceiver().getPort();
		}catch (NullPointerException e) {
			System.out.println("Kein Link verf\u00fcgbar aber abfrage wurde get\u00e4tigt");
		}
		// Falls back to port 8888 when no next receiver is available.
		return 8888;
	}
	
/**
 * Builds the whole message tree. The name is used for the root element; getXML passes
 * "chat-message".
 */
public Element createRootTree(String name){
	Namespace nsmsg = Namespace.getNamespace("http://www.ibr.cs.tu-bs.de/chat-message");
	Namespace nsxsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
	Element root = new Element(name, nsmsg);
	root.setAttribute("schemaLocation", "http://www.ibr.cs.tu-bs.de/chat-message http://www.ibr.cs.tu-bs.de/courses/ss07/sep-cm/protocol/chat-message.xsd", nsxsi);
	// Values equal to the defaults restored in parseRootElement (ttl 1, flood false, delay 0) are
	// not written as attributes.
	if(getTtl()!=1)
		root.setAttribute("ttl", getTtl()+"");
	if(getFlood()!=false)
		root.setAttribute("flood", getFlood()+"");
	if(getDelay()!=0)
		root.setAttribute("delay", getDelay()+"");
	if(getSigntype()!=null)
		root.setAttribute("signtype", getSigntype());
	if(getSignature()!=null){
		BASE64Encoder encoder = new BASE64Encoder();
		String sign = encoder.encode(getSignature()).replaceAll("\r\n", "");
		root.setAttribute("signature", sign);
	}
	Element msgtyp = new Element("certificate", nsmsg);
	root.addContent(msgtyp);
	
	List<Element> data = new LinkedList<Element>();
	data.add(new Element("sender", nsmsg).addContent(this.getSender()));
	data.add(new Element("receiver", nsmsg).addContent(this.getReceiver()));
	data.add(new Element("messageid", nsmsg).addContent(this.getId()));
	List<Element> certnodes = new LinkedList<Element>();
	certnodes.add(new Element("user", nsmsg).addContent(this.getCertificateUser()));
	// The certificate bytes are written as text in the platform charset and read back with
	// getBytes. They round-trip only if they are valid text in that charset, such as the Base64
	// text from readPEM.
	String certdata = new String(this.getCertificate());
	certnodes.add(new Element("data",nsmsg).addContent(certdata));
	data.add(new Element("certificate", nsmsg).addContent(certnodes));
	msgtyp.addContent(data);
	
	return root;
}
	/**
	 * Formt das CertificateMessage-Objekt in die entsprechende XML-Darstellung um.
	 * @param os Ausgabestream
	 */
	@Override
	public void getXML(Writer os) {
		try {
			Element root = createRootTree("chat-message");
			Document xmldoc = new Document(root);
			
			Format format = Format.getRawFormat();
			if(this.isPretty()) format = Format.getPrettyFormat();
			format.setOmitEncoding(true);
			format.setLineSeparator("\n");
			XMLOutputter xmlo = new XMLOutputter(format);
			xmlo.output(xmldoc, os);
		}catch(FileNotFoundException e) {
			System.out.println(e);
		}catch(IOException e){
			System.out.println(e);
		}
	}
	


	/**
	 * Parst das Wurzelelement eines Zertifikat-XML-Dokuments und
	 * uebernimmt die Werte in dieses CertificateMessage-Objekt.
	 * 
	 * @param root Wurzelelement im JDOM Format
	 */
	@SuppressWarnings("unchecked")
	public void parseRootElement(Element root) {
		try {
			List childlist = root.getChildren();
			// The first child is taken as the message-type element without a name check.
			Element msgtypeelement = (Element) childlist.get(0);
			List elements = msgtypeelement.getChildren();
			// Header fields are reset first, so an earlier parse leaves nothing behind when
			// attributes are missing.
			this.setTtl(1);
			this.setFlood(false);
			this.setDelay(0);
			this.setSigntype(null);
			this.setSignature(null);
			this.setAuth(false);
			List attributs = root.getAttributes();
			for (Iterator i = attributs.iterator(); i.hasNext();) {
			Attribute attribute = (Attribute) i.next();
			if (attribute.getName().compareTo("ttl") == 0) this.setTtl(attribute.getIntValue());
			if (attribute.getName().compareTo("flood") == 0) this.setFlood(attribute.getBooleanValue());
			if (attribute.getName().compareTo("delay") == 0) this.setDelay(attribute.getIntValue());
			if (attribute.getName().compareTo("signtype") == 0) this.setSigntype(attribute.getValue());
			if (attribute.getName().compareTo("signature") == 0){
				BASE64Decoder decoder = new BASE64Decoder();
				byte[] signat = decoder.decodeBuffer(attribute.getValue());
				this.setSignature(signat);
			}
			if (attribute.getName().compareTo("schemaLocation") == 0);
			}
			for (Iterator dataiterator = elements.iterator(); dataiterator.hasNext();) {
				Element tmpelement = (Element) dataiterator.next();
				if (tmpelement.getName().compareTo("receiver") == 0) this.setReceiver(tmpelement.getValue());
				if (tmpelement.getName().compareTo("sender") == 0) this.setSender(tmpelement.getValue());
				if (tmpelement.getName().compareTo("messageid") == 0) this.setId(tmpelement.getValue());
				// This inner certificate element is a child of the message-type element of the
				// same name.
				if (tmpelement.getName().compareTo("certificate") == 0) {
					
					List certdatalist = tmpelement.getChildren();
					for(Iterator i = certdatalist.iterator(); i.hasNext();){
						Element tmpdata = (Element) i.next();
						if (tmpdata.getName().compareTo("user") == 0)
							this.setCertificateUser(tmpdata.getValue());
						if (tmpdata.getName().compareTo("data") == 0){
							try{
							// On a ByteArrayInputStream, available() returns the full remaining
							// length, so one read fills the array.
							BufferedInputStream datain = new BufferedInputStream(new ByteArrayInputStream(tmpdata.getValue().getBytes()));
							byte[] certdata = new byte[datain.available()];
							datain.read(certdata);
							setCertificate(certdata);
							}catch (IOException e){
								System.out.println(e);
							}
						}	
					}
				}
			}
			
		} catch (DataConversionException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	@Override
	public Message parseXML(Document xmldoc) {
		// Always returns this, even if parseRootElement hit an error.
		Element root = xmldoc.getRootElement();
		parseRootElement(root);
		return this;
	}
	

	@Override
	public String toString(){
		StringWriter bw = new StringWriter();
		setPretty(true);
		getXML(bw);
		setPretty(false);
		String result = bw.toString();
		return result;
	}
}
