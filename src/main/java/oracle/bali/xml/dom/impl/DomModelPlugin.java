package oracle.bali.xml.dom.impl;

import java.util.List;
import java.util.Map;

import javax.swing.undo.UndoableEdit;

import oracle.bali.xml.dom.CustomizationLayer;
import oracle.bali.xml.dom.DomCommitException;
import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.NodeCustomizationDetails;
import oracle.bali.xml.dom.XmlDeclarationInfo;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangesUndoableEdit;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.model.TransactionOptions;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.events.MutationEvent;

/**
 * Plugin providing additional services to DomModel objects. Override to provide
 * added functionality for your specific model implementation.
 * 
 * Most overrideable methods are protected, because this is the contract
 * between DomModelImpl and some particular type of document model.
 */
public abstract class DomModelPlugin
{
  /**
   * Creates.
   * 
   * @param context
   *          the context
   */
  protected DomModelPlugin(DomModelPluginContext context)
  {
    _context = context;
  }

    /**
     * Gets callback context.
     * @return The context
     */
    public final DomModelPluginContext getContext()
    {
        return _context;
    }

  /**
   * Get implementation of the DOM for which this model is for.
   * 
   * @return dom implementation
   */
  protected abstract DOMImplementation getDOMImplementation();
  
    /**
     * Subclasses check parsing lazily - must call in all accessors.
     */
    protected void ensureDocumentAvailable()
  {
  }

  /**
   * Answer if model is readonly (inhibit changes)
   * 
   * @return See above.
   */
  protected boolean isReadOnly()
  {
    return false;
  }

  /**
   * Answer if a node is immutable (immune from mutation)
   * 
   * @param node
   *          See above.
   * @return See above.
   */
  protected boolean isImmutable(Node node)
  {
    return false;
  }

  /**
   * Answer if a node is deletable.
   * 
   * @param node
   *          See above.
   * @return See above.
   */
  protected boolean isDeletable(Node node)
  {
    return true;
  }

  /**
   * Answer if the requested position can ever accept another child.
   * 
   * @param position
   *          See above.
   * @return See above.
   */
  protected boolean canAddChild(DomPosition position)
  {
    return true;
  }
  
  /**
   * Can add attribute to an Element at given Namespace and localName
   * 
   * @param parent
   *          the element
   * @param attributeNamespace
   *          attribute namespace
   * @param attributeLocalName
   *          attribute localName
   * @return true if an attribute can be added to the Element
   */
  protected boolean canAddAttribute(Element parent,
                                    String attributeNamespace,
                                    String attributeLocalName)
  {
    return true;
  }


  /**
   * Answer if a node is value-mutable.
   * 
   * @param node
   *          See above.
   * @return See above.
   */
  protected boolean isValueModifiable(Node node)
  {
    return true;
  }


  /**
   * Obtain customization file information for specified node.
   * @param node
   *          the node
   * @return information about customization of given node
   */
  protected NodeCustomizationDetails getCustomizationDetails(Node node)
  {
    return NodeCustomizationDetails.NOT_CUSTOMIZED;
  }

  /**
   * Obtain the one customization layer, if there is only one,
   * or null, meaning there is not one, or a plethora.
   * 
   * @return See above.
   */
  protected CustomizationLayer getTipCustomizationLayer()
  {
    return null;
  }

    /**
     * Obtain whether edited nodes should always be provided to callback as smallest
     * possible root instead of some fixed size parent.
     * 
     * @return true if smallest possible root
     */
    protected boolean prefersSmallestPossibleChangeRoot()
    {
        return false;
    }

    /**
     * Performs any reseeding of plugin resources needed when a
     * doc is replaced with another.
     * 
     * May do nothing.
     * 
     * @param newDocument
     *            The replacement document.
     */
    protected void postReplaceDocument(Document newDocument)
    {
    }

  /**
   * Answer whether a reparse is needed.
   * 
   * @return See above.
   */
  protected abstract boolean needsReparse();

  /**
   * Perform refresh of model. Typically this is a reparse but any operation
   * allowed for maintaining an index, info cache, or other hash should be
   * coordinated here as well.
   * 
   * @param force
   *          Specify true to force a refresh even if the document is known to
   *          not need one, which should be very rare.
   */
  protected abstract void refreshModel(boolean force);

  /**
   * Answer lock status: the current thread holds neither lock (-1), a read
   * lock (0), or a write lock (>0).
   * 
   * @return See above.
   */
  protected abstract int getLockStatus();

