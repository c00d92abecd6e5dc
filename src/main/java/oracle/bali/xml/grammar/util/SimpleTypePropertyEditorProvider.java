package oracle.bali.xml.grammar.util;

import java.beans.PropertyEditor;

import oracle.bali.xml.grammar.SimpleType;

/**
 * Supplies property editors for the values of simple types.
 */
public interface SimpleTypePropertyEditorProvider
{
  /**
   * @return a property editor for values of the type, or null to let other
   *         providers answer
   */
  public PropertyEditor getPropertyEditor(SimpleType type);
}
