/*
 * IllegalBlockSizeException whose getLocalizedMessage returns a fixed label instead of the given
 * description.
 */
package sicherheit;

import javax.crypto.IllegalBlockSizeException;

class RSAHasIllegalBlockSize extends IllegalBlockSizeException{
	public RSAHasIllegalBlockSize(String desc){
		super(desc);
	}
	public String getLocalizedMessage(){
		return "RSA - KEY IllegalBlockSizeException";
	}
}
