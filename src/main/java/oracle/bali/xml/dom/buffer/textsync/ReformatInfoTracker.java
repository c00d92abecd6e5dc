package oracle.bali.xml.dom.buffer.textsync;

import oracle.bali.xml.dom.buffer.TextSyncContext;
import oracle.bali.xml.dom.changes.AttrAddedChange;
import oracle.bali.xml.dom.changes.AttrRemovedChange;
import oracle.bali.xml.dom.changes.AttrValueChange;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangeHandler;
import oracle.bali.xml.dom.changes.NodeInsertedChange;
import oracle.bali.xml.dom.changes.NodeRemovedChange;
import oracle.bali.xml.dom.changes.NodeValueChange;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Visitor for DomChanges: keeps track of additional information which may be useful
 * in deciding how to reformat a portion of the XML in response to the changes. 
 */
class ReformatInfoTracker implements DomChangeHandler
{
  /**
   * A fresh tracker per change; only its result outlives the call.
   */
  public static ReformatInfo create(DomChange change, TextSyncContext context)
  {
    ReformatInfoTracker instance = new ReformatInfoTracker(context);
    change.process(instance);
    return instance._result;
  }

  public void handleAttrAddedChange(AttrAddedChange change)
  {
    _result.addedAttrs.add(_context.getEventAttr());
  }

  public void handleAttrRemovedChange(AttrRemovedChange change)
  {
    // Do nothing. Consumers should deal with the absence of this information,
    // i.e., the removal of an attribute, when computing the 'desired contents'
    // for an element.
  }

  public void handleAttrValueChange(AttrValueChange change)
  {
    // A changed value is treated like a new attribute, so it is reformatted the same way.
    _result.addedAttrs.add(_context.getEventAttr());
  }

  public void handleNodeInsertedChange(NodeInsertedChange change)
  {
    Node inserted = _context.getEventTargetNode();
    assert inserted != null;
    _gatherInformationFromInsertedNode(inserted);
  }

  public void handleNodeRemovedChange(NodeRemovedChange change)
  {
    // Do nothing. As above, all information about a removed node can be inferred
    // by its absence from the new DOM.
  }

  public void handleNodeValueChange(NodeValueChange change)
  {
    Node changed = _context.getEventTargetNode();
    if (DomUtils.isText(changed))
    {
      _result.changedTextNodes.add(changed);
    }
  }

  /**
   * Collects attributes, text and start-tag wrap requests for the inserted node and its whole
   * subtree, depth first.
   */
  private void _gatherInformationFromInsertedNode(Node node)
  {
    // Find the inserted attrs.
    _addAttrs(node);

    // Find inserted text nodes.
    _findInsertedTextNodes(node);

    _checkForElementStartTagWrapping(node);

    // Recursively do the same thing for all the kids.
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
      _gatherInformationFromInsertedNode(child);
  }

  private void _checkForElementStartTagWrapping(Node node)
  {
    if (DomUtils.isElement(node))
    {
      Element elem = (Element) node;
      if (_context.getOptions().wrapBeforeEndOfStartTag(elem))
        _result.elementsToWrapStartTag.add(elem);
    }
  }

  private void _addAttrs(Node node)
  {
    NamedNodeMap attrs = node.getAttributes();
    if (attrs != null)
    {
      for (int i=0; i < attrs.getLength(); ++i)
      {
        _result.addedAttrs.add(attrs.item(i));
      }
    }
  }

  private void _findInsertedTextNodes(Node node)
  {
    if (DomUtils.isText(node))
    {
      _result.insertedTextNodes.add(node);
    }    
  }

  private ReformatInfoTracker(TextSyncContext context)
  {
    _context = context;
    _result = new ReformatInfo();
  }

  private final ReformatInfo _result;
  private final TextSyncContext _context;
}
