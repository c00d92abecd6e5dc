/*
 * Remaps one node's locator: undo restores the old locator before the DOM undo runs, and redo
 * applies the new one after the DOM redo. Both paths share _map, which swaps the locator
 * registered with the locator manager.
 */
package oracle.bali.xml.dom.buffer;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.textsync.TextSyncUtils;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.ref.NodeRef;

import org.w3c.dom.Node;

/**
 * Maps a node to its new Locator on redo, or to its old Locator
 * (possibly none) on undo.
 */ 
class SimpleMapNodeToLocatorChange extends BufferDomRelatedChange
{
  /**
   * Takes the new locator before the old one, so swapped arguments would invert undo and redo;
   * either may be null.
   */
  public SimpleMapNodeToLocatorChange
    (
    NodeRef             ref,
    Locator             newLoc,
    Locator             oldLoc
    )
  {
    _nodeRef = ref;
    _newLoc = newLoc;
    _oldLoc = oldLoc;
  }

  protected void preUndoImpl
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    DomChange           change
    )
  {
    _map(docInfo, bufDom, _oldLoc);
  }

  protected void postRedoImpl
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    DomChange           change
    )
  {
    _map(docInfo, bufDom, _newLoc);
  }

  private void _map
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    Locator             newLocator
    )
  {
    Node node = TextSyncUtils.getNode(docInfo, _nodeRef);
    LocatorManager mgr = bufDom.getLocatorManager();
    // The current locator goes to attach with false before it is replaced, and the mapped result
    // of Locator.getCopy goes to attach with true only if it is non-null, so a null recorded
    // locator leaves the node unmapped.
    Locator oldLocator = bufDom.getLocator(node);
    if (oldLocator != null)
    {
      oldLocator.attach(mgr, false);
    }
    newLocator = Locator.getCopy(newLocator);
    bufDom.mapNodeToLocator(node, newLocator);
    if (newLocator != null)
    {
      newLocator.attach(mgr, true);
    }
  }

  private final NodeRef _nodeRef;
  private final Locator _newLoc;
  /**
   * may be null, if the node was previously unmapped
   */ 
  private final Locator _oldLoc;
}
