package nachricht;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;

import routing.Routingtable;

import sicherheit.NoCertificateAvaibleException;
import sicherheit.NoKeyAvaibleException;
import sicherheit.Secure;

import verwaltung.Channel;
import verwaltung.ChannelManagement;
import verwaltung.ClosedChannel;
import verwaltung.User;
import verwaltung.UserManagement;

/**
 * MessageWorker takes Messages from ReceiveManagement and does the necessary Modifikations 
 * or calls other Management Classes for the Message
 * @references ReceiveManagement, SendManagement, Secure, UserManagement, ChannelManagement,
 * Channel, User  
 */
public class MessageWorker implements Runnable {
	
	/** The Message that is processed at the Moment*/
	private Message msg;
	
	private LinkedList<KeyMessage>  missingCertificateForCrypt;
	private LinkedList<SenderMessage> missingCertificateForAuth=new LinkedList<SenderMessage>();	
	private LinkedList<MessageMessage> missingKeyForCrypt;
	private LinkedList<MessageMessage> missingKeyForDecrypt;		
	private LinkedList<MessageMessage>   missingCertificatesForObscure;	
	
	public MessageWorker (){
		missingCertificateForCrypt=new LinkedList<KeyMessage>();
		missingCertificatesForObscure=new LinkedList<MessageMessage>();
		missingKeyForCrypt=new LinkedList<MessageMessage>();
		missingKeyForDecrypt=new LinkedList<MessageMessage>();
	}
	
	/**
	 * Overrides Run
	 * Takes the first Message in the ReceiverManagement, (waits if none), handles it and repeats
	 */
	public void run (){
		while (true){
			msg = ReceiveManagement.getInstance().getMessage();	
				handleMessage();
		}
	}
	
	public void addMissingCertificateMessageForCrypt (KeyMessage msg){
		missingCertificateForCrypt.add(msg);
	}
	
	public void addMissingKeyMessageForCrypt (MessageMessage msg){
		missingKeyForCrypt.add(msg);
	}
	
	public void addMissingCertificateForAuth(SenderMessage msg){
		missingCertificateForAuth.add(msg);	
	}

	public void addMissingCertificatesForObscure(MessageMessage msg){
		missingCertificatesForObscure.add(msg);
	}
	
	public void addMissingKeyMessageForDecrypt(MessageMessage msg){
		missingKeyForDecrypt.add(msg);	
	}
	
