/*
 * BadPaddingException variant: getLocalizedMessage gives a fixed label, and getMessage gives the
 * description.
 */
package sicherheit;

import javax.crypto.BadPaddingException;

class RSAIsBadPadded extends BadPaddingException{
	public RSAIsBadPadded(String desc){
		super(desc);
	}
	public String getLocalizedMessage(){
		return "RSA - KEY BadPaddingException";
	}
}
