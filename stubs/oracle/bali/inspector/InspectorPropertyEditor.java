package oracle.bali.inspector;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import oracle.bali.inspector.editor.EditorComponentInfo;
import oracle.bali.inspector.editor.PropertyValueApplier;
import oracle.bali.inspector.editor.ToStringConverter;

/**
 * Stand-in for the property inspector widget library: base of the
 * property editors of the inspector, a java.beans.PropertyEditor that also
 * gives inline editor components.  Unless one is set, the description of
 * the inline editor is a combo box of the editor's tags, or a text field
 * when it has none.
 */
public abstract class InspectorPropertyEditor
  extends PropertyEditorSupport implements PropertyEditorFactory2
{
  protected InspectorPropertyEditor()
  {
    super();
  }

  /**
   * Applies the value the component shows, see {@link #getInlineEditor}.
   */
  public void applyValueFrom(Component component)
  {
    InlineEditorFactory.__commit(this, null, InlineEditorFactory.__getEditorValue(component));
  }

  /**
   * True: the editor always gives an inline editor.
   */
  public boolean hasInlineEditor()
  {
    return true;
  }

  /**
   * Returns a new inline editor built from {@link #getEditorComponentInfo}
   * that hands committed values to {@link #getPropertyValueApplier}.
   */
  public Component getInlineEditor()
  {
    return (Component)getInlineEditor(getEditorComponentInfo(), getPropertyValueApplier());
  }

  /**
   * Returns a new inline editor component: a combo box or a text field as
   * the info says, showing this editor's value.  When the user commits a
   * value (Enter, or choosing an item), it is converted to text by the
   * info's converter if it has one and handed to the applier; without an
   * applier it is set on this editor.
   *
   * @param info the description of the component; null for a text field
   * @param applier the receiver of committed values, or null
   */
  public Object getInlineEditor(EditorComponentInfo info, PropertyValueApplier applier)
  {
    return InlineEditorFactory.__createEditor(info, this, applier);
  }

  /**
   * Returns the description set, or else a combo box of the tags, or a text
   * field when there are none.  Never null.
   */
  public EditorComponentInfo getEditorComponentInfo()
  {
    if (_info != null)
      return _info;
    return InlineEditorFactory.__createInfo(getTags(), _converter);
  }

  public void setEditorComponentInfo(EditorComponentInfo info)
  {
    _info = info;
  }

  public PropertyValueApplier getPropertyValueApplier()
  {
    return _applier;
  }

  public void setPropertyValueApplier(PropertyValueApplier applier)
  {
    _applier = applier;
  }

  public void setSelectedItemToStringConverter(ToStringConverter converter)
  {
    _converter = converter;
  }

  private EditorComponentInfo _info;
  private PropertyValueApplier _applier;
  private ToStringConverter _converter;
}
