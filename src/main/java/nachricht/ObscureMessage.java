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
 * Objekt der Message fuer das auswischen von bestehenden Zertifikaten
 * Leitet sich von der Standardnachrichtenklasse her und implementiert das Interface ReceiverInterface
 * Enthaelt den Rezeptor und heldt den Text (Fingerprint des Zertifikates)
 */
public class ObscureMessage extends Message implements ReceiverInterface {
    /**
     * String des Rezeptors
     */
    private String receiver;
    /**
     * Text der dem Zertifikats fingerprint entspricht
     */
    private byte[] text;

    /**
     * Konstruktor
     */
    public ObscureMessage() {
    }

    /**
     * Standardvariablen fuer die Erzeugung des ObscureMessageobjektes
     * ttl und flood sind standardwerte
     *
     * @param receiver Id des Rezeptors desser Zertifikats geloescht werden soll
     * @param text     Fingerprint des Zertifikates, welches geloescht werden soll
     */
    public ObscureMessage(String receiver, byte[] text) {
        // Draws a fresh id for every new message; the remaining arguments are the fixed defaults
        // the Javadoc mentions.
        super(Message.getMessageid(), 32, false, 0);
        this.receiver = receiver;
        this.text = text;
    }

    /**
     * {@inheritDoc}
     */
    public String getTargetReceiver() {
        // The obscure message is routed to the receiver whose certificate it refers to.
        return this.getReceiver();
    }

    /**
     * Stellt den Rezeptor des Objektes da
     *
     * @return Rezeptor des Objektes
     */
    public String getReceiver() {
        return receiver;
    }

    /**
     * Setzt den Rezeptor des Objektes
     *
     * @param receiver Id des Rezeptors
     */
    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    /**
     * Stellt den Text des Objektes da, welches im Normalfall einen Fingerprint des Zertifikates des Rezeptors enthaelt
     *
     * @return Text des Objektes als Byte-Array
     */
    public byte[] getText() {
        return text;
    }

    /**
     * Setzt den text des Objektes
     *
     * @param text Text, welcher einem Fingerprint des Rezeptorzertifkates entspricht
     */
    public void setText(byte[] text) {
        this.text = text;
    }

    /**
     * Kapselt die eigendliche Logik des Quellrotings unf fragt Liste der naechsten Rezeptoren ab und gibt die Ip als String zurueck
     *
     * @return IP des Objektes als String
     */
    public String getIp() {
        try {
            // An empty link list shows up as a NullPointerException, which is turned into a null
            // IP.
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
     *
     * @return Port des Objektes als Integer
     */
    public int getPort() {
        try {
            // With no link available this returns port 8888 instead of failing.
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
        String result = "";
        result += this.getId();
        // Id followed by the base64 form of the fingerprint bytes, without separator. The string
        // form makes the byte array usable for concatenation.
        result += new BASE64Encoder().encode(this.getText());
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

            // Attributes are written only when they differ from the defaults that parseXML
            // restores (ttl 1, flood false, delay 0, no signtype or signature).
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
            Element msgtyp = new Element("obscure", nsmsg);
            root.addContent(msgtyp);

            //Zwischenssicherung des Contents, danach wird das ganze auf einmal eingetragen
            List<Element> data = new LinkedList<Element>();

            data.add(new Element("receiver", nsmsg).addContent(this.getReceiver()));
            // The messageid element is optional here. parseXML then leaves the id at whatever this
            // instance already held.
            if (this.getId() != null) {
                data.add(new Element("messageid", nsmsg).addContent(this.getId()));
            }

            String tex = new BASE64Encoder().encode(this.getText());
            // The text element is kept on one line. decodeBuffer on the parse side reads it back
            // to the same bytes.
            tex = tex.replaceAll("\r\n", "");
            data.add(new Element("text", nsmsg).addContent(tex));


            //alles an msgtyp anhaengen
            msgtyp.addContent(data);

            //tree an Dokument
            Document xmldoc = new Document(root);
            //Ausgabe
            Format format = Format.getRawFormat();
            if (this.isPretty()) {
                format = Format.getPrettyFormat();
            }
            // Leaves out the encoding declaration and forces "\n" line endings.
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
            // Assumes the message-type element is the first child. An empty root throws
            // IndexOutOfBoundsException, which is not caught.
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
                    // A non-numeric ttl or delay makes the parse return null.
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
                    byte[] signat = new BASE64Decoder().decodeBuffer(attribute.getValue());
                    this.setSignature(signat);
                }
                if (attribute.getName().compareTo("schemaLocation") == 0) {
                }
            }
            for (Object o : elements) {
                Element tmpelement = (Element) o;
                // Child order does not matter. If an element name repeats, the last occurrence
                // wins.
                if (tmpelement.getName().compareTo("messageid") == 0) {
                    this.setId(tmpelement.getValue());
                }
                if (tmpelement.getName().compareTo("receiver") == 0) {
                    this.setReceiver(tmpelement.getValue());
                }
                if (tmpelement.getName().compareTo("text") == 0) {
                    // Malformed base64 surfaces as IOException and makes the parse return null.
                    byte[] tex = new BASE64Decoder().decodeBuffer(tmpelement.getValue());
                    this.setText(tex);
                }
            }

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
