/*
 * Queues incoming messages for processing and filters out the ones that need no handling.
 * addMessage lowers the ttl and stamps the time, then skips messages the active user sent, except
 * its own messages in anonymous channels. Acks go to TimeoutSender, and repeats are dropped by an
 * "id sender" key. Other messages go in at the head of a list that getMessage drains from the
 * tail, blocking while it is empty, so order is first in, first out. The worker built in the
 * constructor runs on its own thread, which connect starts.
 */
package nachricht;

import java.util.Iterator;
import java.util.LinkedList;

import verwaltung.AnonymousChannel;
import verwaltung.ChannelManagement;
import verwaltung.UserManagement;

public class ReceiveManagement {
	/**
	 * Shared instance, created on the first getInstance call; setInstance replaces it.
	 */
	private static ReceiveManagement instance =null; 
	private LinkedList<Message> receivedmessagelist = new LinkedList<Message>();
	/**
	 * Keys of the form "id sender", newest first, capped at 500 entries by addMessageId.
	 */
	private LinkedList<String> alreadyReceivedMessage = new LinkedList<String>();
	private MessageWorker worker;
	private Thread threadworker;
	
	public ReceiveManagement(){
		worker = new MessageWorker();
		threadworker = new Thread(worker);
	}
	/**
	 * A Thread can be started only once, so a second call throws IllegalThreadStateException.
	 */
	public void connect(){
		threadworker.start();
	}
	public MessageWorker getWorker(){
		return worker;
	}
	public static ReceiveManagement getInstance(){
		if(instance == null)
			instance = new ReceiveManagement();
		return instance;
	}
	public void setInstance(ReceiveManagement newinstance){
		instance=newinstance;
	}
	/**
	 * Linear scan for the same key that addMessageId stores; for example, id "42" from sender
	 * "bob" gives the key "42 bob".
	 */
	public boolean containsMessageid(SenderMessage msg){
		synchronized(alreadyReceivedMessage){
			Iterator it = alreadyReceivedMessage.iterator();
			while(it.hasNext()){
				String tmp = (String) it.next();
				if(tmp.compareTo(((Message) msg).getId()+" "+msg.getSender())==0){
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Returns true when the key was new and is now recorded, and false for a repeat.
	 */
	public boolean addMessageId(SenderMessage receivedmsg){
		if(!this.containsMessageid(receivedmsg)){
			synchronized(alreadyReceivedMessage){
				alreadyReceivedMessage.addFirst(((Message) receivedmsg).getId()+" "+receivedmsg.getSender());
				// When a 501st key arrives, the oldest at the tail is dropped, so a repeat older
				// than 500 newer keys is accepted again.
				if(alreadyReceivedMessage.size()>500){
					alreadyReceivedMessage.removeLast();
				}
			}
			return true;
		}
		return false;
	}
	public void addMessage(Message receivedmsg){
		// Every received message loses one ttl step here, including ones later dropped; for
		// example, ttl 3 becomes 2.
		receivedmsg.setTtl(receivedmsg.getTtl()-1);
		receivedmsg.setCurrentTime();
		String myuserid = UserManagement.getInstance().getActiveUser().getId();
		// Flooded MessageMessages are handed on before the own-message check, so this happens for
		// the user's own ones too.
		if(receivedmsg instanceof MessageMessage && receivedmsg.getFlood()){
			PeriodicSavedMessageSender.getInstance().addShowedAnonymousMessage((MessageMessage) receivedmsg);
		}
		boolean mymsg=false;
		if(receivedmsg instanceof SenderMessage&&!(receivedmsg instanceof AckMessage)){
			if(((SenderMessage) receivedmsg).getSender().compareTo(myuserid)==0){
				mymsg=true;
				if(receivedmsg instanceof MessageMessage){
					MessageMessage ccmsg = (MessageMessage) receivedmsg;
					if(ChannelManagement.getInstance().getChannelById(ccmsg.getChannelid()) instanceof AnonymousChannel){
						mymsg=false;
					}
				}
			}
		}
		if(!mymsg){
			//TODO Alle debugge-statements raus!
			if(!(receivedmsg instanceof HelloMessage || receivedmsg instanceof RoutingMessage)){
				System.out.println("Ich Empfange:");
				System.out.println(receivedmsg);
			}
			// Acks skip the repeat filter and are stored under TimeoutSender's ack map lock.
			if(receivedmsg instanceof AckMessage){
				synchronized(TimeoutSender.getInstance().getAcks()){
					TimeoutSender.getInstance().addAck((AckMessage) receivedmsg);
				}
			}else{
				boolean notreceived=true;
				// HelloMessages and messages that carry no sender are queued without the repeat
				// check.
				if(receivedmsg instanceof SenderMessage && !(receivedmsg instanceof HelloMessage)){
					notreceived = this.addMessageId((SenderMessage) receivedmsg);
				}
				if(notreceived){
					synchronized(receivedmessagelist){
						// addFirst here and removeLast in getMessage make the list first in, first
						// out; notify wakes one waiting reader.
						receivedmessagelist.addFirst(receivedmsg);
						receivedmessagelist.notify();
					}
				}
			}
		}
	}
	public boolean contains(Message msg){
		return receivedmessagelist.contains(msg);
	}
	public LinkedList<Message> getList(){
		return receivedmessagelist;
	}
	public int size(){
		return receivedmessagelist.size();
	}
	public Message getMessage(){
		synchronized(receivedmessagelist){
			while(receivedmessagelist.isEmpty()){
				try {
					receivedmessagelist.wait();
				} catch (InterruptedException e) {
				}
			}
			return receivedmessagelist.removeLast();
		}
	}
	public boolean isEmpty() {
		return receivedmessagelist.isEmpty();
	}
	
	
}
