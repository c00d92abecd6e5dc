package oracle.bali.xml.dom.position;

import oracle.bali.xml.dom.traversal.TreeTraversal;

import org.w3c.dom.CharacterData;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Orders positions in the document order of a traversal.
 * <p>
 * Each position is mapped to a key, a list of numbers compared
 * lexicographically.  The content of a node is numbered so that the gap
 * before its child i is 2i, the child's own content is 2i+1 and the gap
 * after it is 2i+2; so the position after a node and the position before its
 * next sibling, or inside its parent at the end, get the same key: they are
 * the same place.  Attribute value positions come before the children of
 * their element; text offsets come within their character data, offset 0
 * being the place before the node and the last offset the place after it.
 */
final class PositionOrder
{
  /**
   * @return less than, equal to or greater than 0 as a is before, at the
   *         same place as or after b
   */
  static int compare(TreeTraversal traversal, DomPosition a, DomPosition b)
  {
    return compareKeys(getKey(traversal, a), getKey(traversal, b));
  }

  /**
   * A key that is a prefix of another comes first, so a node's content key [1,3] sorts before
   * every place inside it, such as [1,3,0]. The result is only signed, not limited to -1 and 1.
   */
  static int compareKeys(int[] a, int[] b)
  {
    int length = Math.min(a.length, b.length);
    for (int i = 0; i < length; i++)
    {
      if (a[i] != b[i])
        return (a[i] < b[i]) ? -1 : 1;
    }

    return a.length - b.length;
  }

  /**
   * @return the key of the place before the node
   */
  static int[] getStartKey(TreeTraversal traversal, Node node)
  {
    return _gapKey(traversal, node, false);
  }

  /**
   * @return the key of the place after the node
   */
  static int[] getEndKey(TreeTraversal traversal, Node node)
  {
    return _gapKey(traversal, node, true);
  }

  static int[] getKey(TreeTraversal traversal, DomPosition pos)
  {
    Node target = pos.getTargetNode();
    // BEFORE and AFTER use the gap keys whatever the text offset or attribute name, so such a
    // position always equals the gap position of its node.
    switch (pos.getRelativePosition())
    {
      case DomPosition.BEFORE:
        return getStartKey(traversal, target);

      case DomPosition.AFTER:
        return getEndKey(traversal, target);

      default:
        break;
    }

    if (pos.hasAttributeQName())
    {
      NamedNodeMap attrs = target.getAttributes();
      int attrIndex = (attrs == null) ? 0 :
        DomPosition._getAttributeIndex(attrs, pos.getAttributeQName());
      // The -1 sorts these positions before every child gap, which is never negative. For example,
      // offset 5 in attribute 2 of an element with content key [1,3] gets [1,3,-1,2,5].
      return _append(_contentKey(traversal, target),
                     -1, attrIndex, Math.max(pos.getTextOffset(), 0));
    }

    if (target instanceof CharacterData)
    {
      int offset = pos.getTextOffset();
      // Offset 0 is the gap before the node, so it equals the end of the previous sibling.
      if (offset == 0)
        return getStartKey(traversal, target);

      // No offset (-1), or an offset at or past the length, is the gap after the node.
      if ((offset < 0) || (offset >= ((CharacterData)target).getLength()))
        return getEndKey(traversal, target);

      // Only offsets strictly inside the text reach here. The end of the content, below, is 2 *
      // childCount: with 3 children that is 6, which is also the end key 2*2+2 of child 2.
      return _append(_contentKey(traversal, target), offset);
    }

    // the end of the content
    return _append(_contentKey(traversal, target),
                   2 * traversal.getChildCount(target));
  }

  private static int[] _gapKey(TreeTraversal traversal, Node node, boolean after)
  {
    Node parent = traversal.getParentNode(node);
    // A root has no parent index. The values 0 and 2 bracket its content key [1].
    if (parent == null)
      return new int[] { after ? 2 : 0 };

    int index = _getChildIndex(traversal, node);
    return _append(_contentKey(traversal, parent), after ? 2 * index + 2 : 2 * index);
  }

  private static int[] _contentKey(TreeTraversal traversal, Node node)
  {
    int depth = 0;
    for (Node walk = traversal.getParentNode(node); walk != null;
         walk = traversal.getParentNode(walk))
      depth++;

    // The key has one entry per level: 1 for the root's content, then 2*index+1 per step down. For
    // example, child 1 of child 0 of the root gets [1,1,3].
    int[] key = new int[depth + 1];
    Node walk = node;
    for (int i = depth; i > 0; i--)
    {
      key[i] = 2 * _getChildIndex(traversal, walk) + 1;
      walk = traversal.getParentNode(walk);
    }

    key[0] = 1;
    return key;
  }

  /**
   * The index counts previous siblings in the traversal, so the cost grows with the index. Nodes
   * hidden by the traversal are not counted.
   */
  private static int _getChildIndex(TreeTraversal traversal, Node node)
  {
    int index = 0;
    for (Node prev = traversal.getPreviousSibling(node); prev != null;
         prev = traversal.getPreviousSibling(prev))
      index++;

    return index;
  }

  private static int[] _append(int[] key, int... more)
  {
    int[] result = new int[key.length + more.length];
    System.arraycopy(key, 0, result, 0, key.length);
    System.arraycopy(more, 0, result, key.length, more.length);
    return result;
  }

  private PositionOrder()
  {
  }
}
