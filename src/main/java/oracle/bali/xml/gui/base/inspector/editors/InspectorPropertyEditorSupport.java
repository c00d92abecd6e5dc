package oracle.bali.xml.gui.base.inspector.editors;

import java.awt.Component;

import oracle.bali.inspector.CustomEditorAction;
import oracle.bali.inspector.InlineEditorFactory;
import oracle.bali.inspector.InspectorPropertyEditor;
import oracle.bali.inspector.editor.ToStringConverter;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.metadata.ContextualPropertyEditor;
import oracle.bali.xml.model.metadata.PropertyEditorContext;

/**
 * Extends InspectorPropertyEditor for help in supporting ContextualPropertyEditor.
 * Implements methods to set/unset the context for the property editor.
 */
public abstract class InspectorPropertyEditorSupport
  extends InspectorPropertyEditor implements ContextualPropertyEditor
{

  // Java Bean PropertyEditor methods ---------------------------------------

  /**
   * Returns true if <code>getAsText()</code> returns a non-null value.
   */
  @Override
  public boolean hasInlineEditor()
  {
    // A null text value, which is also what unset values usually yield, means no inline editor is
    // offered.
    return getAsText() != null;
  }

  @Override
  public Component getInlineEditor()
  {
    // The inline editor is created once; tags or a converter changed after the first call are not
    // picked up.
    if (_component == null)
    {
      // The converter may still be null here when setSelectedItemToStringConverter was never
      // called.
      _component = InlineEditorFactory.instance().inlineEditor(getTags(), 
                                                               this, 
                                                               _selectedItemToStringConverter);
    }
    return _component;
  }

  public CustomEditorAction customEditorAction()
  {
    // A CustomEditorAction is only made when the subclass reports custom editor support.
    if (!supportsCustomEditor())
    {
      return null;
    }
    return new CustomEditorAction(this);
  }
  
  /**
   * This method can be called by clients of
   *  <code>InspectorPropertyEditorSupport</code>;
   * if not called, then the <code>ToStringConverter</code> 
   * that get registered with the inline editor will convert the  
   * selected item to a string.  
   * @param selectedItemToStringConverter The ToStringConverter that converts the 
   * selected to a string and that can be used, after the user has selected 
   * the item in the dropdown editor combo box, to display in the text field
   * of the combo box
   */
  @Override
  public void setSelectedItemToStringConverter(
                     final ToStringConverter selectedItemToStringConverter)
  {
    // Set this before the first getInlineEditor call, since the component is cached with the
    // converter it had then.
    _selectedItemToStringConverter = selectedItemToStringConverter;
  }

  @Override
  public void clearContext()
  {
    _xmlContext = null;
  }

  /**
   * Get the context for the property editor so the property
   * editor can work with the model that it comes from.
   * It is the responsibility of the 
   * properties editor (the subclass) to get the 
   * properties that it cares about from the context.
   * @return The context
   */
  public XmlContext getXmlContext()
  {
    return _xmlContext;
  }


  @Override
  public void setContext(PropertyEditorContext context)
  {
    // Only the XML context is kept from the editor context; context must be non-null.
    _xmlContext = context.getXmlContext();
  }

  // ---- Instance variables --------------------------------------------------

  private Component _component;

  private ToStringConverter _selectedItemToStringConverter;
  
  private XmlContext _xmlContext;
}
