package oracle.bali.xml.model.view;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.model.Selection;
import oracle.bali.xml.model.SetChangeEvent;
import oracle.bali.xml.model.SetChangeListener;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.share.PropertyChange;

import org.w3c.dom.Node;

/**
 * The selection associated with an XmlView. It listens for changes 
 * in the model's selection and reflects them in the view, and vice versa.
 */
class ViewSelection extends Selection
{
  /**
   * Constructor.
   * @param view the XmlView for which this selection encapsulates
   */
  public ViewSelection(XmlView view)
  {
    super(view);
    // One object serves as both listeners, so local edits to the selection set and to the cursor
    // or drop location are all recorded in the same pending fields that updateSelection consumes.
    SelectionChangeListener l = new SelectionChangeListener();
    addSelectionChangeListener(l);
    addPropertyChangeListener(l);
  }

  public XmlView getView()
  {
    return (XmlView)getModel();
  }

  /**
   * Updates the view's selection when notified of a change in the model's
   * selection.  Cases: 1) If propertyChanged is true, then there is a property
   * change in the model and we propagate that to the view by firing a property
   * change (Note the selection members may have changed too) 2) If
   * propertyChanged is false and selectionChanged is true, then the selection
   * itself has changed.
   * @param modelChanges the set of model changes to be transformed into a
   * selection change to the view.
   * @return the event that should be fired.
   */
  public XmlModelEvent updateSelection(XmlModelEvent modelChanges)
  {
    XmlModelEvent changes   = modelChanges;
    boolean propertyChanged = modelChanges.isPropertyChanged();
    boolean selectionChanged = modelChanges.isSelectionChanged();

    // With no pending local edit and no property or selection change in the event, the event is
    // returned unchanged and the pending fields are left untouched.
    if (_propagatingToModel || propertyChanged || selectionChanged)
    {
      XmlView view = getView();

      // If no transformation (from model to view) is necessary,
      // then we can try to save overhead later on. We will know
      // whether a transformation is necessary, if the source model
      // of these changes is different from my view. 
      boolean mustTransformFromModelToView = (modelChanges.getModel() != view);

      boolean cursorLocationChanged = false;
      boolean dropLocationChanged   = false;
      
      DomPosition newCursorLocation = null;
      DomPosition oldCursorLocation = null;
      DomPosition newDropLocation   = null;
      DomPosition oldDropLocation   = null;
      
      if (propertyChanged || _propagateCursor || _propagateDrop)
      {
        // New cursor location may be null, if it is in a part of the model that we 
        // don't support in the view, such as namespace.
      
        PropertyChange pc = modelChanges.getCursorLocationPropertyChange();
        DomPosition modelCursorLocation = (pc != null) ? (DomPosition)pc.getNewValue() : null;
      
        if (_propagateCursor)
        {
          // Get the new cursor location directly from this view.
          newCursorLocation = getCursorLocation();
          // Note, although only one cursor move event is really propagated at one time,
          // multiple move events may actually occur before anyone actually notices.
          // We must record not the old location of this event, but what was the last
          // notified location.
          oldCursorLocation = _oldCursorLocation;
        }
        else if (pc != null)
        { 
          // If the model's cursor location isn't null then transform it,
          // otherwise our cursor location is cleared.
          if (modelCursorLocation != null)
          {
            if (mustTransformFromModelToView)
            {
              newCursorLocation = view.modelToView(modelCursorLocation);
              oldCursorLocation = getCursorLocation();
            }
            else
            {
              newCursorLocation = modelCursorLocation;
              oldCursorLocation = (DomPosition)pc.getOldValue();
            }
          }
  
          // Go ahead and set our cursor location.
          setCursorLocationImpl(newCursorLocation);
        }
  
        // The change is reported only when the view location differs from the model's new
        // location; identical positions need no separate view-level property change.
        cursorLocationChanged = !_isEqual(newCursorLocation, modelCursorLocation);
      
        // Do the same thing with our drop location

        // New drop location may be null, if it is in a part of the model that we 
        // don't support in the view, such as namespace declarations.
        pc = modelChanges.getDropLocationPropertyChange();
        DomPosition modelDropLocation = (pc != null) ? (DomPosition)pc.getNewValue() : null;

        if (_propagateDrop)
        {  
          newDropLocation = getDropLocation();
          // As with the cursor, the old value is the last announced drop location rather than the
          // one in this event.
          oldDropLocation = _oldDropLocation;
        }
        else if (pc != null)
        {
          if (modelDropLocation != null)
          {
            // As in the cursor branch, the drop location is mapped through modelToView only
            // when the event did not come from this view.
            if (mustTransformFromModelToView)
            {
              newDropLocation = view.modelToView(modelDropLocation);
              oldDropLocation = getDropLocation();
            }
            else
            {
              newDropLocation = modelDropLocation;
              oldDropLocation = (DomPosition)pc.getOldValue();
            }
          }
          
          // A null model location clears the view drop location, because newDropLocation stays
          // null.
          setDropLocationImpl(newDropLocation);
        }
        
        dropLocationChanged = !_isEqual(newDropLocation, modelDropLocation);
      }

      Set selectionsAdded   = null;
      Set selectionsRemoved = null;
      boolean selectionsAddedChanged   = false;
      boolean selectionsRemovedChanged = false;
  
      boolean selectionCleared = modelChanges.isSelectionCleared();
      if (selectionChanged || selectionCleared ||
          _selectionsAdded != null || _selectionsRemoved != null)
      {
        Set modelSelectionsAdded   = modelChanges.getSelectionsAdded();
        Set modelSelectionsRemoved = modelChanges.getSelectionsRemoved();

        selectionsAdded   = _selectionsAdded;
        selectionsRemoved = _selectionsRemoved;

        // If a transformation from the model to the view is necessary, then
        // selectionsAdded and selectionsRemoved will be different than
        // modelSelectionsAdded and modelSelectionsRemoved. Otherwise
        // we will assume that our selection was already consistent
        // and just add the corresponding nodes directly to the view in the end.
        Set selectionsToAddDirectlyToView = null;

        // If a transformation from the model to the view is necessary,
        // then convert modelSelectionsAdded and modelSelectionsRemoved
        // to view node sets.
        if (mustTransformFromModelToView)
        {
          // Don't do conversion if _selectionsAdded is already set.
          // There is no reason to do conversion again.
          if (selectionsAdded == null)
          {
            selectionsAdded = view.modelNodeSetToViewNodeSet(modelSelectionsAdded, null);
          }

          if (selectionsRemoved == null)
          {
            // Because the model only keeps the selected nodes (not the removed nodes)
            // the selectionRemoved set will be incorrect when there are structural
            // changes to the model. In such cases: just remove everything and
            // then add everything back.
            if (!selectionCleared && 
                modelChanges.getDomDocumentPropertyChange() == null)
              selectionsRemoved = view.modelNodeSetToViewNodeSet(modelSelectionsRemoved, null);
            else
              selectionsRemoved = new HashSet(getSelectedNodeSet());
          }

          // Reference comparison: the flags are true only when conversion produced new set
          // objects, which decides whether a view-level event must be built.
          selectionsAddedChanged   = (modelSelectionsAdded   != selectionsAdded);
          selectionsRemovedChanged = (modelSelectionsRemoved != selectionsRemoved);
        }
        else if (modelSelectionsAdded != null && !modelSelectionsAdded.isEmpty())
        {
          // Nodes added in this same view may have no model counterpart, so they are re-added
          // after the rebuild below, which would otherwise drop them.
          selectionsToAddDirectlyToView = modelSelectionsAdded;
        }

        // Rebuild our selection from the base model's selection, unless
        // both added and removed sets came from our own selection change
        // and there are no nodes to add directly.
        if (selectionsToAddDirectlyToView != null || 
            _selectionsAdded == null || 
            _selectionsRemoved == null)
        {
          Set viewSelectedNodes = getSelectedNodeStorage();
          // The storage is cleared and refilled from the base model's selection, so the view
          // selection is derived from the model, not edited in place.
          viewSelectedNodes.clear();

          view.modelNodeIteratorToViewNodeSet(
                                     view.getBaseModel().getSelection().getSelectedNodes(),
                                     viewSelectedNodes);
        }

        // If we should add back some private nodes in the view, let's do that:
        if (selectionsToAddDirectlyToView != null)
        {
          Set viewSelectedNodes = getSelectedNodeStorage();
          viewSelectedNodes.addAll(selectionsToAddDirectlyToView);
        }
      } // if selection changed
  
      // Phew! Done with the checks on what changed. Now let's see whether anything
      // really did.
      if (cursorLocationChanged || dropLocationChanged ||
          selectionsAddedChanged || selectionsRemovedChanged)
      {
        // Create a new combined change event
        Map viewPropertyChanges = modelChanges.getPropertyChanges();
        if (cursorLocationChanged || dropLocationChanged)
        {
          // The map is copied before edits so that the original event's property map is left
          // unmodified.
          viewPropertyChanges = new HashMap(viewPropertyChanges);

          if (cursorLocationChanged)
          {
            PropertyChange viewCursorLocationChange = 
              PropertyChange.getPropertyChange("cursorLocation",
                                               oldCursorLocation,
                                               newCursorLocation);
            if (viewCursorLocationChange != null)
              viewPropertyChanges.put("cursorLocation", viewCursorLocationChange);
            else
              viewPropertyChanges.remove("cursorLocation");
          }
          
          if (dropLocationChanged)
          {
            PropertyChange viewDropLocationChange =
              PropertyChange.getPropertyChange("dropLocation",
                                               oldDropLocation,
                                               newDropLocation);
            if (viewDropLocationChange != null)
              viewPropertyChanges.put("dropLocation", viewDropLocationChange);
            else
              viewPropertyChanges.remove("dropLocation");
          }
        }
        
        XmlModelEvent viewSelectionChanges =
          new XmlModelEvent(view, null, 
                            0,
                            viewPropertyChanges,
                            selectionsAdded, selectionsRemoved,
                            null, null);
        
        // If a transformation from the source model to this view is not necessary, then
        // the generated view selection changes must be included
        // as a child of the original change event. 
        if (mustTransformFromModelToView)
        {
          changes = viewSelectionChanges;
        }
        else
        {
          changes = changes.getMutableEvent();
          changes.addModelEvent(viewSelectionChanges);
        }
      }

      // Pending state is reset on every processed event so that a local edit is propagated only
      // once.
      _selectionsAdded    = null;
      _selectionsRemoved  = null;
      
      _oldCursorLocation  = null;
      _propagateCursor    = false;

      _oldDropLocation    = null;
      _propagateDrop      = false;

      _propagatingToModel = false;
    }
    
    return changes;
  }

