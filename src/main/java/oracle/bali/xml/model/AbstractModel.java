package oracle.bali.xml.model;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import javax.swing.Action;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.NodeChangeDetails;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.creatable.XmlCreatable;
import oracle.bali.xml.model.creatable.XmlCreationContext;
import oracle.bali.xml.model.creatable.XmlCreationResult;
import oracle.bali.xml.model.creatable.XmlKeyCreatable;
import oracle.bali.xml.model.datatransfer.operation.Operation;
import oracle.bali.xml.model.datatransfer.operation.PerformOperationAction;
import oracle.bali.xml.model.listenerImpl.EventDeliveryTask;
import oracle.bali.xml.model.listenerImpl.ListenerSetChangedTask;
import oracle.bali.xml.model.listenerImpl.XmlModelListenerManager;
import oracle.bali.xml.model.task.StandardTransactionTask;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.share.PropertyChange;
import oracle.bali.xml.share.TransactionToken;
import oracle.bali.xml.util.DomPositionMapper;
import oracle.javatools.datatransfer.TransferDataInfo;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Partial base implementation of an XML model. Subclasses supply the
 * document, selection, metadata, locking and node insertion/deletion
 * primitives; this class builds text editing, commenting and listener
 * event support on top of them.
 */
public abstract class AbstractModel implements ServiceProvider {

      AbstractModel() {}
      
      /**
       * Returns the base model that this model ultimately wraps.
       */
      public abstract XmlModel getBaseModel();

      /**
       * Returns the raw dom model associated.
       */
	  public abstract DomModel getDomModel();

      /**
       * Returns the XmlContext for the the document this XmlModel wraps
       */
      public abstract XmlContext getContext();

      /**
       * This method is already specified by the interface ServiceProvider.
       */
      @Override
      public abstract Object getService(Object sid);

      /**
       * Starts a write transaction with the specified description.
       *
       * @see #startTransaction(TransactionOptions)
       */
      public final void startTransaction(String description) {
          startTransaction(new TransactionOptions(description));
      }
      
      /**
       * Starts a write transaction for this model using the specified
       * options.
       *
       * @param options The options for this transaction, including the
       * description.
       * @see #rollbackTransaction
       * @see #commitTransaction
       * @see #startTransaction(java.lang.String)
       */
      public abstract void startTransaction(TransactionOptions options);

      /**
       * Commits a write transaction.
       *
       * @see #startTransaction
       * @see #rollbackTransaction
       */
      public abstract boolean commitTransaction() throws XmlCommitException;

      /**
       * Rolls back a write transaction.
       *
       * @see #startTransaction
       * @see #commitTransaction
       */
      public abstract void rollbackTransaction();

      /**
       * Adds an {@link XmlModelListener} to receive events concerning 
       * changes to this model.
       *
       * @param changeListener The XmlModelListener that should receive model
       *          change notifications.
       */
      public final void addModelListener(XmlModelListener changeListener) {
          getListenerManager().addModelListener(changeListener);
      }

      /**
       * Removes an {@link XmlModelListener} from this model.
       */
      public final void removeModelListener(XmlModelListener changeListener) {
          getListenerManager().removeModelListener(changeListener);
      }
      
      /**
       * Returns true if this XmlModel is currently delivering events to
       * listeners.
       */
      public final boolean isDeliveringEvents() {
          return getListenerManager().isDeliveringEvents();
      }
      
      /**
       * Returns the Selection of this model, holding the selected nodes,
       * the range selection, the cursor location and the drop location.
       */
      public abstract Selection getSelection();

      /**
       * Provides an internationalized string for the specified key.
       *
       * @param key a key naming a string specific to this XmlModel
       *
       * @see #getTranslatedString(String, Object[])
       * @see #getTranslatedString(String, String)
       */
      public abstract String getTranslatedString(String key);

	  /**
       * Returns true once the model has been marked as fully instantiated
       * via {@link #markAsFullyInstantiatedAndDeliverInitialEvent}.
       */
      public final boolean isFullyInstantiated() {
          return _isFullyInstantiated;
      }
      
      /**
       * Applies the operation at the specified position and then dispatches
       * the transaction token with the outcome of the operation.
       */
      public void performOperationAction(ActionEvent ev,
                                         PerformOperationAction performOperationAction,
                                         AbstractModel model,
                                         DomPosition pos,
                                         Operation operation,
                                         TransferDataInfo dataInfo) {

            // The token is dispatched in the finally block, so it is always dispatched, even when
            // the operation throws. An exception that is not caught here still dispatches the
            // token with success set to false before it propagates.
            final TransactionToken token = model.getContext().createTransactionToken();
            if (token != null)
                token.setOwnerIfUnset(performOperationAction);
            boolean success = false;

            try {
                success = operation.apply(model, pos, dataInfo, token);
            } catch(IOException ex) {
                ex.printStackTrace();
                success = false;
                // The token is dispatched with the failure in the "finally".
            } catch(XmlCommitException ex) {
                ex.printStackTrace();
                success = false;
                // The token is dispatched with the failure in the "finally".
            } finally {
                TransactionToken.dispatch(token, performOperationAction, success);
            }            
      }

