/*
 * Holds one channel message (sender, channel name, channel id, description, member list and a
 * closed flag) and converts it to and from the chat-message XML layout. getXML builds a root
 * carrying the inherited header attributes and a channel element with the fields as children, and
 * parseXML reads that layout back into this same object and returns it. getConcat joins the fields
 * into one string, and toString renders the XML with pretty printing switched on just for that
 * call.
 */
package nachricht;

import java.io.FileNotFoundException;
import java.io.IOException;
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
 * Datenobjekt fuer Channel-Nachrichten.
 * Diese Klasse ist ein Datenobjekt, das
 * zur Darstellung und dem transparenten Weitertransport von
 * Channel - Nachrichten dient.
 * <p>
 * <code>&lt;channel&gt;</code>
 * <p>
 *  <code>    &lt;sender&gt;</code><i>0</i><code>&lt;/sender&gt;</code><br>
 *  <code>    &lt;messageid&gt;</code><i>1</i><code>&lt;/messageid&gt;</code><br>
 *  <code>    &lt;channel&gt;</code><i>2</i><code>&lt;/channel&gt;</code><br>
 *  <code>    &lt;channelid&gt;</code><i>3</i><code>&lt;/channelid&gt;</code><br>
 *  <code>    &lt;description&gt;</code><i>4</i><code>&lt;/description&gt;</code><br>
 *  <code>    &lt;member&gt;</code><i>5</i><code>&lt;/member&gt;</code><br>
 * <code>&lt;/channel&gt;</code>
 */
public class ChannelMessage extends Message implements SenderMessage{

	private String sender;
	private String channelname;
	private String channelid;
	private String description;
	/**
	 * May be null after the no-argument constructor; addMember creates the list on first use, but
	 * getConcat, getXML and removeMember read it as it is.
	 */
	private LinkedList<String> member;
	private boolean closed;
	
	public ChannelMessage (){
	}
	
	public ChannelMessage(String sender,String channelname,String channelid, String description, LinkedList<String> member, boolean closed){
		// Passes a fresh id from Message.getMessageid() together with 32, true and 0 to the
		// Message constructor.
		super(Message.getMessageid(),32,true,0);
		this.sender = sender;
		this.channelname = channelname;
		this.channelid = channelid;
		this.description = description;
		// The field keeps the caller's list reference, so later addMember or removeMember calls
		// change that same list.
		this.member = member;
		this.closed = closed;
	}
	
	/**
	 * Gibt den Absender der Channel-Nachricht aus
	 * @return Absender der Nachricht
	 */
	public String getSender() {
		return sender;
	}

	/**
	 * Setzt den Sender der Channel-Nachricht
	 * @param sender Absender der Nachricht
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}
	
	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}


	/**
	 * Liefert eine Textuelle Beschreibung des Chanels zurueck
	 * @return Beschreibung des Chanels
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Setzt eine Textuelle Beschreibung des Channels
	 * @param description Textuelle Beschreibung des Channels
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public LinkedList<String>  getMember() {
		return member;
	}

	public void setMember(LinkedList<String>  member) {
		this.member = member;
	}
	
	public boolean removeMember(String member){
		// LinkedList.remove drops only the first equal entry and returns false if there is none; a
		// null list throws NullPointerException here.
		if(!this.member.remove(member)) return false;
		return true;
	}
	
	public void addMember(String member){
		// Lazy creation lets parseXML add members to an object built with the no-argument
		// constructor.
		if(this.member == null)
			this.member = new LinkedList<String>();
		this.member.add(member);
	}
	
	/**
	 * Liefert einen boolean zurueck, ob der Channel geschlossen ist
	 * @return true wenn Channel geschlossen, sonst false
	 */
	public boolean isClosed(){
		return closed;
	}
	
	/**
	 * Setzt, ob der Channel geschlossen ist
	 * @param value true wenn Channel geschlossen, sonst false
	 */
	public void setClosed(boolean value){
		closed = value;
	}
	
	
	/**
	 * Gibt alles konkatniert aus, was Vertraulichkeit und Authentizitaet
	 * sichert.
	 * @return Konkatinierter String
	 */
	@Override
	public String getConcat() {
		// Order is sender, id, channel name, channel id, description, then each member; for
		// example "a", "7", "x", "c1", "d" and ["m"] give "a7xc1dm". Null fields appear as "null",
		// and the closed flag and header attributes are not included.
		String result = "";
		result += getSender();
		result += getId();
		result += getChannelname();
		result += getChannelid();
		result += getDescription();
		try{
			for (String memb:getMember()){
				result += memb;
			}
		}catch (NullPointerException e) {
			System.out.println(e);
		}
		return result;
	}
	
