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

/**
 * Klasse Messagetyp RoutingMessage.
 * 
 * implementiert eine Routingnachricht und alle Methoden die 
 * dazu gehören.
 * 
 *
 */
public class RoutingMessage extends Message
{
	/**
	 * Each entry pairs a user with a hop count. The list stays null until it is set, added to or
	 * parsed.
	 */
	private LinkedList<Destination> destinationlist;
	/**
	 * Address and port are not written by getXML; they are only kept locally.
	 */
	private String ip;
	private int port;
	// getter und setter Methoden der Messageparameter ttl, flood und delay
	// werden von der Messagenklasse geerbt!

	public RoutingMessage(final LinkedList<Destination> _destinationlist, String _ip, int _port)
	{
		this(_destinationlist);
		this.ip = _ip;
		this.port = _port;
	}
	public RoutingMessage(final LinkedList<Destination> _destinationlist)
	{
		// A new routing message gets a fresh id, ttl 1, no flooding and no delay. These are the
		// same defaults that getXML leaves out.
		super(Message.getMessageid(), 1, false, 0);
		this.destinationlist = _destinationlist;
	}

	/**
	 * Leaves every field unset; parseXML fills them in.
	 */
	public RoutingMessage()
	{

	}
	

	/**
	 * 
	 * implementiert den Getter von Destinationlist
	 * 
	 * 
	 */
	public LinkedList<Destination> getDestinationlist()
	{
		return destinationlist;
	}

	/**
	 * 
	 * implementiert den Setter von Destinationlist
	 * 
	 * 
	 */
	public void setDestinationlist(final LinkedList<Destination> _destinationlist)
	{
		this.destinationlist=_destinationlist;
	}

	/**
	 * 
	 * Methode, welche eine Destination zu einer DestinationList hinzufegt
	 * 
	 * @param _destination
	 *            Destination die in die Liste hinzugefegt wird
	 * @pre die Destination existiert
	 * @post die Destination ist in der DestinationList vorhanden
	 */
	public void addDestination(final Destination _destination)
	{
		if(destinationlist == null)
			destinationlist = new LinkedList<Destination>();
		destinationlist.add(_destination);
	}

	/**
	 * 
	 * Methode, welche eine Destination von einer DestinationList entfernt
	 * 
	 * @param _destination
	 *            Destination die aus der Liste entfernt wird
	 * @post die Destination ist in der DestinationList nicht vorhanden
	 */
	public boolean removeDestination(Destination _destination)
	{
		// Returns whether the destination was in the list.
		if(destinationlist.remove(_destination)==false)
			return false;
		else
			return true;
	}

	/**
	 * 
	 * implementiert den Getter vom IP, der Anwender von dem die Nachricht
	 * versendet worden ist
	 * 
	 */
	public String getIp()
	{
		return ip;
	}

	/**
	 * 
	 * implementiert den Setter vom IP, der Anwender von dem die Nachricht
	 * versendet worden ist
	 * 
	 */
	public void setIp(String _ip)
	{
		this.ip = _ip;
	}

	/**
	 * 
	 * implementiert den Getter vom Port, von dem aus die Nachricht verschickt
	 * worden ist
	 * 
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * 
	 * implementiert den Setter vom Port, von dem aus die Nachricht verschickt
	 * worden ist
	 * 
	 */
	public void setPort(int _port)
	{
		this.port = _port;
	}
	
	@Override
	public String getConcat(){
		// Joins the user and hops of each destination, then appends the id. Destinations a (2
		// hops) and b (1 hop) with id "7" give "a2b17". Without destinations only the id remains.
		String result = "";
		try{
			for(Destination d: this.getDestinationlist()){
				result+=d.getUser();
				result+=d.getHops();
			}
		}catch(NullPointerException e){
			
		}
		result+=this.getId();
		return result;
	}

