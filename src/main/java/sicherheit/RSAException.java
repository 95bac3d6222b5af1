/*
 * Checked key or certificate error whose localized message is a fixed label.
 */
package sicherheit;

public class RSAException extends Exception{
	public RSAException(String desc){
		super(desc);
	}
	public String getLocalizedMessage(){
		return "RSA - KEY Exception";
	}
}