  /**
   * Set the cursor location of the selection.  This differs from the 
   * base class version in that after it has set the location, it reflects
   * the change in the model's selection.
   * 
   * @param location the new cursor position, relative to the view.
   * 
   * @return the new cursor position, if it was successfully set; 
   * <code>null</code> if it was not set.
   */
  @Override
  public DomPosition setCursorLocation(DomPosition location)
  {
    DomPosition viewLocation = super.setCursorLocation(location);
    XmlView view = getView();
    // The view location is mapped to the model and pushed to the base model's selection, which
    // later calls back into updateSelection for this view.
    DomPosition modelLocation = view.viewToModel(viewLocation);
    
    // Transfer to the base model's selection.
    view.getBaseModel().getSelection().setCursorLocation(modelLocation);
    
    return viewLocation;
  }

  /**
   * Set the drop location of the selection.  This differs from the 
   * base class version in that after it has set the location, it reflects
   * the change in the model's selection.
   * 
   * @param location the new drop position, relative to the view.
   * 
   * @return the new drop position, if it was successfully set; <code>null</code>
   * if it was not set.
   */
  @Override
  public DomPosition setDropLocation(DomPosition location)
  {
    DomPosition viewLocation = super.setDropLocation(location);
    XmlView view = getView();
    DomPosition modelLocation = view.viewToModel(viewLocation);
    
    // Transfer to the base model's selection.
    view.getBaseModel().getSelection().setDropLocation(modelLocation);
    
    return viewLocation;
  }

