package oracle.bali.xml.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.dom.NodeChangeDetails;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.annotation.AnnotationModelEvent;
import oracle.bali.xml.model.message.XmlModelMessageIssueList;
import oracle.bali.xml.share.PropertyChange;
import oracle.bali.xml.util.CollectionUtils;

import org.w3c.dom.Node;

/**
 * Notification of one or more model changes in terms of their scope.
 * Though each person viewing or editing some part of a model
 * may be interested in different types of changes, they really
 * only want to know whether their view of the model may need to
 * be updated.  For instance, since a property inspector is not
 * displaying the DOM tree itself, it can work perfectly fine
 * without knowing so much detail about a change as, say, a document
 * outline viewer (which displays a DOM tree and whose view may even be
 * affected by changes anywhere within the tree as represented by
 * <code>changeRoot</code>).
 */

public final class XmlModelEvent extends EventObject
  implements Cloneable
{

  //  Client code should prefer the query methods over these constants
  //  for readability and debugging ease.
  //  Summary of constants:
  //   Mask                Property changes              Query Method
  //   NODES_ADDED_FLAG    getChangeRoot().nodes added   -
  //   NODES_REMOVED_FLAG  getChangeRoot().nodes removed -
  //   NODES_MOVED_FLAG    getChangeRoot().nodes moved   -
  //   ATTRIBUTES_CHANGED_FLAG getChangeRoot().attrs changed isDomAttributeChanged()
  //   CHARACTERS_CHANGED_FLAG getChangeRoot().chars changed -
  //   PROPERTIES_CHANGED_FLAG property changes present  isPropertyChanged()
  //   SELECTIONS_ADDED_FLAG   selections added           isSelectionChanged()
  //   SELECTIONS_REMOVED_FLAG selections removed         isSelectionChanged()
  //   DOM_STRUCTURE_FLAGS     Any of the nodes added-removed-moved isDomStructureChanged()
  //   DOM_TREE_FLAGS          Any of the structure, attribute or character flags isDomTreeChanged()
  //   SELECTION_FLAGS         Any of the selections_changed flags isSelectionChanged()

  public static final int NODES_ADDED_FLAG = 1;

  public static final int NODES_REMOVED_FLAG = 1 << 1;

  public static final int NODES_MOVED_FLAG = 1 << 2;

  public static final int ATTRIBUTES_CHANGED_FLAG = 1 << 3;

  public static final int CHARACTERS_CHANGED_FLAG = 1 << 4;

  public static final int PROPERTIES_CHANGED_FLAG = 1 << 5;

  public static final int SELECTIONS_ADDED_FLAG = 1 << 6;

  public static final int SELECTIONS_REMOVED_FLAG = 1 << 7;

  public static final int DOM_STRUCTURE_FLAGS = NODES_ADDED_FLAG | NODES_REMOVED_FLAG | NODES_MOVED_FLAG;

  public static final int DOM_TREE_FLAGS = DOM_STRUCTURE_FLAGS | ATTRIBUTES_CHANGED_FLAG | CHARACTERS_CHANGED_FLAG;

  public static final int SELECTION_FLAGS = SELECTIONS_ADDED_FLAG | SELECTIONS_REMOVED_FLAG;

  private static final String  _IN_UNDO                  = "InUndo";
  private static final String  _IN_REDO                  = "InRedo";
  public static final String   _IN_EDITCUT               = "InEditCut";
  public static final String   _IN_EDITPASTE             = "InEditPaste";

  /**
   * Constructor that initializes all insignificant fields to appropriate values.
   * @param cause the object which caused the model changes, which will be returned by
   * EventObject.getSource() when the listener is notified
   */
  public XmlModelEvent(
    AbstractModel cause)
  {
    // All optional parts are null or zero, which the setters below turn into empty sets and an
    // empty map with no change flags.
    this(cause,
         null, 0, null,
         null, null,
         null, null);
  }

  /**
   * Constructor.
   * @param cause the object which caused the model changes, which will be returned by
   * EventObject.getSource() when the listener is notified
   * @param aChangeRoot the lowest common ancestor of all nodes which have had changes
   * made
   * @param domChangeFlags a bitfield of flags as defined above, whith one (or more) flags
   * set indicating the type(s) of DOM changes that have occurred
   * @param propertyChanges a Map of PropertyChange objects encapsulating all property
   * value changes that have occurred
   * @param newSelections the set of nodes which came to be selected as a result of this
   * model event
   * @param oldSelections the set of nodes which ceased to be selected as a result of this
   * model event
   * @param domChanges the DOM changes made by the base model
   * @param nodeDetails the details of the node changes, if any
   */
  public XmlModelEvent(
    AbstractModel             cause,
    Node                      aChangeRoot,
    int                       domChangeFlags,
    Map<String, PropertyChange> propertyChanges,
    Set<Node>                 newSelections,
    Set<Node>                 oldSelections,
    List<DomChange> domChanges,
    NodeChangeDetails    nodeDetails)
  {
    // EventObject itself rejects a null source, so the explicit check below only documents the
    // rule.
    super(cause);

    if (cause == null)
      throw new IllegalArgumentException("model required");

    _model = cause;
    _details = nodeDetails;

    // Must run before the selection setters, which only OR in or clear their own bits on top of
    // the DOM bits set here.
    setChangeRoot(aChangeRoot, domChangeFlags);

    _setPropertyChanges(propertyChanges);
    setSelectionsAdded(newSelections);
    setSelectionsRemoved(oldSelections);
    // Runs last; a null or empty list leaves the shared empty list in place.
    addDomChanges(domChanges);
  }

  /**
   * Fetches the model which is being changed and which caused this event.
   * @return the model
   */
  public AbstractModel getModel()
  {
    return _model;
  }

  /**
   * Allows tracking of all events that pertain to a document as a whole.  If an
   * event closely follows another, perhaps the only real modification made was
   * at a low level within the tree.  In this case, it helps to track the
   * "least common ancestor" of every element being modified in a high level tree.
   * Some Definitions:
   *
   * _changeRoot: The Node which bounds the LCA of all changes in a model
   * _changeFlags: A bitfield of flags describing what types of DOM change has occurred
   *               (see above for the possible values)
   * _propertyChanges: Encapsulates all residual "property" modified from property changes
   * _selectionsAdded: The set of nodes which became selected as a result of this change
   * _selectionsRemoved: The set of nodes which were previously selected but which are
   *                     not now as a result of this change
   */

  /**
   * Sets the lowest common ancestor (LCA) of all changed nodes contained within
   * the model in which this change has occurred after the current change is
   * factored in, as well as a combination of the change flags.
   * @param aChangeRoot the given node, for example, the one returned by
   * newChild.getParentNode()
   * @param domChangeFlags a set of flags indicating precisely which type of DOM change has
   * occurred
   */
  public void setChangeRoot(Node aChangeRoot, int domChangeFlags)
  {
    _checkImmutable();

    // Only DOM tree bits are kept; selection and property bits passed in are dropped here because
    // their own setters and _updatePropertyChangeFlags own them.
    domChangeFlags &= DOM_TREE_FLAGS;

    if (aChangeRoot != null)
    {
      // A non-null root with no DOM flag set is rejected, so every recorded root names at least
      // one kind of DOM change.
      if (domChangeFlags == 0)
        throw new IllegalArgumentException("Flags must be specified when updating root");
      _changeFlags |= domChangeFlags;
    }
    else
    {
      // We are unsetting the root too, so remove any changes from the flags
      // that might refer to no longer extant Node
      _changeFlags |= domChangeFlags;
      // Added and moved flags point at nodes under the root, so they are cleared when the root is
      // null; removed, attribute and character flags survive.
      _changeFlags &= ~(NODES_ADDED_FLAG | NODES_MOVED_FLAG);
    }
    // The root is replaced, not merged; addModelEvent is where roots are combined through the
    // lowest common ancestor.
    _changeRoot = aChangeRoot;
  }

  /**
   * Fetches the lowest common ancestor (LCA) of all the nodes which have changed as a result
   * of the change which spawned this event notification.
   * @return the LCA
   */
  public Node getChangeRoot()
  {
    return _changeRoot;
  }

  //TODO:provide a more specific query for NODES_MOVED_FLAG
  /**
   * Fetch the bitfield of 'change flags" describing what types of changes were made.
   * @return the bitfield specifying what change(s) occurred
   */
  public int getChangeFlags()
  {
    return _changeFlags;
  }

  /**
   * Check whether any changes were made that match this kind of change.
   * @param mask A bitfield as defined above, whose values reflect changes made
   * @return a boolean value indicating that a match occured
   */
  public final boolean matchesFlags(int mask)
  {
    return ((getChangeFlags() & mask) != 0);
  }

  /**
   * Indicates whether a change occurred in response to an undo or redo operation.
   * @return if this is the case
   */
  public final boolean isInUndoOrRedo()
  {
    return (isInUndo() || isInRedo());
  }

  /**
   * Indicates whether a change occurred in response to an undo operation.
   * @return if this is the case
   */
  public final boolean isInUndo()
  {
    boolean result = false;

    if (containsPropertyChange(_IN_UNDO))
    {
      PropertyChange pc = getPropertyChange(_IN_UNDO);
      // Only the new value counts; a recorded change to false reads as not in undo.
      result = pc.getNewBooleanValue();
    }

    return result;
  }

  /**
   * Assert that the model change that spawned this event notification
   * occurred while an undo operation was in progress.
   * @param value the new value to set
   */
  public final void setInUndo(boolean value)
  {
    // The old value is always null; only the new value is read back by isInUndo.
    PropertyChange isUndoPropertyChange =
        new PropertyChange(_IN_UNDO, null, Boolean.valueOf(value));

    // Merging a single-entry map replaces any earlier value for the same key.
    addPropertyChanges(Collections.singletonMap(_IN_UNDO, isUndoPropertyChange));
  }

  /**
   * Indicates whether a change occurred in response to an redo operation.
   * @return if this is the case
   */
  public final boolean isInRedo()
  {
    boolean result = false;

    if (containsPropertyChange(_IN_REDO))
    {
      PropertyChange pc = getPropertyChange(_IN_REDO);
      result = pc.getNewBooleanValue();
    }

    return result;
  }

  /**
   * Assert that the model change that spawned this event notification
   * occurred while an redo operation was in progress.
   * @param value the new value to set
   */
  public final void setInRedo(boolean value)
  {
    PropertyChange isRedoPropertyChange =
        new PropertyChange(_IN_REDO, null, Boolean.valueOf(value));

    addPropertyChanges(Collections.singletonMap(_IN_REDO, isRedoPropertyChange));
  }

  /**
   * Indicates whether a change occurred in response to an editcut operation.
   * @return if this is the case
   */
  public final boolean isInEditCut()
  {
    boolean result = false;

    if (containsPropertyChange(_IN_EDITCUT))
    {
      PropertyChange pc = getPropertyChange(_IN_EDITCUT);
      result = pc.getNewBooleanValue();
    }

    return result;
  }

  /**
   * Assert that the model change that spawned this event notification
   * occurred while an editcut operation was in progress.
   * @param value the new value to set
   */
  public final void setInEditCut(boolean value)
  {
    PropertyChange isInEditCutPropertyChange =
        new PropertyChange(_IN_EDITCUT, null, Boolean.valueOf(value));

    addPropertyChanges(Collections.singletonMap(_IN_EDITCUT, isInEditCutPropertyChange));
  }  

  /**
   * Indicates whether a change occurred in response to an editpaste operation.
   * @return if this is the case
   */
  public final boolean isInEditPaste()
  {
    boolean result = false;
    
    if (containsPropertyChange(_IN_EDITPASTE))
    {
      PropertyChange pc = getPropertyChange(_IN_EDITPASTE);
      result = pc.getNewBooleanValue();
    }
    
    return result;
  }

  /**
   * Assert that the model change that spawned this event notification
   * occurred while an editpaste operation was in progress.
   * @param value the new value to set
   */
  public final void setInEditPaste(boolean value)
  {
    PropertyChange isInEditPastePropertyChange =
        new PropertyChange(_IN_EDITPASTE, null, Boolean.valueOf(value));

    addPropertyChanges(Collections.singletonMap(_IN_EDITPASTE, isInEditPastePropertyChange));
  }

  /**
   * Indicates whether simple selections were added or removed; range selection
   * changes are not included.
   */
  public final boolean isSelectionChanged()
  {
    return matchesFlags(SELECTION_FLAGS);
  }

  /**
   * Indicates whether simple selections or the range selection changed.
   */
  public final boolean isSelectionOrRangeSelectionChanged()
  {
    if (isSelectionChanged() ||
        (getRangeSelectionPropertyChange() != null))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isDomAttributeChanged()
  {
    return matchesFlags(ATTRIBUTES_CHANGED_FLAG);
  }

  /**
   * Indicates whether nodes were added, removed or moved; character changes
   * are not included.
   */
  public final boolean isDomStructureChanged()
  {
    return matchesFlags(DOM_STRUCTURE_FLAGS);
  }

  /**
   * Indicates whether the DOM structure, attributes or characters changed;
   * property changes are not included.
   */
  public final boolean isDomTreeChanged()
  {
    return matchesFlags(DOM_TREE_FLAGS);
  }
  
  public final boolean isPropertyChanged()
  {
    return matchesFlags(PROPERTIES_CHANGED_FLAG);
  }

  /**
   * Allow addition of PropertyChange objects gathered through a
   * transaction which spawns this event notification.
   * @param moreChanges a map of property change records associated with this
   * event notification
   */
  public void addPropertyChanges(Map<String, PropertyChange> moreChanges)
  {
    // The current map is passed as the merge target only when it is a HashMap; an empty or
    // unmodifiable map cannot take entries in place.
    Map<String, PropertyChange> mergedMap =
      PropertyChange.mergePropertyChangeMaps(
                                          _propertyChanges,
                                          moreChanges,
                                          _propertyChanges instanceof HashMap ? _propertyChanges : null);
    // Going through _setPropertyChanges rechecks immutability and keeps PROPERTIES_CHANGED_FLAG in
    // step with whether the merged map is empty.
    _setPropertyChanges(mergedMap);
  }

  /**
   * If a property is added to an event with a prior change and then that change is
   * undone (same property on same node changed to first change's old value), then
   * this change must be removed from the event.
   * @param propertyName the name of the property which was removed
   */
  public void removePropertyChange(String propertyName)
  {
    if (propertyName == null)
    {
      // A null name is ignored quietly rather than treated as an error.
      return; // punt!
    }
    
    _checkImmutable();
        
    // The flags are not recomputed here; PROPERTIES_CHANGED_FLAG may stay set after the last entry
    // goes until _updateChangeFlags runs.
    if (_propertyChanges.containsKey(propertyName))
    {
      // An unmodifiable map is copied into a HashMap first so the remove can succeed.
      if (CollectionUtils.isUnmodifiableMap(_propertyChanges, 2))
        _propertyChanges = new HashMap<String, PropertyChange>(_propertyChanges);
      
      try
      {
        _propertyChanges.remove(propertyName);  
      }
      catch (UnsupportedOperationException e)
      {
        //Loose the unmodifiable map, force a recopy.
        _propertyChanges = new HashMap<String, PropertyChange>(_propertyChanges); 
        _propertyChanges.remove(propertyName);
      }      
    }
  }

  /**
   * Fetches the primarily non-DOM tree property change information gathered while
   * the transaction which caused this event notification was in progress.
   * @return the map thereof
   */
  public Map getPropertyChanges()
  {
    return _propertyChanges;
  }

  /**
   * Fetch a particular property change by name.
   * @param propertyName the name of the change to fetch
   * @return the change, if found
   */
  public final PropertyChange getPropertyChange(String propertyName)
  {
    return (PropertyChange)getPropertyChanges().get(propertyName);
  }

  /**
   * Indicates whether a property change with the given name is present.
   */
  public final boolean containsPropertyChange(String propertyName)
  {
    return getPropertyChanges().containsKey(propertyName);
  }

  /**
   * Fetches the property change recorded when the underlying DOM document changed.
   * @return the change, or null if none
   */
  public final PropertyChange getDomDocumentPropertyChange()
  {
    return getPropertyChange("documentChanged");
  }

  /**
   * Indicates whether the underlying DOM document has been changed.
   * @return true if a document change was recorded
   */
  public final boolean isDomDocumentChanged()
  {
    return (getDomDocumentPropertyChange() != null);
  }

  public final PropertyChange getDropLocationPropertyChange()
  {
    return getPropertyChange("dropLocation");
  }

  public final PropertyChange getCursorLocationPropertyChange()
  {
    return getPropertyChange("cursorLocation");
  }
  
  public final PropertyChange getRangeSelectionPropertyChange()
  {
    return getPropertyChange("rangeSelection");
  }

  /**
   * Fetches the change of the document change count.
   * @return the change, or null if none
   */
  public final PropertyChange getDocChangeCountPropertyChange()
  {
    return getPropertyChange("docChangeCount");
  }  
  
  /**
   * Fetches the change of the read-only state.
   * @return the change, or null if none
   */
  public final PropertyChange getReadOnlyPropertyChange()
  {
    return getPropertyChange("readOnly");
  }
  
  /**
   * Allows the view to be notified only when model validity changes between
   * invalid and valid.  There is no need to track other validation messages
   * from the model listener.
   */
  public final PropertyChange getDomDocumentValidPropertyChange()
    {
      PropertyChange result = null;
      
      // Extract message count delta from the validationIssues message --
      // we are only interested in the valid/not valid delta when
      // copmuting the event notification
      
      PropertyChange validIssues = getValidationIssuesPropertyChange();
      
      if (validIssues != null)
      {
        XmlModelMessageIssueList oldIssueList =
          (XmlModelMessageIssueList)validIssues.getOldValue();
        XmlModelMessageIssueList newIssueList =
          (XmlModelMessageIssueList)validIssues.getNewValue();
                
        // Both issue lists are assumed non-null whenever a validationIssues change exists.
        boolean wasValid = (oldIssueList.getErrorCount() == 0);
        boolean isValid = (newIssueList.getErrorCount() == 0);
        
        // Only a valid to invalid flip or the reverse gives a result; going from 3 errors to 5
        // returns null.
        if (wasValid != isValid)
        {
          result =
            new PropertyChange("documentValid",
                                Boolean.valueOf(wasValid),
                                Boolean.valueOf(isValid));
        }
      }
      
      return result;
    }
  
    /**
     * Allows the view to be notified when the validation issues
     * change.
     */
    public final PropertyChange getValidationIssuesPropertyChange()
    {
      return getPropertyChange("validationIssues");
    }
  
    /**
     * Allows the view to be notified when model validation messages
     * transitions.
     */    
    public final PropertyChange getIssueListPropertyChange()
    {
      return getPropertyChange("XmlModelIssueList");
    }
    
    /**
     * Allows the view to be notified when the URL map is updated.
     */    
    public final PropertyChange getCachedUrlMapPropertyChange()
    {
      return getPropertyChange("XmlModelURLMap");
    }   

  /**
   * Indicates whether the annotating model associated with this model has been changed.
   */
  public final boolean isAnnotationModelChanged()
  {
    return (getAnnotationModelChangeDetails() != null);
  }

  public final AnnotationModelEvent getAnnotationModelChangeDetails()
  {
    AnnotationModelEvent annChangeDetails = null;

    PropertyChange pc = getPropertyChange("annotationModelChanged");
    if (pc != null)
    {
      annChangeDetails = (AnnotationModelEvent)pc.getNewValue();
    }

    return annChangeDetails;
  }

  /**
   * Fetches the details of the node changes, if any.
   */
  public final NodeChangeDetails getNodeChangeDetails()
  {
    return _details;
  }
  
  /*
   * NB - when events are combined (addModelEvent), the addNodeChangeDetails
   * method must also be checked to ensure NodeChangeDetail compatibility --
   * should a detail be added to a single node or not?
   */
  public final void addNodeChangeDetails(NodeChangeDetails more)
  {
    // NO_DETAILS_AVAILABLE wins for good: once set, later details are ignored, and adding it
    // throws away any details gathered so far.
    if (_details != NodeChangeDetails.NO_DETAILS_AVAILABLE) // won't be adding more details to an event that says don't add more details.
    {
      if (more == NodeChangeDetails.NO_DETAILS_AVAILABLE)
      {
        _details = NodeChangeDetails.NO_DETAILS_AVAILABLE; // again, don't let any more details come in           
      }
      else   
      {
        // The first details object is kept as given; only later ones go through addDetails.
        if (_details == null) // first of what is more than one pieces of details
        {
          _details = more;
        }
        else
        {
          // addDetails may return a new object, so its result is stored back.
          _details =_details.addDetails(more);
        }
      }
    }
  }

  public List getBaseModelDomChanges()
  {
    return _domChanges;
  }

  public void addDomChanges(List<DomChange> moreChanges)
  {
    if (moreChanges != null && !moreChanges.isEmpty())
    {
      // The shared empty list and the unmodifiable list made for delivery cannot take addAll, so
      // their contents go into a new ArrayList sized for both.
      boolean needNewList = CollectionUtils.isUnmodifiableList(_domChanges, 0);
      
      if (needNewList)
      {
        List<DomChange> oldSaved = _domChanges; 
        _domChanges = new ArrayList<DomChange>(oldSaved.size() +
                                                moreChanges.size());
        _domChanges.addAll(oldSaved);
      }
      
      // A list that is already mutable is extended in place, and the caller's list is never kept.
      _domChanges.addAll(moreChanges);
    }
  }

  public final boolean isSelectionCleared()
  {
    boolean result = false;

    PropertyChange selectionCleared = getPropertyChange("selectionCleared");
    
    if (selectionCleared != null)
    {
      result = selectionCleared.getNewBooleanValue();
    }

    return result;
  }

  /**
   * Allow setting of the set of nodes newly selected in response to a model
   * change.  The set of things that have become selected may not be a subset of
   * the set of things that have changed, so a selection may lie outside
   * the lowest common ancestor of the changes that have occurred.
   * @param selectionAdded the new selection
   */
  public void setSelectionsAdded(Set<Node> selectionAdded)
  {
    _checkImmutable();

    if ((selectionAdded != null) &&
      (selectionAdded.size() > 0))
    {
      // The caller's set is kept by reference, not copied; addModelEvent copies it only when it is
      // unmodifiable.
      _selectionsAdded = selectionAdded;
      _changeFlags |= SELECTIONS_ADDED_FLAG;
    }
    else
    {
      // Null and empty are treated the same: an empty set is stored and the flag is cleared.
      _selectionsAdded = Collections.emptySet();
      _changeFlags &= ~SELECTIONS_ADDED_FLAG;
    }
  }

  /**
   * Refer to <code>setSelectionsAdded</code>, above.
   * @return the newly-selected nodes
   * @see #setSelectionsAdded(Set)
   */
  public Set<Node> getSelectionsAdded()
  {
    return _selectionsAdded;
  }

  /**
   * Set a collection of nodes which are no longer part of the set of selected nodes.
   * @param selectionsRemoved the nodes which are no longer selected
   */
  public void setSelectionsRemoved(Set<Node> selectionsRemoved)
  {
    _checkImmutable();

    if ((selectionsRemoved != null) &&
      (selectionsRemoved.size() > 0))
    {
      _selectionsRemoved = selectionsRemoved;
      _changeFlags |= SELECTIONS_REMOVED_FLAG;
    }
    else
    {
      _selectionsRemoved = Collections.emptySet();
      _changeFlags &= ~SELECTIONS_REMOVED_FLAG;
    }
  }

  /**
   * Fetch the set of nodes are no longer part of the set of selected nodes.
   * @return the set thereof
   */
  public Set<Node> getSelectionsRemoved()
  {
    return _selectionsRemoved;
  }

  /**
   * Keep adding changes to this modelEvent.  A large number of separate
   * modelEvents may be combined to form the modelEvent that will eventually
   * be delivered.
   * @param addedEvent The changes to merge into this modelEvent.
   * Does nothing if null.
   */
  public void addModelEvent(XmlModelEvent addedEvent)
  {
    
    if (addedEvent == null) return;
    
    _checkImmutable();

    // The merged root is the lowest common ancestor of both roots, so it covers the changes of
    // both events.
    _changeRoot = DomUtils.lowestCommonAncestor(_changeRoot, addedEvent._changeRoot);
    // Only DOM bits are ORed together; selection and property bits are rebuilt by
    // _updateChangeFlags below.
    _changeFlags = (_changeFlags & DOM_TREE_FLAGS) |
                   (addedEvent._changeFlags  & DOM_TREE_FLAGS);

    addPropertyChanges(addedEvent._propertyChanges);

    // Checked before any merge so the removed-selection step sees the state from before the
    // incoming additions.
    boolean hadSelectionsAdded = !_selectionsAdded.isEmpty();
    
    // Now add in selections.
    // Normally we only care about the most recent added selections, and we
    // handle this nicely by breaking ties with the removed (old) selections.
    // i.e. if we 1) add selection and then 2) remove that selection, we should
    // end up with only one removed selection.

    boolean selectionsChecked = false;
           
    if (!addedEvent._selectionsAdded.isEmpty())
    {
      // Both sets may change during the merge, so unmodifiable ones are copied to HashSets first.
      if (CollectionUtils.isUnmodifiableSet(_selectionsRemoved, 2))
        _selectionsRemoved = new HashSet<Node>(_selectionsRemoved);
    
      if (CollectionUtils.isUnmodifiableSet(_selectionsAdded, 2))
        _selectionsAdded = new HashSet<Node>(_selectionsAdded);
    
      // Incoming additions are merged against the removed set, so select then deselect of one node
      // ends with one removal.
      _selectionsAdded =
        CollectionUtils.mergeAddRemoveSets(_selectionsAdded,
                                 addedEvent._selectionsAdded,
                                 _selectionsRemoved);
        
      selectionsChecked = true;
    }

    if (!addedEvent._selectionsRemoved.isEmpty())
    {  
      // The added set is given as the tie-break set only when this event had additions before the
      // merge.
      Set<Node> selectionsAdded = hadSelectionsAdded? _selectionsAdded: null;
      
      if (!selectionsChecked)
      {
        // When the addition branch was skipped, the copies to mutable sets must be made here.
        if (CollectionUtils.isUnmodifiableSet(_selectionsRemoved, 2))
          _selectionsRemoved = new HashSet<Node>(_selectionsRemoved);
      
        if ((selectionsAdded != null) && 
            CollectionUtils.isUnmodifiableSet(selectionsAdded, 2))
          _selectionsAdded = selectionsAdded = new HashSet<Node>(selectionsAdded);
      }
          
      _selectionsRemoved =
        CollectionUtils.mergeAddRemoveSets(_selectionsRemoved,
                                 addedEvent._selectionsRemoved,
                                 selectionsAdded);
    }
    
    addDomChanges(addedEvent.getBaseModelDomChanges());
    
    addNodeChangeDetails(addedEvent.getNodeChangeDetails());

    // Selection and property bits are recomputed from the merged contents after every collection
    // is final.
    _updateChangeFlags(); 

    // Undo and redo are ORed so the merged event is marked if either part was; other flag
    // properties just follow the property merge.
    setInUndo(isInUndo() || addedEvent.isInUndo());
    setInRedo(isInRedo() || addedEvent.isInRedo());    
  }

  /**
   * A delivered event is never changed in place; callers get an unfrozen deep copy instead.
   */
  public XmlModelEvent getMutableEvent()
  {
    if (_immutable)
    {
      return (XmlModelEvent)clone();
    }
    else
    {
      return this;
    }
  }

  public void prepareForDelivery()
  {
    // A second call does nothing, so delivering the same event twice is harmless.
    if (!_immutable)
    {
      // Set first so any later setter call throws through _checkImmutable.
      _immutable = true;
      // Flags are made to match the final contents before the collections are frozen.
      _updateChangeFlags();
      _propertyChanges = CollectionUtils.createUnmodifiableMap(_propertyChanges);
      _selectionsAdded = CollectionUtils.createUnmodifiableSet(_selectionsAdded);
      _selectionsRemoved = CollectionUtils.createUnmodifiableSet(_selectionsRemoved);
      _domChanges = CollectionUtils.createUnmodifiableList(_domChanges);
    }
  }
  
  public Object clone()
  {
    XmlModelEvent newEvent = null;
    
    try
    {
      // super.clone copies field references, so each mutable collection is replaced below so the
      // copy can be changed without touching this event.
      newEvent = (XmlModelEvent)super.clone();
      // _domChanges is not copied; addDomChanges copies it on the first write when it is
      // unmodifiable.
      newEvent._propertyChanges = new HashMap<String, PropertyChange>(_propertyChanges);
      newEvent._selectionsAdded = new HashSet<Node>(_selectionsAdded);
      newEvent._selectionsRemoved = new HashSet<Node>(_selectionsRemoved);
      if (newEvent._details != null)
        newEvent._details = newEvent._details.getCopy();
      // The copy is always mutable, even when made from a delivered event.
      newEvent._immutable = false;
    }
    catch (CloneNotSupportedException e)
    {
      // cannot happen, this class implements Cloneable
    }
    return newEvent;
  }

  public String toString()
  {
    String outString = super.toString();

    if (_changeRoot != null)
      outString += "root: " + _changeRoot;

    int changeFlags = _changeFlags;
    
    if (changeFlags != 0)
    {
      outString += "Changes:[";
      
      if ((changeFlags & NODES_ADDED_FLAG) != 0)
        outString += "Nodes+,";
        
      if ((changeFlags & NODES_REMOVED_FLAG) != 0)
        outString += "Nodes-,";

      if ((changeFlags & NODES_MOVED_FLAG) != 0)
        outString += "Nodes Moved,";

      if ((changeFlags & ATTRIBUTES_CHANGED_FLAG) != 0)
        outString += "Attr+-,";
        
      if ((changeFlags & CHARACTERS_CHANGED_FLAG) != 0)
        outString += "Chars+-,";

      if ((changeFlags & SELECTIONS_ADDED_FLAG) != 0)
        outString += "Sel+,";

      if ((changeFlags & SELECTIONS_REMOVED_FLAG) != 0)
        outString += "Sel-,";

      if ((changeFlags & PROPERTIES_CHANGED_FLAG) != 0)
        outString += "Prop changed,";
      
      outString += "]";      
    }
    
    if (isInUndoOrRedo())
    {
      outString += " (UNDO/REDO)";      
    }
    
    if (!_selectionsAdded.isEmpty())
    {
      outString += "\nselections added: " + _selectionsAdded;
    }
    
    if (!_selectionsRemoved.isEmpty())
    {
      outString += "\nselections removed: " + _selectionsRemoved;
    }

    if (!_propertyChanges.isEmpty())
    {
      outString += "\nproperty changes: " + _propertyChanges.values();
    }

    if (!_domChanges.isEmpty())
    {
      outString += "\nDOM changes: " + _domChanges;
    }

    if (_details != null)
    {
      outString += "\nNodeChangeDetails: " + _details;
    }

    return outString;
  }

  private void _setPropertyChanges(Map<String, PropertyChange> propertyChanges)
  {
    _checkImmutable();

    if ((propertyChanges != null) &&
      (propertyChanges.size() > 0))
    {
      _propertyChanges = propertyChanges;
    }
    else
    {
      _propertyChanges = Collections.emptyMap();
    }
    _updatePropertyChangeFlags();
  }

  private void _checkImmutable()
  {
    if (_immutable)
    {
      throw new IllegalStateException("No mutating event once delivered");
    }
  }

  /**
   * Unlike setChangeRoot, this only clears bits; it never adds DOM bits back.
   */
  private void _updateChangeFlags()
  {
    int changeFlags = _changeFlags;
    
    if (_changeRoot == null)
    {
      // Make sure we turn off these change flags if there is no root.
      changeFlags &= ~(NODES_ADDED_FLAG | NODES_MOVED_FLAG);
    }

    if (_selectionsAdded.size() > 0)
    {
      changeFlags |= SELECTIONS_ADDED_FLAG;
    }
    else
    {
      changeFlags &= ~SELECTIONS_ADDED_FLAG;
    }

    if (_selectionsRemoved.size() > 0)
    {
      changeFlags |= SELECTIONS_REMOVED_FLAG;
    }
    else
    {
      changeFlags &= ~SELECTIONS_REMOVED_FLAG;
    }

    _changeFlags = changeFlags;
    
    _updatePropertyChangeFlags();
  }
  
  private void _updatePropertyChangeFlags()
  {
    // The null check covers calls made before the constructor has set a map.
    if ((_propertyChanges == null) || _propertyChanges.isEmpty())
    {
      _changeFlags &= ~PROPERTIES_CHANGED_FLAG; 
    }
    else
    {
      _changeFlags |= PROPERTIES_CHANGED_FLAG;
    }    
  }

  // The model that caused this event.
  private final AbstractModel _model;

  // The Node that globally contains all modification information
  // for this event.  Basically this is the LCA of all the changed nodes.
  private Node               _changeRoot;

  private int _changeFlags;

  /**
   * Starts as the shared empty list, which addDomChanges swaps for an ArrayList on its first
   * non-empty add.
   */
  private List<DomChange> _domChanges = Collections.emptyList();

  // Miscellaneous non-DOM change property changes
  private Map<String, PropertyChange> _propertyChanges;

  // The set of nodes which started as unselected and are now selected
  private Set<Node> _selectionsAdded;

  // The set of nodes which started as selected and are now unselected
  private Set<Node> _selectionsRemoved;
  
  /**
   * Becomes true only in prepareForDelivery; after that every mutator goes through _checkImmutable
   * and throws.
   */
  private boolean _immutable;

  private NodeChangeDetails _details;
}
