/*
 * Converts a chat message between its object form and its XML form. The static parser in Message
 * picks this class by the "message" element, creates it through the no-argument constructor and
 * passes the document to parseXML, which fills the fields from the root attributes and children.
 * For output, getXML builds a tree with createRootTree and writes it, and getConcat joins the
 * content fields into one string. A field counts as encrypted when its IV is set: the text is then
 * stored as crypttext, and each attachment checks its own IV.
 */
package nachricht;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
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
 * Die Klasse beschreibt das Grundgeruest einer Nachricht des Messagetypen fuer
 * einen Client. Weitere hier nicht erwaehnte Muster koennen dem Javadoc der
 * Klasse "Message" entnommen werden. Um einheitliche Bezeichnungen in der
 * Codierung gerecht zu bleiben, wird die Nachricht mit message-message bezeichnet.
 * 
 * Der String sender gibt den Nutzer wieder, von welchem die Nachricht abgesendet wurde.
 * 
 * Diese Klasse beinhaltet zusaetzlich eine LinkedList<String> receiver,
 * welche die Empfaenger enthaelt.
 * 
 * Der String Timestamp gibt den Zeitstempel der Nachricht an.
 * 
 * Der String channelname legt den Namen des Channels fest, auf welchen die Nachricht geschrieben werden soll.
 * 
 * Der String channelid bestimmt die ID des Channels
 * 
 * Der String text gibt den Text der Nachricht an.
 * 
 * byte[] crypttext gibt den Verschluesselten Text an. Der zugehoerige IV
 * wird in byte[] iv bereitgestellt.
 * 
 * LinkedList<Attachment> attachments gibt eine Liste von Attachments,
 * welche in der Nachricht enthalten sind.
 * 
 */

