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
 * Datenobjekt fuer Acknowledgment-Nachrichten.
 * Diese Klasse ist ein Datenobjekt, das
 * zur Darstellung und dem transparenten Weitertransport von
 * Acknowledgment - Nachrichten dient.
 * 
 * Fuer das Parsen und die Darstellung von AckMessages wird die
 * <code>AckMessage</code>-Klasse verwendet.
 * <p>
 * <code>&lt;ack&gt;</code>
 * <p>
 *  <code>    &lt;sender&gt;</code><i>0</i><code>&lt;/sender&gt;</code><br>
 *  <code>    &lt;messageid&gt;</code><i>1</i><code>&lt;/messageid&gt;</code><br>
 * <code>&lt;/ack&gt;</code>
 */
public class AckMessage extends Message implements SenderMessage{

	/**
	 * The sender comes from the constructor or from the sender element in parseXML. The ip and
	 * port are set only through the setters.
	 */
	private String sender;
	private String ip;
	private int port;
	
	public AckMessage(){
	}
	
	/**
	 * The fixed header values are ttl 1, flood off and delay 0. These are exactly the defaults
	 * that getXML leaves out, so an ack is written without ttl, flood or delay attributes.
	 */
	public AckMessage(String id, String sender){
		super(id,1,false,0);
		this.sender = sender;
	}
	/**
	 * Gibt den Absender der Ack-Nachricht aus
	 * @return Absender der Nachricht
	 */
	public String getSender() {
		return sender;
	}

	/**
	 * Setzt den Sender der AckMnachricht
	 * @param sender Absender der Nachricht
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}
	
	/**
	 * Setzt zum verlinkten Sender die IP-Adresse
	 * @param ip IP-Adresse des verlinkten Senders
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * Setzt zum verlinkten Sender den Port
	 * @param port des verlinkten Senders
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	
	/**
	 * Gibt alles konkatniert aus, was Vertraulichkeit und Authentizitaet
	 * sichert.
	 * @return Konkatinierter String
	 */
	@Override
	public String getConcat() {
		// Sender followed by id, with no separator. A null sender appends "null". For example,
		// sender "u1" and id "42" give "u142".
		String result = "";
		result += getSender();
		result += getId();
		return result;
	}
	
	/**
	 * Formt das AckMessage-Objekt in die entsprechende XML-Darstellung um.
	 * @param os Ausgabestream
	 */
	@Override
	public void getXML(Writer os) {
		try {
			Namespace nsmsg = Namespace.getNamespace("http://www.ibr.cs.tu-bs.de/chat-message");
			Namespace nsxsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			Element root = new Element("chat-message", nsmsg);
			root.setAttribute("schemaLocation", "http://www.ibr.cs.tu-bs.de/chat-message http://www.ibr.cs.tu-bs.de/courses/ss07/sep-cm/protocol/chat-message.xsd", nsxsi);
			// Values equal to the defaults that parseXML restores (ttl 1, flood false, delay 0)
			// are not written as attributes.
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
				// Line breaks inserted by the encoder are removed so the signature fits in one
				// attribute value.
				String sign = encoder.encode(getSignature()).replaceAll("\r\n", "");
				root.setAttribute("signature", sign);
			}
			Element msgtyp = new Element("ack", nsmsg);
			root.addContent(msgtyp);
			List<Element> data = new LinkedList<Element>();
			data.add(new Element("sender", nsmsg).addContent(this.getSender()));
			data.add(new Element("messageid", nsmsg).addContent(this.getId()));
			msgtyp.addContent(data);
			Document xmldoc = new Document(root);
			
			// Pretty output is used only while isPretty is set, as toString does. The line
			// separator is fixed to "\n" on every platform.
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
	 * Argument ist ein JDOM <code>Document</code>-Objekt eines Ackknowledgment-XML-Dokuments.
	 * Parst das JDOM <code>Document</code> und erzeugt ein AckMessage-Objekt.
	 * 
	 * @param xmldoc XML-Dokument im JDOM Format (Eingabestream)
	 * @return nachricht.AckMessage Objekt
	 */
	@Override
	public Message parseXML(Document xmldoc) {
		try {
			Element root = xmldoc.getRootElement();
			List childlist = root.getChildren();
			// The first child of the root is taken as the ack element without a name check. A root
			// with no children throws IndexOutOfBoundsException, which is not caught here.
			Element msgtypeelement = (Element) childlist.get(0);
			List elements = msgtypeelement.getChildren();
			// Header fields are reset to their defaults first, so values from an earlier parse do
			// not survive when attributes are missing.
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
				// Unknown elements are ignored. If an element repeats, the last one wins.
				if (tmpelement.getName().compareTo("sender") == 0) this.setSender(tmpelement.getValue());
				if (tmpelement.getName().compareTo("messageid") == 0) this.setId(tmpelement.getValue());
			}
			
			return this;
		} catch (DataConversionException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}
		return null;
	}
	
	@Override
	public String toString(){
		StringWriter bw = new StringWriter();
		// Pretty is switched on just for this output and then set to false, whatever its value was
		// before.
		setPretty(true);
		getXML(bw);
		setPretty(false);
		String result = bw.toString();
		return result;
	}
}
