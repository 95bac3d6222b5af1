/*
 * Models a hello message in the chat-message XML protocol, with a list of senders, a version, a
 * greeting, and an ip and port stored directly on the object. getXML builds the JDOM tree inline
 * and writes it, writing every entry of the sender list as its own sender element. parseXML resets
 * the header fields and replaces the sender list with a new empty one before reading, so each
 * sender element it meets is appended in document order. getSender and getConcat use only the
 * first sender.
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

public class HelloMessage extends Message implements SenderMessage {

	/**
	 * Ordered senders; the first entry is the one getSender returns.
	 */
	private LinkedList<String> sender;
	private String ip;
	private int port;
	private String version;
	private String greeting;

	/**
	 * Empty constructor for parsing. The sender list stays null until parseXML or setSenderList
	 * sets it.
	 */
	public HelloMessage() {
	}

	/**
	 * Uses the given list as is, sets version "1" and greeting "Ho!", and takes a fresh id from
	 * Message.getMessageid().
	 */
	public HelloMessage(LinkedList<String> sender) {
		super(Message.getMessageid(), 1, false,0);
		this.sender = sender;
		this.version = "1";
		this.greeting = "Ho!";
	}

	/**
	 * Starts a new list holding only the given sender, with the same defaults as the list
	 * constructor.
	 */
	public HelloMessage(String sender) {
		super(Message.getMessageid(), 1, false,0);
		this.sender = new LinkedList<String>();
		this.sender.addLast(sender);
		this.version = "1";
		this.greeting = "Ho!";
	}

	/**
	 * Returns the first entry; an empty list makes get(0) throw.
	 */
	public String getSender() {
		return this.sender.get(0);
	}

	/**
	 * Appends to the sender list instead of replacing it, which is how parseXML collects repeated
	 * sender elements.
	 */
	public void setSender(String sender) {
		this.sender.addLast(sender);
	}

	public LinkedList<String> getSenderList() {
		return this.sender;
	}

	/**
	 * Replaces the whole list, so later setSender calls append to the caller's list.
	 */
	public void setSenderList(LinkedList<String> sender) {
		this.sender = sender;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getGreeting() {
		return greeting;
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}

	/**
	 * @return the iP
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * @param ip the iP to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Joins the first sender, id, version and greeting with no separators. For example, "s1", "7",
	 * "1", "Ho!" give "s171Ho!".
	 */
	public String getConcat() {
		String result = "";
		result += this.getSender();
		result += this.getId();
		result += this.getVersion();
		result += this.getGreeting();

		return result;
	}

	/**
	 * Header attributes are written only when they differ from the defaults that parseXML
	 * restores.
	 */
	public void getXML(Writer os) {
		try {

			// Erzeuge Namespace
			Namespace nsmsg = Namespace.getNamespace("http://www.ibr.cs.tu-bs.de/chat-message");
			Namespace nsxsi = Namespace.getNamespace("xsi","http://www.w3.org/2001/XMLSchema-instance");

			// Erzeuge Root mit Namespace
			Element root = new Element("chat-message",nsmsg);

			// Erzeuge schemaLocation Attribut
			root.setAttribute("schemaLocation", "http://www.ibr.cs.tu-bs.de/chat-message http://www.ibr.cs.tu-bs.de/courses/ss07/sep-cm/protocol/chat-message.xsd",nsxsi);

			// Erzeuge ttl Attribut
			if(this.getTtl() != 1) root.setAttribute("ttl", ""+this.getTtl());

			// Erzeuge flood Attribut
			if(this.getFlood()) root.setAttribute("flood", ""+this.getFlood());

			// Erzeuge delay Attribut
			if(this.getDelay() != 0) root.setAttribute("delay", ""+this.getDelay());

			// Erzeuge Signtype Attribut
			if(this.getSigntype() != null) root.setAttribute("signtype", getSigntype());

			// Erzeuge Signature Attribut
			if(this.getSignature() != null) {
				// Strips CRLF pairs from the Base64 signature so it is stored as a single-line
				// attribute.
				String sign = new BASE64Encoder().encode(this.getSignature()).replaceAll("\r\n","");
				root.setAttribute("signature", sign);
			}
			Element msgtyp = new Element("hello",nsmsg);

			root.addContent(msgtyp);

			List<Element> data= new LinkedList<Element>();
			// Each list entry becomes its own sender element, in list order, ahead of messageid,
			// version and greeting.
			for (String tmp : this.getSenderList()) {
				data.add(new Element("sender",nsmsg).addContent(tmp));
			}

			data.add(new Element("messageid",nsmsg).addContent(this.getId()));
			data.add(new Element("version",nsmsg).addContent(this.getVersion()));
			data.add(new Element("greeting",nsmsg).addContent(this.getGreeting()));

			msgtyp.addContent(data);

			Document xmldoc = new Document(root); // Version & Encoding wird automatisch eingesetzt
			// Erzeuge Ausgabe-Stream

			Format format = Format.getRawFormat();

			if(this.isPretty()) format = Format.getPrettyFormat();

			// No encoding declaration is written, and line breaks are "\n" in both output formats.
			format.setOmitEncoding(true);
			format.setLineSeparator("\n");

			XMLOutputter xmlo = new XMLOutputter(format);
			xmlo.output(xmldoc, os);

		} catch (FileNotFoundException e) {
			// I/O errors are printed and swallowed, so the Writer may hold an incomplete document.
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	/**
	 * Treats the root's first child element as the hello element; a root without children makes
	 * get(0) throw.
	 */
	public Message parseXML(Document xmldoc) {

		try {
			Element root = xmldoc.getRootElement(); // Root XML Dokumente
			List childlist = root.getChildren();
			Element msgtypeelement = (Element)childlist.get(0);
			List elements = msgtypeelement.getChildren();

			this.setTtl(1);
			this.setFlood(false);
			this.setDelay(0);
			this.setSigntype(null);
			this.setSignature(null);
			this.setAuth(false);
			// A new list is needed here because setSender appends; without it, senders from an
			// earlier parse would stay in front.
			this.sender = new LinkedList<String>();
			// Hole alle Attribute
			List attributs = root.getAttributes();
			// Attributes are matched by exact name, unknown names are ignored, and schemaLocation
			// is accepted without effect.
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
					// Decodes the Base64 attribute back into signature bytes.
					byte[] signat = new BASE64Decoder().decodeBuffer(attribute.getValue());
					this.setSignature(signat);
				}

				// Check schemaLocation
				if (attribute.getName().compareTo("schemaLocation") ==0){
					// schemaLocationen werden ignoriert
				}
			}

			// Each sender element appends to the list, while messageid, version and greeting keep
			// the last occurrence.
			for(Object o : elements) {
				Element tmpelement = (Element)o;
				// Check sender
				if (tmpelement.getName().compareTo("sender") ==0){
					this.setSender(tmpelement.getValue());
				}

				// Check messageid
				if (tmpelement.getName().compareTo("messageid") ==0){
					this.setId(tmpelement.getValue());
				}

				// Check version
				if (tmpelement.getName().compareTo("version") ==0){
					this.setVersion(tmpelement.getValue());
				}

				// Check greeting
				if (tmpelement.getName().compareTo("greeting") ==0){
					this.setGreeting(tmpelement.getValue());
				}
			}
			return this;

		} catch (DataConversionException e) {
			// Unlike the other message types, a conversion error here returns null, and fields
			// filled so far stay on this object.
			System.out.println(e);
			return null;
		} catch (IOException e) {
			System.out.println(e);
			return null;
		}
	}


	/**
	 * Renders pretty-printed XML with all senders, then sets the pretty flag back to false.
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
