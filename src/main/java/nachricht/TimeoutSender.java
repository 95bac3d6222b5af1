/*
 * Resends messages that expect an acknowledgement until a matching ack arrives. SendManagement
 * registers each such message through addMessage, and ReceiveManagement stores incoming acks by
 * message id through addAck. run wakes every PERIOD ms and calls testForAcks. That method drops
 * each pending message that has an ack with the same id, ip, port and sender. It requeues
 * unmatched ones whose stamp is at least TIMER ms old into SendManagement's prepared queue, then
 * discards all stored acks. testForAcks locks acks before msg, so any code that holds both must
 * take them in that order.
 */
package nachricht;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import verwaltung.GuiManagement;

public class TimeoutSender implements Runnable {
	/**
	 * Both values are read once, when the class loads; they are used as milliseconds by sleep and
	 * by the age test in testForAcks.
	 */
	public static long TIMER = NachrichtSettings.getInstance().getTimeout();
	public static long PERIOD = NachrichtSettings.getInstance().getPeriod();
	private LinkedList<AckInterface> msg = new LinkedList<AckInterface>();
	public static TimeoutSender instance;
	/**
	 * Message id mapped to every ack received for it since the last check.
	 */
	private HashMap<String,LinkedList<AckMessage>> acks = new HashMap<String, LinkedList<AckMessage>>();
	
	public static TimeoutSender getInstance(){
		if(instance==null)
			instance = new TimeoutSender();
		return instance;
	}
	
	public void setInstance(TimeoutSender newinstance){
		instance=newinstance;
	}
	
	public void addMessage(AckInterface msg){
		synchronized(this.msg){
			this.msg.add(msg);
		}
	}
	
	public LinkedList<AckInterface> getMessages(){
		return this.msg;
	}
	
	/**
	 * Shows a red notice for anonymous or chat messages, then stops tracking the message so it is
	 * not resent.
	 */
	public void handleTooBigMessageSize(Message msg){
		
		if(msg instanceof ObscureMessage){
			GuiManagement.getInstance().displayAnnouncement("The Anonymousmessage was to big", "#aa0000");
		}else if(msg instanceof MessageMessage){
			MessageMessage tmp = (MessageMessage) msg;
			GuiManagement.getInstance().displayAnnouncement("The message: - "+tmp.getText()+" - was too big", "#aa0000");
		}
		synchronized(this.msg){
			if(this.msg.contains(msg)){
				this.msg.remove(msg);
			}
		}
	}

	
	/**
	 * The list for an id is created on its first ack; later acks, repeats included, are appended.
	 */
	public void addAck(AckMessage ack) {
		synchronized(acks){
			if(acks.containsKey(ack.getId())){
				acks.get(ack.getId()).add(ack);
			}else{
				acks.put(ack.getId(), new LinkedList<AckMessage>());
				acks.get(ack.getId()).add(ack);
			}
		}
	}
	
	public HashMap<String,LinkedList<AckMessage>> getAcks(){
		return acks;
	}
	

	

	/**
	 * Loops forever; an interrupt only cuts one sleep short.
	 */
	public void run() {
		while(true){
			try {
				Thread.sleep(PERIOD);
			} catch (InterruptedException e) {
			}
			testForAcks();
		}
	}
	
