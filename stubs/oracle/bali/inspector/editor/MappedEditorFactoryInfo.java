package oracle.bali.inspector.editor;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the property inspector widget library: the kind of an
 * inline editor component and its properties.
 */
public class MappedEditorFactoryInfo
{
  /**
   * The kinds of editor components.
   */
  public static enum EditorType
  {
    TEXT_FIELD(MappedEditorFactoryInfo.TEXT_FIELD),
    COMBO_BOX(MappedEditorFactoryInfo.COMBO_BOX);

    private EditorType(String text)
    {
      _text = text;
    }

    @Override
    public String toString()
    {
      return _text;
    }

    private final String _text;
  }

  /**
   * The properties of editor components.
   */
  public static enum PropertyName
  {
    MODEL(MappedEditorFactoryInfo.MODEL),
    RENDERER(MappedEditorFactoryInfo.RENDERER),
    EDITABLE(MappedEditorFactoryInfo.EDITABLE),
    TO_STRING_CONVERTER(MappedEditorFactoryInfo.TO_STRING_CONVERTER);

    private PropertyName(String text)
    {
      _text = text;
    }

    @Override
    public String toString()
    {
      return _text;
    }

    private final String _text;
  }

  /**
   * @param type the kind of component
   * @param properties its properties
   */
  public MappedEditorFactoryInfo(EditorType type, Map<PropertyName, Object> properties)
  {
    _type = type;
    _properties = Collections.unmodifiableMap(properties);
  }

  /**
   * Returns the kind of component.
   */
  public EditorType getEditorType()
  {
    return _type;
  }

  /**
   * Returns the properties of the component.
   */
  public Map<PropertyName, Object> getProperties()
  {
    return _properties;
  }

  /** A text field. */
  public static final String TEXT_FIELD = "textField";
  /** A combo box. */
  public static final String COMBO_BOX = "comboBox";
  /** The javax.swing.ComboBoxModel of a combo box. */
  public static final String MODEL = "model";
  /** The javax.swing.ListCellRenderer of a combo box. */
  public static final String RENDERER = "renderer";
  /** Boolean: whether the user may type text. */
  public static final String EDITABLE = "editable";
  /** The ToStringConverter of the chosen item. */
  public static final String TO_STRING_CONVERTER = "toStringConverter";

  private final EditorType _type;
  private final Map<PropertyName, Object> _properties;
}
