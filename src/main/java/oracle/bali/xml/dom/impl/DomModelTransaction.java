package oracle.bali.xml.dom.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.DomCommitException;
import oracle.bali.xml.dom.DomModelEvent;
import oracle.bali.xml.dom.DomModelListener;
import oracle.bali.xml.dom.NodeChangeDetails;
import oracle.bali.xml.dom.changes.AttrAddedChange;
import oracle.bali.xml.dom.changes.AttrRemovedChange;
import oracle.bali.xml.dom.changes.AttrValueChange;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.NodeInsertedChange;
import oracle.bali.xml.dom.changes.NodeRemovedChange;
import oracle.bali.xml.dom.changes.NodeValueChange;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.share.PropertyChange;
import oracle.bali.xml.share.SafeListenerManager;
import oracle.javatools.logging.LogUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.MutationEvent;

/**
 * Represents the state of a DomModel transaction, which can be precommitted,
 * committed or rolled back.
 */
public abstract class DomModelTransaction
{
  /**
   * @param model the owning model
   */
  DomModelTransaction(DomModelImpl model)
  {
    _model = model;
  }

  /**
   * Returns the model associated with the transaction
   * @return the associated model
   */
  public final DomModelImpl getModel()
  {
    return _model;
  }

  /**
   * Returns the Document associated with the changes.
   * @return the document object.
   */
  public final Document getDocument()
  {
    return getModel().getDocument();
  }


  //
  // Nested transaction support
  //

  /**
   * Starts a new nested transaction based on "this" transaction.
   * 
   * @param description description of the nested transaction
   * @return The new nested DomModelTransaction
   * @throws IllegalStateException if the current transaction already has a
   * nested transaction
   */
  public ChildDomModelTransaction startNestedTransaction(String description)
  {
    ChildDomModelTransaction child = new ChildDomModelTransaction
    (_model, this, description);
    setNestedTransaction(child);
    return child;
  }

  /**
   * Sets the child transaction of this transaction.
   * @throws IllegalStateException if a child transaction is already set
   */
  protected void setNestedTransaction(ChildDomModelTransaction child)
  {
    if (_child != null)
      throw new IllegalStateException("Transaction already open");
    _child = child;
  }

  /**
   * Precommits all of the changes in the child transaction against the 
   * parent document model.  If an exception occurs during precommit, the
   * exception is returned.
   *
   * @return a DomCommitException if one occurred, else null
   * @exception IllegalStateException if this transaction (parent) doesn't have
   * a child transaction
   */
  protected DomCommitException precommitChild(int changeIncrement)
  {
    DomCommitException result = null;
    ChildDomModelTransaction child = null;
    // The child is read and checked under the transaction lock so a concurrent commit or rollback
    // cannot clear it between the null check and the precommit.
    synchronized (this)
    {
      child = _child;
      if (child == null)
        throw new IllegalStateException("Parent has no child transaction to precommit");

      try
      { 
        result = precommitDomChanges(child, changeIncrement);
      }
      catch (ThreadDeath td)
      {
        // ThreadDeath is rethrown before the generic catch so thread termination is never logged
        // as an unexpected failure.
        throw td;
      }
      catch (RuntimeException e)
      {
        getModel().getLogger().log(Level.WARNING, "Unexpected Exception!", e);
        throw e;
      }
    }
    return result;
  } 

  /**
   * Commits all of the changes in the child transaction against the 
   * parent document model, clears the child transaction and fires
   * a change event.
   *
   * @exception IllegalStateException if this transaction (parent) doesn't have
   * a child transaction
   */
  protected void commitChild(int changeIncrement)
  {
    ChildDomModelTransaction child;
    Node changeTarget;
    int changeFlags;
    synchronized (this)
    {
      child = _child;
      if (child == null)
        throw new IllegalStateException("Parent has no child transaction to commit");

      try
      {
        // The child is cleared before the change target is updated, and it is restored in the
        // catch block, so a failed update leaves the transaction in its earlier state with the
        // child still attached.
        _child = null;
        updateChangeTarget(child, changeIncrement);
        // These read the change target and flags through the child field, which was just set to
        // null. They only succeed if a subclass overrides them or updateChangeTarget sets a new
        // child.
        changeTarget = getChangeTarget();
        changeFlags = getChangeFlags();
      }
      catch (ThreadDeath td)
      {
        throw td;
      }
      catch (RuntimeException e)
      {
        // Undo the work above
        _child = child;
        getModel().getLogger().log(Level.WARNING, "Unexpected Exception!", e);
        throw e;
      }
    }

    // The event is fired outside the synchronized block, so listeners never run while holding this
    // transaction's lock.
    fireSubtreeChanged(changeTarget, changeFlags,
                       _createDomChangeList(child.getMutationChanges()), null,
                       child.getNodeChangeDetails());
  }

