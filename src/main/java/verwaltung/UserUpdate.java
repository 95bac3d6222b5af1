/*
 * Background loop that calls updateUser every three seconds while holding the UserManagement
 * instance's lock.
 */
package verwaltung;

public class UserUpdate implements Runnable
{

	public void run() 
	{
		while (true)
		{
			synchronized(UserManagement.getInstance())
			{
				UserManagement.getInstance().updateUser();
			}

			try 
			{
				Thread.sleep(3000);
			} 
			catch (InterruptedException e) 
			{
				
			}
			
		}
		
	}

}