  /**
   * Acquire a write lock directly via the implementation.
   */
  protected abstract void acquireWriteLockDirectly();

  /**
   * Release a lock obtained with acquireWriteLockDirectly.
   */
  protected abstract void releaseWriteLockDirectly();

  /**
   * Acquire a read lock directly via the implementation.
   */
  protected abstract void acquireReadLockDirectly();

  /**
   * Release a lock obtained with acquireReadLockDirectly.
   */
  protected abstract void releaseReadLockDirectly();

    /**
     * Gets text offset for given position.
     * 
     * @param pos
     *            The position.
     * @return text offset
     */
    protected int getTextOffset(DomPosition pos)
  {
    // -1 means the offset is unknown; subclasses without text backing keep this default.
    return -1;
  }

  /**
   * Gets the start and end text offsets of a node.
   * 
   * @param node
   *          the node
   * @param results
   *          receives the start offset at index 0 and the end offset at
   *          index 1, or -1 if unknown
   */
  protected void getTextOffsets(Node node, int[] results)
  {
    results[0] = -1;
    results[1] = -1;
  }

  /**
   * Get the node at a given text position.
   * 
   * @param offset
   *          See above.
   * @return the node, or null
   */
  protected Node getNodeAtOffset(int offset)
  {
    return null;
  }

    /**
     * get the position inside the document at given offset
     * 
     * @param caretPosition
     *            text offset
     * @param considerAttrs
     *            true to consider positions within attributes
     * @return Position matching text offset (can be null if no such position available)
     */
    protected DomPosition getDomPosition(int caretPosition, boolean considerAttrs)
  {
    return null;
  }

    /**
     * get parsing problems gotten from model store, if any.
     * 
     * @return See above.
     */
    protected abstract List getCurrentDomParseProblems();

    /**
     * Set or change document type.
     * @param name the doctype name
     * @param identifierSet
     *            value set for dtd identifier (public or system)
     * @param uri the URI
     * @return the UndoableEdit or null
     */
    protected abstract UndoableEdit setDocType(String name,
                                      String identifierSet,
                                      String uri);

    /**
     * Remove document type declaration.
     * @return the UndoableEdit or null
     */
    protected abstract UndoableEdit removeDocType();

    /**
     * Gets xml declaration information from cache.
     * 
     * @return xml declaration information from cache or null (if not cached)
     */
    protected XmlDeclarationInfo getXmlDeclarationInfo()
    {
        return null;
    }

  /**
   * Set the xml declaration information.
   * 
   * @param info
   *          the info to set
   * @return an edit for undo/redo, or null
   */
  protected UndoableEdit setXmlDeclarationInfo(XmlDeclarationInfo info)
  {
    return null;
  }

  /**
   * Parse data passed in as string into a newly created Document so that
   * nodes from this fragment can be imported into the current Document.
   * 
   * @param contextDocument
   *          The Document that should provide context for the fragment
   * @param contextNode
   *          The Node that should provide context, or null
   * @param fragPropertyMap
   *          The properties to use when parsing in this location
   * @param frag
   *          See above.
   * @return the result in a FragmentParseResult.
   * @see DomModel#parseFragment
   */
  protected abstract DomModel.FragmentParseResult parseFragment(Document contextDocument,
                                                                Node contextNode,
                                                                Map fragPropertyMap,
                                                                String frag);
  

  /**
   * Gives plugin ability to reformat subtree of dom under / including the given node
   * 
   * @param undoLabel the label to be used to identify undoable edit
   * @param parent
   *            Start node for reformat
   * @param options
   *            Options for reformatting
   */
  protected void reformatSubtree(String undoLabel,
                                 Node parent,
                                 Object options)
  {      
  }
  

  /**
   * Answer if the passed attr is an unspecified (default or otherwise) Attr.
   * 
   * @param attr
   *          The attribute
   * @return See above.
   */
  protected boolean isUnspecifiedAttribute(Attr attr)
  {
    return false;
  }

  /**
   * Set an attribute on an element. The default implementation creates the
   * attribute and sets it on the owner element.
   * 
   * @param owner
   * @param namespaceURI
   * @param qname
   * @param value
   * @return the attribute set
   */  
  protected Attr setUnspecifiedAttribute(Element owner, String namespaceURI,
                                         String qname, String value)
  {
    // The attribute is created in the owner's document, so it can be set without importing it.
    Attr attr = owner.getOwnerDocument().createAttributeNS(namespaceURI, qname);
    attr.setValue(value);
    owner.setAttributeNodeNS(attr);
    return attr;
  }

