/*
 * Restores an element's slash locator and start-tag-complete flag after the DOM undo or redo has
 * run, using the old values for undo and the new ones for redo. Both paths go through _setState,
 * which keeps the locator manager in step with the slash locator held by the element's
 * ElementLocator.
 */
package oracle.bali.xml.dom.buffer;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.ref.NodeRefFactory;

import org.w3c.dom.Element;

/**
 * This is used to do roll forward or rollback of changes to whether
 * a given element's start tag is complete, and to its slash locator.
 */ 
class SlashAndCompleteLocatorChange extends BufferDomRelatedChange
{
  /**
   * The element is stored as a NodeRef and resolved again against the document on each undo or
   * redo; either slash locator may be null.
   */
  public SlashAndCompleteLocatorChange
    (
    Element             element,
    SimpleLocator       oldSlashLoc,
    SimpleLocator       newSlashLoc,
    boolean             oldComplete,
    boolean             newComplete
    )
  {
    _ref = NodeRefFactory.getNodeRef(element);
    _oldSlashLocator = oldSlashLoc;
    _newSlashLocator = newSlashLoc;
    _oldComplete = oldComplete;
    _newComplete = newComplete;
  }

  protected void postUndoImpl
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    DomChange           change  // unused
    )
  {
    _setState(docInfo, bufDom, _oldSlashLocator, _oldComplete);
  }

  protected void postRedoImpl
    (
    DomModel            docInfo,
    BufferDomModel      bufDom,
    DomChange           change  // unused
    )
  {
    _setState(docInfo, bufDom, _newSlashLocator, _newComplete);
  }

  private void _setState
    (
    DomModel            docInfo,
    BufferDomModel      plugin,
    SimpleLocator       slashLoc,
    boolean             complete
    )
  {
    // The element must still be mapped to an ElementLocator, as the result is cast and
    // dereferenced.
    Element elem = (Element) _ref.getCorrespondingNode(docInfo.getDocument());
    ElementLocator elemLoc = (ElementLocator) plugin.getLocator(elem);
    LocatorManager mgr = plugin.getLocatorManager();

    // detach the one you're undoing/redoing
    if (elemLoc.getSlashLocator() != null)
    {
      // Detached before setSlashLocator replaces it, while it can still be reached from the
      // element locator.
      mgr.detach(elemLoc.getSlashLocator());
    }

    // assign the one you're going to, and attach it
    elemLoc.setStartTagComplete(complete);
    elemLoc.setSlashLocator(slashLoc);
    // A null target leaves the element with no slash locator and nothing attached.
    if (slashLoc != null)
    {
      mgr.attach(slashLoc);
    }
  }

  private final NodeRef _ref;
  private final SimpleLocator _oldSlashLocator;
  private final SimpleLocator _newSlashLocator;
  private final boolean _oldComplete;
  private final boolean _newComplete;

}
