package oracle.bali.xml.dom.position;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.dom.traversal.TreeTraversal;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Node;

/**
 * A range between two positions, the start never after the end in the
 * document order of the traversal the range was made with.  A range holds
 * no traversal: the methods that need the order take one, which should
 * give the same tree.
 * <p>
 * A node is in the range when it starts within it (the range starts at or
 * before the place before the node, and ends after that place), or when it
 * is the character data the range starts in, with some of its data in the
 * range.  So the ancestors of the start are not in the range, while a node
 * the range ends in is.
 */
public final class DomRange
{
  /**
   * Creates the range between two positions, given in either order.
   */
  public static DomRange create(DomPosition first, DomPosition second,
                                TreeTraversal traversal)
  {
    // compare gives 0 for positions at the same place. Only then is the range empty, even when the
    // two positions are not equal.
    int order = PositionOrder.compare(traversal, first, second);
    if (order <= 0)
      return new DomRange(first, second, order == 0);
    else
      return new DomRange(second, first, false);
  }

  /**
   * @return the start, the first position in document order
   */
  public DomPosition getStart()
  {
    return _start;
  }

  /**
   * @return the end, the last position in document order
   */
  public DomPosition getEnd()
  {
    return _end;
  }

  /**
   * @return true if start and end are the same place, so that the range
   *         holds nothing
   */
  public boolean isEmptyRange()
  {
    return _empty;
  }

  /**
   * @return true if both ends are in the value of the same attribute
   */
  public boolean isInsideAttributeValue()
  {
    return _start.hasAttributeQName() && _end.hasAttributeQName() &&
           (_start.getTargetNode() == _end.getTargetNode()) &&
           _start.getAttributeQName().equals(_end.getAttributeQName());
  }

  /**
   * @return the nodes in the range, in document order
   */
  public List<Node> getNodesInRange(TreeTraversal traversal)
  {
    List<Node> nodes = new ArrayList<Node>();
    // An empty range holds no nodes, not even character data it sits inside.
    if (_empty)
      return nodes;

    int[] startKey = PositionOrder.getKey(traversal, _start);
    int[] endKey = PositionOrder.getKey(traversal, _end);

    Node node = _getFirstCandidate(traversal);
    // Text the range starts strictly inside is in the range even though its own start lies before
    // the range start. The walk then goes on after its subtree.
    if ((node != null) && _startsInsideData(node))
    {
      nodes.add(node);
      node = _nextOutside(traversal, node);
    }

    for (; node != null; node = traversal.getNextNode(node))
    {
      int[] nodeKey = PositionOrder.getStartKey(traversal, node);
      // Candidates come in document order, so the first one starting at or after the end stops the
      // walk.
      if (PositionOrder.compareKeys(nodeKey, endKey) >= 0)
        break;

      // Candidates starting before the range start are skipped but do not stop the walk.
      if (PositionOrder.compareKeys(startKey, nodeKey) <= 0)
        nodes.add(node);
    }

    return nodes;
  }

  /**
   * @return the nodes that lie entirely in the range, with all their
   *         content, in document order
   */
  public List<Node> getNodesEntirelyInRange(TreeTraversal traversal)
  {
    List<Node> nodes = new ArrayList<Node>();
    int[] endKey = PositionOrder.getKey(traversal, _end);

    for (Node node : getNodesInRange(traversal))
    {
      // A node the range starts inside has data before the start, so it is never entirely in
      // range. Other nodes count when they end at or before the range end.
      if (!_startsInsideData(node) &&
          (PositionOrder.compareKeys(PositionOrder.getEndKey(traversal, node),
                                     endKey) <= 0))
        nodes.add(node);
    }

    return nodes;
  }

  /**
   * @return true if the node is in the range
   */
  public boolean isInRange(TreeTraversal traversal, Node node)
  {
    if (_empty)
      return false;

    // Checked before the key comparison, since this node's start place lies before the range
    // start.
    if (_startsInsideData(node))
      return true;

    int[] nodeKey = PositionOrder.getStartKey(traversal, node);
    return (PositionOrder.compareKeys(PositionOrder.getKey(traversal, _start),
                                      nodeKey) <= 0) &&
           (PositionOrder.compareKeys(nodeKey,
                                      PositionOrder.getKey(traversal, _end)) < 0);
  }

