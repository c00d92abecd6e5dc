package oracle.bali.xml.model.view;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.dom.view.standalone.ProxyingNode;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.Selection;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.datatransfer.operation.Operation;
import oracle.bali.xml.model.datatransfer.operation.PerformOperationAction;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.share.ImmutableFilteredCollection;
import oracle.bali.xml.share.PropertyChange;
import oracle.bali.xml.share.TransactionToken;
import oracle.bali.xml.util.XmlKeyDisplayNameComparator;
import oracle.bali.xml.util.XmlModelUtils;
import oracle.javatools.datatransfer.TransferDataInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class AbstractSlotsFolderView extends FilteredView
{
  public AbstractSlotsFolderView()
  {
    _folderTraversal = new SlotsFolderViewTraversal(this);
  }

  /**
   * The position is returned unchanged when its target maps to itself, and retargeted to the model
   * node otherwise.
   */
  public DomPosition viewToModel(DomPosition viewPosition)
  {
    if (viewPosition == null)
      return null;
    
    Node targetNode = viewPosition.getTargetNode();
    Node modelNode = viewToModel(targetNode);
    
    if (modelNode == null)
      return null;
    else if (modelNode == targetNode)
      return viewPosition;
    else
      return viewPosition.getRetargetedPosition(modelNode, true);
  }

  /**
   * Slots folders have no model counterpart and map to null. Named slot proxies map to the node
   * they proxy, or null if they are not ProxyingNodes, and every other node is already a model
   * node.
   */
  public Node viewToModel(Node viewNode)
  {
    if (viewNode == null)
      return null;

    if (_folderTraversal.isSlotsFolderNode(viewNode))
    {
      return null;
    }
    else if (_folderTraversal.isNamedChildSlotProxy(viewNode))
    {
      if (viewNode instanceof ProxyingNode)
        return ((ProxyingNode) viewNode).getProxiedNode();
      else
        return null;
    }
    else
    {
      return viewNode;
    }
  }

  /**
   * A base-visible slot is replaced by its named proxy, created on demand since true is passed.
   * Nodes the base class misses may still sit inside a fake slot section.
   */
  public Node modelToView(Node node)
  {
    Node vnode = super.modelToView(node);
    
    if (vnode != null)
    {
      if (isSlot(vnode))
        vnode = _folderTraversal.__getNamedChildSlotProxy(vnode, true);

      return vnode;
    }

    // The base class doesn't recognize it as in the view.  It might
    // in fact not be in the view, or it might be within a fake slot
    // section.
    if (isNodeInView(node))
      return node;

    return null;
  }
  
  /**
   * Checking the parent recursively lets slots nested in slots follow their nearest non-slot
   * ancestor.
   */
  public boolean isNodeInView(Node n)
  {
    if (n == null)
      return false;
    
    // A slot is in the view whenever its parent is.
    if (isSlot(n))
      return isNodeInView(n.getParentNode());

    return super.isNodeInView(n);
  }

  /**
   * A slots folder cannot be remapped by the base class, so its parent path is remapped and the
   * folder is looked up again under the new parent. A one-element path has no parent and yields
   * null.
   */
  public Node remapNode(List oldNodePath)
  {
    int length = oldNodePath.size();
    if (length == 0)
      return null;
    
    Node lastNode = (Node) oldNodePath.get(length - 1);
    if (_folderTraversal.isSlotsFolderNode(lastNode))
    {
      if (length > 1)
      {
        // Remap the folder's parent, then look up its slots folder
        List oldViewParent = oldNodePath.subList(0, length - 1);
        Node newParent = super.remapNode(oldViewParent);
        if (newParent != null)
        {
          return _folderTraversal.getChildSlotsNode(newParent);
        }
      }
      
      return null;
    }

    return super.remapNode(oldNodePath);
  }
  
  /**
   * Lookup order: the folder key, then the base key, then a derived fake slot key, so a fake proxy
   * only gets a synthesized key when the base has none.
   */
  public XmlKey getNodeXmlKey(Node node)
  {
    if (_folderTraversal.isSlotsFolderNode(node))
      return _folderTraversal.getSlotsFolderKey();

    XmlKey k = super.getNodeXmlKey(node);
    if (k != null)
      return k;

    return _getFakeSlotKey(node);
  }

  protected TreeTraversal getTreeTraversalImpl()
  {
    return _combinedTraversal;
  }

  /**
   * Modifies an insertion position before insertion.  In this class,
   * the insertion position is:
   * 
   * <ul>
   * <li><code>null</code> &mdash; as given.</li>
   * <li>A position that is not inside a named child slot proxy
   *     &mdash; the corresponding <b>inside</b> position.</li>
   * <li>A position targeting a slots folder node
   *     &mdash; <code>null</code>.</li>
   * <li>Otherwise, the insertion position according to the base
   *     class implementation.
   * </li>
   * </ul>
   * 
   * @param origPosition The positon of an insertion mark that wants
   * to get inside
   * @return The position where the insertion should actually take
   * place
   */
  public DomPosition convertInsertionPosition(DomPosition origPosition)
  {
    if (origPosition != null)
    {
      Node targetNode = origPosition.getTargetNode();
      if (targetNode != null)
      {
        if (_folderTraversal.isNamedChildSlotProxy(targetNode)
            && !origPosition.isInside())
        {
          return origPosition.getInsidePosition();
        }
        
        if (_folderTraversal.isSlotsFolderNode(targetNode))
          return null;
      }
    }

    return super.convertInsertionPosition(origPosition);
  }

  /**
   * Inserting into a fake slot first creates the real slot in the base model and then the nodes
   * inside it, all in one transaction; the result lists the new slot first, followed by the nodes
   * inserted. Any other position goes to the base class.
   */
  public Collection insertNodes(final DomPosition location,
                                final String transactionName,
                                final Collection nodes,
                                final boolean updateSelection)
    throws XmlCommitException
  {
    final Node targetNode = location.getTargetNode();

    boolean targetsFakeSlot;
    // Classifying the target reads view state, so it happens under the read lock, which is
    // released before the write transaction starts.
    acquireReadLock();
    try
    {
      targetsFakeSlot =
        _folderTraversal.isFakeNamedChildSlotProxy(targetNode);
    }
    finally
    {
      releaseReadLock();
    }

    if (targetsFakeSlot)
    {
      final Collection[] retHolder = new Collection[1];

      new FixedNameTransactionTask(transactionName)
      {
        protected void performTask(AbstractModel model)
          throws XmlCommitException
        {
          // Fake slots sit beneath the slots folder, so the real
          // parent is two levels up.
          TreeTraversal trav = AbstractSlotsFolderView.this.getTreeTraversal();
          Node uinodeParent =
            trav.getParentNode(trav.getParentNode(targetNode));
          
          // Synthesize a slot key by looking at the fake node we are
          // after, and insert it
          XmlKey slotKey = AbstractSlotsFolderView.this.getNodeXmlKey(targetNode);
          Node realSlot = AbstractSlotsFolderView.this.getBaseModel().insertXmlKey
            (slotKey, DomPositionFactory.inside(uinodeParent));

          // cancelTask is expected to end the task, so sRet below is only read after a real slot
          // exists.
          if (realSlot == null)
            cancelTask();

          // Insert the nodes in our new real slot
          Collection sRet = AbstractSlotsFolderView.this.getBaseModel().insertNodes
            (DomPositionFactory.inside(realSlot),
             transactionName, nodes, updateSelection);
          if (sRet == null)
            cancelTask();

          // Produce the list of nodes to be returned from this
          // insert, including the new slot and the nodes contained
          // therein.
          ArrayList ret = new ArrayList(1 + sRet.size());
          ret.add(realSlot);
          ret.addAll(sRet);
          retHolder[0] = ret;
        }
      }.runThrowingXCE(this);

      return retHolder[0];
    }
    else
      return super.insertNodes(location, transactionName,
                               nodes, updateSelection);
  }

  /**
   * The token is always dispatched in the finally block, with success false on I/O or commit
   * failure.
   */
  public void performOperationAction(
      ActionEvent          event,
      PerformOperationAction performOperationAction,
      AbstractModel        model,
      DomPosition          position,
      Operation            operation,
      TransferDataInfo     transferDataInfo)
  {
    AbstractModel transformDropModel = getTransformedDropModel(position);

    TransactionToken token = transformDropModel.getContext().createTransactionToken();
    token.setOwnerIfUnset(performOperationAction);

    boolean success = false;

    try
    {
      String txnName =
        operation.getDisplayName(model, transferDataInfo);
      DomPosition transformDropPosition =
        getTransformedDropPosition(position, token, txnName);

      // Perform the Operation on the model.
      success = operation.apply(transformDropModel, transformDropPosition, transferDataInfo, token);
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
      success = false;
    }
    catch (XmlCommitException xce)
    {
      // We were denied a commit for some reason.  Do nothing; the
      // operation wasn't performed
      xce.printStackTrace();
      success = false;
    }
    finally
    {
      TransactionToken.dispatch(token, performOperationAction, success);
    }
  }

  public boolean transformModelAndDomPosition()
  {
    return true;
  }

  public AbstractModel transformModel()
  {
    return getBaseModel();
  }

  public DomPosition transformDomPosition(DomPosition domPosition)
  {
    return viewToModel(domPosition);
  }

  /**
   * Same slot creation as insertNodes but without inserting content; returns null when the target
   * is not a fake slot proxy.
   */
  public Node insertRealSlot(final DomPosition location,
                             final String transactionName)
    throws XmlCommitException
  {
    final Node targetNode = location.getTargetNode();

    boolean targetsFakeSlot;
    acquireReadLock();
    try
    {
      targetsFakeSlot =
        _folderTraversal.isFakeNamedChildSlotProxy(targetNode);
    }
    finally
    {
      releaseReadLock();
    }

    if (targetsFakeSlot)
    {
      final Node[] retHolder = new Node[1];

      new FixedNameTransactionTask(transactionName)
      {
        protected void performTask(AbstractModel model)
          throws XmlCommitException
        {
          // Fake slots sit beneath the slots folder, so the real
          // parent is two levels up.
          TreeTraversal trav = AbstractSlotsFolderView.this.getTreeTraversal();
          Node uinodeParent =
            trav.getParentNode(trav.getParentNode(targetNode));
          
          // Synthesize a slot key by looking at the fake node we are
          // after, and insert it
          XmlKey slotKey = AbstractSlotsFolderView.this.getNodeXmlKey(targetNode);
          Node realSlot = AbstractSlotsFolderView.this.getBaseModel().insertXmlKey
            (slotKey, DomPositionFactory.inside(uinodeParent));

          if (realSlot == null)
            cancelTask();

          // We have our Node.
          retHolder[0] = realSlot;
        }
      }.runThrowingXCE(this);

      return retHolder[0];
    }
    else
      return null;
  }
  
  protected Collection<XmlKey> getPotentialCreateableSlotKeys(XmlKey parentKey)
  {
    XmlMetadataResolver resolver = getXmlMetadataResolver();
    return resolver.getCreateableChildrenXmlKeys(null, parentKey);  
  }
  /**
   * Returns only slot keys, sorted by display name, or the shared immutable empty list when there
   * are none.
   */
  protected List createSortedSlotKeyList(XmlKey parentKey)
  {
    // Collect the keys that could be created beneath the parent
    Collection allChildKeys = getPotentialCreateableSlotKeys(parentKey);

    // Get the slots
    Iterator slotsOnlyItor =
      ImmutableFilteredCollection.createFilterIterator(allChildKeys,
        new ImmutableFilteredCollection.Filter()
        {
          public boolean accept(final Object o)
          {
            XmlKey key = (XmlKey) o;
            return AbstractSlotsFolderView.this.isSlot(key);
          }
        });

    List unsorted = new LinkedList();
    while (slotsOnlyItor.hasNext())
      unsorted.add(slotsOnlyItor.next());

    if (unsorted.isEmpty())
    {
      return Collections.EMPTY_LIST;
    }

    // Sort the slots according to our comparator.
    List sorted = new ArrayList( unsorted );
    Collections.sort(sorted, new XmlKeyDisplayNameComparator(getXmlMetadataResolver()));
    return sorted;
  }

  /**
   * Drops on slot proxies must be applied to the base model, because those proxies exist only in
   * this view.
   */
  private AbstractModel getTransformedDropModel(DomPosition domPosition)
  {
    Node targetNode = domPosition.getTargetNode();
    if (_folderTraversal.isNamedChildSlotProxy(targetNode)
        || _folderTraversal.isFakeNamedChildSlotProxy(targetNode))
    {
      return getBaseModel();
    }
    
    return this;
  }

  /**
   * For a drop on a slot proxy, real or fake, the position is moved into the base model. A fake
   * slot is first made real and the drop goes inside it, and a real one is mapped through
   * viewToModel. Any other position is returned as given.
   */
  private DomPosition getTransformedDropPosition(
      final DomPosition domPosition,
      final TransactionToken token,
      String             txnName)
  {
    final DomPosition[] retHolder = new DomPosition[1];

    Node targetNode = domPosition.getTargetNode();
    if (!_folderTraversal.isNamedChildSlotProxy(targetNode)
        && !_folderTraversal.isFakeNamedChildSlotProxy(targetNode))
      return domPosition;

    try
    {
      new FixedNameTransactionTask(txnName)
      {
        protected void performTask(AbstractModel model)
          throws XmlCommitException
        {
          // The caller's transaction token is installed so that the slot insertion belongs to the
          // same operation as the drop.
          model.getContext().setTransactionToken(token);
          Node realSlot =
            AbstractSlotsFolderView.this.insertRealSlot(domPosition, getTransactionNameWithoutModelAccess());

          DomPosition position;

          if (realSlot != null)
          {
            position = DomPositionFactory.inside(realSlot);
          }
          else
          {
            // viewToModel() is an overridden method; it takes
            // the viewable node containing domPosition and
            // translates it into the model.
            position = AbstractSlotsFolderView.this.viewToModel(domPosition);
          }

          retHolder[0] = position;
        }
      }.runThrowingXCE(this);
    }
    catch (XmlCommitException xce)
    {
      xce.printStackTrace();
    }
    return retHolder[0];
  }

  // Interface on the way in which slots are being rendered.
  protected abstract boolean isSlot(XmlKey key);
  protected abstract boolean isSlotParent(XmlKey key);
  protected XmlKey getFakeSlotKey(XmlKey parentKey, Node slotNode)
  {
    return DerivedXmlKey.createElementKey(getContext().getGrammarResolver(), parentKey,
      QualifiedName.getQualifiedName
        (slotNode.getNamespaceURI(), DomUtils.getLocalName(slotNode)));
  }

  /**
   * Depends on getNodeXmlKey, so fake slot proxies count as slots through their synthesized key.
   */
  protected final boolean isSlot(Node n)
  {
    return isSlot(getNodeXmlKey(n));
  }
  protected final boolean isSlotParent(Node n)
  {
    XmlKey key = getNodeXmlKey(n);
    if (key == null)
      return false;
    return isSlotParent(key);
  }

  // Interaction with superclass during its creation
  protected void postAttachmentHook()
  {
    super.postAttachmentHook();
  
    // The folder traversal listens for grammar changes once the view is attached to its context.
    getContext().getGrammarResolver().addGrammarResolverListener(_folderTraversal);
  }

  protected Node transformChangeRoot(Node modelChangeRoot)
  {
    // The base class will operate on modelChangeRoot, but we'd like to
    // give that method the UI node that represents the slot.
    Node viewChangeRoot;
    // Passing false asks only for an existing proxy, so a change root with no slot proxy is handed
    // on unchanged.
    Object nodeProxy =
      _folderTraversal.__getNamedChildSlotProxy(modelChangeRoot, false);
    if (nodeProxy != null)
    {
      viewChangeRoot = (Node) nodeProxy;
    }
    else
    {
      viewChangeRoot = modelChangeRoot;
    }

    return super.transformChangeRoot(viewChangeRoot);
  }

  /**
   * Proxy nodes that exist only in this view, meaning slots folders and fake slot proxies, would
   * be lost when the document is replaced, so they are saved as traversal references together with
   * the cursor if it targets one of them.
   */
  protected Object savePrivateSelectionState(XmlModelEvent modelChangeEvent)
  {
    Object superclassState =
      super.savePrivateSelectionState(modelChangeEvent);

    PropertyChange documentChange =
      modelChangeEvent.getDomDocumentPropertyChange();
    if (documentChange != null)
    {
      // This will convert selected nodes to NodeRefs, and catch the
      // "private" proxy nodes that only exist in the view.
      
      Selection selection = getSelection();
      int selectionCount = selection.getSelectedNodesCount();
      if (selectionCount > 0)
      {
        Iterator selectedNodes = selection.getSelectedNodes();

        List privateNodeRefs = null;
        List nodesRemoved = null;
        TreeTraversal traversal = getTreeTraversal();

        while (selectedNodes.hasNext())
        {
          Node currSelectedNode = (Node) selectedNodes.next();
          if (_isViewPrivateNode(currSelectedNode))
          {
            // Capture the NodeRef for this node, according to the
            // current View traversal
            TransformedView.TraversalNodeRef ref =
              new TransformedView.TraversalNodeRef(traversal, currSelectedNode);
            if (privateNodeRefs == null)
            {
              privateNodeRefs = new LinkedList();
              nodesRemoved = new LinkedList();
            }
            privateNodeRefs.add(ref);
            
            // Also save the Node object since the NodeRef will be
            // stale by the time we get it back.
            nodesRemoved.add(currSelectedNode);
          }
        }

        TransformedView.TraversalNodeRef ref = null;
        DomPosition oldCursorLocation = null;
        DomPosition cursorLocation = selection.getCursorLocation();
        if (cursorLocation != null)
        {
          Node cursorTarget = cursorLocation.getTargetNode();
          if (_isViewPrivateNode(cursorTarget))
          {
            oldCursorLocation = cursorLocation;
            ref = new TransformedView.TraversalNodeRef(traversal, cursorTarget);
          }
        }

        // The base class state is wrapped only when there is something private to save; otherwise
        // it is returned unchanged, so a restore sees the base state directly.
        if (privateNodeRefs != null || oldCursorLocation != null)
        {
          // Wrap the superclass state together with the private selection.
          TransformedView.SelectionState privateSelection =
            new TransformedView.SelectionState();
          privateSelection.privateNodeRefs = privateNodeRefs;
          privateSelection.nodesRemoved = nodesRemoved;
          privateSelection.superclassState = superclassState;
          privateSelection.oldCursor = oldCursorLocation;
          privateSelection.newCursorTarget = (NodeRef) ref;
          return privateSelection;
        }
      }
    }
    
    return superclassState;
  }

  private boolean _isViewPrivateNode(Node checkedNode)
  {
    return
      (_folderTraversal.isSlotsFolderNode(checkedNode) ||
       _folderTraversal.isFakeNamedChildSlotProxy(checkedNode));
  }

  /**
   * Unwraps state saved by savePrivateSelectionState, lets the base class restore its own part,
   * then resolves the saved references against the new view document; references that no longer
   * resolve are dropped.
   */
  protected XmlModelEvent
    restorePrivateSelectionState(Object state,
                                 XmlModelEvent selectionTransformedEvent)
  {
    // Check for an instance of our wrapping thing up above
    TransformedView.SelectionState ourState = null;
    
    Object superclassState = state;
    if (state instanceof TransformedView.SelectionState)
    {
      ourState = (TransformedView.SelectionState) state;
      superclassState = ourState.superclassState;
    }

    XmlModelEvent outEvent =
      super.restorePrivateSelectionState(superclassState,
                                         selectionTransformedEvent);

    if (ourState != null)
    {
      // Resolve the node references that we found earlier.

      // Start with any nodes it might want restored
      List privateNodeRefs = ourState.privateNodeRefs;
      int privateNodeRefCount =
        (privateNodeRefs != null) ? privateNodeRefs.size() : 0;
      LinkedList nodesAdded = null;
      Document viewDocument = getDocument();
      
      if (privateNodeRefCount > 0)
      {
        // We have some node refs to re-inflate; remember that, in this
        // context, removed and added refer to nodes in the view
        Iterator privateNodeRefsItor = privateNodeRefs.iterator();
        
        while (privateNodeRefsItor.hasNext())
        {
          NodeRef currAddNodeRef = (NodeRef) privateNodeRefsItor.next();
          
          Node newViewNode =
            currAddNodeRef.getCorrespondingNode(viewDocument);

          if (newViewNode != null)
          {
            if (nodesAdded == null)
              nodesAdded = new LinkedList();
            nodesAdded.add(newViewNode);
          }
        }
      }

      // Finished collecting the nodes that we can add and the nodes
      // that we can remove; let's add them with an XmlModelEvent

      Map propertyChanges = null;
      
      if (ourState.oldCursor != null)
      {
        DomPosition newCursorPosition = null;
        
        if (ourState.newCursorTarget != null)
        {
          Node newCursorTarget =
            ourState.newCursorTarget.getCorrespondingNode(viewDocument);

          if (newCursorTarget != null)
          {
            // The cursor keeps its old relative position, now against the re-resolved target; if
            // the target is gone the new cursor is null.
            newCursorPosition = DomPositionFactory.createDomPosition
              (newCursorTarget, ourState.oldCursor.getRelativePosition());
          }
        }
        
        // If PropertyChange.getPropertyChange returns null, ignore the
        // change
        PropertyChange cursorPropertyChange =
          PropertyChange.getPropertyChange
          ("cursorLocation", ourState.oldCursor,
           newCursorPosition);
        if (cursorPropertyChange != null)
        {
          propertyChanges =
            Collections.singletonMap("cursorLocation",
                                     cursorPropertyChange);
        }
      }
      
      XmlModelEvent selectionChanges =
        new XmlModelEvent
        (this, null, 0, propertyChanges,
         (nodesAdded != null) ? new HashSet(nodesAdded) : new HashSet(),
         (ourState.nodesRemoved != null) ? new HashSet(ourState.nodesRemoved) : new HashSet(),
         null, null);

      // If the base event already belongs to this view, the selection changes are merged into it;
      // otherwise the base event is replaced by the selection changes alone.
      if (outEvent.getModel() == this)
      {
        // Merge with the event there
        outEvent = outEvent.getMutableEvent();
        outEvent.addModelEvent(selectionChanges);
      }
      else
      {
        // Nah, set that earlier event aside
        outEvent = selectionChanges;
      }
    }

    return outEvent;
  }

  protected XmlModelEvent transformModelEventHook(XmlModelEvent modelChangeEvent)
  {
    Node oldModelChangeRoot = modelChangeEvent.getChangeRoot();
    Node newModelChangeRoot = oldModelChangeRoot;

    // A whole-document change throws away every cached folder and every computed fake slot key,
    // since none of the old nodes can be trusted to map again.
    if (modelChangeEvent.isDomDocumentChanged())
    {
      _folderTraversal.updateCache(oldModelChangeRoot);
      _fakeSlotKeys.clear();
    }
    else
    {
      Node clearCacheRoot = oldModelChangeRoot;
      
      boolean fixedAttrChange =
        XmlModelUtils.fixedAttributeMightHaveChanged(modelChangeEvent);
      
      if (oldModelChangeRoot != null &&
          (modelChangeEvent.isDomStructureChanged() || fixedAttrChange))
      {
        Object nodeProxy =
          _folderTraversal.__getNamedChildSlotProxy(oldModelChangeRoot, false);
        if (nodeProxy != null)
        {
          clearCacheRoot = (Node) nodeProxy;

          // A fixed attribute change may invalidate the slots folder,
          // so clear the cache from the proxy's grandparent.
          if (fixedAttrChange)
          {
            // For a fixed attribute change the proxy's grandparent becomes the cache root, because
            // the folder between them may have to appear, vanish or change its slots.
            clearCacheRoot = clearCacheRoot.getParentNode().getParentNode();
          }

          XmlKey nodeKey = getNodeXmlKey(oldModelChangeRoot);
          // Root the event at the parent when an element is being
          // deactivated or deprecated.
          if (fixedAttrChange ||
              getXmlMetadataResolver().isDeprecated(nodeKey))
          {
            // The event is re-rooted at the model parent so that the node's entry in the folder is
            // refreshed from above.
            newModelChangeRoot = oldModelChangeRoot.getParentNode();
          }
        }

        _folderTraversal.updateCache(clearCacheRoot);
        // Fake slot keys are cached by proxy node, and those nodes may have just been rebuilt, so
        // the cache must be emptied whenever the folder cache is refreshed.
        _fakeSlotKeys.clear();

        // Re-root the event and add the extra change flags.
        modelChangeEvent = modelChangeEvent.getMutableEvent();
        // The slots folder and its proxies are rebuilt from the cache, so the event is widened
        // with flags 1 and 2 on top of its own flags before the base class sees it.
        modelChangeEvent.setChangeRoot
          (newModelChangeRoot,
           modelChangeEvent.getChangeFlags() | 1 | 2);
      }
    }

    return
      super.transformModelEventHook(modelChangeEvent);
  }

  protected final Node getSlotsFolderNode(Node parent)
  {
    return _folderTraversal.getChildSlotsNode(parent);
  }
  
  protected final boolean isSlotsFolderNode(Node node)
  {
    return _folderTraversal.isSlotsFolderNode(node);
  }

  protected final boolean isSlotsFolderKey(XmlKey key)
  {
    return _folderTraversal.isSlotsFolderKey(key);
  }
  
  protected final boolean isFakeNamedChildSlotProxy(Node node)
  {
    return _folderTraversal.isFakeNamedChildSlotProxy(node);
  }
  
  /**
   * Fake slot proxies get a dimmed copy of an ImageIcon. The copy is cached by key and by source
   * icon, so each one is built once; other icons are returned unchanged.
   */
  protected final Icon processIconForSlots(Node node,
                                           XmlKey  nodeKey,
                                           Icon    smallIcon)
  {
    if (smallIcon != null && node != null)
    {
      // There's an icon and a node
      boolean isFake = _folderTraversal.isFakeNamedChildSlotProxy(node);
      if (isFake && smallIcon instanceof ImageIcon)
      {
        // Look up a cached dimmed icon by XmlKey first
        Object fakeSmallIcon =
          _fakeIcons.get(nodeKey);
        
        if (fakeSmallIcon == null)
        {
          // Then by the original icon
          fakeSmallIcon = _dimmedIcons.get(smallIcon);
          if (fakeSmallIcon == null)
          {
            // No go?  Then we have to generate a new one.
            Image iconImage = ((ImageIcon) smallIcon).getImage();

            Image fakeImage = Toolkit.getDefaultToolkit().createImage
              (new FilteredImageSource
               (iconImage.getSource(),
                new DimFilter()));
            
            fakeSmallIcon = new ImageIcon(fakeImage);
            _fakeIcons.put(nodeKey, fakeSmallIcon);
            _dimmedIcons.put(smallIcon, fakeSmallIcon);
          }
        }
        
        smallIcon = (Icon) fakeSmallIcon;
      }
    }

    return smallIcon;
  }

  /**
   * Derives and caches the key of a fake slot proxy from the key of its real parent two levels up;
   * returns null, and caches nothing, when that parent has no key in the base view.
   */
  private XmlKey _getFakeSlotKey(Node slotNode)
  {
    XmlKey slotKey = (XmlKey) _fakeSlotKeys.get(slotNode);

    if (slotKey == null)
    {
      // Fake slot proxies sit beneath the slots folder, so the real
      // parent is two levels up
      Node realParentNode = slotNode.getParentNode().getParentNode();
      // The base class is asked directly, because this class's own override would route the parent
      // back through the folder logic.
      XmlKey realParentKey = super.getNodeXmlKey(realParentNode);
      if (realParentKey == null)
        return null;
      
      slotKey = getFakeSlotKey(realParentKey, slotNode);
      
      // Add the fake slot key that we computed to our map
      _fakeSlotKeys.put(slotNode, slotKey.intern());
    }

    return slotKey;
  }

  private class CombinedTraversal extends FilteredViewTreeTraversal
  {
    public CombinedTraversal()
    {
      super(AbstractSlotsFolderView.this);
    }

    /**
     * Folder traversal runs before the filtered traversal so that slots folders and proxies are
     * placed in the tree.
     */
    protected TreeTraversal getBeforeTraversal()
    {
      return _folderTraversal;
    }
  }

  private static class DimFilter extends RGBImageFilter
  {
    public DimFilter()
    {
      // The filter ignores x and y and maps each color on its own, so it may be applied to an
      // indexed palette instead of to every pixel.
      this.canFilterIndexColorModel =
        true;
    }

    /**
     * Halves each color channel and adds a quarter of full scale, mapping 0..255 onto 64..191
     * while keeping alpha; e.g. 0xFF on a channel gives 0x7F + 0x40 = 0xBF, and 0x00 gives 0x40,
     * so the icon looks faded but never black or white.
     */
    public int filterRGB(int x, int y, int rgb)
    {
      int a = rgb & 0xFF000000;

      int r = rgb & 0xFF0000;
      int g = rgb & 0xFF00;
      int b = rgb & 0xFF;

      // Reduce intensity
      r >>= 1;
      g >>= 1;
      b >>= 1;

      // Boost brightness
      r += 0x400000;
      g += 0x4000;
      b += 0x40;

      // Make sure this didn't move any channel into the wrong
      // place
      r &= 0xFF0000;
      g &= 0x00FF00;
      b &= 0x0000FF;

      return (a | r | g | b);
    }
  }

  private final TreeTraversal _combinedTraversal =
    new CombinedTraversal();
  private final HashMap _fakeSlotKeys =
    new HashMap();
  private final HashMap _fakeIcons =
    new HashMap();
  private final HashMap _dimmedIcons =
    new HashMap();
  private final SlotsFolderViewTraversal _folderTraversal;

  public static final String SLOTS_FOLDER_ICON_LOCATION =
    "/oracle/javatools/icons/folder.png";
}
