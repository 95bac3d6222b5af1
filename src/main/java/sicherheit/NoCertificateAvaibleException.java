/*
 * Checked exception that carries only the given description as its message.
 */
package sicherheit;

public class NoCertificateAvaibleException extends Exception{
	public NoCertificateAvaibleException(String desc){
		super(desc);
	}
}
