package nachricht;

import org.jdom.Element;

/**
 * Interface implemented by Messages which can be nacked
 */
public interface NackInterface {
	void parseRootElement (Element rootElement);	
	Element createRootTree (String namespace);
	
}
