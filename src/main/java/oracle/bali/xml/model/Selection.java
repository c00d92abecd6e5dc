package oracle.bali.xml.model;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.share.UnmodifiableArrayList;
import oracle.bali.xml.share.UnmodifiableIterator;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The selection of Nodes within an AbstractModel.
 *
 * @see AbstractModel
 */
public abstract class Selection 
  {
    /**
     * Constructor for Selection owned by the specified model
     */
    public Selection(AbstractModel owner)
      {
        super();
        if (owner == null)
          {
            throw new IllegalArgumentException("No owner specified");
          }
        _owner = owner;
        // The constructor opens one transaction with no lock taken; that transaction becomes the
        // root, and isInTransaction is false until a nested one is started on top of it.
        _startTransaction();

        // store defensive pointer to initial root transaction
        _rootTransaction = _currTransaction;
      }


    /**
     * Keeps track of the DOM position acting as the shell Cursor.  Cursor just indicates a single location
     * in a DOM, which can be rendered as a blinking line, etc.
     */ 
    public DomPosition getCursorLocation()
    {
      return _cursorLocation;
    }


    /**
     * Update the Cursor location, but inside an updated transaction.
     * @return The value that was actually saved as the new Cursor state.  This may be different from newCursorLocation 
     *         if the location needs to be converted using the Model as part of setting the location
     * @see getCursorLocation
     */
    public DomPosition setCursorLocation(DomPosition newCursorLocation)
    {
      checkTransaction();

      // convert position if necessary
      newCursorLocation = getModel().convertInsertionPosition(newCursorLocation);

      // now really set the location as the cursor position
      checkValidDomPosition(newCursorLocation);
      setCursorLocationImpl(newCursorLocation);

      return newCursorLocation;
    }


    /**
     * Keeps track of the DOM position acting as the dropLocation.  dropLocation just indicates a single location
     * in a DOM, where ongoing/in-progress drop should insert/replace, etc.
     */ 
    public DomPosition getDropLocation()
    {
      return _dropLocation;
    }


    /**
     * Update the dropLocation location, but inside an updated transaction.
     * @see getDropLocation
     */
    public DomPosition setDropLocation(DomPosition newDropLocation)
    {
      checkTransaction();
      checkValidDomPosition(newDropLocation);
      setDropLocationImpl(newDropLocation);
      return newDropLocation;
    }


    public final AbstractModel getModel()
    {
      return _owner;
    }


    public final DomRange createDomRange(DomPosition first, DomPosition second)
    {
      _verifyLock();
      return DomRange.create(first, second, getModel().getTreeTraversal());
    }


    /**
     * Setup a range selection that knows the start and end points of the selection.  Calling this method with null 
     * is essentially the same as calling clear on the Selection.  
     */
    public void setRangeSelection(DomRange range)
    {
      checkTransaction();

      // No range?  then just clear the selection since there is no range to select!
      List<Node> list = (range == null) ? Collections.<Node>emptyList() : range.getNodesInRange(getModel().getTreeTraversal());
      // A null range or a range that covers no nodes empties the selection, including any existing
      // range.
      if ((range == null) || list.isEmpty())
      {
        clear();
      }
      else
      if (!range.equals(_rangeSelection))
      {
        // update the set of selected nodes to be the nodes in the range
        set(list);

        // and remember the range behind the selection
        setRangeSelectionImpl(range);
      }
    }

    public boolean hasRangeSelection()
    {
      return _rangeSelection != null;
    }

    
    /**
     * Returns the Range actually represented by this Selection if available.  This method will return null if no range exists.  
     * 
     * If nodes are added to (or removed from) the selection individually, then the rangeSelection will be cleared.
     */
    public DomRange getRangeSelection()
    {
      _verifyLock();
      return _rangeSelection;
    }

    /**
     * Extends the current range selection, keeping the start of the range as it was, but using the index as the new
     * position for the end of the range.
     */
    public void extendRangeSelection(DomPosition pos)
    {
      checkTransaction();
      if (!hasRangeSelection()) 
      { 
        throw new IllegalStateException("can't extend since there is no current range!"); 
      }
      TreeTraversal traversal = getModel().getTreeTraversal();
      DomRange oldRange = getRangeSelection();

      // only update the selection if the range actually changes
      if (oldRange.compareTo(traversal, pos,  true) != 0)
      {
        setRangeSelection(oldRange.getExtendedRange(traversal, pos));  
      }
    }

    /**
     * Updates the current range selection, moving the start of the range to the specified index, but leaving the end where it was.
     */
    public void moveRangeSelectionStart(DomPosition pos)
    {
      checkTransaction();
      if (!hasRangeSelection()) 
      { 
        throw new IllegalStateException("can't move selection start since there is no current range!"); 
      }

      DomRange oldRange = getRangeSelection();
      DomRange changed = oldRange.getRangeWithNewStart(getModel().getTreeTraversal(), pos);
      setRangeSelection(changed);
    }

    /**
     * Updates the current range selection, moving the end of the range to the specified index, but leaving the start where it was.
     */
    public void moveRangeSelectionEnd(DomPosition pos)
    {
      checkTransaction();
      if (!hasRangeSelection()) 
      { 
        throw new IllegalStateException("can't move selection end since there is no current range!"); 
      }

      DomRange oldRange = getRangeSelection();
      DomRange changed = oldRange.getRangeWithNewEnd(getModel().getTreeTraversal(), pos);
      setRangeSelection(changed);
    }


  public void checkValidNode(Node node)
    {
      _verifyLock();
      if(node == null)
        {
          throw new IllegalArgumentException("null node!");
        }

      Document nodeDocument   = node.getOwnerDocument(); 
      Document selectionDoc= getSelectionDocument();
      
      // A Document node has no owner document, so the selection document itself is accepted by
      // identity.
      if (nodeDocument != selectionDoc && node != selectionDoc)
      {
        throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "Not selection document:" + nodeDocument);
      }
      
      if (!getModel().isInModelDocumentHierarchy(node))
        throw new IllegalArgumentException("Node not in document hierarchy!");
    }


  /** Make sure the supplied domPosition is valid given the current selection */
  public void checkValidDomPosition(DomPosition newDomPosition)
  {
    _verifyLock();
    // A null position is allowed and means no cursor or drop location.
    if (newDomPosition != null)
    {
      checkValidNode(newDomPosition.getTargetNode());
    }
  }
 
  public int size()
    {
      _verifyLock();
      return _selectedNodes.size();
    }

  public boolean clear()
    {
      checkTransaction();
      // The transaction is told about the clear even when nothing is selected, so the clear is
      // recorded even though nothing is added to _removeList.
      _currTransaction.__selectionCleared(); // notify the transaction of the clear
      
      if (_selectedNodes.isEmpty())
        {
          // An empty selection must never carry a range, because adding or removing any node drops
          // the range and a clear nulls it.
          assert _rangeSelection == null;
          return false;
        }
      // Cleared nodes go to _removeList so the transaction can report them as removed or restore
      // them on rollback.
      _removeList.addAll(_selectedNodes);
      _selectedNodes.clear();
      _rangeSelection = null; // range always goes away on a clear
      if (_LOGGER.isLoggable(Level.FINER))
      {
        _LOGGER.log(Level.FINER, "Cleared selection: {0}", this);
      }
      return true;
    }

  public final boolean add(Node domNode)
    {
      checkTransaction();
      checkValidNode(domNode);
      return addImpl(domNode);
    }

  /**
   * Remove the specified node from the selection, and perform other cleanup as specified by the particular class implementation.
   * (for example, the default implementation clears the existing range selection if and only if the specified
   * node is actually selected and is removed from the current selection by this call.)
   *
   * @see #removeImpl
   */
  public final boolean remove(Node domNode)
    {
      checkTransaction();
      checkValidNode(domNode);
      return removeImpl(domNode);
    }

  public final boolean set(Node domNode)
    {
      return set(Collections.singleton(domNode));
    }


    /**
     * Change the selection to contain just the specified nodes.
     * @return true if the set of selected nodes differed from the specified nodes before this set call.
     */
    public final boolean set(Collection<? extends Node> nodes)
    {
      checkTransaction();
      // If the selection already holds exactly these nodes, nothing is cleared, nothing is
      // recorded and any range is kept.
      if (_selectedNodes.equals(nodes))
        {
          return false;
        }
      // Clear then add always discards the range; setRangeSelection therefore stores its range
      // only after calling set.
      clear();
      add(nodes);

      return true;
    }


  /**
   * Remove each of the specified nodes from the set of nodes being selected.
   */
  public final void remove(Collection<? extends Node> nodes)
    {
      checkTransaction();
      Iterator<? extends Node> removalNodes = nodes.iterator();
      while (removalNodes.hasNext())
      {
        Node currNode = removalNodes.next();
        checkValidNode(currNode);
        removeImpl(currNode);
      }
    }


    /**
     * Add each of the specified nodes to the set of nodes being selected.
     */
    public final void add(Collection<? extends Node> nodes)
      {
      checkTransaction();
        Iterator<? extends Node> addNodes = nodes.iterator();
        while (addNodes.hasNext())
          {
            Node currNode = addNodes.next();
            checkValidNode(currNode);
            addImpl(currNode);
          }
      }


    public boolean contains(Node domNode)
      {
        _verifyLock();
        checkValidNode(domNode);

        return _selectedNodes.contains(domNode);
       }

    /** Helper method tests if the selection contains only the specified node */
    public boolean containsOnly(Node domNode)
      {
        _verifyLock();
        checkValidNode(domNode);

        // The check uses identity with the first node, which is valid only because the size is
        // exactly one.
        return (_selectedNodes.size() == 1) && (domNode == getFirstSelectedNode());
       }


    /**
     *  Get the set of selected nodes.  This set should be considered a read-only view of the selected set of nodes.
     *  This iterator will throw modification exceptions if a modifying method is called, such as Iterator#remove
     *  Do NOT cast this iterator to see if its of the same type as the iterator used internally to represent
     *  the list of selected nodes, and then try and use it for modification
     *
     *  Also take note:  The order of this selected nodes will be exactly as the nodes are added to the selection.  There
     *  is no special ordering of the nodes, so if you want to display the selection, you probably want to sort the nodes
     *  (or use a different mechanism, for example, getEarliest/LatestSelectedNode).
     */
    public Iterator<Node> getSelectedNodes()
    {
      _verifyLock();
      return new LockAssertingUnmodifiableIterator(_selectedNodes.iterator());
    }

    public class LockAssertingUnmodifiableIterator extends UnmodifiableIterator<Node> {
    public LockAssertingUnmodifiableIterator(Iterator<Node> real)
      {
        super(real);
      }

    @Override
    public Node next()
      {
        _verifyLock();
        return super.next();
      }

    @Override
    public boolean hasNext()
      {
        _verifyLock();
        return super.hasNext();
      }
    }

    public int getSelectedNodesCount()
    {
      _verifyLock();
      return _selectedNodes.size();
    }

    public Node[] getSelectedNodesArray()
    {
      _verifyLock();
     
      // Initial array with right size to avoid re-allocation
      Node[] nodes = new Node[this.size()];
      // toArray is skipped for an empty selection, which returns the zero-length array as is.
      if (nodes.length != 0)
      {
          nodes = _selectedNodes.toArray(nodes);
      }
      return nodes;
    }

    public List<Node> getSelectedNodesList()
    {
      _verifyLock();
      // The empty case returns the shared immutable empty list rather than wrapping an array.
      if (isEmpty())
        {
          return Collections.emptyList();
        }
      return new UnmodifiableArrayList<Node>(this.getSelectedNodesArray());
    }

    
    
    public Node getFirstSelectedNode()
    {
      _verifyLock();
      Iterator itor = getSelectedNodes();
      if (itor.hasNext())
        {
          return (Node) itor.next();
        }
      return null;
    }

    public Node getEarliestSelectedNode()
    {
      _verifyLock();
      Iterator selection = getSelectedNodes();
      Node earliestNode  = null;

      TreeTraversal traversal = getModel().getTreeTraversal();
      while (selection.hasNext())
        {
          // A null earliestNode on the first pass lets the first selected node win; an empty
          // selection returns null.
          earliestNode = DomUtils.earlierPreorderNode(traversal, earliestNode, (Node) selection.next());
        }
      return earliestNode;
    }

    public Node getLatestSelectedNode()
    {
      _verifyLock();
      Iterator selection = getSelectedNodes();
      TreeTraversal traversal = getModel().getTreeTraversal();
      Node latestNode = null;

      while (selection.hasNext())
        {
          latestNode = DomUtils.laterPreorderNode(traversal, latestNode, (Node) selection.next());
        }
      return latestNode;
    }


    
    public boolean isEmpty()
      {
        _verifyLock();
        return _selectedNodes.isEmpty();
      }

    @Override
    public String toString()
      {
        return super.toString() + " selection=" + _selectedNodes;
      }

    // ==--------------------------- package private methods ----------------------------------------

    /** Package private method that will acquire the write lock on the underlying OwnerModel */
    void __startTransaction()
    {
      // The lock is taken before pushing the transaction so the snapshot and list sizes are read
      // under the write lock.
      getModel().__acquireWriteLock();
      _startTransaction();
    }

    void __rollbackTransaction()
    {
      try 
      { 
        // The write lock is released in finally so a failing rollback still balances the acquire
        // done in __startTransaction.
        _currTransaction = _currTransaction.rollback(this, _selectedNodes, _addList, _removeList);
      }
      finally 
      { 
        getModel().__releaseWriteLock(); 
      }
    }

    public final void acquireModelReadLock()
    {
      getModel().acquireReadLock();
    }
    public final void releaseModelReadLock()
    {
      getModel().releaseReadLock();
    }

    /** returns true if the transaction committed was the "root" level transaction, and not a nested transaction.  This is used
     *  to know if an event needs to be fired as a result of this commit.
     */
    protected boolean commitTransaction()
      {
        // The write lock is released after the commit, so the lock is held while the transaction
        // stack and the add and remove lists are settled; each __startTransaction acquires it once
        // and each commit or rollback releases it once.
        _currTransaction = _currTransaction.commit(this, _addList, _removeList);
        getModel().__releaseWriteLock();

        // indicate to the caller if we just committed the root transaction
        return _currTransaction == _rootTransaction;
      }



  // ==--------------------------- protected methods ----------------------------------------

  /**
   * Adds the node to the selection.  Called by #add after checking the transaction and the node.
   * @return false if the node was already there, true otherwise
   */
  protected boolean addImpl(Node domNode)
    {
      return addNodeDirectly(this, domNode);
    }

  /**
   * Removes the node from the selection.  Called by #remove after checking the transaction and the node.
   *
   * @return true if the node was actually removed, false if it didn't exist already
   */
  protected boolean removeImpl(Node domNode)
    {
      return removeNodeDirectly(this, domNode);
    }
  
  /**
   * Stores the cursor location without any checks.
   *
   * @see #setCursorLocation
   * @see #setDropLocationImpl
   */
  protected final void setCursorLocationImpl(DomPosition newCursorLocation)
    {
      _cursorLocation = newCursorLocation;
    }

  /**
   * Stores the drop location without any checks.
   *
   * @see #setDropLocation
   * @see #setCursorLocationImpl
   */
  protected final void setDropLocationImpl(DomPosition newDropLocation)
    {
      _dropLocation = newDropLocation;
    }


  protected final void setRangeSelectionImpl(DomRange newRangeSelection)
    {
      _rangeSelection = newRangeSelection;
    }

  /** Clears the currently saved range selection
   * @see #getRangeSelection
   */
  protected final void clearRangeSelectionPreservingNodes()
    {
      _rangeSelection = null;
    }



    /**
     * Adds the node and its subtree to the selection if the node lies within the current range selection.
     */
    protected final void addNodeSubtreeIfWithinSelectedRange(Node node)
    {
        // The subtree is added only when the range contains the node, so nodes inserted into a
        // selected range become selected.
        if (hasRangeSelection() && getRangeSelection().isInRange(getModel().getTreeTraversal(), node))
        {
            _updateNodeSubtree(node, true);
        }
    }


    protected final void handleRemovalFromModel(Node targetNode)
    {
      checkTransaction();

      // The range is read before remove() runs, because removing any selected node clears
      // _rangeSelection.
      DomRange oldRange = getRangeSelection();

      // remove ALL of the children in this selection that are in the deleted node subtree
      TreeTraversal traversal = getTreeTraversal();

      // Every node in the deleted subtree is unselected, not only targetNode, so no selected node
      // is left detached from the document.
      Set<Node> removedSubtreeNodes = DomUtils.getNodesInSubtree(traversal, targetNode);
      remove(removedSubtreeNodes);
      
      if (oldRange != null)
        {
          DomPosition oldStart = oldRange.getStart();
          Node oldStartNode = oldStart.getTargetNode();
          
          DomPosition oldEnd = oldRange.getEnd();
          Node oldEndNode = oldEnd.getTargetNode();

          boolean startWasDeleted = removedSubtreeNodes.contains(oldStartNode);
          boolean endWasDeleted = removedSubtreeNodes.contains(oldEndNode);
          if(startWasDeleted && endWasDeleted)
            {
              // range has been completely deleted, so just clear the range selection
              clearRangeSelectionPreservingNodes();
            }
          else
          if(!startWasDeleted && !endWasDeleted)
            {
              // Restores the range that remove() may have nulled, since neither endpoint was
              // deleted.
              _rangeSelection = oldRange; // range is not affected by this change
            }
          else
          if (startWasDeleted)
            {
              // start of range has been deleted, we need to adjust the start point down
              Node newStartNode = _nextNodeNotInSet(removedSubtreeNodes, oldStartNode, oldEndNode);
              if(newStartNode == null)
                {
                  clearRangeSelectionPreservingNodes();
                }
              else
              if(newStartNode == oldEndNode)
                {
                  // With the old end being a before position on the same node, the range would be
                  // empty, so it is dropped; otherwise it spans from before that node to the old
                  // end.
                  if(oldEnd.isBefore())
                    {
                      clearRangeSelectionPreservingNodes();
                    }
                  else
                    {
                      // start and end are on the same node now
                      _rangeSelection = createDomRange(oldEnd.getBeforePosition(),oldEnd);
                    }
                }
              else
                {
                  // Offset 1 is used here the same way as for the next sibling when the end is
                  // moved, which places the new start at the surviving node.
                  _rangeSelection = createDomRange(DomPositionFactory.createDomPosition(newStartNode, 1), oldEnd);  
                }
              
            }
          else
          if (endWasDeleted)
            {
              DomPosition newEnd = null;
              
              // end of range has been deleted, so we need to adjust the end point of the range up
              if(oldEndNode == targetNode)
                {
                  // move the end next to the removed node: before the next sibling, after the previous one, or into the parent
                  Node nextSibling = traversal.getNextSibling(oldEndNode);                  
                  if (nextSibling != null)
                    {
                      newEnd = DomPositionFactory.createDomPosition(nextSibling, 1);
                    }
                  else
                    {                      
                      Node prevSibling = traversal.getPreviousSibling(oldEndNode);                      
                      if (prevSibling != null)
                        {
                          newEnd = DomPositionFactory.createDomPosition(prevSibling, 2);
                        }
                      else
                        {
                          Node parent = traversal.getParentNode(oldEndNode);
                          // Offset 0 with the parent is used when the removed node had no siblings
                          // left to anchor on.
                          newEnd = DomPositionFactory.createDomPosition(parent, 0);
                        }
                    }
                }
              
              if(newEnd == null)
                {
                  clearRangeSelectionPreservingNodes();
                }
              else
                {
                  _rangeSelection = createDomRange(oldStart, newEnd);  
                }
            }
        }
    }

  protected final Document getSelectionDocument()
  {
    _verifyLock();
    return getModel().getDocument();
  }

  protected final TreeTraversal getTreeTraversal()
    {
      _verifyLock();
      return getModel().getTreeTraversal();
    }

  /**
   * Returns the storage of the selected nodes.  May not be called while inside a transaction.
   */
  protected LinkedHashSet getSelectedNodeStorage()
    {
      _verifyLock();
      // Direct storage access is refused during a transaction because edits would bypass _addList
      // and _removeList and would not be rolled back.
      if (isInTransaction())
        {
          throw new IllegalStateException("No updating selection storage inside transaction");
        }
      return _selectedNodes;
   }

  protected Set<Node> getSelectedNodeSet()
    {
      _verifyLock();
      return _selectedNodes;
    }

  /** returns true if this selection is currently involved in an update transaction.
   * @see #_startTransaction
   */
  protected final boolean isInTransaction()
    {
      return _rootTransaction != _currTransaction;
    }

  // ==-----------------------  private methods ------------------------------------------------------

  /* mark the start of an updating transaction to the selection object */
  private void _startTransaction()
    {
      // Each transaction records the current lengths of _addList and _removeList and a snapshot of
      // cursor, drop and range state, chained to the enclosing transaction, so a commit or
      // rollback can act on just the entries this level appended.
      _currTransaction = new SelectionTransaction(_currTransaction, _addList.size(), _removeList.size(),
                                                  getSnapshotState(new HashMap<String,Object>(7)));
    }

  private Node _nextNodeNotInSet(Set set, Node start, Node stopAt)
  {
      Node newStartNode = start;                            
      _verifyLock();
      do
      {
         newStartNode = getTreeTraversal().getNextNode(newStartNode);
      }
      while ((newStartNode != null) && (newStartNode != stopAt) && set.contains(newStartNode));
      return newStartNode;
  }
  
  private void _updateNodeSubtree(Node node, boolean isAdd)
    {
    
      _verifyLock();

      // update the specified node
      if (isAdd)
        {
          boolean changed = _selectedNodes.add(node);
          if(changed)
            {
              // Only actual changes are recorded, so the transaction lists hold no duplicates from
              // repeated adds.
              _addList.add(node);
            }
        }
      else
        {
          boolean changed = _selectedNodes.remove(node);
          if (changed)
            {
              _removeList.add(node);
            }
        }
            
      // iterate over the children, recursively updating the selection hierarchy
      TreeTraversal trav = getModel().getTreeTraversal();
      for(Node child = trav.getFirstChild(node); child != null; child = trav.getNextSibling(child))
        {
          _updateNodeSubtree(child, isAdd);
        }
    }

  private void _verifyLock()
  {
    getModel().__verifyLock();
  }

  private void _verifyWriteLock()
  {
    getModel().__verifyWriteLock();
  }

  /* encode the state of this selection into a map, suitable for later restoring the selection
   * @see #restoreSnapshotState
   */
  protected Map getSnapshotState(Map snapshotState)
    {
      snapshotState.put("cursorLocation", _cursorLocation);
      snapshotState.put("dropLocation", _dropLocation);
      snapshotState.put("rangeSelection", _rangeSelection);
      
      return snapshotState;
    }

  protected void restoreSnapshotState(Map snapshotState)
    {
       setCursorLocationImpl((DomPosition) snapshotState.get("cursorLocation"));
       setDropLocationImpl((DomPosition) snapshotState.get("dropLocation"));
       setRangeSelectionImpl((DomRange) snapshotState.get("rangeSelection"));
    }


  protected void addSelectionChangeListener(SetChangeListener listener)
    {
      // Listeners are registered on the current transaction object, which is expected to carry
      // them across nested transactions.
      _currTransaction.addSelectionChangeListener(listener);
    }

  protected void removeSelectionChangeListener(SetChangeListener listener)
    {
      _currTransaction.removeSelectionChangeListener(listener);
    }

  protected void addPropertyChangeListener(PropertyChangeListener listener)
    {
      _currTransaction.addPropertyChangeListener(listener);
    }

  protected void removePropertyChangeListener(PropertyChangeListener listener)
    {
      _currTransaction.removePropertyChangeListener(listener);
    }

  protected final void checkTransaction()
    {
      if (!isInTransaction())
        {
          throw new IllegalStateException("No Mutation allowed outside of transaction");
        }
      _verifyWriteLock();
    }


  static protected boolean removeNodeDirectly(Selection selection, Node node)
    {
      // Static helpers check only the write lock, not the transaction, so subclasses calling them
      // directly must already be inside one.
      selection._verifyWriteLock();

      boolean changed = selection._selectedNodes.remove(node);
      if (changed)
        {
          selection._removeList.add(node);

          // the range by definition gets cleared if any nodes go away
          selection._rangeSelection = null;
        }

      if (_LOGGER.isLoggable(Level.FINER))
      {
        _LOGGER.log(Level.FINER, "removeNode: {0} from selection {1} (model={2}) {3}",
                    new Object[]{selection.getModel().getXmlMetadataResolver().getMediumDisplayName(node), selection, selection.getModel(), (changed ? "" : " (node was already not selected)")});
      }
      return changed;
    }

  static protected boolean addNodeDirectly(Selection selection, Node node)
    {
      selection._verifyWriteLock();

      boolean changed = selection._selectedNodes.add(node);
      if (changed)
        {
          selection._addList.add(node);
          // Adding a node individually also invalidates the range for the same reason.
          selection._rangeSelection = null;
        }

      if (_LOGGER.isLoggable(Level.FINER))
      {
        _LOGGER.log(Level.FINER, "addNode: {0} to selection {1} (model={2}) {3}",
                    new Object[] {selection.getModel().getXmlMetadataResolver().getMediumDisplayName(node),selection, selection.getModel(), (changed?"":" (node was already selected)")});
      }
      return changed;
    }

  // ==-----------------------  private fields ------------------------------------------------------


  private SelectionTransaction _currTransaction;

  private SelectionTransaction _rootTransaction; // compared against _currTransaction by isInTransaction

  private DomRange _rangeSelection = null;

  private final AbstractModel _owner;

  /**
   * Insertion-ordered so getFirstSelectedNode and iteration follow the order nodes were added.
   */
  private final LinkedHashSet<Node> _selectedNodes = new LinkedHashSet<Node>();

  private final LinkedList<Node> _removeList = new LinkedList<Node>();

  private final LinkedList<Node> _addList = new LinkedList<Node>();

  private DomPosition _cursorLocation;
  
  private DomPosition _dropLocation;
  
  private static final Logger _LOGGER = Logger.getLogger(Selection.class.getName());
}
