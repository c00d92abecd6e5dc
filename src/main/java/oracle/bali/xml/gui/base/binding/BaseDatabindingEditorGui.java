package oracle.bali.xml.gui.base.binding;

import java.beans.PropertyEditor;

import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.util.DatabindingHandler;
import oracle.bali.xml.util.XmlModelUtils;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

/**
 * Base gui for editing databinding of simple-typed attributes and elements; handlers are resolved
 * through the view's metadata resolver.
 */
abstract public class BaseDatabindingEditorGui extends XmlGui
{
    public BaseDatabindingEditorGui(XmlView view)
    {
        super(view);
    }

    /**
     * Returns the property editor used for editing the data binding of a
     * simple type attribute or element.
     * 
     * @param context      the context for the model and view.
     * @param key          the key of the attribute or element.
     * @param node         the node being edited.
     * @param ownerElement the node that the edited node is attached to.
     *
     * @return a property editor for the databinding of the property.
     */
    abstract public PropertyEditor getDatabindingPropertyEditor(XmlContext context,
                                                                XmlKey key,
                                                                Node node,
                                                                Node ownerElement);

    /**
     * Execute the databinding handler to either databind or unbind a
     * given node to some value.
     * 
     * @param  node        relevant target node for the databinding.
     * @param  key         guaranteed simple type expected value of XmlKey.
     * @param  ownerElement the target node that the node being edited is attached to
     * @param  enable      enables or disables databinding on the node.
     */
    public void setDatabound(Node node, XmlKey key, Node ownerElement, boolean enable)
    {
        // Any key without a resolvable handler is rejected with IllegalArgumentException rather
        // than silently ignored.
        DatabindingHandler handler = getDatabindingHandler(key);
        if (handler != null)
        {
            handler.setDatabound(getGuiContext(), key, node, ownerElement, enable);
        }
        else
          throw new IllegalArgumentException("No databinding handler for key " + key);
    }



    /**
     * Return true if the DOM node is databound, which is indicated by the
     * following:
     * - String literal that indicates some sort of binding on the literal.
     *
     * @param node target DOM node
     * @param association association DOM node, usually a parent of node
     */
    public final boolean isDatabound(Node node, Node association)
    {
        // Attribute nodes carry their value directly; elements return null here, so their text
        // content is read instead.
        String value = node.getNodeValue();
        if (value == null && node instanceof XMLElement)
            value = DomUtils.getTextNodeValue(node);
        XmlKey key = getView().getXmlMetadataResolver().getNodeXmlKey(node);

        // if node isn't in the doc hierarchy, maybe we can derive the XmlKey
        if (!DomUtils.isInDocumentHierarchy(association))
        {
            TreeTraversal traversal =
              XmlModelUtils.getPropertyEditorOwnerTraversal(association);

            XmlKey derived = XmlModelUtils.getOwnerTraversalDerivedXmlKey(traversal, node, getView());
            if (derived != null) key = derived;
        }
        return isDataboundImpl(node, key, value, association);
    }

    /**
     * Return true if the value is databound, which is indicated by a
     * string literal that indicates some sort of binding on the literal.
     */
    public final boolean isDatabound(XmlKey key, Node IFCNode, 
                                     Object value)
    {
        // No node is passed, so handlers must cope with a null node on this path.
        return isDataboundImpl(null, key, value, IFCNode);
    }

    protected final boolean isDataboundImpl(Node node, XmlKey key, Object value, 
                                            Node IFCNode)
    {
        // Keys whose metadata does not support databinding are never reported as databound, even
        // if the value looks like an expression.
        if (!getView().getXmlMetadataResolver().getSupportsDatabinding(key))
          return false;

        // A missing handler yields false here, unlike setDatabound, which throws.
        DatabindingHandler h = getDatabindingHandler(key);
        return (h != null) ? 
                          h.isDatabound(getGuiContext(), key, node, IFCNode, value) : 
                          false;
    }
    /**
     * return the custom handler.
     * Keys with a non-zero node type are looked up by their target namespace.
     * 
     * @param key  the key of the attribute or element.
     */
    protected final DatabindingHandler getDatabindingHandler(XmlKey key)
    {
        // Node type 0 keys are used as given; any other key is replaced by a namespace key, so all
        // attributes and elements in one target namespace share a handler.
        if (key.getNodeType() != 0)
        {
            String namespaceURI = key.getTargetNamespace();
            key = ImmutableXmlKey.createNamespaceKey(namespaceURI);
        }

        XmlMetadataResolver resolver = getView().getXmlMetadataResolver();
        DatabindingHandler handler = resolver.getDatabindingHandler(key);
        return handler;
    }
}
