package oracle.bali.xml.validator;

import java.util.HashMap;
import java.util.Map;

/**
 * State that lives for one validation call only.  The validator makes a new
 * one for each {@link Validator#validateSubtree}; whoever takes part in that
 * validation (the context and its additional validation) may keep data in it
 * that is relevant only for that call, for example caches of computed answers.
 */
public final class PerValidationState
{
  /**
   * Creates an empty state.
   */
  public PerValidationState()
  {
  }

  /**
   * Returns the value stored under the name, or null.
   */
  public Object getPerValidationProperty(String name)
  {
    return _properties.get(name);
  }

  /**
   * Stores a value under the name for the rest of this validation.
   */
  public void setPerValidationProperty(String name, Object value)
  {
    _properties.put(name, value);
  }

  /**
   * This is a plain HashMap that lives for one validation call. A stored null reads back the same
   * as an absent name.
   */
  private final Map<String, Object> _properties = new HashMap<String, Object>();
}
