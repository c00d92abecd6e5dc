package oracle.bali.xml.dom.ref;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Identifies a node of a document by where it is, not by the node object,
 * so that it can be found again in another document of the same shape (a
 * reparsed copy, a document being undone or replayed).  A node is found by
 * the path of child indexes from the document down to it; an attribute by
 * the path of its owner element and its namespace and local name.
 * <p>
 * Two refs are equal when they lead to the same place.  Refs are made by
 * {@link NodeRefFactory}.
 */
public interface NodeRef
{
  /**
   * @return the node at this place in the document, or null if the
   *         document has no node there
   */
  public Node getCorrespondingNode(Document document);

  /**
   * Puts the node at this place in the document: a child is inserted so
   * that it gets this ref's index among its siblings, an attribute is set on
   * the owner element.
   */
  public void putCorrespondingNode(Document document, Node node);

  /**
   * @return the ref of a child of the node this ref identifies, by the
   *         child's index among its current siblings
   */
  public NodeRef getChildNodeRef(Node child);

  /**
   * @return a Java expression that finds the node in the document held by
   *         the named variable
   */
  public String getJavaExpression(String documentVariable);
}
