package oracle.bali.xml.dom.ref;

import java.util.Arrays;

import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The ref of a node that is not an attribute, found by the path of child
 * indexes from the document down to it; the document itself has the empty
 * path.  Subclasses give the path.
 */
public abstract class NonAttrNodeRef implements NodeRef
{
  /**
   * @return the child indexes from the document down to the node
   */
  public abstract int[] getNodePath();

  /**
   * {@inheritDoc}
   */
  public Node getCorrespondingNode(Document document)
  {
    return DomUtils.getNodeFromPath(document, getNodePath());
  }

  /**
   * Inserts the node as the child at the last index of the path, under the
   * node found by the rest of the path.
   * @throws IllegalStateException if the path has no parent in the document
   */
  public void putCorrespondingNode(Document document, Node node)
  {
    int[] path = getNodePath();
    // The empty path is the document itself, which has no parent to insert into.
    if (path.length == 0)
      throw new IllegalStateException("The document has no place in itself");

    // The parent's path is the path without its last index. For example, [0,2] puts the node as
    // child 2 of the node at [0].
    Node parent = DomUtils.getNodeFromPath(document, Arrays.copyOf(path, path.length - 1));
    if (parent == null)
      throw new IllegalStateException("No parent for " + this + " in " + document);

    DomUtils.insertChildAtIndex(node, parent, path[path.length - 1]);
  }

  /**
   * {@inheritDoc}
   */
  public NodeRef getChildNodeRef(Node child)
  {
    int[] path = getNodePath();
    int[] childPath = Arrays.copyOf(path, path.length + 1);
    // Only the child's current index is used. The child is expected to be a child of the node this
    // ref finds, and that is not checked.
    childPath[path.length] = DomUtils.getChildIndex(child);
    return new PathNodeRef(childPath);
  }

  /**
   * @return for example
   *         <code>DomUtils.getNodeFromPath(doc, new int[] {0, 2})</code>
   */
  public String getJavaExpression(String documentVariable)
  {
    // An empty path gives "new int[] {}", which finds the document itself.
    int[] path = getNodePath();
    StringBuilder buf = new StringBuilder("DomUtils.getNodeFromPath(");
    buf.append(documentVariable).append(", new int[] {");
    for (int i = 0; i < path.length; i++)
    {
      if (i != 0)
        buf.append(", ");
      buf.append(path[i]);
    }

    return buf.append("})").toString();
  }

  /**
   * Refs are equal when their paths are.
   */
  @Override
  public boolean equals(Object o)
  {
    // Any subclass with the same path is equal, whatever its class. hashCode uses the same path,
    // so the two agree.
    return (o instanceof NonAttrNodeRef) &&
           Arrays.equals(getNodePath(), ((NonAttrNodeRef)o).getNodePath());
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(getNodePath());
  }

  @Override
  public String toString()
  {
    return "NodeRef" + Arrays.toString(getNodePath());
  }
}
