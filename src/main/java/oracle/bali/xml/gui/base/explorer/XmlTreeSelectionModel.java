package oracle.bali.xml.gui.base.explorer;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.Selection;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.task.NonDomMutationTransactionTask;
import oracle.bali.xml.share.SafeListenerManager;
import oracle.bali.xml.share.UnmodifiableArrayList;
import oracle.bali.xml.util.XmlModelUtils;

import org.w3c.dom.Node;

/**
 * Tree selection model for connecting the tree with the standard
 * XML model (not the tree model).
 */
final class XmlTreeSelectionModel implements TreeSelectionModel
{
  public XmlTreeSelectionModel(BaseExplorerGui gui)
  {
    _gui = gui;
  }

  //--------------------------------------------------------------------
  // TreeSelectionModel implementation
  //--------------------------------------------------------------------

  // only supports discontinuous selection mode

  public void setSelectionMode(int newMode)
  {
    // Any mode other than DISCONTIGUOUS_TREE_SELECTION throws, so callers cannot switch to single
    // or contiguous selection.
    if (newMode != TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION)
    {
      throw new UnsupportedOperationException(getClass() +
                                              " only supports discontinuous selection mode!");
    }
  }

  public int getSelectionMode()
  {
    return TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;
  }

  // parameterizations _list(path) and _list(paths) try cutting down
  // on allocations for small selections

  public void setSelectionPath(TreePath path)
  {
    if (path == null)
    {
      clearSelection();
    }
    else
    {
      // don't want this change in selection to cause us to change
      // focus!
      _gui.ensureActiveGuiAcquired();

      // turn off autoscroll, we don't want to cause the tree to
      // scroll and mess up selections if it happens to be contained
      // in a JScrollPane
      _gui.setDisableAutoscroll(true);
      _setSelectionFromTree(_list(path));
      _gui.setDisableAutoscroll(false);
    }
  }

  public void setSelectionPaths(TreePath[] paths)
  {
    if ((paths == null) || (paths.length == 0))
    {
      clearSelection();
    }
    else
    {
      // turn off autoscroll, we don't want to cause the tree to
      // scroll and mess up selections if it happens to be contained
      // in a JScrollPane
      _gui.setDisableAutoscroll(true);
      _setSelectionFromTree(_list(paths));
      _gui.setDisableAutoscroll(false);
    }
  }

  public void addSelectionPath(TreePath path)
  {
    if (path != null)
    {
      _addSelectionPaths(_list(path));
    }
  }

  public void addSelectionPaths(TreePath[] paths)
  {
    if ((paths != null) && (paths.length > 0))
    {
      _addSelectionPaths(_list(paths));
    }
  }

  public void removeSelectionPath(TreePath path)
  {
    if (path != null)
    {
      _changeSelectionFromTree(Collections.EMPTY_LIST,
                               _list(path), false);
    }
  }

  public void removeSelectionPaths(TreePath[] paths)
  {
    if ((paths != null) && (paths.length > 0))
    {
      _changeSelectionFromTree(Collections.EMPTY_LIST,
                               _list(paths), false);
    }
  }

  public TreePath getSelectionPath()
  {
    if (_selectedPaths.isEmpty())
    {
      return null;
    }

    // The first path in insertion order is returned, while the lead is the last one.
    return (TreePath) _selectedPaths.iterator().next();
  }

  public TreePath[] getSelectionPaths()
  {
    TreePath[] ret = new TreePath[_selectedPaths.size()];
    ret = (TreePath[]) _selectedPaths.toArray(ret);
    return ret;
  }

  public int getSelectionCount()
  {
    return _selectedPaths.size();
  }

  public boolean isPathSelected(TreePath path)
  {
    return _selectedPaths.contains(path);
  }

  public boolean isSelectionEmpty()
  {
    return (getSelectionCount() == 0);
  }

