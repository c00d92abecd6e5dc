/*
 * Presents an XML view's document as a flat Swing list of nodes. The list is built lazily on first
 * read and rebuilt when a model event reports a DOM structure change. getSize and getElementAt
 * check the accessibility thread and hold the view's read lock around the lazy build. A listener
 * registered at construction rebuilds the list and fires list events sized from the old and new
 * counts.
 */
package oracle.bali.xml.gui.base.explorer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.util.XmlModelUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlListModel
  extends AbstractListModel
{
  XmlListModel(
    final BaseListGui gui
    )
  {
    _gui = gui;

    // Without this listener the list would keep showing the first build after the document
    // changes.
    _gui.addModelListener(new Listener());
  }

  public int getSize()
  {
    XmlModelUtils.throwIfAccessibilityThreadAccessDisallowed();

    _view().acquireReadLock();

    try
    {
      _ensureBuilt();

      return _items.size();
    }
    finally
    {
      _view().releaseReadLock();
    }
  }

  public Node getElementAt(
    final int index
    )
  {
    XmlModelUtils.throwIfAccessibilityThreadAccessDisallowed();

    _view().acquireReadLock();

    try
    {
      _ensureBuilt();

      return _items.get(index);
    }
    finally
    {
      _view().releaseReadLock();
    }
  }

  /**
   * Unlike getSize and getElementAt, these helpers take no read lock and skip the thread check.
   */
  int __getIndexForNode(
    final Node node
    )
  {
    _ensureBuilt();

    // Returns -1 when the node is not in the list.
    return _items.indexOf(node);
  }

  Node __getNodeForIndex(
    final int i
    )
  {
    _ensureBuilt();

    // An out-of-range index yields null instead of an exception.
    if (i >= 0 && i < _items.size())
    {
      return _items.get(i);
    }
    else
    {
      return null;
    }
  }


  /**
   * Checks if we are currently processing an XmlModelEvent.
   *
   * @return <code>true</code> if we are in XmlModelListener.modelChanged(),
   *   <code>false</code> if not
   */
  public boolean isProcessingXmlModelEvent()
  {
    return _processingXmlModelEvent;
  }


  /**
   * A null list means not yet built, and synchronization stops two first reads from both building
   * it.
   */
  private synchronized void _ensureBuilt()
  {
    if (_items == null)
      _items = _build();
  }


  private List<Node> _build()
  {
    final List<Node> items = new ArrayList<Node>();

    final Document doc = _view().getDocument();
    // The walk starts at the document's first child, so the Document node itself is never an item.
    final Node firstChild = _traversal().getFirstChild(doc);

    for (final Node node : _traversal().allNodes(firstChild))
    {
      items.add(node);
    }

    return items;
  }


  private synchronized void _update(
    final XmlModelEvent event
    )
  {
    // An unbuilt list needs no events, because the next read builds it fresh.
    if (_items == null || !event.isDomStructureChanged())
      return;

    final int oldSize = _items.size();
    _items = _build();
    final int newSize = _items.size();

    // Shrinking from 10 to 7 removes 7..9, and growing from 4 to 6 adds 4..5.
    if (newSize < oldSize)
    {
      fireIntervalRemoved(this, newSize, oldSize - 1);
    }
    else if (newSize > oldSize)
    {
      fireIntervalAdded(this, oldSize, newSize - 1);
    }

    fireContentsChanged(this, 0, Math.min(oldSize, newSize));
  }


  private TreeTraversal _traversal()
  {
    return _view().getTreeTraversal();
  }


  private XmlView _view()
  {
    return _gui.getView();
  }


  private class Listener
    extends XmlModelAdapter
  {
    public void modelChanged(XmlModelEvent event)
    {
      _processingXmlModelEvent = true;
      // The finally block clears the flag even if the rebuild throws.
      try
      {
        _update(event);
      }

      finally
      {
        _processingXmlModelEvent = false;
      }
    }
  }


  // List of document items this model is built off of.
  private List<Node> _items = null;

  // The GUI this model is driving.
  private final BaseListGui _gui;

  private volatile boolean _processingXmlModelEvent = false;
}
