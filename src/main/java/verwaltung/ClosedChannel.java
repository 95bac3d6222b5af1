/*
 * Channel variant that adds a secret key, null until set, and a joined flag that starts false.
 */
package verwaltung;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ClosedChannel extends Channel{
	private SecretKey key;
	private boolean joined = false;
	
	public ClosedChannel(String name, String id, String descrition) {
		super(name, id, descrition);
		key = null;
	}

	public void setJoined(boolean joined) {
		this.joined=joined;
	}
	
	public boolean isJoined(){
		return this.joined;
	}
	
	public SecretKey getKey(){
		return key;
	}

	public void setKey(SecretKey sk){
		key=sk;
	}
	
	/**
	 * Wraps the raw bytes as a DES key specification.
	 */
	public void setKey(byte[] bsk){
		SecretKey k =new SecretKeySpec(bsk,"DES");
		setKey(k);
	}
	
}
