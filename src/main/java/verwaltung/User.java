package verwaltung;

/**
 * Ein Benutzer, bekannt unter seiner Id (emailAddress des Zertifikats). Zwei User mit
 * derselben Id sind derselbe Benutzer.
 */
public class User
{
	private String id;
	
	/** Pfad des PEM-Zertifikats, leer solange es nicht bekannt ist */
	private String certificateloc = "";
	
	public User(String id)
	{
		this.id = id;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getCertificateloc()
	{
		return certificateloc;
	}
	
	public void setCertificateloc(String certificateloc)
	{
		this.certificateloc = certificateloc;
	}
	
	@Override
	public boolean equals(Object o)
	{
		return o instanceof User && id.equals(((User) o).getId());
	}
	
	@Override
	public int hashCode()
	{
		return id.hashCode();
	}
}
