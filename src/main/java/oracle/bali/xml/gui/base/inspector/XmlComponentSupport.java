/*
 * Gives inline viewers access to property-inspector editors by looking up the gui registered for
 * the PROPERTY_INSPECTOR usage in an XmlGui's context and delegating to it. The methods are static
 * and share no state. Those that look up the gui cast it to BaseInspectorGui, so the gui
 * registered for that usage must be of that type.
 */
package oracle.bali.xml.gui.base.inspector;

import java.awt.Component;
import java.beans.PropertyEditor;
import java.util.List;

import oracle.bali.inspector.InspectorPropertyEditor;
import oracle.bali.inspector.PropertyEditorFactory2;
import oracle.bali.inspector.editor.EditorComponentInfo;
import oracle.bali.inspector.editor.PropertyValueApplier;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.metadata.ContextualPropertyEditor;
import oracle.bali.xml.model.metadata.PropertyEditorContext;

import org.w3c.dom.Node;

/**
 * Helper giving inlined viewers access to the property inspector's
 * editors and editor contexts.
 */
public class XmlComponentSupport
{

  /**
   * Delegates to the inspector gui. Note that it takes its arguments in node, key, value order,
   * not the key, node order used here.
   */
  public static PropertyEditor getPropertyEditor( XmlGui xmlGui, XmlKey xmlKey, Node node, Object value )
  {
    BaseInspectorGui inspectorGui =
             (BaseInspectorGui) xmlGui.getGuiContext().getGui( XmlUsage.PROPERTY_INSPECTOR );

    PropertyEditor propertyEditor = inspectorGui.getPropertyEditor( node, xmlKey, value );
    return propertyEditor;
  }

  /**
   * Returns null when no factory is given, or when the inline editor is missing or is not an AWT
   * Component.
   */
  public static Component getInlineEditorComponent( PropertyEditorFactory2 propertyEditor, PropertyValueApplier propertyValueApplier )
  {
    if ( propertyEditor != null )
    {
      // A non-null factory must also be an InspectorPropertyEditor, or this cast throws
      // ClassCastException.
      InspectorPropertyEditor inspectorPropertyEditor = (InspectorPropertyEditor) propertyEditor;
      // Stays null when the editor reports no component info, and null is passed on to
      // getInlineEditor.
      EditorComponentInfo editorComponentInfo = null;
      if ( inspectorPropertyEditor.getEditorComponentInfo() != null )
      {
        editorComponentInfo = inspectorPropertyEditor.getEditorComponentInfo();
      }

      Object inlineEditor = inspectorPropertyEditor.getInlineEditor( editorComponentInfo, propertyValueApplier );
      if ( inlineEditor != null )
      {
        // Any other kind of inline editor is dropped, so the caller gets null.
        if ( inlineEditor instanceof Component )
        {
          return (Component) inlineEditor;
        }
      }
    }
    return null;
  }

  // Creates an AttributeValueItemPropertyEditor for the given attribute value.
  public static PropertyEditorFactory2 createAttributeValueItemPropertyEditor ( PropertyEditorFactory2 propertyEditor, XmlGui xmlGui,
      XmlKey xmlKey, Node node, Node ownerNode, XmlKey ownerKey, List<XmlKey> ancestors )
  {
    BaseInspectorGui inspectorGui =
             (BaseInspectorGui) xmlGui.getGuiContext().getGui( XmlUsage.PROPERTY_INSPECTOR );

    // The row's owner is described by the owner node, the owner key and the ancestor key list, so
    // the wrapped editor edits the value in that owner's context.
    PropertyRow propertyRow = new XmlKeyPropertyRow( inspectorGui, xmlKey, node,
                                                     new PropertyRowOwner( inspectorGui, ownerNode, ownerKey, ancestors ) );
    return AttributeValueItemPropertyEditor.create( propertyRow, propertyEditor );
  }

  // Gives a ContextualPropertyEditor its editing context.
  public static void setPropertyEditorContext( Object propertyEditor,
                                               XmlGui xmlGui,
                                               XmlKey xmlKey,
                                               Node node,
                                               Node ownerNode,
                                               XmlKey ownerKey,
                                               Node nearestAncestor,
                                               Node targetNode )
  {
    // Editors that are not ContextualPropertyEditor get no context and are left unchanged. For the
    // others, the context is built from the view's context plus the given nodes and keys.
    if ( propertyEditor instanceof ContextualPropertyEditor )
    {
      PropertyEditorContext propertyEditorContext =
        PropertyEditorContext.create( xmlGui.getView().getContext(),
                                      xmlKey,
                                      node,
                                      ownerNode,
                                      ownerKey,
                                      nearestAncestor,
                                      targetNode );
      ( (ContextualPropertyEditor) propertyEditor ).setContext( propertyEditorContext );
    }
  }
}
