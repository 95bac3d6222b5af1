/*
 * Receives UDP datagrams in an endless loop, parses each one as an XML Message and puts every
 * parsed message into the ReceiveManagement queue. Before queuing, it answers acknowledgeable
 * messages with an AckMessage and records the sender's address and port on ack, routing and hello
 * messages. Which port is recorded depends on whether the Peerlist is in infrastructure mode.
 * initSocket must be called before the thread runs, and UDPSend sends through this same socket via
 * getSocket.
 */
package ZenveVo;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import nachricht.AckInterface;
import nachricht.AckMessage;
import nachricht.HelloMessage;
import nachricht.Message;
import nachricht.ReceiveManagement;
import nachricht.RoutingMessage;
import nachricht.SenderMessage;

import routing.Peerlist;

public class UDPReceive implements Runnable{
	/**
	 * Default listening port; the code for the mode without infrastructure also assumes that peers
	 * listen on 8888.
	 */
	private int port = 8888;
	/**
	 * Holds the bytes of the most recently received datagram and is replaced on every receive.
	 */
	private byte buf[];
	private DatagramSocket socket;

	public void setPort(int port)
	{
		this.port=port;
	}
	
	public int getPort()
	{
		return port;
	}
	
	public DatagramSocket getSocket()
	{
		return socket;
	}
	
	public void initSocket( )
	{
		try {
			this.socket= new DatagramSocket(port);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	// gibt ein byte array mit Informationen welches gerade 
	// empfangen wurde zurueck
	public byte[] getReceivedBytes()
	{
		return buf;
	}
	// Thread starten
	public void run( ){
		System.out.println("UDPReceive | Thread started");
		while(true){
			receive();
		}
	}
	
	public synchronized void receive()
	{
		
		// The buffer holds MAX_MESSAGE_SIZE bytes; DatagramSocket cuts a longer datagram down to
		// that length.
		DatagramPacket packet = new DatagramPacket(new byte[UDP.MAX_MESSAGE_SIZE], UDP.MAX_MESSAGE_SIZE);
		try{
			// Any receive error is swallowed. The packet then has no address, and the call ends
			// without doing anything.
			socket.receive(packet);
		}catch(Exception e){}
		if(packet.getAddress() != null){
			// Copies only the received length into buf, going through a String in the platform
			// default charset.
			buf=new String(packet.getData(),0,packet.getLength()).getBytes();
			
			Message msg = Message.parseXML(new ByteArrayInputStream(buf));
			
			if(msg != null){
				
				boolean isInfrastructureModeActive = Peerlist.getInstance().getInfrastructureMode();        // abfrage im infrastruktur modus?
				
				// In infrastructure mode, replies and recorded ports use the packet's source port.
				// In the other mode they use the fixed port 8888, except for AckMessages, which
				// keep the source port.
				if(isInfrastructureModeActive == true){
					
					// Bestaetigungsnachricht
					if(msg instanceof AckInterface && msg.getFlood() == false){
						
						AckMessage ackMessage = new AckMessage(msg.getId(), ((SenderMessage)msg).getSender());
						
						System.out.println("UDPReceive | sending AckMessage... ");
						System.out.println(ackMessage);
						
						// Nachricht schicken
						UDPSend udpSend = new UDPSend();
						// Replies to the sender's address in the slash-prefixed form of
						// InetAddress.toString(); UDPSend removes the slash before resolving it.
						udpSend.sendDatagramm(ackMessage, packet.getAddress().toString(), packet.getPort());
					}
					// keine Benachrichtigung fuer AckMessage!
					else if(msg instanceof AckMessage){

						AckMessage ackmsg = (AckMessage)msg;
						ackmsg.setPort(packet.getPort());
						ackmsg.setIp(packet.getAddress().toString());
						
					}
					// Kontrollnachrichten von anderen Clients
					else if(msg instanceof RoutingMessage){
						
						RoutingMessage rmsg = (RoutingMessage)msg;
						rmsg.setPort(packet.getPort());
						rmsg.setIp(packet.getAddress().toString());
					}
					// Hello-Nachricht, auf Aktivitaet ueberpruefen
					else if(msg instanceof HelloMessage){
						
						HelloMessage hmsg = (HelloMessage)msg;
						hmsg.setPort(packet.getPort());
						hmsg.setIp(packet.getAddress().toString());
						
					}
					// alle Nachrichten in eingangswarteschlange
					ReceiveManagement.getInstance().addMessage(msg);
									
				}
				else{						
					// Bestaetigungsnachricht
					if(msg instanceof AckInterface && msg.getFlood() == false){

						AckMessage ackMessage = new AckMessage(msg.getId(), ((SenderMessage)msg).getSender());
						
						System.out.println("UDPReceive | sending AckMessage... ");
						System.out.println(ackMessage);
						
						UDPSend udpSend = new UDPSend();
						udpSend.sendDatagramm(ackMessage, packet.getAddress().toString(), 8888);
					}
					// keine Benachrichtigung fuer AckMessage!
					else if(msg instanceof AckMessage){

						AckMessage ackmsg = (AckMessage)msg;
						ackmsg.setPort(packet.getPort());
						ackmsg.setIp(packet.getAddress().toString());
					}
					// Routinginformationen von anderen Clients
					else if(msg instanceof RoutingMessage){

						RoutingMessage rmsg = (RoutingMessage)msg;
						rmsg.setPort(8888);
						rmsg.setIp(packet.getAddress().toString());	
					}
					// Hello-Nachricht, auf Aktivitaet ueberpruefen
					else if(msg instanceof HelloMessage){

						HelloMessage hmsg = (HelloMessage)msg;
						hmsg.setPort(8888);
						hmsg.setIp(packet.getAddress().toString());	
					}
					// alle Nachrichten in eingangswarteschlange
					ReceiveManagement.getInstance().addMessage(msg);
				}
			}
		}
	}
}
