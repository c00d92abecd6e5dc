package oracle.bali.xml.dom.impl;

import oracle.bali.xml.dom.changes.DomChange;

import org.w3c.dom.Node;

//-----------------------------------------------------------------------------
/**
 * Convenience class for associating a DOM change with the top-most changed node.
 */
class ChangeRecord
{

  /**
   * Creates.
   * 
   * @param change the change record
   * @param associatedNode the node
   */
  ChangeRecord(DomChange change, Node associatedNode)
  {
    // The node is the top-most node touched by the change, so callers can scope the change to a
    // subtree without walking its targets.
    _change = change;
    _associatedNode = associatedNode;
  }
  
  /**
   * Returns the change.
   * 
   * @return See above.
   */
  public DomChange getChange()
  {
    return _change;
  }
  
  /**
   * Returns the node to which the changed is associated
   * @return a node
   */
  public Node getAssociatedNode()
  {
    return _associatedNode;
  }
  
  // The change; final.
  private final DomChange _change;
  
  // The changed node; final.
  private final Node _associatedNode;
}