      // TRANSFORMATION SUPPORT
      // The default model just returns this. Subclasses can override these
      // methods to support a "transformed" view on the doc (e.g. normalization).

      /**
       * Returns true if the {@link #transformModel() model} and
       * {@link #transformDomPosition(DomPosition) DomPosition} are
       * transformed.
       *
       * @return true if the model is transformed.
       */
      public boolean transformModelAndDomPosition() {
          return false;
      }
      
      /**
       * Returns the transformation of this model, or this model if this model
       * has not been transformed.
       *
       * @return the transformation of this model, or this model if this model
       *         has not been transformed.
       * @see #transformDomPosition(DomPosition)
       * @see #transformModelAndDomPosition()
       */
      public AbstractModel transformModel () { 
          return this; 
      }
      
      /**
       * Transforms the argument into a position in the
       * {@link #transformModel() transformed model}. The default
       * implementation returns the position unchanged.
       */
      public DomPosition transformDomPosition(DomPosition orig) { 
          return orig; 
      }

    public final String getTranslatedString(String key, Object[] params) {
        return FastMessageFormat.formatMessage(getTranslatedString(key), params);
    }

    public final String getTranslatedString(String key, String param1) {
        return FastMessageFormat.formatMessage(getTranslatedString(key), param1);
    }

    /**
     * @param actionName - the name of the requested action.
     */
	public abstract Action getAction(String actionName);

      /**
       * Returns the {@code Document} characterized by this model.
       */	  
      public abstract Document getDocument();

      /**
       * Creates a tree walker to traverse the document of this model.
       */
      public abstract TreeWalker createTreeWalker();
    
      public abstract TreeTraversal getTreeTraversal();
       
      /**
       * Provides the XmlMetadataResolver for the Document this XmlModel is
       * characterizing.
       */
      public abstract XmlMetadataResolver getXmlMetadataResolver();
      
      /**
       * Produces an {@code XmlKey} representation for {@code node},
       * a node in this {@code XmlModel}.
       */
      public abstract XmlKey getNodeXmlKey(Node node);

    //////////////
    // utility methods
    //////////////

      /**
       * Remaps the specified oldPos to a current position. The target node
       * of the position is remapped using {@link #remapNode remapNode()}.
       *
       * @param oldPos an old position
       *
       * @return the retargeted position, or null if oldPos is null or its
       *         target node cannot be remapped
       */
      public final DomPosition remapPosition(DomPosition oldPos) {
          DomPosition newPos = null;
          
          if (oldPos != null) {
              Node newNode = remapNode(oldPos.getTargetNode());
              
              if (newNode != null) {
                  // The position keeps its kind and offset and is moved onto the remapped node.
                  newPos = oldPos.getRetargetedPosition(newNode, false);
              }   
          }
          return newPos;
      }
      
      /**
       * Remaps the specified oldNode to a current node by way of its node
       * path.
       *
       * @param oldNode an old node
       *
       * @return the remapped node, or null if oldNode is null or has an
       *         empty node path
       */
      public final Node remapNode(Node oldNode) {
          Node newNode = null;
          
          if (oldNode != null) {
              // An empty node path means the node cannot be located, so null is returned.
              List nodePath = DomUtils.getNodePath(getTreeTraversal(), oldNode, null);

              if (!nodePath.isEmpty()) {
                  newNode = remapNode(nodePath);
              }
          }
          return newNode;
      }
      
      /**                             
       * Checks if the specified node (for an attribute, its owner element)
       * belongs to the model document and lies in its hierarchy.
       */
      public final boolean isInModelDocumentHierarchy(Node node) {
          boolean inDocumentHierarchy = false;
          
          // Nodes from another document are rejected before any hierarchy walk. Attributes are not
          // children in the tree, so their owner element is checked instead.
          if (node != null && DomUtils.getOwnerDocument(node) == getDocument()) {
              // in correct DOM document;
              if (DomUtils.isAttribute(node)) {
                  node = ((Attr) node).getOwnerElement();
              }

              inDocumentHierarchy = DomUtils.isInDocumentHierarchy(getTreeTraversal(), node);
          }
          return inDocumentHierarchy;
    }

      /**
       * Checks if the target node of the specified DomPosition lies in the
       * model document hierarchy.
       */
      public final boolean isInModelDocumentHierarchy(DomPosition pos) {
          return (pos == null ? false : isInModelDocumentHierarchy(pos.getTargetNode()));
      }

      /**
       * Converts the specified position into an insertion position.
       */
      public abstract DomPosition convertInsertionPosition(DomPosition ip);

      /**
       * Locates the node identified by the specified {@code nodePath}.
       */
      public abstract Node remapNode(List nodePath);

      /**
       * Deletes the specified nodes.
       *
       * @param txnDescription a short description of the transaction
       * @param nodes the nodes to delete
       * @param updateSelection {@code true} if the current selection
       * state should be automatically updated
       */
      public abstract Collection deleteNodes(String txnDescription,
                                             Collection nodes,
										     boolean updateSelection)
	  throws XmlCommitException;

      /**
       * Deletes the nodes in the specified range.
       *
       * @param txnDescription a short description of the transaction
       * @param range the range of nodes to delete
       * @param updateSelection {@code true} if the current selection
       * state should be automatically updated
       * @see #deleteNodes(java.lang.String, java.util.Collection, boolean)
       */
      public abstract Collection deleteNodes(String txnDescription,
                                             DomRange range,
										     boolean updateSelection)
			throws XmlCommitException;

