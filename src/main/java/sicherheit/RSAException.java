package sicherheit;

public class RSAException extends Exception{
	public RSAException(String desc){
		super(desc);
	}
	public String getLocallizedMessage(){
		return "RSA - KEY Exception";
	}
}
