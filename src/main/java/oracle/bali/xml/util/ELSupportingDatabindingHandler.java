package oracle.bali.xml.util;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Node;

/**
 * A DatabindingHandler that also reports EL support for nodes.
 */
public interface ELSupportingDatabindingHandler extends DatabindingHandler
  {    
    /**
     * Whether or not the node in question supports expressions
     * that dynamically express its value.
     */
    public boolean supportDynamicEL( XmlContext context, XmlKey key, Node node );
    

    /**
     * Whether or not the node in question supports deferred
     * expressions.
     */
    public boolean supportDeferredEL( XmlContext context, XmlKey key, Node node );
    
    
    /**
     * Determine whether editing this node
     * means you're editing the body of an EL Expression.
     * @param context the editor, runtime context
     * @param siblingKey The sibling key
     * @param siblingNode The sibling node
     * @return true iff the body of an EL Expression is being edited
     */
    public boolean isEditingBodyOfExpression(XmlContext context,
                                    XmlKey siblingKey,
                                    Node siblingNode);    
  }
