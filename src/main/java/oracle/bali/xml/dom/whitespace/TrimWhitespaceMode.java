/*
 * Collapses inner whitespace while keeping end spaces, then trims or pads only at the edges of a
 * parent's content.
 */
package oracle.bali.xml.dom.whitespace;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.traversal.TreeTraversal;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class TrimWhitespaceMode extends PostParseTrimWhitespaceMode
{
  protected TrimWhitespaceMode()
  {
    super("trim");
  }

  /**
   * Returns TRUE inside the target node, before its parent's first child, or after its parent's
   * last child; any other position returns null.
   */
  public Boolean allowsAddingExtraWhitespace(DomPosition pos)
  {
    Node targetNode = pos.getTargetNode(), targetParent = targetNode.getParentNode();

    if (pos.isInside())
      return Boolean.TRUE;

    if (pos.isBefore() && targetParent.getFirstChild() == targetNode)
      return Boolean.TRUE;

    if (pos.isAfter() && targetParent.getLastChild() == targetNode)
      return Boolean.TRUE;

    return null;
  }

  /**
   * An only child is trimmed at both ends, a first child only at the start, a last child only at
   * the end, and any other child not at all.
   */
  public short selectPostParseTrimmingOption(TreeTraversal traversal,
                                             Text textNode)
  {
    final Node parentNode;

    parentNode = traversal.getParentNode(textNode);
    
    if (traversal.getFirstChild(parentNode) == textNode)
    {
      if (traversal.getLastChild(parentNode) == textNode)
        return POST_PARSE_TRIM_LEADING_AND_TRAILING_SPACE;

      return POST_PARSE_TRIM_LEADING_SPACE;
    }
    else if (traversal.getLastChild(parentNode) == textNode)
    {
      return POST_PARSE_TRIM_TRAILING_SPACE;
    }
    else
    {
      return POST_PARSE_TRIM_NONE;
    }
  }
}
