package sicherheit;

import java.security.NoSuchAlgorithmException;

class RSANoSuchAlgorithmException extends NoSuchAlgorithmException{
	public RSANoSuchAlgorithmException(String desc){
		super(desc);
	}
	public String getLocallizedMessage(){
		return "RSA - KEY NoSuchAlgorithmException";
	}
}
