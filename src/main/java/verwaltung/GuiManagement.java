/*
 * Bridges the GUI and the messaging layer, turning user actions into channel state changes and
 * queued outgoing messages. validateConnect must succeed first: it checks the certificate and key,
 * registers the certificate's email address as the active user, creates the anonymous channel and
 * starts the send, receive, routing and user-update services. The join, leave, invite and send
 * methods then read that active user and channel from the shared UserManagement and
 * ChannelManagement singletons and hand messages to SendManagement. disconnect queues leave
 * messages for the channels the active user has joined.
 */
package verwaltung;

import GUI.AddBeeMessage;
import GUI.MainWindow;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import nachricht.Attachment;
import nachricht.GetKeyMessage;
import nachricht.JoinMessage;
import nachricht.LeaveMessage;
import nachricht.MessageMessage;
import nachricht.ReceiveManagement;
import nachricht.SendManagement;

import routing.Routingtable;

import sicherheit.PEMCertificate;
import sicherheit.RSAException;
import sicherheit.Secure;

/**
 * Verwaltet alles was mit der GUI-Verarbeitung verbunden ist
 *
 */
public class GuiManagement // Singleton
{
	/**
	 * Singleton references captured when this object is constructed and shared by every method
	 * below.
	 */
	private ChannelManagement cm= ChannelManagement.getInstance();
	
	private UserManagement um=UserManagement.getInstance();
	
	private MainWindow mw= MainWindow.getInstance();
	
	/**
	 * Die Instanz der Singleton-Klasse
	 */
	private static GuiManagement instance=null;
	/**
	 * Returns the instance of the GuiManagement (auto creates when needed)
	 * @return the instance
	 */
	public static GuiManagement getInstance() 
	{
		// Lazily created on first call; later calls return the same object.
		if (instance==null)
		{
			instance=new GuiManagement();
		}
		return instance;
	}
	
	/**
	 * Replaces the shared instance, so later getInstance calls return newinstance.
	 */
	public void setInstance(GuiManagement newinstance)
	{
		instance=newinstance;
	}
	
	/**
	 * Validates the public certificate and the private key, creates the anonymous channel and starts the connections
	 * @param certpath path of the public certificate
	 * @param key the private key file
	 */
	public boolean validateConnect(String certpath, File key)
	{
		//Validierung der Datei, falls nicht bestanden Fehlermeldung und false zurückgeben
		PEMCertificate pem=PEMCertificate.getInstance();
		// Each check below shows its own dialog and returns false on failure, so later steps run
		// only once every earlier check has passed; this first one checks validity against the
		// current time.
		try 
		{
			Secure.getInstance();
			Secure.isValidX509Certificate(certpath, new Date());
		} 
		catch (RSAException e1) 
		{
			mw.displayDialog(e1.getMessage());
			return false;
		}
		try
		{
			// Any exception from the certificate and key check is reported as a corrupted key,
			// whatever its cause.
			Secure.getInstance().isValidKey(certpath,key.getAbsolutePath());
		}
		catch (Exception e)
		{
			mw.displayDialog("Private KEY is corrupted");
			return false;
		}
		try
		{
			X509Certificate cert=pem.readX509Certificate(certpath);
			Principal prin=cert.getSubjectX500Principal();
			int start=prin.toString().indexOf("EMAILADDRESS=")+13;
			int end=prin.toString().indexOf(",");
			String name=prin.toString().substring(start,end);
			User u=new User(name);
			u.setCertificateloc(certpath);
			UserManagement.getInstance().addUser(u);
			// The active user must be set before UserManagement.connect below, because its update
			// loop compares every user against the active user's id.
			UserManagement.getInstance().setActiveUser(u);

		}
		catch (RSAException e)
		{
			mw.displayDialog("This can't be a real Certificate");
			return false;
		}
		catch (Exception e)
		{
			mw.displayDialog("This can't be a real Certificate");
			return false;
		}
		
		//Überprüfe Vertrauenswürdigkeit der CA
		try
		{
			Secure.getInstance().isTrustedCA(certpath);	
		}
		catch (RSAException e)
		{
			mw.displayDialog(e.getMessage());
			return false;
		}
		
		//Erzeuge den Anonymous-Channel und setze ihn aktiv
		
		cm=ChannelManagement.getInstance();
		// The anonymous channel exists and is active before any connection starts, so the first
		// incoming data already has a current channel.
		cm.createAnonymousChannel("anonymous","Anonymous@Anonymous");
		cm.setActiveChannel("anonymous");
				
		//Starte Verbindungen
		SendManagement.getInstance().connect();
		ReceiveManagement.getInstance().connect();
		Routingtable.getInstance().connect();
		UserManagement.getInstance().connect();
					
		return true;
	}
	
