/*
 * Gives read and write access to a message's sender id.
 */
package nachricht;

public interface SenderMessage {
	public String getSender();
	public void setSender(String sender);
}
