package oracle.bali.inspector.editor;

/**
 * Stand-in for the property inspector widget library: receives the value
 * the user committed in an inline editor and applies it to the property.
 */
public interface PropertyValueApplier
{
  /**
   * Applies the committed value.
   */
  public void apply(Object value);
}
