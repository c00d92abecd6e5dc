package oracle.bali.xml.dom.position;

import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A place in a DOM tree, relative to a target node: before it, after it, or
 * inside it.  An inside position may also carry a text offset: into the
 * data of a character data target, or, together with an attribute name,
 * into the value of an attribute of an element target.  An inside position
 * without an offset stands for the end of the target's content.
 * <p>
 * Positions are values: two positions are equal when they have the same
 * target node (by identity), relative position, text offset and attribute
 * name.  They are made by {@link DomPositionFactory}.
 */
public abstract class DomPosition
{
  /**
   * Relative position inside the target node.
   */
  public static final int INSIDE = 0;

  /**
   * Relative position before the target node.
   */
  public static final int BEFORE = 1;

  /**
   * Relative position after the target node.
   */
  public static final int AFTER = 2;

  /**
   * @return the node the position is relative to
   */
  public abstract Node getTargetNode();

  /**
   * @return INSIDE, BEFORE or AFTER
   */
  public abstract int getRelativePosition();

  /**
   * @return true if the position carries a text offset
   */
  public abstract boolean hasTextOffset();

  /**
   * @return the text offset, or -1 if the position has none
   */
  public abstract int getTextOffset();

  /**
   * @return the name of the attribute whose value the position is in, or
   *         null if it is not in an attribute value
   */
  public abstract QualifiedName getAttributeQName();

  /**
   * @return true if the position is in the value of an attribute of its
   *         target element
   */
  public boolean hasAttributeQName()
  {
    return getAttributeQName() != null;
  }

  /**
   * @return true for an INSIDE position
   */
  public final boolean isInside()
  {
    return getRelativePosition() == INSIDE;
  }

  /**
   * @return true for a BEFORE position
   */
  public final boolean isBefore()
  {
    return getRelativePosition() == BEFORE;
  }

  /**
   * @return true for an AFTER position
   */
  public final boolean isAfter()
  {
    return getRelativePosition() == AFTER;
  }

  /**
   * @return the position before the target node
   */
  public DomPosition getBeforePosition()
  {
    return DomPositionFactory.before(getTargetNode());
  }

  /**
   * @return the position after the target node
   */
  public DomPosition getAfterPosition()
  {
    return DomPositionFactory.after(getTargetNode());
  }

  /**
   * @return the position inside the target node, with no text offset
   */
  public DomPosition getInsidePosition()
  {
    return DomPositionFactory.inside(getTargetNode());
  }

  /**
   * Returns the node that contains the position in the DOM: the target for
   * an inside position, else the target's parent.
   */
  public Node getContainerNode()
  {
    Node target = getTargetNode();
    // For BEFORE or AFTER on a node without a parent, such as a detached node, this is null.
    return isInside() ? target : target.getParentNode();
  }

  /**
   * Returns the node that contains the position in the traversal: the
   * target for an inside position, else the target's parent in the
   * traversal.
   */
  public Node getContainerNode(TreeTraversal traversal)
  {
    Node target = getTargetNode();
    // Uses the traversal's notion of parent, which may differ from the DOM parent.
    return isInside() ? target : traversal.getParentNode(target);
  }

  /**
   * Returns the same kind of position relative to another node, with the
   * same text offset and attribute name.
   * @param newTarget the new target node
   * @param fitToTarget if true, what the new target can't hold is dropped:
   *   an offset past the end of the new target's data is moved to its end,
   *   and an attribute the new target element lacks makes a plain inside
   *   position
   */
  public DomPosition getRetargetedPosition(Node newTarget, boolean fitToTarget)
  {
    // offset is -1 when the position has none. It is then carried over as -1 and the fitting below
    // is skipped.
    int offset = getTextOffset();
    QualifiedName attrQName = getAttributeQName();

    if (fitToTarget && hasTextOffset())
    {
      String value = null;
      if (attrQName != null)
      {
        // If the new target lacks the attribute, both the offset and the attribute name are
        // dropped.
        Attr attr = _getAttribute(newTarget, attrQName);
        if (attr == null)
          return DomPositionFactory.inside(newTarget);

        value = attr.getValue();
      }
      else if (newTarget instanceof CharacterData)
      {
        value = ((CharacterData)newTarget).getData();
      }

      // Neither an attribute value nor character data, such as an element target with an offset
      // but no attribute name, so the offset is dropped.
      if (value == null)
        return DomPositionFactory.inside(newTarget);

      // Only the upper end is fitted. For example, offset 7 on the data "abc" becomes 3.
      if (offset > value.length())
        offset = value.length();
    }

    // Without fitToTarget, the offset and attribute name are copied even if the new target can't
    // hold them.
    return new SimpleDomPosition(newTarget, getRelativePosition(), offset,
                                 attrQName);
  }