	/**
	 * Formt das ChannelMessage-Objekt in die entsprechende XML-Darstellung um.
	 * @param os Ausgabestream
	 */
	@Override
	public void getXML(Writer os) {
		try {
			Namespace nsmsg = Namespace.getNamespace("http://www.ibr.cs.tu-bs.de/chat-message");
			Namespace nsxsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			Element root = new Element("chat-message", nsmsg);
			root.setAttribute("schemaLocation", "http://www.ibr.cs.tu-bs.de/chat-message http://www.ibr.cs.tu-bs.de/courses/ss07/sep-cm/protocol/chat-message.xsd", nsxsi);
			// Each header attribute is written only when it differs from the value parseXML
			// restores when the attribute is absent (1, false, 0, null), so a round trip keeps the
			// values.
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
				// Line breaks from the encoder are removed so the signature is a single-line
				// attribute value.
				String sign = encoder.encode(getSignature()).replaceAll("\r\n", "");
				root.setAttribute("signature", sign);
			}
			// The name "channel" serves both as the message-type wrapper and as the child holding
			// the channel name; parseXML tells them apart only by nesting depth.
			Element msgtyp = new Element("channel", nsmsg);
			// Written only when true; parseXML reads a missing attribute as false.
			if(isClosed())
				msgtyp.setAttribute("closed", "true");
			root.addContent(msgtyp);
			
			List<Element> data = new LinkedList<Element>();
			data.add(new Element("sender", nsmsg).addContent(this.getSender()));
			data.add(new Element("messageid", nsmsg).addContent(this.getId()));
			data.add(new Element("channel", nsmsg).addContent(this.getChannelname()));
			data.add(new Element("channelid", nsmsg).addContent(this.getChannelid()));
			data.add(new Element("description", nsmsg).addContent(this.getDescription()));
			// A null member list is caught here, so the document is still written, just without
			// member elements.
			try{
				for(String member: this.getMember())
					data.add(new Element("member", nsmsg).addContent(member));
			}catch (NullPointerException e) {
				System.out.println(e);
			}
			msgtyp.addContent(data);
			Document xmldoc = new Document(root);
			
			// Raw output unless isPretty is set; the XML declaration carries no encoding, and "\n"
			// is always the line separator.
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
	 * Argument ist ein JDOM <code>Document</code>-Objekt eines Channel-XML-Dokuments.
	 * Parst das JDOM <code>Document</code> und erzeugt ein ChannelMessage-Objekt.
	 * 
	 * @param xmldoc XML-Dokument im JDOM Format (Eingabestream)
	 * @return nachricht.ChannelMessage Objekt
	 */
	@Override
	public Message parseXML(Document xmldoc) {
		try {
			Element root = xmldoc.getRootElement();
			List childlist = root.getChildren();
			// The first child of the root is taken as the message-type element, whatever its name.
			Element msgtypeelement = (Element) childlist.get(0);
			List elements = msgtypeelement.getChildren();
			// Header fields are reset first so that attributes omitted by getXML come back as
			// their defaults and do not keep values from an earlier parse.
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
				// schemaLocation is matched but has no effect.
				if (attribute.getName().compareTo("schemaLocation") == 0);
			}
			// getAttribute yields null when "closed" is missing, and the resulting
			// NullPointerException maps to false; a value that is not a boolean throws
			// DataConversionException instead, which ends the parse.
			try{
				this.setClosed(msgtypeelement.getAttribute("closed").getBooleanValue());
			}catch (NullPointerException e) {
				this.setClosed(false);
			}
			// Children are matched by name, so their order does not matter and unknown names are
			// skipped; the member list is not cleared, so parsing into the same object twice
			// appends the members again.
			for (Iterator dataiterator = elements.iterator(); dataiterator.hasNext();) {
				Element tmpelement = (Element) dataiterator.next();
				if (tmpelement.getName().compareTo("member") == 0) this.addMember(tmpelement.getValue());
				if (tmpelement.getName().compareTo("sender") == 0) this.setSender(tmpelement.getValue());
				if (tmpelement.getName().compareTo("messageid") == 0) this.setId(tmpelement.getValue());
				if (tmpelement.getName().compareTo("description") == 0) this.setDescription(tmpelement.getValue());
				if (tmpelement.getName().compareTo("channel") == 0) this.setChannelname(tmpelement.getValue());
				if (tmpelement.getName().compareTo("channelid") == 0) this.setChannelid(tmpelement.getValue());
				if (tmpelement.getName().compareTo("channelid") == 0) this.setChannelid(tmpelement.getValue());
			}

			return this;
		} catch (DataConversionException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}
		// Reached after a malformed numeric or boolean value or a base64 read error; fields
		// already set before the failure stay on this object.
		return null;
	}
	
	@Override
	public String toString(){
		StringWriter bw = new StringWriter();
		// Pretty printing is forced on for rendering and then set to false, whatever its earlier
		// value was.
		setPretty(true);
		getXML(bw);
		setPretty(false);
		String result = bw.toString();
		return result;
	}
}