	// Removes acknowledged messages; unacknowledged ones are resent once TIMER has passed
	public void testForAcks(){
		synchronized(acks){
			synchronized(msg){
				Iterator it = msg.iterator();
				while(it.hasNext()){
					AckInterface message = (AckInterface) it.next();
					// Each branch below does the same match for its type; pending types outside
					// this chain go straight to the age test.
					if(message instanceof MessageMessage){
						MessageMessage tmp = (MessageMessage) message;
						if(acks.containsKey(tmp.getId())){
							Iterator iterator = acks.get(tmp.getId()).iterator();
							boolean acked = false;
							while(iterator.hasNext()){
								AckMessage a = (AckMessage) iterator.next();
								if(a.getIp().compareTo(message.getIp())==0&&a.getSender().compareTo(tmp.getSender())==0&&a.getPort()==message.getPort()){
									acked = true;
									break;
								}
							}
							if(acked){
								it.remove();
								continue;
							}
						}
					}else if(message instanceof CertificateMessage){
						CertificateMessage tmp = (CertificateMessage) message;
						if(acks.containsKey(tmp.getId())){
							Iterator iterator = acks.get(tmp.getId()).iterator();
							boolean acked = false;
							while(iterator.hasNext()){
								AckMessage a = (AckMessage) iterator.next();
								if(a.getIp().compareTo(message.getIp())==0&&a.getSender().compareTo(tmp.getSender())==0&&a.getPort()==message.getPort()){
									acked = true;
									break;
								}
							}
							if(acked){
								it.remove();
								continue;
							}
						}
					}else if(message instanceof GetCertificateMessage){
						GetCertificateMessage tmp = (GetCertificateMessage) message;
						if(acks.containsKey(tmp.getId())){
							Iterator iterator = acks.get(tmp.getId()).iterator();
							boolean acked = false;
							while(iterator.hasNext()){
								AckMessage a = (AckMessage) iterator.next();
								if(a.getIp().compareTo(message.getIp())==0&&a.getSender().compareTo(tmp.getSender())==0&&a.getPort()==message.getPort()){
									acked = true;
									break;
								}
							}
							if(acked){
								it.remove();
								continue;
							}
						}
					} else if(message instanceof KeyMessage){
						KeyMessage tmp = (KeyMessage) message;
						if(acks.containsKey(tmp.getId())){
							Iterator iterator = acks.get(tmp.getId()).iterator();
							boolean acked = false;
							while(iterator.hasNext()){
								AckMessage a = (AckMessage) iterator.next();
								if(a.getIp().compareTo(message.getIp())==0&&a.getSender().compareTo(tmp.getSender())==0&&a.getPort()==message.getPort()){
									acked = true;
									break;
								}
							}
							if(acked){
								it.remove();
								continue;
							}
						}
					}else if(message instanceof GetKeyMessage){
						GetKeyMessage tmp = (GetKeyMessage) message;
						if(acks.containsKey(tmp.getId())){
							Iterator iterator = acks.get(tmp.getId()).iterator();
							boolean acked = false;
							while(iterator.hasNext()){
								AckMessage a = (AckMessage) iterator.next();
								if(a.getIp().compareTo(message.getIp())==0&&a.getSender().compareTo(tmp.getSender())==0&&a.getPort()==message.getPort()){
									acked = true;
									break;
								}
							}
							if(acked){
								it.remove();
								continue;
							}
						}
					}else if(message instanceof NackMessage){
						NackMessage tmp = (NackMessage) message;
						if(acks.containsKey(tmp.getId())){
							Iterator iterator = acks.get(tmp.getId()).iterator();
							boolean acked = false;
							while(iterator.hasNext()){
								AckMessage a = (AckMessage) iterator.next();
								if(a.getIp().compareTo(message.getIp())==0&&a.getSender().compareTo(tmp.getSender())==0&&a.getPort()==message.getPort()){
									acked = true;
									break;
								}
							}
							if(acked){
								it.remove();
								continue;
							}
						}
					}
					// Example: with TIMER 5000 and a stamp 6000 ms old, the message is requeued.
					// When it leaves the queue again, its ttl is reduced by 6.
					Message tmpmsg = (Message) message;
					int delay = (int) (System.currentTimeMillis()-tmpmsg.getLastTime());
					if(delay >= TIMER) {
						SendManagement.getInstance().addPreparedMessage(tmpmsg);
						it.remove();
					}
				}
				// An ack only counts during the pass after it arrives; one that matched no pending
				// message is discarded here.
				acks.clear();
			}
		}
	}
}
