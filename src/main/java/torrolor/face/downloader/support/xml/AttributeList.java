/*
 * A raw Vector of Attribute objects with a typed index lookup.
 */
package torrolor.face.downloader.support.xml;

import java.util.Vector;

public final class AttributeList extends Vector {
	
	 public final Attribute getAttribute(int pos) {
		return (Attribute) get(pos);
	 }

}