	/**
	 * Iterates over a copy of the channel list, so changes to the live list while leave messages
	 * are queued do not disturb the loop; the anonymous channel is skipped whatever its letter
	 * case.
	 */
	public void disconnect()
	{
		// Alle betretenen Channels verlassen
		LinkedList<Channel> list = new LinkedList<Channel>();
		list.addAll(cm.getList());
		Iterator<Channel> it = list.iterator();
		while (it.hasNext()) {
			Channel chan = it.next();
			if (chan != null && chan.getList().contains(um.getActiveUser()) && !chan.getName().toLowerCase().equals("anonymous")) {
				LeaveMessage lm = new LeaveMessage(um.getActiveUser().getId(), chan.getName(), chan.getId());
				SendManagement.getInstance().addUnpreparedMessage(lm);
			}
		
		}
	}
	
	public void inviteUser(String channelname,String id)
	{
		User toinvite=null;
		toinvite=um.getUser(id);
		
		Channel chan= cm.getChannelByName(channelname);
		// Invitations only apply to closed channels and to user ids already known to
		// UserManagement; in every other case nothing happens.
		if (toinvite!=null && chan instanceof ClosedChannel)
		{
			chan.addUser(toinvite);
			cm.propagateChannelMember(chan);
		}
	}
	
	public void joinChannel(String name) 
	{
		Channel tojoin = null;
		tojoin = cm.getChannelByName(name);
		// Unterscheiden ob offen oder geschlossen
		if (tojoin != null) 
		{
			// An open channel is joined only when the active user is not yet a member; a closed
			// channel only when it is not already visible.
			if (tojoin instanceof OpenChannel && !tojoin.contains(um.getActiveUser())) 
			{
				joinOpenChannel(tojoin);
			}
			if (tojoin instanceof ClosedChannel) 
			{
				ClosedChannel closedtojoin = (ClosedChannel) tojoin;
				if (!closedtojoin.isVisible()) 
				{
					joinClosedChannel(closedtojoin);
				}
			}
		}

	}
	
	/**
	 * Returns false only when no channel has that name. An open channel drops the user and
	 * announces the leave. A closed channel is only hidden, and the user is removed only when the
	 * member list has at most one entry, with no leave message sent.
	 */
	public boolean leaveChannel(String name)
	{
		Channel toleave = null;
		toleave = cm.getChannelByName(name);
		
		if (toleave != null) 
		{
			toleave.setVisible(false);
			if (!(toleave instanceof ClosedChannel)) 
			{
				toleave.removeUser(um.getActiveUser());
				LeaveMessage lm = new LeaveMessage(um.getActiveUser().getId(),toleave.getName(),
						toleave.getId());
				SendManagement.getInstance().addUnpreparedMessage(lm);
			} 
			else
			{
				if (toleave.getList().size() <= 1) 
				{
					toleave.removeUser(um.getActiveUser());
				}
			}
			return true;
		}
		else 
			return false;
		
	}
	
	/**
	 * Fetches member certificates before joining, then adds the user, queues the join message and
	 * opens the channel tab under its internal name.
	 */
	private void joinOpenChannel(Channel chan)
	{
		cm.getCertificates(chan);
		chan.addUser(um.getActiveUser());
		chan.setVisible(true);
		
		JoinMessage jm = new JoinMessage(um.getActiveUser().getId(),chan.getName(),
				chan.getId());
		SendManagement.getInstance().addUnpreparedMessage(jm);
		mw.createOpenChannel(chan.getIntername(), chan.getDescription());
		
	}
	
	/**
	 * A non-member's JoinMessage acts as a request to be admitted. A listed member instead asks
	 * another member for the channel key.
	 */
	private void joinClosedChannel(ClosedChannel chan) 
	{
		// Wenn jemand nicht in der Mitgliederliste ist sende eine joinnachricht quasi anfragenachricht
		if (!chan.getList().contains(um.getActiveUser())) 
		{
			displayAnnouncement("You were not invited to this Channel, Joinmessage will be sent.","#faa43f");
			JoinMessage jm = new JoinMessage(um.getActiveUser().getId(), chan
					.getName(), chan.getId());
			SendManagement.getInstance().addUnpreparedMessage(jm);
		} 
		else 
		{
			// The key is requested from the first member other than oneself.
			String receiver = "";
			// Takes the first name that is not the active user's; if the user is the only member,
			// receiver stays the empty string.
			for (String member : chan.getNameList())
			{
				if (!member.equals(um.getActiveUser().getId()))
				{
					receiver = member;
					break;
				}
			}
			GetKeyMessage gkm = new GetKeyMessage(um.getActiveUser()
					.getId(), receiver, chan.getName(), chan.getId());
			SendManagement.getInstance().addUnpreparedMessage(gkm);
			cm.getCertificates(chan);
			chan.setJoined(true);
			chan.setVisible(true);
			mw.createClosedChannel(chan.getIntername(),
					chan.getDescription());

		}
	}
	