      /**
       * Inserts the specified nodes at the specified position.
       *
       * @param position the insertion position for the new nodes 
       * @param txnDescription a short description of the transaction
       * @param nodes the nodes to insert
       * @param updateSelection {@code true} if the current selection
       * state should be automatically updated
       * @return the nodes that were inserted
       * @see #remapPosition remapPosition()
       * @see #remapNode remapNode()
       * @see #getSelection getSelection()
       */
      public abstract Collection insertNodes(DomPosition position,
                                             String txnDescription,
                                             Collection nodes,
                                             boolean updateSelection)
			                                    throws XmlCommitException;

      /**
	  * Returns true if this XmlModel is read-only.
      */
      public abstract boolean isReadOnly();

      /**
       * Returns true if the specified node is immutable.
       */
      protected abstract boolean isImmutable(Node node);

      /**
       * Returns true if it is permissible to delete the specified node.
       */
      protected abstract boolean isDeletable(Node node);

      /**
       * Returns true if a new child can be added at the specified position.
       */
      protected abstract boolean canAddChild(DomPosition pos);

     /**
      * Returns true if a new attribute can be added to the specified host element.
      */
      protected abstract boolean canAddAttribute(Element hostElement, XmlKey keyForAttribute);

     /**
      * Returns true if the value of a node is modifiable.
      * 
      * @param node the node for which to determine modifiability
      * @return true if the value of the node is modifiable; false otherwise
      */
      protected abstract boolean isValueModifiable(Node node);
      
      /**
       * Creates a new Transferable using this model as the source.
       */
      public abstract Transferable createTransferable();

      /**
       * Returns true if operations on this model require the model to be
       * valid. The default is false.
       */
      public boolean requiresValidModel() {
          return false;
      }

      //////////////////////////////////////////////////////////////////////
      // implementation support methods
      //////////////////////////////////////////////////////////////////////

    /**
     * Returns the Logger for this class's package.
     * @return The logger used by this package.
     */
	public final Logger getLogger() {
		return _LOGGER;
	}

	/**
	 * Returns the first node created for the XML key at the position,
	 * or null if either argument is null.
	 */
    public final Node insertXmlKey(XmlKey xmlKey, DomPosition pos) throws XmlCommitException {
        Node node = null;
        
        // Returns null without creating anything when either argument is null.
        if (xmlKey != null && pos != null) {
            XmlCreatable creatable = new XmlKeyCreatable(xmlKey);
            XmlCreationContext ctx = XmlCreationContext.create(this, "xmlef-model", pos);
            XmlCreationResult result = creatable.createAtPosition(ctx, pos, null);
            node = result.getFirstCreatedNode();
        }
        return node;
    }

    /**
     * Inserts newNode at the position in a transaction named after the XML
     * key. Returns the inserted node, or null if nothing was inserted.
     */
    public final Node insertXmlKey(final XmlKey xmlKey, 
                                      final DomPosition pos, 
                                      final Node newNode) throws XmlCommitException {
        if (xmlKey != null && pos != null) {
            final Node[] ret = new Node[1];
            
            // The anonymous task runs the insertion inside a transaction. The single-element array
            // carries the result out of the task.
            new StandardTransactionTask() {
                @Override
                protected String computeTransactionName(AbstractModel model) {
                    return model.getTranslatedString(
                            "INSERT_NODE_DESCRIPTION_FORMAT",
                            AbstractModel.this.getXmlMetadataResolver().getShortDisplayName(xmlKey));
                }
                @Override
                protected void performTask(AbstractModel model) throws XmlCommitException {
                    if (newNode != null) {
                        Collection results = model.insertNodes(pos, "internal txn",
                                DomUtils.nodeToList(newNode), true);
                        
                        if (results != null && !results.isEmpty()) {
                            // The model may insert a different node than the one passed in. In
                            // that case the first node actually inserted is returned.
                            if (results.contains(newNode)) {
                                ret[0] = newNode;
                            } else {
                                // newNode was not inserted as is; use the first inserted node
                                ret[0] = (Node) results.iterator().next();
                            }
                        } else {
                            // Cancelling here means a transaction that inserts nothing is not
                            // committed.
                            cancelTask(); // nothing was inserted
                        }
                    } else {
                        cancelTask(); // nothing to insert
                    }
                } 
            }.runThrowingXCE(this);
            
            return ret[0];
        } 
        return null;
    }
      
    /**
     * Inserts a single node at the position and updates the selection.
     * Returns the first inserted node, or null if nothing was inserted.
     */
    public final Node insertNode(Node newNode, DomPosition pos) throws XmlCommitException {
        return insertNode(newNode, pos, true);
    }
    
