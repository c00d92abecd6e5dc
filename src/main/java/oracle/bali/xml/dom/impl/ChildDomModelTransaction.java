package oracle.bali.xml.dom.impl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oracle.bali.xml.dom.DomCommitException;
import oracle.bali.xml.dom.NodeChangeDetails;
import oracle.bali.xml.dom.changes.AttrAddedChange;
import oracle.bali.xml.dom.changes.AttrRemovedChange;
import oracle.bali.xml.dom.changes.AttrValueChange;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangeHandler;
import oracle.bali.xml.dom.changes.NodeInsertedChange;
import oracle.bali.xml.dom.changes.NodeRemovedChange;
import oracle.bali.xml.dom.changes.NodeValueChange;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Node;
import org.w3c.dom.events.MutationEvent;

//-----------------------------------------------------------------------------
class ChildDomModelTransaction extends DomModelTransaction
{
  /**
   * A child transaction always has a parent, so commit and rollback can fold their results into
   * it; a null parent is rejected up front.
   */
  ChildDomModelTransaction(DomModelImpl model, 
                           DomModelTransaction parentTransaction,
                           String description)
  {
    super(model);
    if (parentTransaction == null)
      throw new IllegalArgumentException();
    _parent = parentTransaction;
    _description = description;
  }


  protected final Node getChangeTarget()
  {
    return _changeTarget;
  }
  
  protected final int getChangeFlags()
  {
    return _changeFlags;
  }
  
  public List getMutationChanges()
  {
    return _mutationChanges;
  }

  public NodeChangeDetails getNodeChangeDetails()
  {
    return _details;
  }

  public String getDescription()
  {
    return _description;
  }
  

  public DomCommitException precommit()
  {
    DomModelTransaction parent = getParent();
    if (parent == null)
      throw new IllegalStateException("No transaction started");
    // Only the increment, 1 if anything changed and 0 otherwise, goes to the parent; the parent
    // sees no change records here.
    return parent.precommitChild(getChangeIncrement());
  }

  
  public DomModelTransaction commit()
  {
    DomModelTransaction parent = getParent();
    if (parent == null)
      throw new IllegalStateException("No transaction started");
    parent.commitChild(getChangeIncrement());
    // The parent is cleared after commit, so a second commit or rollback throws
    // IllegalStateException instead of touching the parent twice.
    _parent = null;      // so we won't accidentally call the parent after commit
    return parent;
  }


  /**
   * Convenience: answer if non-empty (has modifications). 
   * @return See above
   */
  public boolean hasModifications()
  {
    return !_mutationChanges.isEmpty() ||super.hasModifications();
  }
  
  
  public String toString()
  {
    return super.toString() + "desc=" + _description + ", parent=" +
           _parent;
  }
  

  /**
   * Answer the parent transaction, or null once committed or rolled back.
   * 
   * @return See above.
   */
  protected DomModelTransaction getParent()
  {
    return _parent;
  }


  protected int getChangeIncrement()
  {
    // Nonzero only when at least one mutation set a change target; for example, a transaction
    // whose edits were all rolled back by children reports 0.
    return _changeTarget != null ? 1 : 0;
  }


  /**
   * Answer if we modify ancestor's undo stack on commit. May be overriden.
   * 
   * @return See above.
   */
  protected boolean modifiesUndoStack()
  {
    return true;
  }


  public Node getCommittedChangeTarget()
  {
    // The result widens to the lowest common ancestor of this target and the child's committed
    // target, so it covers both subtrees.
    ChildDomModelTransaction child = getChild();
    if (child != null)
      return DomUtils.lowestCommonAncestor(_changeTarget, 
                                          child.getCommittedChangeTarget());
    return _changeTarget;
  }