  /**
   * Clear all the nodes in the selection, and in the base model's selection.
   * 
   * @return the result of clearing this selection.
   */
  @Override
  public boolean clear()
  {
    // The base model's selection is cleared first, then this one; the return value reflects only
    // this view's clear.
    getModel().getBaseModel().getSelection().clear();
    
    return super.clear();
  }

  @Override
  protected boolean removeImpl(Node viewNode)
  {
    XmlView view = getView();
    Node modelNode = view.viewToModel(viewNode);
    // View nodes with no model counterpart are removed from the view only.
    if (modelNode != null)
      removeNodeDirectly(view.getBaseModel().getSelection(), modelNode);

    return removeNodeDirectly(this, viewNode);
  }

  @Override
  protected boolean addImpl(Node viewNode)
  {
    XmlView view = getView();
    Node modelNode = view.viewToModel(viewNode);
    // View nodes with no model counterpart are added to the view only, which is why
    // updateSelection re-adds such nodes after rebuilding.
    if (modelNode != null)
      addNodeDirectly(view.getBaseModel().getSelection(), modelNode);

    return addNodeDirectly(this, viewNode);
  }

  private static boolean _isEqual(Object o1, Object o2)
  {
    // Null-safe equality: two nulls are equal; a null never equals a non-null.
    return o1 == o2 || (o1 != null && o1.equals(o2));
  }
  
  private class SelectionChangeListener implements SetChangeListener,
                                                   PropertyChangeListener
  {
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
      String propName = event.getPropertyName();

      // Only the drop and cursor location properties are tracked; other property changes are
      // ignored.
      if ("dropLocation".equals(propName))
      {
        _oldDropLocation    = (DomPosition)event.getOldValue();
        _propagateDrop      = true;
        _propagatingToModel = true;
      }
      else if ("cursorLocation".equals(propName))
      {
        _oldCursorLocation  = (DomPosition)event.getOldValue();
        _propagateCursor    = true;
        _propagatingToModel = true;
      }
    }
  
    @Override
    public void setChanged(SetChangeEvent event)
    {
      // Only the latest set change is kept; an earlier unprocessed change is overwritten.
      _selectionsAdded    = event.getAddedObjects();
      _selectionsRemoved  = event.getRemovedObjects();
  
      _propagatingToModel = true;
    }
  }

  private transient Set _selectionsAdded;
  private transient Set _selectionsRemoved;
  private transient DomPosition _oldCursorLocation;
  private transient boolean  _propagateCursor;
  private transient DomPosition _oldDropLocation;
  private transient boolean _propagateDrop;
  private transient boolean _propagatingToModel;
}
