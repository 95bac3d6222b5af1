/*
 * Checked exception whose only content is the given description text.
 */
package sicherheit;

public class NoKeyAvaibleException extends Exception{
	public NoKeyAvaibleException(String desc){
		super(desc);
	}
}
