/*
 * Edits Boolean properties as text. Parsing trims the input and accepts true or false in any case,
 * or 1 or 0. Output is always lower-case true or false, which are also the offered tags.
 */
package oracle.bali.xml.gui.base.inspector.editors;

import oracle.bali.xml.share.FastMessageFormat;

public final class BooleanEditor 
  extends AbstractSimplePropretyEditor<Boolean>
{

  public BooleanEditor()
  {
    super(Boolean.class);
  }

  public String[] getTags()
  {
    return _sTags;
  }

  protected String getJavaInitializationStringImpl(final Boolean value)
  {
    return getStringForValue(value);
  }

  protected Boolean getValueForString(String string)
  {
    // Null or an exact empty string clears the value. A whitespace-only string trims to empty and
    // is rejected.
    if ((string == null) || (string.equals("")))
    {
      return null;
    }

    String trimmed = string.trim();
    if (trimmed.equalsIgnoreCase(_sTRUE))
    {
      return true;
    }
    else if (trimmed.equalsIgnoreCase(_sFALSE))
    {
      return false;
    }
    else if (trimmed.equalsIgnoreCase("1"))
    {
      return true;
    }
    else if (trimmed.equalsIgnoreCase("0"))
    {
      return false;
    }
    else
    {
      String msg = getBundle().getString("BOOLEAN_EDITOR_ERROR");
      // The message reports the untrimmed input.
      throw new IllegalArgumentException(FastMessageFormat.formatMessage(msg, string));
    }
  }

  protected String getStringForValue(Boolean b)
  {
    // The base class calls this only with a non-null value, so unboxing b cannot fail.
    return b ? _sTRUE : _sFALSE;
  }
  
  private static final String _sTRUE = "true";
  private static final String _sFALSE = "false";

  private static final String[] _sTags = new String[] 
  {
    _sTRUE, _sFALSE
  };
}
