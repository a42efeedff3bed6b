/*
 * Holds one XML attribute as a name and value pair, both starting empty.
 */
package torrolor.face.downloader.support.xml;

public final class Attribute {
	
	 String name			= new String();
	 public String value		= new String();
	
	 public Attribute() {
	 }
	
	 public Attribute(String caption, String content) {
		this();
		name = caption;
		value = content;
	 }
}
