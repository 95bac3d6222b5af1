/*
 * InvalidKeyException variant: getLocalizedMessage returns a fixed label, and getMessage returns
 * the description.
 */
package sicherheit;

import java.security.InvalidKeyException;

class RSAIsInvalid extends InvalidKeyException{
	public RSAIsInvalid(String desc){
		super(desc);
	}
	public String getLocalizedMessage(){
		return "RSA - KEY InvalidKeyException";
	}
}
