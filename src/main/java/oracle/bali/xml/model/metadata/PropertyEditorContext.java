package oracle.bali.xml.model.metadata;

import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.util.ContextualAttributeValueItemProvider;
import oracle.bali.xml.util.XmlModelUtils;

import org.w3c.dom.Node;

/**
 * Immutable class that contains context information for a 
 * property editor in a form.
 */
public final class PropertyEditorContext
  implements Cloneable
{
  private PropertyEditorContext()
  {
  }

  /**
   * Creates a PropertyEditorContext object
   * <p>
   * Does not allow <code>null</code> values for the context, key,
   * nearest ancestor or target node; an IllegalArgumentException
   * is thrown if any of them is <code>null</code>.
   * @param xmlContext the XmlContext object for the tree
   * @param key the key expressing the XML node in the tree
   * @param node the element being edited
   * @param ownerNode the owner node
   * @param ownerKey the key expressing the XML node in the tree
   * that is the owner
   * @param nearestAncestor the nearest ancestor related to this node
   * @param targetNode the node to which the editor applies
   */
  public static PropertyEditorContext create(XmlContext xmlContext, 
                                             XmlKey key, 
                                             Node node, 
                                             Node ownerNode, 
                                             XmlKey ownerKey, 
                                             Node nearestAncestor, 
                                             Node targetNode)
  {
    if (xmlContext == null)
      throw new IllegalArgumentException("context cannot be null");
      
    if (key == null)
      throw new IllegalArgumentException("key cannot be null");
      
    if (nearestAncestor == null)
      throw new IllegalArgumentException("nearestAncestor cannot be null");
      
    if ( targetNode == null)
      throw new IllegalArgumentException("targetNode cannot be null");
      
    // Every guard has passed, so the new instance is filled once and stays unchanged; only the
    // shared private instance is ever refilled and cleared.
    PropertyEditorContext pec = new PropertyEditorContext();
    pec._reinit(xmlContext, key, node, ownerNode, ownerKey, nearestAncestor, targetNode);
    return pec;
  }// create

  /**
   * Helper method for calling setContext() on a ContextualPropertyEditor 
   * or a oracle.bali.xml.util.ContextualPropertyEditor implementation 
   * or
   * calling clearContext() on the former or setContext(null,null,null,null) 
   * on the latter if called with nulls. This is a convenience method
   * for setContext(Object,PropertyEditorContext). 
   * The internal static instance is used so that it can be 
   * cleared, thus making this method not thread safe. 
   * Use create() to ensure thread safety.
   * @param propEditor Object that should be a ContextualPropertyEditor 
   * or a oracle.bali.xml.util.ContextualPropertyEditor implementation
   * @param xmlContext the XmlContext for the model
   * @param key the key for the node the property editor is editing
   * @param node the node the property editor is set to edit
   * @param ownerNode the owner node which is usually the node that serves 
   * some kind of parent role associated with the node being edited
   * @see #create(XmlContext,XmlKey,Node,Node,XmlKey,Node,Node)
   */
  public static void setContext(Object propEditor, 
                                XmlContext xmlContext, 
                                XmlKey key, 
                                Node node, 
                                Node ownerNode)
  {
    // ownerNode is required here, unless the call clears the context, even though create() accepts
    // a null owner, because it is also passed in as the nearest ancestor and target node below.
    if (ownerNode == null && (xmlContext != null || key != null || node != null))
      throw new IllegalArgumentException("ownerNode is null");
      
    XmlKey ownerKey = null;
    
    // The owner key stays null when there is no context or the owner node lies outside the model's
    // document hierarchy.
    if (xmlContext != null)
    {
      // The hierarchy check and key lookup run under the model read lock; the finally block
      // releases it even if a lookup throws.
      xmlContext.getModel().acquireReadLock();
      try
      {
        if (xmlContext.getModel().isInModelDocumentHierarchy(ownerNode))
        {
          ownerKey = xmlContext.getModel().getNodeXmlKey(ownerNode);
        }
      }
      finally
      {
        xmlContext.getModel().releaseReadLock();
      }
    }
    // The editor's context is cleared only when context, key and node are all null; any other mix,
    // including partial nulls, is passed through to _reinit.
    if (xmlContext == null && key == null && node == null)
    {
      clearContext(propEditor);
    }
    else
    {
      // ownerNode fills the owner, nearest ancestor and target slots, so the owner traversal is
      // derived from the owner node.
      _PRIVATE_INSTANCE._reinit(xmlContext, key, node, ownerNode, ownerKey, ownerNode, ownerNode);
      try
      {
        setContext(propEditor, _PRIVATE_INSTANCE);
      }
      finally
      {
        // Clearing in finally keeps the shared instance from holding model nodes after the call,
        // even when the editor throws. Because the instance is shared, two threads calling this at
        // once would overwrite each other's fields.
        _PRIVATE_INSTANCE._clear();
      }
    }
  }// setContext(Object, XmlContext, XmlKey, Node, Node)

  /**
   * Helper method for calling setContext() on a ContextualPropertyEditor 
   * or a oracle.bali.xml.util.ContextualPropertyEditor implementation 
   * or
   * calling clearContext() on the former or setContext(null,null,null,null) 
   * on the latter if called with null.
   */
  public static void setContext(Object propEditor, PropertyEditorContext ctx)
  {
    if (ctx == null)
    {
      clearContext(propEditor);
    }
    else
    {
      // An editor of any other type is silently ignored.
      if (propEditor instanceof ContextualPropertyEditor)
      {
        ((ContextualPropertyEditor)propEditor).setContext(ctx);
      }
      else if (propEditor instanceof oracle.bali.xml.util.ContextualPropertyEditor)
      {
        oracle.bali.xml.util.ContextualPropertyEditor cpe = 
          (oracle.bali.xml.util.ContextualPropertyEditor)propEditor;
        
        // This interface takes only four values, so the owner key, nearest ancestor, target node
        // and owner traversal do not reach it.
        cpe.setContext(ctx.getXmlContext(), ctx.getKey(), ctx.getNode(), 
          ctx.getOwnerNode());
      }
    }
  }// setContext(Object p, PropertyEditorContext ctx)
  
  /**
   * Sets the PropertyEditorContext on a
   * ContextualAttributeValueItemProvider, or clears the provider's
   * context if <code>ctx</code> is <code>null</code>.
   */
  public static void setContextOnContextualAttributeValueItemProvider(ContextualAttributeValueItemProvider p, PropertyEditorContext ctx)
  {
    if (ctx == null)
      clearContextOnContextualAttributeValueItemProvider(p);
    else
      p.setContext(ctx);
  }

  /**
   * Helper method for calling clearContext() on ContextualPropertyEditor
   * or calling setContext(null, null, null, null) on a
   * oracle.bali.xml.util.ContextualPropertyEditor implementation.
   */
  public static void clearContext(Object propEditor)
  {
    if (propEditor instanceof ContextualPropertyEditor)
    {
      ((ContextualPropertyEditor)propEditor).clearContext();
    }
    else if (propEditor instanceof oracle.bali.xml.util.ContextualPropertyEditor)
    {
      ((oracle.bali.xml.util.ContextualPropertyEditor)propEditor).setContext(null, null, null, null); 
    }
  }// clearContext
  
  /**
   * Clears the cached values inside the 
   * provider that implements the ContextualAttributeValueItemProvider 
   * interface.
   */
  public static void clearContextOnContextualAttributeValueItemProvider(ContextualAttributeValueItemProvider p)
  {
    p.clearContext();
  }

  /**
   * Delegates to Object.clone. Always, however, returns a PropertyEditorContext. 
   */
  @Override
  public PropertyEditorContext clone()
  {
    try
    {
      // The copy is shallow: it shares the same context, key and node references.
      return (PropertyEditorContext) super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // This class implements Cloneable, so super.clone() does not throw here; the wrap only
      // satisfies the checked exception.
      throw new RuntimeException(e);
    }
  }// clone

  /**
   * @return an XmlContext containing grammar information.
   */
  public XmlContext getXmlContext()
  {
    return _xmlContext;
  }// getXmlContext

  /**
   * @return the key for the element being edited.
   */
  public XmlKey getKey()
  {
    return _key;
  }// getKey
  
  /**
   * @return The Node for the element being edited
   */
  public Node getNode()
  {
    return _node;
  }// getNode

  /**
   * @return The Node for the owner of the element being edited
   */
  public Node getOwnerNode()
  {
    return _ownerNode;
  }// getOwnerNode

  /**
   * @return the key for the owner of the element being edited.
   */
  public XmlKey getOwnerKey()
  {
    return _ownerKey;
  }// getOwnerKey
  
  /**
   * @return the nearest ancestor of the node being edited
   */
  public Node getNearestAncestor()
  {
    return _nearestAncestor;
  }// getNearestAncestor
  
  /**
   * @return the node being edited
   */
  public Node getTargetNode()
  {
    return _targetNode;
  }// getTargetNode
  
  /**
   * Returns the traversal derived from the target node when this context was last initialised.
   */
  public TreeTraversal getOwnerTreeTraversal()
  {
    return _ownerTraversal;
  }// getOwnerTreeTraversal()

  private void _reinit(XmlContext xmlContext, 
                       XmlKey key, 
                       Node node, 
                       Node ownerNode,
                       XmlKey ownerKey,
                       Node nearestAncestor,
                       Node targetNode)
  {
    _xmlContext = xmlContext;
    _key = key;
    _node = node;
    _ownerNode = ownerNode;
    _ownerKey = ownerKey;
    _nearestAncestor = nearestAncestor;
    _targetNode = targetNode;
    // The traversal is computed last because it depends on _targetNode being already assigned.
    _ownerTraversal = 
      XmlModelUtils.getPropertyEditorOwnerTraversal(_targetNode);
  }// _reinit
  
  private void _clear()
  {
    _xmlContext = null;
    _key = null;
    _node = null;
    _ownerNode = null;
    _ownerKey = null;
    _nearestAncestor = null;
    _targetNode = null;
    _ownerTraversal = null;
  }// _clear
  
  private XmlContext _xmlContext;
  private XmlKey _key;
  private Node _node;
  private Node _ownerNode;
  private XmlKey _ownerKey;
  private Node _nearestAncestor;
  private Node _targetNode;
  private TreeTraversal _ownerTraversal;
  
  /**
   * Shared instance of PropertyEditorContext reused by
   * setContext(Object, XmlContext, XmlKey, Node, Node) instead
   * of allocating a new one on every call.
   */
  private static final PropertyEditorContext _PRIVATE_INSTANCE = new PropertyEditorContext();
  
}// PropertyEditorContext