  /**
   * Returns the same position with another text offset.
   * @throws IllegalStateException if the position can't carry an offset,
   *   that is if it has none and its target is no character data
   */
  public DomPosition createPositionWithNewOffset(int newOffset)
  {
    // A character data target accepts an offset even when the position had none.
    if (!hasTextOffset() && !(getTargetNode() instanceof CharacterData))
      throw new IllegalStateException("No text offset possible in " + this);

    // The result is always INSIDE, so a BEFORE or AFTER position on text turns into a position
    // inside it.
    return new SimpleDomPosition(getTargetNode(), INSIDE, newOffset,
                                 getAttributeQName());
  }

  /**
   * Compares the places of two positions in the document order of the
   * traversal.  Positions at the same place compare equal even when they
   * are not equal, such as the position after a node and the position
   * before its next sibling.
   * @return less than, equal to or greater than 0 as this position is
   *         before, at the place of or after the other
   */
  public int compare(TreeTraversal traversal, DomPosition other)
  {
    return PositionOrder.compare(traversal, this, other);
  }

  /**
   * Positions are equal when target (identity), relative position, text
   * offset and attribute name are.
   */
  @Override
  public boolean equals(Object o)
  {
    if (o == this)
      return true;

    if (!(o instanceof DomPosition))
      return false;

    DomPosition other = (DomPosition)o;
    // Targets compare by identity, matching the identityHashCode in hashCode.
    if ((getTargetNode() != other.getTargetNode()) ||
        (getRelativePosition() != other.getRelativePosition()) ||
        (getTextOffset() != other.getTextOffset()))
      return false;

    QualifiedName attrQName = getAttributeQName();
    return (attrQName == null) ? (other.getAttributeQName() == null) :
                                 attrQName.equals(other.getAttributeQName());
  }

  @Override
  public int hashCode()
  {
    // Must use the same fields as equals. A null attribute name adds nothing to the hash.
    int hash = System.identityHashCode(getTargetNode());
    hash = hash * 31 + getRelativePosition();
    hash = hash * 31 + getTextOffset();
    QualifiedName attrQName = getAttributeQName();
    if (attrQName != null)
      hash = hash * 31 + attrQName.hashCode();

    return hash;
  }

  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder("DomPosition[");
    // Any value other than BEFORE or AFTER prints as inside.
    switch (getRelativePosition())
    {
      case BEFORE:
        buf.append("before ");
        break;
      case AFTER:
        buf.append("after ");
        break;
      default:
        buf.append("inside ");
        break;
    }

    buf.append(getTargetNode());
    if (hasAttributeQName())
      buf.append(" @").append(getAttributeQName());
    if (hasTextOffset())
      buf.append(" offset ").append(getTextOffset());

    return buf.append(']').toString();
  }

  /**
   * Finds an attribute of an element by its name; a null namespace matches
   * attributes without one, also those made without namespace support.
   */
  static Attr _getAttribute(Node element, QualifiedName attrQName)
  {
    if (!(element instanceof Element))
      return null;

    NamedNodeMap attrs = element.getAttributes();
    if (attrs == null)
      return null;

    // The index equals the map length when the attribute is not found. NamedNodeMap.item gives
    // null there, so a missing attribute yields null.
    return (Attr)attrs.item(_getAttributeIndex(attrs, attrQName));
  }

  /**
   * @return the index of the named attribute in the map, or the length of
   *         the map if it is not there
   */
  static int _getAttributeIndex(NamedNodeMap attrs, QualifiedName attrQName)
  {
    String ns = attrQName.getNamespace();
    String localName = attrQName.getName();
    int length = attrs.getLength();
    for (int i = 0; i < length; i++)
    {
      Node attr = attrs.item(i);
      String attrNs = attr.getNamespaceURI();
      // An empty namespace URI is treated as none, so it matches a name with a null namespace.
      if ((attrNs != null) && (attrNs.length() == 0))
        attrNs = null;

      String attrLocal = attr.getLocalName();
      // Attributes made without namespace support have no local name, so their full node name is
      // compared instead.
      if (attrLocal == null)
        attrLocal = attr.getNodeName();

      // ns is not normalized. An empty namespace in the name never matches, since attrNs is never
      // empty here.
      if (localName.equals(attrLocal) &&
          ((ns == null) ? (attrNs == null) : ns.equals(attrNs)))
        return i;
    }

    return length;
  }
}
