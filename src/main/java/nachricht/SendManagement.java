/*
 * Holds two first-in-first-out queues: messages waiting to be prepared, and prepared messages
 * waiting to be sent. Producers add at the head and notify, and the get methods block and take
 * from the tail. The constructor builds five worker threads, which connect starts.
 * getPreparedMessage ages each message by the whole seconds since its last time stamp. It drops
 * expired messages, answering those that take a NACK, and registers non-flooded messages that
 * expect an ack with TimeoutSender.
 */
package nachricht;

import java.util.Iterator;
import java.util.LinkedList;

import verwaltung.UserManagement;

public class SendManagement {
	private static SendManagement instance = null;
	private LinkedList<Thread> threads;
	private LinkedList<Message> preparedlist = new LinkedList<Message>();
	private LinkedList<Message> unpreparedlist = new LinkedList<Message>();;

	/**
	 * Threads are only created here; nothing runs until connect.
	 */
	public SendManagement() {
		threads = new LinkedList<Thread>();
		threads.add(new Thread(new PeriodicHelloSender()));
		threads.add(new Thread(new PeriodicRoutingSender()));
		threads.add(new Thread(PeriodicSavedMessageSender.getInstance()));
		threads.add(new Thread(MessagePreparer.getInstance()));
		threads.add(new Thread(TimeoutSender.getInstance()));
	}
	
	public void connect(){
		Iterator it = threads.iterator();
		while(it.hasNext()){
			Thread tmp = (Thread) it.next();
			tmp.start();
		}
	}
	
	public void setInstance(SendManagement newinstance){
		instance=newinstance;
	}
	public LinkedList<Message> getPreparedList(){
		return preparedlist;
	}
	public LinkedList<Message> getUnpreparedList(){
		return unpreparedlist;
	}
	public static SendManagement getInstance(){
		if(instance == null)
			instance= new SendManagement();
		return instance;
	}
	public boolean containsPrepared(Message msg){
		return preparedlist.contains(msg);
	}
	public boolean containsUnprepared(Message msg){
		return unpreparedlist.contains(msg);
	}
	/**
	 * Returns null when interrupted while waiting, so callers must handle null.
	 */
	public Message getUnpreparedMessage(){
		synchronized(unpreparedlist){
			while(unpreparedlist.isEmpty()){
				try {
					unpreparedlist.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			return unpreparedlist.removeLast();
		}
	}
	public void addUnpreparedMessage(Message sendmsg){
		synchronized(unpreparedlist){
			unpreparedlist.addFirst(sendmsg);
			unpreparedlist.notify();
		}
	}
	public boolean isUnpreparedEmpty(){
		return unpreparedlist.isEmpty();
	}
	/**
	 * Returns null for an expired message; otherwise it returns the oldest prepared message.
	 */
	public Message getPreparedMessage(){
		Message tmpmsg;
		synchronized(preparedlist){
			while(preparedlist.isEmpty()){
				try {
					preparedlist.wait();
				} catch (InterruptedException e) {
				}
			}
			tmpmsg = preparedlist.removeLast();
			// Example: stamped 2500 ms ago gives 2, so delay grows by 2 and ttl falls by 2. The
			// leftover 500 ms is not carried over, because setCurrentTime restamps. A ttl of 2
			// becomes 0, which counts as expired.
			int delay = (int) (System.currentTimeMillis()-tmpmsg.getLastTime());
			tmpmsg.setDelay(tmpmsg.getDelay()+delay/1000);
			tmpmsg.setTtl(tmpmsg.getTtl()-(delay/1000));
			tmpmsg.setCurrentTime();
		}
		// Nacks and the registration with TimeoutSender happen outside the queue's lock, since
		// PeriodicSavedMessageSender and TimeoutSender hold their own lists while they queue here.
		// Expired messages are never returned. A message that takes a NACK goes to the saved
		// sender if we sent it. Otherwise a NACK from us is queued.
		if(tmpmsg.getTtl()<=0){
			if(tmpmsg instanceof NackInterface){
				String sender = UserManagement.getInstance().getActiveUser().getId();
				if(((SenderMessage)tmpmsg).getSender().compareTo(sender)==0){
					PeriodicSavedMessageSender.getInstance().addNackedMessage((NackInterface)tmpmsg);
				}else{
					tmpmsg.setTtl(1);
					NackMessage nackmsg = new NackMessage(sender,(NackInterface)tmpmsg);
					addUnpreparedMessage(nackmsg);
				}	
			}
			return null;
		}
		// Registration happens on every send, so a message that TimeoutSender requeues is
		// registered again when it comes out here.
		if(tmpmsg instanceof AckInterface && !tmpmsg.getFlood()) {
			synchronized(TimeoutSender.getInstance().getMessages()){
				TimeoutSender.getInstance().addMessage((AckInterface) tmpmsg);
			}
		}
		return tmpmsg;
	}
	public void addPreparedMessage(Message sendmsg){
		synchronized(preparedlist){
			preparedlist.addFirst(sendmsg);
			preparedlist.notify();
		}
	}
	
	public boolean isPreparedEmpty(){
		return preparedlist.isEmpty();
	}
		

}
