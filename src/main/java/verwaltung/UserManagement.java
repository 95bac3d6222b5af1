/*
 * Keeps the list of known users and the active user, and matches users by id, not by object
 * identity. connect starts a background thread that repeatedly calls updateUser, which adds users
 * that appear as keys in the routing table and drops the others. Dropped users are also taken out
 * of every channel, and the anonymous channel's member list is set to the current user list.
 */
package verwaltung;

import GUI.MainWindow;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import routing.Routingtable;

public class UserManagement
{
	private User activeUser;

	/**
	 * Die Instanz der Singleton-Klasse
	 */
	private static UserManagement instance=null;
	/**
	 * Returns the instance of the UserManagement (auto creates when needed)
	 * @return the instance
	 */
	public static UserManagement getInstance() 
	{
		if (instance==null)
		{
			instance=new UserManagement();
		}
		return instance;
	}
	
	public void setInstance(UserManagement newinstance)
	{
		instance=newinstance;
	}
	
	private LinkedList<User> userList = new LinkedList<User>();
	
	private UserUpdate update= new UserUpdate();
	/**
	 * The thread is created once per instance, so connect may only be called once; Thread.start
	 * throws if it is called again.
	 */
	private Thread tu= new Thread(update);
	
	public LinkedList<User> getUserList() 
	{
		return userList;
	}

	public void setUserList(LinkedList<User> userList) 
	{
		this.userList = userList;
	}
	
	public void connect()
	{
		tu.start();
	}
	
	
	/**
	 * Linear search by id; returns null when no user matches.
	 */
	public User getUser(String id)
	{
		Iterator<User> it=userList.iterator();
		while (it.hasNext())
		{
			User tempUser = it.next();
			if (tempUser.getId().equals(id))
			{
				return tempUser;
			}
		}
		return null;
	}
	
	/**
	 * Returns the ids of known users who are not members of the given channel.
	 */
	public Vector<String> getdisjointUser(Channel chan)
	{
		Iterator<User> it=userList.iterator();
		Vector<String> disjoint= new Vector<String>();
		while(it.hasNext())
		{
			User u=it.next();
			if (u!=null)
			{
				if (!chan.contains(u))
				{
					disjoint.add(u.getId());
				}
			}
		}
		return disjoint;
	}
	
	public void setActiveUser(User u)
	{
		activeUser=u;
	}
	
	public User getActiveUser()
	{
		return activeUser;
	}
	

	/**
	 * Duplicates are detected by id, so a second User object with the same id is not added.
	 */
	public void addUser(User u) 
	{
		if (!contain(u))
		{
			userList.add(u);
		}
	}

	public void removeUser(User u) 
	{
		userList.remove(u);
	}

	public boolean contain(User u) 
	{
		Iterator<User> it=userList.iterator();
		while (it.hasNext())
		{
			User user=it.next();
			if (user.getId().equals(u.getId()))
			{
				return true;
			}
		}
		return false;
		
	}
	
	public void updateUser()
	{
		Set<String> set= Routingtable.getInstance().getKeys();
		Iterator<String> sit= set.iterator();
		while (sit.hasNext())
		{
			String name= sit.next();
			User u= new User(name);
			if (!contain(u))
			{
				addUser(u);
			}
		}
		
		LinkedList<User> temp=new LinkedList<User>();
		temp.addAll(userList);
		Iterator<User> uit=temp.iterator();
		while (uit.hasNext())
		{
			User ulocal=uit.next();
			if(!set.contains(ulocal.getId()))
			{
				// The active user is never removed, even when it is missing from the routing
				// table.
				if (!ulocal.getId().equals(activeUser.getId()))
				{
					removeUser(ulocal);
					// ueberpruefen, welche Kanaele betroffen sind
					LinkedList<Channel> channels= new LinkedList<Channel>();
					channels.addAll(ChannelManagement.getInstance().getList());
					Iterator<Channel> all= channels.iterator();
					while (all.hasNext())
					{
						Channel chan=all.next();
						ChannelManagement.getInstance().getChannelById(chan.getId()).removeUser(ulocal);
					}
					MainWindow.getInstance().updateGUI();
					
				}
			}
		}
		try
		{
			// A NullPointerException from this step is ignored, so the GUI refresh below still
			// runs.
			ChannelManagement.getInstance().getChannelById("Anonymous@Anonymous").setMemberList(userList);
		}
		catch (NullPointerException e)
		{
			
		}
		MainWindow.getInstance().updateGUI();

	}

}
