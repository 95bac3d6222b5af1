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
 * Das Nackmessage Objekt
 * Leitet sich von der Standard Message Klasse und implementiert Sender-, ACK-, und Rezeptormessage
 * Besitzt einen Sender und dessen Message und kennt die interface Interface NackInterface (gemeint sind alle Messen, die Nachrichtenmessen sind)
 */
public class NackMessage extends Message implements SenderMessage, AckInterface, ReceiverInterface {
    /** String, welche die ID des sendenden Users haelt */
    private String sender;
    /** Message, die sich um das Objekt wickelt (Nachrichtenmessage) */
    private NackInterface message;

    /** Konstruktor */
    public NackMessage() {
    }

    /**
     * Standardnackmessageobjekt, ttl und flood sind standardwerte
     * @param sender Die Id des sendenden Nutzers
     * @param message Die Message, die gesendet werden soll
     */
    public NackMessage(String sender, NackInterface message) {
        // Draws a fresh id for every new nack; the remaining arguments are the fixed defaults the
        // Javadoc mentions.
        super(Message.getMessageid(), 32, false, 0);
        this.sender = sender;
        this.message = message;
    }

    /**
     * Stellt die id des sendenden Nutzers da
     * @return Id des sendenden Nutzers
     */
    public String getSender() {
        return sender;
    }

    /**
     * Setzt die Id des sendenden Nutzers
     * @param sender sender
     */
    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Stellt das Nachrichtenobjekt da, auf welches sich das Nack bezieht
     * @return Nachrichtenobjekt, auf welches sich das Nack bezieht
     */
    public NackInterface getMessage() {
        return message;
    }

    /**
     * Setzt das Nachrichtenobjekt des Objektes
     * @param message Messageobjekt, auf welches sich das Nack bezieht
     */
    public void setMessage(NackInterface message) {
        this.message = message;
    }

    /**
     * {@inheritDoc}
     */
    public String getTargetReceiver() {
        // The nack is addressed to whoever sent the wrapped message. The wrapped message must
        // implement SenderMessage, or this cast throws ClassCastException.
        return ((SenderMessage) getMessage()).getSender();
    }

    /**
     * Kapselt die eigendliche Logik des Quellrotings unf fragt Liste der naechsten Rezeptoren ab und gibt die Ip als String zurueck
     * @return IP des Objektes als String
     */
    public String getIp() {
        try {
            // An empty link list shows up as a NullPointerException from getNextReceiver. It is
            // turned into a null IP, so callers must handle null.
            return this.getNextReceiver().getIp();
        }
        //leere Liste der Links
        catch (NullPointerException e) {
            System.out.println("Kein Link verf\u00fcgbar aber abfrage wurde get\u00e4tigt");
            return null;
        }
    }