	/**
	 * Returns the internal channel names without duplicates and in ascending order.
	 */
	public Vector<String> getNameList() 
	{
		Vector<String> chanNameList = new Vector<String>();
		
		Iterator<Channel> it = cm.getList().iterator();
		while (it.hasNext()) 
		{
			Channel temp = it.next();
			String chanName = temp.getIntername();
			if (!chanNameList.contains(chanName)) 
			{
				chanNameList.add(chanName);
			}
		}
		Collections.sort(chanNameList);
		return chanNameList;
	}
	
	public boolean incomingMessage(String text, Vector<File> files) 
	{
		// Sending needs non-blank text and at least two members in the active channel, the sender
		// plus one recipient; otherwise the dialog below is shown and false returned.
		if (text.trim().length() != 0 && cm.getActiveChannel().getList().size()>=2) 
		{
			try 
			{
				byte[] tb = text.getBytes("UTF-8");
				text = new String(tb, "UTF-8");
				String activeUser = null;
				LinkedList<String> listnames = new LinkedList<String>();
				// In the anonymous channel the sender stays null and the recipient list empty;
				// elsewhere the recipients are all members except the sender.
				if (!(cm.getActiveChannel() instanceof AnonymousChannel)) 
				{
					listnames.addAll(cm.getActiveChannel().getNameList());
					activeUser = um.getActiveUser().getId();
					if (listnames.contains(activeUser)) 
					{
						listnames.remove(activeUser);
					}
				}
				MessageMessage msg;
				if (files != null) 
				{
					LinkedList<Attachment> list = new LinkedList<Attachment>();
					// Erstelle nachricht mit den Anhaengen
					// Gehe alle Anhaenge durch
					FileNameMap fnm = URLConnection.getFileNameMap();
					Vector<File> al = files;
					Iterator<File> it = al.iterator();
					while (it.hasNext()) 
					{
						File f = it.next();
						// The MIME type is guessed from the file name's extension, falling back to
						// application/octet-stream when it is unknown.
						String mime = fnm.getContentTypeFor(f.getName());
						if (mime == null)
						{
							mime = "application/octet-stream";
						}
						BufferedInputStream bis = new BufferedInputStream(
								new FileInputStream(f));
						byte[] anhangbyte;
						try
						{
							// The buffer is sized by available() and filled with a single read
							// call.
							anhangbyte = new byte[bis.available()];
							bis.read(anhangbyte);
						}
						finally
						{
							bis.close();
						}

						String name = f.getName();
						name = new String(name.getBytes("UTF-8"), "UTF-8");
						Attachment a = new Attachment(f.getName(), mime,
								anhangbyte);
						list.add(a);
					}
					msg = new MessageMessage(
									300,
									false,
									0,
									activeUser, // name der eigenen person,null
									// wenn anonym
									listnames, // recipient liste
									cm.getTimestamp(), cm
											.getActiveChannel().getName(), cm
											.getActiveChannel().getId(), text,
									list);

				} 
				else 
				{
					msg = new MessageMessage(
									300,
									false,
									0,
									activeUser, // name der eigenen person, null
									// wenn anonym
									listnames, // recipient liste
									cm.getTimestamp(), cm
											.getActiveChannel().getName(), cm
											.getActiveChannel().getId(), text,
									null);

				}
				// Only reached when every attachment was read; an IOException skips the queueing
				// and ends in the error dialog.
				SendManagement.getInstance().addUnpreparedMessage(msg);
				return true;
			} 
			catch (FileNotFoundException e) {} 
			catch (IOException e) {}
		}
		mw.displayDialog("Message has to contain something and\nthe Channel has to contain at least one other member.");
		return false; 
	}
	
	/**
	 * Shows a colored system message in the active channel's tab.
	 */
	public void displayAnnouncement(String text, String colorhex)
	{
		String channame=cm.getActiveChannel().getIntername();
		
		AddBeeMessage abm=new AddBeeMessage(mw,colorhex,channame,text);
		mw.displayMessage(abm);
	}
	
	/**
	 * Maps a delay to a green-to-red hex color: up to 4, red rises by 63 per step while green
	 * stays 255 (delay 2 gives "#7eff00"); above 4, red is 255 and green falls by 63 per step, for
	 * example delay 5 gives "#ffc000", and from delay 9 on green is clamped to 0, giving
	 * "#ff0000".
	 */
	public String delayToColor(int delay) 
	{
		int green=0;
		int red=0;
		if (delay<=4)
		{
			green=255;
			red=63*delay;
		}
		else
		{
			red=255;
			green=255-(delay-4)*63;
			if (green<0)
				green=0;
		}
		
		String hexgreen=Integer.toHexString(green);
		// Pads single-digit hex values with a leading zero, so that each color component always
		// has two digits.
		if (hexgreen.length()<2)
			hexgreen="0"+hexgreen;
		String hexred=Integer.toHexString(red);
		if (hexred.length()<2)
			hexred="0"+hexred;
		String color="#"+hexred+hexgreen+"00";
			
		return color;
	}
}
