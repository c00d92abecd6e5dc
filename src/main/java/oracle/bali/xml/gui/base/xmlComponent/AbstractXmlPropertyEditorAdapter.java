package oracle.bali.xml.gui.base.xmlComponent;

import java.beans.PropertyEditor;

import oracle.bali.inspector.JavaBeansPropertyEditorAdapter;

/**
 * A <code>oracle.bali.inspector.JavaBeansPropertyEditorAdapter</code> that
 * exposes the property editor it adapts.
 */
public abstract class AbstractXmlPropertyEditorAdapter
  extends JavaBeansPropertyEditorAdapter
{
  public AbstractXmlPropertyEditorAdapter(
    PropertyEditor propertyEditor)
  {
    super(propertyEditor);
  }


  /**
   * Returns the base property editor associated with this property editor
   * adapter.
   *
   * @return the base property editor associated with this property editor
   *   adapter
   */
  public PropertyEditor getBasePropertyEditor()
  {
    // Exposes the adapted editor so factory decorators can reach its tags, custom editor and
    // initialization string.
    return getPropertyEditor();
  }
}
