package oracle.bali.xml.dom.changes;

/**
 * Processes {@link DomChange}s, one method per kind of change; a change
 * calls the method for its kind from {@link DomChange#process}.
 */
public interface DomChangeHandler
{
  /**
   * Handles an attribute added to an element.
   */
  public void handleAttrAddedChange(AttrAddedChange change);

  /**
   * Handles an attribute removed from an element.
   */
  public void handleAttrRemovedChange(AttrRemovedChange change);

  /**
   * Handles a new value of an attribute.
   */
  public void handleAttrValueChange(AttrValueChange change);

  /**
   * Handles a node inserted as a child.
   */
  public void handleNodeInsertedChange(NodeInsertedChange change);

  /**
   * Handles a child node removed.
   */
  public void handleNodeRemovedChange(NodeRemovedChange change);

  /**
   * Handles a new value of a node, such as the data of a text node.
   */
  public void handleNodeValueChange(NodeValueChange change);
}
