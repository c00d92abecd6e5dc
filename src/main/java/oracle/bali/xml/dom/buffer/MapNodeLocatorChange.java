package oracle.bali.xml.dom.buffer;

import java.util.logging.Logger;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.textsync.TextSyncUtils;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.ref.NodeRef;

import org.w3c.dom.Node;

/**
 * DomChange that records the locator for a node before and after
 * a change.  Undo and redo will update the locator in the plugin.
 */
class MapNodeLocatorChange extends BufferDomRelatedChange
{
  /**
   * nodeRef is the node whose locator changed.
   * oldLocator is the old locator (if null, then the node
   *   had no locator before the change)
   * newLocator is the new locator (if null, then the node
   *   has no locator after the change)
   */
  public MapNodeLocatorChange
    (
    NodeRef             nodeRef,
    Locator             oldLocator,
    Locator             newLocator
    )
  {
    _nodeRef = nodeRef;
    _oldLocator = oldLocator;
    _newLocator = newLocator;
  }

  protected void preUndoImpl
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    DomChange           change  // unused
    )
  {
    // Pre-undo handles only the case where the node had no locator before the change. Any current
    // locator is detached first, then the node is mapped to no locator. Nothing is re-attached,
    // because there is nothing to attach.
    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);

    if (_oldLocator == null)
    {
      Node node = TextSyncUtils.getNode(docInfo, _nodeRef);
      Locator curLocator = bufDom.getLocator(node);
      if (curLocator != null)
      {
        bufDom.nodeSubtreeRemoved(node);
      }
      // getCopy is given a locator that is null here, so this maps the node to whatever getCopy
      // returns for null.
      bufDom.mapNodeToLocator(node, Locator.getCopy(_oldLocator));
    }
  }

  protected void postUndoImpl
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    DomChange           change  // unused
    )
  {
    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);

    // Post-undo handles the non-null old locator. It runs after the DOM undo, so the node is back
    // in its pre-change state before its subtree is re-attached.
    if (_oldLocator != null)
    {
      Node node = TextSyncUtils.getNode(docInfo, _nodeRef);
      Locator curLocator = bufDom.getLocator(node);
      if (curLocator != null)
      {
        // Detach the current locator.
        bufDom.nodeSubtreeRemoved(node);
      }

      // Assign and attach the old one.
      bufDom.mapNodeToLocator(node, Locator.getCopy(_oldLocator));
      bufDom.nodeSubtreeInserted(node);
    }

    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);
  }

  protected void preRedoImpl
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    DomChange           change  // unused
    )
  {
    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);

    // This mirrors preUndoImpl. When the node ends up unmapped after the change, it is detached
    // and unmapped before the DOM redo runs.
    if (_newLocator == null)
    {
      Node node = TextSyncUtils.getNode(docInfo, _nodeRef);
      Locator curLocator = bufDom.getLocator(node);
      if (curLocator != null)
      {
        bufDom.nodeSubtreeRemoved(node);
      }
      bufDom.mapNodeToLocator(node, Locator.getCopy(_newLocator));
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

    // This mirrors postUndoImpl. A non-null new locator is attached only after the DOM redo has
    // run.
    if (_newLocator != null)
    {
      Node node = TextSyncUtils.getNode(docInfo, _nodeRef);
      Locator curLocator = bufDom.getLocator(node);
      if (curLocator != null)
      {
        // Detach the current locator.
        bufDom.nodeSubtreeRemoved(node);
      }

      // Assign and attach the new one.
      bufDom.mapNodeToLocator(node, Locator.getCopy(_newLocator));
      bufDom.nodeSubtreeInserted(node);
    }

    TextSyncUtils.debugRootLocator(docInfo, bufDom, _LOGGER);
  }

  private final NodeRef _nodeRef;
  /**
   * may be null, if the node was previously unmapped
   */ 
  private final Locator _oldLocator;
  /**
   * may be null, if the node is unmapped after the change
   */
  private final Locator _newLocator;

  private static final Logger _LOGGER = 
    Logger.getLogger(MapNodeLocatorChange.class.getName());
}
