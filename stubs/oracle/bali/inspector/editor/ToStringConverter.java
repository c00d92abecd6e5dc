package oracle.bali.inspector.editor;

/**
 * Stand-in for the property inspector widget library: turns a value of an
 * editor (such as an item chosen in a combo box) into its text.
 */
public interface ToStringConverter
{
  /**
   * Returns the text of the value.
   */
  public String convertToString(Object value);
}
