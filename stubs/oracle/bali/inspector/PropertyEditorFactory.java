package oracle.bali.inspector;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Stand-in for the property inspector widget library: the older editor of
 * a property value, giving table cell editors and renderers, a tear-off
 * editor and an advanced editor.
 */
public interface PropertyEditorFactory
{
  /**
   * Returns the value edited.
   */
  public Object getEditorValue();

  /**
   * Sets the value edited.
   */
  public void setEditorValue(Object value);

  /**
   * Whether the factory gives a renderer of the value.
   */
  public boolean hasValueRenderer();

  /**
   * Returns the renderer of the value, or null.
   */
  public TableCellRenderer getValueRenderer();

  /**
   * Whether the factory gives an in-place cell editor.
   */
  public boolean hasInPlaceEditor();

  /**
   * Returns the in-place cell editor for the locale, or null.
   */
  public TableCellEditor getInPlaceEditor(Locale locale);

  /**
   * Whether the factory gives a tear-off editor.
   */
  public boolean hasTearOffEditor();

  /**
   * Returns the tear-off editor, or null.
   */
  public Component getTearOffEditor();

  /**
   * Whether the factory gives an advanced editor.
   */
  public boolean hasAdvancedEditor();

  /**
   * Returns the advanced editor, or null.
   */
  public Component getAdvancedEditor();

  /**
   * Adds a listener of value changes.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener);

  /**
   * Removes a listener of value changes.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener);
}
