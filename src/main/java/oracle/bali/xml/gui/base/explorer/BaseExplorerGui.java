package oracle.bali.xml.gui.base.explorer;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlView;

import org.w3c.dom.Node;

/**
 * Explorer gui that owns one lazily created tree model and any number of selection models kept in
 * step with it on model events.
 */
public class BaseExplorerGui extends XmlGui
{
    public BaseExplorerGui(XmlView view)
    {
        super(view);
        setModelInvalidated(false);
    }

    public XmlTreeModel getTreeModel()
    {
        if (_treeModel == null)
        {
            _treeModel = createTreeModel();
            // The model is attached only when first created; dispose detaches it, and a later call
            // creates and attaches a new one.
            _treeModel.__attachGui(this);
        }

        return _treeModel;
    }
    
    public void dispose()
    {
       try
       {
           if (_treeModel != null) _treeModel.__detachGui();
           _treeModel = null;
           _selModels.clear();
       }
       finally
       {
           super.dispose();
       }
    }
    
    /**
     * Bring the explorer to the point of becoming the gui selected for the window.
     */
    public void ensureActiveGuiAcquired()
    {
    }

    // Named "create" instead of "get" since each call returns a new model.
    // The XmlTreeSelectionModel is released with disposeTreeSelectionModel.
    protected final TreeSelectionModel createTreeSelectionModel() 
    {
        // can't be local as we need to be able to get at the selpath
        XmlTreeSelectionModel selModel = new XmlTreeSelectionModel(this);
        // Each selection model is registered so model events reach it before and after the tree
        // model updates.
        selModel.__initializeFromView();
        _selModels.add(selModel);
        return selModel;
    }
    
    /**
     * Callers must release every model from createTreeSelectionModel here, or it keeps receiving
     * events.
     */
    protected final void disposeTreeSelectionModel(final TreeSelectionModel selModel)
    {
      _selModels.remove(selModel);
    }

    // Similarly created not got. Note, getTreeModel is obviously bound. 
    protected final XmlTreeModel createTreeModel() 
    {
        return new XmlTreeModel(showErrorsFolder());
    }

    protected boolean showErrorsFolder()
    {
        return true;
    }
 
    /**
     * Descendants can extend this to indicate additional nodes to preserve selection on.
     * The root selection node of a selection model is automatically preserved.
     * @return a set of nodes which are lead selection nodes for other selection models
     */
    protected Set getLeadSelectionNodes()
    {
        return Collections.emptySet();
    }
    
    protected final void handleModelChangeEvent(XmlModelEvent modelEvent)
    {
        super.handleModelChangeEvent(modelEvent);
        // A DOM-changing change event clears the invalidated flag set by
        // handleModelInvalidateEvent.
        if (isModelInvalidated() && modelEvent.isDomTreeChanged()) setModelInvalidated(false);
        
        // remember which selected nodes we'll need to evade; the selection models
        // evade them while the tree model is updated
        Set previouslySelectedRemovedNodes = new HashSet();
        // check for selected nodes that have been removed
        if (modelEvent.matchesFlags(2))
        {
            for (XmlTreeSelectionModel selModel : _selModels)
            {
                TreePath[] selPaths = selModel.getSelectionPaths();
                // some cases it will be null, for example we removed the treenode, refs, or errors folders
                if (selPaths != null)
                {
                    for (int i = 0; i < selPaths.length; i++)
                    {
                        Object lastComponent = selPaths[i].getLastPathComponent();
                        if (lastComponent instanceof Node &&
                            !getView().isInModelDocumentHierarchy((Node)lastComponent))
                            previouslySelectedRemovedNodes.add((Node)lastComponent);
                    }
                }
            }
            Set beforeHere = getLeadSelectionNodes();
            previouslySelectedRemovedNodes.addAll(beforeHere);
            // This set must be in place before the tree model updates so selection models can keep
            // paths to removed nodes.
            _removedNodesToEvade = previouslySelectedRemovedNodes;
        }
        
        // the only timing issue to consider is that multiple selection models may be involved.
        // Default to doing all updates at once.
        try
        {
            handleModelChangeEventImpl(modelEvent);
        }
        finally
        {
            // Cleared even when the update throws, so isNodeToEvade never sees a stale set from an
            // earlier event.
            _removedNodesToEvade = null;
        }
    }

