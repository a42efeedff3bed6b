/*
 * Builds an XML tree in memory and prints it as indented text. Each element keeps a name, text, an
 * ordered attribute list and an ordered child list. addChild sets the child's parent link, which
 * getRoot follows upward. Lookups by name scan in order and return the first exact match. toString
 * walks the tree through writeTo, which escapes values and text with XmlEscaper and indents each
 * depth level.
 */
package torrolor.face.downloader.support.xml;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public final class XmlElement  {
	
	 public XmlElement	parent		= null;
	 public String		name		= new String();
	 public String		text		= new String();
	
	 private AttributeList	attributes	= new AttributeList();
	 public ElementList	children	= new ElementList();
	
	 public Object userObject		= null;
	
	 public XmlElement()	{userObject = null;parent = null;}
	 public XmlElement( String caption )
	 {
		this();
		name 	= caption;
	 }


	 public final void setQualifiedName( String prefix, String caption )
	 {
		// Joins prefix and local part with a colon, e.g. prefix "d" and "item" give "d:item".
		name = prefix + ":" + caption;
	 }
	
	
//	-------------------------------------------------	attributes
	
	
	 public final Attribute getAttribute( String name )
	 {
		// A null name never matches; with duplicate names the earliest added attribute wins.
		if( name != null )
		{
			int count = attributes.size();
			for( int i = 0 ; i < count ;i++ )
			{
				Attribute attr = attributes.getAttribute(i);
				if( name.compareTo( attr.name) == 0 )
					return attr;
			}
		}
		return null;
	 }
	
	
	 public final void addAttribute( Attribute attr )
	 {
		attributes.add( attr );
	 }
	
	 public final void setAttribute( String name, String value )
	 {
		// Updates in place when the name exists, so attribute order stays as first added;
		// otherwise appends.
		Attribute attr = getAttribute( name );
		if( attr != null )
			attr.value = value;
		else
			addAttribute( new Attribute( name, value ) );
	 }
	
	
	 public final void setNamespace( String namespace, String url )
	 {
		setAttribute( "xmlns:" + namespace, url );
	 }
	
	
// ------------------------------------------------------------ children
	
	 public final XmlElement getChild( int num )
	 {
		return children.getElement(num);
	 }
	
	 public final XmlElement findChild( String name )
	 {
		if( name != null )
		{
			int count = children.size();
			for( int i = 0 ; i < count ;i++ )
			{
				XmlElement el = children.getElement(i);
				if( name.compareTo( el.name ) == 0 )
					return el;
			}
		}
		return null;
	 }
	
	 public final void addChild( XmlElement el )
	 {
		// Sets the back link first, which getRoot depends on.
		el.parent = this;
		children.add( el );
	 }

	 public final void setChildText( String name, String text )
	 {
		// Reuses the first child with that name, or creates and attaches one, so repeated calls
		// overwrite rather than add.
		XmlElement el = findChild(name);
		if( el == null )
		{
			el = new XmlElement(name);
			addChild(el);
		}
		el.text = text;
	 }
	
	 public final String getChildText( String name )
	 {
		XmlElement el = findChild(name);
		if( el != null ) return el.text;
		// A missing child reads as an empty string, not null.
		return "";
	 }
	
	
// -------------------------------------------------
	

	 private void writeAttributes(PrintWriter writer)
	 {
		int count = attributes.size();
		for( int i = 0; i < count ; i++ )
		{
			Attribute attr = attributes.getAttribute(i);
			writer.print( " " + attr.name + "=\"" + XmlEscaper.escape( attr.value )+ "\"" );
		}
	 }
	

// -------------------------------------------------
	
	private void writeTo(PrintWriter writer, int level)
	{
		final String idnt = "   ";
		
		// Indent is three spaces per level, e.g. level 2 gives six spaces.
		StringBuffer ind = new StringBuffer(idnt.length() * level);//allocate memory for the required bytes
		
		for( int i = 0;i < level;i++ )
			ind.append( idnt );
		
		String indent = ind.toString();
		String elName = name;
		String elVal  = text;
		
		if( !hasChildren() )
		{//here if only its a none child node
			
			writer.print( indent + "<" + elName );
			writeAttributes(writer);
			
			// Null or empty text still prints an explicit closing tag, never a self-closing one.
			if( ( elVal == null ) || ( elVal.length() == 0 ) )
				writer.println( "></" + elName + ">" );
			else
			{
				writer.println(  ">" + XmlEscaper.escape(elVal) + "</" + elName + ">" );
			}
			
		}
		else
		{//if has children

			// With children, the element's own text is not written; only the nested elements
			// appear, one level deeper.
			writer.print(  indent + "<" + elName );
			writeAttributes(writer);
			writer.println( ">" );
			
			for( int i = 0,count=children.size(); i < count ; i++ )
				getChild(i).writeTo(writer, level+1);
			
			writer.println( indent + "</" + elName + ">" );
		}
	}
	

// -------------------------------------------------

	private String render(String encoding)
	{
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(bao);
		
		writeTo(writer, 0);
		writer.flush();
		
		try
		{
			// An empty encoding name, or one the platform rejects, falls back to the default
			// charset.
			if( encoding.length() > 0 )
				return bao.toString(encoding);
		}
		catch (UnsupportedEncodingException e) {}
		
		return bao.toString();
	}
	
	
	 @Override
	 public final String toString()
	 {
		return render("utf-8");
	 }
	 

	 public final XmlElement getRoot() {
			
			// An element without a parent gets null, not itself; otherwise the loop returns the
			// topmost ancestor.
			XmlElement root = null;
			XmlElement current = parent;
			
			
			while(current != null) {
				
				root = current;
				current = current.parent;
			}

			 return root;
	 }

	 public final boolean hasChildren() {
		return children.size() > 0;
	 }
	
}
