package routing;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import nachricht.Destination;
import nachricht.HelloMessage;
import nachricht.Message;
import nachricht.MessageMessage;
import nachricht.ReceiverInterface;
import nachricht.RoutingMessage;

import verwaltung.UserManagement;

import ZenveVo.UDPReceive;
import ZenveVo.UDPSend;

/**
 * Singleton Routingtabelle (Distanzvektor). Haelt je Benutzer die beste Route (Hops und Link des
 * naechsten Nachbarn) und je direktem Nachbarn seinen Link. Jede Nachbaradresse hat genau ein
 * Link-Objekt, das fuer alle Routen ueber ihn geteilt wird.
 * Routen altern: was in einem Zeitraum AGEING nicht durch Hello- oder Routingnachrichten
 * erneuert wurde, wird beim naechsten Durchlauf entfernt (mark and sweep ueber das Delay-Flag).
 */
public class Routingtable implements Runnable {
	/** Laenger als zwei Routingperioden (8-10 s), damit eine verlorene Nachricht keine Route loescht */
	private static final long AGEING = 25000;
	private static Routingtable instance;
	private HashMap<String, RoutingEntity> table = new HashMap<String, RoutingEntity>();
	private HashMap<String, RoutingEntity> near = new HashMap<String, RoutingEntity>();
	private HashMap<String, Link> links = new HashMap<String, Link>();
	private UDPReceive udpReceive;
	private UDPSend udpSend;
	
	public static synchronized Routingtable getInstance(){
		if(instance==null) instance = new Routingtable();
		return instance;
	}
	
	/**
	 * Oeffnet den Empfangssocket (Infrastruktur-Modus: Port der Peerlist, sonst 8888) und startet
	 * Empfang, Versand und die Alterung der Routen.
	 */
	public void connect(){
		udpReceive = new UDPReceive();
		if(Peerlist.getInstance().getInfrastructureMode()){
			udpReceive.setPort(Peerlist.getInstance().getReceivePort());
		}
		udpReceive.initSocket();
		udpSend = new UDPSend();
		new Thread(udpReceive).start();
		new Thread(udpSend).start();
		new Thread(this).start();
	}
	
	public UDPReceive getUDPReceive(){
		return udpReceive;
	}
	
	public UDPSend getUDPSend(){
		return udpSend;
	}
	
	public void run(){
		while(true){
			try {
				Thread.sleep(AGEING);
			} catch (InterruptedException e) {
				return;
			}
			age();
		}
	}
	
	/**
	 * Entfernt die seit dem letzten Durchlauf nicht erneuerten Routen und markiert die uebrigen.
	 */
	public synchronized void age(){
		for(HashMap<String, RoutingEntity> map : Arrays.asList(table, near)){
			Iterator<RoutingEntity> it = map.values().iterator();
			while(it.hasNext()){
				RoutingEntity re = it.next();
				if(re.getDelay()) it.remove();
				else re.setDelay(true);
			}
		}
	}
	
	private Link getLink(String ip, int port){
		Link link = links.get(ip+":"+port);
		if(link == null){
			link = new Link(ip, port);
			links.put(ip+":"+port, link);
		}
		return link;
	}
	
	private String getMyId(){
		return UserManagement.getInstance().getActiveUser().getId();
	}
	
	/**
	 * Jeder Absender der Hello-Nachricht ausser einem selbst ist direkter Nachbar (1 Hop).
	 */
	public synchronized void handleHelloMessage(HelloMessage msg){
		Link link = getLink(msg.getIp(), msg.getPort());
		for(String user : msg.getSenderList()){
			if(user.equals(getMyId())) continue;
			near.put(user, new RoutingEntity(1, link));
			table.put(user, new RoutingEntity(1, link));
		}
	}
	
	/**
	 * Jedes Ziel ist ueber den sendenden Nachbarn in hops+1 erreichbar. Uebernommen wird die Route
	 * fuer neue Benutzer, wenn sie kuerzer ist oder wenn die bisherige ueber denselben Nachbarn geht.
	 */
	public synchronized void handleRoutingMessage(RoutingMessage msg){
		if(msg.getDestinationlist() == null) return;
		Link link = getLink(msg.getIp(), msg.getPort());
		for(Destination d : msg.getDestinationlist()){
			if(d.getUser().equals(getMyId())) continue;
			RoutingEntity current = table.get(d.getUser());
			if(current == null || d.getHops()+1 < current.getHops() || current.getLink() == link){
				table.put(d.getUser(), new RoutingEntity(d.getHops()+1, link));
			}
		}
	}
	
	/**
	 * Eine neue Routingnachricht mit einem Ziel je bekanntem Benutzer; der naechste Link jedes
	 * Ziels ist gesetzt, damit UDPSend Split Horizon anwenden kann.
	 */
	public synchronized RoutingMessage getRoutingMessage(){
		LinkedList<Destination> dests = new LinkedList<Destination>();
		for(Map.Entry<String, RoutingEntity> e : table.entrySet()){
			Destination d = new Destination(e.getKey(), e.getValue().getHops());
			d.setNextlink(e.getValue().getLink());
			dests.add(d);
		}
		return new RoutingMessage(dests);
	}
	
	public synchronized HashMap<String, Link> getNearUser(){
		HashMap<String, Link> result = new HashMap<String, Link>();
		for(Map.Entry<String, RoutingEntity> e : near.entrySet()){
			result.put(e.getKey(), e.getValue().getLink());
		}
		return result;
	}
	
	public synchronized HashMap<String, RoutingEntity> getAllUser(){
		return new HashMap<String, RoutingEntity>(table);
	}
	
	public synchronized Set<String> getKeys(){
		return new HashSet<String>(table.keySet());
	}
	
	/**
	 * Setzt den naechsten Hop zum Zielempfaenger. false ohne Ziel, fuer einen selbst und fuer
	 * unbekannte Benutzer.
	 */
	public synchronized boolean setNextReceiver(Message msg){
		if(!(msg instanceof ReceiverInterface)) return false;
		String target;
		try {
			target = ((ReceiverInterface) msg).getTargetReceiver();
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
		RoutingEntity re = target == null ? null : table.get(target);
		if(re == null) return false;
		msg.setNextReceiver(re.getLink());
		return true;
	}
	
	/**
	 * Ein Teil je naechstem Link mit den ueber ihn erreichbaren Empfaengern. Diese werden aus msg
	 * entfernt, msg behaelt nur die Empfaenger ohne Route.
	 */
	public synchronized LinkedList<MessageMessage> splitMessage(MessageMessage msg){
		LinkedHashMap<Link, LinkedList<String>> groups = new LinkedHashMap<Link, LinkedList<String>>();
		Iterator<String> it = msg.getReceiver().iterator();
		while(it.hasNext()){
			String rec = it.next();
			RoutingEntity re = table.get(rec);
			if(re == null) continue;
			if(!groups.containsKey(re.getLink())) groups.put(re.getLink(), new LinkedList<String>());
			groups.get(re.getLink()).add(rec);
			it.remove();
		}
		LinkedList<MessageMessage> result = new LinkedList<MessageMessage>();
		for(LinkedList<String> receivers : groups.values()){
			MessageMessage part = msg.split();
			part.setReceiver(receivers);
			result.add(part);
		}
		return result;
	}
}
