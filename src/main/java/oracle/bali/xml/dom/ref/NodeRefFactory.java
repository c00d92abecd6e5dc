package oracle.bali.xml.dom.ref;

import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Makes {@link NodeRef}s.
 */
public final class NodeRefFactory
{
  /**
   * Returns the ref of a node where it is now: the path of child indexes
   * from the top of its tree (the document, for a node in one), or for an
   * attribute the ref of its owner and its name.
   */
  public static NodeRef getNodeRef(Node node)
  {
    // A DOM attribute is not a child of its element, so a child path can't reach it. It is found
    // by way of its owner instead.
    if (DomUtils.isAttribute(node))
    {
      Attr attr = (Attr)node;
      return getAttrRef(attr.getOwnerElement(), attr);
    }

    return new PathNodeRef(DomUtils.getPathToNode(node));
  }

  /**
   * @return the ref of the attribute as an attribute of the owner
   */
  public static NodeRef getAttrRef(Node owner, Attr attr)
  {
    // The owner's ref is taken from where the owner is now, so it goes stale if the owner moves.
    return getAttrRef(getNodeRef(owner), attr);
  }

  /**
   * @return the ref of the attribute as an attribute of the element the
   *         owner ref identifies
   */
  public static NodeRef getAttrRef(NodeRef ownerRef, Attr attr)
  {
    return new AttrNodeRef(ownerRef, attr.getNamespaceURI(), DomUtils.getLocalName(attr));
  }

  private NodeRefFactory()
  {
  }
}
