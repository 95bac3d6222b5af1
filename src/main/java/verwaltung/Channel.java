package verwaltung;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import nachricht.PeriodicChannelSender;

/**
 * Die Abstrakte Klasse Channel ist die Grundlage für den AnonymousChannel, OpenChannel und ClosedChannel. Diese 
 * Klasse dient nur dazu das weitere Erstellen eines Channels zu veranlassen.Die Klasse ist als Abstract deklariert 
 * und kann somit nicht initialisiert werden.
 * 
 *
 */
public abstract class Channel {
	private String name;
	private String id;
	private String description;
	private LinkedList<User> memberList = new LinkedList<User> ();
	private boolean visible;
	private String internname;
	private Thread pcs;
	private PeriodicChannelSender perchansen;
	
	/**
	 * Konstruktor, welcher die Instanzvariablen des Channels mit Kanalname, Kanalnamensauthority und Kanalbeschreibung
	 * setzt. Setzt ein Element der Klasse für periodisches versenden von Channelinformationen auf. Zusätzlich wird einen Thread
	 * erstellt, welcher das versenden der Kanal Informationen in einem seperaten Thread ausführt. 
	 * @param name Kanalname
	 * @param id Kanalnamensauthority
	 * @param descrition Kanalbeschreibung
	 */
	public Channel(String name, String id, String descrition){
		this.name = name;
		this.id = id;
		this.description = descrition;
		this.visible = false;
		perchansen = new PeriodicChannelSender(this);
		pcs =new Thread(perchansen);
	}
	
	/**
	 * Startet den Thread pcs, welcher den Thread für das periodische versenden der Kanaldaten erzeugt.
	 */
	public void start(){
		pcs.start();
	}
	
	/**
	 * Setzt den internen Namen, unter dem der Kanal lokal angezeigt wird.
	 * @param name interner Kanalname
	 */
	public void setInternname(String name){
		this.internname=name;
	}
	
	public String getIntername(){
		return this.internname;
	}
	
	/**
	 * Liefert Kanalnamen
	 * @return Kanalnamen als String
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Liefert Kanalnamensauthority
	 * @return Kanalnamensauthority als String
	 */
	public String getId(){
		return id;
	}
	
	/**
	 * Liefert Kanalbeschreibung
	 * @return Kanalbeschreibung als String
	 */
	public String getDescription(){
		return description;
	}
	
	/**
	 * Setzt Kanalnamensauthority auf einen übergebenen Wert
	 * @param id Neuer Kanalnamensauthority als String
	 */
	public void setId(String id){
		this.id = id;
	}

	/**
	 * Setzt Kanalbeschreibung auf einen übergebenen Wert
	 * @param description Neue Kanalbeschreibung als String
	 */
	public void setDescription(String description){
		this.description = description;
	}
	
	/**
	 * Stellt fest ob der Kanal sichtbar ist.
	 * @return true wenn der Kanal sichtbar ist, false sonst
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Setzt fest ob der Kanal auf der GUI ausgewählt werden darf.
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Setzt die Benutzerliste des Channels auf eine mitgegebene Liste
	 * @param list zu setzende Liste
	 */
	public void setMemberList(LinkedList<User> list){
		this.memberList.clear();
		memberList.addAll(list);
	}
	
	/**
	 * Fügt einen User der Benutzerliste des Channels hinzu
	 * @param u hinzuzufügender User
	 */
	public void addUser(User u) {
		if(!contains(u)){
			this.memberList.add(u);
		} 	
	}
	
	/**
	 * Entfernt einen übergebenen User aus der Benutzerliste des Channels
	 * @param u Zu entfernnder User
	 */
	public void removeUser(User u) {
		Iterator<User> it = memberList.iterator();
		while(it.hasNext()) {
			User temp = it.next();
			if(temp.getId().equals(u.getId())){
				it.remove();
			}
		}
		if(memberList.size()<=0){
			finalize();
		}
	}
	
	/**
	 * Liefert Benutzerliste
	 * @return Benutzerliste als Liste von Usern
	 */
	public LinkedList<User> getList(){
		return memberList;
	}
	/**
	 * Erstellt eine Liste von Strings von Userids mit dem Inhalt, der Liste von Usern
	 * @return Liste von Userids als Liste von Strings
	 */
	public Vector<String> getNameList(){
		Vector<String> memberNameList = new Vector<String>();
		Iterator<User> it = memberList.iterator();
		while(it.hasNext()) {
			User tempMember = it.next();
			if(tempMember != null) {
				memberNameList.add(tempMember.getId());
			}
		}
		Collections.sort(memberNameList);
		return memberNameList;
	}
	/**
	 * Stellt fest ob die übergebene User in der Benutzerliste des Channels vorhanden oder nicht
	 * @param u Zu suchende User
	 * @return Ture wenn übergebene User vorhanden ist. False wenn nicht
	 */
	public boolean contains(User u) {
		Iterator<User> it = memberList.iterator();
		while(it.hasNext()){
			User user = it.next();
			if(user != null){
				if(user.getId().equals(u.getId())) {
					return true;
				}
			}
		}
		return false;
	}
	@Override
	protected void finalize(){
		pcs.interrupt();
		ChannelManagement.getInstance().getList().remove(this);
	}
}