  public void clearSelection()
  {
    _changeSelectionFromTree(Collections.EMPTY_LIST,
                             Collections.EMPTY_LIST,
                             true);
  }

  public void setRowMapper(RowMapper newMapper)
  {
    _rowMapper = newMapper;
    _markRowInfoDirty();
  }

  public RowMapper getRowMapper()
  {
    return _rowMapper;
  }

  /**
   * Returns null when there is no row mapper or no selected row is visible; otherwise a copy, so
   * callers cannot alter the cached rows.
   */
  public int[] getSelectionRows()
  {
    _ensureRowInfoUpToDate();
    if (_selectedRows == null)
    {
      return null;
    }

    // plus, guard against our data being manipulated of course...
    return _selectedRows.clone();
  }

  public int getMinSelectionRow()
  {
    _ensureRowInfoUpToDate();
    return _minSelectionRow;
  }

  public int getMaxSelectionRow()
  {
    _ensureRowInfoUpToDate();
    return _maxSelectionRow;
  }

  public boolean isRowSelected(int row)
  {
    _ensureRowInfoUpToDate();
    boolean value;
    // Negative rows are never selected; BitSet.get would throw for them.
    if (row < 0)
    {
      value = false;
    }
    else
    {
      value = _isRowSelectedBitSet.get(row);
    }

    return value;
  }

  public void resetRowSelection()
  {
    _markRowInfoDirty();
  }

  public int getLeadSelectionRow()
  {
    _ensureRowInfoUpToDate();
    return _leadSelectionRow;
  }

  public TreePath getLeadSelectionPath()
  {
    return _leadSelectionPath;
  }

