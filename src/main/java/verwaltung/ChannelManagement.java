/*
 * Keeps the single registry of known channels and turns local requests and incoming network
 * messages into channel state and GUI output. Local create methods check the name and description,
 * build a channel with a generated id, start its periodic sender thread, register it and show it.
 * Incoming messages enter through handleMessage and go by type to handlers that create, merge,
 * update or leave channels. Outgoing traffic is queued with SendManagement as unprepared messages.
 * Lookups compare case-insensitively, by public name and id, by id alone or by local intern name.
 */
package verwaltung;

import GUI.AddBeeMessage;
import GUI.MainWindow;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

import nachricht.Attachment;
import nachricht.ChannelMessage;
import nachricht.GetCertificateMessage;
import nachricht.JoinMessage;
import nachricht.LeaveMessage;
import nachricht.Message;
import nachricht.MessageMessage;
import nachricht.SendManagement;

import sicherheit.Secure;

public class ChannelManagement {
	/**
	 * Set by setActiveChannel through an intern-name lookup; it is null when no channel matches.
	 */
	private Channel activeChannel;
	private static ChannelManagement instance;
	private LinkedList<Channel> channelList = new LinkedList<Channel>();
	/**
	 * Shared by both message-driven create paths; each name clash uses it once and then advances
	 * it, so clashes get [1], [2], and so on.
	 */
	private int chancounter = 1;

	/**
	 * Both references are fetched once, when this instance is constructed.
	 */
	private UserManagement uMInstance = UserManagement.getInstance();
	private MainWindow mw = MainWindow.getInstance();

	/**
	 * Allows 1 to 16 letters, digits, underscores, dots or hyphens; matches() is used, so the
	 * whole name must fit.
	 */
	private static Pattern p = Pattern.compile("[\\w\\.-]{1,16}");		//Namensmuster für die Channelnamen wird definiert
	
	/**
	 * Hex colour codes for the GUI: grey for join and leave notices, red for errors and untrusted
	 * signatures, orange for hints and saved files, green for invitations.
	 */
	private final String GRAY = "#5a5a5a";
	private final String RED = "#aa0000";
	private final String ORANGE = "#faa43f";
	private final String GREEN = "#00aa00";


	/**
	 * Creates the shared instance on the first call; later calls return that object unless
	 * setInstance has replaced it.
	 */
	public static ChannelManagement getInstance(){		//Singleton
		if(instance == null){
			instance= new ChannelManagement();
		}
		return instance;
	}

	/**
	 * Although an instance method, it replaces the static instance that every later getInstance
	 * call returns.
	 */
	public void setInstance(ChannelManagement newinstance){		//Setzen der Instanz
		instance=newinstance;
	}

	/**
	 * Liefert Liste von "bekannten" Kanälen
	 * @return Liste von Channeln
	 */
	public LinkedList<Channel> getList(){
		return channelList;
	}


	/**
	 * Setzt bekannte Kanalliste auf einen übergebenen Wert
	 * @param list übergebende Liste von Kanälen
	 */
	public void setList(LinkedList<Channel> list){
		channelList=list;
	}

	/**
	 * Wählt einen bestimmten Kanal als aktiv aus.
	 * @param name Name des Kanals der ausgewählt werden soll
	 */
	public void setActiveChannel(String name){
		// Matches intern names, so the name shown locally, including any [n] suffix, must be
		// passed.
		activeChannel = getChannelByName(name);
	}
	/**
	 * Liefert den aktuell ausgewählten Kanal
	 * @return den aktiven Kanal
	 */
	public Channel getActiveChannel() {
		return activeChannel;
	}	


	//Erstellen des anonymen Kanals, falls Name und ID denen des anonymen Kanals entsprechen
	public boolean createAnonymousChannel(String name, String id) {
		// Only this exact name and id pair is accepted; anything else returns false with no side
		// effects. Unlike the other create paths, no sender thread is started here.
		if(name.equals("anonymous") && id.equals("Anonymous@Anonymous")){
			AnonymousChannel ac = new AnonymousChannel("anonymous", "Anonymous@Anonymous", "");

			ac.addUser(uMInstance.getActiveUser());
			ac.setVisible(true);
			ac.setInternname("anonymous");
			channelList.add(ac);
			// Shown through the GUI's open-channel view with an empty description.
			mw.createOpenChannel(name, "");
			return true;
		}
		return false;
	}

