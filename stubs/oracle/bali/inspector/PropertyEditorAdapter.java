package oracle.bali.inspector;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Stand-in for the property inspector widget library: makes a
 * {@link PropertyEditorFactory} of a java.beans.PropertyEditor.  The cell
 * editor is a combo box of the editor's tags or a text field, the renderer
 * shows the editor's text, and the tear-off and advanced editors are the
 * editor's custom editor.
 */
public class PropertyEditorAdapter implements PropertyEditorFactory
{
  /**
   * @param editor the editor adapted
   */
  public PropertyEditorAdapter(PropertyEditor editor)
  {
    _editor = editor;
  }

  /**
   * Returns the editor adapted.
   */
  public PropertyEditor getPropertyEditor()
  {
    return _editor;
  }

  public Object getEditorValue()
  {
    return _editor.getValue();
  }

  public void setEditorValue(Object value)
  {
    _editor.setValue(value);
  }

  public boolean hasValueRenderer()
  {
    return true;
  }

  public TableCellRenderer getValueRenderer()
  {
    return new DefaultTableCellRenderer()
    {
      @Override
      public Component getTableCellRendererComponent(
        JTable table, Object value, boolean selected, boolean focused, int row, int column)
      {
        _editor.setValue(value);
        return super.getTableCellRendererComponent(
                 table, _editor.getAsText(), selected, focused, row, column);
      }
    };
  }

  public boolean hasInPlaceEditor()
  {
    return true;
  }

  public TableCellEditor getInPlaceEditor(Locale locale)
  {
    String[] tags = _editor.getTags();
    if (tags != null)
      return new DefaultCellEditor(new JComboBox(tags));
    return new DefaultCellEditor(new JTextField());
  }

  public boolean hasTearOffEditor()
  {
    return _editor.supportsCustomEditor();
  }

  public Component getTearOffEditor()
  {
    return _editor.supportsCustomEditor() ? _editor.getCustomEditor() : null;
  }

  public boolean hasAdvancedEditor()
  {
    return _editor.supportsCustomEditor();
  }

  public Component getAdvancedEditor()
  {
    return _editor.supportsCustomEditor() ? _editor.getCustomEditor() : null;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    _editor.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    _editor.removePropertyChangeListener(listener);
  }

  private final PropertyEditor _editor;
}
