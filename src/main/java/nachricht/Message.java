package nachricht;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.xml.sax.SAXException;

import routing.Link;

/**
 * Diese abstrakte Klasse beschreibt das Grundgeruest einer Nachricht.
 * 
 * Der String id gibt die ID der Nachricht an. Sollte dieser leer sein, so
 * besitzt die Nachricht keine ID im XML Format, ansonsten muss diese ausgegeben
 * werden.
 * 
 * Der Integer ttl gibt an, ob optional der XML Tag fuer die Informationen ttl
 * gesetzt werden muss oder nicht. Ist hierbei der Wert 1 besitzt der TTL keine
 * uebergabe, ist er ungleich 1 so muss dieser ausgegeben werden.
 * 
 * Der Boolean flood gibt an, ob das Flag der Ausbreitung gesetzt werden muss.
 * 
 * Der Integer delay gibt die Zeitverzoegerung fuer ein Paket an.
 * 
 * Der String signtype wird innerhalb der XML Tags in der Root-Baum gesetzt.
 * 
 * Das Array byte[] signature enthaelt die anhaengige Signatur der Nachricht.
 * 
 * Der Link nextreceiver gibt den naechsten Empfaenger der Nachricht an.
 * 
 * Der Boolean auth gibt an, ob die Authentifizierung schon durchgefuehrt
 * wurde oder nicht.
 * 
 * long time bestimmt den letzten Zeitpunkt eines Paketes
 * 
 * Die statische Methode parseXML prueft die XML-Nachricht gegen das Schema
 * und erzeugt daraus die passende Nachricht.
 */

public abstract class Message {

  private String id;

  private int ttl;

  private boolean flood;

  private int delay;

  private String signtype;

  private byte[] signature;

  private boolean auth;

  private Link nextreceiver;

  private long time;

  private boolean pretty;

  /**
   * Shared by every message. getMessageid increments before reading, so the first id handed out is
   * 2.
   */
  private static int messageidcounter = 1;

  public Message() {
  }

  /**
   * The creation time is taken here. The no-argument constructor leaves time at 0 until
   * setCurrentTime is called.
   */
  public Message(String id, int ttl, boolean flood, int delay) {
    this.id = id;
    this.ttl = ttl;
    this.flood = flood;
    this.delay = delay;
    this.signtype = null;
    this.signature = null;
    this.time = System.currentTimeMillis();
    pretty = false;
    auth = false;
  }

  /**
   * Resolved against the class path root. Returns null if the resource is absent.
   */
  public URL getSchemafile() {
    return this.getClass().getResource("/data/chat-message.xml");
  }

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getTtl() {
    return this.ttl;
  }

  public void setTtl(int ttl) {
    this.ttl = ttl;
  }

  public boolean getFlood() {
    return this.flood;
  }

  public void setFlood(boolean flood) {
    this.flood = flood;
  }

  public int getDelay() {
    return this.delay;
  }

  public void setDelay(int delay) {
    this.delay = delay;
  }

  public String getSigntype() {
    return this.signtype;
  }

  public void setSigntype(String signtype) {
    this.signtype = signtype;
  }

  public byte[] getSignature() {
    return this.signature;
  }

  public void setSignature(byte[] signature) {
    this.signature = signature;
  }

  public Link getNextReceiver() {
    return nextreceiver;
  }

  public void setNextReceiver(Link nextreceiver) {
    this.nextreceiver = nextreceiver;
  }

  public long getLastTime() {
    return time;
  }

  public void setCurrentTime() {
    this.time = System.currentTimeMillis();
  }

  public void setCurrentTime(long time) {
    this.time = time;
  }

  public boolean isAuth() {
    return this.auth;
  }

  public void setAuth(boolean auth) {
    this.auth = auth;
  }

  public boolean isPretty() {
    return pretty;
  }

  public void setPretty(boolean pr) {
    this.pretty = pr;
  }

  public abstract String getConcat();

  public abstract void getXML(Writer os);

  public abstract Message parseXML(Document xmldoc);

  /**
   * Ids wrap modulo 65536 while the counter keeps growing. A counter of 65537 yields "1", so ids
   * repeat after 65536 messages.
   */
  public static String getMessageid() {
    messageidcounter++;
    return messageidcounter % 65536 + "";
  }