	/**
	 * Methode zum erstellen eines offene Kanals und übergebe des erstellten Kanals an die GUI.
	 * @param name Kannalname
	 * @param description Kanalbeschreibung
	 * @return Ob erstellen erfolgreich war oder nicht
	 */
	public boolean createOpenChannel(String name, String description) {
		// The clash check ignores case and looks at public names, so "Chat" is refused when "chat"
		// exists.
		if(checkName(name)) {      //Checkt, ob der Name bereits vergeben ist
			mw.displayDialog("The chosen Name already exists.");
			return false;
		}
		Matcher m = p.matcher(name);
		if(!m.matches()){
			mw.displayDialog("Channel name is not valid\n[a-zA-Z0-9_.-]{1,16}");
			return false;
		}
		// Encoding to UTF-8 and decoding again alters text that cannot be encoded, such as an
		// unpaired surrogate, so the comparison fails and the channel is refused. If the charset
		// lookup throws, the check is skipped and creation goes on.
		try {    //Guckt, ob die Description gültige UTF-8 Zeichen beinhaltet
			if(!description.equals(new String(description.getBytes("UTF-8"), "UTF-8"))) {
				mw.displayDialog("Channel description is not valid UTF-8");
				return false;
			}	
		} catch (UnsupportedEncodingException e) {
			System.out.println(e);
		}
		// A null id means no host address was found; nothing is registered and false is returned.
		String id = createChannelId();		
		if(id != null){

			OpenChannel openChannel = new OpenChannel(name, id, description);
			openChannel.setInternname(name);
			openChannel.addUser(uMInstance.getActiveUser());

			// The periodic sender thread starts before the channel is made visible or listed.
			openChannel.start();

			openChannel.setVisible(true);
			channelList.add(openChannel);
			mw.createOpenChannel(openChannel.getName(), openChannel.getDescription());
			return true;
		}
		return false;
	}

	public boolean createClosedChannel(String name, String description) {
		if(checkName(name)){
			mw.displayDialog("The chosen Name already exists.");
			return false;
		}
		Matcher m = p.matcher(name);
		if(!m.matches()){
			mw.displayDialog("Channel name or description is not valid\n[a-zA-Z0-9_.-]{1,16}");
			return false;
		}
		try {
			if(!description.equals(new String(description.getBytes("UTF-8"),"UTF-8"))){
				mw.displayDialog("Channel description is not valid UTF-8");
				return false;
			}	
		} catch (UnsupportedEncodingException e) {
			System.out.println(e);
		}

		String id = createChannelId();

		if(id != null){
			ClosedChannel closedChannel = new ClosedChannel(name, id, description);
			// A fresh key is made locally. The creator is the only member and is marked joined, so
			// no invitation is needed.
			SecretKey sk = Secure.createKey();
			closedChannel.setInternname(name);
			closedChannel.setKey(sk);
			closedChannel.addUser(uMInstance.getActiveUser());

			closedChannel.start();

			closedChannel.setJoined(true);
			closedChannel.setVisible(true);	
			channelList.add(closedChannel);
			// The GUI gets the intern name, which here equals the given name.
			mw.createClosedChannel(closedChannel.getIntername(), closedChannel.getDescription());
			return true;
		}
		return false;
	}

	/**
	 * These are separate if tests, not else-if, so a message that is an instance of several types
	 * is handled by each matching handler in this order.
	 */
	public void handleMessage(Message msg){
		if(msg instanceof ChannelMessage){
			handleChanMsg((ChannelMessage)msg);
		}
		if(msg instanceof JoinMessage){
			handleJoinMsg((JoinMessage)msg);
		}
		if(msg instanceof LeaveMessage){
			handleLeaveMsg((LeaveMessage)msg);
		}
		if(msg instanceof MessageMessage){
			handleMessageMsg((MessageMessage)msg);
		}

	}

	/**
	 * Builds "random-UUID@host-address", and returns null when getHostname yields an empty string
	 * after a failed lookup.
	 */
	public String createChannelId() {
		String ChannelId;
		String hostName = getHostname();			//Hilfsmethode wird aufgerufen
		if(hostName.length() == 0){
			return null;
		}
		UUID tempUUID = UUID.randomUUID();  		//Zufällige UUID wird erzeugt
		ChannelId = tempUUID + "@" + hostName;		//ID für den Channel wird geniert
		return (ChannelId);
	}

