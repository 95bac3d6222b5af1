package nachricht;

import routing.Link;

/**
 * Datenobjekt fuer ein Routing-Ziel.
 * Haelt den Benutzernamen, dessen Entfernung in Hops
 * und den naechsten Link dorthin.
 */
public class Destination {
	private String user;
	private int hops;
	private Link nextlink;
	
	/**
	 * The next link stays null until setNextlink is called.
	 */
	public Destination(String user, int hops){
		this.user = user;
		this.hops = hops;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getHops() {
		return hops;
	}

	public void setHops(int hops) {
		this.hops = hops;
	}

	public Link getNextlink() {
		return nextlink;
	}

	public void setNextlink(Link link) {
		this.nextlink = link;
	}
	
	@Override
	public String toString(){
		// For example, user "u1" with 3 hops gives "u1-3".
		return user+"-"+hops;
	}
	
}
