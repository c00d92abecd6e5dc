/*
 * Edits java.net.URI properties as text: strings are parsed by the URI constructor, and values are
 * printed with toString.
 */
package oracle.bali.xml.gui.base.inspector.editors;

import java.net.URI;
import java.net.URISyntaxException;

public class URIEditor
  extends AbstractSimplePropretyEditor<URI>
{
  public URIEditor()
  {
    super(URI.class);
  }

  
  protected String getJavaInitializationStringImpl(URI value)
  {
    // The URI is inserted as a quoted string literal.
    return "new java.net.URI(\"" + value.toString() + "\")";
  }

  protected URI getValueForString(String string)
  {
    // Only null or an empty string clears the value; whitespace reaches the constructor.
    if (string == null || "".equals(string))
    {
      return null;
    }
    
    try
    {
      return new URI(string);
    }
    catch (URISyntaxException e)
    {
      String msg = "An invalid URI was entered by the user. The following problem was detected: \n" + e.getMessage();
      // The syntax error is rethrown as the IllegalArgumentException that setAsText declares.
      throw new IllegalArgumentException(msg);
    }
  }

  protected String getStringForValue(URI value)
  {
    return value.toString();
  }
  

}
