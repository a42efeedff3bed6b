/*
 * Escapes the five XML special characters for text and quoted attribute values, copying unchanged
 * runs in bulk.
 */
package torrolor.face.downloader.support.xml;

public final class XmlEscaper {


/**
 * Replaces & < > " and ' with entities. For example, a<b&c becomes a&lt;b&amp;c. Null gives null.
 */
public static final String escape(String str) {
	
	if(str == null)return null;
	
	StringBuffer	result = new StringBuffer();
	String		replace = null;
	char[]		arr;
	int 		len,prev = 0;
	
	len = str.length();
	arr = new char[len];
	str.getChars(0, len, arr, 0);

	for( int i = 0; i < len; i++ ) {
		
		switch( arr[i] ) {
		
			case '&':
				replace = "&amp;";   break;
			case '<':
				replace = "&lt;";    break;
			case '>':
				replace = "&gt;";    break;
			case '\"':
				replace = "&quot;";  break;
			case '\'':
				replace = "&apos;";  break;
			default:
				replace = null;
		}
		
		// Copies the run before the special character, then the entity, and resumes after it; e.g.
		// "x>" appends "x", then "&gt;", and prev becomes 2.
		if( replace != null) {
			
			result.append( arr,prev,i-prev );
			result.append(replace);
			prev = i+1;
			replace = null;
		 }
	}
	
	// prev stays 0 only when nothing was replaced, so the input string itself is returned.
	if(prev==0)
		return str;
	
	result.append(arr, prev, len-prev);
	return result.toString();
}

}