	/**
	 * Switches a Message to the responsible Processing Method
	 * TODO find out a more elegant switching Method than instanceof 
	 * => for the time beeing Switch Statement accepts only int,byte,short,... 
	 * (but that is also a way to switch, of course much more attached to the specific code)
	 * The Best Solution would be a GOF Visitor Pattern, however this leads to 
	 * a complete refactoring.
	 * 
	 */
	private void handleMessage (){
		if (msg instanceof ChannelMessage){
				handleChannelMessage((ChannelMessage)msg);
		}
		if(msg instanceof GetCertificateMessage){
			handleGetCertificateMessage((GetCertificateMessage)msg);
		}
		if (msg instanceof CertificateMessage){
				handleCertificateMessage((CertificateMessage)msg);
		}

		if (msg instanceof GetKeyMessage){
				handleGetKeyMessage((GetKeyMessage)msg);
		}
		if (msg instanceof HelloMessage){
				handleHelloMessage((HelloMessage)msg);
		}
		if (msg instanceof JoinMessage){
				handleJoinMessage((JoinMessage)msg);
		}
		if (msg instanceof KeyMessage){
				handleKeyMessage((KeyMessage)msg);
		}
		if (msg instanceof LeaveMessage){
				handleLeaveMessage((LeaveMessage)msg);
		}
		if (msg instanceof MessageMessage){
				handleMessageMessage((MessageMessage)msg);
		}
		if (msg instanceof NackMessage){
				handleNackMessage((NackMessage)msg);
		}
		if (msg instanceof ObscureMessage){
				handleObscureMessage((ObscureMessage)msg);
		}				
		if (msg instanceof RoutingMessage){
				handleRoutingMessage((RoutingMessage)msg);
		}								
	}
	
	
	/**
	 * Save the last CertificateMessage and sends the Message with known Certificate
	 * @param msg
	 */
	private void handleCertificateMessage(CertificateMessage msg) {
		try {
			User usr=UserManagement.getInstance().getUser(msg.getCertificateUser());
			
			File certfile=new File(NachrichtSettings.CERTIFICATE_DIR+msg.getCertificateUser()+".pem");
			if (usr != null && usr.getCertificateloc().compareTo("")==0
					&& isInsideDirectory(new File(NachrichtSettings.CERTIFICATE_DIR), certfile)){
				BufferedOutputStream bof= new BufferedOutputStream(new FileOutputStream(certfile));
				usr.setCertificateloc(NachrichtSettings.CERTIFICATE_DIR+msg.getCertificateUser()+".pem");
				String begin="-----BEGIN CERTIFICATE-----\n";
				String end="\n-----END CERTIFICATE-----";
				String strdata = new String(msg.getCertificate());
				String result = begin+strdata+end;
				System.out.println(result);
				bof.write(result.getBytes());
				bof.flush();
				bof.close();
			}	
		} catch (FileNotFoundException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}
		
				
		Iterator it1=missingCertificateForAuth.iterator();
		while(it1.hasNext()){
			SenderMessage tmpmsg1=(SenderMessage)it1.next();
			if (msg.getCertificateUser().compareTo(tmpmsg1.getSender())==0){
				ReceiveManagement.getInstance().getList().add((Message)tmpmsg1);
				it1.remove();
			}
		}

		
		Iterator it2=missingCertificateForCrypt.iterator();
		while(it2.hasNext()){
			KeyMessage tmpmsg2=(KeyMessage)it2.next();
			if (msg.getCertificateUser().compareTo(tmpmsg2.getReceiver())==0){
				try {
					Secure.getInstance().setKeyMessage(tmpmsg2);
					SendManagement.getInstance().addUnpreparedMessage(tmpmsg2);
					it2.remove();
				} catch (NoCertificateAvaibleException e) {
					System.out.println("ein Zertifkat kam an wurde gespeichert und es ist wieder nicht da?");
				}
			}
		}
		
	
		Iterator it3=missingCertificatesForObscure.iterator();
		while(it3.hasNext()){
			MessageMessage tmpmsg3=(MessageMessage)it3.next();
			boolean certsready=true;
			Iterator itrec=tmpmsg3.getReceiver().iterator();
			while (itrec.hasNext()){
				String recid=(String)itrec.next();
				if (UserManagement.getInstance().getUser(recid).getCertificateloc().length()==0){
					certsready=false;
				}
			}
			if (certsready){
				SendManagement.getInstance().addUnpreparedMessage(tmpmsg3);
				it3.remove();
			}
		}
		
		String myuserid=UserManagement.getInstance().getActiveUser().getId(); 
		if (msg.getReceiver().compareTo(myuserid)!=0){
			SendManagement.getInstance().addUnpreparedMessage(msg);
		}
		
	}
	


	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base=dir.getCanonicalPath();
		if (!base.endsWith(File.separator)){
			base=base+File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Send Messages to the ChannelManagement
	 * @param msg Message to be processed	
	 */
	private void handleChannelMessage(ChannelMessage msg) {
		boolean authed=true;
		try {
			if (msg.getSignature()!=null){
				msg.setAuth(Secure.getInstance().authentificate(msg));
			}
		} catch (NoCertificateAvaibleException e) {
			missingCertificateForAuth.add(msg);
			String myuserid=UserManagement.getInstance().getActiveUser().getId();
			GetCertificateMessage gcmsg=new GetCertificateMessage(myuserid,msg.getSender());
			SendManagement.getInstance().addUnpreparedMessage(gcmsg);
			authed=false;
		}
		if (authed){
			ChannelManagement.getInstance().handleMessage(msg);
				SendManagement.getInstance().addPreparedMessage(msg);
		}
	}


	/**
	 * Sends a CertificateMessage if the User certificate is known, otherwise forwards the request
	 * @param msg Message to be processed
	 */
	private void handleGetCertificateMessage(GetCertificateMessage msg)  {
		User user = UserManagement.getInstance().getUser(msg.getReceiver());
		if (user != null && user.getCertificateloc().compareTo("")!=0){
			BufferedInputStream bis;
			try {
				bis = new BufferedInputStream(new FileInputStream(user.getCertificateloc()));
				byte[] cert = new byte[bis.available()];
				bis.read(cert);
				bis.close();
				//"Absender" und "Empfänger" vertauscht da es der Zertifikate Absender sein soll 
				String sender = UserManagement.getInstance().getActiveUser().getId();
				String receiver = msg.getSender();
				String certuser=user.getId();
				CertificateMessage certmsg = new CertificateMessage(sender,receiver, certuser);
				File pem = new File(user.getCertificateloc());

				certmsg.readPEM(pem);
				SendManagement.getInstance().addUnpreparedMessage(certmsg);
			} catch (IOException e) {
				// Dann nicht
			}					
		}
		else{
				SendManagement.getInstance().addUnpreparedMessage(msg);
		}
	}
	
	
	
	/** Sends the Key of a Channel to the requesting member, otherwise forwards the request
	 * 
	 * @param msg Message to be processed
	 */
	private void handleGetKeyMessage(GetKeyMessage msg)   {
		boolean authed=true;
		try {
			if (msg.getSignature()!=null){
				msg.setAuth(Secure.getInstance().authentificate(msg));
			}
		} catch (NoCertificateAvaibleException e) {
			missingCertificateForAuth.add(msg);
			String myuserid=UserManagement.getInstance().getActiveUser().getId();
			GetCertificateMessage gcmsg=new GetCertificateMessage(myuserid,msg.getSender());
			SendManagement.getInstance().addUnpreparedMessage(gcmsg);
			authed=false;
		}
		
		if (authed && msg.isAuth()){
			
			String chanid = msg.getChannelid();
			ClosedChannel chan = (ClosedChannel) ChannelManagement.getInstance().getChannelById(chanid);
			if (chan!=null){
				if(chan.getKey()!=null){
					String requester = msg.getSender();
					if (chan.getNameList().contains(requester)){
						String sender = UserManagement.getInstance().getActiveUser().getId();
						String receiver = msg.getSender();
						String channelid = msg.getChannelid();
						String channelname = msg.getChannelname();
						System.out.println("Key for "+channelname+" goes to "+receiver);
						KeyMessage keymsg = new KeyMessage(sender,receiver,channelname,channelid, NachrichtSettings.CIPHER_ALGORITHM); 
						try {
							Secure.getInstance().setKeyMessage(keymsg);
							SendManagement.getInstance().addUnpreparedMessage(keymsg);
						} catch (NoCertificateAvaibleException e) {
							missingCertificateForCrypt.add(keymsg);
							GetCertificateMessage certmsg= new GetCertificateMessage(sender,receiver);
							SendManagement.getInstance().addUnpreparedMessage(certmsg);
						}			
					}
					else{
						String myuserid=UserManagement.getInstance().getActiveUser().getId();
						if (msg.getReceiver().compareTo(myuserid)!=0){
							SendManagement.getInstance().addUnpreparedMessage(msg);
						}
					}
				}
				else{
						SendManagement.getInstance().addUnpreparedMessage(msg);
				}
			}
			else{
					SendManagement.getInstance().addUnpreparedMessage(msg);
			}
		}
	}
	
	

	/** Passes the HelloMessage to the Routingtable
	 * 
	 * @param msg Message to be processed
	 */
	private void handleHelloMessage(HelloMessage msg)  {
		Routingtable.getInstance().handleHelloMessage(msg);
	}

	
	
	/** Passes a JoinMessage to the ChannelManagement and forwards it
	 * 
	 * @param msg Message to be processed
	 */
	private void handleJoinMessage(JoinMessage msg)   {
		ChannelManagement.getInstance().handleMessage(msg);
		SendManagement.getInstance().addPreparedMessage(msg);
	}

	

	/** Saves the Key of the KeyMessage if it is for this user and processes the waiting Messages,
	 * otherwise forwards it
	 * 
	 * @param msg Message to be processed
	 */
	private void handleKeyMessage(KeyMessage msg)   {
		boolean authed=true;
		try {
			if (msg.getSignature()!=null){
				msg.setAuth(Secure.getInstance().authentificate(msg));
			}
		} catch (NoCertificateAvaibleException e) {
			missingCertificateForAuth.add(msg);
			String myuserid=UserManagement.getInstance().getActiveUser().getId();
			GetCertificateMessage gcmsg=new GetCertificateMessage(myuserid,msg.getSender());
			SendManagement.getInstance().addUnpreparedMessage(gcmsg);
			authed=false;
		}
		
		if (authed && msg.isAuth()){
			String myuserid=UserManagement.getInstance().getActiveUser().getId();
			
			if (msg.getReceiver().compareTo(myuserid)==0){
						
				Secure.getInstance().saveKey(msg);
				Iterator it1=missingKeyForDecrypt.iterator();
				while(it1.hasNext()){
					MessageMessage msgmsg1=(MessageMessage)it1.next();
					if (msgmsg1.getChannelid().compareTo(msg.getChannelid())==0){
						handleMessageMessage(msgmsg1);
						it1.remove();
					}
				}
				Iterator it2=missingKeyForCrypt.iterator();
				while(it2.hasNext()){
					MessageMessage msgmsg2=(MessageMessage)it2.next();
					if (msgmsg2.getChannelid().compareTo(msg.getChannelid())==0){
						SendManagement.getInstance().addUnpreparedMessage(msgmsg2);
						it2.remove();
					}
				}
			}
			else{
					SendManagement.getInstance().addUnpreparedMessage(msg);
			}
		}
	}


	
	/** Passes a LeaveMessage to the ChannelManagement and forwards it
	 * 
	 * @param msg Message to be processed
	 */
	private void handleLeaveMessage(LeaveMessage msg)  {
		ChannelManagement.getInstance().handleMessage(msg);
		SendManagement.getInstance().addPreparedMessage(msg);
	}
	

	/**
	 * Forwards the MessageMessage if User is not a reciever or sends it to ChannelWorker
	 * @param msg Message to be processed
	 */
	// TODO must use address flag at paket
	private void handleMessageMessage(MessageMessage msg)   {
		
		boolean authed=true;
		try {
			if (msg.getSignature()!=null){
				msg.setAuth(Secure.getInstance().authentificate(msg));
			}
		} catch (NoCertificateAvaibleException e) {
			missingCertificateForAuth.add(msg);
			String myuserid=UserManagement.getInstance().getActiveUser().getId();
			GetCertificateMessage gcmsg=new GetCertificateMessage(myuserid,msg.getSender());
			SendManagement.getInstance().addUnpreparedMessage(gcmsg);
			authed=false;
		}
				
		if (authed){			
			if (msg.getFlood()){
				ChannelManagement.getInstance().handleMessage(msg);
				SendManagement.getInstance().addPreparedMessage(msg);
			}else{
				String myuserid = UserManagement.getInstance().getActiveUser().getId();
				System.out.println("Empfange MessageMessage mit weiteren den empf\u00e4ngern:"+msg.getReceiver());
				boolean handle=false;
				if (msg.getReceiver().size()>1 || msg.getReceiver().get(0).compareTo(myuserid)!=0){
				
					Iterator it = msg.getReceiver().iterator(); 
					while(it.hasNext()){
					  String rec=(String)it.next();
					  if (rec.compareTo(myuserid)==0){
					    handle=true;
					    it.remove();
					    break;
					  }
					}
					
					SendManagement.getInstance().addUnpreparedMessage(msg);	

				}
				else{
					handle=true;
				}
				if (handle){
					if (msg.getIv()!= null){
						try {
							Secure.getInstance().deCipherClosed(msg);
							StringWriter bw=new StringWriter ();
							msg.getXML(bw);
							String result=bw.toString();
							System.out.println(result);
							
						} catch (Exception e) {
							if (e instanceof NoKeyAvaibleException){
								Channel c=ChannelManagement.getInstance().getChannelById(msg.getChannelid());
								User myuser=UserManagement.getInstance().getActiveUser();
								if (c instanceof ClosedChannel && c.contains(myuser)){
									GetKeyMessage gkmsg=new GetKeyMessage(myuserid,msg.getSender(),c.getName(),c.getId());
									SendManagement.getInstance().addUnpreparedMessage(gkmsg);
									msg.addReceiver(myuserid);
									missingKeyForDecrypt.add(msg);
									// shown once the key has arrived and the text is decrypted
									return;
								}
								
							}
						}
					
					}
					ChannelManagement.getInstance().handleMessage(msg);
				}
			}		
		}

	}

	
	
	/** If the message is not intended for the user, then it just will be forwarded.
	 * If the user is the recipient of the message, then the nacked message is passed to the PeriodicSavedMessageSender.
	 * 
	 * @param msg Message to be processed
	 */
	private void handleNackMessage(NackMessage msg)    {
		String myuserid=UserManagement.getInstance().getActiveUser().getId();
		if (myuserid.compareTo(msg.getTargetReceiver())==0){
			PeriodicSavedMessageSender.getInstance().addNackedMessage(msg.getMessage());
		}else{
				SendManagement.getInstance().addUnpreparedMessage(msg);
		}
	}

	
	/** Forwards the ObscureMessage if it is not for this user, otherwise deobscures it and
	 * sends on the contained message.
	 * @param msg Message to be processed
	 */
	private void handleObscureMessage(ObscureMessage msg)  {
		String myuserid=UserManagement.getInstance().getActiveUser().getId();
		if (msg.getReceiver().compareTo(myuserid)==0){
			Message newmsg;
			if ((newmsg=Secure.getInstance().deobscure(msg))!= null){
				newmsg.setCurrentTime(msg.getLastTime());
				newmsg.setId(Message.getMessageid());
				if (newmsg instanceof ObscureMessage){
					newmsg.setFlood(false);
				SendManagement.getInstance().addUnpreparedMessage(newmsg);
				}
				if (newmsg instanceof MessageMessage){
					newmsg.setFlood(true);
					((MessageMessage) newmsg).setSender(myuserid);
					SendManagement.getInstance().addPreparedMessage(newmsg);
				}
			}else{
				System.out.println("Obscure Erhalten und verworfen");
			}
		}else{
			SendManagement.getInstance().addUnpreparedMessage(msg);
		}
	}

		
	/** Passes the RoutingMessage to the Routingtable
	 * 
	 * @param msg Message to be processed
	 */
	private void handleRoutingMessage(RoutingMessage msg)   {
		Routingtable.getInstance().handleRoutingMessage(msg);
	}
	

}
