package nachricht;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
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
 * Key-Message obkjekt welches alle Daten zum verschlüsseln einer Verbindung enthält.
 *
 */
public class KeyMessage extends Message   implements SenderMessage,ReceiverInterface,AckInterface,NackInterface {

	/**
	 * Sender der Nachricht
	 */
	private String sender;
	
	/**
	 * Enpfänger der Nachricht
	 */
	private String receiver;
	
	/**
	 * Name des Channels für den der Key vereinbart wird.
	 */
	private String channelname;
	/**
	 * ID des Channels
	 */
	private String channelid;
	
	/**
	 * CipherTyp der zum Verschlüsseln verwendet wird.
	 */
	private String cipher;
	
	/**
	 * symmetrischer Schlüssel
	 */
	private byte[] key;
	
	public KeyMessage(){
		
	}
	
	/**
	 * Kunstruktor
	 * @param sender Sender der Nachricht
	 * @param receiver Empfänger der nachricht
	 * @param channel Channelname des zuverschlüsselnden Channels
	 * @param channelid ID des Channels
	 * @param cipher Cipher der verwendet wird
	 */
	public KeyMessage(String sender,String receiver,String channel,String channelid, String cipher){
		// The third argument here is false, while JoinMessage and LeaveMessage pass true.
		super(Message.getMessageid(),32, false,0);
		this.sender = sender;
		this.receiver = receiver;
		this.channelname = channel;
		this.channelid = channelid;
		this.cipher = cipher;
	}
	
	
	/**
	 * @return the sender
	 */
	public String getSender() {
		return sender;
	}

	/**
	 * @param sender the sender to set
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * @return the receiver
	 */
	public String getReceiver() {
		return receiver;
	}

	/**
	 * @param receiver the receiver to set
	 */
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	/**
	 * @return the channel
	 */
	public String getChannelname() {
		return channelname;
	}

