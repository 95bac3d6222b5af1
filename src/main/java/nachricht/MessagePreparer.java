package nachricht;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

import routing.Routingtable;

import sicherheit.NoKeyAvaibleException;
import sicherheit.Secure;

import verwaltung.AnonymousChannel;
import verwaltung.Channel;
import verwaltung.ChannelManagement;
import verwaltung.ClosedChannel;
import verwaltung.User;
import verwaltung.UserManagement;

/**
 * Takes unprepared messages from SendManagement and, by message type, signs, encrypts or obscures
 * them and picks the next hop. Messages that cannot go out yet are parked for later.
 */
public class MessagePreparer implements Runnable{
  private Routingtable rt = Routingtable.getInstance();
  private LinkedList<Message> resultmsgs = new LinkedList<Message>();
  private Message msg;
  private static MessagePreparer instance;

  public static MessagePreparer getInstance(){
    // The instance is created on the first call.
    if(instance==null) instance = new MessagePreparer();
    return instance;
  }

  /*
   * ersetzt die Singleton-Instanz
   */
  public void setInstance(MessagePreparer newinstance){instance = newinstance;}


  /*
   * springt in die spezielle Prepare-Methode
   * und fügt die neu preparierte Nachricht der sendebereiten Nachrichtenliste hinzu
   */
  @Override
  public void run() {
    while(true){
      msg = SendManagement.getInstance().getUnpreparedMessage();
      // The loop ends as soon as no unprepared message is left, so this run() returns and does not
      // wait for new messages.
      if(msg==null)return;
      // Each type check runs on its own, without else. Every matching prepare method adds to
      // resultmsgs.
      if(msg instanceof CertificateMessage)prepareCertificateMessage((CertificateMessage) msg);
      if(msg instanceof ChannelMessage)prepareChannelMessage((ChannelMessage) msg);
      if(msg instanceof GetCertificateMessage)prepareGetCertificateMessage((GetCertificateMessage) msg);
      if(msg instanceof GetKeyMessage)prepareGetKeyMessage((GetKeyMessage) msg);
      if(msg instanceof HelloMessage)prepareHelloMessage((HelloMessage) msg);
      if(msg instanceof JoinMessage)prepareJoinMessage((JoinMessage) msg);
      if(msg instanceof KeyMessage)prepareKeyMessage((KeyMessage) msg);
      if(msg instanceof LeaveMessage)prepareLeaveMessage((LeaveMessage) msg);
      if(msg instanceof MessageMessage)prepareMessageMessage((MessageMessage) msg);
      if(msg instanceof NackMessage)prepareNackMessage((NackMessage) msg);
      if(msg instanceof ObscureMessage)prepareObscureMessage((ObscureMessage) msg);
      if(msg instanceof RoutingMessage)prepareRoutingMessage((RoutingMessage) msg);

      // Everything collected for this message is handed to SendManagement, and then the list is
      // replaced for the next message.
      for(int i = 0; i < resultmsgs.size(); i++){
        SendManagement.getInstance().addPreparedMessage(resultmsgs.get(i));
      }
      resultmsgs = new LinkedList<Message>();
    }
  }


  /*
   * signiert die Nachricht, sofern man selbst der Absender ist
   * später wird der Empfänger bestimmt und die Nachricht für das Senden vorbereitet
   * sollte der Empfänger nicht erreichbar sein, wird diese temporär in der Liste der nicht abgeschickten Nachrichten gespeichert
   */
  private void prepareCertificateMessage(CertificateMessage msg){
    // Only messages sent by the active user are signed. Forwarded messages keep the signature they
    // arrived with. A failed signature is only logged, and the message is still routed.
    if(msg.getSender().compareTo(UserManagement.getInstance().getActiveUser().getId())==0){
      if(!Secure.getInstance().certificate(msg))System.out.println("Signatur nicht erfolgreich hergestellt");
    }
    // If no next hop is known, the message is stored and resent periodically instead of being
    // dropped.
    if(rt.setNextReceiver(msg)){
      resultmsgs.add(msg);
    }else{
      PeriodicSavedMessageSender.getInstance().addNotSentMessage(msg);
    }
  }

  /*
   * ist man selbst der Absender, wird signiert
   * ansonsten wird die ChannelMessage nur weitergeleitet
   */
  private void prepareChannelMessage(ChannelMessage msg){
    if(msg.getSender().compareTo(UserManagement.getInstance().getActiveUser().getId())==0){
      if(!Secure.getInstance().certificate(msg))System.out.println("Signatur nicht erfolgreich hergestellt");
    }
    // ChannelMessages are queued without choosing a next hop here.
    resultmsgs.add(msg);
  }