  /**
   * Validates the stream against the schema, then picks the subclass by the name of the first
   * child of the root element and lets it fill itself from the JDOM tree. Returns null on any
   * parser, I/O or schema error, including an unknown message type.
   */
  public static Message parseXML(InputStream xmldata) {
    DocumentBuilderFactory docfac;
    DocumentBuilder db;
    try {
      byte[] input = xmldata.readAllBytes();
      ByteArrayInputStream readxml = new ByteArrayInputStream(input);
      docfac = DocumentBuilderFactory.newInstance();
      docfac.setNamespaceAware(true);
      // keine externen Entities aus empfangenen Nachrichten aufloesen
      docfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      docfac.setExpandEntityReferences(false);
      db = docfac.newDocumentBuilder();
      org.w3c.dom.Document xmldocvali = db.parse(readxml);
      // The boolean result is ignored. Only a thrown SAXException stops parsing here, before any
      // subclass is created.
      validateXML(xmldocvali);
      DOMBuilder jdombuilder = new DOMBuilder();
      Document xmldoc = jdombuilder.build(xmldocvali);
      Element root = xmldoc.getRootElement();
      List childlist = root.getChildren();
      // The element name of the first child, not the root name, selects the message class.
      Element msgtypeelement = (Element) (childlist.get(0));
      String msgtype = msgtypeelement.getName();
      Message result;
      if (msgtype.compareTo("message") == 0) {
        result = new MessageMessage();
      } else if (msgtype.compareTo("ack") == 0) {
        result = new AckMessage();
      } else if (msgtype.compareTo("nack") == 0) {
        result = new NackMessage();
      } else if (msgtype.compareTo("channel") == 0) {
        result = new ChannelMessage();
      } else if (msgtype.compareTo("certificate") == 0) {
        result = new CertificateMessage();
      } else if (msgtype.compareTo("getcertificate") == 0) {
        result = new GetCertificateMessage();
      } else if (msgtype.compareTo("key") == 0) {
        result = new KeyMessage();
      } else if (msgtype.compareTo("getkey") == 0) {
        result = new GetKeyMessage();
      } else if (msgtype.compareTo("hello") == 0) {
        result = new HelloMessage();
      } else if (msgtype.compareTo("routing") == 0) {
        result = new RoutingMessage();
      } else if (msgtype.compareTo("join") == 0) {
        result = new JoinMessage();
      } else if (msgtype.compareTo("leave") == 0) {
        result = new LeaveMessage();
      } else if (msgtype.compareTo("obscure") == 0) {
        result = new ObscureMessage();
      } else {
        // An unknown type is signalled with this exception so that the shared catch below turns it
        // into a null result.
        throw new ParserConfigurationException(
          "Messagetyp nicht wie vorgegeben");
      }
      result.parseXML(xmldoc);
      return result;
    } catch (ParserConfigurationException e) {
      System.out.println(e);
    } catch (IOException e) {
      System.out.println(e);
    } catch (SAXException e) {
      System.out.println(e);
      System.out.println("Fehlerhafte Nachricht erhalten");
    }
    return null;
  }

  /**
   * Compiles the schema on every call. Returns false only when the schema cannot be read. An
   * invalid document raises SAXException to the caller instead.
   */
  public static boolean validateXML(org.w3c.dom.Document xmldoc)
    throws SAXException {
    try {
      // A fresh instance only supplies the schema location, which does not depend on any message
      // state.
      Message m = new MessageMessage();
      // 1. Lookup a factory for the W3C XML Schema language
      String schemalanguage = "http://www.w3.org/2001/XMLSchema";
      SchemaFactory sf = SchemaFactory.newInstance(schemalanguage);
      // 2. Compile the schema.
      Schema sc = sf.newSchema(m.getSchemafile());
      // 3. Get a validator from the schema.
      Validator vali = sc.newValidator();

      // 4. Check the document
      DOMSource dsource = new DOMSource(xmldoc);
      vali.validate(dsource);
      return true;
    } catch (IOException e) {
      System.out.println(e + "test");
    }
    return false;
  }

}
