/*
 * Signs messages and verifies signatures with RSA, and checks certificates against a bundled CA
 * certificate and their validity dates. It also DES-encrypts closed-channel messages with the
 * channel key, sends that key RSA-encrypted in key messages, and wraps messages in nested RSA
 * layers for flooding. The private key location stored by isValidKey is read later by certificate,
 * deobscure and saveKey, so isValidKey has to be called first. Signing and verifying share one
 * Signature object, and each reinitializes it before use.
 */
package sicherheit;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import nachricht.Attachment;
import nachricht.KeyMessage;
import nachricht.Message;
import nachricht.MessageMessage;
import nachricht.ObscureMessage;
import nachricht.SenderMessage;

import verwaltung.ChannelManagement;
import verwaltung.ClosedChannel;
import verwaltung.UserManagement;

public class Secure{
    public static byte[] Iv= {(byte) 0x8E, 0x12, 0x39, (byte) 0x9C, 07, 0x72, 0x6F, 0x5A};
	private String privatekeyloc;
	private static Secure instance;
    private Signature sign;
	/**
	 * MD5withRSA serves both signing and verifying; if it is unavailable, the error is printed and
	 * sign stays null.
	 */
	public Secure(){
        try{
		sign = Signature.getInstance("MD5withRSA");
        }catch(NoSuchAlgorithmException e){
            System.out.println(e);    
        }
	}
	/**
	 * Lazily creates the shared instance, which setInstance can replace.
	 */
	public static Secure getInstance(){
		if (instance==null)instance=new Secure();
		return instance;
	}
	public void setInstance(Secure newinstance){
		instance=newinstance;
	}
	/**
	 * Generates a fresh DES key, or prints the stack trace and returns null if DES is unavailable.
	 */
	public static SecretKey createKey() {
		try {
			KeyGenerator keyGeneratorDES = KeyGenerator.getInstance("DES");
			SecretKey DES_KEY = keyGeneratorDES.generateKey();
			return DES_KEY;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Always checks the certificate against the current time and, when d is given, against d as
     * well. Expired and not-yet-valid certificates become RSANotValid, while read errors pass
     * through as RSAException.
     */
    public static void isValidX509Certificate(String keyloc,Date d) throws RSAException{
		try{
            X509Certificate cer=PEMCertificate.getInstance().readX509Certificate(keyloc);
            cer.checkValidity();
            if (d!=null)cer.checkValidity(d);
		} catch (CertificateExpiredException e) {
        	throw new RSANotValid("Certificate Expired");
        } catch (CertificateNotYetValidException e) {
        	throw new RSANotValid("Certificate Not Yet Valid");
        }
	}

	/**
	 * Round-trip test: a fresh DES key is encrypted with the key at publicKeyLoc, decrypted with
	 * the private key and compared. The private key location is stored before decrypting, so it is
	 * kept even if decryption throws.
	 */
	public boolean isValidKey(String publicKeyLoc,String privateKeyLoc) throws RSAException,RSAIsInvalid,RSANoSuchAlgorithmException,RSAIsBadPadded,RSAHasIllegalBlockSize{
		SecretKey sk = Secure.createKey();
		byte[] enCrypted_checkSK=(new EnCrypt_RSA(publicKeyLoc)).enCrypt(sk);
		this.privatekeyloc=privateKeyLoc;
		SecretKey deCrypted_checkSK=(new DeCrypt_RSA(privateKeyLoc)).deCrypt(enCrypted_checkSK);
		return deCrypted_checkSK.equals(sk);
	}

	/**
	 * Reads only the first certificate in the bundled /data/cacert.pem. The certificate at
	 * publicKeyLoc passes when its issuer name equals the CA certificate's issuer name and its
	 * signature verifies with the CA public key; otherwise RSAException is thrown.
	 */
	public void isTrustedCA(String publicKeyLoc) throws RSAException{
		InputStream is = null;
		is = this.getClass().getResourceAsStream("/data/cacert.pem");

		String l;
		StringBuffer pemb = new StringBuffer();
		try
		{
	        while ((l = PEMCertificate.getInstance().readLine(is)) != null)
		    {
		        if (l.equals("-----BEGIN CERTIFICATE-----")) break;
		    }
		    while ((l = PEMCertificate.getInstance().readLine(is)) != null)
		    {
		        if (l.equals("-----END CERTIFICATE-----")) break;
		        pemb.append(l);
		    }
		}
		catch (IOException e) {
		       throw new RSAException("X509Certificate is corrupted");
		}
        if (pemb.length() > 0) {
		    InputStream cs = new ByteArrayInputStream(Base64.decode(pemb.toString()));
		    X509Certificate ca = null;
		    try
		    {
		        CertificateFactory cf = CertificateFactory.getInstance("X.509");
		        ca = (X509Certificate)cf.generateCertificate(cs);
		    }
		    catch (CertificateException e) {
		    	throw new RSAException("X509Certificate is corrupted : "+e.getMessage());
		    }
			X509Certificate ok = PEMCertificate.getInstance().readX509Certificate(publicKeyLoc);
            if (!ca.getIssuerDN().equals(ok.getIssuerDN())) throw new RSAException("Certificate Authority is not trusted");
            try {
                ok.verify(ca.getPublicKey());
            } catch (GeneralSecurityException e) {
                throw new RSAException("Certificate Authority is not trusted");
            }
        }else{
        	throw new RSAException("X509Certificate is corrupted");
        }
	}
	/**
	 * Encrypts the text with the closed channel's DES key and stores the ciphertext together with
	 * the encrypter's IV, which deCipherClosed needs to reverse it. A channel without a key throws
	 * NoKeyAvaibleException.
	 */
	public void enCipherClosed( MessageMessage msg) throws NoKeyAvaibleException{
		ClosedChannel cc = (ClosedChannel)ChannelManagement.getInstance().getChannelById(msg.getChannelid());
		if (cc.getKey()==null)throw new NoKeyAvaibleException("No Key avaible");
		SecretKey DES_KEY=cc.getKey();
		
		EnCrypt_DES e_DES=new EnCrypt_DES(DES_KEY);
		byte[] encryptedMessageText = e_DES.enCrypt(msg.getText());
		msg.setCryptText(encryptedMessageText);
		msg.setIv(e_DES.getIv());
		try{
		LinkedList<Attachment> att=msg.getAttachments();
		Iterator it=att.iterator();
		while(it.hasNext()){
			// Each attachment gets its own encrypter, whose IV is stored on the attachment and
			// used for its filename, type and data.
			EnCrypt_DES a_DES=new EnCrypt_DES(DES_KEY);
            Attachment tmp=(Attachment)it.next();
            tmp.setIv(a_DES.getIv());
            tmp.setCryptFilename(a_DES.enCrypt(tmp.getFilename()));
            tmp.setCryptApplicationtype(a_DES.enCrypt(tmp.getApplicationtype()));
            tmp.setCryptData(a_DES.enCrypt(tmp.getData()));
		}
		}catch(NullPointerException e){
			
		}
	}
	/**
	 * Mirrors enCipherClosed: the text is decrypted with the message IV and each attachment with
	 * its own stored IV. A null attachment list ends in a printed NullPointerException.
	 */
	public void deCipherClosed(MessageMessage msg) throws NoKeyAvaibleException{
		ClosedChannel cc = (ClosedChannel)ChannelManagement.getInstance().getChannelById(msg.getChannelid());
		if (cc.getKey()==null)throw new NoKeyAvaibleException("No Key avaible");
		SecretKey DES_KEY=cc.getKey();
		
		DeCrypt_DES d_DES=new DeCrypt_DES(DES_KEY,msg.getIv());
		String text = d_DES.deCryptToString(msg.getCryptText());
		msg.setText(text);
		try{
		LinkedList<Attachment> att=msg.getAttachments();
		Iterator it=att.iterator();
		while(it.hasNext()){
            Attachment tmp=(Attachment)it.next();
			DeCrypt_DES a_DES=new DeCrypt_DES(DES_KEY,tmp.getIv());
            tmp.setFilename(a_DES.deCryptToString(tmp.getCryptFilename()));
            tmp.setApplicationtype(a_DES.deCryptToString(tmp.getCryptApplicationtype()));
            tmp.setData(a_DES.deCryptToByte(tmp.getCryptData()));
		}
		}catch(NullPointerException e){
			System.out.println(e+"kein anhang");
		}
	}
	/**
	 * The message is marked for flooding, and its id and receiver list are cleared before any
	 * serialization, so the inner layers carry neither.
	 */
	public Message obscure(MessageMessage msg) {
		
        msg.setFlood(true);
        msg.setId(null);
        LinkedList<String> recs=msg.getReceiver();
        msg.setReceiver(new LinkedList<String>());
        // With fewer than three receivers, say two, nothing is encrypted: the message goes out
        // with no receivers, the active user as sender and a new id.
        if (recs.size()<3){
        	String myuserid=UserManagement.getInstance().getActiveUser().getId();
            msg.setSender(myuserid);
            msg.setId(Message.getMessageid());
            return msg;
        }
        Iterator it=recs.iterator();
        Message result=msg;
        // Each pass serializes the current result and encrypts it with that receiver's
        // certificate. For receivers A, B and C, the result is an ObscureMessage to C that holds
        // one to B, which holds one to A, which holds the original.
        while(it.hasNext()){
          String rec=(String)it.next();
          String certloc=UserManagement.getInstance().getUser(rec).getCertificateloc();
          System.out.println("verschluessele mit: "+certloc);
          EnCrypt_RSA tmp=new EnCrypt_RSA(certloc);
          StringWriter bw = new StringWriter ();
          result.getXML(bw);
          String resultxml=bw.toString();
          System.out.println("diese nachricht: ");
          System.out.println(result);
          byte[] crypttext=tmp.enCryptobscure(resultxml.getBytes(StandardCharsets.UTF_8));
          result= new ObscureMessage(rec, crypttext);
          result.setId(null);
        }
        return result;
    }

    /**
     * Removes one layer with the stored private key and parses the plaintext back into a Message.
     * In obscure's chain this is the next inner ObscureMessage or, for the first receiver, the
     * original. Other message types give null.
     */
    public Message deobscure(Message msg) {
        
        if (msg instanceof ObscureMessage){
            ObscureMessage tmpmsg=(ObscureMessage)msg;
          DeCrypt_RSA tmp=new DeCrypt_RSA(privatekeyloc);
          byte[] decrypttext=tmp.deCryptobscure(tmpmsg.getText());
          ByteArrayInputStream bis = new ByteArrayInputStream (decrypttext);
          Message newmsg=Message.parseXML(bis);
          System.out.println("ich hab das empfangene so entobscured");
          System.out.println(newmsg);
          return newmsg;
        }
        return null;
    }

	/**
	 * Verifies the signature against the sender's certificate and returns false for a non-sender
	 * message, a signature, key or certificate read error, or a NullPointerException. An empty
	 * certificate location throws NoCertificateAvaibleException.
	 */
	public boolean authentificate(Message msg) throws NoCertificateAvaibleException{
		try{
			if(! (msg instanceof SenderMessage) )return false;
			SenderMessage sendmsg=(SenderMessage)msg;
			String certloc= UserManagement.getInstance().getUser(sendmsg.getSender()).getCertificateloc();
			if(certloc.compareTo("")==0)throw new NoCertificateAvaibleException("Zertifikat fehlt");
			X509Certificate cert=PEMCertificate.getInstance().readX509Certificate(certloc);
		    sign.initVerify(cert);
		    // CRLF pairs are removed exactly as in certificate, so signing and verifying both work
		    // on the same UTF-8 bytes.
		    String sig=msg.getConcat().replaceAll("\r\n", "");
   
		    sign.update(sig.getBytes(StandardCharsets.UTF_8));
		    boolean result=sign.verify(msg.getSignature());
		    System.out.println("Concat war beim authentifizieren: "+sig);
		    System.out.println("Die Authorisierung war: "+result);
		    return result;
        }catch(SignatureException e){
            System.out.println(e);
            return false;
        }catch(InvalidKeyException e){
            System.out.println(e);
            return false;    
        }catch(RSAException e){
            System.out.println(e);
            return false;    
        }catch(NullPointerException e){
             return false;
        }
        	
	}
	/**
	 * Signs the concatenation with the private key from the stored location and records the
	 * signature with type MD5. Any RSA, signature or key error returns false.
	 */
	public boolean certificate(Message msg)
	{
        try{
            try {
                KeyPair keypair=PEMCertificate.getInstance().readRSAPrivateKeyPair(privatekeyloc);
                sign.initSign(keypair.getPrivate());
                String sig=msg.getConcat().replaceAll("\r\n", "");
                System.out.println("Concat war beim signieren: "+sig);
                sign.update(sig.getBytes(StandardCharsets.UTF_8));
                byte[] sig1=sign.sign();
                msg.setSignature(sig1);
                msg.setSigntype("MD5");
            } catch (RSAException e) {
                   System.out.println(e);
                   return false;
           }
            return true;
        }catch(SignatureException e){
            System.out.println(e);
            return false;
        }catch(InvalidKeyException e){
            System.out.println(e);
            return false;    
        }
        
	}
	/**
	 * Encrypts the closed channel's DES key with the receiver's certificate and puts it in the
	 * message. An empty certificate location throws NoCertificateAvaibleException.
	 */
	public boolean setKeyMessage(KeyMessage msg) throws NoCertificateAvaibleException
	{
        ClosedChannel ch=(ClosedChannel)ChannelManagement.getInstance().getChannelById(msg.getChannelid());
        String keyloc=UserManagement.getInstance().getUser(msg.getReceiver()).getCertificateloc();
        if(keyloc.compareTo("")==0)throw new NoCertificateAvaibleException("Zertifikat fehlt");
        EnCrypt_RSA tmp=new EnCrypt_RSA(keyloc);
        byte[] cryptkey=tmp.enCrypt(ch.getKey());
        msg.setKey(cryptkey);
        return true;
	}
    /**
     * Counterpart of setKeyMessage: decrypts the key with the stored private key and installs it
     * on the channel. A null result returns false and leaves the channel key unchanged.
     */
    public boolean saveKey(KeyMessage msg){
        ClosedChannel ch=(ClosedChannel)ChannelManagement.getInstance().getChannelById(msg.getChannelid());
        DeCrypt_RSA tmp=new DeCrypt_RSA(privatekeyloc);
        SecretKey decryptkey=tmp.deCrypt(msg.getKey());
        if(decryptkey==null)return false;
        System.out.println("die keylaenge"+decryptkey.getEncoded().length);
        ch.setKey(decryptkey);
        return true;
    }
}
