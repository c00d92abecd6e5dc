package oracle.bali.xml.gui.base.inspector.editors;

/**
 * Property editor for text values: the text is the value.  It is the
 * editor used when no other editor fits a property.
 */
public final class StringEditor
  extends AbstractSimplePropretyEditor<String>
{
  public StringEditor()
  {
    super(String.class);
  }

  /**
   * Every string stands for itself, so this editor never rejects what the user types.
   */
  protected String getValueForString(String string)
  {
    return string;
  }

  protected String getStringForValue(String value)
  {
    return value;
  }
}
