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
 * Klasse für LeavMessage welche alle informationen für die für die Clients enhaelt die sich vom Channel abmelden wollen.
 *
 */
public class LeaveMessage extends Message implements SenderMessage{

	
	/**
	 * Sender der Nachricht
	 */
	private String sender;
	
	/**
	 * Name des Channels von dem sich abgemeldet werden soll.
	 */
	private String channelname;
	
	/**
	 * ID des Zu verlassenden Channels.
	 */
	private String channelid;
	
	/**
	 * Konstruktor des LeaveMessage Objektes.
	 * erzeugt leeres Objekt.
	 */
	public LeaveMessage(){
		
	}
	
	
	/**
	 * Konstruktor.
	 * @param sender
	 * @param channelname
	 * @param channelid
	 */
	public LeaveMessage(String sender, String channelname,String channelid){
	// Takes a fresh id from Message.getMessageid(). The empty constructor leaves all fields unset
	// for parseXML.
	super(Message.getMessageid(),32, true,0);
	this.sender = sender;
	this.channelname = channelname;
	this.channelid = channelid;
	}
	
	
	
	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channel) {
		this.channelname = channel;
	}


	public String getChannelid() {
		return channelid;
	}


	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}


	public String getConcat() {
		// Parts are joined with no separator, so different field splits can give the same string.
		// A null field adds "null".
		String result = "";
		result += getSender();
		result += getId();
		result += getChannelname();
		result += getChannelid();
		return result;
	}

	@Override
	public void getXML(Writer os) {
		
		// The FileNotFoundException catch must precede IOException because it is a subclass.
		// Errors are only printed, and the writer keeps any partial output.
		try 
		{
			// Namespaces sichern
			Namespace nsmsg = Namespace.getNamespace("http://www.ibr.cs.tu-bs.de/chat-message");
			Namespace nsxsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

			// Root erzeugen und Namespaces hinzufuegen
			Element root = new Element("chat-message", nsmsg);
			// Attributes are written only when they differ from the defaults that parseXML
			// restores: ttl 1, flood false, delay 0, no signtype, no signature.
			root.setAttribute("schemaLocation", "http://www.ibr.cs.tu-bs.de/chat-message http://www.ibr.cs.tu-bs.de/courses/ss07/sep-cm/protocol/chat-message.xsd", nsxsi);
			
			//Attribute der Root setzen nur wenn gesetzt bzw nicht default
			if(getTtl() != 1)
				root.setAttribute("ttl", ""+getTtl());
			if(getFlood() != false)
				root.setAttribute("flood", ""+getFlood());
			if(getDelay() != 0)
				root.setAttribute("delay", ""+getDelay());
			if(getSigntype() != null)
				root.setAttribute("signtype", ""+getSigntype());
			if(getSignature() != null)
			{
				// Removes CRLF pairs so the signature stays on one line inside the attribute.
				String sign=new BASE64Encoder().encode(getSignature()).replaceAll("\r\n", "");
				root.setAttribute("signature", ""+sign);
			}
			
			//Element anlegen
			Element msgtyp = new Element("leave", nsmsg);
			//als child dem Root anhaengen
			root.addContent(msgtyp);
			
			//Daten in Element zusammensetzen
			//List erzeugen in die die Daten eingesetzt werden
			List<Element> data = new LinkedList<Element>();
			// Readers match these children by name, so their order only shapes the output text.
			data.add(new Element("sender", nsmsg).addContent(getSender()));
			data.add(new Element("messageid", nsmsg).addContent(getId()));
			data.add(new Element("channel", nsmsg).addContent(getChannelname()));
			data.add(new Element("channelid", nsmsg).addContent(getChannelid()));
			// Daten an Element anhaengen
			msgtyp.addContent(data);
			
			//Alles in Dokoment zusammenfuehren
			Document xmldoc = new Document(root);
			
			//Formateirer erzeugen
			Format format = Format.getRawFormat();
			if(isPretty())
				format = Format.getPrettyFormat();
			// Fixes line endings to "\n" on every platform and omits the encoding from the
			// declaration.
			format.setOmitEncoding(true);
			format.setLineSeparator("\n");
			
			//In Outputter geben und ausgeben
			XMLOutputter xmlo = new XMLOutputter(format);
			xmlo.output(xmldoc,os);
		} 
		catch (FileNotFoundException e)
		{
			System.out.println(e);
		} 
		catch (IOException e)
		{
			System.out.println(e);
		}
		
		
	}
	/**
	 * liest die Daten aus dem XML Dokument in dieses Objekt ein
	 * @param xmldoc das zu parsende XML Dokument
	 */
	@Override
	public Message parseXML(Document xmldoc) 
	{
		// Reads only the first child element of the root, without checking its name. With no child
		// element, get(0) throws IndexOutOfBoundsException, which is not caught.
		try
		{
			// Root besorgen
			Element root = xmldoc.getRootElement();
			//Liste der Kinder von Root besorgen
			List childlist = root.getChildren();

			//Das erste Kind (und das einzige) sollte der msgtyp sein
			Element msgtypeelement = (Element)childlist.get(0);

			//Liste der Kinder der Nachricht besorgen
			List elements = msgtypeelement.getChildren();
			
			//Alle Attribute der Root besorgen
			List attributs = root.getAttributes();
			// default werte setzen
			this.setTtl(1);
			// Root attributes are reset so absent ones mean the default. The body fields are not
			// reset, so a missing element keeps its old value.
			this.setFlood(false);
			this.setDelay(0);
			this.setSigntype(null);
			this.setSignature(null);
			this.setAuth(false);
			
			// Matching is exact and uses local names only. Unknown attributes are skipped, and a
			// non-integer ttl or delay throws.
			for(Iterator iterator = attributs.iterator();iterator.hasNext();)
			{
				//neues Attributs aus der Liste nehmen
				Attribute attribute = (Attribute)iterator.next();
				//int ttl abfragen
				if(attribute.getName().compareTo("ttl") == 0)
					setTtl(attribute.getIntValue());
				//boolean flood abfragenen
				if(attribute.getName().compareTo("flood") == 0)
					setFlood(attribute.getBooleanValue());
				//int delay abfragen
				if(attribute.getName().compareTo("delay") == 0)
					setDelay(attribute.getIntValue());
				//Strin signtype abfragen
				if(attribute.getName().compareTo("signtype") == 0)
					setSigntype(attribute.getValue());
				//String signature abfragen
				if(attribute.getName().compareTo("signature") == 0)
				{
					//Value muss noch dekodiert werden
					 byte[] signat = new BASE64Decoder().decodeBuffer(attribute.getValue());
					setSignature(signat);
				}
				//String schemaLocation abfragen braucht er nicht
				if(attribute.getName().compareTo("schemaLocation") == 0);
			}
			
			//alle Kinder des Nachricht abarbeiten
			for(Iterator iterator = elements.iterator();iterator.hasNext();)
			{
				//eine neues PAssendes Kind anlegen
				Element tmpelement = (Element)iterator.next();
				//Sender besorgen
				if(tmpelement.getName().compareTo("sender") == 0)			
					setSender(tmpelement.getValue());
				//Messageid besorgen
				if(tmpelement.getName().compareTo("messageid") == 0)			
					setId(tmpelement.getValue());
				//channel besorgen
				if(tmpelement.getName().compareTo("channel") == 0)			
					setChannelname(tmpelement.getValue());
				//channelid besorgen
				if(tmpelement.getName().compareTo("channelid") == 0)
					setChannelid(tmpelement.getValue());
			}			
		}		
		catch (DataConversionException e) 
		{
			// Returns null on failure. Values parsed before the error stay on this object.
			System.out.println(e);
			return null;
		}
		catch (IOException e)
		{
			System.out.println(e);
			return null;
		}
		// If an element repeats, the last occurrence wins.
		return this;
		
	}
	
	public String toString() 
    {
    	StringWriter bw = new StringWriter();
    	// Leaves pretty false afterwards, even if it was true before the call.
    	this.setPretty(true);
    	this.getXML(bw);
    	this.setPretty(false);
		String result = bw.toString();
		return result;
    }
	
	
	
}