    protected void handleModelChangeEventImpl(XmlModelEvent modelEvent)
    {
        // Default to doing all updates at once. Subclasses are free to override...
        _updateTreeModel(modelEvent);
    }
    
    
    protected void handleModelInvalidateEvent(XmlModelEvent modelEvent)
    {
         // The flag is guarded by its own lock because invalidate events may arrive on another
         // thread than the change events.
         synchronized(_modelInvalidatedLock)
         {
             if (!_modelInvalidated && modelEvent.isDomTreeChanged())
                 _modelInvalidated = true;
         }
    }

    public void setModelInvalidated(final boolean modelInvalidated)
    {
        synchronized(_modelInvalidatedLock) {  
            _modelInvalidated = modelInvalidated;          
        }    
    }
    
    public boolean isModelInvalidated()
    {
        synchronized(_modelInvalidatedLock) {        
            return _modelInvalidated;
        }    
    }    
    
   /**
    * Allows subclasses to evade Node(s) before handleViewAttach/Detach processes an
    * event. Need to be careful about this as implies some knowledge of how the underlying
    * treemodel will/could process the event.
    * 
    * @param node node to remember is no longer in document hierarchy so that its selection
    *             remembers it through the transition between views
    */
    protected void addNodeToEvade(Node node)
    {
        // May be called outside change handling, creating the set, which the next tree update then
        // consumes.
        if (_removedNodesToEvade == null)
        {
            _removedNodesToEvade = new HashSet();
        }
        
        _removedNodesToEvade.add(node);
    }
    
    protected void handleViewAttached(XmlModelEvent modelEvent)
    {
        super.handleViewAttached(modelEvent);
        _updateTreeModel(modelEvent);
    }

    protected void handleViewDetached(XmlModelEvent modelEvent)
    {
        super.handleViewDetached(modelEvent);
        // On detach no tree model is created just to be updated.
        if (_treeModel != null) _updateTreeModel(modelEvent);
    }    
    
   /**
    * Answers whether the passed node was temporarily removed during processing
    * of a model event.  THis is only valid during handleModelChangeEvent and
    * subclass' implementations of handleModelChangeEventImpl
    * 
    * @param node the node being tested
    * @return true if this is a node that was removed
    */
    public final boolean isNodeToEvade(Object node)
    {
        return (_removedNodesToEvade != null && _removedNodesToEvade.contains(node));
    }
    
    /**
     * Get flag to determine whether auto scrolling should be disabled.
     * Returns false by default.
     *
     * @return disableAutoscroll controls the autoscroll during SetCaretEvent
     */
    public final boolean getDisableAutoscroll()
    {
        return _disableAutoscroll;
    }

    /**
     *  Set autoscroll to be disabled or not.
     *
     *  @param disableAutoscroll controls the autoscroll during SetCaretEvent
     */
    public final void setDisableAutoscroll(boolean disableAutoscroll)
    {
        _disableAutoscroll = disableAutoscroll;
    }

    /**
     * Called by handleModelChangeEvent and/or handleViewAttached or handleViewDetached
     * to updated the treemodel
     * 
     * @param modelEvent event to handle
     */
    private void _updateTreeModel(final XmlModelEvent modelEvent)
    {
        // prior to refreshing the treemodel but after any subclass has had a chance to
        // process the model event evade any paths for removed node        
        for (XmlTreeSelectionModel selModel : _selModels)
        {
            selModel.__handleEventBeforeTreeModel(modelEvent);
        }
            
        getTreeModel().__handleModelChangeEvent(modelEvent);
        
        for (XmlTreeSelectionModel selModel : _selModels)
        {
            selModel.__handleEventAfterTreeModel(modelEvent);
        }
        // Cleared once the tree model and the selection models have seen it, so later calls see
        // no nodes to evade.
        _removedNodesToEvade = null;
    }
    
    /**
     * A LinkedList since selection models are often added and removed by identity.
     */
    private final List<XmlTreeSelectionModel> _selModels = new LinkedList<XmlTreeSelectionModel>();
    private XmlTreeModel _treeModel;
    
    // valid only for the duration of processing of a ModelChangeEvent
    private Set _removedNodesToEvade;
    private boolean _modelInvalidated;
    private final Object _modelInvalidatedLock = new Object();    
    private boolean _disableAutoscroll = false;    
}
