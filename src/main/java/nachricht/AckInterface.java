package nachricht;

/**
 * Implemented by messages that can report the address and port of their linked user.
 */
public interface AckInterface {
	
	/**
	 * Gibt die IP-Adresse des Verlinkten Benutzers zurueck.
	 * @return IP-Adresse
	 */
	public String getIp();
	
	/**
	 * Gibt den Port des Verlinkten Benutzers
	 * @return Port
	 */
	public int getPort();
	
}
