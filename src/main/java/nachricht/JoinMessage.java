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
 * 
 * enthaelt alle Daten die zum beitreten zu einem Channel notwendig sind
 *
 */
public class JoinMessage extends Message implements SenderMessage
{
	/**
	 * Sender der Nachricht.
	 */
	private String sender;
	/**
	 * Name des beizutretenden Channels
	 */
	private String channelname;
	/**
	 * ID des zu beizureitenden Channels
	 */
	private String channelid;
	
	/**
	 * Konstruktor
	 */
	public JoinMessage()
	{
	}	
	
	/**
	 * Konstruktor.
	 * @param sender Sender der Nachricht.
	 * @param channelname Name des zu beitretenden Channels
	 * @param channelid ID des zu beitretenden Channels
	 */
	public JoinMessage(String sender, String channelname, String channelid)
	{
		// The no-argument constructor leaves every field unset so that parseXML can fill it. This
		// one takes a fresh id from Message.getMessageid().
		super(Message.getMessageid(),32, true,0);
		this.sender = sender;
		this.channelname = channelname;
		this.channelid = channelid;	
	}
	
	
	/**
	 * 
	 * @return Sender der Nachricht
	 */
	public String getSender()
	{
		return this.sender;
	}
	
	
	/**
	 * Setzt Sender der Nachricht.
	 * @param sender Nameder zu setzen ist.
	 */
	public void setSender(String sender)
	{
		this.sender = sender;
	}
	
	/**
	 *
	 * @return Gibt den Namen des Channels zurück, zu dem Beitreten werden soll
	 */
	public String getChannelname()
	{
		return this.channelname;
	}
	
	
	/**
	 * Setzt Namen des zu beizretendes Channels.
	 * @param channelname Name des Channels, welchem beitretendet werden soll
	 */
	public void setChannelname(String channelname)
	{
		this.channelname = channelname;
	}
	
	/**
	 * 
	 * @return Gibt ID des Channels zurück dem beigetreten werden soll.
	 */
	public String getChannelid()
	{
		return this.channelid;
	}
	
	/**
	 * Setzt ID des zu beitretenden Channels.
	 * @param channelid ID des zu beitrenden Channels
	 */
	public void setChannelid(String channelid)
	{
		this.channelid = channelid;
	}

	
	@Override
	public String getConcat() 
	{
		// Fields are joined with no separator, so sender "ab" with id "c" and sender "a" with id
		// "bc" give the same string. A null field adds the text "null". Any change to the order
		// changes the result.
		String result = "";
		result += getSender();
		result += getId();
		result += getChannelname();
		result += getChannelid();
		return result;
	}

	
	
	@Override
	public void getXML(Writer os)
	{		
		// FileNotFoundException is a subclass of IOException, so its catch must come first to
		// compile. Both catches only print. The writer keeps whatever was already written to it.
		try 
		{
			// Namespaces sichern
			Namespace nsmsg = Namespace.getNamespace("http://www.ibr.cs.tu-bs.de/chat-message");
			Namespace nsxsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

			// Root erzeugen und Namespaces hinzufuegen
			Element root = new Element("chat-message", nsmsg);
			// schemaLocation sits in the xsi namespace. parseXML ignores it. Each attribute below
			// is written only when it differs from the default that parseXML restores: ttl 1,
			// flood false, delay 0, no signtype, no signature.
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
				// Removes CRLF pairs from the encoded text so the signature stays one unbroken
				// attribute value.
				String sign=new BASE64Encoder().encode(getSignature()).replaceAll("\r\n", "");
				root.setAttribute("signature", ""+sign);
			}
			
			//Element anlegen
			Element msgtyp = new Element("join", nsmsg);
			//als child dem Root anhaengen
			root.addContent(msgtyp);
			
			//Daten in Element zusammensetzen
			//List erzeugen in die die Daten eingesetzt werden
			List<Element> data = new LinkedList<Element>();
			// parseXML matches these children by name, not by position, so their order here only
			// affects the output text.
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
			// The line separator is fixed to "\n" so the output does not depend on the platform.
			// The encoding is left out of the XML declaration.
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
		// Only the first child element of the root is read, and its name is not checked. A root
		// with no child elements makes get(0) throw IndexOutOfBoundsException, which neither catch
		// below handles.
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
			// Resets the root attributes first, so an attribute missing from the document means
			// the default, not a value left over from an earlier parse.
			this.setFlood(false);
			this.setDelay(0);
			this.setSigntype(null);
			this.setSignature(null);
			this.setAuth(false);
			
			// Names match exactly and by local name only, so prefixes are ignored. Unknown
			// attributes are skipped. A ttl or delay that is not an integer throws
			// DataConversionException.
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
			// On failure the method returns null. Attributes read before the bad one stay set on
			// this object.
			System.out.println(e);
			return null;
		}
		catch (IOException e)
		{
			System.out.println(e);
			return null;
		}
		// Body fields are not reset before the loop. A missing element keeps the previous value,
		// and if an element repeats, the last one wins.
		return this;
	}
	
    public String toString() 
    {
    	StringWriter bw = new StringWriter();
    	// Afterwards pretty is always false, even if it was true before toString was called.
    	this.setPretty(true);
    	this.getXML(bw);
    	this.setPretty(false);
		String result = bw.toString();
		return result;
    }
}