  /**
   * Compares the range with a position.
   * @param inclusive if true, a position at the start or end counts as in
   *   the range; if false, as outside it
   * @return 0 if the position is in the range, a negative number if the
   *         range lies before the position, a positive number if it lies
   *         after it
   */
  public int compareTo(TreeTraversal traversal, DomPosition pos, boolean inclusive)
  {
    int toStart = PositionOrder.compare(traversal, pos, _start);
    // The sign is from the range's side: positive when the position lies before the start.
    if ((toStart < 0) || (!inclusive && (toStart == 0)))
      return 1;

    int toEnd = PositionOrder.compare(traversal, pos, _end);
    if ((toEnd > 0) || (!inclusive && (toEnd == 0)))
      return -1;

    return 0;
  }

  /**
   * @return the range from the position to this range's end, ordered
   */
  public DomRange getRangeWithNewStart(TreeTraversal traversal, DomPosition newStart)
  {
    return create(newStart, _end, traversal);
  }

  /**
   * @return the range from this range's start to the position, ordered
   */
  public DomRange getRangeWithNewEnd(TreeTraversal traversal, DomPosition newEnd)
  {
    return create(_start, newEnd, traversal);
  }

  /**
   * @return the smallest range that holds this range and the position
   */
  public DomRange getExtendedRange(TreeTraversal traversal, DomPosition pos)
  {
    // The position lies strictly outside start..end, so it simply becomes the new start or end,
    // and the result is never empty.
    if (PositionOrder.compare(traversal, pos, _start) < 0)
      return new DomRange(pos, _end, false);

    if (PositionOrder.compare(traversal, pos, _end) > 0)
      return new DomRange(_start, pos, false);

    return this;
  }

  /**
   * Ranges are equal when their starts and ends are.
   */
  @Override
  public boolean equals(Object o)
  {
    if (o == this)
      return true;

    if (!(o instanceof DomRange))
      return false;

    DomRange other = (DomRange)o;
    // _empty is not compared.
    return _start.equals(other._start) && _end.equals(other._end);
  }

  @Override
  public int hashCode()
  {
    return _start.hashCode() * 31 + _end.hashCode();
  }

  @Override
  public String toString()
  {
    return "DomRange[" + _start + " - " + _end + "]";
  }

  /**
   * @return true if the range starts strictly inside the data of the node
   */
  private boolean _startsInsideData(Node node)
  {
    if ((node != _start.getTargetNode()) || !_start.isInside() ||
        _start.hasAttributeQName() || !(node instanceof CharacterData))
      return false;

    int offset = _start.getTextOffset();
    // Offset 0 or the full length is at an edge of the data, the same place as before or after the
    // node, so it doesn't count as inside.
    return (offset > 0) && (offset < ((CharacterData)node).getLength());
  }

  /**
   * Returns the first node that may be in the range, in document order.
   */
  private Node _getFirstCandidate(TreeTraversal traversal)
  {
    Node target = _start.getTargetNode();
    if (_start.isBefore())
      return target;

    if (_start.isInside())
    {
      // The first child comes right after the attribute value. With no children, the walk goes on
      // after the element.
      if (_start.hasAttributeQName())
      {
        // an attribute value comes before the children of its element
        Node child = traversal.getFirstChild(target);
        if (child != null)
          return child;
      }
      else if ((target instanceof CharacterData) &&
               ((_start.getTextOffset() == 0) || _startsInsideData(target)))
      {
        return target;
      }
    }

    // Covers AFTER, and INSIDE without an offset, which stands for the end of the target's
    // content.
    return _nextOutside(traversal, target);
  }

  /**
   * @return the node after the subtree of the node in document order
   */
  private static Node _nextOutside(TreeTraversal traversal, Node node)
  {
    // Climbs the ancestors until one has a next sibling. Gives null past the last node of the
    // tree.
    for (Node walk = node; walk != null; walk = traversal.getParentNode(walk))
    {
      Node next = traversal.getNextSibling(walk);
      if (next != null)
        return next;
    }

    return null;
  }

  private DomRange(DomPosition start, DomPosition end, boolean empty)
  {
    _start = start;
    _end = end;
    _empty = empty;
  }

  private final DomPosition _start;
  private final DomPosition _end;
  private final boolean _empty;
}