  /**
   * Rolls the child transaction back by clearing it.
   *
   * @exception IllegalStateException if this transaction (parent) doesn't have
   * a child transaction
   */
  protected void rollbackChild()
  {
    // This check and the clear are not synchronized, unlike precommitChild and commitChild.
    if (_child == null)
      throw new IllegalStateException("Parent has no child transaction to rollback");
    _child = null;
  }

  /**
   * Returns the common subtree of the changes in the child transaction.
   */
  protected Node getChangeTarget()
  {
    return _child.getChangeTarget();
  }

  /**
   * Returns an integer containing the common change flags of the 
   * child transaction.
   */
  protected int getChangeFlags() 
  {
    return _child.getChangeFlags();
  }

  /** 
   * Subclasses should override this method if they need to perform 
   * custom validation on the DomChanges within the child transaction.
   * Validation exceptions should be returned not thrown.
   *
   * @param child The child transaction that is being precommitted.
   * @param changeIncrement the increment that should be sent on a commit event
   *        once the precommit & commit processes complete.
   *
   * @return a DomCommitException if one occurred, else null
   */
  protected DomCommitException precommitDomChanges(ChildDomModelTransaction child,
                                                   int changeIncrement)
  {
    return null;
  }

  /**
   * Hook called while committing a child transaction.
   *
   * @param child The child transaction that is being committed.
   * @param changeIncrement the increment that should be sent on a commit event
   *        once the precommit & commit processes complete.
   */
  protected void updateChangeTarget(ChildDomModelTransaction child,
                                    int changeIncrement)
  {
    // do nothing
  }

  /** 
   * Precommit the transaction.
   *
   * @return the exception if one occurred, otherwise null.
   */
  public abstract DomCommitException precommit();

  /**
   * Commit these changes.
   * 
   * @return the resulting DomModelTransaction
   */
  public abstract DomModelTransaction commit();

  /**
   * Discards this transaction.
   * @return the resulting DomModelTransaction
   */
  public abstract DomModelTransaction rollback();

  /**
   * @return the parent transaction, or null if this is a top level transaction
   */
  protected abstract DomModelTransaction getParent();

  /**
   * Returns the nested child transaction, if any.
   * 
   * @return the nested change transaction
   */
  protected ChildDomModelTransaction getChild()
  {
    return _child;
  }

  /**
   * Returns the last committed change target of the child transaction,
   * or null if there is no child transaction.
   */
  public Node getCommittedChangeTarget()
  {
    if (_child != null) {
      return _child.getCommittedChangeTarget();
    } 
    return null;
  }

  /**
   * Informal description of the transaction's operation.
   * @return the description of the child transaction, or null if there is none.
   */
  public String getDescription()
  {
    if (_child != null)
    {
      return _child.getDescription();
    }
    return null;
  }

  /**
   * Adds a DomModelListener to the list of classes that will be notified when
   * this model's documents are changed or any other property
   * from the model changes.  It is very important that any classes
   * that add listeners remember to remove them when they are done
   * otherwise we may introduce memory leaks.
   * @param listener the DomModelListener to be added.
   */
  public void addDomChangeListener(DomModelListener listener)
  {
    if (_changeListeners == null)
    {
      // The listener manager is created lazily on the first add, so a transaction with no
      // listeners never allocates one.
      _changeListeners = new SafeListenerManager();
    }
    _changeListeners.addListener(listener);
  }

