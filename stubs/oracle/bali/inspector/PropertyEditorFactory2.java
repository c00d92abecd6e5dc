package oracle.bali.inspector;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;

import oracle.bali.inspector.editor.EditorComponentInfo;
import oracle.bali.inspector.editor.PropertyValueApplier;
import oracle.bali.inspector.editor.ToStringConverter;

/**
 * Stand-in for the property inspector widget library: the editor of a
 * property value, which can give an inline editor component (a text field
 * or a combo box) that hands the value the user commits to its
 * {@link PropertyValueApplier}.  Its value methods have the signatures of
 * java.beans.PropertyEditor's.
 */
public interface PropertyEditorFactory2
{
  /**
   * Sets the value edited.
   */
  public void setValue(Object value);

  /**
   * Returns the value edited.
   */
  public Object getValue();

  /**
   * Returns the value as text, or null.
   */
  public String getAsText();

  /**
   * Sets the value from text.
   *
   * @throws IllegalArgumentException if the text is not a valid value
   */
  public void setAsText(String text)
    throws IllegalArgumentException;

  /**
   * Whether the editor paints the value itself.
   */
  public boolean isPaintable();

  /**
   * Paints the value into the box.
   */
  public void paintValue(Graphics g, Rectangle box);

  /**
   * Adds a listener of value changes.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener);

  /**
   * Removes a listener of value changes.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener);

  /**
   * Applies the value shown by an inline editor component of this editor.
   */
  public void applyValueFrom(Component component);

  /**
   * Whether the editor gives an inline editor component.
   */
  public boolean hasInlineEditor();

  /**
   * Returns the inline editor component.
   */
  public Component getInlineEditor();

  /**
   * Returns the description of the inline editor component.
   */
  public EditorComponentInfo getEditorComponentInfo();

  /**
   * Sets the description of the inline editor component.
   */
  public void setEditorComponentInfo(EditorComponentInfo info);

  /**
   * Returns the receiver of committed values, or null.
   */
  public PropertyValueApplier getPropertyValueApplier();

  /**
   * Sets the receiver of committed values.
   */
  public void setPropertyValueApplier(PropertyValueApplier applier);

  /**
   * Sets the converter of the item chosen in a combo box to text.
   */
  public void setSelectedItemToStringConverter(ToStringConverter converter);
}