public class MessageMessage extends Message implements SenderMessage,
  NackInterface, ReceiverInterface, AckInterface {

  private String sender;

  private LinkedList<String> receiver;

  private String timestamp;

  private String channelname;

  private String channelid;

  private String text;

  private byte[] crypttext;

  private byte[] iv;

  private LinkedList<Attachment> attachments;

  /**
   * Used by the XML parser before parseRootElement fills the fields. Only the receiver list is
   * created here; attachments stay null until addAttachment, and ttl, delay and flood keep Java
   * defaults until parsing resets them.
   */
  public MessageMessage() {
    this.receiver = new LinkedList<String>();
  }

  public MessageMessage(int ttl, boolean flood, int delay, String sender,
    LinkedList<String> receiver, String timestamp, String channelname,
    String channelid, String text, LinkedList<Attachment> attachments) {
    // Each call consumes a new ID from the shared counter in Message, which wraps at 65536; for
    // example, a counter of 65535 is raised to 65536 and gives the ID "0".
    super(Message.getMessageid(), ttl, flood, delay);
    this.sender = sender;
    this.receiver = receiver;
    this.timestamp = timestamp;
    this.channelname = channelname;
    this.channelid = channelid;
    this.text = text;
    this.attachments = attachments;
  }

  /**
   * Makes a second message object with the same content. The receiver list and attachment list are
   * passed by reference, so both objects share them and changes through one appear in the other.
   */
  public MessageMessage split() {
    MessageMessage result =
      new MessageMessage(getTtl(), getFlood(), getDelay(), sender, receiver,
        timestamp, channelname, channelid, text, attachments);
    // The constructor above already drew a fresh ID from the counter; it is replaced here so the
    // copy keeps this message's ID.
    result.setId(this.getId());
    result.setCurrentTime(getLastTime());
    result.setSignature(getSignature());
    result.setCryptText(crypttext);
    result.setCurrentTime(getLastTime());
    result.setCryptText(crypttext);
    result.setIv(getIv());
    result.setNextReceiver(this.getNextReceiver());
    return result;
  }

  public String getSender() {
    return sender;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public LinkedList<String> getReceiver() {
    return receiver;
  }

  public void setReceiver(LinkedList<String> receiver) {
    this.receiver = receiver;
  }

  /**
   * The receiver list must not be null here, because remove is called on it without a check.
   */
  public boolean removeReceiver(String receiver) {
    if (!this.receiver.remove(receiver)) {
      return false;
    }
    return true;
  }

  public void addReceiver(String receiver) {
    if (this.receiver == null) {
      this.receiver = new LinkedList<String>();
    }
    this.receiver.add(receiver);
  }

  /**
   * Returns the first receiver in list order; an empty list makes LinkedList.get throw
   * IndexOutOfBoundsException.
   */
  public String getTargetReceiver() {
    return getReceiver().get(0);
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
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

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public LinkedList<Attachment> getAttachments() {
    return attachments;
  }

  public void setAttachments(LinkedList<Attachment> attachments) {
    this.attachments = attachments;
  }

  /**
   * Returns false both when no list exists yet and when the attachment is not in it.
   */
  public boolean removeAttachment(Attachment attachment) {
    if (attachments == null || !attachments.remove(attachment)) {
      return false;
    }
    return true;
  }

  public void addAttachment(Attachment attachment) {
    if (attachments == null) {
      attachments = new LinkedList<Attachment>();
    }
    this.attachments.add(attachment);
  }

  public byte[] getCryptText() {
    return crypttext;
  }

  public void setCryptText(byte[] crypttext) {
    this.crypttext = crypttext;
  }

  public byte[] getIv() {
    return iv;
  }

  public void setIv(byte[] iv) {
    this.iv = iv;
  }

  /**
   * Without a next-receiver link the call on null throws, and the catch turns this into a printed
   * note and a null result.
   */
  public String getIp() {
    try {
      return getNextReceiver().getIp();
    } catch (NullPointerException e) {
      System.out.println("Kein Link verfügbar aber abfrage wurde getätigt");
      return null;
    }
  }

  /**
   * Without a link this prints a note and returns 8888 instead of a port taken from a link.
   */
  public int getPort() {
    try {
      return getNextReceiver().getPort();
    } catch (NullPointerException e) {
      System.out.println("Kein Link verfügbar aber abfrage wurde getätigt");
      return 8888;
    }
  }

  /**
   * Fields are appended in a fixed order, and a null field becomes the text "null", so changing
   * the order or a field's null state changes the string. The IV decides whether the plain text or
   * the Base64 of the crypttext is used.
   */
  public String getConcat() {
    String result = "";
    result += getSender();
    result += getId();
    result += getTimestamp();
    result += getChannelname();
    result += getChannelid();
    if (iv == null) {
      result += getText();
    } else {
      result += new BASE64Encoder().encode(getCryptText());
    }
    // A null attachment list makes the loop throw at once, so nothing from attachments is
    // appended. An exception from one attachment also ends the loop and keeps only what was
    // already appended.
    try {
      for (Attachment a : getAttachments()) {
        if (a.getIv() == null) {
          result += a.getFilename();
          result += a.getApplicationtype();
          result += new BASE64Encoder().encode(a.getData());
        } else {
          result += new BASE64Encoder().encode(a.getCryptFilename());
          result += new BASE64Encoder().encode(a.getCryptApplicationtype());
          result += new BASE64Encoder().encode(a.getCryptData());
        }
      }
    } catch (NullPointerException e) {
    }
    return result;
  }

  public Element createRootTree(String name) {
    Namespace nsmsg =
      Namespace.getNamespace("http://www.ibr.cs.tu-bs.de/chat-message");
    Namespace nsxsi =
      Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    Element root = new Element(name, nsmsg);
    root.setAttribute(
      "schemaLocation",
      "http://www.ibr.cs.tu-bs.de/chat-message http://www.ibr.cs.tu-bs.de/courses/ss07/sep-cm/protocol/chat-message.xsd",
      nsxsi);
    // The ttl, flood and delay attributes are written only when they differ from 1, false and 0.
    // parseRootElement resets to exactly these values, so an omitted attribute reads back as the
    // same value.
    if (getTtl() != 1) {
      root.setAttribute("ttl", "" + getTtl());
    }
    if (getFlood()) {
      root.setAttribute("flood", "" + getFlood());
    }
    if (getDelay() != 0) {
      root.setAttribute("delay", "" + getDelay());
    }
    if (getSigntype() != null) {
      root.setAttribute("signtype", getSigntype());
    }
    if (getSignature() != null) {
      // BASE64Encoder breaks long output into lines; removing the CRLF pairs keeps the signature
      // attribute on one line.
      String sign =
        (new BASE64Encoder().encode(getSignature())).replaceAll("\r\n", "");
      root.setAttribute("signature", sign);
    }
    Element msgtype = new Element("message", nsmsg);
    List<Element> data = new LinkedList<Element>();
    // Elements go into the message node in this order: sender, each receiver, messageid,
    // timestamp, channel, channelid, text, then attachments.
    if (sender != null) {
      data.add(new Element("sender", nsmsg).addContent(getSender()));
    }
    if (getReceiver() != null && !getReceiver().isEmpty()) {
      for (String receiver : getReceiver()) {
        data.add(new Element("receiver", nsmsg).addContent(receiver));
      }
    }
    if (getId() != null) {
      data.add(new Element("messageid", nsmsg).addContent(getId()));
    }
    data.add(new Element("timestamp", nsmsg).addContent(getTimestamp()));
    data.add(new Element("channel", nsmsg).addContent(getChannelname()));
    data.add(new Element("channelid", nsmsg).addContent(getChannelid()));
    // The IV, not the crypttext, decides the branch. With an IV the text element carries the
    // Base64 crypttext and an iv attribute; without one it carries the plain text.
    if (getIv() != null) {
      Element crypttext = new Element("text", nsmsg);
      String crypttextstring =
        (new BASE64Encoder().encode(getCryptText())).replaceAll("\r\n", "");
      String ivstring = (new BASE64Encoder().encode(getIv()));
      crypttext.setAttribute("iv", ivstring);
      crypttext.addContent(crypttextstring);
      data.add(crypttext);
    } else {
      data.add(new Element("text", nsmsg).addContent(getText()));
    }
    // As in getConcat, a null attachment list makes the loop throw, and the empty catch leaves the
    // tree without attachment elements.
    try {
      for (Attachment att : getAttachments()) {
        // An attachment with an IV writes its filename, application type and data as Base64 of the
        // encrypted bytes. Otherwise filename and type are written as plain text and only the data
        // is Base64-encoded.
        if (att.getIv() != null) {
          Element cryptattach = new Element("attachment", nsmsg);
          cryptattach.setAttribute("iv", new BASE64Encoder().encode(att.getIv()));
          List<Element> cryptattachmentnodes = new LinkedList<Element>();
          String cryptfilename =
            (new BASE64Encoder().encode(att.getCryptFilename())).replaceAll(
              "\r\n",
              "");
          String cryptapptype =
            (new BASE64Encoder().encode(att.getCryptApplicationtype())).replaceAll(
              "\r\n",
              "");
          String cryptdata =
            (new BASE64Encoder().encode(att.getCryptData())).replaceAll(
              "\r\n",
              "");
          cryptattachmentnodes.add(new Element("filename", nsmsg).addContent(cryptfilename));
          cryptattachmentnodes.add(new Element("applicationtype", nsmsg).addContent(cryptapptype));
          cryptattachmentnodes.add(new Element("data", nsmsg).addContent(cryptdata));
          cryptattach.addContent(cryptattachmentnodes);
          data.add(cryptattach);
        } else {
          Element attach = new Element("attachment", nsmsg);
          List<Element> attachmentnodes = new LinkedList<Element>();
          attachmentnodes.add(new Element("filename", nsmsg).addContent(att.getFilename()));
          attachmentnodes.add(new Element("applicationtype", nsmsg).addContent(att.getApplicationtype()));
          String basedata =
            (new BASE64Encoder().encode(att.getData())).replaceAll("\r\n", "");
          attachmentnodes.add(new Element("data", nsmsg).addContent(basedata));
          attach.addContent(attachmentnodes);
          data.add(attach);
        }
      }
    } catch (NullPointerException e) {
    }
    msgtype.addContent(data);
    root.addContent(msgtype);
    return root;
  }

  /**
   * Builds a fresh tree on each call and writes it to the given writer. Output is raw unless
   * pretty is set, omits the encoding declaration and uses "\n" as the line separator. IO errors
   * are printed and not passed on.
   */
  public void getXML(Writer os) {
    try {
      Element root = createRootTree("chat-message");
      Document xmldoc = new Document(root);
      Format format = Format.getRawFormat();
      if (isPretty()) {
        format = Format.getPrettyFormat();
      }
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
   * Root attributes are matched by local name, and then the children of the first child element
   * (the message node) are matched by name. A non-numeric ttl or delay raises
   * DataConversionException, which ends parsing and leaves the fields that were already set.
   */
  public void parseRootElement(Element root) {
    try {
      List attributs = root.getAttributes();
      // These resets give missing attributes the same defaults that createRootTree leaves out. The
      // receiver list, attachments, text and channel fields are not cleared, and addReceiver and
      // addAttachment append, so a second parse into the same object would add to the earlier
      // entries.
      setTtl(1);
      setFlood(false);
      setDelay(0);
      setSigntype(null);
      setSignature(null);
      setId(null);
      setIv(null);
      setAuth(false);
      setSender(null);
      for (Object o : attributs) {
        Attribute attribute = (Attribute) o;
        if (attribute.getName().compareTo("ttl") == 0) {
          setTtl(attribute.getIntValue());
        }
        if (attribute.getName().compareTo("flood") == 0) {
          setFlood(attribute.getBooleanValue());
        }
        if (attribute.getName().compareTo("delay") == 0) {
          setDelay(attribute.getIntValue());
        }
        if (attribute.getName().compareTo("signtype") == 0) {
          setSigntype(attribute.getValue());
        }
        if (attribute.getName().compareTo("signature") == 0) {
          byte[] signat =
            new BASE64Decoder().decodeBuffer(attribute.getValue());
          setSignature(signat);
        }
        // schemaLocation is accepted and ignored; only the attributes above change fields.
        if (attribute.getName().compareTo("schemaLocation") == 0) {
        }
      }
      // The first child of the root is taken as the message element without checking its name;
      // Message.parseXML has already chosen this class by that name.
      Element msgtyp = (Element) (root.getChildren().get(0));
      List elements = msgtyp.getChildren();
      for (Object o : elements) {
        Element tmpelement = (Element) o;
        if (tmpelement.getName().compareTo("receiver") == 0) {
          addReceiver(tmpelement.getValue());
        }
        if (tmpelement.getName().compareTo("sender") == 0) {
          this.setSender(tmpelement.getValue());
        }
        if (tmpelement.getName().compareTo("messageid") == 0) {
          this.setId(tmpelement.getValue());
        }
        if (tmpelement.getName().compareTo("timestamp") == 0) {
          this.setTimestamp(tmpelement.getValue());
        }
        if (tmpelement.getName().compareTo("channel") == 0) {
          this.setChannelname(tmpelement.getValue());
        }
        if (tmpelement.getName().compareTo("channelid") == 0) {
          this.setChannelid(tmpelement.getValue());
        }
        if (tmpelement.getName().compareTo("text") == 0) {
          // An iv attribute marks the text as encrypted. Both the IV and the element value are
          // then Base64-decoded into bytes, and the plain text field stays as it was.
          if (tmpelement.getAttributeValue("iv") != null) {
            BufferedInputStream ivbin =
              new BufferedInputStream(new ByteArrayInputStream(tmpelement.getAttributeValue(
                "iv").getBytes()));
            byte[] ivbytetext = new BASE64Decoder().decodeBuffer(ivbin);
            ivbin.close();
            setIv(ivbytetext);
            BufferedInputStream textbin =
              new BufferedInputStream(new ByteArrayInputStream(tmpelement.getValue().getBytes()));
            byte[] bytetext = new BASE64Decoder().decodeBuffer(textbin);
            setCryptText(bytetext);
            textbin.close();
          } else {
            this.setText(tmpelement.getValue());
          }
        }
        if (tmpelement.getName().compareTo("attachment") == 0) {
          // An encrypted attachment decodes all three children from Base64 and uses the
          // constructor that takes the IV. A missing child leaves its byte array null.
          if (tmpelement.getAttributeValue("iv") != null) {
            BufferedInputStream bin1 =
              new BufferedInputStream(new ByteArrayInputStream(tmpelement.getAttributeValue(
                "iv").getBytes()));
            byte[] ivbyteatt = new BASE64Decoder().decodeBuffer(bin1);
            bin1.close();
            List datalist = tmpelement.getChildren();
            byte[] filename = null;
            byte[] applicationtype = null;
            byte[] data = null;
            for (Object da : datalist) {
              Element tmpdata = (Element) da;
              if (tmpdata.getName().compareTo("filename") == 0) {
                BufferedInputStream fbin =
                  new BufferedInputStream(new ByteArrayInputStream(tmpdata.getValue().getBytes()));
                filename = new BASE64Decoder().decodeBuffer(fbin);
                fbin.close();
              }
              if (tmpdata.getName().compareTo("applicationtype") == 0) {
                BufferedInputStream appin =
                  new BufferedInputStream(new ByteArrayInputStream(tmpdata.getValue().getBytes()));
                applicationtype = new BASE64Decoder().decodeBuffer(appin);
                appin.close();
              }
              if (tmpdata.getName().compareTo("data") == 0) {
                data = new BASE64Decoder().decodeBuffer(tmpdata.getValue());
              }
            }
            addAttachment(new Attachment(ivbyteatt, filename, applicationtype,
              data));
          } else {
            // For a plain attachment, a missing filename or application type gives an empty string
            // and missing data gives null; only the data is Base64-decoded.
            List datalist = tmpelement.getChildren();
            String filename = "";
            String applicationtype = "";
            byte[] data = null;
            for (Object da : datalist) {
              Element tmpdata = (Element) da;
              if (tmpdata.getName().compareTo("filename") == 0) {
                filename = tmpdata.getValue();
              }
              if (tmpdata.getName().compareTo("applicationtype") == 0) {
                applicationtype = tmpdata.getValue();
              }
              if (tmpdata.getName().compareTo("data") == 0) {
                data = new BASE64Decoder().decodeBuffer(tmpdata.getValue());
              }
            }
            addAttachment(new Attachment(filename, applicationtype, data));
          }

        }
      }
    } catch (IOException e) {
      System.out.println(e);
    } catch (DataConversionException e) {
      System.out.println(e);
    }
  }

  /**
   * Returns this object after filling it, so the caller gets back the instance it created.
   */
  public Message parseXML(Document xmldoc) {
    Element root = xmldoc.getRootElement();
    parseRootElement(root);
    return this;
  }

  /**
   * Writes the pretty form and then sets pretty to false, so a value set earlier through
   * setPretty(true) is lost after this call.
   */
  public String toString() {
    StringWriter bw = new StringWriter();
    setPretty(true);
    getXML(bw);
    setPretty(false);
    String result = bw.toString();
    return result;
  }

}