  // no style provided for these APIs...  implemented just so we
  // satisfy the interface
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
  }

  public void addTreeSelectionListener(TreeSelectionListener x)
  {
    _selectionListeners.addListener(x);
  }

  public void removeTreeSelectionListener(TreeSelectionListener x)
  {
    _selectionListeners.removeListener(x, false);
  }

  /**
   * Set our selection from the current XmlView's selection.  Only the
   * selected nodes that have a path in the current tree model are
   * added; no event is delivered.
   */
  void __initializeFromView()
  {
    XmlTreeModel treeModel = _treeModel();

    XmlView view = _gui.getView();

    // we are only building up the list of selected paths, no
    // interleaved update
    view.acquireReadLock();
    try
    {
      Iterator nodeItor = view.getSelection().getSelectedNodes();
      while (nodeItor.hasNext())
      {
        Node node = (Node) nodeItor.next();
        TreePath path = treeModel.getPathForDomElement(node);

        if (path != null)
        {
          _selectedPaths.add(path);
        }
      }
    }
    finally
    {
      view.releaseReadLock();
    }

    _updateLeadPath();
    _markRowInfoDirty();
  }

  /**
   * Called for a model event before the tree model has processed it.
   */
  void __handleEventBeforeTreeModel(XmlModelEvent event)
  {
    // Set before anything else so that any tree call made while the model event is handled is
    // ignored by _changeSelectionFromTree; __handleEventAfterTreeModel always resets it in its
    // finally block.
    _processingModelChange = true;

    if (_modelEventMatters(event))
    {
      // clear the selection before the TreeModel is updated, so that
      // no stale paths stay selected
      _clearSelectionDirectly();
    }
  }

  void __handleEventAfterTreeModel(XmlModelEvent event)
  {
    // The selection is rebuilt only by additions here, since __handleEventBeforeTreeModel already
    // cleared it for matching events.
    try
    {
      if (!_modelEventMatters(event))
      {
        // we only care about the model changes that _modelEventMatters
        // accepts
        return;
      }

      // unlike __initializeFromView, this method allows for
      // incremental updates to the tree selection model and delivers
      // an event for them.

      // we're going to be very conservative here - just set those
      // nodes from the selection that we find in the model.
      Selection sel = _gui.getView().getSelection();

      // only get the selected nodes' iterator if there's any selection
      // at all
      if (!sel.isEmpty())
      {
        Iterator nodeItor = sel.getSelectedNodes();

        // store as TreePath objects into a LinkedList as we go, so we
        // only have one pass through selected nodes that are also
        // visible in the tree
        LinkedList pathsToAdd = new LinkedList();

        while (nodeItor.hasNext())
        {
          Node node = (Node) nodeItor.next();
          TreePath nodePath = _treeModel().getPathForDomElement(node);

          if (nodePath != null)
          {
            pathsToAdd.add(nodePath);
          }
        }

        if (!pathsToAdd.isEmpty())
        {
          // A non-null _pendingAddPaths means this model event was caused by our own tree change;
          // the paths are merged into it so listeners get a single combined event instead of two.
          if (_pendingAddPaths != null)
          {
            // we're changing from the model, but the tree changed us first.
            // we should generate a single TreeSelectionChanged event
            // that removes a bunch of nodes and then adds a bunch of others.
            _pendingAddPaths.addAll(pathsToAdd);
          }
          else
          {
            // mark these paths as added, and add them to our
            // list of paths, and deliver the event
            _updateAndDeliverChangeFromXmlModel(pathsToAdd, true);
          }
        }
      }
    }
    finally
    {
      _processingModelChange = false;
    }
  }

  /**
   * Determines if a model event matters for keeping the selection
   * model synchronized.  This helps with performance, because
   * otherwise the tree selection model would be walking the entire
   * selection for every model event.
   */
  private boolean _modelEventMatters(XmlModelEvent event)
  {
    // Only events matching these flags resync the selection; every other event skips the walk over
    // all selected nodes.
    return event.matchesFlags(223);
  }

  //--------------------------------------------------------------------
  // PRIVATE methods below here
  //--------------------------------------------------------------------

  private XmlTreeModel _treeModel()
  {
    return _gui.getTreeModel();
  }

  // some helper APIs to reduce the number of method calls

  private void _addSelectionPaths(List paths)
  {
    // if the selection is currently empty, we want to clear the
    // selection first before adding more paths
    boolean shouldClear = _selectedPaths.isEmpty();

    // Passing clearSelection only when nothing is selected makes the first added path replace
    // whatever the model still had selected.
    _changeSelectionFromTree(paths, Collections.EMPTY_LIST, shouldClear);
  }

  /**
   * Empties the selection without touching the XmlView model; used before the tree model processes
   * an event so no stale paths stay selected. The event flags every old path as removed and
   * reports a null new lead.
   */
  private void _clearSelectionDirectly()
  {
    if (_selectedPaths.isEmpty())
    {
      return;
    }

    // this is going to be sent to the listeners, if there are any
    TreePath[] paths = getSelectionPaths();

    TreePath oldLead = getLeadSelectionPath();

    _selectedPaths.clear();

    _updateLeadPath();
    _markRowInfoDirty();

    if (!_selectionListeners.isEmpty())
    {
    TreeSelectionEvent event =
      new TreeSelectionEvent(this, paths, _boolArray(paths.length, false),
                             oldLead, null);
      _fireEvent(event);
    }
  }

  private boolean[] _boolArray(int size, boolean value)
  {
    boolean[] ret = new boolean[size];
    Arrays.fill(ret, value);
    return ret;
  }

  /**
   * A copy of the current paths is passed because _selectedPaths is modified later in the same
   * call.
   */
  private void _setSelectionFromTree(List listToSet)
  {
    // since we're setting, we need to clear out the old selection
    _changeSelectionFromTree(listToSet, new ArrayList(_selectedPaths), true);
  }

  /**
   * Applies a tree-originated change by pushing it into the XmlView selection, then updating our
   * own paths and firing one event. Returns early while a model event is being processed, so
   * model-driven updates never loop back into the model. Nothing happens when both lists are
   * empty and clearSelection is false.
   */
  private void _changeSelectionFromTree(List pathsToAddList,
                                        List pathsToRemoveList,
                                        boolean clearSelection)
  {
    if (_processingModelChange)
    {
      // we're doing an update from the model, so updating from the
      // tree would be bad and recursive
      return;
    }

    if (!clearSelection &&
        pathsToAddList.isEmpty() &&
        pathsToRemoveList.isEmpty())
    {
      return;
    }

    // The read lock is held only to log and to test for a document; the actual change runs
    // afterwards, inside a transaction task when a document exists.
    final XmlView view = _gui.getView();

    // if the view has a document, the model's selection is changed
    // inside a transaction task; otherwise only the pending paths are
    // calculated

    boolean canChangeDom = false;

    view.acquireReadLock();
    try
    {
      if (_LOGGER.isLoggable(Level.FINER))
      {
        _LOGGER.log(Level.FINER, "TreeSelModel updating from tree: toAdd={0} toRemove={1} beforeSelected={2}",
                    new Object[] {_dbg(pathsToAddList), _dbg(pathsToRemoveList), _dbg(_selectedPaths)});
      }

      // check if document is valid or not
      canChangeDom = (view.getDocument() != null);
    }
    finally
    {
      view.releaseReadLock();
    }

    // does the actual work of adding and removing the specified paths
    // from the selection of the explorer model, making a list of
    // paths that were actually added and removed.
    if (canChangeDom)
    {
      (new NonDomMutationTransactionTask()
      {
        protected void performTask(AbstractModel model)
        {
          _doChangeDirectlyAndCalculatePendingPaths(pathsToAddList, pathsToRemoveList, true,
                                                    clearSelection);
        }
      }).run(view);
    }
    else
    {
      // the document is invalid, so only fill _pendingAddPaths and
      // _pendingRemovePaths, so that we can notify the GUI and keep
      // the _selectedRows information up to date
      _doChangeDirectlyAndCalculatePendingPaths(pathsToAddList, pathsToRemoveList, false,
                                                clearSelection);
    }

    // calculate number of paths we changed - if none, then we abort
    int numChangedPaths = _pendingAddPaths.size() + _pendingRemovePaths.size();
    if (numChangedPaths == 0)
    {
      _pendingAddPaths = null;
      _pendingRemovePaths = null;
      return;
    }
      
    TreePath oldLead = getLeadSelectionPath();

    // create array of treepaths to update, and multiplicities
    TreePath[] changedPaths = new TreePath[numChangedPaths];
    boolean[] isAddedPath = new boolean[numChangedPaths];

    // Added paths fill the front of the event arrays and removed paths follow, each index flagged
    // in isAddedPath; e.g. 2 adds and 1 remove give flags true, true, false.
    int i = 0;

    Iterator addItor = _pendingAddPaths.iterator();
    while (addItor.hasNext())
    {
      TreePath path = (TreePath) addItor.next();
      changedPaths[i] = path;
      isAddedPath[i] = true;
      ++i;
    }

    Iterator removeItor = _pendingRemovePaths.iterator();
    while (removeItor.hasNext())
    {
      TreePath path = (TreePath) removeItor.next();
      changedPaths[i] = path;
      isAddedPath[i] = false;
      ++i;
    }

    // perform update on tree paths of the selection
    _selectedPaths.addAll(_pendingAddPaths);
    _selectedPaths.removeAll(_pendingRemovePaths);

    // OK, we've done the work, we can now forget about the pending
    // lists
    _pendingAddPaths = null;
    _pendingRemovePaths = null;

    _updateLeadPath();
    _markRowInfoDirty();

    // propagate event out to listeners
    if (!_selectionListeners.isEmpty())
    {
      TreeSelectionEvent event =
        new TreeSelectionEvent(this, changedPaths, isAddedPath,
                               oldLead, getLeadSelectionPath());
      _fireEvent(event);
    }
  }

  /**
   * Performs changes on the explorer model directly, and calculates
   * what tree paths have been added and removed from the selection
   * model.
   *
   * @see #_pendingAddPaths
   * @see #_pendingRemovePaths
   */
  private void _doChangeDirectlyAndCalculatePendingPaths(List pathsToAddList,
                                                         List pathsToRemoveList,
                                                         boolean canChangeDom,
                                                         boolean clearSelection)
  {
    // initialize empty lists of paths to add and remove
    _pendingAddPaths = new LinkedHashSet();
    _pendingRemovePaths = new LinkedHashSet();

    Iterator pathsToAdd = pathsToAddList.iterator();
    Iterator pathsToRemove = pathsToRemoveList.iterator();
    XmlView view = _gui.getView();
    Selection selection = view.getSelection();
    XmlTreeModel treeModel = _treeModel();

    // With clearSelection true the model selection is emptied once up front, so individual removes
    // below are skipped and only the adds rebuild it.
    if (canChangeDom && clearSelection)
    {
      selection.clear();
    }

    // first iterate over selections greedily.  If it can be removed,
    // remove it!
    while (pathsToRemove.hasNext())
    {
      TreePath path = (TreePath) pathsToRemove.next();

      // Paths not currently selected are ignored, so removing an unselected path changes nothing
      // and delivers no event.
      if (_selectedPaths.contains(path))
      {
        Node node = treeModel.pathToSourceDom(path);

        // bridge doesn't know anything about this path, so it must be
        // destroyed and gone for good!  still need to deliver
        // that we removed it from the selection!
        if (node == null)
        {
          _pendingRemovePaths.add(path);
          continue;
        }

        if (canChangeDom && !clearSelection)
        {
          selection.remove(node);
        }
      }
    }

    // then add new selections
    while (pathsToAdd.hasNext())
    {
      TreePath path = (TreePath) pathsToAdd.next();
      Node node = treeModel.pathToSourceDom(path);

      // can't add what the bridge don't know about
      if (node == null)
      {
        // remove it from pending remove paths and add it as a pending
        // add path
        _pendingRemovePaths.remove(path);
        _pendingAddPaths.add(path);
      }
      else
      {
        // Paths that do have a node are only added to the model selection here; they come back
        // into _selectedPaths through __handleEventAfterTreeModel, which appends them to
        // _pendingAddPaths while this tree change is in progress.
        if (canChangeDom)
        {
          selection.add(node);
        }
      }
    }
  }

  /**
   * Make sure that the selectedRows instance variable is up to date.
   */
  private void _ensureRowInfoUpToDate()
  {
    if (!_rowInfoDirty)
    {
      return;
    }

    _rowInfoDirty = false;

    if (_rowMapper != null)
    {
      TreePath[] selectedPaths = getSelectionPaths();

      _selectedRows = _rowMapper.getRowsForPaths(selectedPaths);

      // compress this array, removing all elements with a value of -1 (not
      // visible)
      int minusOneCount = 0;
      // getRowsForPaths returns one row per path in the same order, so index i of the rows matches
      // selectedPaths[i]. A row of -1 means the path is not visible and is left out of the min,
      // max and bit set.
      for (int i = 0; i < _selectedRows.length; i++)
      {
        int cur = _selectedRows[i];

        if (_leadSelectionPath == selectedPaths[i])
        {
          _leadSelectionRow = cur;
        }

        if (cur == -1)
        {
          // we found a -1, keep track of the count
          minusOneCount++;
        }
        else
        {
          //
          // only do these updates if cur != -1
          //

          // min/max values
          if (_minSelectionRow == -1) // initial values
          {
            _minSelectionRow = cur;
            _maxSelectionRow = cur;
          }
          else
          {
            _minSelectionRow = Math.min(_minSelectionRow, cur);
            _maxSelectionRow = Math.max(_maxSelectionRow, cur);
          }

          // selected elements bit set
          _isRowSelectedBitSet.set(cur);
        }
      }

      // Example: rows 4, -1, 7 compress to 4, 7 with min 4 and max 7; if every row is -1 the array
      // becomes null.
      if (minusOneCount > 0)
      {
        // build new array without the -1s
        _selectedRows = _removeMinusOnes(_selectedRows, minusOneCount);
      }
    }
  }

  /**
   * Compresses the passed-in array to get rid of any elements with a
   * value of -1.
   *
   * @param input the input array which has minusOneCount elements
   * with -1 values in it
   * @param minusOneCount the number of -1 elements in the input
   * array
   */
  private int[] _removeMinusOnes(int[] input, int minusOneCount)
  {
    // allocate new array to hold selected rows
    int fixedSize = input.length - minusOneCount;

    // All rows hidden yields null rather than an empty array, matching getSelectionRows before the
    // row mapper is set.
    if (fixedSize == 0)
    {
      return null;
    }

    int[] fixed = new int[fixedSize];
    int fixedIndex = 0;

    for (int i = 0; i < _selectedRows.length; i++)
    {
      int cur = input[i];

      if (cur != -1)
      {
        // only save off data if it isn't a -1 (indicating we can't
        // see it)
        fixed[fixedIndex] = cur;
        fixedIndex++;
      }
    }

    return fixed;
  }

  /**
   * Resetting only on the clean-to-dirty transition keeps repeated calls cheap; values are
   * recomputed lazily on the next row query.
   */
  private void _markRowInfoDirty()
  {
    if (!_rowInfoDirty)
    {
      _rowInfoDirty = true;
      _selectedRows = null;
      _leadSelectionRow = -1;
      _minSelectionRow = -1;
      _maxSelectionRow = -1;
      _isRowSelectedBitSet.clear();
    }
  }

  private void _updateLeadPath()
  {
    _leadSelectionPath = null;
    TreePath[] selectedPaths = getSelectionPaths();
    if ((selectedPaths == null) || 
        (selectedPaths.length == 0))
    {
      // nothing is set, so lead path is null
      return;
    }

    // The lead is the last path in insertion order of _selectedPaths, i.e. the most recently added
    // one still selected.
    int leadIndex = selectedPaths.length - 1;
    _leadSelectionPath = selectedPaths[leadIndex];
  }

  private void _updateAndDeliverChangeFromXmlModel(List changedPath, boolean isAdd)
  {
    if (_LOGGER.isLoggable(Level.FINER))
    {
      _LOGGER.log(Level.FINER, "TreeSelModel updating from model: changedPath={0} isAdd={1} oldPaths={2}",
                  new Object[] {_dbg(changedPath), Boolean.valueOf(isAdd), _dbg(_selectedPaths)});  
    }
    TreePath oldLead = getLeadSelectionPath();

    // code should be roughly identical to the code above
    if (isAdd)
    {
      _selectedPaths.addAll(changedPath);
    }
    else
    {
      _selectedPaths.removeAll(changedPath);
    }
    
    _updateLeadPath();
    _markRowInfoDirty();
      
    if (!_selectionListeners.isEmpty())
    {
      // put tree paths out in array, each flagged with isAdd
      TreePath[] pathArray = new TreePath[changedPath.size()];
      pathArray = (TreePath[]) changedPath.toArray(pathArray);

      TreeSelectionEvent event =
        new TreeSelectionEvent(this, pathArray, _boolArray(pathArray.length, isAdd),
                               oldLead, getLeadSelectionPath());
      _fireEvent(event);
    }
  }
  
  private void _fireEvent(TreeSelectionEvent event)
  {
    if (!_selectionListeners.isEmpty())
    {
      if (_LOGGER.isLoggable(Level.FINER))
      {
        // The read lock is taken only for logging, since building display names reads the view.
        final XmlView view = _gui.getView();
        
        view.acquireReadLock();
        try
        {
          _LOGGER.log(Level.FINER, "Delivering event: gui={0} paths={1}",
                    new Object[] {_gui, _dbg(event.getPaths())});   
        }
        finally
        {
          view.releaseReadLock();
        }
      }
      
      Iterator itor = _selectionListeners.iterator();
      while (itor.hasNext())
      {
        TreeSelectionListener l = (TreeSelectionListener) itor.next();
        try
        {
          l.valueChanged(event);
        }
        catch (ThreadDeath td)
        {
          throw td;
        }
        catch (Throwable t)
        {
          _LOGGER.log(Level.SEVERE,
                      "Exception notifying tree selection listener " +
                      l + " of event " + event, t);
        }
      }
    }                  
  }

  /**
   * Singleton and array-backed lists avoid copying for small or one-off selections; both are
   * read-only.
   */
  private List _list(TreePath path)
  {
    return Collections.singletonList(path);
  }

  private List _list(TreePath[] paths)
  {
    return new UnmodifiableArrayList(paths);
  }

  /**
   * Builds a debug string of the last path components, using display names for DOM nodes; called
   * only when FINER logging is enabled.
   */
  private StringBuffer _dbg(Collection col)
  {
    Iterator itor = col.iterator();
    StringBuffer buf = new StringBuffer();
    buf.append("[");
    while (itor.hasNext())
    {
      TreePath path = (TreePath) itor.next();
      Object val = path.getLastPathComponent();
      if (val instanceof Node)
      {
        val = XmlModelUtils.getDisplayName(_gui.getView(), (Node) val);
      }
      buf.append(val);
      if (itor.hasNext())
      {
        buf.append(" ");
      }
    }
    buf.append("]");
    return buf;
  }

  private StringBuffer _dbg(TreePath[] array)
  {
    return _dbg(new UnmodifiableArrayList(array));
  }

  // if _pendingAddPaths is not null, then we are changing selection
  // from the tree, which in turn causes xml changes to happen.  paths
  // to add that are found while the tree change is in progress are
  // collected in this instance variable.
  private LinkedHashSet _pendingAddPaths = null;
  // paths to remove that are found while the tree change is in progress
  private LinkedHashSet _pendingRemovePaths = null;

  private TreePath _leadSelectionPath = null;

  // flag that is only true while processing a notification from the
  // model.  this keeps us from recursively notifying ourselves, and
  // it keeps us from doing work if we are processing DOM change
  // notification!
  private boolean _processingModelChange = false;

  // the actual data structure we're storing the paths in
  private final LinkedHashSet _selectedPaths = new LinkedHashSet();

  // when true, the variables _selectedRows, _minSelectionRow,
  // _maxSelectionRow, and _isRowSelectedBitSet need to be recalculated.
  // You can initially set it to true, or dirty a calculation by invoking
  // markRowInfoDirty()
  private boolean _rowInfoDirty = true;
  // variables used by the ensureRowInfoUpToDate() scheme, updated by
  // ensureRowInfoUpToDate(), marked as dirty (needing an update) by
  // markRowInfoDirty()
  private int _leadSelectionRow = -1;
  private int[] _selectedRows;
  // see getMinSelectionRow()
  private int _minSelectionRow = -1;
  // see getMaxSelectionRow()
  private int _maxSelectionRow = -1;
  // see isRowSelected()
  private final BitSet _isRowSelectedBitSet = new BitSet();

  // if set, this is used to convert from TreePath objects to rows
  private RowMapper _rowMapper = null;

  // the GUI for which we're managing the selection
  private final BaseExplorerGui _gui;
  // list of TreeSelectionListeners
  private final SafeListenerManager _selectionListeners = new SafeListenerManager();

  private static final Logger _LOGGER = Logger.getLogger(XmlTreeSelectionModel.class.getName());
}