  /*
   * Routing und speichern
   */
  private void prepareGetCertificateMessage(GetCertificateMessage msg){
    if(rt.setNextReceiver(msg)){
      resultmsgs.add(msg);
    }else{
      PeriodicSavedMessageSender.getInstance().addNotSentMessage(msg);
    }
  }


  /*
   * signiert die Nachricht, sofern man selbst der Absender ist
   * danach Routing und speichern
   */
  private void prepareGetKeyMessage(GetKeyMessage msg){
    if(msg.getSender().compareTo(UserManagement.getInstance().getActiveUser().getId())==0){
      if(!Secure.getInstance().certificate(msg))System.out.println("Signatur nicht erfolgreich hergestellt");
    }
    if(rt.setNextReceiver(msg)){
      resultmsgs.add(msg);
    }else{
      PeriodicSavedMessageSender.getInstance().addNotSentMessage(msg);
    }
  }

  /**
   * Hello messages are queued unchanged, without signing or routing.
   */
  private void prepareHelloMessage(HelloMessage msg){
    resultmsgs.add(msg);
  }


  /*
   * signiert sich selber, sofern man selbst der Absender ist
   */
  private void prepareJoinMessage(JoinMessage msg){
    if(msg.getSender().compareTo(UserManagement.getInstance().getActiveUser().getId())==0){
      if(!Secure.getInstance().certificate(msg))System.out.println("Signatur nicht erfolgreich hergestellt");
    }
    resultmsgs.add(msg);
  }


  /*
   * Routing und speichern
   */
  private void prepareKeyMessage(KeyMessage msg){
    if(msg.getSender().compareTo(UserManagement.getInstance().getActiveUser().getId())==0){
      if(!Secure.getInstance().certificate(msg))System.out.println("Signatur nicht erfolgreich hergestellt");
    }
    if(rt.setNextReceiver(msg)){
      resultmsgs.add(msg);
    }else{
      PeriodicSavedMessageSender.getInstance().addNotSentMessage(msg);
    }
  }


  private void prepareLeaveMessage(LeaveMessage msg){
    resultmsgs.add(msg);
  }

