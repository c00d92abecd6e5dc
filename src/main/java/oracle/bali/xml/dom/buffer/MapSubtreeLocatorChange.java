package oracle.bali.xml.dom.buffer;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.textsync.TextSyncUtils;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.ref.NodeRefFactory;

import org.w3c.dom.Node;

/**
 * This is a DomChange that represents updates to the locator for
 * a subtree.  Used for insertions and removals, since <b>they</b>
 * can operate on multiple offsets in the TextBuffer.
 * Undo and redo will update the locators of the nodes in
 * the subtree.
 */
class MapSubtreeLocatorChange extends BufferDomRelatedChange
{
  /**
   * Construct a MapSubtreeLocatorChange for nodes in the subtree
   * under subtreeRoot.
   *
   * @param isInsert are you constructing the change for an insertion?
   *        if so, then the nodes will be assigned new locators as
   *        part of a doRedo, and they will be unmapped as part of a
   *        doUndo
   */
  public MapSubtreeLocatorChange
    (
    Node                subtreeRoot,
    boolean             isInsert
    )
  {
    this(NodeRefFactory.getNodeRef(subtreeRoot), isInsert);
  }

  public MapSubtreeLocatorChange
    (
    NodeRef             subtreeRootRef,
    boolean             isInsert
    )
  {
    _subtreeRoot = subtreeRootRef;
    _isInsert = isInsert;
  }

  /**
   * Add another node and its locators to be tracked by this
   * DomChange.
   * 
   * @param newLocator may be null, for instance if the node
   *        will be unmapped
   */
  public void addNode
    (
    Node                    nd,
    Locator             oldLocator,
    Locator             newLocator
    )
  {
    addNode(NodeRefFactory.getNodeRef(nd), oldLocator, newLocator);
  }

  public void addNode
    (
    NodeRef             ref,
    Locator             oldLocator,
    Locator             newLocator
    )
  {
    if (_LOGGER.isLoggable(Level.FINEST))
    {
      _LOGGER.log(Level.FINEST, "AddNode: {0} from {1} to {2}", new Object [] {ref, oldLocator, newLocator});
    }
    // The three lists are parallel. Index i in each refers to the same node, so they must always
    // be appended together.
    _nodeRefs.add(ref);
    _oldLocators.add(oldLocator);
    _newLocators.add(newLocator);
  }

  /**
   * Note that all nodes have been added, and trim the memory
   * used by the internal arrays.
   */ 
  public void doneAddingNodes()
  {
    _nodeRefs.trimToSize();
    _oldLocators.trimToSize();
    _newLocators.trimToSize();
  }

  protected void preUndoImpl
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    DomChange           change
    )
  {
    // An insertion is undone in two steps. First the whole subtree is detached while its nodes
    // still exist, then each node is remapped to its recorded old locator.
    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);

    if (_isInsert)
    {
      Node subtreeRoot = TextSyncUtils.getNode(docInfo, _subtreeRoot);

      // detach the subtree being undone
      bufDom.nodeSubtreeRemoved(subtreeRoot);

      _mapToLocators(docInfo, bufDom, _oldLocators);
    }

    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);
  }

  protected void postUndoImpl
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    DomChange           change  // unused
    )
  {
    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);

    // For a removal, the subtree exists again only after the DOM undo. Locators are therefore
    // assigned and attached here in the post phase, not before.
    if (!_isInsert)
    {
      Node subtreeRoot = TextSyncUtils.getNode(docInfo, _subtreeRoot);

      // assign and attach old locators
      _mapToLocators(docInfo, bufDom, _oldLocators);

      bufDom.nodeSubtreeInserted(subtreeRoot);
    }

    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);
  }

  protected void postRedoImpl
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    DomChange           change  // unused
    )
  {
    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);

    // For an insertion, the subtree exists only after the DOM redo. It is mapped to the new
    // locators and then attached as a whole.
    if (_isInsert)
    {
      Node subtreeRoot = TextSyncUtils.getNode(docInfo, _subtreeRoot);

      // assign and attach new locators
      _mapToLocators(docInfo, bufDom, _newLocators);

      bufDom.nodeSubtreeInserted(subtreeRoot);
    }

    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);
  }

  protected void preRedoImpl
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    DomChange           change
    )
  {
    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);

    // For a removal, the subtree is detached before the DOM redo removes it, while it can still be
    // resolved.
    if (!_isInsert)
    {
      Node subtreeRoot = TextSyncUtils.getNode(docInfo, _subtreeRoot);

      // detach the subtree being removed
      bufDom.nodeSubtreeRemoved(subtreeRoot);

      _mapToLocators(docInfo, bufDom, _newLocators);
    }

    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);
  }

  private void _mapToLocators
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    ArrayList           locators
    )
  {
    // Node i is mapped to locators[i]. This depends on the parallel lists from addNode keeping
    // equal lengths.
    for (int i = 0; i < _nodeRefs.size(); i++)
    {
      NodeRef ref = (NodeRef) _nodeRefs.get(i);
      Locator locator = (Locator) locators.get(i);
      Node nd = TextSyncUtils.getNode(docInfo, ref);

      // Map the node to a copy, so the recorded locator is never
      // shared with the live tree.
      locator = Locator.getCopy(locator);

      if (_LOGGER.isLoggable(Level.FINEST))
      {
        _LOGGER.log(Level.FINEST, "MapSubtree: {0} --> {1}", new Object [] {nd, locator});
      }
      bufDom.mapNodeToLocator(nd, locator);
    }
  }

  private final NodeRef _subtreeRoot;
  private final boolean _isInsert;

  private final ArrayList _nodeRefs = new ArrayList();
  private final ArrayList _oldLocators = new ArrayList();
  private final ArrayList _newLocators = new ArrayList();

  private static final Logger _LOGGER =
    Logger.getLogger(MapSubtreeLocatorChange.class.getName());
}
