package oracle.bali.inspector;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

import oracle.bali.inspector.editor.EditorComponentInfo;
import oracle.bali.inspector.editor.MappedEditorFactoryInfo;
import oracle.bali.inspector.editor.PropertyValueApplier;
import oracle.bali.inspector.editor.ToStringConverter;

/**
 * Stand-in for the property inspector widget library: builds the inline
 * editor components of property editors, a combo box or a text field.  A
 * component hands the value the user commits (Enter, or choosing an item)
 * to the applier given, else to its editor's applier, else sets it on the
 * editor.
 */
public class InlineEditorFactory
{
  /**
   * Returns the shared factory.
   */
  public static InlineEditorFactory instance()
  {
    return _INSTANCE;
  }

  /**
   * Returns an inline editor for the editor: a combo box of the tags, or a
   * text field when the tags are null.
   *
   * @param tags the values offered, or null
   * @param editor the editor of the value
   * @param converter the converter of the chosen item to text, or null
   */
  public Component inlineEditor(
    String[] tags, PropertyEditorFactory2 editor, ToStringConverter converter)
  {
    return __createEditor(__createInfo(tags, converter), editor, null);
  }

  /**
   * Returns the description of a combo box of the tags, or of an editable
   * text field when the tags are null.
   */
  static EditorComponentInfo __createInfo(
    final String[] tags, final ToStringConverter converter)
  {
    final Map<String, Object> properties = new HashMap<String, Object>(4);
    if (tags != null)
    {
      properties.put(MappedEditorFactoryInfo.MODEL, new DefaultComboBoxModel(tags));
      properties.put(MappedEditorFactoryInfo.EDITABLE, Boolean.FALSE);
    }
    else
    {
      properties.put(MappedEditorFactoryInfo.EDITABLE, Boolean.TRUE);
    }

    return new EditorComponentInfo()
    {
      public Object initialValue()
      {
        Map<MappedEditorFactoryInfo.PropertyName, Object> map =
          new HashMap<MappedEditorFactoryInfo.PropertyName, Object>(4);
        for (MappedEditorFactoryInfo.PropertyName name :
             MappedEditorFactoryInfo.PropertyName.values())
        {
          if (properties.containsKey(name.toString()))
            map.put(name, properties.get(name.toString()));
        }
        return new MappedEditorFactoryInfo(
          (tags != null) ? MappedEditorFactoryInfo.EditorType.COMBO_BOX :
                           MappedEditorFactoryInfo.EditorType.TEXT_FIELD,
          map);
      }

      public ToStringConverter editorValueToStringConverter()
      {
        return converter;
      }

      public Map<String, Object> getProperties()
      {
        return properties;
      }

      @Override
      public String getComponentIdentifier()
      {
        return (tags != null) ? MappedEditorFactoryInfo.COMBO_BOX :
                                MappedEditorFactoryInfo.TEXT_FIELD;
      }
    };
  }

  /**
   * Builds the component the info describes, showing the editor's value.
   */
  static Component __createEditor(
    EditorComponentInfo info,
    final PropertyEditorFactory2 editor,
    final PropertyValueApplier applier)
  {
    MappedEditorFactoryInfo.EditorType type = MappedEditorFactoryInfo.EditorType.TEXT_FIELD;
    Map<MappedEditorFactoryInfo.PropertyName, Object> properties = Collections.emptyMap();
    ToStringConverter converter = null;
    if (info != null)
    {
      Object initial = info.initialValue();
      if (initial instanceof MappedEditorFactoryInfo)
      {
        MappedEditorFactoryInfo mefi = (MappedEditorFactoryInfo)initial;
        if (mefi.getEditorType() != null)
          type = mefi.getEditorType();
        properties = mefi.getProperties();
      }
      converter = info.editorValueToStringConverter();
    }
    if (converter == null)
      converter = (ToStringConverter)properties.get(
                    MappedEditorFactoryInfo.PropertyName.TO_STRING_CONVERTER);
    Object editable = properties.get(MappedEditorFactoryInfo.PropertyName.EDITABLE);

    final JComponent component;
    if (type == MappedEditorFactoryInfo.EditorType.COMBO_BOX)
    {
      final JComboBox combo = new JComboBox();
      ComboBoxModel model =
        (ComboBoxModel)properties.get(MappedEditorFactoryInfo.PropertyName.MODEL);
      if (model != null)
      {
        combo.setModel(model);
      }
      else
      {
        String[] tags = editor instanceof java.beans.PropertyEditor ?
                          ((java.beans.PropertyEditor)editor).getTags() : null;
        combo.setModel(new DefaultComboBoxModel(tags == null ? new String[0] : tags));
        combo.setSelectedItem(editor.getAsText());
      }
      ListCellRenderer renderer =
        (ListCellRenderer)properties.get(MappedEditorFactoryInfo.PropertyName.RENDERER);
      if (renderer != null)
        combo.setRenderer(renderer);
      combo.setEditable(Boolean.TRUE.equals(editable));
      component = combo;
    }
    else
    {
      JTextField field = new JTextField(editor.getAsText());
      field.setEditable(!Boolean.FALSE.equals(editable));
      component = field;
    }
    component.putClientProperty(_CONVERTER_KEY, converter);

    ActionListener commit = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        __commit(editor, applier, __getEditorValue(component));
      }
    };
    if (component instanceof JComboBox)
      ((JComboBox)component).addActionListener(commit);
    else
      ((JTextField)component).addActionListener(commit);

    return component;
  }

  /**
   * Returns the value an inline editor component shows: the text of a text
   * field, or the item chosen in a combo box, converted to text by the
   * component's converter if it has one.
   */
  static Object __getEditorValue(Component component)
  {
    Object value;
    if (component instanceof JComboBox)
      value = ((JComboBox)component).getSelectedItem();
    else if (component instanceof JTextComponent)
      value = ((JTextComponent)component).getText();
    else
      return null;

    Object converter = ((JComponent)component).getClientProperty(_CONVERTER_KEY);
    if (converter instanceof ToStringConverter)
      value = ((ToStringConverter)converter).convertToString(value);
    return value;
  }

  /**
   * Hands a committed value to the applier, else to the editor's applier,
   * else sets it on the editor (as text if it is text).
   */
  static void __commit(
    PropertyEditorFactory2 editor, PropertyValueApplier applier, Object value)
  {
    if (applier == null)
      applier = editor.getPropertyValueApplier();

    if (applier != null)
      applier.apply(value);
    else if (value == null || value instanceof String)
      editor.setAsText((String)value);
    else
      editor.setValue(value);
  }

  private static final String _CONVERTER_KEY = "oracle.bali.inspector.ToStringConverter";

  private static final InlineEditorFactory _INSTANCE = new InlineEditorFactory();
}
