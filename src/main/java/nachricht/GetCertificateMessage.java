/*
 * Models a getcertificate request in the chat-message XML protocol. It holds a sender and a
 * receiver on top of the header state kept by Message: id, ttl, flood, delay, signtype, signature
 * and the pretty flag. createRootTree turns that state into a JDOM tree, getXML writes the tree to
 * a Writer, and parseXML hands a parsed document's root to parseRootElement, which fills this same
 * object. Each header attribute is written only when it differs from the default that
 * parseRootElement restores first, so a message written and read back keeps its header values.
 */
package nachricht;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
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

public class GetCertificateMessage extends Message implements SenderMessage, ReceiverInterface, AckInterface, NackInterface  {

	private String sender;
	private String receiver;
		
	/**
	 * Empty constructor for an instance that parseXML or parseRootElement fills in afterwards.
	 */
	public GetCertificateMessage() {
	}

	/**
	 * Takes a fresh id from Message.getMessageid() and passes it, with fixed header values, to the
	 * base constructor.
	 */
	public GetCertificateMessage(String sender, String receiver) {
		super(Message.getMessageid(), 32, false,0);
		this.sender = sender;
		this.receiver = receiver;
	}
	
	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}
		
	public String getReceiver() {
		return receiver;
	}
	
	public void setReceiver(String reciver) {
		this.receiver = reciver;
	}
	
	/**
	 * The final addressee is the receiver field itself.
	 */
	public String getTargetReceiver() {		
		return getReceiver();
	}
	
	/**
	 * Asks the next receiver held by Message for its address. When none is set, the
	 * NullPointerException is caught, a notice is printed and null is returned.
	 */
	public String getIp() {
		try {			
			return this.getNextReceiver().getIp();
		} catch (NullPointerException e) {
			System.out.println("Kein Link verf\u00fcgbar aber abfrage wurde get\u00e4tigt");
			return null;
		}
	}
	
	/**
	 * Uses the same lookup as getIp, but falls back to port 8888 when there is no next receiver.
	 */
	public int getPort(){
		try {
			return this.getNextReceiver().getPort();
		} catch (NullPointerException e) {
			System.out.println("Kein Link verf\u00fcgbar aber abfrage wurde get\u00e4tigt");
			return 8888;
		}
	}
		
	/**
	 * Joins sender and id with no separator, so sender "s1" and id "7" give "s17"; a null sender
	 * appears as the text "null".
	 */
	public String getConcat() {		
		String result = "";		
		result += this.getSender();
		result += this.getId();		
		return result;
	}
		
	/**
	 * Each header attribute is left out at its default: ttl 1, flood false, delay 0, and null
	 * signtype or signature. So ttl 32 writes ttl="32", while ttl 1 writes no ttl attribute at
	 * all.
	 */
	public Element createRootTree(String name) {
		
		// Erzeuge Namespace
		Namespace nsmsg = Namespace.getNamespace("http://www.ibr.cs.tu-bs.de/chat-message");
		Namespace nsxsi = Namespace.getNamespace("xsi","http://www.w3.org/2001/XMLSchema-instance");
		
		// Erzeuge Root mit Namespace
		Element root = new Element(name,nsmsg);
		
		// Erzeuge schemaLocation Attribut
		root.setAttribute("schemaLocation", "http://www.ibr.cs.tu-bs.de/chat-message http://www.ibr.cs.tu-bs.de/courses/ss07/sep-cm/protocol/chat-message.xsd",nsxsi);
		
		// Erzeuge ttl Attribut
		if(getTtl() != 1) root.setAttribute("ttl", ""+this.getTtl());
		
		// Erzeuge flood Attribut
		if(getFlood()) root.setAttribute("flood", ""+this.getFlood());
		
		// Erzeuge delay Attribut
		if(this.getDelay() != 0) root.setAttribute("delay", ""+this.getDelay());
		
		// Erzeuge Signtype Attribut
		if(this.getSigntype() != null) root.setAttribute("signtype", getSigntype());
		
		// Erzeuge Signature Attribut
		if(this.getSignature() != null) {
			// Removes CRLF pairs from the Base64 text so the signature is stored as a single-line
			// attribute value.
			String sign = new BASE64Encoder().encode(this.getSignature()).replaceAll("\r\n","");
			root.setAttribute("signature", sign);
		}
		
		// The message-type element is the root's only child, and its children are sender, receiver
		// and messageid in that order.
		Element msgtyp = new Element("getcertificate",nsmsg);
		root.addContent(msgtyp);
		List<Element> data= new LinkedList<Element>();
		data.add(new Element("sender",nsmsg).addContent(this.getSender()));
		data.add(new Element("receiver",nsmsg).addContent(this.getReceiver()));
		data.add(new Element("messageid",nsmsg).addContent(this.getId()));
		msgtyp.addContent(data);
		
		return root;
	}

	@Override
	public void getXML(Writer os) {
		try {
			
			Element root = createRootTree("chat-message"); // Erzeuge Root für XML Dokument
			Document xmldoc = new Document(root); // Version & Encoding wird automatisch eingesetzt
			// Erzeuge Ausgabe-Stream		
			
			Format format = Format.getRawFormat();			
			
			if(this.isPretty()) format = Format.getPrettyFormat();
			
			// Drops the encoding declaration and fixes line breaks to "\n" for both raw and pretty
			// output.
			format.setOmitEncoding(true);
			format.setLineSeparator("\n");
			
			XMLOutputter xmlo = new XMLOutputter(format);
			xmlo.output(xmldoc, os);
			
		} catch (FileNotFoundException e) {
			// I/O errors are printed and swallowed, so the caller gets no signal and the writer
			// may hold partial output.
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Takes the root's first child element as the message-type element; a root with no children
	 * makes get(0) throw. Header fields are reset to their defaults before the attributes are
	 * read, so any attribute missing from the document leaves its default in place.
	 */
	public void parseRootElement(Element root) {
		try {
		List childlist = root.getChildren();
		Element msgtypeelement = (Element)childlist.get(0);
		List elements = msgtypeelement.getChildren();
		
		this.setTtl(1);
		this.setFlood(false);
		this.setDelay(0);
		this.setSigntype(null);
		this.setSignature(null);
		this.setAuth(false);
		
		// Hole alle Attribute
		List attributs = root.getAttributes();
		// Attributes are matched by exact name, and unknown names are skipped.
		for(Object o : attributs) {
			Attribute attribute = (Attribute)o;
			// Check ttl
			if (attribute.getName().compareTo("ttl") ==0){
				this.setTtl(attribute.getIntValue());
			}
			// Check flood
			if (attribute.getName().compareTo("flood") ==0){
				this.setFlood(attribute.getBooleanValue());
			}
			// Check delay
			if (attribute.getName().compareTo("delay") ==0){
				this.setDelay(attribute.getIntValue());
			}
			// Check signtype	
			if (attribute.getName().compareTo("signtype") ==0){
				this.setSigntype(attribute.getValue());
			}
			// Check signature	
			if (attribute.getName().compareTo("signature") ==0){
				// Turns the Base64 attribute text back into the raw signature bytes.
				byte[] signat = new BASE64Decoder().decodeBuffer(attribute.getValue());
				this.setSignature(signat);
			}

			// Check schemaLocation
			if (attribute.getName().compareTo("schemaLocation") ==0){
				// schemaLocationen werden ignoriert
			}
		}
		
		// Child elements may come in any order; if a name repeats, the last value wins.
		for(Object o : elements) {
			Element tmpelement = (Element)o;
			// Check receiver
			if (tmpelement.getName().compareTo("receiver") ==0){
				this.setReceiver(tmpelement.getValue());
			}

			// Check sender
			if (tmpelement.getName().compareTo("sender") ==0){
				this.setSender(tmpelement.getValue());
			}
			
			// Check messageid
			if (tmpelement.getName().compareTo("messageid") ==0){
				this.setId(tmpelement.getValue());
			}
			
		}
		
		} catch (DataConversionException e) {
			// A non-numeric ttl or delay, or a non-boolean flood, stops parsing here. Fields
			// already set stay set, and parseXML still returns this.
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}
	}


	@Override
	public Message parseXML(Document xmldoc) {
		
		Element root = xmldoc.getRootElement(); // Root XML Dokumente	
		parseRootElement(root);			
		return this;
	}
	
	/**
	 * Renders with pretty formatting, then clears the pretty flag before returning the text.
	 */
	public String toString() {
		StringWriter bw = new StringWriter();
		this.setPretty(true);
		this.getXML(bw);
		this.setPretty(false);
		String result = bw.toString();
		return result;
	}
}