  /**
   * Merge text nodes. Default implementation should work for most
   * 
   * @param first
   * @param second
   */
  protected void mergeTextNodes(Text first, Text second)
  {
    // The second node is removed after its text is appended, so its parent must be non-null.
    first.appendData(second.getNodeValue());
    second.getParentNode().removeChild(second);
  }

  /**
   * Split text node. Default implementation should work for most
   * 
   * @param orig
   *          the text node to split
   * @param offset
   *          the offset at which text is split
   * @return the newly split text (the one after offset)
   */
  protected Text splitTextNode(Text orig, int offset)
  {
    // Returns the node holding the text from offset on; the original keeps the text before it.
    return orig.splitText(offset);
  }

  /**
   * Comment-out the children of the passed range, by wrapping the contents with
   * &lt;!-- and --&gt;.
   * 
   * @param range
   *          See above.
   * @param escapeDashDash
   *          true if '--' sequences within the content should be escaped
   * @return An UndoableEdit for a single-edit, or null if nothing was done.
   */
  protected UndoableEdit commentOut(DomRange range, boolean escapeDashDash)
  {
    return null;
  }

  /**
   * Remove the comments from the children of the passed range.
   * 
   * @param range
   *          See above.
   * @return An UndoableEdit for a single-edit, or null if nothing was done.
   */
  protected UndoableEdit uncomment(DomRange range)
  {
    return null;
  }

  /**
   * Prepare for the start of a top level transaction.
   * 
   * @param transOptions
   *          Options for the transaction.
   */
  protected void preStartTopLevelTransactionHook(TransactionOptions transOptions)
  {
  }

  /**
   * Ask plugin for potential issues with the given changes.
   *
   * @param domChanges See above.
   * @return the issues with the given changes, or null if none
   */
  protected DomCommitException precommitDomChanges(DomChange[] domChanges)
  {
    return null;
  }

  /**
   * Callback when changes are commited.
   * 
   * @param changeEdit
   *          An UndoableEdit representing the work done during the 
   *          outermost transaction.
   */
  protected abstract void handleCommittedDomChanges(DomChangesUndoableEdit changeEdit);

  /**
   * Update out-of-transaction state.
   * 
   * @param domChange
   *          See above.
   * @param mEvent
   *          See above.
   * @param modifiesUndoStack
   *          true if a transaction will stack change for undo/redo
   */
  protected void handleUncommittedMutationEventHook(DomChange domChange,
      MutationEvent mEvent, boolean modifiesUndoStack)
  {
  }

  /**
   * Prepare for rollback of single change.
   * 
   * @param change
   *          See above.
   */
  protected void handleChangeRollbackPreHook(DomChange change)
  {
  }

  /**
   * Postpare for rollback of single change.
   * 
   * @param change
   *          See above.
   */
  protected void handleChangeRollbackPostHook(DomChange change)
  {
  }

  /**
   * Hook for plugin to take additional actions when an undo occurs.
   * 
   * @param edit
   *          See above.
   */
  protected void handleUndoOccuredPreHook(DomChangesUndoableEdit edit)
  {
  }

  /**
   * Hook for plugin to take additional actions when an undo occurs.
   * 
   * @param edit
   *          See above.
   */
  protected void handleUndoOccuredPostHook(DomChangesUndoableEdit edit)
  {
  }

  /**
   * Hook for plugin to take additional actions when a redo occurs.
   * 
   * @param edit
   *          See above.
   */
  protected void handleRedoOccuredPreHook(DomChangesUndoableEdit edit)
  {
  }

  /**
   * Hook for plugin to take additional actions when a redo occurs.
   * 
   * @param edit
   *          See above.
   */
  protected void handleRedoOccuredPostHook(DomChangesUndoableEdit edit)
  {
  }
  
  /**
   * obtain the extra property changes as a map
   * 
   * @param changeTarget the target of changes
   * @param changeFlags the flags associated with the changes
   * @param isNestedTransaction true if the transaction is nested
   * @param isUndoRedoTransaction true if the transaction is an undo or redo
   * @return the map (could be null)
   */
  protected Map getExtraPropertyChanges(Node changeTarget, 
                                        int changeFlags, 
                                        boolean isNestedTransaction, 
                                        boolean isUndoRedoTransaction)
  {
    return null;
  }


  protected void dispose()
  {
    // The context is cleared on dispose, so getContext returns null afterwards.
    _context = null;
  }



  private DomModelPluginContext _context;  
}