    /**
     * Kapselt die eigendliche Logik des Quellrotings unf fragt Liste der naechsten Rezeptoren ab und gibt den Port als Inzeger zurueck
     * @return Port des Objektes als Integer
     */
    public int getPort() {
        try {
            // With no link available this returns port 8888 instead of failing, so the result is
            // always a usable int.
            return this.getNextReceiver().getPort();
        }
        //leere Liste der Links
        catch (NullPointerException e) {
            System.out.println("Kein Link verf\u00fcgbar aber abfrage wurde get\u00e4tigt");
            return 8888;
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getConcat() {
        // Joins sender, id and the wrapped message's own concat, in that order and without
        // separators. A null sender appends "null". The wrapped message must be a Message, or the
        // cast fails.
        String result = "";
        result += getSender();
        result += this.getId();
        result += ((Message) this.getMessage()).getConcat();
        return result;
    }


    /**
     * {@inheritDoc}
     */
    public void getXML(Writer os) {
        try {
            //Namespaces
            Namespace nsmsg = Namespace.getNamespace("http://www.ibr.cs.tu-bs.de/chat-message");
            Namespace nsxsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

            //Erzeugung root element
            Element root = new Element("chat-message", nsmsg);
            root.setAttribute("schemaLocation", "http://www.ibr.cs.tu-bs.de/chat-message http://www.ibr.cs.tu-bs.de/courses/ss07/sep-cm/protocol/chat-message.xsd", nsxsi);

            // Root attributes are written only when they differ from the defaults that parseXML
            // restores (ttl 1, flood false, delay 0, no signtype or signature). Keep both sides in
            // step.
            if (this.getTtl() != 1) {
                root.setAttribute("ttl", this.getTtl() + "");
            }
            if (this.getFlood()) {
                root.setAttribute("flood", this.getFlood() + "");
            }
            if (this.getDelay() != 0) {
                root.setAttribute("delay", this.getDelay() + "");
            }
            if (this.getSigntype() != null) {
                root.setAttribute("signtype", this.getSigntype());
            }
            if (this.getSignature() != null) {
                String sign = new BASE64Encoder().encode(this.getSignature());
                // Strips the line breaks the encoder inserts, so the attribute value stays on one
                // line.
                sign = sign.replaceAll("\r\n", "");
                root.setAttribute("signature", sign);
            }

            //Nachrichtentyp erzeugen
            Element msgtyp = new Element("nack", nsmsg);
            root.addContent(msgtyp);

            //Zwischenssicherung des Contents, danach wird das ganze auf einmal eingetragen
            List<Element> data = new LinkedList<Element>();


            data.add(new Element("sender", nsmsg).addContent(this.getSender()));
            data.add(new Element("messageid", nsmsg).addContent(this.getId()));

            Element ele = null;
            // The wrapped message builds its own subtree named "message". parseXML later picks the
            // concrete type from that subtree's first child.
            ele = this.getMessage().createRootTree("message");

            data.add(ele);

            //alles an msgtyp anhaengen
            msgtyp.addContent(data);

            //tree an Dokument
            Document xmldoc = new Document(root);
            //Ausgabe
            Format format = Format.getRawFormat();
            // Pretty output is used only when isPretty is set, as toString does. Otherwise the raw
            // format is kept so nothing extra is added.
            if (this.isPretty()) {
                format = Format.getPrettyFormat();
            }
            // Leaves out the encoding declaration and forces "\n" line endings, so the output does
            // not depend on the platform.
            format.setOmitEncoding(true);
            format.setLineSeparator("\n");

            XMLOutputter xmlo = new XMLOutputter(format);
            xmlo.output(xmldoc, os);

        } catch (FileNotFoundException e) {
            System.out.println(e);

        } catch (IOException e) {
            System.out.println(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Message parseXML(Document xmldoc) {

        try {
            //Bildung von root und dem ersten child
            Element root = xmldoc.getRootElement();
            List childlist = root.getChildren();
            // Assumes the message-type element is the first child of the root. A root without
            // children throws IndexOutOfBoundsException, which is not caught here.
            Element msgtypeelement = (Element) childlist.get(0);

            List elements = msgtypeelement.getChildren();
            //Load Rootattributes
            this.setTtl(1);
            this.setFlood(false);
            this.setDelay(0);
            this.setSigntype(null);
            this.setSignature(null);
            this.setAuth(false);
            //Durchsuche Attribute nach bestimmten Attributtyp
            List attributs = root.getAttributes();
            for (Object o : attributs) {
                Attribute attribute = ((Attribute) o);
                if (attribute.getName().compareTo("ttl") == 0) {
                    // A non-numeric ttl or delay throws DataConversionException, and the whole
                    // parse returns null.
                    this.setTtl(attribute.getIntValue());
                }
                if (attribute.getName().compareTo("flood") == 0) {
                    this.setFlood(attribute.getBooleanValue());
                }
                if (attribute.getName().compareTo("delay") == 0) {
                    this.setDelay(attribute.getIntValue());
                }
                if (attribute.getName().compareTo("signtype") == 0) {
                    this.setSigntype(attribute.getValue());
                }
                if (attribute.getName().compareTo("signature") == 0) {
                    // Malformed base64 surfaces as IOException and also makes the parse return
                    // null.
                    byte[] signat = new BASE64Decoder().decodeBuffer(attribute.getValue());
                    this.setSignature(signat);
                }
                if (attribute.getName().compareTo("schemaLocation") == 0) {
                }
            }
            for (Object o : elements) {
                Element tmpelement = (Element) o;
                if (tmpelement.getName().compareTo("sender") == 0) {
                    this.setSender(tmpelement.getValue());
                }
                if (tmpelement.getName().compareTo("messageid") == 0) {
                    this.setId(tmpelement.getValue());
                }
                if (tmpelement.getName().compareTo("message") == 0) {
                    List childs = tmpelement.getChildren();
                    // The first child's name selects the concrete message class. The whole
                    // "message" element, not that child, is passed to parseRootElement. An unknown
                    // name leaves the message field unchanged.
                    Element msgtypeele = (Element) childs.get(0);
                    String msgtype = msgtypeele.getName();

                    if (msgtype.compareTo("message") == 0) {
                        MessageMessage msg = new MessageMessage();
                        msg.parseRootElement(tmpelement);
                        this.setMessage(msg);
                    } else if (msgtype.compareTo("getcertificate") == 0) {
                        GetCertificateMessage msg = new GetCertificateMessage();
                        msg.parseRootElement(tmpelement);
                        this.setMessage(msg);
                    } else if (msgtype.compareTo("certificate") == 0) {
                        CertificateMessage msg = new CertificateMessage();
                        msg.parseRootElement(tmpelement);
                        this.setMessage(msg);
                    } else if (msgtype.compareTo("getkey") == 0) {
                        GetKeyMessage msg = new GetKeyMessage();
                        msg.parseRootElement(tmpelement);
                        this.setMessage(msg);
                    } else if (msgtype.compareTo("key") == 0) {
                        KeyMessage msg = new KeyMessage();
                        msg.parseRootElement(tmpelement);
                        this.setMessage(msg);
                    }
                }
            }

            // Fills and returns this same instance rather than a new object.
            return this;
        }
        //exceptions
        catch (DataConversionException e) {
            System.out.println(e);
            return null;
        } catch (IOException e) {
            System.out.println(e);
            return null;
        }
    }

    @Override
    public String toString() {
        StringWriter bw = new StringWriter();
        // Pretty output applies only to this call; the flag is left false afterwards.
        this.setPretty(true);
        this.getXML(bw);
        this.setPretty(false);
        String result = bw.toString();
        return result;
    }
}
