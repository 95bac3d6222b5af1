/*
 * NoSuchAlgorithmException variant whose getLocalizedMessage returns a fixed label while
 * getMessage keeps the description.
 */
package sicherheit;

import java.security.NoSuchAlgorithmException;

class RSANoSuchAlgorithmException extends NoSuchAlgorithmException{
	public RSANoSuchAlgorithmException(String desc){
		super(desc);
	}
	public String getLocalizedMessage(){
		return "RSA - KEY NoSuchAlgorithmException";
	}
}