  /*
   * geschlossene Channels: Verschlüsselung, fehlt der Schlüssel, wird er angefordert
   * Anonymous-Channel: Obscure-Pfad bestimmen und die Nachricht verschleiern
   * alle anderen: signieren, splitten und routen
   * nicht zustellbare Nachrichten werden zum späteren Versenden gespeichert
   */
  private void prepareMessageMessage(MessageMessage msg){
    boolean send = false;
    if(ChannelManagement.getInstance().getChannelById(msg.getChannelid()) instanceof ClosedChannel){
      try {
        // A message that already carries an IV is sent as it is and is not encrypted again.
        if(msg.getIv() == null) Secure.getInstance().enCipherClosed(msg);
        send = true;
      } catch (NoKeyAvaibleException e) {
        // The message is parked until the channel key arrives. A key request goes to the first
        // member other than the active user. If no such member exists, rec stays an empty string.
        ReceiveManagement.getInstance().getWorker().addMissingKeyMessageForCrypt(msg);
        Channel c = ChannelManagement.getInstance().getChannelById(msg.getChannelid());
        User myuser = UserManagement.getInstance().getActiveUser();
        System.out.println(c instanceof ClosedChannel);
        System.out.println(c.contains(myuser));
        if(c instanceof ClosedChannel && c.contains(myuser)){
          String rec = "";
          for(Iterator<String> it = c.getNameList().iterator(); it.hasNext();){
            String tmp = it.next();
            if(tmp.compareTo(myuser.getId())!=0){
              rec = tmp;
              break;
            }
          }
          GetKeyMessage gkmsg = new GetKeyMessage(myuser.getId(), rec, c.getName(), c.getId());
          SendManagement.getInstance().addUnpreparedMessage(gkmsg);
        }
        System.out.println(e);
      }
    }else if(ChannelManagement.getInstance().getChannelById(msg.getChannelid()) instanceof AnonymousChannel){
      // The id is cleared before obscuring. The wrapped message gets a fresh id right after
      // obscure().
      msg.setId(null);
      if(msg.getReceiver().isEmpty()){
        //er bestimmt den obscure-path
        Channel anon = ChannelManagement.getInstance().getChannelById("Anonymous@Anonymous");
        Vector<String> names = anon.getNameList();
        // With fewer than three anonymous members no path is set, the receiver list stays empty,
        // and the certificate check below finds nothing to request.
        if(names.size()>=3){
          int number;
          Random rand1 = new Random();
          if(names.size()<6){
            // With three to five members the path length is 3 up to the member count, e.g. four
            // members give nextInt(2)+3, so 3 or 4. With six or more it is 3 to 6.
            number = rand1.nextInt(names.size()-2)+3;
          }else{
            number = rand1.nextInt(4)+3;
          }
          System.out.println("number: "+number);
          LinkedList<String> result = new LinkedList<String>();
          Random rand2 = new Random();
          // Each chosen name is removed from the list, so no member appears twice in the path.
          // Each draw picks from all entries that remain.
          for(int i = number; i > 0; i--){
            int rec = rand2.nextInt(names.size());
            result.addLast(names.get(rec));
            names.remove(rec);
          }
          System.out.println("Der Obscure Path: "+result);
          msg.setReceiver(result);
        }
      }
      boolean sendanonymous = true;
      //wird false, sobald ein Zertifikat nachgefordert werden muss
      String myuserid = UserManagement.getInstance().getActiveUser().getId();
      for(Iterator<String> it = msg.getReceiver().iterator(); it.hasNext();){
        String recid = it.next();
        // An empty certificate location means this receiver's certificate is not known yet. It is
        // requested, and the whole message is parked until the certificates arrive.
        if(UserManagement.getInstance().getUser(recid).getCertificateloc().length()==0){
          //frage nach dem certificate
          GetCertificateMessage certmsg = new GetCertificateMessage(myuserid, recid);
          SendManagement.getInstance().addUnpreparedMessage(certmsg);
          sendanonymous = false;
        }
      }
      if(sendanonymous){
				/*
				 * Es wird vor der Verschlüsselung noch einmal die Message in eiem temporären Speicher gespeichert
				 */
				PeriodicSavedMessageSender.getInstance().addAnonymousMessage(msg);
				Message newmsg = Secure.getInstance().obscure(msg);
        newmsg.setId(Message.getMessageid());
        if(newmsg instanceof MessageMessage){
          resultmsgs.add(newmsg);
        }else if(newmsg instanceof ObscureMessage){
          if(rt.setNextReceiver(newmsg)){
            resultmsgs.add(newmsg);
          }else if(((ObscureMessage) newmsg).getReceiver().compareTo(myuserid)==0){
            ReceiveManagement.getInstance().addMessage(newmsg);
          }else System.out.println("kein ziel gefunden für anonym, er sendet neu");
        }
      }else{
        ReceiveManagement.getInstance().getWorker().addMissingCertificatesForObscure(msg);
      }
    }else send = true;
    if(send){
      if(msg.getSender().compareTo(UserManagement.getInstance().getActiveUser().getId())==0){
        if(!Secure.getInstance().certificate(msg)){
          send = false;
          System.out.println("Signatur nicht erfolgreich hergestellt");
        }
      }
      System.out.println("verschicke die Nachricht "+msg.getText()+" an die empfänger:"+msg.getReceiver());
      System.out.println("splitten:");
      // After splitting, msg keeps only the receivers not covered by the returned parts. Those
      // leftovers are stored for a later resend below.
      LinkedList<MessageMessage> msglist = rt.splitMessage(msg);
      System.out.println("msglist ist :"+msglist.size()+" übring sind: "+msg.getReceiver().size());
      for(MessageMessage msgmsg:msglist){
        System.out.println("Verschicke Message mit den Inhalt: ");
        System.out.println(msgmsg.getText() + " an : "+msgmsg.getReceiver());
        if(rt.setNextReceiver(msgmsg)){
          resultmsgs.add(msgmsg);
        }else{
          PeriodicSavedMessageSender.getInstance().addNotSentMessage(msgmsg);
        }
      }
      if(msg.getReceiver().size()>0){
        PeriodicSavedMessageSender.getInstance().addNotSentMessage(msg);
      }
      return;
    }
  }

  /*
   * es wird nur die Quittierung signiert, wenn man selbst der Sender ist
   * Routing und Speichern in Nicht verschickt
   */
  private void prepareNackMessage(NackMessage msg){
    if(msg.getSender().compareTo(UserManagement.getInstance().getActiveUser().getId())==0){
      //ist man selbst der Sender wird signiert
      if(!Secure.getInstance().certificate(msg))System.out.println("Signatur nicht erfolgreich hergestellt");
    }
    if(rt.setNextReceiver(msg)){
      resultmsgs.add(msg);
    }else{
      PeriodicSavedMessageSender.getInstance().addNotSentMessage(msg);
    }

  }


  /*
   * Routing und speichern
   */
  private void prepareObscureMessage(ObscureMessage msg){
    if(rt.setNextReceiver(msg)){
      resultmsgs.add(msg);
    }else{
      PeriodicSavedMessageSender.getInstance().addNotSentMessage(msg);
    }
  }


  private void prepareRoutingMessage(RoutingMessage msg){
    resultmsgs.add(msg);
  }

}
