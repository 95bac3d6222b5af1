/*
 * Pairs a hop count with a Link and a delay flag that starts false; ordering uses the hop count
 * alone, so sorting puts the fewest hops first.
 */
package routing;

public class RoutingEntity implements Comparable{
	private int hops;
	private Link link;
	private boolean delayed;
	
	public RoutingEntity(int hops,Link link){
		this.hops=hops;
		this.link=link;
		this.delayed=false;
	}
	public int getHops() {
		return hops;
	}
	public void setHops(int hops) {
		this.hops = hops;
	}
	public String toString() {
		return hops+" # "+link;
	}
	public Link getLink() {
		return link;
	}
	public void setLink(Link link) {
		this.link = link;
	}
	public boolean getDelay(){
		return this.delayed;
	}
	public void setDelay(boolean delayed){
		this.delayed=delayed;
	}
	@Override
	public int compareTo(Object o) {
		// 2 hops against 5 yields -1, equal counts yield 0, and an argument that is not a
		// RoutingEntity throws ClassCastException.
		if (this.getHops() < ((RoutingEntity)o).getHops())
			return -1;
		else if (this.getHops() > ((RoutingEntity)o).getHops())
			return 1;
		else
			return 0;
	}
	
}