    /** 
     * Adds change information to parent's active state, does other sideline work for the
     * change.
     * 
     * @param child See above.
     * @param changeIncrement current change increment.
     */
    protected void updateChangeTarget(ChildDomModelTransaction child,
                                      int changeIncrement)
  {
    Node changeTarget = child.getChangeTarget();
    if (changeTarget != null)
    {
      // add the child's change records to ours as a nested list
      _mutationChanges.add(child.getMutationChanges());
      
      // Once the details become NO_DETAILS_AVAILABLE, they stay that way for the rest of this
      // transaction.
      if (_details != NodeChangeDetails.NO_DETAILS_AVAILABLE)
      {
        NodeChangeDetails childDetails = child.getNodeChangeDetails();
        if (childDetails == NodeChangeDetails.NO_DETAILS_AVAILABLE)
        {
          // the child has no details available, so neither do we
          _details = NodeChangeDetails.NO_DETAILS_AVAILABLE;
        }
        else
        {
          // merge the child's details into ours
          _details = _details.addDetails(childDetails);
        }
      }
      
      // The old target is merged only while it is still in the document; a target in a detached
      // subtree is replaced by the child's target.
      if (_changeTarget != null &&
          DomUtils.isInDocumentHierarchy(_changeTarget))
        changeTarget = DomUtils.lowestCommonAncestor(_changeTarget, changeTarget);
      _removedSubtreeListeners.addAll(child._removedSubtreeListeners);
      if (_description == null)
        _description = child.getDescription();
      _changeTarget = changeTarget;
      _changeFlags |= child.getChangeFlags();
    }
  }

  
  // Update change tracking information for the latest mutation event.
  protected void handleMutationEventHook(Node mergeNode, int changeFlag,
                                         final ChangeRecord changeRecord,
                                         final MutationEvent mEvent)
  {
        final DomChange change = changeRecord.getChange();
        final Node changedNode = changeRecord.getAssociatedNode();
    getModel().handleUncommittedMutationEventHook
        (change, mEvent, modifiesUndoStack());
    synchronized (this)
    {
      // Synchronized so the target and flags update as a pair; a null old target yields mergeNode
      // as the result.
      _changeTarget = DomUtils.lowestCommonAncestor(_changeTarget,
                                                      mergeNode);
      _changeFlags |= changeFlag;
    }
    
    _mutationChanges.add(changeRecord);
    
    if (_details != NodeChangeDetails.NO_DETAILS_AVAILABLE)
    {
      // record the change in the node change details
      NCDImpl details = (NCDImpl)_details;
      // Details other than NO_DETAILS_AVAILABLE are always NCDImpl here, since they start as
      // NCDImpl and only addDetails or the sentinel replace them.
      details.__processChange(changeRecord);
    }
    
    change.process(new DomChangeHandler()
    {
      public void handleNodeInsertedChange(NodeInsertedChange change)
      {
        // Drop the listeners whose removed node is back in the document
        // hierarchy, in this and all ancestor child transactions
        ChildDomModelTransaction txn = ChildDomModelTransaction.this;
        // The walk goes up through child ancestors only and stops at the first parent that is not
        // a child transaction.
        while (txn != null)
        {
          Iterator<RemovedSubtreeListener> itor = txn._removedSubtreeListeners.iterator();
          while (itor.hasNext())
          {
            RemovedSubtreeListener rsl = itor.next();
            if (rsl.isRemovedNodeInHierarchyNow())
            {
              itor.remove();
              rsl.dispose();
            }
          }
          if (txn._parent instanceof ChildDomModelTransaction)
            txn = (ChildDomModelTransaction)txn._parent;
          else
            txn = null;
        }
      }
      public void handleNodeRemovedChange(NodeRemovedChange change)
      {
        // The stack trace is captured at removal time, so later reports can show where the node
        // was deleted.
        _removedSubtreeListeners.add(new RemovedSubtreeListener(changedNode,
                                            getModel().getLogger(),
                                            new Exception("deletion trace")));
      }
      public void handleNodeValueChange(NodeValueChange change) {}
      public void handleAttrAddedChange(AttrAddedChange change) {}
      public void handleAttrRemovedChange(AttrRemovedChange change) {}
      public void handleAttrValueChange(AttrValueChange change) {}
    });

  }
  

  public DomModelTransaction rollback()
  {
    DomModelTransaction parent;
    // Clearing the parent first means a repeated rollback throws IllegalStateException before any
    // state is touched.
    synchronized (this)
    {
      parent = _parent;
      _parent = null;      // so we won't accidentally call the parent after rollback
      
      if (parent == null)
        throw new IllegalStateException("No transaction started");
      
      // this transaction is doomed: dispose this now, or we get double-disposed
      // when the model is rolled back
      __disposeAllRemovedSubtreeListeners();
      
      // tell the parent that this child has been rolled back
      parent.rollbackChild();
      
      DomModelImpl model = getModel();
      // Document listeners are detached while changes are reverted, so the undo mutations are not
      // recorded again as new changes.
      model.__removeDocListeners();
      rollbackChanges(_mutationChanges);
      model.__addDocListeners();
    }
    return parent;
  }

    void __disposeAllRemovedSubtreeListeners()
    {
        for (RemovedSubtreeListener rsl: _removedSubtreeListeners)
            rsl.dispose();
    }
    
  private NodeChangeDetails _details = new NCDImpl();
  
  // mutation change records for this transaction: a list of ChangeRecord,
  // possibly containing nested lists from committed children.
  // List<{List,ChangeRecord}>
  private final List _mutationChanges = new LinkedList();
  private final List<RemovedSubtreeListener> _removedSubtreeListeners =
        new LinkedList<>();
  
  private DomModelTransaction _parent;
  private String _description;
  private Node _changeTarget;
  private int    _changeFlags; 
}