  /**
   * Removes a DomModelListener from the list that may or may not have
   * previously been added.
   * @param listener the DomModelListener to be removed.
   */
  public void removeDomChangeListener(DomModelListener listener)
  {
    // This does nothing if no listener was ever added or if the listeners were
    // moved away by transferListeners.
    if (_changeListeners != null)
      _changeListeners.removeListener(listener);
  }

  /**
   * @return true if the child transaction has modifications
   */
  public boolean hasModifications()
  {
    if (_child != null)
    {
      return _child.hasModifications();
    }
    return false;
  }

  /**
   * Sets the listeners of this transaction based on the previous one.
   * @param oldTrans The transaction to pull the listeners from.
   */
  protected void transferListeners(DomModelTransaction oldTrans)
  {
    synchronized (this)
    {
      // Ownership of the listener set moves to this transaction, and the old transaction is left
      // with no listeners, so it fires no further events.
      _changeListeners = oldTrans._changeListeners;
      oldTrans._changeListeners = null;
    }
  }

  /**
   * Converts a DOM mutation event into a DomChange and fires it.
   * @param event the DOM event
   * @throws IllegalStateException if a child transaction is open, if the
   *                               document gets more than one root element,
   *                               or if the event is invalid
   */
  public void handleMutationEvent(Event event)
  {
    Logger log = getLogger();
    // Raw DOM mutations are only accepted while no nested transaction is open; changes made inside
    // a child transaction must go through the child.
    if (_child != null) {
      log.severe("Child transaction open");
      throw new IllegalStateException("Child transaction open");
    }

    MutationEvent mEvent = (MutationEvent)event;
    Node targetNode = (Node)mEvent.getTarget();
    Node mergeNode = mEvent.getRelatedNode();
    String eventType = mEvent.getType();

    if (log.isLoggable(Level.FINEST))
    {
      log.finest(DomUtils.getEventDebugMsg(mEvent));
    }

    if ("DOMNodeInserted".equals(eventType)) {
      // An inserted element whose parent is the Document would be a root element, so the
      // document's children are recounted to enforce a single root.
      if (targetNode.getNodeType() == Node.ELEMENT_NODE &&
          targetNode.getParentNode() == getDocument())
      {
        // Walk the document's child list in the Document itself and figure
        // out how many elements there are. If there are >1, abort, since it
        // means we have multiple root elements associated to the document.
        int numElements = 0;
        for (Node walk = getDocument().getFirstChild();
             walk != null;
             walk = walk.getNextSibling())
        {
          if (walk.getNodeType() == Node.ELEMENT_NODE)
            numElements++;
        }

        if (numElements > 1)
        {
          throw new IllegalStateException
            ("Got element inserted event for element with document " +
             "as its parent and found there to be " + numElements + 
             " root elements!");
        }
      }
    }

    Node changedNode;
    int changeFlag;
    DomChange change;

    if ("DOMAttrModified".equals(eventType))
    {
      Attr attr = (Attr)mEvent.getRelatedNode();
      changedNode = attr;
      // For attribute events the merge node is the owner element, which is the event target, and
      // not the related node, which is the Attr itself.
      mergeNode = targetNode;
      switch (mEvent.getAttrChange())
      {
        case MutationEvent.MODIFICATION: {
          String newValue = mEvent.getNewValue();
          String oldValue = mEvent.getPrevValue();
          // No change is recorded when the value is not actually changed
          if (newValue != oldValue  && 
              (newValue == null || !newValue.equals(oldValue))) {
            change = new AttrValueChange(attr, oldValue, newValue);
          } else {
            change = null;
          }
          break;
        }
        case MutationEvent.ADDITION:
          change = new AttrAddedChange(attr);
          break;

        case MutationEvent.REMOVAL:
          change = new AttrRemovedChange(attr, mergeNode);
          break;
        default:
          throw new IllegalStateException("Invalid mutation event: " + mEvent);
      }
      // Change flags differ by event: 8 for attributes, 16 for character data, 2 for removal and 1
      // for insertion.
      changeFlag = 8;
    }
    else if ("DOMCharacterDataModified".equals(eventType)) {
      mergeNode = targetNode;
      changedNode = targetNode;
      changeFlag = 16;
      String newValue = mEvent.getNewValue();
      String oldValue = mEvent.getPrevValue();
      // A null new value is treated as empty text, and a null old value is treated the same way,
      // so the comparison below works on non-null strings. For example, null compared to an empty
      // string records no change.
      if (newValue == null) {
        newValue = "";
        LogUtils.log(log, Level.WARNING, 
                    "A CharacterData node was set to a null value. " +
                    "The DOM specification is unclear on this, but " +
                    "it makes no sense set the value of a CharacterData " +
                    "node to null. Removing the outer node or setting " + 
                    "the data to an empty string are both valid options. " +
                    " The CharacterData node will be treated as having " +
                    "empty string as a value . owning element={0}", 
                    new Object[]{changedNode.getParentNode()}, 
                    new Throwable("stack trace -- caller set value of CharacterData node to null"));
      }
      if (oldValue == null) {
        oldValue = "";
      }
      // No change is recorded when the value is not actually changed
      if (newValue != oldValue  && !newValue.equals(oldValue)) {
        change = new NodeValueChange(targetNode, oldValue, newValue);
      } else {
        // Ignore this update
        change = null; 
      }
    }
    else if ("DOMNodeRemoved".equals(eventType)) {
      changedNode = targetNode;
      change = new NodeRemovedChange(targetNode);
      changeFlag = 2;
    }
    else if ("DOMNodeInserted".equals(eventType)) {
      changedNode = targetNode;
      change = new NodeInsertedChange(targetNode);
      changeFlag = 1;
    }
    else {
      throw new IllegalStateException("Invalid mutation event: " + mEvent);
    }

    // When a change is dropped because the value did not differ, neither the hook nor the
    // listeners are called.
    if (change != null)
    {
      handleMutationEventHook(mergeNode, changeFlag,
                              new ChangeRecord(change, changedNode), mEvent);
      if (log.isLoggable(Level.FINEST))
      {
        // This is guarded by FINEST but logs at FINER, so the line only appears when FINEST is
        // enabled.
        log.finer("  " + change);
      }
      // TODO: build details object to get old data
      NodeChangeDetails details = null;
      fireSubtreeChanged(mergeNode, changeFlag, 
                         Collections.singletonList(change), null, details);
    }
  }

