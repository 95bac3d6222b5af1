package routing;

import java.util.Vector;

/**
 * Singleton fuer den Infrastruktur-Modus: ob er aktiv ist, der eigene Empfangsport und die
 * Peers, an die Hello- und Flood-Nachrichten gehen.
 */
public class Peerlist {
	private static Peerlist instance;
	private boolean infrastructureMode = false;
	private int receivePort = 8888;
	private Vector<Link> links = new Vector<Link>();
	
	public static synchronized Peerlist getInstance(){
		if(instance==null) instance = new Peerlist();
		return instance;
	}
	
	public boolean getInfrastructureMode(){
		return infrastructureMode;
	}
	public void activateInfrastructureMode(){
		infrastructureMode = true;
	}
	public void deaktivateInfrastructureMode(){
		infrastructureMode = false;
	}
	public int getReceivePort(){
		return receivePort;
	}
	public void setReceivePort(int port){
		receivePort = port;
	}
	public synchronized void addPeer(String ip, int port){
		links.add(new Link(ip, port));
	}
	public synchronized void removeLink(String ip, int port){
		links.removeIf(l -> l.getIp().equals(ip) && l.getPort() == port);
	}
	/**
	 * Eine Kopie, da UDPSend sie in seinem Thread durchlaeuft, waehrend der Dialog Peers aendert.
	 */
	public synchronized Vector<Link> getLink(){
		return new Vector<Link>(links);
	}
}
