/*
 * Sends Messages as UDP datagrams through the socket owned by the UDPReceive that the Routingtable
 * returns. The run loop keeps taking prepared messages from SendManagement and picks receivers by
 * message type: hello messages, routing updates, flooded messages and messages with a single next
 * receiver. In infrastructure mode, receivers come from the Peerlist links and their ports.
 * Otherwise hellos go to the broadcast address and the other messages go to neighbours on port
 * 8888. sendDatagramm serializes each message, hands oversized ones to TimeoutSender and sends the
 * rest through send.
 */
package ZenveVo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import nachricht.Destination;
import nachricht.HelloMessage;
import nachricht.Message;
import nachricht.ReceiverInterface;
import nachricht.RoutingMessage;
import nachricht.SendManagement;
import nachricht.TimeoutSender;

import routing.Link;
import routing.Peerlist;
import routing.Routingtable;

public class UDPSend implements Runnable{
	
	//-----------------------------------------------------------
	
	private UDP udp;
	/**
	 * Destination for hello messages outside infrastructure mode; it defaults to the limited
	 * broadcast address.
	 */
	private String broadcast;
	
	//-------------------------------------------------------------
	
	public UDPSend(){
		this.broadcast = "255.255.255.255";
	}
	
	public UDPSend(UDP udp){
		this.udp = udp;
		this.broadcast = "255.255.255.255";
	}
	
	//--setter-methoden-------------------------------------------
	
	public void setUDP(UDP udp){
		this.udp = udp;
	}
	public UDP getUDP(){
		return udp;
	}
	public void setBroadcast(String broadcast){
		this.broadcast=broadcast;
	}
	public String getBroadcast(){
		return broadcast;
	}
	//-------------------------------------------------------------
	
	// wandelt die Nachricht in Bytes um und verschickt sie, zu grosse Nachrichten
	// werden an den TimeoutSender gemeldet
	public synchronized void sendDatagramm(Message msg, String ip, int port)
	{
		// Each call replaces udp with the new destination, which send then reads. The method is
		// synchronized, so another sendDatagramm call on this object cannot change udp between
		// these steps.
		udp = new UDP(ip, port);
		byte[] buf = UDP.parseMessageToByteArray(msg);	
			// The size is checked on the UTF-8 bytes. With the 63000 default, a 64000-byte message
			// goes to TimeoutSender and is not sent here.
			if(buf.length > UDP.MAX_MESSAGE_SIZE){
				TimeoutSender.getInstance().handleTooBigMessageSize(msg);
			}
		else{
			send(buf, buf.length);
		}	
	}
	