  protected abstract void handleMutationEventHook(Node mergeNode,
                                                  int changeFlag,
                                                  ChangeRecord changeRecord,
                                                  MutationEvent mEvent);

  /**
   * Utility used by subclasses to rollback changes, in reverse order.
   * @param changes a List of change records, possibly containing nested lists
   */
  protected void rollbackChanges(List changes)
  {
    // Changes are walked from last to first so each undo sees the state its change produced.
    // Nested lists are rolled back recursively in the same reverse order, and entries that are
    // neither a list nor a ChangeRecord are skipped.
    for (ListIterator itor = changes.listIterator(changes.size()); 
         itor.hasPrevious(); )
    {
      Object obj = itor.previous();
      if (obj instanceof List)
      {
        // recursively rollback sub list
        rollbackChanges((List)obj);
      }
      else if (obj instanceof ChangeRecord)
      {
        ChangeRecord changeRecord = (ChangeRecord)obj;
        DomChange change = changeRecord.getChange();
        Node node = changeRecord.getAssociatedNode();
        // The associated node recorded with the change lets removals restore the original node
        // instance instead of a recreated one.
        change.process(new InTransactionChangeRollbackHandler(_model, node));
      }
    }
  }

  /**
   * Fires a change event to the listeners, treating the transaction as
   * nested if the model is not in a top level transaction.
   * 
   * @param changeTarget the subtree that was changed.
   * @param changeFlags the common change flags.
   * @param domChanges A list of the DOM-level changes that occured.
   * @param propertyChanges A map of properties that have changed.
   * @param details optional details of the node changes.
   */
  protected final void fireSubtreeChanged (Node changeTarget, int changeFlags,
                                           List domChanges, Map propertyChanges,
                                           NodeChangeDetails details)
  {
    fireSubtreeChanged(changeTarget, changeFlags, domChanges, propertyChanges, details,
                       !getModel().isInTopLevelTransaction());
  }

