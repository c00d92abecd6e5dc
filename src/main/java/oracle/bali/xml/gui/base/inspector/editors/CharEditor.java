package oracle.bali.xml.gui.base.inspector.editors;

import oracle.bali.xml.share.FastMessageFormat;

/**
 * Property editor for the primitive Java type char (wrapped by java.lang.Character for introspection
 * purposes).
 *
 */
public final class CharEditor
  extends AbstractSimplePropretyEditor<Character>
{
  
  public CharEditor()
  {
    super(Character.class);
  }
  
  protected String getJavaInitializationStringImpl(final Character value)
  {
    final String charString = value.toString();
    
    // The character is inserted as a quoted char literal.
    return "new java.lang.Character('"+ charString + "')";
  }

  protected Character getValueForString(String value)
  {
    // As with the other editors, null input is no value; setAsText(null) reaches this.
    final int length = (value == null) ? 0 : value.length();
    if (length == 0)
    {
      // An empty string clears the value too; only a single character is accepted, surrounding
      // spaces included.
      return null;
    }
    else if (length == 1)
    {
      return value.charAt(0);
    }
    else
    {
      final String msg = getBundle().getString("CHAR_EDITOR_ERROR");
      throw new IllegalArgumentException(FastMessageFormat.formatMessage(msg, value));
    }
  }

  protected String getStringForValue(final Character value)
  {
    return value.toString();
  }

}
