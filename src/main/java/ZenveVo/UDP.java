package ZenveVo;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import nachricht.Message;

public class UDP {

	// Klasse die die benoetigten Felder einer UDP Verbindung realisiert
	// Keine Implementation als Thread notwendig!
	
	// einstellbare Packgroese
	public static int MAX_MESSAGE_SIZE = 63000;
	private String IP;
	private int    port;
	
	
	//---------------------------------------------------------
	
	
	public UDP(String IP, int port){
		this.IP     = IP;
		this.port   = port;
	}
	
	//-------------------------------------------------------------------------
			
	public String getIP(){
		return this.IP;
	}
	
	public int getPort(){
		return this.port;
	}
	
	public void changeReciveIP (String IP){
		this.IP = IP;
	}
	
	public void changeRecivePort (int port){
		this.port = port;
	}
	
	//-------------------------------------------------------------------------
	
	// Methode die eine Nachricht in ein Byte Array umwandelt
	public static byte[] parseMessageToByteArray( Message msg ){
		
		StringWriter bw= new StringWriter();

		msg.getXML(bw);

		String result= bw.toString();
		return result.getBytes(StandardCharsets.UTF_8);
	}
	
}
