package verwaltung;

/**
 * Klasse fuer die Behandlung eines Channels welcher offen ist
 *
 */
public class OpenChannel extends Channel
{
	/**
	 * Adds no behaviour; GuiManagement tells channel kinds apart by this type.
	 */
	public OpenChannel(String name,String id, String descrition)
	{
		super(name, id, descrition);
	}
}