    /**
     * Inserts a single node with the option of disabling automatic selection
     * updates. Returns the first inserted node, or null if nothing was
     * inserted.
     */
    public final Node insertNode(Node newNode, DomPosition pos, boolean updateSelection) throws XmlCommitException {
        Node node = null;
        
        // The read lock covers only the computation of the display name. insertNodes is called
        // after the lock is released.
        acquireReadLock();
        String txnName;
        try {
            txnName = FastMessageFormat.formatMessage(
                    getTranslatedString("INSERT_NODE_DESCRIPTION_FORMAT"),
                    getXmlMetadataResolver().getMediumDisplayName(newNode));
        } finally {
            releaseReadLock();
        }
        
        Collection ret = insertNodes(pos, txnName, 
                                     Collections.singleton(newNode), updateSelection);
        
        if (ret != null && !ret.isEmpty()) {
            node = (Node) ret.iterator().next();
        }
        return node;
    }

    /**
     * Inserts the data into the node at the specified offset and remaps
     * text positions in the node accordingly. A write lock must be held.
     *
     * @param node the node into which the data is inserted
     * @param offset - offset &gt;= 0 and &lt;= the length of the node value
     * @throws IllegalArgumentException if the node is not in the model
     *         hierarchy, the data is null or the offset is out of bounds
     */
    public final void insertIntoTextNode(CharacterData node, int offset, String insertValue) {
        __verifyWriteLock(); // write lock is assumed
        
        if (!isInModelDocumentHierarchy(node)) {
            throw new IllegalArgumentException("node null or not in hierarchy: "
                                               + node);
        }
        
        if (insertValue == null) {
            throw new IllegalArgumentException("null data");
        }
        
        String oldText = node.getNodeValue();
        
        int oldLength = oldText.length();
        
        // An offset equal to the text length is allowed, because it appends to the end of the
        // text.
        if (offset < 0 || offset > oldLength) {
            throw new IllegalArgumentException("offset out of bounds");
        }
        
        // The mapper is created before the node value changes, and applyMappings runs after the
        // change. This keeps positions that point into the node consistent with the new text.
        DomPositionMapper mapper = 
        new MapperForInsertOrDeleteFromText(node, offset, insertValue.length());
        node.setNodeValue(_insertIntoString(oldText, offset, insertValue));
        mapper.applyMappings();
        
    }
    
    /**
     * Comments out the specified range. Empty ranges are ignored.
     *
     * @param range the range to comment out; must not be null
     * @param escapeDashDash passed on to {@link #commentOutImpl}
     * @throws IllegalArgumentException if the range is null
     */
    public final void commentOut(DomRange range, boolean escapeDashDash) {
        if (range == null) {
            throw new IllegalArgumentException("null range");
        }
        
        if (!range.isEmptyRange()) {
            commentOutImpl(range, escapeDashDash);
        }
    }
    
    /**
     * Uncomments the specified range. Empty ranges are ignored.
     *
     * @param range the range to uncomment; must not be null
     * @throws IllegalArgumentException if the range is null
     */
    public final void uncomment(DomRange range) {
        if (range == null) {
            throw new IllegalArgumentException("null range");
        }
        
        if (!range.isEmptyRange()) {
            uncommentImpl(range);
        }
    }
    
    /**
     * Deletes the specified length of text from the node starting at the
     * specified offset and remaps text positions in the node accordingly.
     * The delete must not leave the node empty. A write lock must be held.
     *
     * @param node the node from which characters are deleted
     *
     * @pre (offset &gt;= 0) and (length &gt; 0) and
     *      (offset+length &lt;= node length) and (length &lt; node length)
     */
    public final void deleteFromTextNode(CharacterData node, int offset, int length) {
        __verifyWriteLock(); // write lock is assumed
        
        if(!isInModelDocumentHierarchy(node)) {
            throw new IllegalArgumentException("node null or not in hierarchy");
        }
        
        String oldText = node.getNodeValue();
        
        int oldLength = oldText.length();
           
        // A delete that would remove the whole text is rejected, so this method never leaves the
        // node empty. Removing all of the text has to be done by deleting the node. For example,
        // with a length of 5, offset 1 and length 3 is allowed, but offset 0 and length 5 is not.
        if (offset < 0 || length <= 0 || offset+length > oldLength || length == oldLength) {
            throw new IllegalArgumentException("offset/length out of bounds");
        }
        
        // The delta is negative so that the mapper treats this change as a delete.
        DomPositionMapper mapper = 
        new MapperForInsertOrDeleteFromText(node, offset, -length);
        node.setNodeValue(_deleteFromString(oldText, offset, length));
        mapper.applyMappings();
    }
    
    private class MapperForInsertOrDeleteFromText extends DomPositionMapper {
        
        private final CharacterData _node;
        private final int _offset;
        private final int _delta;
        
        public MapperForInsertOrDeleteFromText(CharacterData node, int offset, int delta) {
            super(AbstractModel.this);
            
            _node = node;
            _offset = offset;
            _delta = delta;
        }
        