 /**
  * Fires a change event to the listeners, merging in the model's extra
  * property changes.
  */  
  protected void fireSubtreeChanged (Node changeTarget, 
                                     int changeFlags,
                                     List domChanges, Map propertyChanges,
                                     NodeChangeDetails details,
                                     boolean isNestedTransaction)
  {
    // With no listeners, the method returns before asking the model for extra property changes, so
    // that work is skipped.
    if (_changeListeners == null || _changeListeners.isEmpty())
    {
      return;
    }
    // merge property changes that come from the model
    propertyChanges = PropertyChange.mergePropertyChangeMaps(propertyChanges,
                                                             getModel().getExtraPropertyChanges(changeTarget, changeFlags,
                                                                                                isNestedTransaction),
                                                             null);
    // model event
    DomModelEvent changeEvent = 
      createDomChangeEvent(changeTarget, changeFlags, domChanges,
                           propertyChanges, details);
    if (changeEvent == null)
    {
      return;
    }
    Logger log = getLogger();
    if (log.isLoggable(Level.FINER))
    {
      log.log(Level.FINER, "DomModel firing event: {0}", changeEvent);
    }
    for (Iterator changeListeners = _changeListeners.iterator();
             changeListeners.hasNext();)
    {
      DomModelListener listener = (DomModelListener)changeListeners.next();
      try
      {
        // Each listener is isolated. A Throwable from one is logged and the rest are still
        // notified, while ThreadDeath still propagates.
        listener.modelChanged(changeEvent);
      }
      catch (ThreadDeath td)
      {
        throw td;
      }
      catch (Throwable t)
      {
        getLogger().log(Level.WARNING, "Exception caught during DomModel event dispatch:",t);
      }
    }     
  }


  /** 
   * Utility function to create a change event from the argument properties.
   * Returns null if nothing changed.
   */
  protected final DomModelEvent createDomChangeEvent (Node changeTarget,
                                                      int changeFlags,
                                                      List domChanges,
                                                      Map propertyChanges,
                                                      NodeChangeDetails details)
  {
    // An event is built if any one of these holds: non-zero flags, a non-empty property map, or a
    // non-empty change list. domChanges must be non-null.
    if (changeFlags != 0 ||
        (propertyChanges != null && !propertyChanges.isEmpty()) ||
        !domChanges.isEmpty())
    {
      DomModelEvent changeEvent = 
        new DomModelEvent (getModel(), changeTarget, changeFlags,
                           domChanges, propertyChanges, details);
      return changeEvent;
    }
    return null;
  }

  protected final Logger getLogger()
  {
    return getModel().getLogger();
  }


     
  /**
   * Utility method used internally to recursively traverse this transaction's
   * mutation changes and build a list of DomChanges.
   */
  private List _createDomChangeList(List changeRecords)
  {
    if (changeRecords.isEmpty())
    {
      // This shared immutable empty list avoids an allocation when the child has no changes.
      return Collections.EMPTY_LIST;
    }
    List ret = new ArrayList<DomChange>(changeRecords.size());
    _addDomChangesToList(changeRecords, ret);
    return ret;   
  }

  /**
   * Nested lists are flattened depth-first in their original order. Any item that is not a list or
   * a ChangeRecord is rejected with an exception.
   */
  private void _addDomChangesToList(List changeRecords, List outDomChangeList)
  {
    for (Iterator itor = changeRecords.iterator(); itor.hasNext(); )
    {
      Object next = itor.next();
      if (next instanceof List)
      {
        _addDomChangesToList((List)next, outDomChangeList);
      }
      else if (next instanceof ChangeRecord)
      {
        ChangeRecord record = (ChangeRecord)next;
        outDomChangeList.add(record.getChange());
      }
      else
      {
        throw new IllegalStateException("Invalid item in changeRecords list! item=" + next);
      }
    }          
  }


  // The model to which the change is being added
  private final DomModelImpl _model;

  /** 
   * Listeners added by the client that should be notified if any
   * change happens in the DOM tree, reference will be null until
   * a listener is added.
   */
  private SafeListenerManager _changeListeners;

  /**
   * At most one nested transaction exists at a time; setNestedTransaction refuses a second one.
   */
  private ChildDomModelTransaction _child;
}