	// pckettiert die Daten und schickt sie an den Empfaenger
	public void send( byte[] buf, int laenge ){
		try {
			// The slash from InetAddress.toString() is stripped so that getByName gets a plain
			// address; any error is only printed.
			DatagramPacket packet= new DatagramPacket(buf, laenge, InetAddress.getByName(udp.getIP().replace("/", "")), udp.getPort());
			DatagramSocket socket = Routingtable.getInstance().getUDPReceive().getSocket();
			// Without an open receive socket, the packet is dropped silently.
			if(socket != null){
				socket.send(packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// Thread starten
	public void run(){
		
		System.out.println("UDPSend | Thread started");
		
		while(true){
			
			boolean isInfrastructureModeActive = Peerlist.getInstance().getInfrastructureMode();   // abfrage im infrastruktur modus?
			
				if(isInfrastructureModeActive == true){
				
						// A null result means nothing is ready, and the loop polls again at once.
						Message msg = SendManagement.getInstance().getPreparedMessage();
				
							if(msg != null){		
								
								//-----INFRASTRUKTUR-MODE!------------------------------------------------------------------------------
							
								if(msg instanceof HelloMessage){

									// Schicken an alle Peers
									Vector<Link> receiverLinkList = Peerlist.getInstance().getLink();
									Iterator it = receiverLinkList.iterator();
									while(it.hasNext()){
										Link link = (Link)it.next();
										
										sendDatagramm(msg, link.getIp(), link.getPort());
									}
								}
								// Routinginformationen 
								else if(msg instanceof RoutingMessage){
								
									HashMap<String, Link> receiverLinkList = Routingtable.getInstance().getNearUser();
									Iterator it = receiverLinkList.entrySet().iterator();
									// Information aus Routingtable filtern
									LinkedList<Destination> dests = ((RoutingMessage)msg).getDestinationlist();
									while(it.hasNext()){
										Map.Entry<String,Link> entry = (Map.Entry<String,Link>)it.next();
										Link link = entry.getValue();
										
										// filtern der Daten
										LinkedList<Destination> destspec = new LinkedList<Destination>();
										for(Destination d :dests){
											if(d.getNextlink()!=link){
												destspec.add(d);
											}
										}
										((RoutingMessage) msg).setDestinationlist(destspec);
										
										sendDatagramm(msg, link.getIp(), link.getPort());
									}
								}
								else{
									
									System.out.println("UDPSend | sending...");
									System.out.println(msg);
									
									// Schicken an alle Peers wegen Floooding aktiv
									if(msg.getFlood() == true){
								
										Vector<Link> receiverLinkList = Peerlist.getInstance().getLink();
										Iterator it = receiverLinkList.iterator();
										while (it.hasNext()) {
											Link link = (Link) it.next();
											
											sendDatagramm(msg, link.getIp(), link.getPort());
										}
									}
									else{
							
										// Schicken an naechsten Empfaenger
										if(msg instanceof ReceiverInterface){
																										
											// Messages that are not flooded go only to their next
											// receiver; messages without ReceiverInterface are not
											// sent at all.
											Link link = msg.getNextReceiver();
											
											sendDatagramm(msg, link.getIp(), link.getPort());
										}							
									}
								}
							}	
					}
					// Broadcast mode
					else{
						Message msg = SendManagement.getInstance().getPreparedMessage();
						if(msg != null){		
						
							if(msg instanceof HelloMessage){
								
								// In broadcast mode, hellos go to the broadcast address. Every
								// other receiver is addressed on the fixed port 8888, except
								// single next receivers, which keep their link port.
								sendDatagramm(msg, getBroadcast(), 8888);
							}
							else if(msg instanceof RoutingMessage){
								
								HashMap<String, Link> receiverLinkList = Routingtable.getInstance().getNearUser();
								
								Iterator it = receiverLinkList.entrySet().iterator();
							
								// Information aus Routingtable filtern
								LinkedList<Destination> dests = ((RoutingMessage)msg).getDestinationlist();
								
								while(it.hasNext()){
									Map.Entry<String,Link> entry = (Map.Entry<String,Link>)it.next();
									Link link = entry.getValue();
									
									// filtern der Daten
									LinkedList<Destination> destspec = new LinkedList<Destination>();
									for(Destination d :dests){
										if(d.getNextlink()!=link){
											destspec.add(d);
										}
									}
									((RoutingMessage) msg).setDestinationlist(destspec);
									
									// alle Nachbarn
									sendDatagramm(msg, link.getIp(), 8888);
								}
							}
							else{	
									System.out.println("UDPSend | sending...");
									System.out.println(msg);
								if(msg.getFlood() == true){
									        
									   // Flooding here reaches only the routing-table neighbours,
									   // not the whole Peerlist.
									   HashMap<String, Link> links = Routingtable.getInstance().getNearUser();
									   		Iterator itlinks = links.entrySet().iterator();
									   		while(itlinks.hasNext()){
									   		Map.Entry<String, Link> entry =(Map.Entry<String,Link>)itlinks.next();
									   		Link tmp = entry.getValue();
									   		//alle Nachbarn schicken
									   		sendDatagramm(msg, tmp.getIp(),8888);
									   		}
								}
								else{
							
									if(msg instanceof ReceiverInterface){
																					
										Link link = msg.getNextReceiver();								
										sendDatagramm(msg, link.getIp(), link.getPort());
									}							
								}
							}
						}
					}					
			}
	}
}