	/**
	 * Shifts the current local time back by the zone and daylight-saving offsets, so the formatted
	 * value is UTC wall time with no zone marker. Example: a 1 h zone offset plus 1 h DST turns
	 * local 14:00:00 into 12:00:00.
	 */
	public String getTimestamp() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.DST_OFFSET))-(cal.get(Calendar.ZONE_OFFSET)));
		Date date = cal.getTime();         //Das aktuelle Datum wird erzeugt
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");



		String timestamp = sdf.format(date);   //Formatiert das Datum in einen String im richtigen Format
		return timestamp;
	}

	/**
	 * Name and id must both match, ignoring case; the first match is returned, or null.
	 */
	public Channel getChannel(String name, String id){
		Iterator<Channel> it = channelList.iterator();
		while(it.hasNext()){
			Channel tempChannel = it.next();
			
			if(tempChannel.getName().toLowerCase().equals(name.toLowerCase())
					&& tempChannel.getId().toLowerCase().equals(id.toLowerCase())){
				return tempChannel;
			}
		}
		return null;
	}

	/**
	 * The name is ignored, so the first channel with this id wins.
	 */
	public Channel getChannelById(String id){
		Iterator<Channel> it = channelList.iterator();
		while(it.hasNext()){
			Channel tempChannel = it.next();

			if(tempChannel.getId().toLowerCase().equals(id.toLowerCase())){
				return tempChannel;
			}
		}
		return null;
	}

	/**
	 * Compares intern names, not public names, so a suffixed channel such as "chat[1]" is found
	 * only under that name.
	 */
	public Channel getChannelByName(String name){
		Iterator<Channel> it = channelList.iterator();
		while(it.hasNext()){
			Channel tempChannel = it.next();

			if(tempChannel.getIntername().toLowerCase().equals(name.toLowerCase())){
				return tempChannel;
			}
		}
		return null;
	}

	/**
	 * Queues a certificate request for each member whose certificate location is the empty string,
	 * at most 25 per call; later members wait for another call.
	 */
	public void getCertificates(Channel chan){
		Iterator<User> it = chan.getList().iterator();
		int max_number = 0;
		while(it.hasNext()){
			User tempUser = it.next();
			if(tempUser != null && tempUser.getCertificateloc().equals("")){
				GetCertificateMessage gcmsg = new GetCertificateMessage(uMInstance.getActiveUser().getId(), tempUser.getId());
				SendManagement.getInstance().addUnpreparedMessage(gcmsg);
				max_number++;
				if(max_number >= 25){
					return;
				}
			}

		}
	}
	
	/**
	 * Announces the channel with every member id, sorted by getNameList, and flags it as closed
	 * for ClosedChannel instances.
	 */
	public void propagateChannelMember(Channel chan) {
		boolean closed=false;
		if(chan instanceof ClosedChannel){
			closed=true;
		}
		LinkedList<String> member = new LinkedList<String>();
		member.addAll(chan.getNameList());
		ChannelMessage chanmsg = new ChannelMessage(UserManagement.getInstance().getActiveUser().getId(),chan.getName(), chan.getId(), chan.getDescription(), member,closed);
		SendManagement.getInstance().addUnpreparedMessage(chanmsg);
	}
	
	/**
	 * Turns a UTC timestamp into local time and returns HH:mm:ss, characters 11 to 18 of the
	 * yyyy-MM-dd'T'HH:mm:ss form. The offset is added only when the parsed instant lies at least
	 * that far before the current clock. Example: with a 7,200,000 ms offset, 10:00:00 becomes
	 * 12:00:00. On a parse error the raw string is cut unchanged.
	 */
	public String parseTimestamp(String msgtime){
		Calendar cal = Calendar.getInstance();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {
			long offset=cal.get(Calendar.DST_OFFSET)+cal.get(Calendar.ZONE_OFFSET);
			Date d = sdf.parse(msgtime);
			
			long time= d.getTime();
			long local = (new Date()).getTime();
			if((local-time)>=offset){
				time+=offset;
				msgtime=sdf.format(new Date(time));
			}
		} catch (ParseException e) {
			System.out.println(e);
		}
		return msgtime.substring(11, 19);
	}

	/*******************************Hilfsmethoden********************************/



	private LinkedList<User> createList(ChannelMessage msg) {
		LinkedList<User> tempList = new LinkedList<User>();

		if(msg.getMember() != null) {
			Iterator<String> msgIt = msg.getMember().iterator();
			while(msgIt.hasNext()) {
				String member = msgIt.next();
				User temp = uMInstance.getUser(member);
				if(temp!= null) {
					tempList.add(temp);
				} else {
					temp = new User(member);
					tempList.add(temp);
					uMInstance.addUser(temp);
				}
			}
			return tempList;
		}
		return tempList;
	}

	private void handleChanMsg(ChannelMessage chanMsg) {
		Channel temp = getChannel(chanMsg.getChannelname(),chanMsg.getChannelid());

		// Channel messages for the anonymous channel are ignored.
		if(temp instanceof AnonymousChannel) {
			return;
		}else if(temp == null) {
			// An unknown closed channel is created only from an authenticated message. An unknown
			// open channel is always created.
			if(chanMsg.isClosed()&&chanMsg.isAuth()){
				//wenn geschlossener Kanal und das Zertifikat der Nachricht als vertrauenswürdig eingestuft wurde.
				createClosedChannelMsg(chanMsg);
			} 
			if(!chanMsg.isClosed()){
				createOpenChannelMsg(chanMsg);
			}
		} else if(temp instanceof OpenChannel ^ (temp instanceof ClosedChannel && chanMsg.isAuth() && temp.contains(new User(chanMsg.getSender())))) {
			//Ist ein offener Kanal oder ein geschlossener Kanal, bei dem die Nachricht authentisch und der Sender bereits Mitglied des Kanals ist,
			//um vortäuschen von Mitgliedschaft zu vermeiden
			LinkedList<User> tempList = createList(chanMsg);
			// Reached through an exclusive-or that holds when exactly one side is true: the
			// channel is an OpenChannel, or it is a ClosedChannel with an authentic message whose
			// sender id is already a member. Received members are then added, and addUser skips
			// ids already present.
			Iterator<User> it = tempList.iterator();
			while(it.hasNext()) {
				User tempuser = it.next();
				temp.addUser(tempuser);
			}
			mw.updateGUI();
			// Chosen by the message's closed flag. Once the active user appears in the list (by
			// LinkedList.contains), that user is marked joined and a green invitation is shown.
			if(chanMsg.isClosed()) {
				ClosedChannel closedChan = (ClosedChannel)temp;
				if(closedChan.isJoined()== false) {
					if(closedChan.getList().contains(uMInstance.getActiveUser())) {
						GuiManagement.getInstance().displayAnnouncement("You were invited to Channel: "+closedChan.getIntername(), GREEN);
						closedChan.setJoined(true);
					}
				}
			}
			// If the local user is a member but missing from the received list, the channel is
			// announced again with the full local member list.
			if(temp.contains(uMInstance.getActiveUser()) && !tempList.contains(uMInstance.getActiveUser())) {
				propagateChannelMember(temp);
			}
		}
	}

	private void createClosedChannelMsg(ChannelMessage msg) {

		String internname;
		internname=msg.getChannelname();
		// Example: receiving "chat" while a "chat" exists and chancounter is 1 gives intern name
		// "chat[1]" and leaves the counter at 2.
		if(checkName(msg.getChannelname())){
			internname=internname+"["+chancounter+"]";
			chancounter++;
		}
		ClosedChannel closedChannel = new ClosedChannel(msg.getChannelname(), msg.getChannelid(), msg.getDescription());
		closedChannel.setInternname(internname);

		LinkedList<User> tempList = createList(msg);
		// A message with no members creates nothing, even though the counter may already have
		// advanced.
		if(tempList.isEmpty()) {
			return;
		}
		closedChannel.setMemberList(tempList);		//Die erzeugte Liste von Usern als Member des Channels hinzugefügt
		closedChannel.start();
		
		// A fresh channel is never joined yet, so this only tests whether the active user is among
		// the listed members.
		if(closedChannel.isJoined() == false) {
			if(closedChannel.getList().contains(uMInstance.getActiveUser())) {
				GuiManagement.getInstance().displayAnnouncement("You were invited to Channel: "+closedChannel.getIntername(), GREEN);
				closedChannel.setJoined(true);
			}
		}
		// Registered without a GUI update call in this method.
		channelList.add(closedChannel);
	}

	private void createOpenChannelMsg(ChannelMessage msg) {
		String internname;
		internname=msg.getChannelname();
		if(checkName(msg.getChannelname())){
			internname=internname+"["+chancounter+"]";
			chancounter++;
		}
		String name=msg.getChannelname();
		String id=msg.getChannelid();
		Channel temp;

		temp = getChannelByName(name);
		// getChannelByName searches intern names using the public name; if that channel is open,
		// the message is merged into it instead of creating a suffixed copy.
		if (checkName(name)&&temp instanceof OpenChannel){	

			// Keeps the smaller id in String.compareTo order, so "a1@h" replaces "b2@h" but not
			// the other way round.
			if(id.compareTo(temp.getId())<0){
				temp.setId(id);
			}
			Iterator<String> it = msg.getMember().iterator();
			while(it.hasNext()){
				String username = it.next();
				User tempuser = uMInstance.getUser(username);
				if(tempuser != null){
					temp.addUser(tempuser);
				} else {
					tempuser = new User(username);
					temp.addUser(tempuser);
					uMInstance.addUser(tempuser);
				}
			}
			return;
		}
		
		// Reached for a new name or when the clash is with a channel that is not open; the intern
		// name then carries the suffix.
		OpenChannel openChannel = new OpenChannel(name, id, msg.getDescription());
		openChannel.setInternname(internname);
		LinkedList<User> tempList = createList(msg);
		if(tempList.isEmpty()) {
			return;
		}
		openChannel.setMemberList(tempList);		//Die erzeugte Liste von Usern als Member des Channels hinzugefügt
		openChannel.start();
		channelList.add(openChannel);
		mw.updateGUI();
	}

	
	private void handleJoinMsg(JoinMessage joinMsg) {
		// Looked up by name and id; a message for an unknown channel is only logged.
		Channel temp = getChannel(joinMsg.getChannelname(),joinMsg.getChannelid());

		if(temp != null) {
			String sender = joinMsg.getSender();
			User user = uMInstance.getUser(sender);
			// Unknown senders are registered, and a certificate request is queued while their
			// certificate location is empty.
			if(user == null){
				user = new User(sender);
				uMInstance.addUser(user);
			}
			if(user.getCertificateloc().length() == 0){
				GetCertificateMessage gcm = new GetCertificateMessage(uMInstance.getActiveUser().getId(), sender);
				SendManagement.getInstance().addUnpreparedMessage(gcm);
			}
			// Open channel: the sender is added as a member, and a grey notice appears only if the
			// channel is visible.
			if(temp instanceof OpenChannel) {
				temp.addUser(new User(sender));
				if(temp.isVisible() == true) {
					AddBeeMessage abm = new AddBeeMessage(mw, GRAY, temp.getIntername(), joinMsg.getSender()+" has joined");
					mw.displayMessage(abm);
				}
			}
			// Closed channel: the sender is not added here. When the channel is visible, a member
			// gets a join notice and a non-member gives an orange hint to invite them.
			if(temp instanceof ClosedChannel) {
				if(temp.isVisible() == true) {
					if(temp.contains(user)){
						AddBeeMessage abm = new AddBeeMessage(mw, GRAY, temp.getIntername(), joinMsg.getSender()+" has joined");
						mw.displayMessage(abm);
					}
					else{
						GuiManagement.getInstance().displayAnnouncement(sender+" wants to join "+temp.getIntername()+", maybe you want to invite him",ORANGE);
					}
				}
			}
		} else {
			System.out.println("Join Message für unbekannten Kanal erhalten");
		}
	}

	private void handleLeaveMsg(LeaveMessage leaveMsg) {
		// Found by id only, and the sender must already be a known user.
		Channel temp = getChannelById(leaveMsg.getChannelid());
		User tempUser = uMInstance.getUser(leaveMsg.getSender());

		if(temp != null&&tempUser!=null) {
			// If this empties the member list, Channel.removeUser calls finalize, which interrupts
			// the sender thread and removes the channel from this registry.
			temp.removeUser(tempUser);
			if(temp.isVisible() == true) {
				AddBeeMessage abm = new AddBeeMessage(mw, GRAY, temp.getIntername(), tempUser.getId()+" has left");
				mw.displayMessage(abm);
			}
			mw.updateGUI();
		} else {
			System.out.println("Leave Message für unbekannten Kanal erhalten oder unbekannter user");
		}
	}

	private void handleMessageMsg(MessageMessage msgMsg) {
		try{
			String sender = msgMsg.getSender();
			Channel chan = getChannelById(msgMsg.getChannelid());
			// In the anonymous channel the real sender is replaced by "anonymous", both for
			// display and as the folder name.
			if(chan instanceof AnonymousChannel) {
				sender = "anonymous";
			}

			// Messages for invisible channels are neither shown nor saved. A null channel throws
			// NullPointerException here, which the outer catch absorbs.
			if(chan.isVisible()){
				String channame = chan.getIntername();
				String delay = GuiManagement.getInstance().delayToColor(msgMsg.getDelay());
				String text = msgMsg.getText();
				AddBeeMessage msg = new AddBeeMessage(mw, channame, sender, parseTimestamp(msgMsg.getTimestamp()), text, delay);
				mw.displayMessage(msg);
				// Unauthenticated messages outside the anonymous channel get a red warning, and
				// the "_not_trusted" suffix then also names the attachment folder, for example
				// "sender1_not_trusted".
				if(msgMsg.isAuth() == false&&! (getChannelById(msgMsg.getChannelid()) instanceof AnonymousChannel)) {
					AddBeeMessage abm = new AddBeeMessage(mw, RED, channame," Last message signature from "+sender+" is not trusted!" );
					sender = sender+"_not_trusted";
					mw.displayMessage(abm);
				}

				LinkedList<Attachment> attlist = msgMsg.getAttachments();
				if(attlist!=null){
					// Files go to received_files/<sender>/ under the working directory. That
					// folder must resolve inside received_files, or nothing is saved.
					String base = System.getProperty("user.dir")+File.separator+"received_files"+File.separator;
					String path = base+sender+File.separator;
					File folder = new File(path);
					try {
						if(!isInside(new File(base), folder)){
							return;
						}
					} catch (IOException e) {
						return;
					}
					folder.mkdirs();
					String filenames="";
					Iterator<Attachment> it = attlist.iterator();
					BufferedOutputStream bos = null;

					try {
						while(it.hasNext()){
							Attachment att = it.next();
							// Each target must resolve inside the sender folder; a filename such
							// as "../x.txt" resolves to the parent and is skipped.
							File target = new File(path+att.getFilename());
							if(!isInside(folder, target)){
								continue;
							}
							// Each stream is closed in finally, even when the write fails.
							bos = new BufferedOutputStream(new FileOutputStream(target));
							try {
								bos.write(att.getData());
								bos.flush();
							} finally {
								bos.close();
							}
							// Only written files are listed; an IOException ends the loop and
							// skips the announcement.
							filenames+="\""+att.getFilename()+"\" ";
						}
						GuiManagement.getInstance().displayAnnouncement("Some received Files were saved at: "+path+"\n File(s): "+filenames, ORANGE);
					} catch (FileNotFoundException e1) {

					} catch (IOException e) {
					}
				}
			}
		} catch(NullPointerException e){}
	}


	/**
	 * Canonical paths resolve ".." and links. The appended separator stops a sibling such as
	 * "received_files2" from matching the base "received_files".
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Returns the local host's IP address text, or an empty string after a red announcement if the
	 * lookup fails.
	 */
	private String getHostname() {
		String hostAdress = "";
		InetAddress mainUserIp = null;
		try {
			mainUserIp = InetAddress.getLocalHost();
			hostAdress = mainUserIp.getHostAddress();
		} catch (UnknownHostException e) {
			GuiManagement.getInstance().displayAnnouncement("Error by getting your IP Adress, please check your Network Settings.",RED);
		}
		return hostAdress;
	}

	/**
	 * Case-insensitive test against public names only; intern names with suffixes play no part.
	 */
	private boolean checkName(String name) {
		Iterator<Channel> it = channelList.iterator();
		while(it.hasNext()){
			Channel tempChannel = it.next();

			if(tempChannel.getName().toLowerCase().equals(name.toLowerCase())){
				return true;
			}
		}
		return false;
	}
}
