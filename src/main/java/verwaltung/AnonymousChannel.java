/*
 * Channel subtype that adds nothing; its constructor only passes its arguments up.
 */
package verwaltung;

public class AnonymousChannel extends Channel{

	public AnonymousChannel(String name, String id, String description) {
		super(name, id, description);
	}

}
