package routing;

/**
 * Adresse eines Nachbarn oder Peers. Die IP bleibt so, wie sie uebergeben wurde (von einem
 * empfangenen Paket etwa "/127.0.0.1"); UDPSend entfernt den "/" selbst.
 */
public class Link {
	private String ip;
	private int port;
	
	public Link(String ip, int port){
		this.ip=ip;
		this.port=port;
	}
	public String getIp() {
		return ip;
	}
	public int getPort() {
		return port;
	}
	public String toString() {
		return ip+":"+port;
	}
}