        /**
         * Delete deltas are negative and insert deltas positive; positions in other nodes, and
         * positions without a text offset, are left unchanged.
         */
        protected DomPosition mapPosition(DomPosition origPos) {
            if (_delta == 0 || 
                !origPos.hasTextOffset() ||  
                origPos.getTargetNode() != _node) {
                return origPos;
            }
            int oldOffset = origPos.getTextOffset();
            int newOffset = -1;
            
            // On a delete, a position at the start of the deleted text stays where it is.
            // Positions inside the deleted text move to its start, and positions after it shift
            // left. For example, deleting 3 characters at offset 2 maps 4 to 2 and 6 to 3.
            if (_delta < 0) {
                // delete change
                if (_offset < oldOffset) {
                    // positions inside the deleted text collapse to its start
                    newOffset = Math.max(_offset, oldOffset + _delta);
                }
            } else { // insert change
                // On an insert, a position at the insertion offset moves to after the inserted
                // text. For example, inserting 3 characters at offset 2 moves offset 2 to 5 and
                // offset 7 to 10, and leaves offset 1 unchanged.
                if (_offset <= oldOffset) {
                    newOffset = oldOffset + _delta;
                }
            } 
            // A result of -1 means the position lies before the changed text and keeps its
            // original offset.
            if (newOffset != -1) {
                return DomPositionFactory.createTextPosition(_node, newOffset);
            }
            return origPos;
        }
    };
          
    /**
     * Merges two adjacent sibling text nodes, in either order, by merging
     * the later node into the earlier one. A write lock must be held.
     *
     * @param firstTextNode one of the nodes to merge
     * @param secondTextNode the other node to merge; must be an adjacent
     *        sibling of firstTextNode
     * @throws IllegalArgumentException if a node is null or the nodes are
     *         not adjacent siblings
     */
    public final void mergeTextNodes(Text firstTextNode, Text secondTextNode) {
        if (firstTextNode == null || secondTextNode == null) {
            throw new IllegalArgumentException("one node was null");
        }
        
        __verifyWriteLock();
        
        TreeTraversal traversal = getTreeTraversal();
        Text textNode1 = firstTextNode;
        Text textNode2 = secondTextNode;
        // Either argument order is accepted. The nodes are swapped so that the earlier sibling
        // always survives the merge.
        Node next = traversal.getNextSibling(textNode1);
        
        // make textNode1 the former node and textNode2 the latter
        if (next != secondTextNode) {
            Node prev = traversal.getPreviousSibling(textNode1);
            if (prev == secondTextNode) {
                textNode1 = secondTextNode;
                textNode2 = firstTextNode;
            } else {
                // bad parms
                throw new IllegalArgumentException("nodes must be siblings!");
            }
        }
        mergeTextNodesImpl(textNode1, textNode2);
    }

    /**
     * Merges {@code textNode2}, the next sibling of {@code textNode1},
     * into {@code textNode1}.
     *
     * @param textNode1 - the text node that stays after the merge
     * @param textNode2 - the text node whose content is merged
     *                  into {@code textNode1}
     */
    protected abstract void mergeTextNodesImpl(Text textNode1, Text textNode2);

    /**
     * Comments out the non-empty range.
     * @see #commentOut(DomRange, boolean)
     */
    protected abstract void commentOutImpl(DomRange range, boolean escapeDashDash);

    /**
     * Uncomments the non-empty range.
     * @see #uncomment(DomRange)
     */
    protected abstract void uncommentImpl(DomRange range);
      
    /**
     * Splits the specified node at the offset. A write lock must be held.
     *
     * @param orig the node that is to be split 
     * @param offset the split offset
     * @return the newly created node, or null if the offset does not lie
     *         strictly inside the node
     * @throws IllegalArgumentException if orig is null
     */
    public final Text splitTextNode(Text orig, int offset) {
        if (orig == null) {
            throw new IllegalArgumentException("null parameter");
        }
        
        __verifyWriteLock();
        
        int oldLength = orig.getLength();
        
        // Offsets at either end would produce an empty node, so no split is made and null is
        // returned instead of throwing.
        if (offset <= 0 || offset >= oldLength) {
            return null;
        }
        
        Text created = splitTextNodeImpl(orig, offset);
        
        return created;
    }

    /**
     * Splits the specified node into two adjacent sibling nodes.
     * 
     * @param textNode the node that is to be split
     * @param offset the split offset
     * @return the newly created node that is the result of the split
     */
    protected abstract Text splitTextNodeImpl(Text textNode, int offset);

	/**
     * Selects the inserted nodes and places the cursor inside or after the
     * first of them; clears the selection if the collection is empty.
     * A write lock must be held.
     */
    protected void selectInsertedNodes(Collection<? extends Node> insertedNodes) {
        __verifyWriteLock();
        if (insertedNodes != null) {
            // An empty collection clears the selection, while a null collection leaves it
            // untouched.
            if (insertedNodes.isEmpty()) {
                getSelection().clear();
            } else {
                getSelection().set(insertedNodes);
                // for now we'll just go with the first node in the
                // list.
                Node node = insertedNodes.iterator().next();
                Selection selection = getSelection();
                selection.setCursorLocation(DomPositionFactory.createInsideOrAfterPosition(node));
            }
        }
    }
    
