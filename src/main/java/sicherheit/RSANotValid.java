/*
 * RSAException subtype that Secure throws for certificates outside their validity period.
 */
package sicherheit;

class RSANotValid extends RSAException{
	public RSANotValid(String desc){
		super(desc);
	}
}
