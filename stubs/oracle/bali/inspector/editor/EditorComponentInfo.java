package oracle.bali.inspector.editor;

import java.util.Map;

/**
 * Stand-in for the property inspector widget library: describes the inline
 * editor component of a property, a text field or a combo box, with its
 * properties (keys of {@link MappedEditorFactoryInfo}).
 */
public abstract class EditorComponentInfo
{
  /**
   * Returns the description of the editor to build.
   */
  public abstract Object initialValue();

  /**
   * Returns the converter of the editor's values to text, or null.
   */
  public abstract ToStringConverter editorValueToStringConverter();

  /**
   * Returns the properties of the editor component.
   */
  public abstract Map<String, Object> getProperties();

  /**
   * Returns the kind of component: {@link MappedEditorFactoryInfo#TEXT_FIELD}
   * by default.
   */
  public String getComponentIdentifier()
  {
    return MappedEditorFactoryInfo.TEXT_FIELD;
  }
}