	@Override
	public void getXML(final Writer os)
	{
		try
		{
			final Namespace nsmsg = Namespace.getNamespace("http://www.ibr.cs.tu-bs.de/chat-message");
			final Namespace nsxsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			// Wurzelelement
			final Element root = new Element("chat-message", nsmsg);
			// Attribute des Wurzelelements
			root.setAttribute("schemaLocation", "http://www.ibr.cs.tu-bs.de/chat-message http://www.ibr.cs.tu-bs.de/courses/ss07/sep-cm/protocol/chat-message.xsd", nsxsi);

			// Attributes equal to their defaults (ttl 1, no flood, delay 0) are omitted. parseXML
			// restores these defaults before reading.
			if(getTtl()!=1)
				root.setAttribute("ttl", getTtl()+"");
			if(getFlood())
				root.setAttribute("flood", getFlood()+"");
			if(getDelay()!=0)
				root.setAttribute("delay", getDelay()+"");
			if(getSigntype()!=null)
				root.setAttribute("signtype", getSigntype());
			if(getSignature()!=null)
			{
				String sign = new BASE64Encoder().encode(getSignature());
				// Removes the line breaks the encoder inserts, so the signature fits into one
				// attribute value.
				sign = sign.replaceAll("\r\n", "");
				root.setAttribute("signature", sign);
			}
			final Element msgtyp = new Element("routing", nsmsg);
			root.addContent(msgtyp);
			final List<Element> data = new LinkedList<Element>();
			data.add(new Element("messageid", nsmsg).addContent(getId()));
			// A null destination list still yields a routing element that holds only the
			// messageid.
			try{
				for (Destination dest : getDestinationlist())
				{
					final Element eledest = new Element("destination", nsmsg);
					final List<Element> destinationnodes = new LinkedList<Element>();
					destinationnodes.add(new Element("user", nsmsg).addContent(dest.getUser()));
					destinationnodes.add(new Element("hops", nsmsg).addContent(dest.getHops() + ""));
					eledest.addContent(destinationnodes);
					data.add(eledest);
				}
			}catch(NullPointerException e){
				System.out.println("keine destinations drin");
			}
			msgtyp.addContent(data);

			final Document xmldoc = new Document(root);
			Format format = Format.getRawFormat();
			if (isPretty())
				format = Format.getPrettyFormat();
			// Output carries no encoding in the declaration and uses "\n" line ends on every
			// platform.
			format.setOmitEncoding(true);
			format.setLineSeparator("\n");
			final XMLOutputter xmlo = new XMLOutputter(format);
			xmlo.output(xmldoc, os); // Ausgabe der xml-Nachricht
		}
		catch (final FileNotFoundException e)
		{
			System.out.println(e);
		}
		catch (final IOException e)
		{
			System.out.println(e);
		}
	}
	

	@Override
	public Message parseXML(final Document xmldoc)
	{
		// Returns null if an attribute value cannot be converted or the signature cannot be
		// decoded.
		try
		{
			// Wurzelelement der xml-Datei
			final Element root = xmldoc.getRootElement();
			// Liste der Wurzelkinder
			List<Element> childlist = root.getChildren();
			// Erstes Wurzelkind Element der Liste
			final Element msgtypeelement = childlist.get(0);
			// Liste der Informationen des Wurzelkind Elements, in Element
			// Typ gespeichert
			final List<Element> elements = msgtypeelement.getChildren();
			
			// Reset to defaults first, because a missing attribute means its default value and
			// this object may still hold earlier values.
			setTtl(1);
			setFlood(false);
			setDelay(0);
			setSigntype(null);
			setSignature(null);
			setAuth(false);
			
			List attributs = root.getAttributes();
			for (Object o:  attributs)
			{
				Attribute attribute = (Attribute) o;
				
				if (attribute.getName().compareTo("ttl") == 0)
				{
					setTtl(attribute.getIntValue());
				}
				if (attribute.getName().compareTo("flood") == 0)
				{
					setFlood(attribute.getBooleanValue());
				}
				if (attribute.getName().compareTo("delay") == 0)
				{
					setDelay(attribute.getIntValue());
				}
				if (attribute.getName().compareTo("signtype") == 0)
				{
					setSigntype(attribute.getValue());
				}
				if (attribute.getName().compareTo("signature") == 0)
				{
					byte[] signat = new BASE64Decoder().decodeBuffer(attribute.getValue());
					setSignature(signat);
				}
				if (attribute.getName().compareTo("schemaLocation") == 0)
				{
				}
			}
			
			// Replaces any earlier destinations instead of appending to them.
			this.destinationlist = new LinkedList<Destination>();
			for (Object o : elements)
			{
				Element tmpelement = (Element) o;
				if (tmpelement.getName().compareTo("messageid") == 0)
				{
					setId(tmpelement.getValue());
				}
				if (tmpelement.getName().compareTo("destination") == 0)
				{
					List<Element> destinationlist = tmpelement.getChildren();
					// A destination without user or hops gets "" or 0.
					String user = "";
					int hops = 0;
					for (Object des : destinationlist)
					{
						Element tmpdata = (Element) des;
						if (tmpdata.getName().compareTo("user") == 0)
						{
							user = tmpdata.getValue();
						}
						if (tmpdata.getName().compareTo("hops") == 0)
						{
							// A non-numeric hops value throws NumberFormatException, which is not
							// caught here.
							hops = Integer.parseInt(tmpdata.getValue());
						}
					}
					addDestination(new Destination(user, hops));
				}
			}
			return this;
		}
		catch (final DataConversionException e)
		{
			System.out.println(e);
			return null;
		}
		catch (final IOException e)
		{
			System.out.println(e);
			return null;
		}
	}

	@Override
	public String toString()
	{
		StringWriter bw = new StringWriter();
		// Pretty printing is on only for this text form, so the XML that gets sent stays raw.
		setPretty(true);
		getXML(bw);
		setPretty(false);
		String result=bw.toString();
		return result;
	}
}
