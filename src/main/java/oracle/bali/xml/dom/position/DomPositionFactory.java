package oracle.bali.xml.dom.position;

import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Makes {@link DomPosition}s.  Every method gives null for a null node.
 */
public final class DomPositionFactory
{
  /**
   * @return the position before the node
   */
  public static DomPosition before(Node node)
  {
    return createDomPosition(node, DomPosition.BEFORE);
  }

  /**
   * @return the position after the node
   */
  public static DomPosition after(Node node)
  {
    return createDomPosition(node, DomPosition.AFTER);
  }

  /**
   * @return the position inside the node, at the end of its content
   */
  public static DomPosition inside(Node node)
  {
    return createDomPosition(node, DomPosition.INSIDE);
  }

  /**
   * @param relativePosition DomPosition.INSIDE, BEFORE or AFTER
   * @return the position relative to the node
   * @throws IllegalArgumentException for another relative position
   */
  public static DomPosition createDomPosition(Node node, int relativePosition)
  {
    // The relative position is checked before the node, so a bad value throws even for a null
    // node.
    if ((relativePosition != DomPosition.INSIDE) &&
        (relativePosition != DomPosition.BEFORE) &&
        (relativePosition != DomPosition.AFTER))
      throw new IllegalArgumentException("Bad relative position " +
                                         relativePosition);

    if (node == null)
      return null;

    // -1 marks no text offset and null marks no attribute, so the position stands for the node
    // itself.
    return new SimpleDomPosition(node, relativePosition, -1, null);
  }

  /**
   * @return the position at an offset into the value of the element's
   *         attribute with the given name
   */
  public static DomPosition createDomPosition(Element element,
                                              QualifiedName attrQName,
                                              int offset)
  {
    if (element == null)
      return null;

    // An attribute position is an INSIDE position on the owner element. The name is not checked
    // against the element's attributes.
    return new SimpleDomPosition(element, DomPosition.INSIDE, offset, attrQName);
  }

  /**
   * @return the position at an offset into the value of the attribute,
   *         held by its owner element and its name
   */
  public static DomPosition createAttributePosition(Attr attr, int offset)
  {
    if (attr == null)
      return null;

    // Falls back to the node name the same way _getAttributeIndex does, so the position finds the
    // attribute again.
    String localName = attr.getLocalName();
    if (localName == null)
      localName = attr.getNodeName();

    // An attribute without an owner element gives null here, as createDomPosition returns null for
    // a null element.
    return createDomPosition(attr.getOwnerElement(),
                             QualifiedName.getQualifiedName(attr.getNamespaceURI(),
                                                            localName),
                             offset);
  }

  /**
   * @return the position at an offset into the value of the element's
   *         attribute with the given name
   */
  public static DomPosition createAttributePosition(Element element,
                                                    QualifiedName attrQName,
                                                    int offset)
  {
    return createDomPosition(element, attrQName, offset);
  }

  /**
   * @return the position at an offset into the character data
   */
  public static DomPosition createTextPosition(CharacterData data, int offset)
  {
    if (data == null)
      return null;

    return new SimpleDomPosition(data, DomPosition.INSIDE, offset, null);
  }

  /**
   * @return the position inside the node if it can have children (an
   *         element, document or fragment), else the position after it
   */
  public static DomPosition createInsideOrAfterPosition(Node node)
  {
    if (node == null)
      return null;

    // Nodes that can't have children, such as text or comments, get a position outside them
    // instead.
    return _canHaveChildren(node) ? inside(node) : after(node);
  }

  /**
   * @return the position inside the node if it can have children (an
   *         element, document or fragment), else the position before it
   */
  public static DomPosition createInsideOrBeforePosition(Node node)
  {
    if (node == null)
      return null;

    return _canHaveChildren(node) ? inside(node) : before(node);
  }

  /**
   * Returns the text offset form of a position where it has one: a
   * position before, after or at the end of a text node, and a position
   * that touches a text node from outside (at the end of an element whose
   * last child is text, before a node that follows text, after a node
   * that precedes text) become offsets into that text.  Other positions
   * are returned as they are.
   */
  public static DomPosition asTextOffsetPositionIfPossible(DomPosition pos)
  {
    if ((pos == null) || pos.hasTextOffset())
      return pos;

    Node target = pos.getTargetNode();
    if (_isText(target))
    {
      CharacterData text = (CharacterData)target;
      // A text target maps to offset 0 for BEFORE, and to its length for INSIDE or AFTER. For
      // example, after the text "abc" becomes offset 3.
      return createTextPosition(text, pos.isBefore() ? 0 : text.getLength());
    }

    Node text;
    switch (pos.getRelativePosition())
    {
      case DomPosition.INSIDE:
        // Only a direct last child is used. Text nested deeper inside the last child is not
        // reached.
        text = target.getLastChild();
        if (_isText(text))
          return createTextPosition((CharacterData)text,
                                    ((CharacterData)text).getLength());
        break;

      case DomPosition.BEFORE:
        // The place before a node is the same as the end of a text sibling just before it.
        text = target.getPreviousSibling();
        if (_isText(text))
          return createTextPosition((CharacterData)text,
                                    ((CharacterData)text).getLength());
        break;

      default:
        // Covers AFTER: the start of a text sibling just after the node.
        text = target.getNextSibling();
        if (_isText(text))
          return createTextPosition((CharacterData)text, 0);
        break;
    }

    return pos;
  }

  private static boolean _isText(Node node)
  {
    // Only TEXT_NODE counts. CDATA sections and comments are also CharacterData but are left as
    // they are.
    return (node != null) && (node.getNodeType() == Node.TEXT_NODE);
  }

  private static boolean _canHaveChildren(Node node)
  {
    short type = node.getNodeType();
    return (type == Node.ELEMENT_NODE) || (type == Node.DOCUMENT_NODE) ||
           (type == Node.DOCUMENT_FRAGMENT_NODE);
  }

  private DomPositionFactory()
  {
  }
}
