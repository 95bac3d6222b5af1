/*
 * Reads PEM files through one lazily created shared instance. For a certificate file, readLine
 * scans for the BEGIN and END CERTIFICATE markers, and the base64 body between them is joined and
 * parsed as X.509. A private key file is passed to Bouncy Castle's PEMReader. Each failure is
 * reported as RSAException with a short reason.
 */
package sicherheit;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.openssl.PEMReader;

public class PEMCertificate {

	private static  PEMCertificate instance=null;
	
	private PEMCertificate(){
		
	}
	
	public static PEMCertificate getInstance(){
		if (instance==null)instance=new PEMCertificate();
		return instance;
	}
	
	/**
	 * Reads single bytes up to LF and drops CR, so the bytes a, b, CR, LF yield "ab". Each byte
	 * becomes one char, and end of stream returns null even when part of a final unterminated line
	 * was read.
	 */
	public String readLine(InputStream src) throws IOException
    {
        int c;
        StringBuffer l = new StringBuffer();
        while ((c = src.read()) != '\n' && c >= 0)
        {
            if (c == '\r') continue;
            l.append((char)c);
        }
        if (c < 0) return null;
        return l.toString();
    }
	
	public X509Certificate readX509Certificate(String pem_file)  throws RSAException
    {
        InputStream is = null;

        try {
            is = new FileInputStream(pem_file);
        } catch (FileNotFoundException e) {
            throw new RSAException("X509Certificate File not Found");
        }

        String l;
        StringBuffer pemb = new StringBuffer();
        try
        {
	        // Lines before the exact BEGIN marker are skipped. The body lines are then joined
	        // without line breaks until the END marker, so a marker with extra spaces is not
	        // recognised.
	        while ((l = readLine(is)) != null)
	        {
	            if (l.equals("-----BEGIN CERTIFICATE-----")) break;
	        }
	        while ((l = readLine(is)) != null)
	        {
	            if (l.equals("-----END CERTIFICATE-----")) break;
	            pemb.append(l);
	        }
        }catch (IOException e) {
        	throw new RSAException("X509Certificate is corrupted");
        }

        X509Certificate pem = null;
        // An empty body, from a missing BEGIN marker or an END directly after it, is reported as
        // corrupted rather than parsed.
        if (pemb.length() > 0)
        {
            InputStream cs = new ByteArrayInputStream(Base64.decode(pemb.toString()));
            try
            {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                pem = (X509Certificate)cf.generateCertificate(cs);
            }
            catch (CertificateException e) {
            	throw new RSAException("X509Certificate is corrupted : "+e.getMessage());
            }
            return pem;
        }
        throw new RSAException("X509Certificate is corrupted");
    }

	
	public KeyPair readRSAPrivateKeyPair(String pem_file)  throws RSAException
    {
        FileReader is = null;

        try {
            is = new FileReader(pem_file);
        } catch (FileNotFoundException e) 
        {
            throw new RSAException("Private-Key File not Found");
        }

        PEMReader rdr = null;
        // No password finder is passed, and the result is cast to KeyPair, so the file's first PEM
        // object must be a key pair or the cast fails.
        rdr = new PEMReader(is, null, "SunRsaSign");

        KeyPair kpair = null;
        try
        {
            kpair =  (KeyPair) rdr.readObject();
        }
        catch (IOException ioe)
        {
            throw new RSAException("Private-Key is corrupted");
        }

        return kpair;
    }
}