    /**
     * Converts a text offset position into a position before or after a
     * text node, splitting the text node if the offset lies inside it.
     * A write lock must be held.
     *
     * @param leftWise if true and a split happens, the position after the
     *        original node is returned; otherwise the position before the
     *        created node
     */
    public final DomPosition splitAtPositionIfNeeded(DomPosition pos, boolean leftWise) {
        __verifyWriteLock();
        DomPosition result = pos;
        if (pos.hasTextOffset()) {
            final Node node = pos.getTargetNode();
            
            if (DomUtils.isText(node)) {
                final int offset = pos.getTextOffset();
                final Text text = (Text)node;
                
                // An offset at either end maps to the position before or
                // after the node; an offset in between splits the node.
                if (offset == 0) {
                    // no split needed
                    result = DomPositionFactory.before(node);
                } else {
                    if (offset == text.getLength()) {
                        // no split needed
                        result = DomPositionFactory.after(node);
                    } else {
                        Node createdNode = splitTextNode(text, offset);
                        // The split can return null, and in that case the original text offset
                        // position is returned unchanged.
                        if (createdNode != null) {
                            if (leftWise) {
                                result = DomPositionFactory.after(node);
                            } else {
                                result = DomPositionFactory.before(createdNode);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Splits text nodes that are partially covered by the range ends,
     * optionally updates the selection, and returns the nodes entirely in
     * the resulting range. A write lock must be held.
     *
     * @param r the range identifying the nodes to delete
     * @param updateSelection {@code true} to move the cursor and range
     * selection to a position next to the deleted nodes
     *
     * @return The collection of nodes entirely in the range.
     */
    protected Collection getNodesForDeletion(DomRange r, boolean updateSelection) {    
        __verifyWriteLock();
        
        TreeTraversal traversal = getTreeTraversal();
        
        // If the range contains any partially selected text nodes then
        // split them so that the range ends fall on node boundaries.
        
        DomPosition rightAdjust = splitAtPositionIfNeeded(r.getEnd(), false); 
        
        DomPosition nodeSelection = null;
        DomPosition leftAdjust = splitAtPositionIfNeeded(r.getStart(), true);
        if (updateSelection == true) {
            // A split changes the position object it returns. The reference comparisons below
            // detect whether a split or a boundary mapping happened.
            if (leftAdjust != r.getStart()) {
                nodeSelection = leftAdjust;
            } else {
                if (rightAdjust != r.getEnd()) {
                    nodeSelection = rightAdjust;
                } else {
                    // When neither end moved, the cursor is chosen so that it stays valid after
                    // the nodes in the range are removed.
                    if (leftAdjust.isBefore()) {
                        if (rightAdjust.isBefore()) {
                            nodeSelection = rightAdjust; // boundary case
                        } else { 
                            // Prefer the position after the previous sibling
                            // of the start node, then the position before the
                            // next sibling of the end node, and the inside of
                            // the parent node as a last resort.
                            Node startNode = leftAdjust.getTargetNode();
                            
                            Node nodeSelectionTarget = traversal.getPreviousSibling(startNode);
                            if (nodeSelectionTarget != null) {
                                nodeSelection = DomPositionFactory.after(nodeSelectionTarget);
                            } else {
                                nodeSelectionTarget = traversal.getNextSibling(rightAdjust.getTargetNode());
                                if (nodeSelectionTarget != null) {
                                    nodeSelection = DomPositionFactory.before(nodeSelectionTarget);
                                } else {
                                    nodeSelectionTarget = traversal.getParentNode(startNode);
                                    if (nodeSelectionTarget != null) {
                                        nodeSelection = DomPositionFactory.inside(nodeSelectionTarget);
                                    }
                                }
                            }
                        }
                    } else {
                        nodeSelection = leftAdjust;
                    }
                }
            }
            
            Selection selection = getSelection();
            // With no position to move to, both the selection and the cursor are cleared.
            if (nodeSelection == null) {
                selection.clear();
                selection.setCursorLocation(null);
            } else {
              // The cursor and a collapsed range selection are both set to the same text offset
              // form of the chosen position.
              nodeSelection = getTextPositionIfPossible(nodeSelection);
              selection.setCursorLocation(nodeSelection);
              selection.setRangeSelection(DomRange.create(nodeSelection, nodeSelection, traversal));
            }
        }

        // Get the nodes to delete from the range.
        if (leftAdjust != r.getStart() || rightAdjust != r.getEnd()) {
            r = DomRange.create(leftAdjust, rightAdjust, traversal);
        } 
        return r.getNodesEntirelyInRange(traversal);
    }
    
    ////////////
    // locking methods
    ////////////
    
	  /**
	   * Acquires a read lock on the model.
	   */
	  public abstract void acquireReadLock();
	  
	  /**
	   * Releases a read lock on the model.
	   */
	  public abstract void releaseReadLock();
	  
	  abstract void __acquireWriteLock();
	  
	  abstract void __releaseWriteLock();
	  
	  /**
	   * Verifies that a lock is held.
	   */
	  abstract void __verifyLock();
	  
	  /**
	   * Verifies that the write lock is held.
	   */
          abstract void __verifyWriteLock();
	  
	  ////////////
	  // end locking methods
	  ////////////
	  
	  /**
	   * Returns the text offset form of the position if there is one.
	   * A lock must be held.
	   */
	  protected final DomPosition getTextPositionIfPossible
        (DomPosition orig) {
	      __verifyLock();
                
	      return DomPositionFactory.asTextOffsetPositionIfPossible(orig);
        }          
	
    protected final XmlModelListenerManager getListenerManager() {
        // The reference is initialized lazily with compareAndSet, so concurrent callers all get
        // the same manager. A manager built by a thread that loses the race is discarded.
        if(_listenerManagerRef.get() == null) {
            _listenerManagerRef.compareAndSet(null,  new XmlModelListenerManager(this, new DeliverHelloGoodbyeEventTask()));
        }
        return _listenerManagerRef.get();
    }
    
    /**
     * Creates an event describing the current document, selection and
     * properties as being added (hello) or removed (goodbye).
     */
    protected final XmlModelEvent createEvent(boolean isAdding) {
        // A read lock is held so that the selection, document and properties are read as one
        // consistent snapshot.
        this.acquireReadLock();
        
        try {
            Selection selection = getSelection();
            Set<Node> newSelection = selection.getSelectedNodeSet();
            Set<Node> added = null;
            Set<Node> removed = null;
            
            Node affectedDocument;
            int changeFlags;
            
            if(isAdding) {
                affectedDocument = getDocument();
                // The change flags are 1 for a hello event and 2 for a goodbye event. The goodbye
                // event reports no affected document.
                changeFlags = 1;
                added = newSelection;
            } else {
                affectedDocument = null;
                changeFlags = 2;
                removed = newSelection;
            }
            
            // A property change is recorded as going from null to the current value on adding, and
            // from the current value to null on removing.
            Map<String,PropertyChange> propertyChanges = new HashMap<String,PropertyChange>(11);
            addCurrentPropertiesToEvent(propertyChanges, isAdding);
            
            XmlModelEvent event = new XmlModelEvent(this, affectedDocument, changeFlags, 
                                                    propertyChanges,
                                                    added, removed, null, NodeChangeDetails.NO_DETAILS_AVAILABLE);
            return event;
        }
        finally {
            this.releaseReadLock();
        }
    }
    
    /**
     * This method is invoked to load the current properties into the given
     * propertyChanges.  This is invoked for event deliveries during adding
     * and removing of listeners, so subclasses can override this method
     * to add their own properties.
     * 
     * Subclasses should always invoke super.addCurrentPropertiesToEvent
     * to allow AbstractModel to add its properties.
     * 
     * @param propertyChanges to which current property values should be added
     * @param isAdding true if added, false if removed
     */
    protected void addCurrentPropertiesToEvent(Map<String,PropertyChange> propertyChanges, boolean isAdding) {
        Selection selection = getSelection();
        
        Node documentNode = getDocument();
        DomPosition drop = selection.getDropLocation();
        DomPosition cursorLocation = selection.getCursorLocation();
        
        PropertyChange docChange, dropChange, cursorLocationChange;
        
        if(isAdding) {
            docChange = PropertyChange.getPropertyChange(DOM_DOCUMENT_CHANGED_PROPERTY, null, documentNode);
            dropChange = PropertyChange.getPropertyChange(DROP_LOCATION_PROPERTY, null, drop);
            cursorLocationChange = PropertyChange.getPropertyChange(CURSOR_LOCATION_PROPERTY, null, cursorLocation);
        } else {
            docChange = PropertyChange.getPropertyChange(DOM_DOCUMENT_CHANGED_PROPERTY, documentNode, null);
            dropChange = PropertyChange.getPropertyChange(DROP_LOCATION_PROPERTY, drop, null);
            cursorLocationChange = PropertyChange.getPropertyChange(CURSOR_LOCATION_PROPERTY, cursorLocation, null);
        }
        
        // getPropertyChange may return null, so only non-null changes are put into the map.
        if(docChange != null) {
            propertyChanges.put(DOM_DOCUMENT_CHANGED_PROPERTY, docChange);
        }
        
        if(dropChange != null) {
            propertyChanges.put(DROP_LOCATION_PROPERTY, dropChange);
        }
        
        if(cursorLocationChange != null) {
            propertyChanges.put(CURSOR_LOCATION_PROPERTY, cursorLocationChange);
        }
    }
    
    private class DeliverHelloGoodbyeEventTask extends ListenerSetChangedTask {

        public void execute(List<XmlModelListener> newlyAttachedListeners, List<XmlModelListener> newlyDetachedListeners) {
            // No hello or goodbye events are sent before the model is fully instantiated. The
            // initial event task sends hello to the listeners already attached once it is.
            if(false == AbstractModel.this.isFullyInstantiated()) {
                return;
            }
            
            // The flag is reset in the finally block so that a listener exception cannot leave it
            // set.
            _isDeliveringHelloGoodbyeEvents = true;
            
            try {
                if(!newlyAttachedListeners.isEmpty()) {
                    XmlModelEvent helloEvent = createEvent(true);
                    helloEvent.prepareForDelivery();
                    
                    deliverEventHelper(newlyAttachedListeners, helloEvent, (short) 0);
                }
                
                if(!newlyDetachedListeners.isEmpty()) {
                    XmlModelEvent goodbyeEvent = createEvent(false);
                    goodbyeEvent.prepareForDelivery();
                    
                    deliverEventHelper(newlyDetachedListeners, goodbyeEvent, (short) 1);
                }
            }
            finally {
                _isDeliveringHelloGoodbyeEvents = false;
            }
        }
        
    }
    
    private class DeliverInitialEventTask extends EventDeliveryTask {

        public void execute(List<XmlModelListener> attachedListeners, List<XmlModelListener> ignorePendingAdd, 
                            List<XmlModelListener> ignorePendingRemove) {
            
            _isDeliveringHelloGoodbyeEvents = true;
            
            try {
                if(!attachedListeners.isEmpty()) {
                    XmlModelEvent helloEvent = createEvent(true);
                    helloEvent.prepareForDelivery();
                    
                    deliverEventHelper(attachedListeners, helloEvent, (short) 0);
                }
            }
            finally {
                _isDeliveringHelloGoodbyeEvents = false;
            }
        }
        
    }
    
    protected boolean isDeliveringHelloGoodbyeEvents() {
        return _isDeliveringHelloGoodbyeEvents;
    }
    
    protected final void markAsFullyInstantiatedAndDeliverInitialEvent() {
        // The flag is set before the initial delivery is queued, so listeners added afterwards
        // receive hello events themselves.
        _isFullyInstantiated = true;
        this.getListenerManager().executeEventDeliveryTask(new DeliverInitialEventTask());
    }
    
    private String _deleteFromString(String orig, int offset, int length) {
        // The buffer is sized exactly to the result length, which is the original length minus the
        // deleted length.
        StringBuffer sb = new StringBuffer(orig.length() - length);
        sb.append(orig.substring(0, offset));
        sb.append(orig.substring(offset + length));
        return sb.toString();
    }

    private String _insertIntoString(String orig, int offset, String toInsert) {
        StringBuffer sb = new StringBuffer(orig.length() + toInsert.length());
        sb.append(orig.substring(0, offset));
        sb.append(toInsert);
        sb.append(orig.substring(offset));
        return sb.toString();
    }

    public static final String DOM_DOCUMENT_CHANGED_PROPERTY = "documentChanged";
    public static final String DROP_LOCATION_PROPERTY = "dropLocation";
    public static final String CURSOR_LOCATION_PROPERTY = "cursorLocation";
    public static final String RANGE_SELECTION_PROPERTY = "rangeSelection";
    public static final String SELECTION_CLEARED_PROPERTY = "selectionCleared";
    public static final String READONLY_PROPERTY = "readOnly";
    
	private static final Logger _LOGGER = Logger.getLogger("oracle.bali.xml.model");
    // used for lazy initialization of listener manager;
    private final AtomicReference<XmlModelListenerManager> _listenerManagerRef = new AtomicReference<XmlModelListenerManager>();
    
    // set while hello/goodbye events are delivered
    private volatile boolean _isDeliveringHelloGoodbyeEvents = false;
    
    private volatile boolean _isFullyInstantiated = false;
    
    protected class MapperForSplitTextNode extends DomPositionMapper {        
        private final Text _original;
        private Text _created;
        private final int _splitOffset;
        
        public MapperForSplitTextNode(Text original, int splitOffset) {
            super(AbstractModel.this);
            _original = original;
            _splitOffset = splitOffset;
        }
        
        public void setCreated(Text created) {
            _created = created;
        }
        
        @Override
        protected DomPosition mapPosition(DomPosition originalPos) {
            // setCreated must be called before any mapping, because the created node is only known
            // after the split.
            assert (_created != null);
            if (originalPos == null || originalPos.getTargetNode() != _original) {
                return originalPos;
            }
            
            // A position after the original node now belongs after the created node, which follows
            // it.
            if (originalPos.isAfter()) {
                return DomPositionFactory.after(_created);
            }
            
            if (originalPos.hasTextOffset()) {
                int posOffset = originalPos.getTextOffset();
                // Offsets beyond the split point move into the created node, measured from its
                // start. For example, splitting at 4 maps offset 6 to offset 2 in the created
                // node. An offset equal to the split offset stays at the end of the original node.
                if (posOffset > _splitOffset) {
                    return DomPositionFactory.createTextPosition(_created, posOffset - _splitOffset);
                }
            }
            return originalPos;
        }
    };
    
    protected class MapperForMergeTextNodes extends DomPositionMapper {        
        
        private final Text _target;
        private final Text _source;
        private final int _targetOldLength;
        
        public MapperForMergeTextNodes(Text target, Text source) {
            super(AbstractModel.this);
            _target = target;
            _source = source;
            // The target length is captured at construction, before the merge grows the node, so
            // this mapper must be created before the merge happens.
            _targetOldLength = _target.getLength();
        }
        
        @Override
        protected DomPosition mapPosition(DomPosition origPos) {
            Object origNode = origPos.getTargetNode();
            
            if (origNode == _source) {
                // A position before the source node becomes the junction point in the merged text.
                // For example, if the target's old length is 5, source offset 2 becomes target
                // offset 7.
                if (origPos.isBefore()) {
                    return DomPositionFactory.createTextPosition(_target, _targetOldLength);
                } 
                
                if (origPos.isAfter()) {
                    return DomPositionFactory.after(_target);
                }
                
                if (origPos.hasTextOffset()) {
                    return DomPositionFactory.createTextPosition(_target, _targetOldLength + origPos.getTextOffset());
                }
            } else if (origNode == _target) {
                // A position after the target node used to lie between the two nodes, so it maps
                // to the junction offset rather than to the end of the merged node.
                if (origPos.isAfter()) {
                    return DomPositionFactory.createTextPosition(_target, _targetOldLength);
                }
            }
            return origPos;
        }
    };
    
}