	/**
	 * @param channel the channel to set
	 */
	public void setChannelname(String channel) {
		this.channelname = channel;
	}
	/**
	 * @return the channelid
	 */
	public String getChannelid() {
		return channelid;
	}
	/**
	 * @param channelid the channelid to set
	 */
	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}
	/**
	 * @return the key
	 */
	public byte[] getKey() {
		return key;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(byte[] key) {
		this.key = key;
	}
	
	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public String getTargetReceiver() {
		return getReceiver();
	}

	public String getIp() {
		try{
			// If getNextReceiver() returns null, the NullPointerException is caught, and callers
			// get null instead of an exception.
			return getNextReceiver().getIp();
		}
		catch(java.lang.NullPointerException e){
			System.out.println("Kein Link verfügbar aber abfrage wurde getätigt");
			return null;
		}
	}

	public int getPort() {
		try{
			return getNextReceiver().getPort();
		}
		catch(java.lang.NullPointerException e){
			System.out.println("Kein Link verfügbar aber abfrage wurde getätigt");
			// Without a next receiver, this returns the fixed port 8888 rather than failing.
			return 8888; 
		}
	}

	public String getConcat() {
		// The parts are joined with no separator, and a null field adds "null". The key is
		// appended as the encoder returns it, with any line breaks. createRootTree, by contrast,
		// strips CRLF from the key before writing it.
		String result = "";
		result += getSender();
		result += getId();
		result += getChannelname();
		result += getChannelid();
		result += getCipher();
		result += new BASE64Encoder().encode(getKey());
		return result;
	}

	/**
	 * 
	 * Methode die den Wurzelbaum von "chat-message" bilden,mit Namen Welcher in der Subklasse definiert wird.
	 * 
	 * @param name Name des Wurzelbaumes
	 * 
	 * @return Root-Element
	 */
	public Element createRootTree(String name) {
		// Namespaces sichern
		Namespace nsmsg = Namespace.getNamespace("http://www.ibr.cs.tu-bs.de/chat-message");
		Namespace nsxsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		// Root erzeugen und Namespaces hinzufuegen
		Element root = new Element(name, nsmsg);
		// Every attribute is written only when it differs from the default that parseRootElement
		// restores: ttl 1, flood false, delay 0, no signtype, no signature. schemaLocation is in
		// the xsi namespace and is ignored when reading.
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
			// Removes CRLF pairs so the signature is a single-line attribute value.
			String sign=new BASE64Encoder().encode(getSignature()).replaceAll("\r\n", "");
			root.setAttribute("signature", ""+sign);
		}
		//Element anlegen
		Element msgtyp = new Element("key", nsmsg);
		//als child dem Root anhaengen
		root.addContent(msgtyp);
		
		//Daten in Element zusammensetzen
		//List erzeugen in die die Daten eingesetzt werden
		List<Element> data = new LinkedList<Element>();
		data.add(new Element("sender", nsmsg).addContent(getSender()));
		data.add(new Element("receiver", nsmsg).addContent(getReceiver()));
		data.add(new Element("messageid", nsmsg).addContent(getId()));
		data.add(new Element("channel", nsmsg).addContent(getChannelname()));
		data.add(new Element("channelid", nsmsg).addContent(getChannelid()));
		data.add(new Element("cipher", nsmsg).addContent(getCipher()));
		String keydata = new BASE64Encoder().encode(getKey());
		// The message-type element and this data element are both named "key". parseRootElement
		// looks for "key" only among the children of the first child, so the outer one is never
		// taken for the data.
		String encodedKey = keydata.replaceAll("\r\n", "");
		data.add(new Element("key", nsmsg).addContent(encodedKey));
		// Daten an Element anhaengen
		msgtyp.addContent(data);
		return root;
	}
	
	/**
	 * erzeugt aus dem Objekt ein XML Dokument und schreibt dies in "os"
	 * @param os das Zielstream auf das geschrieben wird
	 */
	@Override
	public void getXML(Writer os) {
		try{
			// The root name is a parameter, but getXML always passes "chat-message".
			Element root = this.createRootTree("chat-message");
			
			//Alles in Dokoment zusammenfuehren
			Document xmldoc = new Document(root);
			
			//Formateirer erzeugen
			Format format = Format.getRawFormat();
			if(isPretty())
				format = Format.getPrettyFormat();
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
	 * Liest Attribute und Daten aus dem Root-Element von "chat-message" in dieses Objekt ein.
	 * @param root
	 */
	public void parseRootElement(Element root){
		// Only the first child element of the root is read, and its name is not checked. A root
		// without child elements makes get(0) throw IndexOutOfBoundsException, which is not caught
		// here.
		try
		{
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
			// Root attributes return to their defaults before reading, so an absent attribute
			// means the default. Body fields such as sender, cipher and key are not reset, so a
			// missing element keeps its earlier value.
			this.setFlood(false);
			this.setDelay(0);
			this.setSigntype(null);
			this.setSignature(null);
			this.setAuth(false);
			
			// Names match exactly on the local name. Unknown attributes are ignored. For repeated
			// body elements, the last one wins.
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
				//Empfänger besorgen
				if(tmpelement.getName().compareTo("receiver") == 0)			
					setReceiver(tmpelement.getValue());
				//Messageid besorgen
				if(tmpelement.getName().compareTo("messageid") == 0)			
					setId(tmpelement.getValue());
				//channel besorgen
				if(tmpelement.getName().compareTo("channel") == 0)			
					setChannelname(tmpelement.getValue());
				//channelid besorgen
				if(tmpelement.getName().compareTo("channelid") == 0)
					setChannelid(tmpelement.getValue());
				//cipher besorgen
				if(tmpelement.getName().compareTo("cipher") == 0)
					setCipher(tmpelement.getValue());
				//key besorgen
				if(tmpelement.getName().compareTo("key") == 0)
				{
					//key dekodieren
					try
					{
						// Base64 text is ASCII, so the platform default charset of getBytes()
						// gives the same bytes everywhere.
						BufferedInputStream datain = new BufferedInputStream(new ByteArrayInputStream(tmpelement.getValue().getBytes()));
						byte[] newkey =  new BASE64Decoder().decodeBuffer(datain);
						setKey(newkey);
					}
					catch (IOException e)
					{
						// A key that fails to decode is only printed. The previous key stays, and
						// the remaining elements are still read.
						System.out.println(e);
					}
				}
			}			
		}		
		catch (DataConversionException e) 
		{
			// Failures are printed and swallowed. Fields read before the failure stay set.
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
	public Message parseXML(Document xmldoc) 
	{	
		// Root besorgen
		Element root = xmldoc.getRootElement();
		parseRootElement(root);
			
		// Always returns this, even when parseRootElement hit an error, unlike JoinMessage and
		// LeaveMessage, which return null.
		return this;
	}
	
	
	
    public String toString() 
    {
    	StringWriter bw = new StringWriter();
    	// Forces pretty output for this string. Afterwards pretty is always false, whatever it was
    	// before.
    	this.setPretty(true);
    	this.getXML(bw);
    	this.setPretty(false);
		String result = bw.toString();
		return result;
    }
}
