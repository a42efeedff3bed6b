/*
 * A raw Vector of XmlElement children, read back through a casting getter.
 */
package torrolor.face.downloader.support.xml;

import java.util.Vector;

public final class ElementList extends Vector {
	
	 public final XmlElement getElement( int pos ) {
		
		return (XmlElement) get(pos);
	 }
}
