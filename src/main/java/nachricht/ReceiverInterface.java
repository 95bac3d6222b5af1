/*
 * Gives the target receiver of a message as a string.
 */
package nachricht;

public interface ReceiverInterface {
	public String getTargetReceiver();
}
